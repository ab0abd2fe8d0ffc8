/*
 * Draws a collapsible navigation tree, read from a script file, into an off-screen image and shows
 * that image shifted by a vertical offset. Startup and each click run on a short worker thread:
 * the first run loads the script, works out heights, loads images, paints the top-level rows and
 * fills visibleNodes, and later runs act on the hovered row. visibleNodes holds the shown rows in
 * screen order, and every row position comes from summing main or sub row heights along it, while
 * openStack holds the open folders with at most one per depth. Opening and closing animate by
 * redrawing strips of the buffer STEP pixels per frame; scrollToNode or settle then moves yOffset
 * one pixel per frame and passes the new range to the parent TreePanel. init() has to run before
 * the first run(), because it builds the caches, parser and lists that run() uses.
 */
import java.applet.Applet;
import java.awt.Color;
import java.awt.Event;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Panel;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Date;
import java.util.Stack;
import java.util.Vector;

public final class TreeView extends Panel implements Runnable
{
	// Threading
	public Thread      thread 				= null;	
	/**
	 * Set by mouseDown and cleared by mouseUp, so a worker is started only by a release that
	 * follows a press on this panel.
	 */
	private boolean	pressed;

	//Host applet
	private Applet    	applet; 			

	// Tile banks
	private TreeImageCache images;				
	/**
	 * Clips are queued in init() and loaded only after the tree is first drawn.
	 */
	private ClipCache sounds;

	// Generated images and graphics
	private Graphics  bufferGraphics; 		
	/**
	 * The two strip images are one row tall; drawHover copies a row of the buffer into one,
	 * decorates it and puts it on screen, leaving the buffer unchanged.
	 */
	private Graphics  mainStripGraphics;	
	private Graphics  subStripGraphics;     
	/**
	 * Whole content image, size().height + totalHeight tall, shown at vertical offset yOffset.
	 */
	private Image     buffer; 				
	private Image     mainStrip; 			
	private Image     subStrip;

	// Startup
	private TreeParser parser;	
	/**
	 * Its children are the top-level rows, which have depth below 2 and use mainNodeHeight.
	 */
	private TreeFolder root; 				// root folder of navigation script
	
	// Content
	private TreeLink selected;			// currently selected link
	/**
	 * Row under the pointer; run() reads it to decide what a click acts on.
	 */
	private TreeNode hovered; 			// currently hovered menu item
	/**
	 * Open folders, outermost at the bottom; expand and collapse pop the entries at or below a
	 * target depth, so the stack is always one chain.
	 */
	private Stack	openStack; 				// keeps track of the open folders
	/**
	 * Shown rows in screen order: the top-level rows, with each open folder's children inserted
	 * right after that folder.
	 */
	private Vector visibleNodes; 			// list of visible nodes		
	
	// Sounds
	private String menuOverSound; 		// play when mouse goes over menu
	private String linkOverSound; 		// play when mouse goes over link
	private String menuOpenSound; 		// play when an open menu is clicked
	private String menuCloseSound; 		// play when a closed menu is clicked
	private String linkClickSound; 		// play when clicked on link
	
	// Errors / Messages
	private String  errorDetail; 			
	private String  errorMessage;
	/**
	 * Set in loadScript; select highlights only links whose urlTarget equals it, ignoring case.
	 */
	private String defaultTarget;
	private String statusText 		= "initializing ..."; 	

	// Performance
	private long  redrawDelay 		= 1; 		
	/**
	 * Pixels moved per frame by the open and close animations.
	 */
	private final int     STEP 				= 2; 		

	// Layout
	private int     topOffset 				= 40;
	private int     mainIconX 				= 15; 		
	private int     mainTextX  			= 35; 		
	private int     subDeltaX 			= 20; 		

	/**
	 * Sub rows shift right by subDeltaX for each level below depth 2.
	 */
	private int     subIconX   			= 35; 		
	private int     mainNodeHeight 		= 30; 		
	private int     subNodeHeight  		= 30; 		// sub menu tile height
	private int     subTextX 				= 55; 

	// Scrolling
	private int     totalHeight; 				// absoulute bottom of the navigation
	private int     baseHeight;  				// height of the base tree kept in the root    
	private int     yOffset; 					// current y position from topmost
	/**
	 * Set by updateScrollHeight; getTotalHeight adds the sub rows to it to give the scroll range.
	 */
	private int     contentHeight; 			// absolute height of the root 
	/**
	 * x of the rail that links the top-level rows.
	 */
	private int     lineX      			= 5; 		// place in root where vertical line is drawn
	
	// Flags
	private boolean loading; 				
	/**
	 * When false, top-level labels are neither drawn, hovered nor highlighted.
	 */
	private boolean drawMainText;			// draws text of menu items
	private boolean drawMainBorder;
	private boolean drawDots;				// draws dots into the tree_
	private boolean drawMouseClickLink;
	private boolean error;
	private boolean drawingStatus;
	/**
	 * Set from java.vendor in init; it turns on getFontShift and adds one panel height to
	 * totalHeight.
	 */
	private boolean netscape 			= false;
	private boolean copyrightOk;
	
	/**
	 * Public entry point: expands the folders above the link whose urlSource equals targetUrl, then
	 * highlights it without opening it.
	 */
	public void showUrl(String targetUrl)
	{
		TreeLink link = findLink(targetUrl);
		if (link == null)
		{
			System.out.println("parameter error, html: " + targetUrl + " not found");
			return;
		}

		// Asking again for the link that is already selected does nothing.
		if ((selected != null) && (selected == link))
		{
			return;
		}

		expandTo(link);

		// false means the link is only highlighted and no document is opened.
		select(link, false);

		// Set here as well because select leaves selected unchanged for mailto links and links
		// with another target, so a repeated call still returns early.
		selected = link;
	}

	private void expandTo(TreeLink targetLink)
	{
		// Collects the folders from the link's parent up to but not including root; the innermost
		// is pushed first, so popping opens the outermost first and each folder's row is already
		// in visibleNodes when insertChildren looks it up.
		TreeNode thisNode = targetLink.parent;
		Stack    hierarchy  = new Stack();

		while (thisNode != root)
		{
			hierarchy.push(thisNode);

			thisNode = thisNode.parent;
		}

		// A link directly under root needs no folder opened.
		if (hierarchy.empty())
		{
			return;
		}

		((TreePanel) getParent()).setScrollBarVisible(false);

		while (!hierarchy.empty())
		{
			TreeFolder node = (TreeFolder) hierarchy.pop();

			// Folders already open are skipped, because toggle would close them.
			if (!openStack.contains(node))
			{
				toggle(node);
			}
		}

		((TreePanel) getParent()).setScrollBarVisible(true);
	}

	/**
	 * Depth-first search over folders. A child with isFolder true is treated as a TreeFolder and
	 * searched; any other child is a TreeLink compared by exact, case-sensitive urlSource. The first
	 * match wins; null means no match.
	 */
	private TreeLink findLink(String targetUrl)
	{
		// Within one folder its links are checked before any subfolder, and since subfolders are
		// pushed in order, the last sibling folder is searched first.
		Stack  openNodeStack  = new Stack();

		openNodeStack.push(root);

		while (!openNodeStack.empty())
		{
			TreeFolder node  = (TreeFolder) openNodeStack.pop();

			for (int i = 0; i < node.getChildCount(); i++)
			{
				TreeNode child = node.getChild(i);

				if (child.isFolder == false)
				{
					TreeLink menuItem = (TreeLink) child;

					if (menuItem.urlSource.equals(targetUrl))
					{
						return menuItem;
					}
				}
				else
				{
					openNodeStack.push((TreeFolder) child);
				}
			}
		}

		return null;
	}

