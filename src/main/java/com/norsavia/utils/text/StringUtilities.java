package com.norsavia.utils.text;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.StringTokenizer;

/**
 * Utility class containing various functions for working with strings.
 */
public class StringUtilities
{
	/**
	 * Removes all spaces from the supplied string.
	 */
	//---------------------------------------------------------------------------------------------
	public static String removeSpaces(String _sString)
	//---------------------------------------------------------------------------------------------
	{
		String  sTemp     = "";
		String  sNoSpace  = "";

		_sString = _sString.trim();

		StringTokenizer strtok = new StringTokenizer(_sString," ");
		while(strtok.hasMoreTokens())
		{
			sTemp    = strtok.nextToken(); // assign 1 substring to a string
			sNoSpace = new String(sNoSpace+sTemp);
		}

		return (sNoSpace);
	}
	

	private static String hex(char ch)
	{
		return Integer.toHexString(ch).toUpperCase();
	}

	//---------------------------------------------------------------------------------------------
	public static String EscapeString(String str)
	//---------------------------------------------------------------------------------------------
	{
		StringBuffer result = new StringBuffer();
		int sz = str.length();
		for (int i = 0; i < sz; i++)
		{
			char ch = str.charAt(i);
			if (ch > 0xfff)
			{
				result.append("\\u" + hex(ch));
			}
			else if (ch > 0xff)
			{
				result.append("\\u0" + hex(ch));
			}
			else if (ch > 0x7f)
			{
				result.append("\\u00" + hex(ch));
			}
			else if (ch < 32)
			{
				switch (ch)
				{
					case '\b':
						result.append('\\');
						result.append('b');
						break;
					case '\n':
						result.append('\\');
						result.append('n');
						break;
					case '\t':
						result.append('\\');
						result.append('t');
						break;
					case '\f':
						result.append('\\');
						result.append('f');
						break;
					case '\r':
						result.append('\\');
						result.append('r');
						break;
					default:
						if (ch > 0xf)
						{
							result.append("\\u00" + hex(ch));
						}
						else
						{
							result.append("\\u000" + hex(ch));
						}
						break;
				}
			}
			else
			{
				switch (ch)
				{
					case '\'':
						result.append('\\');
						result.append('\'');
						break;
					case '"':
						result.append('\\');
						result.append('"');
						break;
					case '\\':
						result.append('\\');
						result.append('\\');
						break;
					default:
						result.append(ch);
						break;
				}
			}
		}
		return result.toString();
	}

    public static boolean isValidHtmlTag(String text)
    {
        if (text == null)
        {
            return false;
        }

        String tok = text.trim();
        if (tok.isEmpty())
        {
            return false;
        }

        boolean startsWithAngleBracket = (tok.charAt(0) == '<');
        boolean endsWithAngleBracket = (tok.charAt(tok.length() - 1) == '>');

        if (startsWithAngleBracket != endsWithAngleBracket)
        {
            return false;
        }

        if (startsWithAngleBracket)
        {
            // Strip the < and >
            if (tok.length() <= 2)
            {
                return false;
            }
            tok = tok.substring(1, tok.length() - 1).trim();
            if (tok.isEmpty())
            {
                return false;
            }
        }

        if (tok.charAt(0) == '/')
        {
            // A closing tag
            tok = tok.substring(1).trim();
            if (tok.isEmpty())
            {
                return false;
            }
        }

        if (tok.charAt(tok.length() - 1) == '/')
        {
            // A self closing tag
            tok = tok.substring(0, tok.length() - 1).trim();
            if (tok.isEmpty())
            {
                return false;
            }
        }

        // Pull out the tag name by stepping through until we find a whitespace character
        int tagNameEnd = 0;
        while (tagNameEnd < tok.length() && !Character.isWhitespace(tok.charAt(tagNameEnd)))
        {
            tagNameEnd++;
        }

        String tagName = tok.substring(0, tagNameEnd).toLowerCase(Locale.ROOT);
        return HTML_TAG_SET.contains(tagName);
    }

