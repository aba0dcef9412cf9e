/*
 * Starts a round in the emulator and drives it with keys, soft-key commands and list picks. It
 * then reads the game's state to check the aim, the shot info, the club list, the swing meter, the
 * options and scorecard screens, leaving the game, and the pause and destroy lifecycle. Public
 * fields are read directly and private ones through reflection. Each test gets a fresh MIDlet from
 * the setup method, which reaches the main form and starts a round, so every test begins aiming on
 * the first hole.
 */
package talbevel.golf;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;

import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;

import unnamed.MenuSprite;
import unnamed.PagedRowsPainter;

/** Jobs 4-7, 9-11, 14 and 16: the controls, menus and screens of a round. */
public class ControlsTest {
    /**
     * Reassigned in the scorecard test when a second device is started; from then on the helpers
     * act on the newest MIDlet.
     */
    private Emulator emulator;
    private GolfMidlet midlet;

    /**
     * JUnit runs this before every test; Emulator.start destroys the previous test's MIDlet first,
     * so no state carries over. Index 2 is the third round length on the main form.
     */
    @Before
    public void aimOnTheFirstHole() {
        emulator = Emulator.toMainMenu();
        midlet = emulator.midlet;
        emulator.play(2);
    }

    /**
     * Reads the shot-info sprite's private rows by reflection, in the order that the key 1 test
     * checks: stroke, pin, club, lie, hole and length.
     */
    private String[] shotInfo() {
        return (String[]) Emulator.field(MenuSprite.class, "items", midlet.logic.shotInfo);
    }

    /**
     * Copies every row's text so a whole menu can be compared in one array assertion; an empty
     * list gives an empty array.
     */
    private String[] rows(List list) {
        String[] rows = new String[list.size()];
        for (int i = 0; i < rows.length; i++) {
            rows[i] = list.getString(i);
        }
        return rows;
    }

    @Test
    public void arrowsPanTheMap() {
        // Both offsets are read before the key, so the checks compare the map and ball against
        // where they started.
        int top = midlet.logic.courseMap.bounds.y;
        int ball = midlet.logic.ball.bounds.y;
        emulator.key(Emulator.UP);
        // waitFor polls every 20 ms for up to 15 seconds, so the pan is seen once the game loop
        // has moved the map, not straight after the key press. The ball's offset must move by the
        // same 140 as the map's.
        emulator.waitFor("the map to pan", () -> midlet.logic.courseMap.bounds.y == top + 140);
        assertEquals(ball + 140, midlet.logic.ball.bounds.y);
        emulator.key(Emulator.DOWN);
        emulator.key(Emulator.DOWN);
        emulator.waitFor("the map to come back", () -> midlet.logic.courseMap.bounds.y == top);
    }

    @Test
    public void keys4And6TurnTheAim() {
        // In MIDP, key code 52 is the 4 key and 54 is the 6 key. The aim steps by 5 degrees and
        // wraps through % 360: from aim 0, key 4 gives 355, then two presses of 6 give 5.
        int aim = midlet.session.scores.aim;
        int end = midlet.logic.aimer.end.x;
        emulator.key(52);
        emulator.waitFor("the aim to turn", () -> midlet.session.scores.aim == (aim + 355) % 360);
        // The aimer's end point must move too, which shows the drawn aim line follows the angle
        // and not just the number.
        assertNotEquals(end, midlet.logic.aimer.end.x);
        emulator.key(54);
        emulator.key(54);
        emulator.waitFor("the aim to turn back", () -> midlet.session.scores.aim == (aim + 5) % 360);
    }

    @Test
    public void key1ShowsAndHidesTheShotInfoWhichAlsoHidesItself() {
        // The shot info is shown when the hole starts and hides by itself. The test waits for that
        // first, so the key 1 press (code 49) is seen to show it rather than hide it.
        emulator.waitFor("the shot info to hide itself", () -> !midlet.logic.shotInfo.visible);
        emulator.key(49);
        emulator.waitFor("the shot info", () -> midlet.logic.shotInfo.visible);
        String[] info = shotInfo();
        assertEquals("Stroke 1", info[0]);
        // The pin and hole lengths are matched by pattern: 3\d\d accepts any yardage from 300 to
        // 399.
        assertTrue(info[1], info[1].matches("   Pin 3\\d\\d yds"));
        assertEquals("Driver 275 yds", info[2]);
        assertEquals("Lie: Tee", info[3]);
        assertEquals("Hole 1  Par 4", info[4]);
        assertTrue(info[5], info[5].matches("    3\\d\\d yds"));
        emulator.key(49);
        emulator.waitFor("the shot info to hide", () -> !midlet.logic.shotInfo.visible);

        // Keeps swinging until the whole-course map gives way to the green view. The shot info's
        // frame is then sampled at one margin pixel: black (0) while it shows and white (0xFFFFFF)
        // once it has hidden itself, which proves the margin is repainted.
        emulator.playUntil(() -> !midlet.logic.wholeCourse);
        emulator.waitFor("the shot info's frame in the green view's margin", () -> Emulator.pixel(4, 60) == 0);
        emulator.waitFor("the shot info to hide itself and clear the margin", () -> Emulator.pixel(4, 60) == 0xFFFFFF);
    }

