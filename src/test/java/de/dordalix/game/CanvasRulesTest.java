/*
 * Checks, under Robolectric with a new Assets.canvas for each test, the rules for queued events,
 * touch dispatch, DirtyRect growth and overlap, and text wrapping in Label and TextFont. Recorder
 * is a square widget that writes each event it handles and each press into the shared log, so the
 * tests compare the log with the expected order.
 */
package de.dordalix.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import java.util.Vector;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules the start-up jobs rest on: events, hit testing, dirty areas and text wrapping. */
@RunWith(RobolectricTestRunner.class)
public class CanvasRulesTest {

    private final StringBuilder log = new StringBuilder();

    private class Recorder extends Widget {
        final String name;

        Recorder(String name, int x, int y, int size) {
            this.name = name;
            left = x;
            top = y;
            width = size;
            height = size;
            setPressAction(new Event((short) 0));
        }

        @Override
        void handleEvent(Event event) {
            log.append(name).append(event.code).append(' ');
        }

        @Override
        boolean onPointerPressed(int x, int y) {
            log.append("press ").append(name);
            return true;
        }
    }

    @Before
    public void newCanvas() {
        // Each test gets its own Canvas, so widgets and queued events from one test cannot reach
        // the next.
        Assets.canvas = new Canvas(RuntimeEnvironment.getApplication());
    }

    private static Event to(Widget widget, int code) {
        // Builds event 53 with a target widget and an inner event; the first test expects tick to
        // pass the inner event to that widget's handleEvent.
        return new Event((short) 53, new Object[] { widget, new Event((short) code) });
    }

    @Test
    public void eventsWaitForTheTickAndRunInOrderThrough29And53() {
        Recorder a = new Recorder("a", 0, 0, 1);
        Assets.post(to(a, 1));
        Assets.post(new Event((short) 29, new Event[] { to(a, 2), to(a, 3) }));
        Assets.post(new Event[] { to(a, 4), null });
        // Posting runs nothing: the log stays empty until tick. Tick then delivers the events in
        // the order they were posted, opens event 29's array in place and skips the null entries.
        Assets.post((Event) null);
        assertEquals("", log.toString());
        Assets.canvas.tick();
        assertEquals("a1 a2 a3 a4 ", log.toString());
    }

    @Test
    public void touchGoesToTheTopmostEnabledWidgetUnderThePoint() {
        Recorder under = new Recorder("under", 0, 0, 50);
        Recorder over = new Recorder("over", 10, 10, 50);
        Recorder elsewhere = new Recorder("elsewhere", 100, 100, 50);
        Assets.canvas.add(under);
        Assets.canvas.add(over);
        Assets.canvas.add(elsewhere);
        // over (10 to 60) and under (0 to 50) both cover (20, 20). The one added later gets the
        // press, and once it is disabled the touch falls through to the one below.
        touch(20, 20);
        assertEquals("press over", log.toString());
        log.setLength(0);
        over.setEnabled(false);
        touch(20, 20);
        assertEquals("press under", log.toString());
    }

    private void touch(int x, int y) {
        long t = SystemClock.uptimeMillis();
        Assets.canvas.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        Assets.canvas.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void dirtyRectGrowsToCoverAndOverlapsExcludeEdges() {
        DirtyRect rect = new DirtyRect();
        // A zero-width area adds nothing. Then (10, 20, 5, 5) and (0, 30, 2, 2) grow the box to x
        // 0 to 15 and y 20 to 32, which gives width 15 and height 12.
        rect.add(10, 10, 0, 5);
        assertEquals(0, rect.width);
        rect.add(10, 20, 5, 5);
        rect.add(0, 30, 2, 2);
        assertEquals(0, rect.x);
        assertEquals(20, rect.y);
        assertEquals(15, rect.width);
        assertEquals(12, rect.height);
        assertTrue(rect.intersects(14, 31, 10, 10));
        // x 15 is exactly the right edge, so areas that only touch do not count as overlapping,
        // while x 14 does.
        assertFalse(rect.intersects(15, 20, 10, 10));
        assertFalse(DirtyRect.overlaps(0, 0, 10, 10, 0, 10, 10, 10));
    }

    @Test
    public void labelWrapsToItsWidthAndFitsUnwrappedText() {
        TextFont font = Assets.loadFont(Assets.fontBody);
        Label label = new Label("one two three");
        assertEquals(font.getHeight(), label.getHeight());
        assertEquals(font.stringWidth("one two three"), label.getWidth());
        // One pixel more than "one two" lets those two words share a line, so "three" moves to a
        // second line and the height doubles.
        label.setWidth(font.stringWidth("one two") + 1);
        assertEquals(2 * font.getHeight(), label.getHeight());
        assertEquals(font.stringWidth("one two") + 1, label.getWidth());
        // setText with an unlimited width fits the label to the new text again, in both height and
        // width.
        label.setText("a b", Integer.MAX_VALUE);
        assertEquals(font.getHeight(), label.getHeight());
        assertEquals(font.stringWidth("a b"), label.getWidth());
    }

    @Test
    public void textFontWrapsAtSpacesNewlinesAndCutsLongWords() {
        TextFont font = Assets.loadFont(Assets.fontBody);
        int width = font.stringWidth("aaaa bbbb");
        // The "\n\n" makes an empty paragraph, which becomes the empty third line. The twenty d's
        // are wider than the line, so they are cut into pieces that each fit and join back into
        // the word.
        Vector lines = font.wrap("aaaa bbbb cccc\n\ndddddddddddddddddddd", width);
        assertEquals("aaaa bbbb", lines.elementAt(0));
        assertEquals("cccc", lines.elementAt(1));
        assertEquals("", lines.elementAt(2));
        for (int i = 3; i < lines.size(); i++) {
            assertTrue(font.stringWidth((String) lines.elementAt(i)) <= width);
        }
        assertEquals("dddddddddddddddddddd", String.join("", lines.subList(3, lines.size())));
    }
}
