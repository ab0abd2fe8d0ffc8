/*
 * Loads a tree-menu script from a URL relative to the applet's code base, builds a hierarchy of
 * TreeFolder menus and TreeLink leaves, and styles each node by its depth. loadTree drives a fixed
 * order of steps: allocate the tables, tokenize the input and check the opening tag and version,
 * read an optional head of per-depth value lists, and build the tree from the body while tracking
 * the deepest level. It then expands the lists into per-depth arrays and walks the tree, copying
 * fonts, colors and image names onto the nodes. The value lists and per-depth arrays are instance
 * state shared between these steps and are dropped once used. Each image name the parser assigns
 * is registered with the TreeImageCache as it is found, and a failure travels back as false so
 * loadTree returns null.
 */
import java.applet.Applet;
import java.awt.Color;
import java.awt.Font;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StreamTokenizer;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Stack;
import java.util.Vector;

/**
 * Parses a tree script into a TreeFolder tree and applies per-depth font, color and image
 * settings from its head section. The tag tables are parallel. A tag's index in fontTags,
 * colorTags or imageTags is also the index of its value list and of its per-depth array, and
 * propagateSettings reads those arrays by number, so reordering a table changes which field a tag
 * sets.
 */
public final class TreeParser {

    /**
     * Holds the reason for the last failure; the parse steps set it before returning false, while
     * exceptions caught during parsing are printed to standard output instead of being stored
     * here.
     */
    public String errorMessage;

    /**
     * Must equal the length of fontTags, because the loops over the tag tables use this count and
     * not the array length; colorCount and imageCount follow the same rule.
     */
    private final int fontCount = 2;

    private final String[] fontTags = {
            "<menutextfont",
            "<linktextfont"
    };

    private final int colorCount = 15;

    private final String[] colorTags = {
            "<mouseoutmenutextcolor",
            "<mouseovermenuclosedtextcolor",
            "<mouseovermenuopentextcolor",
            "<mouseoutlinktextcolor",
            "<mouseoverlinktextcolor",
            "<bgchildrenmenucolor",
            "<dotschildrenmenucolor",
            "<mouseovermenuclosedbordercolor",
            "<mouseovermenuopenbordercolor",
            "<mouseoverlinkbordercolor",
            "<mouseoverlinkbgtextcolor",
            "<mouseovermenuclosedbgtextcolor",
            "<mouseovermenuopenbgtextcolor",
            "<mouseclicklinktextcolor",
            "<mouseclicklinkbgtextcolor"
    };

    /**
     * Parallel to colorTags. True means depths past the end of the tag's value list reuse the last
     * listed color, and false leaves them null. The false entries, indices 7 to 12, are the border
     * and background colors that propagateSettings assigns even when they are null.
     */
    private final boolean[] colorInherit = {
            true,
            true,
            true,
            true,
            true,
            true,
            true,
            false,
            false,
            false,
            false,
            false,
            false,
            true,
            true
    };

    private final int imageCount = 7;

    private final String[] imageTags = {
            "<mouseovermenuclosedimage",
            "<mouseovermenuopenimage",
            "<mouseoverlinkimage",
            "<mouseoutmenuclosedimage",
            "<mouseoutmenuopenimage",
            "<mouseoutlinkimage",
            "<bgchildrenmenuimage"
    };

    /**
     * Parallel to imageTags. Only the three mouse-out images repeat their last listed name at
     * deeper levels. Past its list, a mouse-over image falls back to a built-in name in
     * propagateSettings, and the background image stays null.
     */
    private final boolean[] imageInherit = {
            false,
            false,
            false,
            true,
            true,
            true,
            false
    };

    /**
     * Per-tag arrays indexed by depth, built by applyLevelSettings once maxDepth is known and
     * released at the end of loadTree.
     */
    private Font[][] fonts;
    private Color[][] colors;
    private String[][] images;

    private Applet applet;
    /**
     * Receives every image name assigned to a node, including the built-in fallback names.
     */
    private TreeImageCache resourceLoader;

    /**
     * Created once in the constructor. Each loadTree call runs setup on this same object, refills
     * it and returns it.
     */
    private TreeFolder rootMenu;

    /**
     * Raw strings read by parseHead, one list per tag, or null when the tag never appears; they
     * are discarded after applyLevelSettings.
     */
    private Vector[] fontValues;
    private Vector[] colorValues;
    private Vector[] imageValues;

    /**
     * Used for any link whose script gives no urltarget.
     */
    private String defaultTarget;
    private String fileName;
    /**
     * One more than the deepest menu depth seen in the body, and therefore the length of every
     * per-depth array.
     */
    private int maxDepth;

    /**
     * The root gets no parent and 0 as its depth, so parseBody numbers top-level menus and links
     * from 1.
     */
    public TreeParser(Applet ownerApplet, TreeImageCache loader) {
        applet = ownerApplet;
        resourceLoader = loader;
        rootMenu = new TreeFolder(null, 0);
    }