    @Test
    public void key3ListsTheClubsAndTheChosenOneIsUsed() {
        // Code 51 is the 3 key. The list must open with row 0, the driver, selected.
        emulator.key(51);
        emulator.waitFor("the club list", () -> emulator.current() instanceof List);
        List clubs = (List) emulator.current();
        assertEquals("Choose Club", clubs.getTitle());
        assertEquals(16, clubs.size());
        assertEquals("Driver 275 yds", clubs.getString(0));
        assertEquals("S Wedge 90 yds", clubs.getString(12));
        assertEquals("Putter 100 ft", clubs.getString(15));
        assertEquals(0, clubs.getSelectedIndex());

        // Row 4 is the 3 iron, and the test expects club 5 in the scores for it. The shot info's
        // club row must then follow the choice.
        emulator.select(4);
        emulator.waitFor("the canvas", () -> emulator.current() == midlet.gameCanvas);
        assertEquals(5, midlet.session.scores.club);
        assertEquals("3 Iron 197 yds", shotInfo()[2]);
    }

    @Test
    public void starOrACommandCancelsTheSwing() {
        emulator.waitFor("the shot info to hide itself", () -> !midlet.logic.shotInfo.visible);
        // Code 53 is the 5 key. The first press shows the power meter (session value 7), and *
        // returns to aiming (value 6) with the bar hidden.
        emulator.key(53);
        emulator.waitFor("the power meter", () -> midlet.session.value == 7 && midlet.logic.powerBar.visible);
        emulator.key(Emulator.STAR);
        emulator.waitFor("aiming again", () -> midlet.session.value == 6 && !midlet.logic.powerBar.visible);

        emulator.key(53);
        emulator.waitFor("the power meter", () -> midlet.session.value == 7);
        // A command during the swing also cancels it. The value is already 6 straight after the
        // Menu command, before the options list appears.
        emulator.command("Menu");
        assertEquals(6, midlet.session.value);
        emulator.waitFor("the options list", () -> emulator.current() instanceof List);
    }

    @Test
    public void theOptionsMenuOpensEachOfItsEntries() {
        emulator.key(48);
        emulator.waitFor("the options list", () -> emulator.current() instanceof List);
        List options = (List) emulator.current();
        assertEquals("Options", options.getTitle());
        assertArrayEquals(new String[] {"Shot Info", "Choose Club", "Scorecard", "Statistics", "How to Play",
                "Help", "Legal", "Credits"}, rows(options));
        // Back returns straight to the canvas, so this is checked without waiting.
        emulator.command("Back");
        assertSame(midlet.gameCanvas, emulator.current());

        // Rows 0 to 2 act on the game itself, so they have no alert title and hold null; rows 3 to
        // 7 open alerts whose titles are checked.
        String[] alerts = {null, null, null, "Statistics", "How to Play", "Help", "Legal", "Credits"};
        for (int row = 0; row < 8; row++) {
            // Read before the pick, so row 0 is seen to flip the shot info whichever way it was
            // showing.
            boolean infoShown = midlet.logic.shotInfo.visible;
            emulator.command("Menu");
            emulator.waitFor("the options list", () -> emulator.current() instanceof List);
            emulator.select(row);
            // Every branch must end on the canvas, because the next pass opens the options through
            // the canvas's Menu command.
            if (row == 0) {
                emulator.waitFor("the shot info to toggle", () -> midlet.logic.shotInfo.visible != infoShown);
            } else if (row == 1) {
                emulator.waitFor("the club list", () -> emulator.current() instanceof List
                        && ((List) emulator.current()).size() == 16);
                // The club list is left with Back; the size check of 16 tells it apart from the
                // options list, which is also a List.
                emulator.command("Back");
            } else if (row == 2) {
                emulator.waitFor("the scorecard", () -> midlet.logic.hasScorecard());
                emulator.command("Close");
                emulator.waitFor("the scorecard to close", () -> !midlet.logic.hasScorecard());
            } else {
                emulator.waitFor("the alert", () -> emulator.current() instanceof Alert);
                assertEquals(alerts[row], emulator.current().getTitle());
                emulator.dismiss();
            }
            emulator.waitFor("the canvas", () -> emulator.current() == midlet.gameCanvas);
        }
    }

