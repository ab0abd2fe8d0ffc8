import java.awt.Color;
import java.awt.Font;

/**
 * Base for tree entries. The font is chosen by isFolder and is set only when a subclass calls
 * initStyle.
 */
public class TreeNode
{
    public TreeFolder parent;

    public Color color;
    public Font font;
    public String text;
    public int depth;
    public int position;

    public boolean isFolder;

    protected TreeNode(TreeFolder parent, boolean isFolder, int depth)
    {
        this.parent = parent;

        this.isFolder = isFolder;
        this.depth = depth;
    }

    /**
     * A folder gets plain Helvetica 12, and a link italic. The colour always resets to black.
     */
    protected void initStyle()
    {
        if(isFolder)
            font = new Font("Helvetica", Font.PLAIN, 12);
        else
            font = new Font("Helvetica", Font.ITALIC, 12);
        color = Color.black;
    }
}