    /**
     * Returns the filled root, or null when parsing fails. The order matters: allocateArrays must
     * come before parsing, because parseHead writes into the value-list arrays, and
     * propagateSettings needs the per-depth arrays that parseDocument builds at its end.
     */
    public TreeFolder loadTree(String scriptFile, String target) {
        fileName = scriptFile;
        defaultTarget = target;
        rootMenu.setup();
        // The root has no sibling index; propagateSettings gives every other node its index among
        // its siblings.
        rootMenu.position = -1;
        allocateArrays();

        if(!parseDocument())
            return null;

        propagateSettings();

        // The per-depth arrays are needed only during propagation, so they are released before the
        // tree is returned.
        colors = null;
        fonts = null;
        images = null;
        // Only a hint to the runtime to collect the released tables.
        System.gc();
        return rootMenu;
    }

    /**
     * Moves the tokenizer through the sections in their fixed order: opening tag with version,
     * optional head, then body. Each step reads from where the previous one stopped, so the steps
     * cannot be reordered. An exception from any step is printed and turns into false.
     */
    private boolean parseDocument() {
        DataInputStream datainputstream = openStream();

        if(datainputstream == null) {
            errorMessage = "cannot open file ";
            return false;
        }

        StreamTokenizer streamtokenizer = createTokenizer(datainputstream);
        int i = 0;

        try {
            i = findTreeScriptTag(streamtokenizer) ? 1 : 0;
        } catch(Exception ex) {
            System.out.println(ex.toString());
            return false;
        }

        if(i == 0) {
            errorMessage = ": <TREE_SCRIPT> tag";
            return false;
        }

        i = -1;

        try {
            // seekHeadTag returns 1 when <head> was consumed, 0 when there is no head and any
            // section tag found was pushed back, and -1 on an unexpected word.
            i = seekHeadTag(streamtokenizer);
        } catch(Exception ex) {
            System.out.println(ex.toString());
            return false;
        }

        if(i == -1)
            return false;

        // Without a head section every value list stays null, which later yields all-null
        // per-depth arrays and leaves nodes with their own defaults and the built-in images.
        if(i == 1) {
            boolean headOk = false;

            try {
                headOk = parseHead(streamtokenizer);
            } catch(Exception ex) {
                System.out.println(ex.toString());
                return false;
            }

            if(!headOk)
                return false;
        }

        i = -1;

        try {
            i = seekBodyTag(streamtokenizer);
        } catch(Exception ex) {
            System.out.println(ex.toString());
            return false;
        }

        if(i == -1)
            return false;

        // A 0 means the input ended or reached </tree_script before any <body>, so there is no
        // tree to build.
        if(i == 0) {
            errorMessage = "wrong file format";
            return false;
        }

        boolean bodyOk = false;

        try {
            bodyOk = parseBody(streamtokenizer);
        } catch(Exception ex) {
            System.out.println(ex.toString());
            return false;
        }

        if(!bodyOk)
            return false;

        // The stream is closed only after the body has parsed; a failure to close is printed and
        // then ignored.
        try {
            datainputstream.close();
        } catch(Exception ex) {
            System.out.println(ex.toString());
        }

        // A body that parsed but holds no menus or links is still rejected.
        if(rootMenu.getChildCount() < 1) {
            errorMessage = "no branches found";
            return false;
        }

        // Must run after parseBody, because parseBody is what sets maxDepth, the length of every
        // per-depth array.
        applyLevelSettings();

        fontValues = null;
        colorValues = null;
        imageValues = null;

        return true;
    }

    /**
     * Turns each head value list into an array of length maxDepth indexed by depth.
     */
    private void applyLevelSettings() {
        for(int i = 0; i < fontCount; i++) {
            fonts[i] = new Font[maxDepth];
            fillFonts(fonts[i], fontValues[i]);
        }

        for(int j = 0; j < colorCount; j++) {
            colors[j] = new Color[maxDepth];
            fillColors(colorInherit[j], colors[j], colorValues[j]);
        }

        for(int k = 0; k < imageCount; k++) {
            images[k] = new String[maxDepth];
            fillImages(imageInherit[k], images[k], imageValues[k]);
        }

    }