    /** Opens the scorecard from the options menu, as key 0 and its third row do. */
    private void openScorecard() {
        // Code 48 is the 0 key.
        emulator.key(48);
        emulator.waitFor("the options list", () -> emulator.current() instanceof List);
        emulator.select(2);
        emulator.waitFor("the scorecard", () -> emulator.midlet.logic.hasScorecard());
    }

    @Test
    public void theScorecardPagesWithinItsRowsAndCloses() {
        openScorecard();
        // While the scorecard shows, Close is the canvas's only command; after closing, Menu and
        // Exit come back.
        assertArrayEquals(new String[] {"Close"}, Emulator.labels(midlet.gameCanvas));
        // The offsets expected after each key: DOWN three times gives 10, 12 and then 12 again,
        // and UP three times gives 3, 1 and then 1 again. So paging stops at 12 going down and at
        // 1 going up instead of leaving the rows.
        int[] pages = {10, 12, 12, 3, 1, 1};
        int[] keys = {Emulator.DOWN, Emulator.DOWN, Emulator.DOWN, Emulator.UP, Emulator.UP, Emulator.UP};
        for (int i = 0; i < keys.length; i++) {
            emulator.key(keys[i]);
            short page = (short) pages[i];
            // The offset field is a Short and is unboxed before being compared with the expected
            // page.
            emulator.waitFor("page " + page, () -> page == (Short) Emulator.field(PagedRowsPainter.class, "offset",
                    midlet.logic.scorecard));
        }
        emulator.command("Close");
        emulator.waitFor("the map", () -> !midlet.logic.hasScorecard() && midlet.logic.courseMap.visible);
        assertArrayEquals(new String[] {"Menu", "Exit"}, Emulator.labels(midlet.gameCanvas));

        // A canvas 208 high shows 12 rows a page; the last page still ends on row 21, the total.
        emulator = Emulator.toMainMenu("org/microemu/device/default/tall.xml");
        // The midlet field still points to the first MIDlet, which start has destroyed, so this
        // part reads the new one through tall.
        GolfMidlet tall = emulator.midlet;
        emulator.play(2);
        openScorecard();
        emulator.key(Emulator.DOWN);
        emulator.key(Emulator.DOWN);
        emulator.waitFor("the last page", () -> (Short) Emulator.field(PagedRowsPainter.class, "offset",
                tall.logic.scorecard) == 10);
        assertEquals(12, ((Short) Emulator.field(PagedRowsPainter.class, "rowCount", tall.logic.scorecard)).intValue());
    }

    @Test
    public void theLeftCommandAsksBeforeLeaving() {
        // Exit on the canvas asks first. No returns to the canvas still aiming (value 6), and Yes
        // ends the MIDlet, which destroyed detects once the bridge stops reporting it as current.
        emulator.command("Exit");
        Form ask = (Form) emulator.current();
        assertEquals("Leave the game?", ((StringItem) ask.get(0)).getText());
        emulator.command("No");
        assertSame(midlet.gameCanvas, emulator.current());
        assertEquals(6, midlet.session.value);

        emulator.command("Exit");
        emulator.command("Yes");
        emulator.waitFor("the MIDlet to end", emulator::destroyed);
    }

    @Test
    public void resumeKeepsTheGameLoopAndDestroyStopsIt() throws Exception {
        // The timer is private and is fetched by reflection. Pausing and resuming must keep the
        // same object, checked by identity, and a swing must still start afterwards.
        Object timer = Emulator.field(GolfMidlet.class, "timer", midlet);
        MIDletBridge.getMIDletAccess(midlet).pauseApp();
        MIDletBridge.getMIDletAccess(midlet).startApp();
        assertSame(timer, Emulator.field(GolfMidlet.class, "timer", midlet));
        emulator.waitFor("the shot info to hide itself", () -> !midlet.logic.shotInfo.visible);
        emulator.key(53);
        emulator.waitFor("the power meter", () -> midlet.session.value == 7);

        // After destroyApp the timer field is null. A key 5 press then given 300 ms must leave the
        // value at 7 and the meter stopped, which shows no game tick runs.
        midlet.destroyApp(true);
        assertEquals(null, Emulator.field(GolfMidlet.class, "timer", midlet));
        emulator.key(53);
        Emulator.pause(300);
        assertEquals("no tick runs", 7, midlet.session.value);
        assertFalse(midlet.logic.powerBar.isRunning());
    }
}