	/**
	 * Same steps as showUrl, except that select is told to open the document through openLink.
	 */
	public void showUrlSource(String url_href)
	{
		TreeLink link = findLink(url_href);

		if (link == null)
		{
			System.out.println("parameter error, tree_showurlsource: " + url_href + " not found");
			return;
		}

		if ((selected != null) && (selected == link))
		{
			return;
		}

		expandTo(link);

		select(link, true);

		selected = link;
	}

	/**
	 * Starts a worker only when none is running.
	 */
	public void start()
	{
		if (thread == null)
		{
			thread = new Thread(this);
			thread.start();
		}
	}

	public void restart()
	{
		if (thread == null)
		{
			thread = new Thread(this);
			thread.start();
		}
	}

	/**
	 * Only drops the reference; a worker already running finishes its pass.
	 */
	public void stop()
	{
		thread = null;
	}

	/**
	 * Each pass does one job: the first pass loads and draws everything, and any later pass
	 * handles one click on the hovered row.
	 */
	public void run()
	{
		TreeNode clicked;

		// Each error path returns before thread is cleared, so later mouse moves and clicks stay
		// ignored and the error screen remains.
		if (!copyrightOk)
		{
			errorMessage = "copyright parameter ...";
			errorDetail  = "... is missing";
			error        = true;

			drawError(getGraphics());

			return;
		}

		// The order matters: computeLayout needs root, createBuffers needs the totalHeight that
		// computeLayout sets, and drawTree needs the buffers.
		if (loading)
		{
			drawingStatus = true;
			statusText = "loading the script file ...";

			drawLoading(getGraphics());
           
			loadScript();

			if (error)
			{
				drawingStatus = false;
				drawError(getGraphics());
				return;
			}

			// A script that yields no top-level rows is shown as an error.
			if (root.getChildCount() < 1)
			{
				drawingStatus = false;
				errorMessage  = "empty script file";
				error         = true;

				drawError(getGraphics());

				return;
			}

			computeLayout();

			statusText = "loading images ...";
			drawLoading(getGraphics());

			if (!images.loadAll(netscape))
			{
				drawingStatus = false;
				errorMessage  = images.errorMessage;
				error         = true;

				drawError(getGraphics());

				return;
			}

			statusText = "drawing the menu ...";
			drawLoading(getGraphics());
			// Cleared before drawing so that paint shows the buffer and no longer the status
			// screen.
			drawingStatus = false;

			createBuffers();
			drawTree();

			// All folders start closed, so only the top-level rows are shown.
			for (int i = 0; i < root.getChildCount(); i++)
			{
				visibleNodes.addElement(root.getChild(i));
			}

			updateScrollHeight();

			// yOffset is still 0 here, so the tree is shown unscrolled.
			getGraphics().drawImage(buffer, 0, yOffset, this);

			((TreePanel) getParent()).loadParameters();
			// Clips are loaded only after the tree is on screen.
			sounds.loadQueuedClips();
			// From now on run() handles clicks and paint no longer draws the status screen.
			loading = false;
		}
		// mouseExit may clear hovered meanwhile, so the clicked node is read once.
		else if ((clicked = hovered) != null)
		{
			clickNode(clicked);
		}

		thread = null;
	}

	public TreeView(Applet parent)
	{
		applet = parent;
	}

	public void init()
	{
		// Makes the first run() do the loading.
		loading = true;

		// Get the vendor of the virtual machine
		// if it is Netscape, tweak up a positioning factor
		String s = System.getProperty("java.vendor");

		if ((s != null) && (s.trim().toLowerCase().startsWith("netscape")))
		{
			netscape = true;
		}

		images = new TreeImageCache(applet);
		images.reset();

		parser = new TreeParser(applet, images);

		visibleNodes  = new Vector();
		openStack = new Stack();

		sounds = new ClipCache(applet);
		// Loading is begun here; the clips queued below are loaded in run() through
		// loadQueuedClips.
		sounds.beginLoading();

		String str;

		// load parameters
		// ---------------
		// - sounds
		str = applet.getParameter("tree_mouseovermenusound");

		if (str != null)
		{
			menuOverSound = str;

			sounds.queueClip(menuOverSound);
		}

		str = applet.getParameter("tree_mouseclickmenuopensound");

		if (str != null)
		{
			menuOpenSound = str;

			sounds.queueClip(menuOpenSound);
		}

		str = applet.getParameter("tree_mouseclickmenuclosedsound");

		if (str != null)
		{
			menuCloseSound = str;

			sounds.queueClip(menuCloseSound);
		}

		str = applet.getParameter("tree_mouseoverlinksound");

		if (str != null)
		{
			linkOverSound = str;

			sounds.queueClip(linkOverSound);
		}

		str = applet.getParameter("tree_mouseclicklinksound");

		if (str != null)
		{
			linkClickSound = str;

			sounds.queueClip(linkClickSound);
		}

		try
		{
			// All numeric parameters share one try, so a bad value logs and skips the rest: with
			// tree_subiconoffsetx set to "abc", subIconX and every value parsed after it keep
			// their defaults.
			str = applet.getParameter("tree_mainuppernodeoffsety");

			if (str != null)
			{
				topOffset = Integer.parseInt(str);
				// Odd values are rounded up, for example 41 becomes 42, so that half heights are
				// exact and the two-pixel dots stay on even rows.
				if (topOffset % 2 != 0)
				    topOffset += 1;
			}

			str = applet.getParameter("tree_mainiconoffsetx");

			if (str != null)
			{
				mainIconX = Integer.parseInt(str);
			}

			str = applet.getParameter("tree_subiconoffsetx");

			if (str != null)
			{
				subIconX = Integer.parseInt(str);
			}

			str = applet.getParameter("tree_maintextoffsetx");

			if (str != null)
			{
				mainTextX = Integer.parseInt(str);
			}

			str = applet.getParameter("tree_subdeltax");

			if (str != null)
			{
				subDeltaX = Integer.parseInt(str);
			}

			str = applet.getParameter("tree_mainnodeheight");

			if (str != null)
			{
				mainNodeHeight = Integer.parseInt(str);
				// make sure mainNodeHeight is even!
				if (mainNodeHeight % 2 != 0)
				    mainNodeHeight += 1;
			}

			str = applet.getParameter("tree_subnodeheight");

			if (str != null)
			{
				subNodeHeight = Integer.parseInt(str);
				if (subNodeHeight % 2 != 0)
				    subNodeHeight += 1;
			}

			str = applet.getParameter("tree_subtextoffsetx");

			if (str != null)
			{
				subTextX = Integer.parseInt(str);
			}
		}
		catch (NumberFormatException e)
		{
			System.out.println(e.toString());
		}

		str = applet.getParameter("tree_drawmaintext");
		// A missing flag means true; a given flag is true only for "true" in any case, so any
		// other text turns the feature off.
		if (str == null)
		    drawMainText = true;
		else
		    drawMainText = Boolean.valueOf(str).booleanValue();

		str = applet.getParameter("tree_drawmainborder");
		if (str == null)
		    drawMainBorder = true;
		else
		    drawMainBorder = Boolean.valueOf(str).booleanValue();

		str = applet.getParameter("tree_drawdots");
		if (str == null)
		    drawDots = true;
		else
		    drawDots = Boolean.valueOf(str).booleanValue();

		str = applet.getParameter("tree_drawmouseclicklink");
		if (str == null)
		    drawMouseClickLink = true;
		else
		    drawMouseClickLink = Boolean.valueOf(str).booleanValue();

		str = applet.getParameter("copyright");
		if ( (str != null) &&
		     (str.equals("(c)1998 Jane Sample (jsample@mail.example)"))
		   )
		    copyrightOk = true;
	}

	public boolean handleEvent(Event event) 
	{
	    return super.handleEvent(event);
	}

	/**
	 * Putting back the buffer erases the hover strip, and clearing hovered means a later click
	 * acts on nothing.
	 */
	public boolean mouseExit(Event event, int x, int y)
	{
		if (hovered != null)
		{
			hovered = null;

			getGraphics().drawImage(buffer, 0, yOffset, this);
		}

		return true;
	}

