/*
 * Checks that colours parse from names or colon-separated triples and fonts from
 * family:style:size. Malformed specs fall back to red or to plain 11-point Helvetica.
 */
import static org.junit.Assert.assertEquals;

import java.awt.Color;
import java.awt.Font;
import org.junit.Test;

public class ColorParserTest
{
    @Test
    public void readsNamesAndTriplesAndFallsBackToRed()
    {
        assertEquals(Color.lightGray, ColorParser.parseColor("LightGray"));
        assertEquals(new Color(0, 120, 200), ColorParser.parseColor("0:120:200"));
        assertEquals(Color.red, ColorParser.parseColor("purple"));
        // Two numbers are not a triple, so this falls back to red just as the unknown name does.
        assertEquals(Color.red, ColorParser.parseColor("0:120"));
    }

    @Test
    public void fontParserReadsFamilyStyleSizeAndFallsBackToHelvetica11()
    {
        assertEquals(new Font("Courier", Font.BOLD | Font.ITALIC, 14),
            FontParser.parseFont(" Courier : BoldItalic : 14 "));
        // An unknown style word such as thin gives a plain font but keeps the family and size.
        assertEquals(new Font("Serif", Font.PLAIN, 9), FontParser.parseFont("Serif:thin:9"));
        assertEquals(new Font("Helvetica", Font.PLAIN, 11), FontParser.parseFont("Courier:bold"));
    }
}
