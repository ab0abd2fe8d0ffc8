/*
 * Builds an AWT Font from a "family:style:size" string, trimming each part. It falls back to plain
 * Helvetica 11 when the string does not split into exactly three parts.
 */
import java.awt.Font;
import java.util.StringTokenizer;

public final class FontParser
{
    public static Font parseFont(String fontString)
    {
        StringTokenizer tokenizer =
            new StringTokenizer(fontString, ":");

        if(tokenizer.countTokens() == 3)
        {
            int c = 0;
            String parts[] = new String[3];
            while(tokenizer.hasMoreTokens())
            {
                parts[c] = tokenizer.nextToken();
                parts[c] = parts[c].trim();
                c++;
            }

            String family = parts[0];
            int style = parseFontStyle(parts[1]);
            // For example "Courier : bold : 14" gives Courier bold 14, while a size that is not an
            // integer throws NumberFormatException.
            int size = Integer.parseInt(parts[2]);

            return new Font(family, style, size);
        }

        return new Font("Helvetica", Font.PLAIN, 11);
    }

    private static int parseFontStyle(String fontStyle)
    {
        int result = Font.PLAIN;

        // Any unrecognised style word, matched ignoring case, gives plain, and bolditalic sums the
        // two flags to 3.
        if(fontStyle.equalsIgnoreCase("bold"))
            result = Font.BOLD;
        else if(fontStyle.equalsIgnoreCase("italic"))
            result = Font.ITALIC;
        else if(fontStyle.equalsIgnoreCase("bolditalic"))
            result = (Font.BOLD + Font.ITALIC);

        return result;
    }
}
