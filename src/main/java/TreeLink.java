/*
 * A tree node for a link entry: it holds hover and click colours, image names and the link's
 * source and target, and initDefaults applies the base style and then sets the link's default text
 * and click colours.
 */
import java.awt.Color;

public final class TreeLink extends TreeNode
{
    public Color mouseOverBgColor;
    public Color mouseOverBorderColor;
    public Color mouseOverTextColor;
    public Color mouseClickTextColor;
    public Color mouseClickBgColor;

    public String urlSource;
    public String urlTarget;
    public String mouseOutImage;
    public String mouseOverImage;

    public TreeLink(TreeFolder parent, int depth)
    {
        // Passing false marks a link, which gets the italic font in initStyle.
        super(parent, false, depth);
    }

    public void initDefaults()
    {
        // The base style is applied first, so the link colours assigned below take precedence over
        // anything it sets.
        super.initStyle();

        mouseOverTextColor = ColorParser.parseColor("0:120:0");
        mouseClickTextColor = Color.yellow;
        mouseClickBgColor = Color.black;

        urlTarget = null;
    }
}
