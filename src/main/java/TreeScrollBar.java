/*
 * Draws a vertical scrollbar for an applet into an offscreen image and turns mouse input into AWT
 * 1.0 scroll events. setDimensions reads colours and sizes from applet parameters, and setValues
 * then sets the range, the value and the thumb length. initBuffer creates the image and the
 * Graphics that every drawing helper writes to, so it must follow setDimensions. Mouse handlers
 * track hover and press state; pressing an arrow or the track hands an event id to a worker thread
 * that repeats handleAction, which moves value, redraws and reposts the retagged event. Dragging
 * the thumb maps its pixel position back to value and posts SCROLL_ABSOLUTE.
 */
import java.applet.Applet;
import java.awt.Color;
import java.awt.Event;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Panel;

/**
 * Layout runs top to bottom: a square up button at y 1, the track from width+1 to
 * height-(width+1), and a square down button at height-(width+1). The thumb's top sits at
 * sliderPos within the track.
 */
public final class TreeScrollBar extends Panel implements Runnable
{
  public final int border = 4;
  public int height;
  /**
   * Scroll value; arrow and page steps keep it between 0 and maximum, and a drag derives it from
   * the thumb position.
   */
  public int value;
  private Applet applet;
  /**
   * Drawing context of offscreenImage, null until initBuffer; all drawing helpers write here and
   * the image is copied to the screen afterwards.
   */
  private Graphics graphics;
  private Image offscreenImage;
  private Color bgButtonColor;
  private Color arrowColor;
  private Color highlightArrowColor;
  private Color backgroundColor;
  private Color sliderInColor;
  private Color sliderOutColor;
  private Color disabledArrowColor;
  /**
   * Event the worker reposts; its id is overwritten with each action.
   */
  private Event lastEvent;
  /**
   * Current repeat worker; replacing or clearing it stops the previous worker at its next check in
   * run.
   */
  private Thread thread;
  /**
   * Thumb top requested by a drag, already clamped to the track.
   */
  private float dragPos;
  /**
   * Pixels of thumb travel per unit of value, trackLength / maximum.
   */
  private float unitSize;
  /**
   * Top y of the thumb in panel coordinates.
   */
  private float sliderPos;
  /**
   * Scroll event id that the worker repeats; reset to 0 by mouseUp.
   */
  private int pendingEventId;
  private int lastMouseY;
  private int sliderWidth;
  private int maximum;
  private int width;
  private final int scrollStep = 5;
  /**
   * 1 while the bottom arrow is held, 2 while the top arrow is held, 0 otherwise.
   */
  private int pressedButton;
  private int blockSize;
  /**
   * Distance the thumb top can travel: the height minus both buttons and the thumb.
   */
  private int trackLength;
  private int thumbLength = 80;
  private boolean upHover;
  private boolean downHover;
  private boolean thumbHover = false;
  private boolean pressed;
  /**
   * True when maximum is 1 or less; handlers then ignore input and the thumb is not drawn.
   */
  private boolean disabled;
  /**
   * Set by mouseExit so that mouseUp restores both arrows.
   */
  private boolean mouseOutside;
  private boolean dragging;

  /**
   * With hovered true it recomputes the thumb from value and draws the arrows in the normal colour
   * unless disabled. Otherwise it only redraws the track over the cleared thumb area and draws the
   * arrows in the disabled colour.
   */
  public void redraw(boolean hovered)
  {
    graphics.setColor(backgroundColor);
    graphics.fillRect(0, (int)sliderPos, width, thumbLength);
    Color color = disabledArrowColor;
    if (hovered) {
      updateSlider(false);
      if (!disabled)
        color = arrowColor;
    } else {
      drawTrack();
    }
    drawButton(1, 1, color);
    drawButton(height - (width + 1), 2, color);
    // The local shadows the offscreen field and targets the screen.
    Graphics graphics = getGraphics();
    if (offscreenImage != null)
      graphics.drawImage(offscreenImage, 0, 0, this);
  }

  public TreeScrollBar(Applet applet) {
    this.applet = applet;
    maximum = 50;
  }

  /**
   * Must run before setValues and initBuffer, which use width and height. blockSize is a quarter
   * of the height: 200 pixels gives a page step of 50 value units.
   */
  public void setDimensions(int width, int height) {
    this.width = width;
    this.height = height;
    loadParameters();
    blockSize = (int)(height / 4.0F);
  }