	/**
	 * While loading, thread is set and the release is ignored; after that a new worker clicks
	 * whatever row is hovered.
	 */
	public boolean mouseUp(Event event, int x, int y)
	{
		if (!pressed)
			return true;

		pressed = false;

		if (thread != null)
		{
			return true;
		}

		if (thread == null)
		{
			thread = new Thread(this);
			thread.start();
		}

		return true;
	}

	public boolean mouseDown(Event event, int x, int y)
	{
		if (pressed)
		{
			return true;
		}

		pressed = true;

		return true;
	}

	/**
	 * Moves are ignored while a worker runs, so hover drawing does not mix with the animations.
	 */
	public boolean mouseMove(Event event, int x, int y)
	{
		if (thread != null)
		{
			return true;
		}

		// Turns a screen y into a buffer y: with yOffset -60, a pointer at y 10 points to buffer
		// row y 70.
		TreeNode node = nodeAt(x, y - yOffset);

		if (node == null)
		{
			if (hovered == null)
			{
				return true;
			}

			// Putting the buffer back erases the old highlight.
			getGraphics().drawImage(buffer, 0, yOffset, this);

			hovered = null;
			return true;
		}

		if (node == hovered)
		{
			return true;
		}

		if (hovered != null)
		{
			// The previous row's highlight is erased before the new one is drawn.
			getGraphics().drawImage(buffer, 0, yOffset, this);
		}
	
		drawHover(node);

		hovered = node;

		return true;
	}

	public boolean mouseEnter(Event event, int x, int y)
	{
		return true;
	}

	/**
	 * Order of choice: the status screen during loading, then the buffer at yOffset, then the
	 * error screen.
	 */
	public void paint(Graphics g)
	{
		if (drawingStatus && loading)
		{
			drawLoading(g);
			return;
		}

		if (buffer != null)
		{
			g.drawImage(buffer, 0, yOffset, this);
			return;
		}

		if (error)
		{
			drawError(g);
		}
	}

	/**
	 * Takes a new offset and repaints at once, outside the AWT repaint queue.
	 */
	public void scrollTo(int y)
	{
		yOffset = y;

		paint(getGraphics());
	}

	// looks up a loaded image, null for a missing name
	private Image getTile(String name)
	{
		return name == null ? null : (Image) images.get(name);
	}

	/**
	 * Collects the folders that have no subfolders; for each it adds the child counts of that
	 * folder and of every ancestor up to root. The largest sum is the most rows that can be open
	 * at once, since only one chain of folders is ever open.
	 */
	private void computeLayout()
	{
		Stack  nodeStack = new Stack();
		Vector closedNodeList = new Vector();

		nodeStack.push(root);

		while (!nodeStack.empty())
		{
			TreeFolder node = (TreeFolder) nodeStack.pop();

			boolean isLeaf = true;

			for (int i = 0; i < node.getChildCount(); i++)
			{
				TreeNode child = node.getChild(i);

				if (child.isFolder)
				{
					isLeaf = false;
					nodeStack.push((TreeFolder) child);
				}
			}

			if (isLeaf)
			{
				closedNodeList.addElement(node);
			}
		}

		int maxNodes = -1;
		TreeFolder largestTree = null;
		
		for (int i = 0; i < closedNodeList.size(); i++)
		{
			TreeFolder node = (TreeFolder) closedNodeList.elementAt(i);

			int nodeCount = node.getChildCount();
			TreeFolder ancestor = node;

			// Walks up until parent is null, so root's children are counted too.
			while ((ancestor = ancestor.parent) != null)
			{
				nodeCount += ancestor.getChildCount();
			}  

			if (nodeCount > maxNodes)
			{
				maxNodes = nodeCount;
			}
		}

		// set region height
		baseHeight =  root.getChildCount() * mainNodeHeight;

		// Example: root with 5 rows, a folder with 4 children, and a subfolder with 3 gives
		// maxNodes 12 and, with rows of 30, totalHeight 150 + 7 * 30 = 360.
		totalHeight = baseHeight;
		totalHeight += (maxNodes - root.getChildCount()) * subNodeHeight;
		if (netscape)
	    	totalHeight += size().height;
	}

	private void drawTree()
	{
		// Fills the whole buffer, below the visible height as well, with the root colour before
		// the root tile goes at 0, 0.
		bufferGraphics.setColor(root.backgroundColor);
    	bufferGraphics.fillRect(0, 0, size().width, size().height + totalHeight);

		Image tile = getTile(root.backgroundImage);

		if (tile != null)
    	{
    		bufferGraphics.drawImage(tile, 0, 0, this);
		}

		// vertical rails
		if ((root.getChildCount() > 1) && drawDots)
		{
			// With topOffset 40 and rows of 30, the rail starts at 55, rounded to 56, the centre
			// of the first row; with 3 rows it ends at 116.
			int startY = topOffset + mainNodeHeight/2;
			if (startY % 2 != 0) startY++;
			int endY   = startY + (root.getChildCount() - 1) * mainNodeHeight;
			int startX = lineX;
			int endX   = lineX;
    	
			drawDottedLine(bufferGraphics, root.dotsColor, startX, startY, endX, endY);

			int endHorizontalX = mainIconX;
    	
			// One tick per top-level row from the rail to the icon column.
			for (int i = 0; i < root.getChildCount(); i++)
			{
				drawDottedLine(bufferGraphics, root.dotsColor,
								startX + 1, startY, endHorizontalX, startY);
				startY = startY + mainNodeHeight;
			}
		}

		for (int i = 0; i < root.getChildCount(); i++)
		{
			TreeNode child = root.getChild(i);
        	
			if (drawMainText)
			{
				drawMainText(child, i);
			}
			drawMainIcon(child, i);
		}
	}

	/**
	 * Paints the click highlight behind a link's label in the buffer; for a depth 3 link, subTextX
	 * 55 and subDeltaX 20 give x 75, and getNodeY adds the row's top.
	 */
	private void drawLink(TreeLink menuItem, Color background,
							Color textColor)
	{
		if (!drawMouseClickLink) return;

		int level = menuItem.depth;

		// Top-level labels are not drawn when drawMainText is false, so there is nothing to
		// highlight.
		if ((!drawMainText) && (level < 2))
		    return;

		int     xPos = 0;
		int     yPos = 0;
		Font    font = menuItem.font;

		FontMetrics fontMetrics = getFontMetrics(font);

		if (level > 1)
			xPos = subTextX + ((menuItem.parent.depth - 1) * subDeltaX);
		else
			xPos = mainTextX;

		yPos = (level > 1) ? subNodeHeight/2 : mainNodeHeight/2;
		yPos += fontMetrics.getHeight()/2 - fontMetrics.getDescent() + getFontShift(font);

		int baseline = getNodeY(menuItem);

		bufferGraphics.setColor(background);
		bufferGraphics.fillRect(xPos - 1, baseline + yPos - fontMetrics.getAscent(),
								fontMetrics.stringWidth(menuItem.text) + 2,
								fontMetrics.getAscent() + fontMetrics.getDescent());

		drawText(bufferGraphics, menuItem.text, xPos, baseline +
					yPos, textColor, font);
	}

