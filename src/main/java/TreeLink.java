import java.awt.Color;

public final class TreeLink extends TreeNode
{
    public Color lineColor;
    public Color hoverColor;
    public Color nodeColor;
    public Color selectionColor;
    public Color textColor;

    public String label;
    public String url;
    public String iconName;
    public String altText;

    public TreeLink(TreeFolder treeInitializer, int treeDepth)
    {
        // Passing false means every node gets the italic font in initStyle.
        super(treeInitializer, false, treeDepth);
    }

    public void initDefaults()
    {
        super.initStyle();

        // This is parsed as R:G:B, giving Color(0, 120, 0).
        nodeColor = ColorParser.parseColor("0:120:0");
        selectionColor = Color.yellow;
        textColor = Color.black;

        url = null;
    }
}
