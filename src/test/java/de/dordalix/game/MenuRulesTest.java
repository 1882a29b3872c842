/*
 * Checks the widget rules that the main menu relies on, under Robolectric with a new Canvas and a
 * 320 by 470 screen for each test. The tests cover ScrollPanel selection and scrolling,
 * ProgressBar stepping and tapping, PagedList paging, ToggleItem events, saving options and key
 * repeat. PagedList's private counters are read by reflection.
 */
package de.dordalix.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules the main menu's jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class MenuRulesTest {

    @Before
    public void newCanvas() {
        Assets.canvas = new Canvas(RuntimeEnvironment.getApplication());
        Assets.setScreenSize(320, 470);
    }

    private static LabeledWidget item(String text) {
        // Builds a menu entry on the shared icon and button sprites with a placeholder event.
        return new LabeledWidget(Assets.loadSprite(Assets.ICONS), 0, Assets.loadSprite(Assets.BUTTONS), text,
                new Event((short) 0), 20);
    }

    @Test
    public void scrollBySkipsItemsThatCannotTakeTheSelectionAndStaysWithinTheContent() {
        ScrollPanel panel = new ScrollPanel();
        for (int i = 0; i < 30; i++) panel.addItem(item("item " + i));
        ((Widget) panel.items.elementAt(1)).setEnabled(false);
        panel.addItem(new Label("not focusable"));
        Assets.canvas.add(panel);
        Widget first = (Widget) panel.items.elementAt(0);
        int top = first.getTop();
        assertTrue(panel.getHeight() < 30 * first.getHeight());
        panel.scrollDown();
        // One step from item 0 lands on item 2, skipping the disabled item, and the content does
        // not move because item 2 is still in view.
        assertEquals(2, panel.selectedIndex);
        assertEquals(top, first.getTop());
        for (int i = 0; i < 40; i++) panel.scrollDown();
        assertEquals(panel.items.size() - 1, panel.selectedIndex);
        Widget last = (Widget) panel.items.lastElement();
        // After running past the end, the last item sits flush with the panel's bottom and not
        // beyond it.
        assertEquals(panel.getTop() + panel.getHeight(), last.getTop() + last.getHeight());
        for (int i = 0; i < 40; i++) panel.scrollUp();
        assertEquals(0, panel.selectedIndex);
        assertEquals(top, first.getTop());
    }

    @Test
    public void progressBarStepsAndTapsWithinItsBounds() {
        ProgressBar bar = new ProgressBar(Assets.loadSprite(Assets.SLIDER), 1, 0, Assets.loadSprite(Assets.BUTTONS),
                0, 100, 97, "Volume", null);
        bar.step = 5;
        bar.setAction(new Event((short) 0));
        // From 97 with step 5, a step is capped at 100 instead of reaching 102, and a further step
        // leaves it at 100.
        bar.activateCurrent();
        assertEquals(100, bar.value);
        bar.activateCurrent();
        assertEquals(100, bar.value);
        // Twenty-five steps of 5 would take off 125, but the value stops at 0 after twenty of
        // them.
        for (int i = 0; i < 25; i++) bar.activateNext();
        assertEquals(0, bar.value);
        bar.setWidth(200);
        // With width 200, a tap 88 pixels past the 24-pixel inset is expected to land halfway
        // along, at value 50.
        bar.onPointerPressed(bar.getLeft() + 24 + 88, 0);
        assertEquals(50, bar.value);
    }

    @Test
    public void pagedListCountsPagesRoundingUpAndKeepsWithinThem() throws Exception {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < 60; i++) text.append("line ").append(i).append('\n');
        PagedList list = new PagedList(text.toString(), "T", new DPad(), 1);
        int perPage = (Integer) field(list, "linesPerPage");
        int pages = (Integer) field(list, "pageCount");
        // The expected page count is (60 + perPage) / perPage; with 13 lines a page that is 73 /
        // 13 = 5.
        assertEquals((60 + perPage) / perPage, pages);
        list.scrollUp();
        assertEquals(0, field(list, "pageIndex"));
        for (int i = 0; i < pages + 2; i++) list.activateCurrent();
        // Going forward more times than there are pages stops on the last page, and scrolling up
        // from the first page stays on page 0.
        assertEquals(pages - 1, field(list, "pageIndex"));
        PagedList single = new PagedList("short", "T", new DPad(), 1);
        // Text shorter than one page still counts as one page.
        assertEquals(1, field(single, "pageCount"));
    }

    private static Object field(Object owner, String name) throws Exception {
        java.lang.reflect.Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    @Test
    public void toggleFlipsAndPostsTheEventOfItsNewState() {
        Event off = new Event((short) 36, Boolean.FALSE), on = new Event((short) 36, Boolean.TRUE);
        ToggleItem toggle = new ToggleItem(Assets.loadSprite(Assets.ICONS), 2, 1, Assets.loadSprite(Assets.BUTTONS),
                "Sound", off, on, true, 20);
        // The toggle starts on, so the first fire posts the off event. The test expects the tick
        // that delivers this code-36 event to copy its Boolean into soundEnabled.
        Assets.options.soundEnabled = true;
        toggle.fire();
        Assets.canvas.tick();
        assertFalse(toggle.on);
        assertFalse(Assets.options.soundEnabled);
        toggle.fire();
        Assets.canvas.tick();
        assertTrue(Assets.options.soundEnabled);
    }

    @Test
    public void optionsAreSavedAndLoadedUnderOneKey() {
        Assets.options.load();
        // Before anything is saved, controls loads as -1. After that, sound, volume and controls
        // must all come back from one save and load.
        assertEquals(-1, Assets.options.controls);
        Assets.options.soundEnabled = false;
        Assets.options.volume.set(35);
        Assets.options.controls = 5;
        Assets.options.save();
        Assets.options.controls = 0;
        Assets.options.load();
        assertFalse(Assets.options.soundEnabled);
        assertEquals(35, Assets.options.volume.get());
        assertEquals(5, Assets.options.controls);
    }

    @Test
    public void heldArrowRepeatsAfterEightTicksEveryTwoUntilReleased() {
        final int[] calls = new int[2];
        Assets.canvas.upArrow = new Widget() {
            @Override
            void scrollUp() {
                calls[0]++;
            }

            @Override
            void pageUp() {
                calls[1]++;
            }
        };
        KeyEvent down = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP);
        // A key press scrolls once right away. The next 8 ticks only wait, and ticks 9 to 14 give
        // three page steps, one every second tick.
        Assets.canvas.onKeyDown(KeyEvent.KEYCODE_DPAD_UP, down);
        assertEquals(1, calls[0]);
        for (int i = 0; i < 8; i++) Assets.canvas.tick();
        assertEquals(0, calls[1]);
        for (int i = 0; i < 6; i++) Assets.canvas.tick();
        assertEquals(3, calls[1]);
        // After key-up, more ticks repeat nothing. The posted upPress and upRelease events are
        // expected to start and stop the same scroll and repeat as the key does.
        Assets.canvas.onKeyUp(KeyEvent.KEYCODE_DPAD_UP, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_UP));
        for (int i = 0; i < 6; i++) Assets.canvas.tick();
        assertEquals(3, calls[1]);
        Assets.post(Assets.upPress);
        Assets.canvas.tick();
        assertEquals(2, calls[0]);
        Assets.post(Assets.upRelease);
        for (int i = 0; i < 12; i++) Assets.canvas.tick();
        assertEquals(3, calls[1]);
    }
}