  /**
   * Starts a worker only when none is stored, so callers clear the field first to force a fresh
   * one.
   */
  public void startThread() {
    if (thread == null) {
      thread = new Thread(this);
      thread.setPriority(Thread.MAX_PRIORITY);
      thread.start();
    }
  }

  /**
   * Clearing the field makes the running worker leave run at its next identity check.
   */
  public void stopThread() {
    thread = null;
  }

  /**
   * Only records the exit and drops arrow hover; a button still held is restored on mouseUp.
   */
  public boolean mouseExit(Event event, int x, int y) {
    if (disabled)
      return true;
    mouseOutside = true;
    clearArrowHover();
    return true;
  }

  /**
   * Hover is frozen while a button is held. The thumb is checked before the arrows; if neither is
   * under the pointer, any arrow highlight is cleared.
   */
  public boolean mouseMove(Event event, int x, int y) {
    if (disabled)
      return true;
    if (pressed)
      return true;
    if (updateTrackHover(x, y))
      return true;
    if (updateButtonHover(y))
      return true;
    clearArrowHover();
    return true;
  }

  /**
   * The bottom arrow is checked before the top one. Arrow and track presses set the action, store
   * the event and replace any worker by clearing the field before startThread; a press on the
   * thumb only starts a drag.
   */
  public boolean mouseDown(Event event, int x, int y) {
    if (disabled)
      return true;
    pressed = true;
    if (downHover) {
      drawButton(height - (width + 1), 4, highlightArrowColor);
      pressedButton = 1;
      pendingEventId = Event.SCROLL_LINE_DOWN;
      lastEvent = event;
      thread = null;
      startThread();
      return true;
    }
    if (upHover) {
      drawButton(1, 3, highlightArrowColor);
      pressedButton = 2;
      pendingEventId = Event.SCROLL_LINE_UP;
      lastEvent = event;
      thread = null;
      startThread();
      return true;
    }
    if (isWithinWidth(x)) {
      if (inThumbRange(y)) {
        dragging = true;
        lastMouseY = y;
        return true;
      }if (y < width + 1)
        return true;
      if (y > height - (width + 1))
        return true;
      // A press above the thumb pages up, one below it pages down; the worker repeats this until
      // mouseUp.
      if (y < sliderPos) {
        pendingEventId = Event.SCROLL_PAGE_UP;
        lastEvent = event;
        thread = null;
        startThread();
        return true;
      }pendingEventId = Event.SCROLL_PAGE_DOWN;
      lastEvent = event;
      thread = null;
      startThread();
      return true;
    }
    return true;
  }

  public boolean mouseEnter(Event event, int x, int y) {
    if (disabled)
      return true;
    return true;
  }

  public boolean mouseDrag(Event event, int x, int y) {
    if (disabled)
      return true;
    if (dragging) {
      // Moving more than 10 pixels left or right of the bar, or into a button row, ends the drag.
      if ((x < -10) || (x > width + 10) || (y < width + 1) || (y > height - (width + 1)))
      {
        dragging = false;
        return true;
      }

      if (lastMouseY != y) {
        // The thumb follows the pointer's movement since the last event, clamped to the track:
        // with width 16 and trackLength 86, the top stays within 17..103.
        dragPos = (sliderPos + (y - lastMouseY));
        if (dragPos > trackLength + (width + 1))
          dragPos = (trackLength + (width + 1));
        if (dragPos < width + 1)
          dragPos = (width + 1);
        // Passing true makes updateSlider derive value from dragPos.
        updateSlider(true);
        Graphics graphics = getGraphics();
        if (offscreenImage != null)
          graphics.drawImage(offscreenImage, 0, 0, this);
        // The incoming event object is retagged and reposted.
        event.id = Event.SCROLL_ABSOLUTE;
        postEvent(event);
        lastMouseY = y;
      }
    }
    return true;
  }