    /**
     * Fills colorArray by depth. Entry d comes from the d-th listed value. Entries past the list
     * repeat the last parsed color when inherit is true and are null otherwise, and values past
     * maxDepth are ignored. For example, with maxDepth 4 and values v0 and v1, inherit gives v0,
     * v1, v1, v1 and no inherit gives v0, v1, null, null.
     */
    private void fillColors(boolean inherit, Color colorArray[], Vector vector) {
        int i = 0;
        if(vector == null) {
            for(int j = 0; j < maxDepth; j++)
                colorArray[j] = null;

            return;
        }
        // Empty lists return here because the tail loop reads index i - 1, which would be -1 when
        // there are no values.
        if(vector.isEmpty()) {
            for(int k = 0; k < maxDepth; k++)
                colorArray[k] = null;

            return;
        }
        int count = vector.size();
        // Listed values beyond the deepest level are never parsed.
        if(count > maxDepth)
            count = maxDepth;

        for(i = 0; i < count; i++)
            colorArray[i] = ColorParser.parseColor((String) vector.elementAt(i));

        // After the loop i equals count, which is at least 1 here, so i - 1 is the last parsed
        // entry.
        for(int rest = i; rest < maxDepth; rest++)
            colorArray[rest] = inherit ? colorArray[i - 1] : null;

    }

    /**
     * Same depth layout as fillColors, but for image names. Each stored name is also registered
     * with resourceLoader, while names past maxDepth are neither stored nor registered.
     */
    private void fillImages(boolean inherit, String names[], Vector vector) {
        int i = 0;

        if(vector == null) {
            for(int j = 0; j < maxDepth; j++)
                names[j] = null;

            return;
        }
        if(vector.isEmpty()) {
            for(int j = 0; j < maxDepth; j++)
                names[j] = null;

            return;
        }
        int count = vector.size();
        if(count > maxDepth)
            count = maxDepth;

        for(i = 0; i < count; i++) {
            String s = (String) vector.elementAt(i);
            resourceLoader.addImageName(s);
            names[i] = s;
        }

        // Inherited copies are not registered again, because their name was already added in the
        // loop above.
        for(int rest = i; rest < maxDepth; rest++)
            names[rest] = inherit ? names[i - 1] : null;

    }

    /**
     * Works like fillColors, except that a font always carries its last listed value on to deeper
     * levels, since fonts have no inherit table.
     */
    private void fillFonts(Font fontArray[], Vector vector) {
        int i = 0;
        if(vector == null) {
            for(int j = 0; j < maxDepth; j++)
                fontArray[j] = null;

            return;
        }
        if(vector.isEmpty()) {
            for(int k = 0; k < maxDepth; k++)
                fontArray[k] = null;

            return;
        }
        int count = vector.size();
        if(count > maxDepth)
            count = maxDepth;

        for(i = 0; i < count; i++)
            fontArray[i] = FontParser.parseFont((String) vector.elementAt(i));

        for(int rest = i; rest < maxDepth; rest++)
            fontArray[rest] = fontArray[i - 1];

    }

    /**
     * Skips every token up to the first word <tree_script, matched ignoring case, then requires >
     * and the version word. It returns false at end of input or when either check fails after the
     * tag, so anything before the tag is ignored.
     */
    private boolean findTreeScriptTag(StreamTokenizer streamtokenizer) throws Exception {
        boolean running = true;

        while(running)
            switch(streamtokenizer.nextToken()) {
                case StreamTokenizer.TT_WORD:
                // A quoted string also sets sval, so a quoted "<tree_script" is accepted as well.
                case '"':
                    if(streamtokenizer.sval.toLowerCase().equals("<tree_script")) {
                        if(streamtokenizer.nextToken() == '>') {
                            if(checkVersion(streamtokenizer))
                                return true;
                            else
                                return false;
                        }
                        return false;
                    }
                    break;

                case StreamTokenizer.TT_EOF:
                    running = false;
                    break;
            }

        return false;
    }

    /**
     * Reads head entries until </head>. Each known tag followed by > stores the values after it in
     * the slot with the tag's index, so a repeated tag replaces its earlier list. Unknown words
     * and single characters are skipped. Returns false if the input ends first, or if </head is
     * not followed by >.
     */
    private boolean parseHead(StreamTokenizer streamtokenizer) throws Exception {
        for(boolean running = true; running;)
            switch(streamtokenizer.nextToken()) {
                case StreamTokenizer.TT_WORD:
                case '"':
                    String s = streamtokenizer.sval.toLowerCase();
                    if(s.startsWith("/*"))
                        running = true;
                    else
                    if(s.equals("</head")) {
                        if(streamtokenizer.nextToken() == '>') {
                            return true;
                        } else {
                            errorMessage = " no </head> tag found";
                            return false;
                        }
                    } else {
                        boolean matched = false;
                        // Setting the index to -1 ends the search at the first match. No name
                        // appears in more than one table, so at most one table can match a word.
                        for(int i = fontCount - 1; i > -1; i--)
                            if(s.equals(fontTags[i])) {
                                if(streamtokenizer.nextToken() == '>') {
                                    fontValues[i] = readValueList(streamtokenizer);
                                    matched = true;
                                } else {
                                    // A tag without > is not taken, and the token after it is
                                    // pushed back so the loop reads it again.
                                    streamtokenizer.pushBack();
                                }
                                i = -1;
                            }

                        if(!matched) {
                            for(int j = colorCount - 1; j > -1; j--)
                                if(s.equals(colorTags[j])) {
                                    if(streamtokenizer.nextToken() == '>') {
                                        colorValues[j] = readValueList(streamtokenizer);
                                        matched = true;
                                    } else {
                                        streamtokenizer.pushBack();
                                    }
                                    j = -1;
                                }

                            if(!matched) {
                                for(int k = imageCount - 1; k > -1; k--)
                                    if(s.equals(imageTags[k])) {
                                        if(streamtokenizer.nextToken() == '>') {
                                            imageValues[k] = readValueList(streamtokenizer);
                                            matched = true;
                                        } else {
                                            streamtokenizer.pushBack();
                                        }
                                        k = -1;
                                    }

                            }
                        }
                    }
                    break;

                case StreamTokenizer.TT_EOF:
                    running = false;
                    break;
            }

        // Reached only at end of input.
        return false;
    }

