/*
 * Turns a colour parameter into an AWT Color. It accepts one of thirteen names, matched ignoring
 * case, or an "r:g:b" triple of decimal components, and returns red for anything else.
 */
import java.awt.Color;
import java.util.StringTokenizer;

public final class ColorParser
{
    public static Color parseColor(String colorString)
    {
        if(colorString.toLowerCase().equals("black"))
            return Color.black;
        else if(colorString.toLowerCase().equals("blue"))
            return Color.blue;
        else if(colorString.toLowerCase().equals("cyan"))
            return Color.cyan;
        else if(colorString.toLowerCase().equals("darkgray"))
            return Color.darkGray;
        else if(colorString.toLowerCase().equals("gray"))
            return Color.gray;
        else if(colorString.toLowerCase().equals("green"))
            return Color.green;
        else if(colorString.toLowerCase().equals("lightgray"))
            return Color.lightGray;
        else if(colorString.toLowerCase().equals("magenta"))
            return Color.magenta;
        else if(colorString.toLowerCase().equals("orange"))
            return Color.orange;
        else if(colorString.toLowerCase().equals("pink"))
            return Color.pink;
        else if(colorString.toLowerCase().equals("red"))
            return Color.red;
        else if(colorString.toLowerCase().equals("white"))
            return Color.white;
        else if(colorString.toLowerCase().equals("yellow"))
            return Color.yellow;
        else if(colorString.indexOf(':') > -1)
        {
            // StringTokenizer skips empty tokens, so "1::2" counts two tokens and falls through to
            // red, as does any colon string that does not have exactly three parts.
            StringTokenizer tokenizer = new StringTokenizer(colorString, ":");

            if(tokenizer.countTokens() == 3)
            {
                // For example "220:220:220" yields a light gray. A non-numeric part makes
                // Integer.parseInt throw NumberFormatException, and a component outside 0 to 255
                // makes the Color constructor throw IllegalArgumentException.
                int rVal = Integer.parseInt(tokenizer.nextToken());
                int gVal = Integer.parseInt(tokenizer.nextToken());
                int bVal = Integer.parseInt(tokenizer.nextToken());

                return new Color(rVal, gVal, bVal);
            }
        }

        return Color.red;
    }
}