	/**
	 * Undoes drawLink: refills the label area, puts back the background tile, redraws a sub row's
	 * icon that the tile covered, and redraws the label in its normal colour.
	 */
	private void clearLink(TreeLink menuItem, Color background, Image tile,
							Color textColor)
	{
		if (!drawMouseClickLink) return;

		int level = menuItem.depth;

		if ((!drawMainText) && (level < 2))
		    return;

		int     xPos = 0;
		int     yPos = 0;
		Font    font =  menuItem.font;

		FontMetrics fontMetrics = getFontMetrics(font);

		if (level > 1)
			xPos = subTextX + ((menuItem.parent.depth - 1) * subDeltaX);
		else
			xPos = mainTextX;

		yPos = (level > 1) ? subNodeHeight/2 : mainNodeHeight/2;
		yPos += fontMetrics.getHeight()/2 - fontMetrics.getDescent();

		yPos += getFontShift(font);

		int baseline = getNodeY(menuItem);

		bufferGraphics.setColor(background);
		bufferGraphics.fillRect(xPos - 1, baseline + yPos - fontMetrics.getAscent(),
								fontMetrics.stringWidth(menuItem.text) + 2,
								fontMetrics.getAscent() + fontMetrics.getDescent());

		// The root's tile is one image under all top-level rows, drawn at 0, 0 and moved down with
		// the rows below an open folder, so only the part under the label is put back.
		if ((tile != null) && (level < 2))
		{
			bufferGraphics.clipRect(xPos - 1, baseline + yPos - fontMetrics.getAscent(),
									fontMetrics.stringWidth(menuItem.text) + 2,
									fontMetrics.getAscent() + fontMetrics.getDescent());
			bufferGraphics.drawImage(tile, 0, baseline - topOffset -
										menuItem.position * mainNodeHeight, this);
			// clipRect can only narrow the clip, so a fresh Graphics from the buffer is taken to
			// drop it.
			bufferGraphics = buffer.getGraphics();
		}
		else if (tile != null)
		{
			// A folder's tile is drawn once per sub row in drawFolder, so here it goes at the
			// row's top; it covers the whole row, so the icon is drawn again.
			bufferGraphics.drawImage(tile, 0, baseline, this);

			// Same column as drawFolder: for a child of a depth d folder, level - 2 equals d - 1.
			int xofs = subIconX + ((level - 2) * subDeltaX);
			Image icon = getIcon(menuItem);
			int yOffset = (subNodeHeight/2 - icon.getHeight(this)/2);

			bufferGraphics.drawImage(icon, xofs, baseline + yOffset, this);
		}

		drawText(bufferGraphics, menuItem.text, xPos, baseline +
					yPos, textColor, font);
	}

	/**
	 * Swaps the closed icon for the open one on the folder's row in the buffer and draws a pin
	 * from the icon down to the row bottom, where the child rail starts.
	 */
	private  void drawFolderIcon(TreeFolder folder)
	{
		// get folder icon
		Image icon = getTile(folder.mouseOutOpenImage);
		int   level = folder.depth;

		// find relevant x & y pos for drawing
		int xPos  = (level > 1) ? subIconX : mainIconX;
		
		if (level > 2)
		{
			xPos += ((level - 2) * subDeltaX);
		}
		
		int yPos = (level > 1) ? subNodeHeight/2 : mainNodeHeight/2;
		yPos -= icon.getHeight(this)/2;
	
		int baseline = getNodeY(folder);

		if (drawDots)
		{
			// and now the pin below the icon
			int startX = xPos + icon.getWidth(this)/2;
			int endX   = startX;
			int startY = yPos + icon.getHeight(this);
			// Rounded to even to match the two-pixel dot spacing.
			if (startY % 2 != 0) startY++;
			int endY   = (level > 1) ? subNodeHeight : mainNodeHeight;
			endY = endY - 2;

			// draw vertical dotted line
			drawDottedLine(bufferGraphics, folder.dotsColor,
							startX, startY + baseline, endX, endY + baseline);
		}

		Image tile = null;

		// Without a folder tile, the closed icon's area is filled with the parent colour first so
		// the closed icon does not show around the open one.
		if ((tile = getTile(folder.backgroundImage)) == null)
		{
			Image closedIcon = getTile(folder.mouseOutClosedImage);
			bufferGraphics.setColor(folder.parent.backgroundColor);
			bufferGraphics.fillRect(xPos, yPos + baseline, closedIcon.getWidth(this),
									closedIcon.getHeight(this));
		}

		bufferGraphics.drawImage(icon, xPos, yPos + baseline, this);

		getGraphics().drawImage(buffer, 0, yOffset, this);
	}

	/**
	 * Builds an image of the child rows, copies everything in the buffer below the folder row,
	 * then, frame by frame, draws the child image ending at i and the copied rest starting at i,
	 * which pushes the lower rows down.
	 */
	private void drawFolder(TreeFolder folder)
	{
		Image tile;
		Image icon;
		Image openDownStrip; 	// items appear from top
		Image closeUpStrip;     // items disappear into top

		int chCount =  folder.getChildCount();
		int height  =  chCount * subNodeHeight;
		int width   =  size().width;

		openDownStrip = createImage(width, height);

		int xPos = (folder.depth - 1) * subDeltaX + subIconX;
		Graphics g = openDownStrip.getGraphics();

		g.setColor(folder.backgroundColor);
		g.fillRect(xPos - 5, 0, width - (xPos - 5), height);

		// paint blocks for the icon indent
		TreeFolder node = folder.parent;
		// One subDeltaX-wide column per ancestor, from the parent out to root, each in that
		// ancestor's colour.
		int indent = xPos - subDeltaX;

		for (int i = folder.depth; i > 0; i--)
		{
			g.setColor(node.backgroundColor);
			g.fillRect(indent - 5, 0, subDeltaX, height);

			indent -= subDeltaX;
			node = node.parent;
		}

		g.setColor(root.backgroundColor);
		g.fillRect(0, 0, indent + subDeltaX, height);

		if (drawDots)
		{
			int startY = 0;
			int endY   = height;

			// top down line
			tile = getTile(folder.mouseOutOpenImage);
			// The rail runs under the folder's own icon, one indent left of the children's icons,
			// from the strip top to the centre of the last child row.
			int xOffset = xPos + tile.getWidth(this)/2;

			int startX = xOffset - subDeltaX;
			int endX   = startX;
			endY = endY - subNodeHeight/2;

			// draw vertical dotted line
			drawDottedLine(g, folder.dotsColor, startX, startY, endX, endY);
	
			startX = startX + 1;
			startY = subNodeHeight/2;

			// draw horizontal dotted line
			for (int i = 0; i < folder.getChildCount(); i++)
			{
				endX = xPos;
				drawDottedLine(g, folder.dotsColor, startX, startY, endX, startY);
				startY += subNodeHeight;
			}

			// runners
			if (folder.parent != root)
			{
				TreeFolder iter = folder;
				int startYParent = startY = 0;
				int endYParent   = endY   = height;
				int iconCenterX;
				boolean hasChildren;

				// loop and draw parental vertical lines
				while (true)
				{
					// check if more siblings follow below
					hasChildren = (iter == (iter.parent).getLastChild()) ? false : true;

					iter = iter.parent;
		
					// check if we are getting too high in the hierarchy
					if (iter.parent == root) break;
		
					if (hasChildren)
					{
						// more siblings follow ... draw the line
						tile = getTile(iter.mouseOutOpenImage);
			
						iconCenterX = subIconX + tile.getWidth(this)/2;
						startX = iconCenterX;
						endX   = startX + (iter.depth - 2) * subDeltaX;

						// draw lines
						drawDottedLine(g, iter.dotsColor,
										endX, startYParent, endX, endYParent);
					}
				}

				// The loop stops at the top-level ancestor, whose column uses mainIconX.
				if (hasChildren)
				{
					// more siblings follow ... draw the line
					tile = getTile(iter.mouseOutOpenImage);
			
					iconCenterX = mainIconX + tile.getWidth(this)/2;
					startX = iconCenterX;
					endX   = startX;
	
					// draw lines
					drawDottedLine(g, iter.dotsColor,
									endX, startYParent, endX, endYParent);
				}

				// root line
				if (iter != root.getLastChild())
				{
					startX = lineX;
					endX   = lineX;

					drawDottedLine(g, root.dotsColor, startX, 0, endX, height);
				}
			}
			else // folder is a main folder
			{
				if (folder != root.getLastChild())
				{
					// root line
					startX = lineX;
					endX   = lineX;

					drawDottedLine(g, root.dotsColor, startX, 0, endX, height);
				}
			}
		}

		// The folder's tile, if any, goes behind each child row.
		tile = getTile(folder.backgroundImage);

		for (int i = 0; i < folder.getChildCount(); i++)
		{
			TreeNode child = folder.getChild(i);

			// paint this child item
			if (tile != null)
			{
				g.drawImage(tile, 0, subNodeHeight * i, this);
			}

			Font    font = child.font;

			FontMetrics metrics = getFontMetrics(font);

			int textX = subTextX + ((folder.depth - 1) * subDeltaX);
			int textY = ((subNodeHeight + metrics.getHeight())/2) -
							metrics.getDescent();

			textY += getFontShift(font);

			textY += subNodeHeight * i;

			// A child that is the selected link keeps its click colours when the folder reopens.
			if ((selected == child) && drawMouseClickLink)
			{
				g.setColor(selected.mouseClickBgColor);
				g.fillRect(textX - 1, textY - metrics.getAscent(),
						   metrics.stringWidth(selected.text) + 2,
						   metrics.getAscent() + metrics.getDescent());
				drawText(g, child.text, textX, textY, selected.mouseClickTextColor,
						 font);
			}
			else drawText(g, child.text, textX, textY, child.color, font);

			// paint icon
			icon = getIcon(child);

        	g.drawImage(icon, xPos, (subNodeHeight/2 - icon.getHeight(this)/2) +
        				subNodeHeight*i, this);
		}

    	// Buffer y just below the folder's row, where the child rows are inserted.
    	int yPos = getNodeTop(folder);

    	// set the clip region
    	height = (size().height + totalHeight) - yPos;
    	bufferGraphics.clipRect(0, yPos, width, height);
	
		closeUpStrip = createImage(width, height);
		// The part of the buffer below the row is copied before the animation draws over it.
		closeUpStrip.getGraphics().drawImage(buffer, 0, -yPos, this);

		int steps = 0;
		long startRead = (new Date()).getTime();

		// now do actual scrolling
		for (int i = yPos; i < yPos + chCount * subNodeHeight + 1; i+=STEP)
		{
			steps++;

			bufferGraphics.drawImage(openDownStrip, 0, i - chCount * subNodeHeight, this);
			bufferGraphics.drawImage(closeUpStrip, 0, i, this);
         	getGraphics().drawImage(buffer, 0, yOffset, this);
		}

		// Average milliseconds per frame; scrolling then sleeps this long per pixel.
		redrawDelay = ((new Date()).getTime() - startRead)/steps;
		// A fresh Graphics drops the clip set above.
		bufferGraphics = buffer.getGraphics();
	}

