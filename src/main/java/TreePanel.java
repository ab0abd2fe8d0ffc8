/*
 * Panel that places a TreeView beside a vertical TreeScrollBar, turns scrollbar events into pixel
 * offsets for the tree, and passes status texts to the tree on a worker thread. layoutComponents
 * creates both children from applet parameters and must run before loadParameters, startAnimation
 * or updateScrollRange, which use them. updateScrollRange records the tree height that handleEvent
 * later uses to clamp scrolling. Status workers wait for loadParameters to set ready.
 */
import java.applet.Applet;
import java.awt.Color;
import java.awt.Event;
import java.awt.Graphics;
import java.awt.Panel;

public final class TreePanel extends Panel implements Runnable
{
    private String statusText;

    /**
     * Volatile because loadParameters sets it on one thread while run polls it on another.
     */
    private volatile boolean ready;
    private Thread worker;
    private Applet applet;
    private TreeView treeView;
    private TreeScrollBar scrollBar;

    /**
     * Tree offsets are in pixels, zero at the top and negative when scrolled down. prevScroll is
     * the last offset that was applied.
     */
    private int scrollTarget;
    private int prevScroll;
    private int contentHeight;
    private final int scrollBarWidth = 14;

    private boolean drawBorder;

    /**
     * While a worker thread is alive, a new text only replaces statusText and no second thread
     * starts; the worker shows it when it is done.
     */
    public synchronized void updateStatus(String s)
    {
        statusText = s;

        if(worker == null)
        {
            worker = new Thread(this);
            worker.start();
        }
    }

    public void startAnimation()
    {
        if(treeView != null)
            if(treeView.thread == null)
            {
                treeView.thread = new Thread(treeView);
                treeView.thread.start();
            }
    }

    public void stopWorker()
    {
        // Only clears the field, so a thread already in run carries on, and the next updateStatus
        // or startWorker starts another.
        worker = null;
    }

    public void startWorker()
    {
        if(worker == null)
        {
            worker = new Thread(this);
            worker.start();
        }
    }

    public void run()
    {
        // Polls every 100 ms until loadParameters has configured the tree.
        while(!ready)
            try
            {
                Thread.sleep(100L);
            }
            catch(Exception e) { }

        String shown = statusText;
        treeView.showUrl(shown);
        // Clearing the field lets the next updateStatus start a fresh worker. A text that came
        // while this one was shown gets one here.
        synchronized(this)
        {
            worker = null;
            // References are compared, so only a new String object passed in counts as a newer
            // text.
            if(statusText != shown)
                startWorker();
        }
    }

    public void loadParameters()
    {
        scrollBar.initBuffer();

        String showUrlSource = applet.getParameter("tree_showurlsource");
        if(showUrlSource != null)
            treeView.showUrlSource(showUrlSource);

        // Set last, so waiting workers reach showUrl only after the scrollbar buffer and URL
        // source are set up.
        ready = true;
    }

    public void setScrollBarVisible(boolean isVisible)
    {
        if(isVisible)
            scrollBar.redraw(true);
        else
            scrollBar.redraw(false);
    }

    public TreePanel(Applet applet)
    {
        ready = false;

        this.applet = applet;
    }


    public void paint(Graphics gr)
    {
        if(drawBorder)
        {
            int apWidth = size().width - 1;
            int apHeight = size().height - 1;

            // Dark lines along the bottom and right and a light line along the top and left give a
            // raised edge. For a 200 by 100 panel the outer bottom line runs at y 99 from x 0 to
            // 198.
            gr.setColor(Color.darkGray);
            gr.drawLine(0, apHeight, apWidth - 1, apHeight);

            gr.drawLine(apWidth, 0, apWidth, apHeight);

            gr.setColor(Color.gray);
            gr.drawLine(1, apHeight - 1, apWidth - 2, apHeight - 1);
            gr.drawLine(apWidth - 1, 1, apWidth - 1, apHeight - 1);

            gr.setColor(ColorParser.parseColor("220:220:220"));
            gr.drawLine(0, 0, 0, apHeight - 1);
            gr.drawLine(0, 0, apWidth - 1, 0);
        }
    }

