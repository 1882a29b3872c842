/*
 * Runs the game's one Android view. Widgets are laid out, ticked and painted in the order they
 * were added, and touches test them from last to first. Posted events wait in a queue that each
 * tick swaps out and dispatches. After display, reload ticks and re-posts refresh every 50 ms.
 * Each tick dispatches events, repeats a held arrow key, ticks the widgets and paints the dirty
 * area into an off-screen bitmap, which onDraw copies to the screen. Map sprites take a separate
 * path: drawSprite and addPart queue pooled DrawItems into per-column strips, which flush sorts
 * and draws.
 */
package de.dordalix.game;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import java.util.Vector;

/**
 * The one view of the game: holds the shown widgets, queues and dispatches events, routes keys
 * and touches, ticks every 50 ms and paints the dirty area into its own bitmap.
 */
public final class Canvas extends View {

    /**
     * With 50 ms ticks, a held arrow first repeats at heldTicks 10, which is (10 - 8) % 2 == 0, so
     * about 500 ms after the press. It then repeats every 2 ticks, at 12, 14 and so on.
     */
    private static final int REPEAT_DELAY = 8;
    private static final int REPEAT_RATE = 2;

    // Key owners: FIRE, soft left, soft right, UP, DOWN, LEFT, RIGHT.
    Widget main, upArrow, downArrow, left, right, leftArrow, rightArrow;

    // Draw list of the map: one Vector of DrawItems per strip of Game.stripWidth pixels.
    int originX;
    /**
     * The array stays empty until Game.paint sizes it. With no strips, drawSprite's last is -1, so
     * nothing gets queued.
     */
    Vector[] strips = new Vector[0];
    final DrawItem.Pool itemPool = new DrawItem.Pool();

    private final Vector widgets = new Vector();
    private Vector queue = new Vector();
    private final DirtyRect dirty = new DirtyRect();
    private final RefreshTask refresh = new RefreshTask(this);
    Widget shown;
    private Widget touched;
    private boolean modal;
    /**
     * A value of -1 means no arrow is held; otherwise it holds the arrow key code counting toward
     * repeat.
     */
    private int heldKey = -1;
    private int heldTicks;
    /**
     * Counts the splash screens shown so far; event 2 moves it from 0 up to 2.
     */
    private byte splash;
    private Bitmap buffer;

    public Canvas(Context context) {
        super(context);
        setFocusable(true);
        setFocusableInTouchMode(true);
        // These are the display's full size. onSizeChanged later replaces them with the view's
        // real size.
        Assets.setScreenSize(getResources().getDisplayMetrics().widthPixels,
                getResources().getDisplayMetrics().heightPixels);
    }

    void add(Widget widget) {
        if (widget == null) return;
        // attach runs before the widget joins the list. Game.attach adds its own widgets there, so
        // they land after it in the list and are painted over it.
        widget.attach();
        widgets.addElement(widget);
        markAll();
    }

    void add(Widget parent, Widget widget) {
        if (widget == null) return;
        // The parent is set before add, so attach and paintDirty's scroll-panel clipping can
        // already see it.
        widget.setParent(parent);
        add(widget);
    }

    void remove(Widget widget) {
        if (widget == null) return;
        widget.detach();
        widgets.removeElement(widget);
        markAll();
    }

    void show(Widget widget) {
        // Every old widget's references are cleared, and the key owners, touch target and held key
        // are reset. This way nothing from the previous screen keeps input. The new widget is laid
        // out only after attach, so any children it added exist to be positioned.
        for (int i = 0; i < widgets.size(); i++) {
            ((Widget) widgets.elementAt(i)).clearReferences();
        }
        widgets.removeAllElements();
        main = upArrow = downArrow = left = right = leftArrow = rightArrow = null;
        touched = null;
        heldKey = -1;
        shown = widget;
        add(widget);
        widget.layout();
    }

    void markDirty(int x, int y, int width, int height) {
        dirty.add(x, y, width, height);
    }

    private void markAll() {
        dirty.add(0, 0, Assets.screenWidth, Assets.screenHeight);
    }

    void post(Event event) {
        // Nothing is checked here; Assets.post filters out nulls.
        queue.addElement(event);
    }

    void setModal(boolean value) {
        // While modal, reload skips tick, so posted events pile up and nothing repaints until this
        // is cleared.
        modal = value;
    }