  /**
   * Clears press state, and nulling the thread stops the repeat worker. The branches below redraw
   * the arrows raised: both in the normal colour if the pointer left the bar, otherwise the
   * hovered one highlighted.
   */
  public boolean mouseUp(Event event, int x, int y) {
    if (disabled)
      return true;
    pressed = false;
    dragging = false;
    pressedButton = 0;
    thread = null;
    pendingEventId = 0;
    if (mouseOutside) {
      drawButton(height - (width + 1), 2, arrowColor);
      drawButton(1, 1, arrowColor);
      Graphics graphics = getGraphics();
      if (offscreenImage != null)
        graphics.drawImage(offscreenImage, 0, 0, this);
      downHover = false;
      upHover = false;
      mouseOutside = false;
      return true;
    }if (downHover) {
      drawButton(height - (width + 1), 2, highlightArrowColor);
      Graphics graphics = getGraphics();
      if (offscreenImage != null)
        graphics.drawImage(offscreenImage, 0, 0, this);
      return true;
    }if (upHover) {
      drawButton(1, 1, highlightArrowColor);
      Graphics graphics = getGraphics();
      if (offscreenImage != null)
        graphics.drawImage(offscreenImage, 0, 0, this);
      return true;
    }
    return true;
  }

  public void run()
  {
    // The worker keeps running only while it is the thread stored in the field. Setting the field
    // to null or to another thread makes it leave at these checks.
    while (Thread.currentThread() == thread) {
      if (thread == null)
        return;
      // repeat the pending action while the mouse button is held
      while (pressed && Thread.currentThread() == thread) {
        handleAction(lastEvent, pendingEventId);
        if (thread == null)
          return;
        try {
          // With 44 ms between repeats and a line step of 5, holding an arrow moves value by at
          // most about 114 units per second.
          Thread.sleep(44L);
        } catch (InterruptedException e) {
          System.out.println("PScrollbar.run e.sleep interrupted " + e.toString());
          thread = null;
          return;
        }
      }
    }

    // A newer worker may hold the field by now; only the worker stored there clears it.
    if (thread == Thread.currentThread())
      thread = null;
  }

  /**
   * A maximum of 1 or less disables the bar. setDimensions must come first because setThumbSize
   * derives the track from height and width.
   */
  public void setValues(int maximum, int value, int thumbSize) {
    this.maximum = maximum;
    this.value = value;
    if (this.maximum > 1)
      disabled = false;
    else
      disabled = true;
    setThumbSize(thumbSize);
  }

  // 601/602: step up/down, 603/604: block up/down
  private void handleAction(Event event, int id) {
    // Each branch changes value, recomputes the thumb, copies the image to the screen and reposts
    // the stored event under the action's id.
    int position;
    if (id == Event.SCROLL_LINE_DOWN) {
      // A line step of 5 is clamped at maximum; the up branch clamps at 0.
      value += scrollStep;
      if (value > maximum)
        value = maximum;
      updateSlider(false);
      Graphics graphics = getGraphics();
      if (offscreenImage != null)
        graphics.drawImage(offscreenImage, 0, 0, this);
      event.id = Event.SCROLL_LINE_DOWN;
      postEvent(event);
      return;
    }
    if (id == Event.SCROLL_LINE_UP) {
      value -= scrollStep;
      if (value < 0)
        value = 0;
      updateSlider(false);
      Graphics graphics = getGraphics();
      if (offscreenImage != null)
        graphics.drawImage(offscreenImage, 0, 0, this);
      event.id = Event.SCROLL_LINE_UP;
      postEvent(event);
      return;
    }
    if (id == Event.SCROLL_PAGE_UP) {
      // Page up snaps to the multiple of blockSize below value: with blockSize 50, 120 becomes 100
      // and 100 becomes 50. A value at maximum drops by a full block without snapping, and a value
      // of blockSize or less becomes 0.
      if (value - blockSize < 1) {
        value = 0;
      } else if (value != maximum) {
        position = 0;
        while (true) {
          position += blockSize;
          if (position == value) {
            value -= blockSize;
            break;
          }
          if (position > value) {
            value = (position - blockSize);
            break;
          }
        }
      } else {
        value -= blockSize;
      }updateSlider(false);
      Graphics graphics = getGraphics();
      if (offscreenImage != null)
        graphics.drawImage(offscreenImage, 0, 0, this);
      event.id = Event.SCROLL_PAGE_UP;
      postEvent(event);
    } else if (id == Event.SCROLL_PAGE_DOWN) {
      // Page down snaps to the next multiple of blockSize above value: with blockSize 50 and
      // maximum 300, both 120 and 100 become 150. If a full block would reach maximum, value
      // becomes maximum.
      if (value + blockSize > maximum - 1) {
        value = maximum;
      } else {
        position = 0;
        while (true) {
          position += blockSize;
          if (position == value) {
            value += blockSize;
            break;
          }
          if (position > value) {
            value = position;
            break;
          }
        }
      }
      updateSlider(false);
      Graphics graphics = getGraphics();
      if (offscreenImage != null)
        graphics.drawImage(offscreenImage, 0, 0, this);
      event.id = Event.SCROLL_PAGE_DOWN;
      postEvent(event);
    }
  }