    private int seekHeadTag(StreamTokenizer streamtokenizer) throws Exception {
        boolean running = true;

        while(running) {
            int i = 0;
            try {
                i = streamtokenizer.nextToken();
            } catch(Exception ex) {
                System.out.println(ex.toString());
                return 0;
            }
            switch(i) {
                case StreamTokenizer.TT_WORD:
                case '"':
                    String s = streamtokenizer.sval.toLowerCase();
                    if(s.equals("<head")) {
                        // When <head is not followed by >, the token after it is consumed and 0 is
                        // returned, so parsing goes on as if there were no head.
                        if(streamtokenizer.nextToken() == '>')
                            return 1;
                        else
                            return 0;
                    }
                    if(s.equals("<body")) {
                        streamtokenizer.pushBack();
                        return 0;
                    }
                    if(s.equals("</tree_script")) {
                        streamtokenizer.pushBack();
                        return 0;
                    } else {
                        errorMessage = "seeking <head>, found " + s;
                        return -1;
                    }

                case StreamTokenizer.TT_EOF:
                case StreamTokenizer.TT_EOL:
                    running = false;
                    break;
                default:
                    break;
            }
        }
        return 0;
    }

    /**
     * Unlike seekHeadTag, this skips any words before <body>, comments included. It returns 1
     * after <body>, 0 at end of input or at </tree_script (which it pushes back), and -1 when
     * <body is followed by anything but >.
     */
    private int seekBodyTag(StreamTokenizer streamtokenizer) throws Exception {
        boolean running = true;

        while(running) {
            int i = 0;
            try {
                i = streamtokenizer.nextToken();
            } catch(Exception ex) {
                System.out.println(ex.toString());
                return 0;
            }
            switch(i) {
                case StreamTokenizer.TT_WORD:
                case '"':
                    String s = streamtokenizer.sval.toLowerCase();
                    if(s.startsWith("/*")) {
                        running = true;
                    } else {
                        if(s.equals("<body")) {
                            int j = streamtokenizer.nextToken();
                            if(j == '>')
                                return 1;
                            // j is the tokenizer's token type, shown as a number: a character
                            // code, or a negative TT_ constant for a word or end of input.
                            errorMessage = "seeking <BODY>, found " + s + " " + j;
                            return -1;
                        }
                        if(s.equals("</tree_script")) {
                            streamtokenizer.pushBack();
                            return 0;
                        }
                    }
                    break;

                case StreamTokenizer.TT_EOF:
                case StreamTokenizer.TT_EOL:
                    running = false;
                    break;
            }
        }

        return 0;
    }

    /**
     * The first word or quoted string after <tree_script> must equal 1.01. Single-character tokens
     * before it are skipped, and end of input fails.
     */
    private boolean checkVersion(StreamTokenizer streamtokenizer) {
        boolean running = true;

        while(running) {
            int i = 0;
            try {
                i = streamtokenizer.nextToken();
            } catch(Exception ex) {
                System.out.println(ex.toString());
                return false;
            }
            switch(i) {
                case StreamTokenizer.TT_WORD:
                case '"':
                    if(streamtokenizer.sval.toLowerCase().equals("1.01"))
                        return true;
                    return false;

                case StreamTokenizer.TT_EOF:
                case StreamTokenizer.TT_EOL:
                    running = false;
                    break;
                default:
                    break;
            }
        }

        return false;
    }

