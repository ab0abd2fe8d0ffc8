import java.awt.Color;
import java.awt.Font;

/**
 * Base for tree entries. The font is chosen by plainFont and is set only when a subclass calls
 * initStyle.
 */
public class TreeNode
{
    public TreeFolder tree;

    public Color color;
    public Font font;
    public String text;
    public int depth;
    public int position;

    public boolean plainFont;

    protected TreeNode(TreeFolder treeInitializer, boolean plainFont, int treeDepth)
    {
        tree = treeInitializer;

        this.plainFont = plainFont;
        depth = treeDepth;
    }

    /**
     * plainFont selects plain Helvetica 12, and false selects italic. The colour always resets to
     * black.
     */
    protected void initStyle()
    {
        if(plainFont)
            font = new Font("Helvetica", Font.PLAIN, 12);
        else
            font = new Font("Helvetica", Font.ITALIC, 12);
        color = Color.black;
    }
}
