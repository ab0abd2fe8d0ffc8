/*
 * Parses scripts written into a TestPage code base with TreeParser and checks the resulting tree
 * of folders and links. It covers text, depth, position, parent, URLs, and the per-depth head
 * settings for fonts, colours and images. It also checks which image names the parser registers
 * with the cache it was given. Finally, loadTree must return null with errorMessage set for each
 * malformed script and for an unreadable file.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Font;
import java.awt.image.BufferedImage;
import java.io.File;
import javax.imageio.ImageIO;
import org.junit.Test;

public class TreeParserTest
{
    @Test
    public void readsTheTreeWithItsPerDepthSettings() throws Exception
    {
        TestPage page = new TestPage().file("tree.txt",
            "<TREE_SCRIPT> 1.01\n"
            + "<HEAD>\n"
            + "  <MENUTEXTFONT> \"Courier:bold:14\"\n"
            + "  <MOUSEOUTLINKTEXTCOLOR> blue, \"0:120:0\"\n"
            + "  <MOUSEOVERLINKBORDERCOLOR> red\n"
            + "  <MOUSEOUTMENUCLOSEDIMAGE> closed.gif\n"
            + "</HEAD>\n"
            + "<BODY>\n"
            + "  <MENU> text=\"Top\"\n"
            + "    <LINK> text=\"One\" urlsource=\"one.html\"\n"
            + "    <MENU> text=\"Inner\" mouseoutclosedimage=\"inner.gif\"\n"
            + "      <LINK> text=\"Two\" urlsource=\"two.html\" urltarget=\"main\"\n"
            + "    </MENU>\n"
            + "  </MENU>\n"
            + "  <LINK> text=\"Home\" urlsource=\"index.html\"  # a comment\n"
            + "</BODY>\n"
            + "</TREE_SCRIPT>\n");
        // The head and Inner name these two files, so they must exist for loadAll to succeed
        // later.
        for(String name : new String[] { "closed.gif", "inner.gif" })
            ImageIO.write(new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB), "png",
                new File(page.codeBase, name));
        TreeImageCache images = new TreeImageCache(page.applet());
        images.reset();

        // _blank is the target given to links without urltarget, as Home shows.
        TreeFolder root = new TreeParser(page.applet(), images).loadTree("tree.txt", "_blank");

        assertEquals(2, root.getChildCount());
        TreeFolder top = (TreeFolder)root.getChild(0);
        TreeLink home = (TreeLink)root.getChild(1);
        TreeLink one = (TreeLink)top.getChild(0);
        TreeFolder inner = (TreeFolder)top.getChild(1);
        TreeLink two = (TreeLink)inner.getChild(0);
        assertEquals("Top", top.text);
        // Depth counts from the root's children: Top is 1, its children 2, and Two inside Inner 3.
        assertEquals(1, top.depth);
        assertEquals(2, top.getChildCount());
        assertEquals("Inner", inner.text);
        // position is the index within the parent, so Inner, Top's second child, is 1.
        assertEquals(1, inner.position);
        assertSame(inner, two.parent);
        assertEquals(3, two.depth);
        assertEquals("two.html", two.urlSource);
        assertEquals("main", two.urlTarget);
        assertEquals("index.html", home.urlSource);
        assertEquals("_blank", home.urlTarget);

        // fonts always repeat their last value at deeper levels
        assertEquals(new Font("Courier", Font.BOLD, 14), top.font);
        assertEquals(new Font("Courier", Font.BOLD, 14), inner.font);
        // an inheriting colour repeats its last value, a non-inheriting one is null below its list
        assertEquals(Color.blue, home.color);
        assertEquals(new Color(0, 120, 0), one.color);
        assertEquals(new Color(0, 120, 0), two.color);
        assertEquals(Color.red, home.mouseOverBorderColor);
        assertNull(one.mouseOverBorderColor);
        // a menu's own image wins over the head's
        assertEquals("closed.gif", top.mouseOutClosedImage);
        assertEquals("inner.gif", inner.mouseOutClosedImage);
        // A link without an image setting gets the builtin link icon's name.
        assertEquals("builtinmouseoutlinkimage", one.mouseOutImage);

        assertTrue(images.errorMessage, images.loadAll(false));
        assertNotNull(images.get("closed.gif"));
        assertNotNull(images.get("builtinmouseoutlinkimage"));
        assertNotNull(images.get("builtinmouseovermenuopenimage"));
        // No folder needs the builtin closed menu icon, because the head sets closed.gif and Inner
        // sets its own, so that name is never registered.
        assertNull(images.get("builtinmouseoutmenuclosedimage"));

        // a body of links alone gets the head's settings and the builtin icons too
        page.file("links.txt", "<TREE_SCRIPT> 1.01 <HEAD> <MOUSEOUTLINKTEXTCOLOR> blue </HEAD>"
            + " <BODY> <LINK> text=Home urlsource=index.html </BODY> </TREE_SCRIPT>");
        // reset clears the registered names before the second parse.
        images.reset();
        home = (TreeLink)new TreeParser(page.applet(), images).loadTree("links.txt", "_blank")
            .getChild(0);
        assertEquals(Color.blue, home.color);
        assertEquals("builtinmouseoutlinkimage", home.mouseOutImage);
    }

    @Test
    public void reportsWhatIsWrongWithAScript() throws Exception
    {
        String[][] cases = {
            { "<TREE_SCRIPT> 1.00 <BODY> <LINK> text=a urlsource=a </BODY>", ": <TREE_SCRIPT> tag" },
            { "<BODY> <MENU> <LINK> text=a urlsource=a </MENU> </BODY>", "found menu without text" },
            { "<BODY> <MENU> text=Empty </MENU> </BODY>", "MENU Empty has no children" },
            { "<BODY> <LINK> urlsource=a </BODY>", ": LINK without text" },
            { "<BODY> <LINK> text=Bare </BODY>", "LINK Bare: no urlsource" },
            { "<BODY> </BODY>", "no branches found" },
        };
        TestPage page = new TestPage();
        TreeImageCache images = new TreeImageCache(page.applet());
        images.reset();
        TreeParser parser = new TreeParser(page.applet(), images);

        for(String[] c : cases)
        {
            // Cases without their own header get a valid 1.01 header, while the first case checks
            // that version 1.00 is rejected.
            String script = c[0].startsWith("<TREE") ? c[0] : "<TREE_SCRIPT> 1.01 " + c[0];
            page.file("bad.txt", script + " </TREE_SCRIPT>");
            assertNull(c[1], parser.loadTree("bad.txt", "_blank"));
            assertEquals(c[1], parser.errorMessage);
        }

        // An unreadable file also yields null, with a fixed message.
        assertNull(parser.loadTree("missing.txt", "_blank"));
        assertEquals("cannot open file ", parser.errorMessage);
    }
}
