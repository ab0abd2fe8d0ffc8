/*
 * Caches the tree's images in a Hashtable keyed by file name and paints the builtin icons from
 * fixed 16x16 pixel maps. A caller first runs reset, which reads four icon colors from the applet
 * parameters and starts an empty name list, then registers names with addImageName, then calls
 * loadAll. loadAll turns each name into an image: a builtin icon, an archive resource with a code
 * base fallback, or a plain code base image. It waits for each image with a MediaTracker and
 * stores it. After that getImage serves lookups, and errorMessage explains a false result from
 * loadAll.
 */
import java.applet.Applet;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.awt.image.MemoryImageSource;
import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Table of images keyed by their file names; also builds the builtin icons.
 */
public final class TreeImageCache
extends Hashtable {

	/**
	 * Written only by loadAll, on the path that makes it return false; it keeps its last value
	 * otherwise.
	 */
	public String errorMessage;
	/**
	 * Supplies the code base, the parameters, the status line and image creation for the whole
	 * cache.
	 */
	private Applet applet;
	/**
	 * Null until reset runs and null again after a successful loadAll, so reset must precede
	 * addImageName and loadAll each time.
	 */
	private Vector imageNames;
	/**
	 * Sentinel compared by applyColor; any pixel map entry equal to it is replaced by the
	 * configured color instead of being copied.
	 */
	private final int transparentMarker = 314159;
	/**
	 * ARGB ints from Color.getRGB or the defaults, filled by readColorParameters and read only
	 * when builtin images are built.
	 */
	private int menuOutColor;
	private int menuOverColor;
	private int linkOutColor;
	private int linkOverColor;

	/**
	 * The name list is not created here; reset has to be called before any name is added.
	 */
	public TreeImageCache(Applet applet) {

		this.applet = applet;
	}

	/**
	 * Check if the imageNames list contains the specified name.
	 */
	private boolean containsName(String name) {

		// Linear scan with String.equals, so matching is case sensitive and costs one comparison
		// per name already registered.
		for (int i = 0; i < imageNames.size(); i++) {
			if (name.equals (imageNames.elementAt(i))) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Adds a name to the imageNames list.
	 */
	public void addImageName(String name) {

		// Duplicates are dropped so loadAll fetches and tracks each file only once.
		if (containsName(name) == false) {
			imageNames.addElement(name);
		}
	}

	/**
   * Lookup the image with the given <i>imageName</i>.
	 * @param imageName the image name to get
   * @return the image associated with this hash key if it exists, otherwise null
	 */
	public Image getImage(String imageName) {

		// Hashtable.get throws NullPointerException for a null key, so a missing name yields null
		// instead.
		if (imageName == null) {
			return null;
		}
		// Null until loadAll has stored this exact name; a load that stopped early leaves the
		// later names absent.
		return (Image) get (imageName);
	}

	/**
	 * Reads the color parameters and starts a new list of image names.
	 */
	public void reset() {

		// Colors are read here, before loadAll, because createBuiltinImage uses them when it
		// paints the icons.
		readColorParameters();
		imageNames = new Vector();
	}

	/**
   * Return an image from the archive using <i>fileName</i>.
	 * @param fileName file name to load the image from
	 * @return the image, or null if it cannot be read
	 */
	private Image loadArchiveImage (String fileName) {

		Image im;
		InputStream is = null;
		BufferedInputStream bs;
		ByteArrayOutputStream bytes;
		byte[] data = null;
		int count;

		// The resource is resolved by this class's loader; a runtime without this method lands in
		// the NoSuchMethodError branch.
		try {
			is = getClass().getResourceAsStream(fileName);
		} catch (NoSuchMethodError ns) {
			System.out.println ("either no archive file or old browser version");
			System.out.println (ns.toString());
			return null;
		}
		// A null stream means the file is not among the class path resources; loadAll then falls
		// back to the code base URL.
		if (is == null)	{
			System.out.println ("either no archive file or old browser version");
			System.out.println ("nil is");
			return null;
		}
		// The buffer limits one read, not the file size; the loop below appends as many chunks as
		// the stream yields.
		data = new byte[100000];
		bs = new BufferedInputStream (is);
		bytes = new ByteArrayOutputStream ();
		// One read may return only part of the file, so the chunks are gathered until the end.
		try {
			// read returns -1 at the end of the stream, which ends the loop; with this non-empty
			// buffer it never returns 0.
			while ((count = bs.read (data)) > 0) {
				bytes.write (data, 0, count);
			}
		}
		catch (NoSuchMethodError ns) {
			System.out.println ("old browser version: BufferedInputStream.read not supported");
			System.out.println (ns.toString());
			return null;
		}
		catch (IOException e) {
			System.out.println (e);
			System.out.println (e.toString());
			return null;
		}
		finally {
			try {
				// Runs on every exit of the try, the early returns included; closing the buffered
				// stream also closes the resource stream.
				bs.close ();
			} catch (IOException e) {
				System.out.println (e.toString());
			}
		}
		// The toolkit decodes the bytes lazily, so a corrupt file is not caught here but shows up
		// as a MediaTracker error in loadAll.
		im = Toolkit.getDefaultToolkit().createImage (bytes.toByteArray ());
		return im;
	}

	/**
	 * Load all images.
	 * @return false if an image cannot be loaded, errorMessage then tells why
	 */
	public boolean loadAll(boolean isArchive) {

		Image im;
		String fileName;
		MediaTracker mediaTracker;
		URL url;

		// Relative file names, and the archive fallback, are resolved against the applet's code
		// base.
		url = applet.getCodeBase();
		mediaTracker = new MediaTracker(applet);
		// Walks the list backwards and uses i + 1 as the tracker ID, so IDs are unique and start
		// at 1; with three names the status reads 3, then 2, then 1 remaining.
		for(int i = imageNames.size()-1; i > -1; i--) {
			fileName = (String) imageNames.elementAt(i);
			im = null;
			applet.showStatus ((i+1) +" remaining ...");
			// The test runs on the lowercased name, so "BuiltinMouseOutLinkImage" is accepted and
			// matched as "builtinmouseoutlinkimage", yet it is stored under its original spelling.
			if (fileName.toLowerCase().startsWith ("builtin") &&
				fileName.toLowerCase().endsWith ("image")) {
				im = createBuiltinImage (fileName.toLowerCase());
				if (im == null) {
					System.out.println ("unknown builtin image: " + fileName);
					// Stops at the first unknown builtin; images already stored stay in the table
					// and the name list is kept.
					errorMessage = "unknown builtin image: " + fileName;
					return false;
				}
			} else if (isArchive) {
				// In archive mode the resource is tried first and the code base is only a
				// fallback.
				im = loadArchiveImage(fileName);
				if (im == null) {
					// A missing code base file is reported by the tracker's error flag below
					// rather than by this null check.
					im = applet.getImage (url, fileName);
					if (im == null) {
						System.out.println ("not found: " + fileName);
						errorMessage = "not found: " + fileName;
						return false;
					}
				}
			} else {
				// No null check here; a load failure is detected through isErrorID after the wait.
				im = applet.getImage(url, fileName);
			}
			// Waiting on this image's own ID before moving on loads the images strictly one at a
			// time.
			mediaTracker.addImage(im, i + 1);
			try {
				// An interrupt during the wait aborts the whole load with false.
				mediaTracker.waitForID(i + 1);
			} catch (InterruptedException e) {
				System.out.println (e);
				System.out.println (e.toString() + "cannot load image file: " + fileName);
				errorMessage = fileName + " " + e.toString();
				return false;
			}
			// Set when the toolkit could not fetch or decode the image, for example a missing
			// file.
			if (mediaTracker.isErrorID(i + 1)) {
				System.out.println( "cannot load image file: " + fileName);
				errorMessage = fileName + " not found";
				return false;
			}
			// Only images that loaded without error reach the table, keyed by the name exactly as
			// registered.
			put(fileName, im);
		}
		// Clears the progress text once every image is in.
		applet.showStatus ("");
    rehash();
    // The name list is released after success; adding names again needs a fresh reset.
    imageNames = null;
    System.gc();
		return true;
	}

	/**
	 * Read the colors of the builtin images from the applet parameters.
	 */
	private void readColorParameters() {

		String colorParam;

		/* defaults: dark red and red for the menu images,
		   light gray tones for the link images
		*/
		colorParam = applet.getParameter("tree_builtinmouseoutmenucolor");
		// A supplied parameter replaces the default with the parsed color's ARGB value; a missing
		// parameter keeps the default below.
		if (colorParam != null) {
			menuOutColor = ColorParser.parseColor (colorParam).getRGB();
		} else {
			menuOutColor = 0xff780000;
		}

		// Same pattern as the other three colors: parameter if present, else the fixed default.
		colorParam = applet.getParameter("tree_builtinmouseoverMenucolor");
		if (colorParam != null) {
			menuOverColor = ColorParser.parseColor (colorParam).getRGB();
		} else {
			menuOverColor = 0xfffa0000;
		}

		colorParam = applet.getParameter("tree_builtinmouseoutlinkcolor");
		if (colorParam != null) {
			linkOutColor = ColorParser.parseColor (colorParam).getRGB();
		} else {
			linkOutColor = 0xfff0f0e6;
		}

		colorParam = applet.getParameter("tree_builtinmouseoverlinkcolor");
		if (colorParam != null) {
			linkOverColor = ColorParser.parseColor (colorParam).getRGB();
		} else {
			linkOverColor = 0xffdcdcfa;
		}
	}

	/**
	 * 16x16 pixel maps; transparentMarker pixels take the configured color.
	 */
	private final int[] linkPixels = {
		0xe6ffff, 0xe6ffff, 0xe6ffff, 0xe6ffff, 0xe6ffff, 0xe6ffff, 0xe6ffff, 0xe6ffff,
		0xe6ffff, 0xe6ffff, 0xe6ffff, 0xe6ffff, 0xe6ffff, 0xe6ffff, 0xe6ffff, 0xe6ffff,
		0xe6ffff, 0xe6ffff, transparentMarker, transparentMarker, transparentMarker,
		transparentMarker, transparentMarker, transparentMarker, transparentMarker,
		transparentMarker, transparentMarker, 0xe6ffff, 0xe6ffff, 0xe6ffff, 0xe6ffff, 0xe6ffff,
		0xe6ffff, 0xe6ffff, transparentMarker, 0xffc0c0c0, 0xffc0c0c0, 0xffc0c0c0, 0xffc0c0c0,
		0xffc0c0c0, 0xffc0c0c0, 0xffc0c0c0, transparentMarker, transparentMarker,
		0xe6ffff, 0xe6ffff, 0xe6ffff, 0xe6ffff,
		0xe6ffff, 0xe6ffff, transparentMarker, 0xffc0c0c0, 0xff000000, 0xff000000, 0xff000000,
		0xff000000, 0xff000000, 0xffc0c0c0, transparentMarker, 0xffc0c0c0, transparentMarker,
		0xe6ffff, 0xe6ffff, 0xe6ffff,
		0xe6ffff, 0xe6ffff, transparentMarker, 0xffc0c0c0, 0xffc0c0c0, 0xffc0c0c0, 0xffc0c0c0,
		0xffc0c0c0, 0xffc0c0c0, 0xffc0c0c0, transparentMarker, transparentMarker,
		transparentMarker, transparentMarker, 0xe6ffff, 0xe6ffff,
		0xe6ffff, 0xe6ffff, transparentMarker, 0xffc0c0c0, 0xff000000, 0xff000000, 0xff000000,
		0xff000000, 0xff000000, 0xffc0c0c0, 0xffc0c0c0, 0xffc0c0c0, 0xffc6c6c6,
		transparentMarker, 0xe6ffff, 0xe6ffff,
		0xe6ffff, 0xe6ffff, transparentMarker, 0xffc0c0c0, 0xffc0c0c0, 0xffc0c0c0, 0xffc0c0c0,
		0xffc0c0c0, 0xffc0c0c0, 0xffc0c0c0, 0xffc0c0c0, 0xffc0c0c0, 0xffc6c6c6,
		transparentMarker, 0xe6ffff, 0xe6ffff,
		0xe6ffff, 0xe6ffff, transparentMarker, 0xffc0c0c0, 0xff000000, 0xff000000, 0xff000000,
		0xff000000, 0xff000000, 0xff000000, 0xff000000, 0xffc0c0c0, 0xffc6c6c6,
		transparentMarker, 0xe6ffff, 0xe6ffff,
		0xe6ffff, 0xe6ffff, transparentMarker, 0xffc0c0c0, 0xffc0c0c0, 0xffc0c0c0, 0xffc0c0c0,
		0xffc0c0c0, 0xffc0c0c0, 0xffc0c0c0, 0xffc0c0c0, 0xffc0c0c0, 0xffc6c6c6,
		transparentMarker, 0xe6ffff, 0xe6ffff,
		0xe6ffff, 0xe6ffff, transparentMarker, 0xffc0c0c0, 0xff000000, 0xff000000, 0xff000000,
		0xff000000, 0xff000000, 0xff000000, 0xff000000, 0xffc0c0c0, 0xffc6c6c6,
		transparentMarker, 0xe6ffff, 0xe6ffff,
		0xe6ffff, 0xe6ffff, transparentMarker, 0xffc0c0c0, 0xffc0c0c0, 0xffc0c0c0, 0xffc0c0c0,
		0xffc0c0c0, 0xffc0c0c0, 0xffc0c0c0, 0xffc0c0c0, 0xffc0c0c0, 0xffc6c6c6,
		transparentMarker, 0xe6ffff, 0xe6ffff,
		0xe6ffff, 0xe6ffff, transparentMarker, 0xffc0c0c0, 0xff000000, 0xff000000, 0xff000000,
		0xff000000, 0xff000000, 0xff000000, 0xff000000, 0xffc0c0c0, 0xffc6c6c6,
		transparentMarker, 0xe6ffff, 0xe6ffff,
		0xe6ffff, 0xe6ffff, transparentMarker, 0xffc0c0c0, 0xffc0c0c0, 0xffc0c0c0, 0xffc0c0c0,
		0xffc0c0c0, 0xffc0c0c0, 0xffc0c0c0, 0xffc0c0c0, 0xffc0c0c0, 0xffc6c6c6,
		transparentMarker, 0xe6ffff, 0xe6ffff,
		0xe6ffff, 0xe6ffff, transparentMarker, 0xffc6c6c6, 0xffc6c6c6, 0xffc6c6c6, 0xffc6c6c6,
		0xffc6c6c6, 0xffc6c6c6, 0xffc6c6c6, 0xffc6c6c6, 0xffc6c6c6, 0xffc6c6c6,
		transparentMarker, 0xe6ffff, 0xe6ffff,
		0xe6ffff, 0xe6ffff, transparentMarker, transparentMarker, transparentMarker,
		transparentMarker, transparentMarker, transparentMarker, transparentMarker,
		transparentMarker, transparentMarker, transparentMarker, transparentMarker,
		transparentMarker, 0xe6ffff, 0xe6ffff,
		0xe6ffff, 0xe6ffff, 0xe6ffff, 0xe6ffff, 0xe6ffff, 0xe6ffff, 0xe6ffff, 0xe6ffff,
		0xe6ffff, 0xe6ffff, 0xe6ffff, 0xe6ffff, 0xe6ffff, 0xe6ffff, 0xe6ffff, 0xe6ffff
	};

	/**
	 * Row-major 16x16 map, 256 entries, read by applyColor at indexes 0 to 255; used for both
	 * closed-folder icons.
	 */
	private final int[] menuClosedPixels = {
		0xf2f2f2, 0xf2f2f2, 0xf2f2f2, 0xf2f2f2, 0xf2f2f2, 0xf2f2f2, 0xf2f2f2, 0xf2f2f2,
		0xf2f2f2, 0xf2f2f2, 0xf2f2f2, 0xf2f2f2, 0xf2f2f2, 0xf2f2f2, 0xf2f2f2, 0xf2f2f2,
		0xf2f2f2, 0xf2f2f2, 0xf2f2f2, 0xf2f2f2, 0xf2f2f2, 0xf2f2f2, 0xf2f2f2, 0xff000000,
		0xff000000, 0xf2f2f2, 0xf2f2f2, 0xf2f2f2, 0xf2f2f2, 0xf2f2f2, 0xf2f2f2, 0xf2f2f2,
		0xf2f2f2, 0xf2f2f2, 0xf2f2f2, 0xf2f2f2, 0xf2f2f2, 0xff000000, 0xff000000,
		transparentMarker, transparentMarker, 0xff000000,
		0xf2f2f2, 0xf2f2f2, 0xf2f2f2, 0xf2f2f2, 0xf2f2f2, 0xf2f2f2,
		0xf2f2f2, 0xf2f2f2, 0xf2f2f2, 0xff000000, 0xff000000,
		transparentMarker, transparentMarker, transparentMarker, transparentMarker,
		transparentMarker, 0xff000000, 0xf2f2f2, 0xf2f2f2, 0xf2f2f2, 0xf2f2f2, 0xf2f2f2,
		0xf2f2f2, 0xff000000, 0xff000000, transparentMarker, transparentMarker,
		transparentMarker, transparentMarker, transparentMarker, transparentMarker,
		transparentMarker, transparentMarker, 0xff000000, 0xf2f2f2, 0xf2f2f2, 0xf2f2f2, 0xf2f2f2,
		0xff000000, 0xffbfbfbf, transparentMarker, transparentMarker, transparentMarker,
		transparentMarker, transparentMarker, transparentMarker, transparentMarker,
		transparentMarker, transparentMarker, transparentMarker, 0xff000000,
		0xf2f2f2, 0xf2f2f2, 0xf2f2f2,
		0xff000000, transparentMarker, 0xffbfbfbf, transparentMarker, transparentMarker,
		transparentMarker, transparentMarker, transparentMarker, transparentMarker,
		transparentMarker, transparentMarker, transparentMarker, transparentMarker,
		0xff000000, 0xf2f2f2, 0xf2f2f2,
		0xff000000, transparentMarker, transparentMarker, 0xffbfbfbf, transparentMarker,
		transparentMarker, transparentMarker, transparentMarker, transparentMarker,
		transparentMarker, transparentMarker, transparentMarker, transparentMarker,
		transparentMarker, 0xff000000, 0xf2f2f2,
		0xff000000, transparentMarker, transparentMarker, transparentMarker, 0xffbfbfbf,
		transparentMarker, transparentMarker, transparentMarker, transparentMarker,
		transparentMarker, transparentMarker, transparentMarker, transparentMarker,
		transparentMarker, 0xff000000, 0xff000000,
		0xff000000, transparentMarker, transparentMarker, transparentMarker, transparentMarker,
		0xffbfbfbf, transparentMarker, transparentMarker, transparentMarker, transparentMarker,
		transparentMarker, transparentMarker, 0xff000000, 0xff000000, 0xff7f7f7f, 0xf2f2f2,
		0xf2f2f2, 0xff000000, transparentMarker, transparentMarker, transparentMarker,
		transparentMarker, 0xffbfbfbf, transparentMarker, transparentMarker, transparentMarker,
		0xff000000, 0xff000000, 0xff7f7f7f, transparentMarker, 0xff7f7f7f, 0xf2f2f2,
		0xf2f2f2, 0xf2f2f2, 0xff000000, transparentMarker, transparentMarker, transparentMarker,
		transparentMarker, 0xffbfbfbf, 0xff000000, 0xff000000, 0xff7f7f7f, 0xffbfbfbf,
		transparentMarker, 0xffbfbfbf, 0xff000000, 0xff000000,
		0xf2f2f2, 0xf2f2f2, 0xf2f2f2, 0xff000000, transparentMarker, transparentMarker,
		transparentMarker, 0xff000000, 0xff7f7f7f, transparentMarker, 0xffbfbfbf,
		transparentMarker, 0xffbfbfbf, 0xff000000, 0xff000000, 0xf2f2f2,
		0xf2f2f2, 0xf2f2f2, 0xf2f2f2, 0xf2f2f2, 0xff000000, transparentMarker, transparentMarker,
		0xff000000, transparentMarker, 0xffbfbfbf, transparentMarker, 0xff000000, 0xff000000,
		0xf2f2f2, 0xf2f2f2, 0xf2f2f2,
		0xf2f2f2, 0xf2f2f2, 0xf2f2f2, 0xf2f2f2, 0xf2f2f2, 0xff000000, transparentMarker,
		0xff000000, 0xff7f7f7f, 0xff000000, 0xff000000,
		0xf2f2f2, 0xf2f2f2, 0xf2f2f2, 0xf2f2f2, 0xf2f2f2,
		0xf2f2f2, 0xf2f2f2, 0xf2f2f2, 0xf2f2f2, 0xf2f2f2, 0xf2f2f2, 0xff000000, 0xff000000,
		0xff000000, 0xf2f2f2, 0xf2f2f2, 0xf2f2f2, 0xf2f2f2, 0xf2f2f2, 0xf2f2f2, 0xf2f2f2
	};

	/**
	 * Row-major 16x16 map like menuClosedPixels, used for both open-folder icons.
	 */
	private final int[] menuOpenPixels = {
		0xf2f2f2, 0xf2f2f2, 0xff7f7f7f, 0xf2f2f2, 0xf2f2f2, 0xf2f2f2, 0xf2f2f2, 0xf2f2f2,
		0xf2f2f2, 0xf2f2f2, 0xf2f2f2, 0xf2f2f2, 0xf2f2f2, 0xf2f2f2, 0xf2f2f2, 0xf2f2f2,
		0xf2f2f2, 0xff7f7f7f, 0xffbfbfbf, 0xff7f7f7f, 0xf2f2f2, 0xf2f2f2, 0xf2f2f2, 0xf2f2f2,
		0xf2f2f2, 0xf2f2f2, 0xf2f2f2, 0xf2f2f2, 0xf2f2f2, 0xf2f2f2, 0xf2f2f2, 0xf2f2f2,
		0xff000000, transparentMarker, 0xffffffff, 0xffbfbfbf, 0xff7f7f7f, 0xf2f2f2, 0xf2f2f2,
		0xf2f2f2, 0xf2f2f2, 0xff7f7f7f, 0xff7f7f7f, 0xff7f7f7f,
		0xf2f2f2, 0xf2f2f2, 0xf2f2f2, 0xf2f2f2,
		0xff000000, transparentMarker, 0xffffffff, 0xffffffff, 0xff7f7f7f, 0xf2f2f2, 0xf2f2f2,
		0xff7f7f7f, 0xff7f7f7f, 0xffffffff, 0xffffffff, 0xff7f7f7f,
		0xf2f2f2, 0xf2f2f2, 0xf2f2f2, 0xf2f2f2,
		0xff000000, transparentMarker, 0xffffffff, 0xffffffff, 0xffbfbfbf, 0xff7f7f7f,
		0xff7f7f7f, 0xffffffff, 0xffffffff, 0xffffffff, transparentMarker, 0xff7f7f7f,
		0xff000000, 0xff000000, 0xf2f2f2, 0xf2f2f2,
		0xff000000, transparentMarker, 0xffffffff, 0xffffffff, 0xffffffff, 0xff000000,
		0xffbfbfbf, 0xffffffff, transparentMarker, 0xffffffff, 0xffffffff, 0xff7f7f7f,
		0xffffffff, transparentMarker, 0xff000000, 0xf2f2f2,
		0xff000000, transparentMarker, 0xffffffff, 0xffffffff, 0xffffffff, 0xff000000,
		0xffbfbfbf, 0xffffffff, 0xffffffff, 0xffffffff, transparentMarker, 0xff7f7f7f,
		0xffffffff, transparentMarker, 0xff000000, 0xf2f2f2,
		0xff000000, transparentMarker, 0xffffffff, 0xffffffff, 0xffffffff, 0xff000000,
		0xffbfbfbf, 0xffffffff, transparentMarker, 0xffffffff, 0xffffffff, 0xff7f7f7f,
		0xffffffff, transparentMarker, 0xff000000, 0xf2f2f2,
		0xff000000, transparentMarker, 0xffffffff, 0xffffffff, 0xffffffff, 0xff000000,
		0xffbfbfbf, 0xffffffff, 0xffffffff, 0xffffffff, transparentMarker, 0xff7f7f7f,
		0xffffffff, transparentMarker, 0xff000000, 0xf2f2f2,
		0xff000000, transparentMarker, 0xffffffff, 0xffffffff, 0xffffffff, 0xff000000,
		0xffbfbfbf, 0xffffffff, transparentMarker, 0xffffffff, 0xffffffff, 0xff7f7f7f,
		0xffffffff, transparentMarker, 0xff000000, 0xf2f2f2,
		0xff000000, transparentMarker, transparentMarker, 0xffffffff, 0xffffffff, 0xff000000,
		0xffbfbfbf, 0xffffffff, 0xffffffff, 0xffffffff, transparentMarker, 0xff7f7f7f,
		0xffffffff, transparentMarker, 0xff000000, 0xf2f2f2,
		0xf2f2f2, 0xff000000, transparentMarker, transparentMarker, 0xffffffff, 0xff000000,
		0xffbfbfbf, 0xffffffff, 0xff7f7f7f, 0xff000000, 0xff000000, 0xff000000,
		0xffffffff, transparentMarker, 0xff000000, 0xf2f2f2,
		0xf2f2f2, 0xf2f2f2, 0xff000000, transparentMarker, 0xffffffff, 0xff000000,
		0xff000000, 0xff000000, 0xff7f7f7f, 0xffbfbfbf, 0xffbfbfbf, 0xffffffff,
		0xffffffff, transparentMarker, 0xff000000, 0xf2f2f2,
		0xf2f2f2, 0xf2f2f2, 0xff000000, transparentMarker, 0xff000000, 0xff000000,
		transparentMarker, transparentMarker, transparentMarker, transparentMarker,
		transparentMarker, transparentMarker, transparentMarker, transparentMarker,
		0xff000000, 0xf2f2f2,
		0xf2f2f2, 0xf2f2f2, 0xff000000, transparentMarker, transparentMarker, transparentMarker,
		0xff000000, 0xff000000, 0xff000000, 0xff000000, 0xff000000, 0xff000000, 0xff000000,
		0xff000000, 0xff000000, 0xf2f2f2,
		0xf2f2f2, 0xf2f2f2, 0xf2f2f2, 0xff000000, 0xff000000, 0xff000000, 0xf2f2f2, 0xf2f2f2,
		0xf2f2f2, 0xf2f2f2, 0xf2f2f2, 0xf2f2f2, 0xf2f2f2, 0xf2f2f2, 0xf2f2f2, 0xf2f2f2
	};

	/**
	 * Builds the 16x16 builtin image of the given name; the marker pixels
	 * of its pixel map take the configured color.
	 * @return the image, or null for an unknown name
	 */
	private Image createBuiltinImage(String bitmapName) {

		// Stays 0 when no known name matches, which makes the method return null.
		int found = 0;
		MemoryImageSource mis;
		int texture[];

		// A fresh array for each call, so each image keeps its own pixels and painting one icon
		// cannot change another.
		texture = new int[256];
		// compareTo equal to 0 means an exact match; loadAll passes the name lowercased, so these
		// constants are all lowercase.
		if (bitmapName.compareTo("builtinmouseoutmenuopenimage") == 0) {
			found = 1;
			// The mouse out and mouse over variants share one pixel map and differ only in the
			// color given for the marker pixels.
			applyColor (menuOpenPixels, texture, menuOutColor);
		} else if (bitmapName.compareTo("builtinmouseoutmenuclosedimage") == 0) {
			found = 1;
			applyColor (menuClosedPixels, texture, menuOutColor);
		} else if (bitmapName.compareTo("builtinmouseovermenuopenimage") == 0) {
			found = 1;
			applyColor (menuOpenPixels, texture, menuOverColor);
		} else if (bitmapName.compareTo("builtinmouseovermenuclosedimage") == 0) {
			found = 1;
			applyColor (menuClosedPixels, texture, menuOverColor);
		} else if (bitmapName.compareTo("builtinmouseoutlinkimage") == 0) {
			found = 1;
			applyColor (linkPixels, texture, linkOutColor);
		} else if (bitmapName.compareTo("builtinmouseoverlinkimage") == 0) {
			found = 1;
			applyColor (linkPixels, texture, linkOverColor);
		}
		// Any name that starts with builtin and ends with image but is not one of the six above
		// lands here, and loadAll then fails.
		if (found == 0) {
			return null;
		}
		// Width 16, height 16, offset 0 and scan length 16, so pixel (x, y) is texture[y * 16 +
		// x]; each int is read as ARGB with the top byte as alpha.
		mis = new MemoryImageSource (16, 16, texture, 0, 16);
		return applet.createImage (mis);
	}

  /**
   * Fills target from source entry by entry; where source[i] equals transparentMarker, target[i]
   * becomes color, otherwise it copies source[i]. Both arrays need at least 256 entries.
   */
  private void applyColor (int[] source, int[] target, int color) {

    for (int i = 0; i < 16 * 16; i++) {
      if (source[i] == transparentMarker) {
        target[i] = color;
      } else {
        target[i] = source[i];
      }
    }
  }
}