    public void layoutComponents(int appletHeight)
    {
        String drawBorderStr = applet.getParameter("global_drawborder");
        if(drawBorderStr != null)
        {
            drawBorderStr = drawBorderStr.trim();
            if(drawBorderStr.toLowerCase().equals("true"))
                drawBorder = true;
        }

        String bgColorStr = applet.getParameter("global_bgcolor");
        if(bgColorStr == null)
            setBackground(Color.white);
        else
            setBackground(ColorParser.parseColor(bgColorStr));

        setLayout(null);

        treeView = new TreeView(applet);
        treeView.init();
        // For an applet 200 wide the tree gets x 5 and width 171, and the scrollbar sits at x 181,
        // 14 wide. That leaves a 5-pixel margin around and between them.
        treeView.reshape(5, 5, applet.size().width -
            scrollBarWidth - 15, appletHeight - 10);
        add(treeView);

        scrollBar = new TreeScrollBar(applet);
        scrollBar.setDimensions(scrollBarWidth, appletHeight - 10);
        add(scrollBar);

        scrollBar.reshape(applet.size().width - scrollBarWidth - 5,
            5, scrollBarWidth, appletHeight - 10);
    }

    public boolean handleEvent(Event e)
    {
        if(treeView == null)
            return true;

        // Scroll events are ignored while the tree's animation thread is set, and every event
        // returns true.
        if(treeView.thread != null)
            return true;

        if(scrollBar == null)
            return true;

        if(e.target != scrollBar)
            return true;

        if(e.id == Event.SCROLL_ABSOLUTE ||
            e.id == Event.SCROLL_LINE_DOWN ||
                e.id == Event.SCROLL_LINE_UP ||
                    e.id == Event.SCROLL_PAGE_DOWN ||
                        e.id == Event.SCROLL_PAGE_UP )
        {

            // one scrollbar unit moves the tree by 4 pixels
            scrollTarget = -(scrollBar.value * 4);

            // For example, going from -40 towards -48 the loop scrolls to -40, -42, -44 and -46.
            // Reaching -2 while moving up snaps to the top, and the content bottom rising above
            // the scrollbar height snaps to the bottom limit.
            if(e.id != Event.SCROLL_ABSOLUTE)

                // step towards the target in 2-pixel increments
                for(int c = 0; c < Math.abs(prevScroll - scrollTarget); c += 2)
                {
                    if(scrollTarget > prevScroll)
                    {
                        if(prevScroll + c >= -2)
                        {
                            scrollTarget = 0;
                            treeView.scrollTo(scrollTarget);
                            break;
                        }
                    }
                    else if(prevScroll - c + contentHeight < scrollBar.height)
                    {
                        scrollTarget = -(contentHeight - scrollBar.height);
                        treeView.scrollTo(scrollTarget);
                        break;
                    }

                    if(scrollTarget >= prevScroll)
                        treeView.scrollTo(prevScroll + c);
                    else
                        treeView.scrollTo(prevScroll - c);
                }
            else
            {
                // Clamps to the range from 0 down to minus the overflow. With content 300 and
                // scrollbar height 200, a target of -120 becomes -100.
                if(scrollTarget >= 0)
                    scrollTarget = 0;
                else if(scrollTarget + contentHeight < scrollBar.height)
                    scrollTarget = -contentHeight + scrollBar.height;

                treeView.scrollTo(scrollTarget);
            }

            prevScroll = scrollTarget;
            return true;
        }

        return true;
    }


    public void updateScrollRange(int treeHeight, int yPos)
    {
        contentHeight = treeHeight;

        int diff = contentHeight - scrollBar.height;
        // For content 400 and scrollbar height 200, diff is 200 and incr is 51.
        float incr = diff / 4.0F + 1.0F;

        int newPos = 0;
        // With yPos 0 the scroll value stays 0 and any scrolled prevScroll resets to the top.
        if(yPos != 0)
        {
            // The pixel offset is mapped to a scroll value. For example, yPos 100 gives 51 * 100 /
            // 200, which truncates to 25.
            newPos = (int)((incr * yPos) / diff);
            prevScroll = -yPos;
        }
        else if(prevScroll < 0)
            prevScroll = 0;

        int thumbHeight = 14;
        float visibleFraction = (float)scrollBar.height / contentHeight;
        // The thumb is the visible share of the scrollbar height less twice its width and 2
        // pixels, with a minimum of 14. Content 400 in height 200 gives 0.5 times 170, which is
        // 85.
        if(visibleFraction * (scrollBar.height - (2 * scrollBarWidth) - 2) > thumbHeight)
            thumbHeight = (int)(visibleFraction * (scrollBar.height - 
                (2 * scrollBarWidth) - 2));

        scrollBar.setValues((int)incr,
            newPos, thumbHeight);

        // The scrollbar hides when incr truncates to 1 or less. That happens when the content
        // exceeds the visible height by under 4 pixels or fits within it.
        if((int)incr <= 1)
            scrollBar.hide();
        else
            scrollBar.show();
    }
}
