import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Test stand-in for the web page that hosts the applet: it serves the applet parameters (names
 * matched without case, as hosts do) and a file: code base, and records the documents, status
 * texts and clips that the applet asks the page for.
 */
public class TestPage implements AppletStub, AppletContext
{
    public static final String COPYRIGHT = "(c)1998 Jane Sample (jsample@mail.example)";

    public final File codeBase;
    public final List<String> documents = Collections.synchronizedList(new ArrayList<String>());
    public final List<String> statuses = Collections.synchronizedList(new ArrayList<String>());
    public final List<String> clipsLoaded = Collections.synchronizedList(new ArrayList<String>());
    public final List<String> clipsPlayed = Collections.synchronizedList(new ArrayList<String>());
    private final Map<String, String> parameters = new HashMap<String, String>();
    private Frame frame;

    /** keysAndValues: parameter name, value, name, value, ... */
    public TestPage(String... keysAndValues) throws Exception
    {
        codeBase = Files.createTempDirectory("tree").toFile();
        for(int i = 0; i < keysAndValues.length; i += 2)
            parameters.put(keysAndValues[i].toLowerCase(), keysAndValues[i + 1]);
    }

    public TestPage file(String name, String text) throws Exception
    {
        Files.write(new File(codeBase, name).toPath(), text.getBytes("ISO-8859-1"));
        return this;
    }

    /** A bare applet on this page, for the parts that only need its stub. */
    public Applet applet()
    {
        Applet applet = new Applet();
        applet.setStub(this);
        return applet;
    }

    /** Starts the applet as a host does, in a shown frame, and waits until it has loaded. */
    public TreeApplet start(int width, int height) throws Exception
    {
        TreeApplet applet = new TreeApplet();
        applet.setStub(this);
        frame = new Frame();
        frame.setLayout(null);
        frame.add(applet);
        applet.reshape(0, 0, width, height);
        frame.setSize(width, height);
        frame.setVisible(true);
        applet.init();
        applet.start();
        waitFor(view(applet));
        return applet;
    }

    public void close()
    {
        if(frame != null)
            frame.dispose();
    }

    public static TreeView view(TreeApplet applet)
    {
        return (TreeView)((TreePanel)applet.getComponent(0)).getComponent(0);
    }

    public static TreeScrollBar scrollBar(TreeApplet applet)
    {
        return (TreeScrollBar)((TreePanel)applet.getComponent(0)).getComponent(1);
    }

    /** Waits for the tree view's worker, which loads the tree or acts on a click. */
    public static void waitFor(TreeView view) throws Exception
    {
        Thread worker = view.thread;
        if(worker != null)
            worker.join(20000);
    }

    /** Delivers a mouse event to a component on the event thread, as AWT does. */
    public static void mouse(final Component c, int id, int x, int y) throws Exception
    {
        final MouseEvent e = new MouseEvent(c, id, System.currentTimeMillis(),
            id == MouseEvent.MOUSE_MOVED ? 0 : InputEvent.BUTTON1_DOWN_MASK, x, y, 1, false,
            MouseEvent.BUTTON1);
        EventQueue.invokeAndWait(new Runnable() { public void run() { c.dispatchEvent(e); } });
    }

    /** Moves onto a row of 30-pixel rows under the default 40-pixel top offset and clicks it. */
    public static void clickRow(TreeView view, int row) throws Exception
    {
        int y = 55 + 30 * row;
        mouse(view, MouseEvent.MOUSE_MOVED, 40, y);
        mouse(view, MouseEvent.MOUSE_PRESSED, 40, y);
        mouse(view, MouseEvent.MOUSE_RELEASED, 40, y);
        waitFor(view);
    }

    /** What the component paints when it is exposed. */
    public static BufferedImage painted(Component c)
    {
        BufferedImage image = new BufferedImage(c.getWidth(), c.getHeight(),
            BufferedImage.TYPE_INT_RGB);
        c.paint(image.getGraphics());
        return image;
    }

    public String url(String name) throws MalformedURLException
    {
        return new URL(getCodeBase(), name).toString();
    }

    public boolean isActive() { return true; }

    public URL getDocumentBase() { return getCodeBase(); }

    public URL getCodeBase()
    {
        try
        {
            return codeBase.toURI().toURL();
        }
        catch(MalformedURLException e)
        {
            throw new IllegalStateException(e);
        }
    }

    public String getParameter(String name) { return parameters.get(name.toLowerCase()); }

    public AppletContext getAppletContext() { return this; }

    public void appletResize(int width, int height) { }

    /** A clip for each file that exists; playing it is recorded under its file name. */
    public AudioClip getAudioClip(URL url)
    {
        clipsLoaded.add(url.toString());
        File file = new File(url.getPath());
        final String name = file.getName();
        if(!file.isFile())
            return null;
        return new AudioClip()
        {
            public void play() { clipsPlayed.add(name); }
            public void loop() { }
            public void stop() { }
        };
    }

    public Image getImage(URL url) { return Toolkit.getDefaultToolkit().createImage(url); }

    public Applet getApplet(String name) { return null; }

    public Enumeration<Applet> getApplets() { return new Vector<Applet>().elements(); }

    public void showDocument(URL url) { showDocument(url, "_self"); }

    public void showDocument(URL url, String target) { documents.add(url + " " + target); }

    public void showStatus(String status) { statuses.add(status); }

    public void setStream(String key, InputStream stream) { }

    public InputStream getStream(String key) { return null; }

    public Iterator<String> getStreamKeys() { return Collections.<String>emptyList().iterator(); }
}
