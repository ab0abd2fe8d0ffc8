/*
 * Drives the whole applet through a TestPage. Each test writes a script, starts the applet in a
 * 200x300 frame and sends mouse events to the tree view or scroll bar. It then checks what is
 * painted, the documents shown, the status texts and the clips played. Rows are found by geometry:
 * 30-pixel rows under a 40-pixel top offset, so row n spans y 40+30n to 69+30n. The page field
 * keeps the latest page so the @After method can dispose its frame. One test captures the screen
 * with Robot, so the suite needs a display.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.Toolkit;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Arrays;
import javax.imageio.ImageIO;
import org.junit.After;
import org.junit.Test;

public class TreeAppletTest
{
    // Rows when all is closed: 0 Alpha, 1 Beta, 2 Mail, 3 Top.
    private static final String SCRIPT = "<TREE_SCRIPT> 1.01\n<BODY>\n"
        + "<MENU> text=Alpha\n"
        + "  <LINK> text=A1 urlsource=a1.html\n  <LINK> text=A2 urlsource=a2.html\n"
        + "  <LINK> text=A3 urlsource=a3.html\n  <LINK> text=A4 urlsource=a4.html\n"
        + "</MENU>\n"
        + "<MENU> text=Beta\n"
        + "  <LINK> text=B1 urlsource=b1.html urltarget=main\n"
        + "  <MENU> text=Gamma\n    <LINK> text=G1 urlsource=g1.html\n  </MENU>\n"
        + "</MENU>\n"
        + "<LINK> text=Mail urlsource=\"mailto:jsample@mail.example\"\n"
        + "<LINK> text=Top urlsource=top.html\n"
        + "</BODY>\n</TREE_SCRIPT>\n";

    /**
     * Tests that start a second applet close the first page and reassign this field, so close()
     * only disposes the latest frame.
     */
    private TestPage page;

    /** A page with the notice and the script, and the given parameters over them. */
    private TestPage page(String... keysAndValues) throws Exception
    {
        // The notice and the script name go first. Later pairs with the same name overwrite them
        // in the page's map, so a test can replace tree_scriptfile. A null value maps the name to
        // null, so getParameter reports it as absent.
        String[] all = new String[keysAndValues.length + 4];
        all[0] = "copyright";
        all[1] = TestPage.COPYRIGHT;
        all[2] = "tree_scriptfile";
        all[3] = "tree.txt";
        System.arraycopy(keysAndValues, 0, all, 4, keysAndValues.length);
        // The default script is always written as tree.txt, even when the parameters point at
        // another file.
        page = new TestPage(all).file("tree.txt", SCRIPT);
        return page;
    }

    private TreeApplet start(String... keysAndValues) throws Exception
    {
        return page(keysAndValues).start(200, 300);
    }

    @After
    public void close()
    {
        // page stays null if a test failed before building one.
        if(page != null)
            page.close();
    }

    /** Whether a row of the painted tree shows the default selection text colour. */
    private static boolean selected(TreeView view, int row)
    {
        // A row counts as selected if any pixel in its 30-pixel band is exactly Color.yellow. Only
        // an exact match with that colour is detected.
        BufferedImage image = TestPage.painted(view);
        for(int y = 40 + 30 * row; y < 70 + 30 * row; y++)
            for(int x = 0; x < image.getWidth(); x++)
                if(image.getRGB(x, y) == Color.yellow.getRGB())
                    return true;
        return false;
    }

    private String document(String name, String target) throws Exception
    {
        // Builds the string TestPage records for showDocument: the name resolved against the code
        // base, a space, then the target.
        return page.url(name) + " " + target;
    }

    @Test
    public void loadedRowsAnswerTheMouseAtTheirPlaces() throws Exception
    {
        TreeView view = TestPage.view(start());
        // Screen captures of the view's area before and after each hover show which pixels the
        // hover repainted.
        Robot robot = new Robot();
        Rectangle onScreen = new Rectangle(view.getLocationOnScreen(), view.getSize());

        for(int row = 0; row < 4; row++)
        {
            // Leaving the view first clears any hover from the previous row, so each capture
            // starts from an unlit tree.
            TestPage.mouse(view, MouseEvent.MOUSE_EXITED, 0, 0);
            robot.waitForIdle();
            BufferedImage before = robot.createScreenCapture(onScreen);
            // y = 45 + 30*row lands 5 pixels into the row. For example, row 2 is entered at y 105,
            // inside its band 100..129.
            TestPage.mouse(view, MouseEvent.MOUSE_MOVED, 40, 45 + 30 * row);
            // sync flushes drawing to the screen and waitForIdle drains the event queue, so the
            // capture sees the repaint.
            Toolkit.getDefaultToolkit().sync();
            robot.waitForIdle();
            BufferedImage after = robot.createScreenCapture(onScreen);

            // top and bottom bound the changed pixel rows. If nothing changed, bottom stays -1 and
            // the assertion fails.
            int top = Integer.MAX_VALUE, bottom = -1;
            for(int y = 0; y < onScreen.height; y++)
                for(int x = 0; x < onScreen.width; x++)
                    if(before.getRGB(x, y) != after.getRGB(x, y))
                    {
                        top = Math.min(top, y);
                        bottom = Math.max(bottom, y);
                    }
            assertTrue("row " + row + " lit " + top + ".." + bottom,
                top >= 40 + 30 * row && bottom >= top && bottom < 70 + 30 * row);
        }
    }

    @Test
    public void errorScreenShowsWhatIsWrong() throws Exception
    {
        // Each case is a parameter name, its value, and the expected second and third lines. The
        // cases are a wrong notice, a missing script name, and a script whose header is rejected.
        // A null line is not drawn.
        String[][] cases = {
            { "copyright", "(c)1998", "copyright parameter ...", "... is missing" },
            { "tree_scriptfile", null, "missing parameter: tree_scriptfile", null },
            { "tree_scriptfile", "bad.txt", ": <TREE_SCRIPT> tag", "bad.txt" },
        };
        for(String[] c : cases)
        {
            // bad.txt holds only a version header, and only the third case points the applet at
            // it.
            TreeView view = TestPage.view(page(c[0], c[1]).file("bad.txt", "<TREE_SCRIPT> 1.0")
                .start(200, 300));

            // The expected screen is drawn independently on a black image in red 12-point
            // Helvetica. Each line is centred horizontally with its baseline at height/2 +
            // fontHeight/2 - 30 + 30i, so the lines are 30 pixels apart around the middle.
            BufferedImage expected = new BufferedImage(view.getWidth(), view.getHeight(),
                BufferedImage.TYPE_INT_RGB);
            Graphics g = expected.getGraphics();
            g.setFont(new Font("Helvetica", Font.PLAIN, 12));
            g.setColor(Color.red);
            FontMetrics metrics = g.getFontMetrics();
            String[] lines = { "!!!! ERROR !!!!", c[2], c[3] };
            for(int i = 0; i < 3; i++)
                if(lines[i] != null)
                    g.drawString(lines[i], view.getWidth() / 2 - metrics.stringWidth(lines[i]) / 2,
                        view.getHeight() / 2 + metrics.getHeight() / 2 - 30 + 30 * i);
            BufferedImage shown = TestPage.painted(view);
            // Every pixel must match, which pins the error screen's font, colour, positions and
            // background.
            for(int y = 0; y < view.getHeight(); y++)
                for(int x = 0; x < view.getWidth(); x++)
                    assertEquals(c[2], expected.getRGB(x, y), shown.getRGB(x, y));
            // Each case has its own page, closed before the next one starts.
            page.close();
        }
    }

    @Test
    public void clickedFoldersOpenOnePerDepthAndClose() throws Exception
    {
        TreeView view = TestPage.view(start());

        // Clicking Alpha opens it, putting A1..A4 at rows 1-4, and row 2 (A2) opens in the default
        // _blank. Row 5 is then Beta, which opens and closes Alpha, so B1 is row 2 and is shown in
        // its own target main. Row 1 is Beta, which closes again, leaving Mail at row 2.
        TestPage.clickRow(view, 0);
        TestPage.clickRow(view, 2);
        TestPage.clickRow(view, 5);
        TestPage.clickRow(view, 2);
        TestPage.clickRow(view, 1);
        TestPage.clickRow(view, 2);

        // The mailto URL is absolute, so the code base does not change it.
        assertEquals(Arrays.asList(document("a2.html", "_blank"), document("b1.html", "main"),
            "mailto:jsample@mail.example _blank"), page.documents);
    }

    @Test
    public void clickedLinkOpensInItsTargetAndIsSelectedUnlessMail() throws Exception
    {
        // the top-level rows lie on a background image that changes colour downwards
        page("tree_defaulturltarget", "Content", "tree_scriptfile", "tiled.txt").file("tiled.txt",
            SCRIPT.replace("<BODY>", "<HEAD> <BGCHILDRENMENUIMAGE> bg.png </HEAD>\n<BODY>"));
        // The colour depends only on y and repeats every 200 pixels. For example, y 250 gives (0,
        // 50, 205), so a row drawn at the wrong height shows a different background.
        BufferedImage tile = new BufferedImage(200, 600, BufferedImage.TYPE_INT_RGB);
        for(int y = 0; y < 600; y++)
            for(int x = 0; x < 200; x++)
                tile.setRGB(x, y, new Color(0, y % 200, 255 - y % 200).getRGB());
        ImageIO.write(tile, "png", new File(page.codeBase, "bg.png"));
        TreeView view = TestPage.view(page.start(200, 300));
        // Taken before any selection, this snapshot later checks Top's unselected look after Top
        // has moved.
        BufferedImage unselected = TestPage.painted(view);

        // Row 3 is Top, which opens top.html in the page's default target Content and is then
        // selected.
        TestPage.clickRow(view, 3);
        assertTrue(selected(view, 3));
        // Row 2 is Mail: its document is shown, but the selection stays on Top.
        TestPage.clickRow(view, 2);

        assertEquals(Arrays.asList(document("top.html", "Content"),
            "mailto:jsample@mail.example Content"), page.documents);
        assertFalse(selected(view, 2));
        assertTrue(selected(view, 3));

        // selecting A1 in the opened Alpha gives Top, now four rows lower, its unselected look back
        TestPage.clickRow(view, 0);
        // With Alpha open, row 1 is A1.
        TestPage.clickRow(view, 1);
        assertTrue(selected(view, 1));
        BufferedImage shown = TestPage.painted(view);
        // Top was at row 3 (y 130..159) and is now at row 7, 120 pixels lower, so it must look as
        // it did before. The 40-pixel band also covers the empty background below Top in both
        // images.
        for(int y = 130; y < 170; y++)
            for(int x = 0; x < view.getWidth(); x++)
                assertEquals(x + ", " + y, unselected.getRGB(x, y), shown.getRGB(x, y + 120));
    }

    @Test
    public void shownUrlOpensItsFoldersAndSelectsIt() throws Exception
    {
        TreeApplet applet = start();
        // Given a name relative to the code base, the applet is expected to open Beta and Gamma
        // and select G1 without showing a document. The result arrives asynchronously, so the loop
        // polls for up to about 10 seconds.
        applet.displayStatus("g1.html");
        // rows: Alpha, Beta, B1, Gamma, G1
        for(int i = 0; i < 100 && !selected(TestPage.view(applet), 4); i++)
            Thread.sleep(100);
        assertTrue(selected(TestPage.view(applet), 4));
        assertTrue(page.statuses.contains("g1.html"));
        assertTrue(page.documents.isEmpty());
        // Row 2 of the opened tree is B1.
        TestPage.clickRow(TestPage.view(applet), 2);
        assertEquals(Arrays.asList(document("b1.html", "main")), page.documents);
        page.close();

        // tree_showurlsource does the same at start-up and also shows the document in the default
        // target.
        applet = start("tree_showurlsource", "g1.html");
        assertTrue(selected(TestPage.view(applet), 4));
        assertEquals(Arrays.asList(document("g1.html", "_blank")), page.documents);
    }

    /** How far the painted tree has moved up since before. */
    private static int scrolled(BufferedImage before, TreeView view)
    {
        // Tries shifts 0..99 and returns the first where every pixel of the new picture equals the
        // old one that many pixels lower. Rows whose source would fall off the bottom are not
        // compared, and -1 means no shift matched.
        BufferedImage after = TestPage.painted(view);
        for(int shift = 0; shift < 100; shift++)
        {
            boolean same = true;
            for(int y = 0; same && y + shift < after.getHeight(); y++)
                for(int x = 0; same && x < after.getWidth(); x++)
                    same = after.getRGB(x, y) == before.getRGB(x, y + shift);
            if(same)
                return shift;
        }
        return -1;
    }

    /** Moves onto the bar at y, holds the button a moment, and lets the scrolling settle. */
    private static void hold(TreeScrollBar bar, int y) throws Exception
    {
        // x 7 falls inside the bar, and the mouse is moved there first so the press lands where
        // the pointer is.
        TestPage.mouse(bar, MouseEvent.MOUSE_MOVED, 7, y);
        TestPage.mouse(bar, MouseEvent.MOUSE_PRESSED, 7, y);
        Thread.sleep(30);
        TestPage.mouse(bar, MouseEvent.MOUSE_RELEASED, 7, y);
        // The pause lets any scrolling started by the press finish before the picture is compared.
        Thread.sleep(300);
    }

    @Test
    public void scrollBarShowsForATallTreeAndMovesTheView() throws Exception
    {
        TreeApplet applet = start();
        TreeView view = TestPage.view(applet);
        TreeScrollBar bar = TestPage.scrollBar(applet);
        // The bar stays hidden until opening Alpha makes the tree tall enough to scroll.
        assertFalse(bar.isVisible());

        TestPage.clickRow(view, 0);
        assertTrue(bar.isVisible());
        BufferedImage top = TestPage.painted(view);

        // hold the lower arrow for a moment
        hold(bar, bar.height - 7);
        assertTrue(scrolled(top, view) > 0);

        // a press in the track above the thumb pages back up
        hold(bar, 20);
        // Paging up from near the top returns to the start, so the picture matches the unscrolled
        // one with no shift.
        assertEquals(0, scrolled(top, view));

        // dragging the thumb down
        TestPage.mouse(bar, MouseEvent.MOUSE_PRESSED, 7, 100);
        TestPage.mouse(bar, MouseEvent.MOUSE_DRAGGED, 7, 110);
        TestPage.mouse(bar, MouseEvent.MOUSE_RELEASED, 7, 110);
        assertTrue(scrolled(top, view) > 0);

        // Closing Alpha again hides the bar.
        TestPage.clickRow(view, 0);
        assertFalse(bar.isVisible());
        page.close();

        // a second press right after a release keeps a single repeat: 5 units per 44 ms at most
        StringBuilder links = new StringBuilder();
        for(int i = 0; i < 25; i++)
            links.append("<LINK> text=L urlsource=l.html\n");
        // A Long folder of 25 links goes first, so clicking row 0 makes the tree far taller than
        // the frame.
        view = TestPage.view(applet = page("tree_scriptfile", "long.txt").file("long.txt",
            SCRIPT.replace("<BODY>", "<BODY>\n<MENU> text=Long\n" + links + "</MENU>"))
            .start(200, 300));
        bar = TestPage.scrollBar(applet);
        TestPage.clickRow(view, 0);
        // Releasing and pressing again at once checks that the second press does not run a second
        // repeat beside the first.
        TestPage.mouse(bar, MouseEvent.MOUSE_MOVED, 7, bar.height - 7);
        TestPage.mouse(bar, MouseEvent.MOUSE_PRESSED, 7, bar.height - 7);
        Thread.sleep(100);
        TestPage.mouse(bar, MouseEvent.MOUSE_RELEASED, 7, bar.height - 7);
        TestPage.mouse(bar, MouseEvent.MOUSE_PRESSED, 7, bar.height - 7);
        // The bar must move at least 10 units in about 440 ms, and at most 5 units per 44 ms held
        // plus two steps. For example, 450 ms held allows at most 5*(10+2) = 60.
        int value = bar.value;
        long start = System.currentTimeMillis();
        Thread.sleep(440);
        TestPage.mouse(bar, MouseEvent.MOUSE_RELEASED, 7, bar.height - 7);
        long held = System.currentTimeMillis() - start;
        assertTrue(bar.value - value >= 10 && bar.value - value <= 5 * (held / 44 + 2));
    }

    @Test
    public void soundsLoadFromTheCodeBaseAndPlayOnHoverAndClick() throws Exception
    {
        // Five sound parameters are set but only four files are written. linkover.au has no file,
        // so its clip is null and hovering a link reports it as not loaded yet.
        page("tree_mouseovermenusound", "menuover.au", "tree_mouseoverlinksound", "linkover.au",
            "tree_mouseclickmenuclosedsound", "closed.au", "tree_mouseclickmenuopensound",
            "open.au", "tree_mouseclicklinksound", "click.au");
        for(String clip : new String[] { "menuover.au", "closed.au", "open.au", "click.au" })
            page.file(clip, "clip");
        TreeView view = TestPage.view(page.start(200, 300));
        // Clips are requested in the background, so this waits until all five have been asked for,
        // then 200 ms more.
        for(int i = 0; i < 100 && page.clipsLoaded.size() < 5; i++)
            Thread.sleep(100);
        Thread.sleep(200);
        assertTrue(page.clipsLoaded.contains(page.url("click.au")));

        // Each clickRow hovers before it clicks. Alpha plays menuover then closed, A1 plays click
        // with no link hover sound, and Alpha again plays menuover then open.
        TestPage.clickRow(view, 0);
        TestPage.clickRow(view, 1);
        TestPage.clickRow(view, 0);

        assertEquals(Arrays.asList("menuover.au", "closed.au", "click.au", "menuover.au", "open.au"),
            page.clipsPlayed);
        assertTrue(page.statuses.contains("linkover.au not loaded yet ..."));
    }
}
