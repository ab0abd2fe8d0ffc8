import java.awt.Color;
import java.util.Vector;

/**
 * Tree node that holds child nodes and default colors.
 */
public final class TreeFolder extends TreeNode {

	public Color mouseOverOpenTextColor;
	public Color mouseOverClosedTextColor;
	public Color mouseOverOpenBorderColor;
	public Color mouseOverClosedBorderColor;
	public Color mouseOverClosedBgColor;
	public Color mouseOverOpenBgColor;
	public Color backgroundColor;
	public Color dotsColor;
	public String mouseOutOpenImage;
	public String mouseOutClosedImage;
	public String mouseOverOpenImage;
	public String mouseOverClosedImage;
	public String backgroundImage;
	private Vector children;

	/**
	 * Constructs a TreeFolder object.
	 */
	public TreeFolder (TreeFolder parent, int depth) {

		// The constructor does not create the child list; setup() must run before any child method
		// is used.
		super (parent, true, depth);
	}

	/**
	 * Initializes the inherited style, the default colors and the child list.
	 *
	 * @see TreeNode#initStyle
	 */
	public void setup() {

		// The inherited style is initialised before the default colors are set here.
		super.initStyle();
		mouseOverOpenTextColor = ColorParser.parseColor ("120:0:0");
		mouseOverClosedTextColor = ColorParser.parseColor ("0:0:120");
		dotsColor = Color.black;
		backgroundColor = Color.white;
		children = new Vector();
	}

	/**
   * Add a new child to this parent.
	 * @param child TreeNode object
	 */
	public void addChild (TreeNode child) {

		children.addElement (child);
	}

	/**
   * Return last child added to this node.
	 * @return TreeNode object or null
	 */
	public TreeNode getLastChild () {

		int idx;

		idx = children.size();
		// An empty folder yields null rather than throwing an exception.
		if (idx < 1) {
			return null;
		}
		return (TreeNode) (children.elementAt (idx - 1));
	}

	/**
   * Return a child at index from the children vector.
	 * @param index index into children vector
	 * @return TreeNode object or null
	 */
	public TreeNode getChild (int index) {

		// Indexes outside 0 to size-1 yield null rather than an ArrayIndexOutOfBoundsException.
		if (index < 0) {
			return null;
		}
		if (index > children.size() - 1) {
			return null;
		}
		return (TreeNode) (children.elementAt (index));
	}

	/**
	 * Return the number of elements in the children vector.
	 * @return children size
	 */
	public int getChildCount() {
		return children.size();
	}
}