	/**
	 * Closed icon for folders and normal icon for links; the hover and open images are chosen
	 * elsewhere.
	 */
	private Image getIcon(TreeNode node)
	{
		Image tile;

		if (node.isFolder)
		{
			TreeFolder folder = (TreeFolder) node;

			tile = getTile(folder.mouseOutClosedImage);
		}
		else
		{
			TreeLink link = (TreeLink) node;

			tile = getTile(link.mouseOutImage);
		}

		return(tile);
	}

	/**
	 * Must follow computeLayout, because the buffer height uses totalHeight.
	 */
	private void createBuffers()
	{
    	subStrip        = createImage(size().width, subNodeHeight);
    	subStripGraphics = subStrip.getGraphics();
    	mainStrip       = createImage(size().width, mainNodeHeight);
    	mainStripGraphics = mainStrip.getGraphics();

    	buffer    = createImage(size().width, size().height + totalHeight);
    	bufferGraphics = buffer.getGraphics();
	}

	/**
	 * Example: 5 rows of 30 with topOffset 40 give 230; a root tile 400 tall raises it to 400.
	 */
	private void updateScrollHeight()
	{
		contentHeight =  mainNodeHeight * root.getChildCount();
		contentHeight += 2*topOffset;

		if (root.backgroundImage != null)
		{
			Image bgTile = getTile(root.backgroundImage);

			int tileHeight = bgTile.getHeight(this);

			if (tileHeight > contentHeight)
			{
				contentHeight = tileHeight;
			}
		}

		((TreePanel) getParent()).updateScrollRange(contentHeight, 0);
	}

	private void drawMainText(TreeNode node, int position)
	{
    	Font font = node.font;

    	FontMetrics metrics = getFontMetrics(font);

    	int xPos = mainTextX;
    	// Example: a row of 30, font height 14 and descent 3 at position 2 with topOffset 40 give
    	// (44/2 - 3) + 60 + 40 = 119.
    	int yPos = (mainNodeHeight + metrics.getHeight())/2 - metrics.getDescent() +
    		getFontShift(font) +
    			(mainNodeHeight * position) + topOffset;

		drawText(bufferGraphics, node.text, xPos, yPos, node.color, font);
	}

	private void drawText(Graphics g, String text, int xPos, int yPos,
	                      Color color, Font font)
	{

    	g.setColor(color);
    	g.setFont(font);
    	g.drawString(text, xPos, yPos);
	}

	private void drawMainIcon(TreeNode node, int position)
	{
    	Image icon = getIcon(node);
		// Centres the icon in its row: an icon 16 tall in a row of 30 starts 7 pixels down.
		int yPos = (mainNodeHeight/2 - icon.getHeight(this)/2) +
    					mainNodeHeight*position;
    	bufferGraphics.drawImage(icon, mainIconX, yPos + topOffset, this);
	}

	/**
	 * Takes a buffer y. A row still under the pointer is returned at once without a sound, so the
	 * hover sound plays only when a new row is found.
	 */
	private TreeNode nodeAt(int x, int y)
	{
		TreeNode menuItem;

		// check if current node is still hovered
		if (hovered != null)
		    if (isHovered(hovered, y))
		    {
		    	return(hovered);
		    }

		int topLimit = topOffset;

		if (y < topLimit)
		{
			// too high ...
			return null;
		}

		// Adds row heights from topOffset until the bottom passes y: with topOffset 40 and rows of
		// 30, y 95 passes 70, then stops at 100, so the second row is found.
		for (int i = 0; i < visibleNodes.size(); i++)
		{
			menuItem = (TreeNode) visibleNodes.elementAt(i);

			if (menuItem.depth < 2)
			{
				topLimit += mainNodeHeight;
			}
			else
			{
				topLimit += subNodeHeight;
			}

			if (y < topLimit)
			{
				if (menuItem.isFolder)
				{
					sounds.playClip(menuOverSound);
				}
				else
				{
					sounds.playClip(linkOverSound);
				}

				return menuItem;
			}
		}

		return null;
	}

	private boolean isHovered(TreeNode node, int y)
	{
		if (node.parent == root)
		{
			return isNodeAt(node, y);
		}
		else
		{
			return isNodeAt(node, y);
		}
	}

	/**
	 * Same scan as nodeAt, but returns whether the row found at y is item.
	 */
	private boolean isNodeAt(TreeNode item, int y)
	{
		int topLimit = topOffset;

		if (y < topLimit)
		{
			return false;
		}

		for (int i = 0; i < visibleNodes.size(); i++)
		{
		    TreeNode menu = (TreeNode) visibleNodes.elementAt(i);

			if (menu.depth < 2)
			{
				topLimit += mainNodeHeight;
			}
			else
			{
				topLimit += subNodeHeight;
			}

			if (y < topLimit)
			{
				if (item == menu)
				{
					return true;
				}
				else
				{
					return false;
				}
			}
		}

		return false;
	}