  /**
   * Only one arrow is highlighted at a time, so at most one branch restores its normal colour.
   */
  private void clearArrowHover()
  {
    if (downHover) {
      drawButton(height - (width + 1), 2, arrowColor);
      Graphics graphics = getGraphics();
      if (offscreenImage != null)
        graphics.drawImage(offscreenImage, 0, 0, this);
      downHover = false;
    } else if (upHover) {
      drawButton(1, 1, arrowColor);
      Graphics graphics = getGraphics();
      if (offscreenImage != null)
        graphics.drawImage(offscreenImage, 0, 0, this);
      upHover = false;
    }
  }

  /**
   * Erases and redraws the thumb at its current position without recomputing that position.
   */
  private void redrawThumb() {
    if (disabled)
      return;
    graphics.setColor(backgroundColor);
    graphics.fillRect(0, (int)sliderPos, width, thumbLength);
    drawThumb((int)sliderPos);
  }

  /**
   * Erases the old thumb and restores the track under it, then places the thumb from value (value
   * * unitSize + width + 1) or from dragPos. The drag case reverses that mapping: with width 16,
   * trackLength 86 and maximum 50, dragPos 60 gives value (60-17)/86*50 = 25.
   */
  private void updateSlider(boolean dragging) {
    graphics.setColor(backgroundColor);
    graphics.fillRect(0, (int)sliderPos, width, thumbLength);
    drawTrack();
    if (!dragging) {
      sliderPos = unitSize;
      sliderPos *= value;
      sliderPos += (width + 1);
    } else {
      sliderPos = dragPos;
      value = (int)((sliderPos - (width + 1)) / trackLength * maximum);
    }
    if (disabled)
      return;
    drawThumb((int)sliderPos);
  }

  private void drawThumb(int y) {
    graphics.setColor(bgButtonColor);
    // The face is filled inside the bevel margin before the bevel is drawn over it.
    graphics.fillRect(2, y + 2, width - 3, thumbLength - 3);
    drawBevel(y, thumbLength - 1, false);
  }

  private void drawOffscreen(Graphics graphics) {
    if (offscreenImage != null)
      graphics.drawImage(offscreenImage, 0, 0, this);
  }

  /**
   * Uses width, height and colours from setDimensions. Until it runs, paint and the other screen
   * copies draw nothing because offscreenImage is null.
   */
  public void initBuffer() {
    setBackground(backgroundColor);
    offscreenImage = createImage(width, height);
    graphics = offscreenImage.getGraphics();
    graphics.setColor(backgroundColor);
    graphics.fillRect(0, 0, width, height);
    updateSlider(false);
    Color color = (disabled) ? disabledArrowColor : arrowColor;
    drawButton(1, 1, color);
    drawButton(height - (width + 1), 2, color);
    graphics.drawImage(offscreenImage, 0, 0, this);
  }

  private void drawLeftButton(int position, Color color) {
    drawButton(1, position, color);
  }

  private void drawRightButton(int position, Color color) {
    drawButton(height - (width + 1), position, color);
  }

  private void drawTrack() {
    // Centres a runner sliderWidth+1 pixels wide between the buttons, with outline lines on both
    // edges: width 16 and sliderWidth 4 give x 5 to 9.
    int x1 = width / 2 - sliderWidth / 2 - 1;
    int y1 = width + 1;
    int x2 = x1;
    int y2 = height - (width + 1 + 1);
    graphics.setColor(sliderInColor);
    graphics.fillRect(x1, y1, sliderWidth + 1, height - (width + 1) * 2);
    graphics.setColor(sliderOutColor);
    graphics.drawLine(x1, y1, x2, y2);
    graphics.drawLine(x1 + sliderWidth, y1, x1 + sliderWidth, y2);
  }