    private Vector readValueList(StreamTokenizer streamtokenizer) {
        Vector vector = new Vector();
        boolean running = true;

        while(running) {
            int i = 0;
            try {
                i = streamtokenizer.nextToken();
            } catch(Exception ex) {
                System.out.println(ex.toString());
                // On a read error, the values gathered so far are returned.
                return vector;
            }
            switch(i) {
                case StreamTokenizer.TT_WORD:
                case '"':
                    if(i == ',')
                        break;
                    // The lowercased text is used only for the comparisons; the stored value keeps
                    // sval's original case.
                    String s = streamtokenizer.sval.toLowerCase();
                    if(s.equals("</head") || s.startsWith("/*")) {
                        running = false;
                        streamtokenizer.pushBack();
                    } else {
                        boolean isTag = false;
                        for(int j = fontCount - 1; j > -1; j--)
                            if(s.equals(fontTags[j])) {
                                running = false;
                                streamtokenizer.pushBack();
                                isTag = true;
                                j = -1;
                            }

                        if(!isTag) {
                            for(int k = colorCount - 1; k > -1; k--)
                                if(s.equals(colorTags[k])) {
                                    running = false;
                                    streamtokenizer.pushBack();
                                    isTag = true;
                                    k = -1;
                                }

                            if(!isTag) {
                                for(int l = imageCount - 1; l > -1; l--)
                                    if(s.equals(imageTags[l])) {
                                        running = false;
                                        streamtokenizer.pushBack();
                                        isTag = true;
                                        l = -1;
                                    }

                                if(!isTag)
                                    vector.addElement(streamtokenizer.sval);
                            }
                        }
                    }
                    break;

                case StreamTokenizer.TT_EOF:
                case StreamTokenizer.TT_EOL:
                    running = false;
                    break;
            }
        }

        return vector;
    }

    /**
     * Walks the tree depth-first with an explicit stack. Child settings come from the entry for
     * the parent's depth, while a menu's own backgroundColor, dotsColor and backgroundImage use its
     * own depth. The deepest menu has depth maxDepth - 1, so every index stays in range.
     */
    private void propagateSettings() {
        // The root is pushed first, so its own background settings use the depth-0 entries, and
        // its direct children take their item settings from the depth-0 entries as well.
        Stack stack = new Stack();
        stack.push(rootMenu);
        while(!stack.empty())  {
            TreeFolder menu = (TreeFolder) stack.pop();
            if(menu == null)
                break;
            // For example, a top-level menu has depth 1, so its background color comes from entry
            // 1 of the list. Its text color and font came from entry 0 earlier, when its parent,
            // the root, was processed.
            int i = menu.depth;
            // Assigned even when null, so a depth past the end of the background image list ends
            // up with no image.
            menu.backgroundImage = images[6][i];
            if(colors[5][i] != null)
                menu.backgroundColor = colors[5][i];
            if(colors[6][i] != null)
                menu.dotsColor = colors[6][i];
            for(int j = 0; j < menu.getChildCount(); j++) {
                TreeNode node = menu.getChild(j);
                // Each child, menu or link, records its index among its siblings.
                node.position = j;
                // Menus are pushed to be visited.
                if(node.isFolder) {
                    TreeFolder subMenu = (TreeFolder) node;
                    stack.push(subMenu);
                    // A setting whose tag inherits is copied only when an entry exists, so the
                    // node otherwise keeps the default from setup or initDefaults. The border and
                    // background colors at indices 7 to 12 are copied even when null.
                    if(fonts[0][i] != null)
                        subMenu.font = fonts[0][i];
                    if(colors[0][i] != null)
                        subMenu.color = colors[0][i];
                    if(colors[1][i] != null)
                        subMenu.mouseOverClosedTextColor = colors[1][i];
                    if(colors[2][i] != null)
                        subMenu.mouseOverOpenTextColor = colors[2][i];
                    subMenu.mouseOverOpenBorderColor = colors[8][i];
                    subMenu.mouseOverClosedBorderColor = colors[7][i];
                    subMenu.mouseOverClosedBgColor = colors[11][i];
                    subMenu.mouseOverOpenBgColor = colors[12][i];
                    // An image given as a menu attribute is already set and takes precedence. A
                    // missing one comes from the head list for the parent's depth, or else from a
                    // built-in name, which is registered with resourceLoader like the others.
                    if(subMenu.mouseOverClosedImage == null)
                        if(images[0][i] != null) {
                            subMenu.mouseOverClosedImage = images[0][i];
                        } else {
                            resourceLoader.addImageName("builtinmouseovermenuclosedimage");
                            subMenu.mouseOverClosedImage = "builtinmouseovermenuclosedimage";
                        }
                    if(subMenu.mouseOverOpenImage == null)
                        if(images[1][i] != null) {
                            subMenu.mouseOverOpenImage = images[1][i];
                        } else {
                            resourceLoader.addImageName("builtinmouseovermenuopenimage");
                            subMenu.mouseOverOpenImage = "builtinmouseovermenuopenimage";
                        }
                    if(subMenu.mouseOutOpenImage == null)
                        if(images[4][i] != null) {
                            subMenu.mouseOutOpenImage = images[4][i];
                        } else {
                            resourceLoader.addImageName("builtinmouseoutmenuopenimage");
                            subMenu.mouseOutOpenImage = "builtinmouseoutmenuopenimage";
                        }
                    if(subMenu.mouseOutClosedImage == null)
                        if(images[3][i] != null) {
                            subMenu.mouseOutClosedImage = images[3][i];
                        } else {
                            resourceLoader.addImageName("builtinmouseoutmenuclosedimage");
                            subMenu.mouseOutClosedImage = "builtinmouseoutmenuclosedimage";
                        }
                } else {
                    TreeLink link = (TreeLink) node;
                    if(fonts[1][i] != null)
                        link.font = fonts[1][i];
                    if(colors[3][i] != null)
                        link.color = colors[3][i];
                    link.mouseOverBorderColor = colors[9][i];
                    if(colors[4][i] != null)
                        link.mouseOverTextColor = colors[4][i];
                    link.mouseOverBgColor = colors[10][i];
                    if(colors[13][i] != null)
                        link.mouseClickTextColor = colors[13][i];
                    if(colors[14][i] != null)
                        link.mouseClickBgColor = colors[14][i];
                    // Same precedence as for menus: the attribute first, then the head list, then
                    // the built-in name.
                    if(link.mouseOverImage == null)
                        if(images[2][i] != null) {
                            link.mouseOverImage = images[2][i];
                        } else {
                            resourceLoader.addImageName("builtinmouseoverlinkimage");
                            link.mouseOverImage = "builtinmouseoverlinkimage";
                        }
                    if(link.mouseOutImage == null)
                        if(images[5][i] != null) {
                            link.mouseOutImage = images[5][i];
                        } else {
                            resourceLoader.addImageName("builtinmouseoutlinkimage");
                            link.mouseOutImage = "builtinmouseoutlinkimage";
                        }
                    // A urltarget attribute takes precedence over the target passed to loadTree.
                    if(link.urlTarget == null)
                        link.urlTarget = defaultTarget;
                }
            }

        }

        stack = null;
    }

