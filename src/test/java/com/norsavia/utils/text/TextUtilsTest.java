package com.norsavia.utils.text;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;

import org.junit.jupiter.api.Test;

public class TextUtilsTest {

    @Test
    void tokenizeKeepsEmptyFieldsAndLimits() {
        assertArrayEquals(new String[]{"", "a", "", "b"}, TextUtils.tokenize(",a,,b,", ','));
        assertArrayEquals(new String[]{"a", "b ,c"}, TextUtils.tokenize(" a , b ,c", ',', 2, true));
        assertArrayEquals(new String[]{"x y", "abc", "q"}, new String[]{TextUtils.StripDoubleQuotes(" \" x y\" "),
                TextUtils.StripDoubleQuotes("'abc"), TextUtils.StripDoubleQuotes("'q'")});
    }

    @Test
    void doubleFormattersKeepFewerDecimalsAsValuesGrow() {
        assertArrayEquals(new String[]{"42", "123.46", "12.346", "-1.2346", "0.00095", "0", "BAD", "BAD"},
                new String[]{TextUtils.FormatDouble(42.0), TextUtils.FormatDouble(123.4567),
                        TextUtils.FormatDouble(12.34567), TextUtils.FormatDouble(-1.234567),
                        TextUtils.FormatDouble(0.00095), TextUtils.FormatDouble(1e-7),
                        TextUtils.FormatDouble(-99999.0), TextUtils.FormatDouble(null)});
        assertEquals("1234567.891", TextUtils.FormatDoubleCsv(1234567.891));
        assertEquals("1234567", TextUtils.FormatDoubleCsv(1234567.0));
        assertEquals("0.000123456", TextUtils.FormatDoubleCsv(0.000123456));
        assertEquals("-0.0005", TextUtils.FormatDoubleCsv(-0.0005));
        assertEquals("BAD", TextUtils.FormatDoubleCsv(Double.NaN));
    }

    @Test
    void javaCodeTokensAreReplacedAndMathFunctionsPrefixed() {
        String code = TextUtils.replaceTokensInJavaCode("out=abs(x)+max(x,Math.min(y,2));",
                Map.of("out", "v[0]", "x", "v[1]", "y", "v[2]", "abs", "unused"));
        assertEquals("v[0]=Math.abs(v[1])+Math.max(v[1],Math.min(v[2],2));", code);
    }

    @Test
    void escapingAndHtmlDetection() {
        assertEquals("a\\\"b\\'\\\\\\n\\u00E9\\u20AC\\u0001", StringUtilities.EscapeString("a\"b'\\\n\u00e9\u20ac\u0001"));
        assertTrue(StringUtilities.containsHtml("x <b>bold"));
        assertTrue(StringUtilities.containsHtml("x </p"));
        assertTrue(StringUtilities.containsHtml("<!-- note"));
        assertFalse(StringUtilities.containsHtml("1 < 2 and 3 > 2"));
        assertTrue(StringUtilities.isValidHtmlTag("<BR/>"));
        assertTrue(StringUtilities.isValidHtmlTag("</div>"));
        assertTrue(StringUtilities.isValidHtmlTag("<font color='red'>"));
        assertFalse(StringUtilities.isValidHtmlTag("<foo>"));
        assertFalse(StringUtilities.isValidHtmlTag("<b"));
    }

    @Test
    void htmlGivesItsText() throws Exception {
        Html2Text parser = new Html2Text();
        parser.parse("<HTML><BODY BGCOLOR=\"RED\"><FONT COLOR=\"WHITE\">RUN<b>NING</b></FONT></BODY></HTML>");
        assertEquals("RUNNING", parser.getText());
    }

    @Test
    void pushedBackTokensComeFirstLastInFirstOut() {
        PushBackStringTokenizer tok = new PushBackStringTokenizer("a+b", "+", true);
        assertEquals("a", tok.nextToken());
        tok.pushBack("a");
        tok.pushBack("z");
        assertEquals(4, tok.countTokens());
        assertEquals("z", tok.nextElement());
        assertEquals("a", tok.nextToken());
        assertEquals("+", tok.nextToken());
        assertEquals("b", tok.nextToken());
        assertFalse(tok.hasMoreElements());
        assertThrows(UnsupportedOperationException.class, () -> tok.nextToken(","));
    }

    @Test
    void lookupsIgnoreCase() {
        StringListIgnoreCase list = new StringListIgnoreCase();
        list.add("Pump");
        list.add("Flow");
        assertTrue(list.contains("FLOW"));
        assertEquals(1, list.indexOf("flow"));
        assertEquals(-1, list.indexOf("level"));
        assertEquals(1, TextUtils.StringIndexInArrayNoCase("FLOW", new String[]{"pump", "flow"}));
        assertArrayEquals(new String[]{"Flow", "a"}, TextUtils.AddStringToArrayCheckIgnoreCase(new String[]{"a"}, "Flow"));
        assertArrayEquals(new String[]{"a"}, TextUtils.AddStringToArrayCheckIgnoreCase(new String[]{"a"}, "A"));
    }
}