    void display() {
        ((Activity) getContext()).setContentView(this,
                new ViewLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        requestFocus();
        // Removing the pending refresh first keeps a second display call from running two loops.
        removeCallbacks(refresh);
        postDelayed(refresh, 50);
    }

    /** One step of the loop: ticks unless modal, then comes back in 50 ms. */
    void reload() {
        if (!modal) tick();
        postDelayed(refresh, 50);
    }

    void tick() {
        Vector events = queue;
        // The queue is swapped before dispatch, so events posted while dispatching go to the fresh
        // queue and run next tick. The list being iterated never changes.
        queue = new Vector();
        for (int i = 0; i < events.size(); i++) {
            dispatch((Event) events.elementAt(i));
        }
        // heldTicks counts only while a key is held; the && stops the increment otherwise.
        if (heldKey >= 0 && ++heldTicks > REPEAT_DELAY && (heldTicks - REPEAT_DELAY) % REPEAT_RATE == 0) {
            repeat(heldKey);
        }
        // A snapshot is taken so widgets added or removed during onTick do not disturb this loop.
        Object[] list = widgets.toArray();
        for (int i = 0; i < list.length; i++) {
            ((Widget) list[i]).onTick();
        }
        paintDirty();
    }

    private void paintDirty() {
        // Nothing is painted before onSizeChanged has made the buffer, or when the dirty area is
        // empty.
        if (buffer == null || dirty.width <= 0 || dirty.height <= 0) return;
        Graphics g = new Graphics(new android.graphics.Canvas(buffer), buffer.getWidth(), buffer.getHeight());
        g.setClip(dirty.x, dirty.y, dirty.width, dirty.height);
        g.setColor(0);
        // Only the dirty area is cleared to colour 0 and redrawn; the rest of the buffer keeps its
        // earlier pixels.
        g.fillRect(dirty.x, dirty.y, dirty.width, dirty.height);
        Object[] list = widgets.toArray();
        for (int i = 0; i < list.length; i++) {
            Widget widget = (Widget) list[i];
            // Disabled widgets neither paint here nor take touches in onTouchEvent.
            if (!widget.isEnabled()) continue;
            // What lies in a scrolling panel shows only inside it.
            for (Widget panel = widget.parent; panel != null; panel = panel.parent) {
                if (panel instanceof ScrollPanel) {
                    g.clipRect(panel.left, panel.top, panel.width, panel.height);
                    break;
                }
            }
            widget.paint(g);
            // The clip goes back to the dirty area after each widget, so one widget's scroll-panel
            // clip never reaches the next.
            g.setClip(dirty.x, dirty.y, dirty.width, dirty.height);
        }
        // The dirty area is emptied, and invalidate asks Android to call onDraw with the new
        // buffer.
        dirty.width = 0;
        dirty.height = 0;
        invalidate();
    }

    void dispatch(Event event) {
        switch (event.code) {
        case 2:
            // The first two events of code 2 show SplashScreen 1 and then 2, each carrying another
            // code 2 event. The third shows HelpScreen if controls are still below 0. A code 2
            // event while HelpScreen is shown goes to MainMenu.
            if (splash < 2) {
                show(new SplashScreen(++splash, new Event((short) 2)));
            } else if (Assets.options.controls < 0 && !(shown instanceof HelpScreen)) {
                show(new HelpScreen());
            } else {
                show(new MainMenu());
            }
            break;
        case 3:
            press((Integer) event.data);
            break;
        case 4:
            // Only a release of the held key stops the repeat; releasing any other key leaves it
            // running.
            if (heldKey == (Integer) event.data) heldKey = -1;
            break;
        case 7:
            press(KeyEvent.KEYCODE_MENU);
            break;
        case 8:
            press(KeyEvent.KEYCODE_BACK);
            break;
        case 29:
            Event[] events = (Event[]) event.data;
            // Each inner event is dispatched at once, in array order, not queued.
            for (int i = 0; i < events.length; i++) dispatch(events[i]);
            break;
        case 31:
            // The chosen controls are saved straight away.
            Assets.options.controls = (Byte) event.data;
            Assets.options.save();
            break;
        case 32:
            // The controls panel's items post it bare: the shown main menu takes it.
            shown.handleEvent(event);
            break;
        case 33:
            // The bar's two events lead to case 34, which finishes the activity, and case 35,
            // which returns to the main menu.
            show(new ButtonBar(Strings.get(8), new Event((short) 34), new Event((short) 35)));
            break;
        case 34:
            ((Activity) getContext()).finish();
            break;
        case 35:
            show(new MainMenu());
            break;
        case 36:
            Assets.options.soundEnabled = (Boolean) event.data;
            break;
        case 46:
            Game.newGame();
            break;
        case 48:
            Game.load((Object[]) event.data);
            break;
        case 50:
            Assets.options.volume.set((Integer) event.data);
            break;
        case 51:
            Assets.options.save();
            break;
        case 53:
            Object[] pair = (Object[]) event.data;
            ((Widget) pair[0]).handleEvent((Event) pair[1]);
            break;
        default:
            break;
        }
    }

    /** A key goes down: the owner of its slot acts, and an arrow starts to count for repeat. */
    private void press(int key) {
        // FIRE, MENU and BACK return before heldKey is set, so they never repeat. Arrows set it
        // even when their slot has no owner.
        switch (key) {
        case KeyEvent.KEYCODE_DPAD_CENTER:
        case KeyEvent.KEYCODE_ENTER:
            if (main != null) main.fire();
            return;
        case KeyEvent.KEYCODE_MENU:
            if (left != null) left.firePress();
            return;
        case KeyEvent.KEYCODE_BACK:
            if (right != null) right.fireRelease();
            return;
        case KeyEvent.KEYCODE_DPAD_UP:
            if (upArrow != null) upArrow.scrollUp();
            break;
        case KeyEvent.KEYCODE_DPAD_DOWN:
            if (downArrow != null) downArrow.scrollDown();
            break;
        case KeyEvent.KEYCODE_DPAD_LEFT:
            if (leftArrow != null) leftArrow.activateNext();
            break;
        case KeyEvent.KEYCODE_DPAD_RIGHT:
            if (rightArrow != null) rightArrow.activateCurrent();
            break;
        default:
            return;
        }
        heldKey = key;
        heldTicks = 0;
    }

    private void repeat(int key) {
        // press sets heldKey only for the four arrows, so any key that is not up, down or left
        // here is right.
        Widget owner = key == KeyEvent.KEYCODE_DPAD_UP ? upArrow
                : key == KeyEvent.KEYCODE_DPAD_DOWN ? downArrow
                : key == KeyEvent.KEYCODE_DPAD_LEFT ? leftArrow : rightArrow;
        if (owner == null) return;
        if (key == KeyEvent.KEYCODE_DPAD_UP) owner.pageUp();
        else if (key == KeyEvent.KEYCODE_DPAD_DOWN) owner.pageDown();
        else if (key == KeyEvent.KEYCODE_DPAD_LEFT) owner.activatePrev();
        else owner.activateSelected();
    }

    private static boolean isGameKey(int key) {
        // The range test covers the four arrows, whose codes are consecutive in KeyEvent from
        // DPAD_UP to DPAD_RIGHT.
        return key == KeyEvent.KEYCODE_DPAD_CENTER || key == KeyEvent.KEYCODE_ENTER || key == KeyEvent.KEYCODE_MENU
                || key == KeyEvent.KEYCODE_BACK || (key >= KeyEvent.KEYCODE_DPAD_UP && key <= KeyEvent.KEYCODE_DPAD_RIGHT);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Keys that are not game keys get View's default handling.
        if (!isGameKey(keyCode)) return super.onKeyDown(keyCode, event);
        // The system's own auto-repeats are ignored; repeating comes only from tick's timer.
        if (event.getRepeatCount() == 0) press(keyCode);
        return true;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (!isGameKey(keyCode)) return super.onKeyUp(keyCode, event);
        if (keyCode == heldKey) heldKey = -1;
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();
        switch (event.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            touched = null;
            // The last-added widget is tested first. The first enabled one under the point whose
            // onPointerPressed returns true takes the whole gesture.
            for (int i = widgets.size() - 1; i >= 0; i--) {
                Widget widget = (Widget) widgets.elementAt(i);
                if (widget.isEnabled() && DirtyRect.overlaps(widget.left, widget.top, widget.width, widget.height, x, y, 1, 1)
                        && widget.onPointerPressed(x, y)) {
                    touched = widget;
                    break;
                }
            }
            break;
        case MotionEvent.ACTION_MOVE:
            // Moves and the release go to the widget that took the press, even when the pointer
            // has left it.
            if (touched != null) touched.onPointerMoved(x, y);
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            if (touched != null) touched.onPointerReleased(x, y);
            touched = null;
            break;
        default:
            break;
        }
        return true;
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        Assets.setScreenSize(width, height);
        // Each side is at least 1, because Bitmap.createBitmap rejects a width or height of 0.
        buffer = Bitmap.createBitmap(Math.max(width, 1), Math.max(height, 1), Bitmap.Config.ARGB_8888);
        if (shown != null) {
            // The screen first, then what it holds, which may lay out from the screen's hints.
            shown.layout();
            for (int i = 0; i < widgets.size(); i++) {
                if (widgets.elementAt(i) != shown) ((Widget) widgets.elementAt(i)).layout();
            }
        }
        // A new buffer holds nothing yet, so the whole screen is marked dirty and painted at once.
        markAll();
        paintDirty();
    }

    @Override
    protected void onDraw(android.graphics.Canvas canvas) {
        if (buffer != null) canvas.drawBitmap(buffer, 0, 0, null);
    }

    @Override
    protected ContextMenu.ContextMenuInfo getContextMenuInfo() {
        return new ContextInfo(this, 0, 0);
    }

    /** Queues the sprite into every strip that it covers. */
    void drawSprite(Sprite sprite, int x, int y, int sortY, int frame, int transform) {
        // Example with stripWidth 16 and originX 0: x 20 and width 30 give first = 20 / 16 = 1 and
        // last = 49 / 16 = 3. That queues one pooled item in each of strips 1, 2 and 3, which
        // flush clips to its own strip. Both ends are clamped to the existing strips.
        int first = Math.max((x - originX) / Game.stripWidth, 0);
        int last = Math.min((x + sprite.getWidth() - 1 - originX) / Game.stripWidth, strips.length - 1);
        for (int column = first; column <= last; column++) {
            strips[column].addElement(itemPool.obtain(sprite, x, y, sortY, frame, transform));
        }
    }

    /** Draws each strip's items, ordered by sortY and then baseY, clipped to the strip; empties the strips. */
    void flush(Graphics g) {
        android.graphics.Rect clip = new android.graphics.Rect(g.clip);
        for (int column = 0; column < strips.length; column++) {
            Vector strip = strips[column];
            // The sort is ascending by sortY, then by baseY, which obtain sets to y. Later items
            // are drawn over earlier ones, so a larger sortY appears in front.
            strip.sort((a, b) -> ((DrawItem) a).sortY != ((DrawItem) b).sortY ? ((DrawItem) a).sortY - ((DrawItem) b).sortY
                    : ((DrawItem) a).baseY - ((DrawItem) b).baseY);
            // Each strip starts from the incoming clip, then narrows it to its own column.
            g.setClip(clip.left, clip.top, clip.width(), clip.height());
            g.clipRect(originX + column * Game.stripWidth, clip.top, Game.stripWidth, clip.height());
            for (int i = 0; i < strip.size(); i++) {
                DrawItem item = (DrawItem) strip.elementAt(i);
                item.sprite.setFrame(item.frame);
                item.sprite.transform = item.transform;
                item.sprite.setPosition(item.x, item.y);
                item.sprite.draw(g);
                // The sprites come from the shared cache in Assets, so the transform is reset
                // before anyone else draws them.
                item.sprite.transform = 0;
                // Each item goes back to the pool once drawn, and the strip is emptied, so every
                // paint rebuilds the draw list from scratch.
                itemPool.free(item);
            }
            strip.removeAllElements();
        }
        g.setClip(clip.left, clip.top, clip.width(), clip.height());
    }

    /** Queues the half of the sprite that lies in the strip at partX. */
    void addPart(Sprite sprite, int x, int y, int sortY, int frame, int transform, int partX) {
        // Only the single strip that holds partX gets the item; a column outside the strips drops
        // it.
        int column = (partX - originX) / Game.stripWidth;
        if (column >= 0 && column < strips.length) {
            strips[column].addElement(itemPool.obtain(sprite, x, y, sortY, frame, transform));
        }
    }
}