    public static boolean containsHtml(String text)
    {
        if (text == null || text.isEmpty())
        {
            return false;
        }

        int len = text.length();
        for (int i = 0; i < len - 2; i++)
        {
            if (text.charAt(i) == '<')
            {
                // Have an opening angle bracket
                char next = text.charAt(i + 1);

                // Is this the start of a tag? i.e. a letter
                if (Character.isLetter(next))
                {
                    return true;
                }
                // Is this the start of a closing tag?
                else if (next == '/' && i + 2 < len && Character.isLetter(text.charAt(i + 2)))
                {
                    return true;
                }
                // Is this the start of a comment?
                else if (next == '!' && i + 3 < len && text.charAt(i + 2) == '-' && text.charAt(i + 3) == '-')
                {
                    return true;
                }
            }
        }

        // Didn't find any tags or comments or anything
        return false;
    }

    private static final Set<String> HTML_TAG_SET = new HashSet<String>()
    {
        {
            // A set of all valid HTML tags.
            // THIS SET REQUIRES TAGS TO BE ALL LOWER CASE!

            add("a");      // Defines a hyperlink
            add("abbr");   // Defines an abbreviation or an acronym
            add("acronym");// Not supported in HTML5. Use <abbr> instead.
                           // Defines an acronym
            add("address");// Defines contact information for the author/owner of a document
            add("applet"); // Not supported in HTML5. Use <embed> or <object> instead.
                           // Defines an embedded applet
            add("area");   // Defines an area inside an image map
            add("article");// Defines an article
            add("aside");  // Defines content aside from the page content
            add("audio");  // Defines sound content
            add("b");      // Defines bold text
            add("base");   // Specifies the base URL/target for all relative URLs in a document
            add("basefont");// Not supported in HTML5. Use CSS instead.
                           // Specifies a default color, size, and font for all text in a document
            add("bdi");    // Isolates a part of text that might be formatted in a different direction from other text outside it
            add("big");
            add("blink");
            add("bdo");    // Overrides the current text direction
            add("blockquote");// Defines a section that is quoted from another source
            add("body");   // Defines the document's body
            add("br");     // Defines a single line break
            add("button"); // Defines a clickable button
            add("canvas"); // Used to draw graphics, on the fly, via scripting (usually JavaScript)
            add("caption");// Defines a table caption
            add("center"); // Not supported in HTML5. Use CSS instead.
                           // Defines centered text
            add("cite");   // Defines the title of a work
            add("code");   // Defines a piece of computer code
            add("col");    // Specifies column properties for each column within a <colgroup> element
            add("colgroup");// Specifies a group of one or more columns in a table for formatting
            add("data");   // Links the given content with a machine-readable translation.
                           // If the content is time- or date-related, the <time> element must be used.
            add("datalist");// Specifies a list of pre-defined options for input controls
            add("dd");     // Defines a description/value of a term in a description list
            add("del");    // Defines text that has been deleted from a document
            add("details");// Defines additional details that the user can view or hide
            add("dfn");    // Specifies a term that is going to be defined within the content
            add("dialog"); // Defines a dialog box or window
            add("dir");    // Not supported in HTML5. Use <ul> instead.
                           // Defines a directory list
            add("div");    // Defines a section in a document
            add("dl");     // Defines a description list
            add("dt");     // Defines a term/name in a description list
            add("em");     // Defines emphasized text
            add("embed");  // Defines a container for an external (non-HTML) application
            add("fieldset");// Groups related elements in a form
            add("figcaption");// Defines a caption for a <figure> element
            add("figure"); // Specifies self-contained content
            add("font");   // Not supported in HTML5. Use CSS instead.
                           // Defines font, color, and size for text
            add("footer"); // Defines a footer for a document or section
            add("form");   // Defines an HTML form for user input
            add("frame");  // Not supported in HTML5.
                           // Defines a window (a frame) in a frameset
            add("frameset");//Not supported in HTML5.
                            // Defines a set of frames
            add("h1");     // Defines HTML headings
            add("h2");
            add("h3");
            add("h4");
            add("h5");
            add("h6");
            add("head");   // Contains metadata/information for the document
            add("header"); // Defines a header for a document or section
            add("hgroup"); // Groups heading (<h1> to <h6>) elements
            add("hr");     // Defines a thematic change in the content
            add("html");   // Defines the root of an HTML document
            add("i");      // Defines a part of text in an alternate voice or mood
            add("iframe"); // Defines an inline frame
            add("img");    // Defines an image
            add("input");  // Defines an input control
            add("ins");    // Defines a text that has been inserted into a document
            add("isindex");// Not supported in HTML5
                           // Defines a searchable index related to a document
            add("kbd");    // Defines keyboard input
            add("keygen"); // Defines a generated key in a form
            add("label");  // Defines a label for an <input> element
            add("legend"); // Defines a caption for a <fieldset> element
            add("li");     // Defines a list item
            add("link");   // Defines the relationship between a document and an external resource (most used to link to style sheets)
            add("main");   // Specifies the main content of a document
            add("map");    // Defines a client-side image-map
            add("mark");   // Defines marked/highlighted text
            add("marquee");// Not supported in HTML5.
                           // Defines a scrolling text
            add("menu");   // Defines a list/menu of commands
            add("menuitem");//Defines a command/menu item that the user can invoke from a popup menu
            add("meta");   // Defines metadata about an HTML document
            add("meter");  // Defines a scalar measurement within a known range (a gauge)
            add("nav");    // Defines navigation links
            add("nobr");   // A non standard element that should not be used
            add("noembed");// A non standard element that should not be used
            add("noframes");//Not supported in HTML5.
                           // Defines an alternate content for users that do not support frames
            add("noscript");// Defines an alternate content for users that do not support client-side scripts
            add("object"); // Defines an embedded object
            add("ol");     // Defines an ordered list
            add("optgroup");// Defines a group of related options in a drop-down list
            add("option"); // Defines an option in a drop-down list
            add("output"); // Defines the output of a calculation
            add("p");      // Defines a paragraph
            add("param");  // Defines a parameter for an object
            add("plaintext");
            add("picture");// Defines a container for multiple image resources
            add("pre");    // Defines preformatted text
            add("progress");// Represents the progress of a task
            add("q");      // Defines a short quotation
            add("rb");     // Defines a ruby base component
            add("rp");     // Defines fall back text if the browser does not support ruby elements
            add("rt");     // Defines an explanation/pronunciation of characters (for East Asian typography)
            add("rtc");    // Defines a container for ruby text annotations
            add("ruby");   // Defines a ruby annotation (for East Asian typography)
            add("s");      // Defines text that is no longer correct
            add("samp");   // Defines sample output from a computer program
            add("script"); // Defines a client-side script
            add("search"); // Defines a search section
            add("section");// Defines a section in a document
            add("select"); // Defines a drop-down list
            add("small");  // Defines smaller text
            add("source"); // Defines multiple media resources for media elements (<video> and <audio>)
            add("spacer"); // A non standard element that should not be used
            add("span");   // Defines a section in a document
            add("strike"); // Not supported in HTML5.
                           // Defines strikethrough text
            add("strong"); // Defines important text
            add("style");  // Defines style information for a document
            add("sub");    // Defines subscripted text
            add("summary");// Defines a visible heading for a <details> element
            add("sup");    // Defines superscripted text
            add("svg");    // Used for generating scalable vector graphics
            add("table");  // Defines a table
            add("tbody");  // Groups the body content in a table
            add("td");     // Defines a cell in a table
            add("template");//HTML <template> element is a mechanism for holding client-side content that is not to be rendered when a page is loaded but may
            //subsequently be instantiated during runtime using JavaScript
            add("textarea");//Defines a multiline input control (text area)
            add("tfoot");  // Groups the footer content in a table
            add("th");     // Defines a header cell in a table
            add("thead");  // Groups the header content in a table
            add("time");   // Defines a date/time
            add("title");  // Defines a title for the document
            add("tr");     // Defines a row in a table
            add("tt");     // Not supported in HTML5.
                           // Defines teletype text
            add("track");  // Defines text tracks for media elements (<video> and <audio>)
            add("u");      // Defines some text that is unarticulated and styled differently from normal text
            add("ul");     // Defines an unordered list
            add("var");    // Defines a variable
            add("video");  // Defines a video or movie
            add("wbr");    // Defines a possible line-break
            add("xmp");
        }
    };
}