	/**
	 * Copies the row from the buffer into a one-row strip, adds border, hover icon and label, and
	 * puts the strip on screen; the buffer stays unchanged, so putting it back erases the hover.
	 */
	private void drawHover(TreeNode menuItem)
	{
		Image    strip;
        Graphics stripGraphics;

        if (menuItem.depth > 1)
        {
			strip         = subStrip;
			stripGraphics = subStripGraphics;
        }
        else
        {
			strip         = mainStrip;
			stripGraphics = mainStripGraphics;
        }

        int baseline = getNodeY(menuItem);

        stripGraphics.drawImage(buffer, 0, -baseline, this);

        if (menuItem.isFolder)
        {
			TreeFolder folder = (TreeFolder) menuItem;

			// A folder counts as open when its first child is visible, the same test as
			// isExpanded.
			if (visibleNodes.contains(folder.getChild(0)))
			{
				drawBorder(folder.mouseOverOpenBorderColor, menuItem.depth);
				drawSubIcon(getTile(folder.mouseOverOpenImage), menuItem.depth);
				drawLabel(menuItem, folder.mouseOverOpenTextColor, folder.mouseOverOpenBgColor);
			}
			else
			{
				drawBorder(folder.mouseOverClosedBorderColor, menuItem.depth);
				drawSubIcon(getTile(folder.mouseOverClosedImage), menuItem.depth);
				drawLabel(menuItem, folder.mouseOverClosedTextColor, folder.mouseOverClosedBgColor);
			}
        }
        else
        {
			TreeLink link = (TreeLink) menuItem;

			drawBorder(link.mouseOverBorderColor, menuItem.depth);
			drawSubIcon(getTile(link.mouseOverImage), menuItem.depth);

			// The selected link keeps its click colours under the pointer.
			if (selected != link)
			{
				drawLabel(menuItem, link.mouseOverTextColor, link.mouseOverBgColor);
			}
        }

		getGraphics().drawImage(strip, 0, baseline + yOffset, this);
	}

	/**
	 * A null colour means no border; top-level rows get one only when drawMainBorder is set.
	 */
	private void drawBorder(Color color, int depth)
	{
		if (color == null) return;
    
		Graphics stripGraphics;
		int x, h;
        if (depth > 1)
        {
			stripGraphics = subStripGraphics;

			x = subIconX + (depth - 2) * subDeltaX;
			h = subNodeHeight;
        }
		else if (drawMainBorder)
		{
			stripGraphics = mainStripGraphics;

			x = mainIconX;
			h = mainNodeHeight;
		}
		else
		{
			return;
		}

		// The border starts 5 pixels left of the icon: depth 3 with subIconX 35 and subDeltaX 20
		// gives x 50.
		x = x - 5;

		stripGraphics.setColor(color);
		stripGraphics.drawRect(x, 0, size().width - (x + 1), h - 1);
	}

	/**
	 * Adds the heights of the rows before item; if item is not shown it returns the bottom of the
	 * last row.
	 */
	private int getNodeY(TreeNode item)
	{
		int y = topOffset;

		for (int i = 0; i < visibleNodes.size(); i++)
		{
			TreeNode menuItem = (TreeNode) visibleNodes.elementAt(i);

			if (menuItem == item)
			{
				break;
			}

			if (menuItem.depth < 2)
			{
				y += mainNodeHeight;
			}
			else
			{
			    y += subNodeHeight;
			}
		}

		return y;
	}

	/**
	 * Walks up to the folder directly under root; callers pass nodes at depth 2 or deeper.
	 */
	private TreeFolder getTopAncestor(TreeNode menuItem)
	{
		TreeFolder ancestor = menuItem.parent;

		while (ancestor.parent != root)
		{
			ancestor = ancestor.parent;
		}

		return(ancestor);
	}

	private TreeFolder getRootChild(TreeFolder node)
	{
		TreeFolder ancestor = getTopAncestor(node);

		return(ancestor);
	}

	private void drawSubIcon(Image tile, int depth)
	{
		// Same column rule as drawFolderIcon and drawNodeIcon, so the hover icon covers the normal
		// one exactly.
		int xPos = (depth > 1) ? subIconX : mainIconX;
    
    	if (depth > 2)
    		xPos += ((depth - 2) * subDeltaX);
    
		int yPos = (depth > 1) ? subNodeHeight/2 : mainNodeHeight/2;
		yPos -= tile.getHeight(this)/2;
    
		if (depth > 1)
    		subStripGraphics.drawImage(tile, xPos, yPos, this);
    	else
    		mainStripGraphics.drawImage(tile, xPos, yPos, this);
	}

	/**
	 * Returns a nonzero shift only when the netscape flag is set and the style is exactly italic:
	 * above 14 points it is -3, otherwise -2, while bold italic compares unequal and gets 0.
	 */
	private int getFontShift(Font font)
	{
		int shift = 0;

    	if (!netscape) return(0);
    
    	if (font.getStyle() == Font.ITALIC)
    	{
    		if (font.getSize() > 14)
    			shift = -3;
    		else
    			shift = -2;
    	}

    	return shift;
	}

	private void drawLabel(TreeNode menuItem, Color textColor, Color background)
	{
    	Graphics g;
    	int     xPos = 0;
    	int     yPos = 0;
    	Font    font = menuItem.font;

    	FontMetrics fontMetrics = getFontMetrics(font);

    	String label = menuItem.text;

    	if (menuItem.depth > 1)
    	{
    		g = subStripGraphics;

    		xPos = subTextX + ((menuItem.parent.depth - 1) * subDeltaX);
    		yPos = getBaseline(fontMetrics);
    	}
    	else
    	{
    		if (!drawMainText)
    		    return;
    		g = mainStripGraphics;

    		xPos = mainTextX;
    		yPos = (mainNodeHeight + fontMetrics.getHeight())/2 -
    				fontMetrics.getDescent();
    	}

    	yPos += getFontShift(font);

    	// A null background leaves the strip's copy of the row under the text.
    	if (background != null)
    	{
    		g.setColor(background);
    		g.fillRect(xPos - 1, yPos - fontMetrics.getAscent(),
    					fontMetrics.stringWidth(label) + 2,
    					fontMetrics.getAscent() + fontMetrics.getDescent());
    	}

    	drawText(g, label, xPos, yPos, textColor, font);
	}

	private boolean isExpanded(TreeFolder folder)
	{
    	// Open means the first child is in visibleNodes.
    	return(visibleNodes.contains(folder.getChild(0)));
	}

	private int getBaseline(FontMetrics fontMetrics)
	{
		// Example: a row of 30 with font height 14 and descent 3 gives (30 + 14) / 2 - 3 = 19.
		return (subNodeHeight + fontMetrics.getHeight())/2 - fontMetrics.getDescent();
	}

	/**
	 * Resolves the urlSource against the applet's code base. link.urlTarget names the target frame.
	 */
	private boolean openLink(TreeLink link)
	{

		URL  url = null;

		try
		{
			// A relative urlSource such as "a/b.html" resolves under the code base; a malformed
			// one returns false with no sound.
			url = new URL(applet.getCodeBase(), link.urlSource);
		}
		catch (MalformedURLException e)
		{
			System.out.println("malformed url exception" + e.toString());
			return false;
		}

		sounds.playClip(linkClickSound);
		applet.getAppletContext().showDocument(url, link.urlTarget);

		return true;
	}

	/**
	 * Opens the link when drawLink is true, then moves the click highlight to it if it qualifies.
	 */
	private void select(TreeLink menuItem, boolean drawLink)
	{
		if (selected == menuItem)
		{
			return;
		}

		if (drawLink)
		{
			openLink(menuItem);
		}

		// mailto links and links aimed at another target are opened but not highlighted, and
		// selected stays as it was.
		if (menuItem.urlSource.toLowerCase().startsWith("mailto")) return;

		if (!menuItem.urlTarget.toLowerCase().equals(defaultTarget.toLowerCase())) return;

		// The old highlight is cleared only when its row is shown; a hidden one is redrawn in
		// click colours by drawFolder if its folder reopens.
		if ((selected != null) && (visibleNodes.contains(selected)))
		{
			clearLink(selected, selected.parent.backgroundColor, getTile(selected.parent.backgroundImage),
				  selected.color);
		}
		drawLink(menuItem, menuItem.mouseClickBgColor, menuItem.mouseClickTextColor);
		selected = menuItem;
		getGraphics().drawImage(buffer, 0, yOffset, this);
	}