  private void drawArrow(int y, boolean up) {
    // The up arrow starts 6 pixels above the given y and the down arrow 5 below. While a press is
    // active, the arrow shifts one pixel right and down to look pushed.
    int x = width / 2 - 4;
    if (up)
      y -= 6;
    else
      y += 5;
    if (pressed) {
      x++;
      y++;
    }
    // Four lines shrinking by two pixels (6, 4, 2, 0) from base to tip form the triangle.
    int d = 6; int p = x;
    for (int i = 0; i < 4; i++) {
      graphics.drawLine(p, y, p + d, y);
      p++;
      if (up)
        y--;
      else
        y++;
      d -= 2;
    }
  }

  // which: 1 = up, 2 = down, 3 = up pressed, otherwise down pressed
  private void drawButton(int position, int which, Color color)
  {
    // The face is filled inside the bevel before the arrow and the border are drawn on top.
    graphics.setColor(bgButtonColor);
    graphics.fillRect(2, position + 2, width - 3, width - 3);
    graphics.setColor(color);
    if (which == 1) {
      drawArrow(width + 1, true);
      drawBevel(position, width - 1, false);
    } else if (which == 2) {
      drawArrow(height - (width + 1), false);
      drawBevel(position, width - 1, false);
    } else if (which == 3) {
      drawArrow(width + 1, true);
      drawBevel(position, width - 1, true);
    } else {
      drawArrow(height - (width + 1), false);
      drawBevel(position, width - 1, true);
    }
  }

  /**
   * With width 16, height 200 and thumbSize 80, trackLength is 200 - 34 - 80 = 86. A maximum of 50
   * gives unitSize 1.72, so value 10 puts the thumb top at 34.2. A maximum below 2 pins the thumb
   * to the top of the track.
   */
  private void setThumbSize(int thumbSize) {
    thumbLength = thumbSize;
    trackLength = (height - 2 * (width + 1) - thumbLength);
    if (maximum < 2) {
      unitSize = 0.0F;
      sliderPos = (width + 1);
    } else {
      unitSize = ((float) trackLength / maximum);
      sliderPos = (value * unitSize + (width + 1));
    }
  }

  /**
   * Copies the offscreen image to the screen; the Graphics passed in is not used.
   */
  public void paint(Graphics graphics) {
    Graphics g = getGraphics();
    if (offscreenImage != null)
      g.drawImage(offscreenImage, 0, 0, this);
  }

  private boolean isOverThumb(int x, int y) {
    if (x <= 0)
      return false;
    if (x > width)
      return false;
    if ((y < sliderPos) || (y >= sliderPos + thumbLength))
      return false;
    return true;
  }

  private boolean inThumbRange(int y) {
    if ((y < sliderPos) || (y >= sliderPos + thumbLength))
      return false;
    return true;
  }

  private boolean isWithinWidth(int x) {
    if (x < 0)
      return false;
    if (x > width)
      return false;
    return true;
  }

  private boolean isInBottomButton(int y) {
    if (y > height)
      return false;
    if (y < height - width)
      return false;
    return true;
  }

  /**
   * Returns true, which stops mouseMove from checking the arrows, while dragging or when the
   * pointer is over the thumb. The thumb is redrawn only on entering it, tracked by thumbHover;
   * leaving it resets the flag and returns false.
   */
  private boolean updateTrackHover(int x, int y) {
    if (dragging)
      return true;
    boolean overThumb;
    if (x <= 0) {
      overThumb = false;
    } else if (x > width) {
      overThumb = false;
    } else {
      overThumb = (y >= sliderPos) && (y < sliderPos + thumbLength);
    }if (overThumb) {
      if (thumbHover) {
        return true;
      }
      clearArrowHover();
      thumbHover = true;
      redrawThumb();
      Graphics graphics = getGraphics();
      if (offscreenImage != null)
        graphics.drawImage(offscreenImage, 0, 0, this);
      return true;
    }if (thumbHover)
      thumbHover = false;
    return false;
  }

