/*
 * Applet shell that fills itself with a single TreePanel, which it lays out from the applet height
 * in init. start begins the panel's animation, and status texts go both to the browser status line
 * and to the panel.
 */
import java.applet.Applet;

public final class TreeApplet extends Applet
{
    private TreePanel treePanel;

    public void displayStatus(String s)
    {
        showStatus(s);

        if(treePanel != null)
            treePanel.updateStatus(s);
    }


    public String getAppletInfo()
    {
        return "Name: TreeApplet #1.0.1\r\n" +
            "Author: Alex Sample\r\n" +
            "Created with Sun's JDK version: 1.1.5";
    }

    public void init()
    {
        setLayout(null);

        treePanel = new TreePanel(this);
        treePanel.layoutComponents(size().height);
        add(treePanel);

        treePanel.reshape(0, 0, size().width, size().height);
    }

    public void start()
    {
        if(treePanel != null)
            treePanel.startAnimation();
    }

    public void stop()
    {
    }
}