	/**
	 * Links are selected and opened; folders are toggled with the scroll bar hidden during the
	 * animation.
	 */
	private void clickNode(TreeNode node)
	{
		if (!node.isFolder)
		{
			select((TreeLink) node, true);
			return;
		}

		((TreePanel) getParent()).setScrollBarVisible(false);

		toggle((TreeFolder) node);

		((TreePanel) getParent()).setScrollBarVisible(true);
	}

	private void toggle(TreeFolder folder)
	{
    	if (isExpanded(folder))
    	{
			sounds.playClip(menuOpenSound);
    		collapse(folder);
    	}
    	else
    	{
			sounds.playClip(menuCloseSound);
    		expand(folder);
    	}
	}

	private void collapse(TreeFolder folder)
	{
    	if (!openStack.empty())
    	{
    		// Folders deeper than this one are closed first, innermost first, so each one's
    		// children leave visibleNodes before its parent's.
    		int topLevel = ((TreeFolder) openStack.peek()).depth;

    		while ((topLevel > folder.depth) && (!openStack.empty()))
    		{
    			TreeFolder poppedNode = (TreeFolder) openStack.pop();
    			slideUp(poppedNode);
    			drawNodeIcon(poppedNode);
    			removeChildren(poppedNode);

    			topLevel--;
    		}
    	}

    	slideUp(folder);
    	drawNodeIcon(folder);
    	removeChildren(folder);

    	// Removes this folder's own entry, which is on top once the deeper ones are gone.
    	openStack.pop();

    	settle(folder);
	}

	/**
	 * Copies the buffer from the folder's bottom down and draws it STEP pixels higher each frame
	 * until it has risen by the child area, pulling the lower rows over the children; the clip
	 * keeps the rows above.
	 */
	private void slideUp(TreeFolder folder)
	{
    	int yPos = getNodeTop(folder);

    	int width = size().width;
    	int height = (size().height + totalHeight) - yPos;

    	// set the clip region
    	bufferGraphics.clipRect(0, yPos, width, height);
    	height += STEP; 	// fill in the gaps
 
		Image mirrorStrip = createImage(width, height);
		Graphics g = mirrorStrip.getGraphics();

		g.drawImage(buffer, 0, -yPos, this);

		int areaHeight = folder.getChildCount() * subNodeHeight;

		// now do actual scrolling
		for (int i = yPos; i > yPos - areaHeight - 1; i-=STEP)
		{
			bufferGraphics.drawImage(mirrorStrip, 0, i, this);
         	getGraphics().drawImage(buffer, 0, yOffset, this);
		}

		bufferGraphics = buffer.getGraphics();
	}

	/**
	 * Undoes drawFolderIcon by putting the closed icon back on the folder's row.
	 */
	private void drawNodeIcon(TreeFolder folder)
	{
		// get the closed folder icon
		Image icon = getTile(folder.mouseOutClosedImage);
		int   level = folder.depth;

		int xPos  = (level > 1) ? subIconX : mainIconX;

		if (level > 2)
		{
			xPos += ((level - 2) * subDeltaX);
		}

		int center = (level > 1) ? subNodeHeight/2 : mainNodeHeight/2;
		int yPos = center - icon.getHeight(this)/2;

		int baseline = getNodeY(folder);

		bufferGraphics.setColor(folder.parent.backgroundColor);

		Image openIcon = getTile(folder.mouseOutOpenImage);

		if (drawDots)
		{
			// also wipe the pin below the icon
			bufferGraphics.fillRect(xPos, yPos + baseline, openIcon.getWidth(this),
									openIcon.getHeight(this)/2 + center);
		}
		else if (getTile(folder.backgroundImage) == null)
		{
			bufferGraphics.fillRect(xPos, yPos + baseline, openIcon.getWidth(this),
									openIcon.getHeight(this));
		}

		bufferGraphics.drawImage(icon, xPos, yPos + baseline, this);

		getGraphics().drawImage(buffer, 0, yOffset, this);
	}

	/**
	 * Slides the children up and resets the icon, but leaves visibleNodes unchanged.
	 */
	private void closeFolder(TreeFolder folder)
	{
		slideUp(folder);
		drawNodeIcon(folder);
	}

	/**
	 * Removes only direct children, so deeper open folders must be removed first, as collapse and
	 * expand do.
	 */
	private void removeChildren(TreeFolder folder)
	{
		for (int i = folder.getChildCount() - 1; i > -1; i--)
		{
			visibleNodes.removeElement(folder.getChild(i));
		}
	}

	/**
	 * After a collapse, a scrolled view moves back to 0 one pixel per frame: yOffset -5 paints at
	 * -4 through 0 in 5 frames.
	 */
	private void settle(TreeFolder folder) 
	{
		if (yOffset < 0)
		{
			yOffset = yOffset + 1;

			while (yOffset < 1)
			{
				try
				{
					Thread.sleep(redrawDelay);
				}
				catch (java.lang.Exception e) 
				{
				}

				paint(getGraphics());
				yOffset++;
			}
			yOffset = 0;
		}

		((TreePanel) getParent()).updateScrollRange(getTotalHeight(), 0);
	}

	private int getTotalHeight()
	{
		// Every row beyond the top-level ones is a sub row: 8 shown with 5 top-level, rows of 30
		// and contentHeight 230 give 320.
		int childCount = visibleNodes.size() - root.getChildCount();

		return ((childCount * subNodeHeight) + contentHeight);
	}

	private void expand(TreeFolder folder)
	{
    	if (!openStack.empty())
    	{
    		int topLevel = ((TreeFolder) openStack.peek()).depth;

    		// Open folders at the same depth or deeper are closed first, so openStack stays one
    		// chain with one folder per depth.
    		while ((topLevel >= folder.depth) && !openStack.empty())
    		{
    			TreeFolder poppedNode = (TreeFolder) openStack.pop();

    			slideUp(poppedNode);
    			drawNodeIcon(poppedNode);
    			removeChildren(poppedNode);

    			topLevel--;
    		}
    	}

    	// Order: icon, then the animation from the buffer, then the rows are added to
    	// visibleNodes, so drawFolder still sees the old layout.
    	drawFolderIcon(folder);
    	drawFolder(folder);

    	insertChildren(folder);

    	openStack.push(folder);

    	reveal(folder);
	}

	private void insertChildren(TreeFolder folder)
	{
		int index = visibleNodes.indexOf(folder);

		// Inserting from the last child to the first at the same index keeps their order: C, then
		// B before C, then A before B.
		for (int i = folder.getChildCount() - 1; i > -1; i--)
		{
			int insertPos = index + 1;

			visibleNodes.insertElementAt(folder.getChild(i), insertPos);
		}
	}

	private void reveal(TreeFolder folder)
	{
    	if (folder.depth < 2)
    	{
    		layoutLeaf(folder);
    	}
    	else
    	{
    		layoutBranch(folder);
    	}
	}

	/**
	 * Buffer y of the bottom of the last child: position 2 with 4 children, rows of 30 and
	 * topOffset 40 give 90 + 120 + 40 = 250.
	 */
	private void layoutLeaf(TreeFolder folder)
	{
		int nodeBottom = ((folder.position + 1) * mainNodeHeight) +
							(folder.getChildCount() * subNodeHeight) + topOffset;

		scrollToNode(folder, folder, nodeBottom);
	}

	private void layoutBranch(TreeFolder folder)
	{
    	TreeFolder parent = getTopAncestor(folder);

    	int childY = getChildY(folder, parent);

    	scrollToNode(parent, folder, childY);
	}