    /**
     * Builds the tree with current as the open menu and a stack of enclosing menus. i tracks the
     * open menu's depth: it rises on <menu> and falls on </menu>, and maxDepth records the deepest
     * level reached plus one. Returns true only at </body>; end of input before that is an error.
     */
    private boolean parseBody(StreamTokenizer streamtokenizer) throws Exception {
        boolean running = true;
        TreeNode current = rootMenu;
        Stack stack = new Stack();
        int i = rootMenu.depth;
        // Covers the root's depth even if no menu appears, for the top-level links.
        maxDepth = i + 1;
        while(running)  {
            switch(streamtokenizer.nextToken()) {
                case StreamTokenizer.TT_WORD:
                case '"':
                    String s = streamtokenizer.sval.toLowerCase();
                    if(s.startsWith("/*")) {
                        running = true;
                    } else {
                        if(s.equals("<menu")) {
                            // A tag word not followed by > is ignored, and the token after it is
                            // pushed back to be read again.
                            if(streamtokenizer.nextToken() != '>') {
                                streamtokenizer.pushBack();
                            } else {
                                i++;
                                // Example: with root depth 0, <menu> <menu> makes i 2 and maxDepth
                                // 3, which covers indices 0 to 2 of the per-depth arrays.
                                if(maxDepth < i + 1)
                                    maxDepth = i + 1;
                                // The new menu is attached to its parent at once and becomes
                                // current. It is validated only at its </menu>, once its children
                                // are known.
                                TreeFolder menu = new TreeFolder((TreeFolder) current, i);
                                menu.setup();
                                // Attribute reading stops at the next <menu, </menu or <link,
                                // which is pushed back for this loop. An exception there is
                                // printed, and the menu is kept with whatever attributes were
                                // read.
                                try {
                                    parseMenuAttributes(menu, streamtokenizer);
                                } catch(Exception ex) {
                                    System.out.println(ex.toString());
                                }
                                ((TreeFolder) current).addChild(menu);
                                stack.push(current);
                                current = menu;
                            }
                            break;
                        }
                        if(s.equals("</menu")) {
                            if(streamtokenizer.nextToken() != '>') {
                                streamtokenizer.pushBack();
                            } else {
                                // The depth drops before validation. A menu without text or
                                // without children aborts the whole parse.
                                i--;
                                if(!validateMenu((TreeFolder) current))
                                    return false;
                                // Restores the enclosing menu; the stack holds one entry per open
                                // menu.
                                current = (TreeNode) stack.pop();
                            }
                            break;
                        }
                        if(s.equals("<link")) {
                            if(streamtokenizer.nextToken() != '>') {
                                streamtokenizer.pushBack();
                            } else {
                                // Links sit one level below the open menu, the same depth a
                                // submenu there would get.
                                TreeLink link = new TreeLink((TreeFolder) current, i + 1);
                                link.initDefaults();
                                try {
                                    parseLinkAttributes(link, streamtokenizer);
                                } catch(Exception ex) {
                                    System.out.println(ex.toString());
                                }
                                // Unlike a menu, a link is checked before it is added, because it
                                // needs only its text and urlsource.
                                if(!validateLink(link))
                                    return false;
                                ((TreeFolder) current).addChild(link);
                            }
                            break;
                        }
                        if(s.equals("</body")) {
                            int j = streamtokenizer.nextToken();
                            if(j == '>')
                                return true;
                            errorMessage = "wrong body section: " + s + j;
                            return false;
                        }
                    }
                    break;
                case StreamTokenizer.TT_EOF:
                    running = false;
                    break;
                default:
                    break;
            }
        }
        current = null;
        errorMessage = "wrong body section: ";
        return false;
    }

