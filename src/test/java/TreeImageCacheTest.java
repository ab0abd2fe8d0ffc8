/*
 * Exercises the image cache against a bare applet on a TestPage. Names are registered after reset,
 * loadAll reports whether every one loaded, and errorMessage gives the reason when it did not. The
 * tests cover builtin icons coloured from applet parameters, a large image read from the class
 * path when loadAll is passed true, and the messages for an unknown builtin and a missing file.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.awt.image.PixelGrabber;
import java.io.File;
import java.util.Random;
import javax.imageio.ImageIO;
import org.junit.Test;

public class TreeImageCacheTest
{
    /**
     * PixelGrabber returns the pixel as default-model ARGB, so expected values carry the 0xff
     * alpha byte.
     */
    private static int pixel(Image image, int x, int y) throws Exception
    {
        int[] pixels = new int[1];
        new PixelGrabber(image, x, y, 1, 1, pixels, 0, 1).grabPixels();
        return pixels[0];
    }

    @Test
    public void buildsTheBuiltinImagesInTheColoursOfItsParameters() throws Exception
    {
        TestPage page = new TestPage(
            "tree_builtinmouseoutmenucolor", "0:0:255",
            "tree_builtinmouseovermenucolor", "green",
            "tree_builtinmouseoutlinkcolor", "10:20:30");
        TreeImageCache images = new TreeImageCache(page.applet());
        images.reset();
        // The mixed-case second name is expected to resolve to the same builtin as its lower-case
        // spelling.
        String[] names = { "builtinmouseoutmenuopenimage", "builtinMouseOutMenuClosedImage",
            "builtinmouseovermenuopenimage", "builtinmouseovermenuclosedimage",
            "builtinmouseoutlinkimage", "builtinmouseoverlinkimage" };
        for(String name : names)
            images.addImageName(name);

        assertTrue(images.errorMessage, images.loadAll(false));

        // (1, 2) is coloured in the open folder, (7, 2) in the closed one, (2, 1) in the link
        assertEquals(0xff0000ff, pixel(images.getImage(names[0]), 1, 2));
        assertEquals(0xff0000ff, pixel(images.getImage(names[1]), 7, 2));
        assertEquals(0xff00ff00, pixel(images.getImage(names[2]), 1, 2));
        assertEquals(0xff00ff00, pixel(images.getImage(names[3]), 7, 2));
        assertEquals(0xff0a141e, pixel(images.getImage(names[4]), 2, 1));
        assertEquals(0xffdcdcfa, pixel(images.getImage(names[5]), 2, 1));
        assertEquals(0xff000000, pixel(images.getImage(names[5]), 4, 3));
    }

    @Test
    public void loadsAWholeImageOfMoreThan100000BytesFromTheArchive() throws Exception
    {
        BufferedImage noise = new BufferedImage(256, 256, BufferedImage.TYPE_INT_RGB);
        Random random = new Random(1);
        for(int y = 0; y < 256; y++)
            for(int x = 0; x < 256; x++)
                noise.setRGB(x, y, random.nextInt());
        // the archive is the class path, where the test classes lie
        File file = new File(new File(getClass().getResource("TreeImageCacheTest.class").toURI())
            .getParentFile(), "noise.png");
        // The image is written beside the test class so the cache finds it on the class path.
        // Random pixels barely compress, so 256x256 of them exceeds the 100000 bytes asserted
        // below.
        ImageIO.write(noise, "png", file);
        try
        {
            TreeImageCache images = new TreeImageCache(new TestPage().applet());
            images.reset();
            images.addImageName("noise.png");
            assertTrue(file.length() > 100000);
            assertTrue(images.errorMessage, images.loadAll(true));
            assertEquals(noise.getRGB(255, 255), pixel(images.getImage("noise.png"), 255, 255));
        }
        finally
        {
            // The file is deleted even when an assertion fails, so it does not linger in the class
            // directory.
            file.delete();
        }
    }

    @Test
    public void failsOnAnUnknownBuiltinAndOnAMissingFile() throws Exception
    {
        TestPage page = new TestPage();
        String[][] cases = {
            { "builtinSquareImage", "unknown builtin image: builtinSquareImage" },
            { "missing.gif", "missing.gif not found" },
        };
        for(String[] c : cases)
        {
            // Each case gets a new cache, so an error from the first case cannot carry into the
            // second.
            TreeImageCache images = new TreeImageCache(page.applet());
            images.reset();
            images.addImageName(c[0]);
            assertFalse(images.loadAll(false));
            assertEquals(c[1], images.errorMessage);
        }
    }
}
