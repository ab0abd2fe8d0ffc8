/*
 * Caches audio clips by name in the inherited hashtable and plays them on request. A caller opens
 * a batch with beginLoading, adds names with queueClip, then calls loadQueuedClips, which hands
 * each name and this cache to an AudioLoader and then drops the queue. queueClip and
 * loadQueuedClips need beginLoading first, since the queue is unset before it and after loading.
 */
import java.applet.Applet;
import java.applet.AudioClip;
import java.net.URL;
import java.util.Hashtable;
import java.util.Vector;

public final class ClipCache extends Hashtable
{
    private Applet applet;
    private Vector pendingNames;

    public ClipCache(Applet applet)
    {
        this.applet = applet;
    }

    public void beginLoading()
    {
        pendingNames = new Vector();
    }

    public void queueClip(String s)
    {
        if(!isQueued(s))
            pendingNames.addElement(s);
    }

    public void playClip(String s)
    {
        if(s == null)
            return;

        AudioClip clip = (AudioClip)get(s);
        if(clip != null)
        {
            clip.play();
            // A found clip clears any earlier "not loaded yet" text from the status line.
            applet.showStatus("");
        }
        else
            applet.showStatus(s + " not loaded yet ...");
    }

    public void loadQueuedClips()
    {
        URL codeBase = applet.getCodeBase();
        // One AudioLoader is created per queued name, from the last name to the first.
        for(int c = pendingNames.size() - 1; c > -1; c--)
        {
            String name = (String)pendingNames.elementAt(c);
            new AudioLoader(applet, this, codeBase, name);
        }

        rehash();
        pendingNames = null;
        System.gc();
    }

    private boolean isQueued(String s)
    {
        for(int c = 0; c < pendingNames.size(); c++)
        {
            if(s.equals(pendingNames.elementAt(c)))
                return true;
        }

        return false;
    }

}