    /**
     * Reads name=value pairs for a link until a word that starts the next item or ends the body;
     * that word is pushed back for parseBody. Names match ignoring case, values keep their case,
     * and unknown words and stray characters are skipped. The token after = is taken as the value
     * whatever it is, so a value containing characters outside the word set, such as ? & = or #,
     * must be quoted.
     */
    private void parseLinkAttributes(TreeLink link, StreamTokenizer streamtokenizer) throws Exception {
        boolean running = true;

        while(running) {
            int i = streamtokenizer.nextToken();
            switch(i) {
                case StreamTokenizer.TT_WORD:
                case '"':
                    if(i != ',') {
                        String s = streamtokenizer.sval.toLowerCase();
                        if(s.equals("<menu") || s.equals("</menu") || s.equals("<link") || s.equals("</body")) {
                            running = false;
                            streamtokenizer.pushBack();
                        } else if(s.equals("text")) {
                            // A name not followed by = is dropped, and the token after it is
                            // pushed back.
                            if(streamtokenizer.nextToken() == '=') {
                                streamtokenizer.nextToken();
                                link.text = streamtokenizer.sval;
                            } else {
                                streamtokenizer.pushBack();
                            }
                        } else if(s.equals("urlsource")) {
                            if(streamtokenizer.nextToken() == '=') {
                                streamtokenizer.nextToken();
                                link.urlSource = streamtokenizer.sval;
                            } else {
                                streamtokenizer.pushBack();
                            }
                        } else if(s.equals("mouseoverimage")) {
                            if(streamtokenizer.nextToken() == '=') {
                                streamtokenizer.nextToken();
                                // An image registered here is kept by propagateSettings, which
                                // fills only image fields that are still null.
                                resourceLoader.addImageName(streamtokenizer.sval);
                                link.mouseOverImage = streamtokenizer.sval;
                            } else {
                                streamtokenizer.pushBack();
                            }
                        } else if(s.equals("mouseoutimage")) {
                            if(streamtokenizer.nextToken() == '=') {
                                streamtokenizer.nextToken();
                                resourceLoader.addImageName(streamtokenizer.sval);
                                link.mouseOutImage = streamtokenizer.sval;
                            } else {
                                streamtokenizer.pushBack();
                            }
                        } else if(s.equals("urltarget")) {
                            if(streamtokenizer.nextToken() == '=') {
                                streamtokenizer.nextToken();
                                link.urlTarget = streamtokenizer.sval;
                            } else {
                                streamtokenizer.pushBack();
                            }
                        }
                    }
                    break;

                case StreamTokenizer.TT_EOF:
                case StreamTokenizer.TT_EOL:
                    running = false;
                    break;
            }
        }
    }

    /**
     * Uses the same name=value scheme as parseLinkAttributes, for text and the four menu images.
     * It stops at <menu, </menu or <link but not at </body, which is skipped like any unknown
     * word.
     */
    private void parseMenuAttributes(TreeFolder menu, StreamTokenizer streamtokenizer) throws Exception {
        boolean running = true;

        while(running) {
            int i = streamtokenizer.nextToken();
            switch(i) {
                case StreamTokenizer.TT_WORD:
                case '"':
                    if(i != ',') {
                        String s = streamtokenizer.sval.toLowerCase();
                        if(s.equals("<menu") || s.equals("</menu") || s.equals("<link")) {
                            running = false;
                            streamtokenizer.pushBack();
                        } else if(s.equals("text")) {
                            if(streamtokenizer.nextToken() == '=') {
                                streamtokenizer.nextToken();
                                menu.text = streamtokenizer.sval;
                            } else {
                                streamtokenizer.pushBack();
                            }
                        } else if(s.equals("mouseoutopenimage")) {
                            if(streamtokenizer.nextToken() == '=') {
                                streamtokenizer.nextToken();
                                resourceLoader.addImageName(streamtokenizer.sval);
                                // propagateSettings fills the same fields from the matching
                                // head images.
                                menu.mouseOutOpenImage = streamtokenizer.sval;
                            } else {
                                streamtokenizer.pushBack();
                            }
                        } else if(s.equals("mouseoutclosedimage")) {
                            if(streamtokenizer.nextToken() == '=') {
                                streamtokenizer.nextToken();
                                resourceLoader.addImageName(streamtokenizer.sval);
                                menu.mouseOutClosedImage = streamtokenizer.sval;
                            } else {
                                streamtokenizer.pushBack();
                            }
                        } else if(s.equals("mouseoveropenimage")) {
                            if(streamtokenizer.nextToken() == '=') {
                                streamtokenizer.nextToken();
                                resourceLoader.addImageName(streamtokenizer.sval);
                                menu.mouseOverOpenImage = streamtokenizer.sval;
                            } else {
                                streamtokenizer.pushBack();
                            }
                        } else if(s.equals("mouseoverclosedimage")) {
                            if(streamtokenizer.nextToken() == '=') {
                                streamtokenizer.nextToken();
                                resourceLoader.addImageName(streamtokenizer.sval);
                                menu.mouseOverClosedImage = streamtokenizer.sval;
                            } else {
                                streamtokenizer.pushBack();
                            }
                        }
                    }
                    break;

                case StreamTokenizer.TT_EOF:
                case StreamTokenizer.TT_EOL:
                    running = false;
                    break;
            }
        }
    }