	private int getRowY(TreeFolder folder)
	{
		// Assumes every row before the folder is top-level, which holds because only one chain is
		// open.
		int rowY = visibleNodes.indexOf(folder) * mainNodeHeight + topOffset;

		return rowY;
	}

	/**
	 * Buffer y just below a top-level folder's row.
	 */
	private int getRowTop(TreeFolder folder)
	{
		return topOffset + (mainNodeHeight * (folder.position + 1));
	}

	private int getNodeTop(TreeFolder folder)
	{
    	if (folder.depth < 2)
    		return topOffset + mainNodeHeight * (folder.position + 1);
    	else
    		return getBranchTop(folder);
	}

	/**
	 * Starts below the top-level ancestor's row, then adds position + 1 sub rows for the folder
	 * and for each ancestor between, which is valid because no earlier sibling is open. Example:
	 * ancestor at 0, parent at 1, folder at 2 give 70 + 90 + 60 = 220.
	 */
	private int getBranchTop(TreeFolder folder)
	{
		int nodeY;

		TreeNode rootFolder = getTopAncestor(folder);

		nodeY = topOffset + mainNodeHeight * (rootFolder.position + 1);

		nodeY += (folder.position + 1) * subNodeHeight;

		TreeNode node = folder.parent;

		while (node != rootFolder)
		{
			nodeY += (node.position + 1) * subNodeHeight;
			node = node.parent;
		}

		return nodeY;
	}

	/**
	 * childY is the buffer y of the bottom of the new rows; if it lies below the panel, yOffset
	 * moves one pixel per frame toward -scrollAmount, otherwise a scrolled view returns to 0.
	 */
	private void scrollToNode(TreeFolder rootFolder, TreeFolder node, int childY)
	{
		int scrollAmount;

    	if (childY > size().height)
    	{
    		int baseOffset = visibleNodes.indexOf(rootFolder) * mainNodeHeight + topOffset;

    		// Example: panel 300, childY 400, top-level folder at index 3 gives baseOffset 130;
    		// 270 is under 300, so scrollAmount is 100, and from yOffset 0 that takes 100 frames.
    		if ((childY - baseOffset) < size().height)
    		{
    			// rest of the display is empty, scroll only to next folder
    			scrollAmount = (childY - size().height);
    		}
    		else
    		{
    		// if it is the top folder, scroll it to the top
    			if (rootFolder == node)
    			{
    				scrollAmount = baseOffset;
    			}
    			else
    			{
					// Children plus the folder's own row; if they do not fit, childY - area puts
					// the folder row at the top of the panel.
					int area = (node.getChildCount() + 1) * subNodeHeight;

		    		// check for minimum vertical space for displaying entire folder
    				if (area < size().height)
    				{
    					// folder fits, align its end with the bottom
    					scrollAmount = (childY - size().height);
    				}
    				else
    				{
    					// display partially, in order to show watching node place
    					scrollAmount = (childY - area);
    				}
    			}
    		}

    		// The number of pixels still to move, with the sign giving the direction.
    		int delta = scrollAmount + yOffset;

    		// move content up
    		if (delta > 0)
    		{
    			for (int i = 0; i < delta; i++)
    			{
    				try
    				{
    					Thread.sleep(redrawDelay);
    				}
    				catch (java.lang.Exception e) 
    				{
    				}

    		   		yOffset--;
    				paint(getGraphics());
    			}
    		}
    		else if (delta < 0)
    		{
    			// move content down
    			for (int i = 0; i > delta; i--)
    			{
    				try
    				{
    					Thread.sleep(redrawDelay);
    				}
    				catch (java.lang.Exception e) 
    				{
    				}

	    	   		yOffset++;
	    			paint(getGraphics());
    			}
    		}

    		((TreePanel) getParent()).updateScrollRange(getTotalHeight(), scrollAmount);
    	}
    	else
    	{
    		scrollAmount = yOffset;

    		int totalHeight = getTotalHeight();

    		if (scrollAmount < 0)
    		{
    			for (int i = 0; i > scrollAmount; i--)
    			{
    				try
    				{
    					Thread.sleep(redrawDelay);
    				}
    				catch (java.lang.Exception e) 
    				{
    				}
	    	   		yOffset++;
	    			paint(getGraphics());
    			}
    		}
    		((TreePanel) getParent()).updateScrollRange(totalHeight, yOffset);
    	}
	}

	/**
	 * Buffer y of the bottom of node's last child; an empty folder gives -1, so scrollToNode does
	 * not scroll down. Example: parent at position 2 and index 2, last child at index 9 give 90 +
	 * 210 + 40 = 340.
	 */
	private int getChildY(TreeFolder node, TreeFolder parent)
	{
		TreeNode lastChild = node.getLastChild();

		if (lastChild == null)
		{
			return -1;
		}

		int delta = (visibleNodes.indexOf(lastChild) - visibleNodes.indexOf(parent));

		return ((parent.position + 1) * mainNodeHeight) + (delta * subNodeHeight) + topOffset;
	}

	/**
	 * A line with equal y is horizontal, with one-pixel dots every second x up to but not
	 * including endX; any other line is vertical, with dots every second y including endY, and
	 * callers pass equal x. Nothing is drawn when start is past end.
	 */
	private void drawDottedLine(Graphics g, Color color, int startX, int startY, int endX,
			int endY)
	{
		g.setColor(color);

		if (startY == endY)
		{
			for (int i = startX; i < endX; i+=2)
		    	g.drawLine(i, startY, i, endY);
		}
		else
		{
			for (int i = startY; i <= endY; i+=2)
		    	g.drawLine(startX, i, endX, i);
		}
	}

	/**
	 * Clears the panel to black and centres statusText in white.
	 */
	private void drawLoading(Graphics g)
	{
		g.setFont(new Font("Helvetica", Font.ITALIC, 16));
		g.setColor(Color.black);
		g.fillRect(0, 0, size().width, size().height);
		g.setColor(Color.white);

		g.drawString(statusText, (size().width/2) -
        				(g.getFontMetrics().stringWidth(statusText)/2),
        					(size().height/ 2) +
							(g.getFontMetrics().getHeight()/2));
	}

	private void loadScript()
	{
    	String str;
    	String target;

    	// Set first so that each early return leaves the error flag on; only a loaded tree clears
    	// it.
    	error = true;

    	str = applet.getParameter("tree_scriptfile");

    	if (str == null)
    	{
    		System.out.println("tree_filename parameter is missing!!");
    		errorMessage = "missing parameter: tree_scriptfile";
    		return;
    	}

    	target = applet.getParameter("tree_defaulturltarget");
    	if (target == null)
    		defaultTarget = "_blank";
    	else
    		defaultTarget = target;

		root = parser.loadTree(str, defaultTarget);

    	if (root == null)
    	{
    		// On a parser failure the script name is shown as the detail line.
    		errorDetail = str;
    		errorMessage = parser.errorMessage;
    		return;
    	}
    
    	error = false;
	}

	private void drawError(Graphics g)
	{
    	g.setFont(new Font("Helvetica", Font.PLAIN, 12));
    	g.setColor(Color.black);
    	g.fillRect(0, 0, size().width, size().height);
    	g.setColor(Color.red);

    	g.drawString("!!!! ERROR !!!!", (size().width/2) -
					 (g.getFontMetrics().stringWidth("!!!! ERROR !!!!")/2),
					 (size().height/ 2) + (g.getFontMetrics().getHeight()/2) - 30);
		g.drawString(errorMessage, (size().width/2) -
					 (g.getFontMetrics().stringWidth(errorMessage)/2),
					 (size().height/ 2) + (g.getFontMetrics().getHeight()/2));
    	if (errorDetail != null)
			g.drawString(errorDetail, (size().width/2) -
					 (g.getFontMetrics().stringWidth(errorDetail)/2),
					 (size().height/ 2) + (g.getFontMetrics().getHeight()/2) + 30);
	}
}