  /**
   * The top button spans y 0..width and the bottom button height-width..height, and an already
   * highlighted button returns without redrawing. While pressed, entering the bottom button with
   * the top one held leaves it unhighlighted; otherwise the press starts repeating a line down
   * with a fresh worker, and the top button mirrors this.
   */
  private boolean updateButtonHover(int y) {
    boolean overButton;
    if (y < 0)
      overButton = false;
    else
      overButton = y <= width;
    if (!overButton) {
      if (y > height)
        overButton = false;
      else
        overButton = y >= height - width;
      if (!overButton) {
        return false;
      }
      if (downHover) {
        return true;
      }
      clearArrowHover();
      downHover = true;
      if (!pressed) {
        drawButton(height - (width + 1), 2, highlightArrowColor);
      } else if (pressedButton == 2) {
        downHover = false;
      } else {
        drawButton(height - (width + 1), 4, highlightArrowColor);
        pendingEventId = Event.SCROLL_LINE_DOWN;
        thread = null;
        startThread();
      }
      Graphics graphics = getGraphics();
      if (offscreenImage != null)
        graphics.drawImage(offscreenImage, 0, 0, this);
      return true;
    }
    if (upHover) {
      return true;
    }
    clearArrowHover();
    upHover = true;
    if (!pressed) {
      drawButton(1, 1, highlightArrowColor);
    } else if (pressedButton == 1) {
      upHover = false;
    } else {
      drawButton(1, 3, highlightArrowColor);
      pendingEventId = Event.SCROLL_LINE_UP;
      thread = null;
      startThread();
    }
    Graphics graphics = getGraphics();
    if (offscreenImage != null)
      graphics.drawImage(offscreenImage, 0, 0, this);
    return true;
  }

  /**
   * Draws a two-pixel frame over rows start to start+length across the full width. Raised puts the
   * light colour top and left and the dark colour bottom and right; sunken swaps them.
   */
  private void drawBevel(int start, int length, boolean sunken)
  {
    int end = width - 1;
    Color dark = bgButtonColor.darker().darker();
    Color light;
    // brighter() leaves white unchanged, so a fixed colour supplies the highlight when the button
    // colour is the Color.white constant itself.
    if (bgButtonColor == Color.white)
      light = ColorParser.parseColor("250:250:250");
    else {
      light = bgButtonColor.brighter();
    }
    for (int i = 0; i < 2; i++) {
      if (sunken)
        graphics.setColor(dark);
      else
        graphics.setColor(light);
      graphics.drawLine(i, start + i, end - i, start + i);
      graphics.drawLine(i, start + i, i, start + length - i);
      if (sunken)
        graphics.setColor(light);
      else {
        graphics.setColor(dark);
      }
      graphics.drawLine(i, start + length - i, end - i, start + length - i);
      graphics.drawLine(end - i, start + i, end - i, start + length - i);
    }
  }

  private void loadParameters() {
    // Each colour parameter goes through ColorParser and falls back to a default when absent.
    String color = applet.getParameter("scrollbar_bgbuttoncolor");
    if (color != null)
      bgButtonColor = ColorParser.parseColor(color);
    else
      bgButtonColor = Color.gray;
    color = applet.getParameter("scrollbar_mouseoutarrowcolor");
    if (color != null)
      arrowColor = ColorParser.parseColor(color);
    else
      arrowColor = Color.black;
    color = applet.getParameter("scrollbar_mouseoverarrowcolor");
    if (color != null)
      highlightArrowColor = ColorParser.parseColor(color);
    else
      highlightArrowColor = Color.yellow;
    color = applet.getParameter("scrollbar_bgcolor");
    if (color != null)
      backgroundColor = ColorParser.parseColor(color);
    else
      backgroundColor = Color.white;
    color = applet.getParameter("scrollbar_sliderunnerincolor");
    if (color != null)
      sliderInColor = ColorParser.parseColor(color);
    else
      sliderInColor = ColorParser.parseColor("120:140:120");
    color = applet.getParameter("scrollbar_sliderunneroutcolor");
    if (color != null)
      sliderOutColor = ColorParser.parseColor(color);
    else
      sliderOutColor = ColorParser.parseColor("160:160:120");
    color = applet.getParameter("scrollbar_sliderunnerwidth");
    if (color != null) {
      // Runner widths outside 2..12 fall back to 4; a non-numeric value makes Integer.parseInt
      // throw NumberFormatException.
      sliderWidth = Integer.parseInt(color);
      if ((sliderWidth < 2) || (sliderWidth > 12))
        sliderWidth = 4;
    }
    else {
      sliderWidth = 4;
    }color = applet.getParameter("scrollbar_disabledarrowcolor");
    if (color != null)
      disabledArrowColor = ColorParser.parseColor(color);
    else
      disabledArrowColor = Color.white;
  }
}