    /**
     * After resetSyntax every character is ordinary. Characters 0 to space become whitespace,
     * double quotes delimit strings, # starts a comment running to end of line, and the listed
     * characters form words. Digits are plain word characters because number parsing is not
     * enabled, so 1.01 is a word. Because < and / are word characters, <menu and </menu are single
     * words, while >, = and , stay one-character tokens.
     */
    private StreamTokenizer createTokenizer(DataInputStream datainputstream) {
        StreamTokenizer streamtokenizer = new StreamTokenizer(datainputstream);
        streamtokenizer.resetSyntax();
        streamtokenizer.whitespaceChars(0, ' ');
        streamtokenizer.quoteChar('"');
        streamtokenizer.wordChars('a', 'z');
        streamtokenizer.wordChars('A', 'Z');
        streamtokenizer.wordChars('\'', '\'');
        streamtokenizer.wordChars('\\', '\\');
        streamtokenizer.wordChars('/', '/');
        streamtokenizer.wordChars('(', '(');
        streamtokenizer.wordChars(')', ')');
        streamtokenizer.wordChars('0', '9');
        streamtokenizer.wordChars('.', '.');
        streamtokenizer.wordChars('+', '+');
        streamtokenizer.wordChars('-', '-');
        streamtokenizer.wordChars('_', '_');
        streamtokenizer.wordChars(':', ':');
        streamtokenizer.wordChars(';', ';');
        streamtokenizer.wordChars('~', '~');
        streamtokenizer.wordChars('*', '*');
        streamtokenizer.wordChars('<', '<');
        streamtokenizer.commentChar('#');
        return streamtokenizer;
    }

    /**
     * Resolves fileName against the applet's code base and opens it. Any failure is printed and
     * gives null, which parseDocument reports as a file that cannot be opened.
     */
    private DataInputStream openStream() {
        URL url;
        try {
            url = new URL(applet.getCodeBase(), fileName);
        } catch(MalformedURLException malformedurlexception) {
            System.out.println("MalformedURLException: " + malformedurlexception.toString());
            return null;
        }
        URLConnection urlconnection;
        try {
            urlconnection = url.openConnection();
        } catch(IOException connectException) {
            System.out.println("IOException: " + connectException.toString());
            return null;
        }
        InputStream inputstream;
        try {
            inputstream = urlconnection.getInputStream();
        } catch(IOException ioexception) {
            System.out.println("IOException: " + ioexception.toString());
            return null;
        }
        return new DataInputStream(inputstream);
    }

    /**
     * Requires text and at least one child; the error message names the menu.
     */
    private boolean validateMenu(TreeFolder menu) {
        if(menu.text == null) {
            errorMessage = "found menu without text";
            return false;
        }
        if(menu.getChildCount() < 1) {
            errorMessage = "MENU " + menu.text + " has no children";
            return false;
        } else {
            return true;
        }
    }

    /**
     * Requires text and urlsource. urltarget may be missing, since propagateSettings supplies
     * defaultTarget.
     */
    private boolean validateLink(TreeLink link) {
        if(link.text == null) {
            errorMessage = ": LINK without text";
            return false;
        }
        if(link.urlSource == null) {
            errorMessage = "LINK " + link.text + ": no urlsource";
            return false;
        } else {
            return true;
        }
    }

    /**
     * Only the outer arrays are made here, because the inner per-depth arrays need maxDepth, which
     * is known only after the body is parsed. Each value list starts null, meaning its tag was
     * absent.
     */
    private void allocateArrays() {
        fontValues = new Vector[fontCount];
        fonts = new Font[fontCount][];
        colorValues = new Vector[colorCount];
        colors = new Color[colorCount][];
        imageValues = new Vector[imageCount];
        images = new String[imageCount][];
    }
}
