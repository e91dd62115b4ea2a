package com.norsavia.utils.text;

import java.io.IOException;
import java.io.StringReader;

import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.parser.ParserDelegator;

/**
 * Extracts the plain text content from an HTML string.
 */
public class Html2Text extends HTMLEditorKit.ParserCallback {
    /**
     * Replaced by every parse call, so getText returns only the text of the most recent parse.
     */
    StringBuffer s;

    /**
     * Constructor.
     */
    public Html2Text() { }

    /**
     * Parse the HTML.
     *
     * @param html HTML text to parse.
     * @throws IOException Exception.
     */
	public void parse(final String html) throws IOException {
		StringReader strReader = new StringReader(html);
		s = new StringBuffer();
		ParserDelegator delegator = new ParserDelegator();
		// the third parameter is TRUE to ignore charset directive
		delegator.parse(strReader, this, Boolean.TRUE);
	}

    @Override
    public void handleText(char[] text, int pos) {
        // Text chunks are appended with no separator, so text from adjacent elements runs
        // together.
        s.append(text);
    }

    /**
     * Return the parsed text.
     *
     * @return text.
     */
    public String getText() {
        return s.toString();
    }

    /**
     * Main program.
     *
     * @param args Arguments
     */
    public static void main(final String[] args) {
		try {
			Html2Text parser = new Html2Text();
			// Prints "RUNNING"; tags and attribute values produce no text.
			parser.parse("<HTML><BODY BGCOLOR=\"RED\"><FONT COLOR=\"WHITE\">RUNNING</FONT></BODY></HTML>");
			System.out.println(parser.getText());
        }

        catch (Exception e) {
            e.printStackTrace(); 
        }
    }
}
