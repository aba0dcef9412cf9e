/*
 * Plays rounds in the emulator from the Play command on the main form: the hole intro, a tee shot
 * and its landing message, a water penalty, holing out and moving on, the end of a one-hole round,
 * and a course file that fails to load. Other tests call the course logic directly: they classify
 * points on the first hole, fly wedge shots in set winds and measure angles. Every test builds its
 * own emulator, and Emulator.start destroys the previous MIDlet first.
 */
package talbevel.golf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.StringItem;

import org.junit.Test;

import unnamed.CourseScreen;
import unnamed.GameState;
import unnamed.HelpText;
import unnamed.Move;
import unnamed.Point;
import unnamed.Scoreboard;
import unnamed.SettingsForm;
import unnamed.ShotPath;

/** Jobs 3, 8, 13 and 15: a round from Play to its end, and the rules of the course data. */
public class RoundTest {
    /**
     * Row indices of the round-length group on the main form, as play and setSelectedIndex take
     * them.
     */
    private static final int ONE_HOLE = 0, THREE_HOLES = 1, FRONT_NINE = 2;

    private Emulator emulator;

    @Test
    public void playShowsTheHoleIntroThenTheBallAtTheTee() {
        emulator = Emulator.toMainMenu();
        GolfMidlet midlet = emulator.midlet;
        midlet.setupScreen.roundGroup.setSelectedIndex(FRONT_NINE, true);
        emulator.command("Play");
        // The settings form is also a Form, so it is excluded to wait for the intro. The intro
        // shows the hole name at item 1, the HelpText note at item 3 and a gauge at item 4.
        emulator.waitFor("the intro form", () -> emulator.current() instanceof Form
                && !(emulator.current() instanceof SettingsForm));
        Form intro = (Form) emulator.current();
        assertEquals("Hole 1", ((StringItem) intro.get(1)).getText());
        assertEquals("A creek crosses the fairway.", ((StringItem) intro.get(3)).getText());
        assertTrue(intro.get(4) instanceof Gauge);

        emulator.waitForAim();
        CourseScreen logic = midlet.logic;
        GameState hole = midlet.session.scores.owner.courseData;
        assertTrue("the course map shows", logic.wholeCourse && logic.courseMap.visible);
        // When aiming starts, the ball's origin must be the hole's tee position, with the map,
        // ball, wind label and shot info all shown.
        assertEquals(hole.ball.x, midlet.session.scores.origin.x);
        assertEquals(hole.ball.y, midlet.session.scores.origin.y);
        assertTrue(logic.ball.visible && logic.windLabel.visible && logic.shotInfo.visible);
        assertTrue(midlet.session.isAiming());
    }

    @Test
    public void theIntroFormsLeftCommandAsksUntilAnswered() {
        emulator = Emulator.toMainMenu();
        emulator.command("Play");
        emulator.waitFor("the intro form", () -> emulator.current() instanceof Form
                && !(emulator.current() instanceof SettingsForm));
        // Exit on the intro opens the confirm form. The one-second pause shows the hole keeps
        // loading without replacing it, and No then leads on to aiming.
        emulator.command("Exit");
        Form ask = (Form) emulator.current();
        assertEquals("Leave the game?", ((StringItem) ask.get(0)).getText());
        Emulator.pause(1000);
        assertSame("the hole loads behind it", ask, emulator.current());
        emulator.command("No");
        emulator.waitForAim();
    }

    /** Tees off on the first hole with the given power and waits for the landing message. */
    private Point teeOff(int power) {
        emulator = Emulator.toMainMenu();
        emulator.play(FRONT_NINE);
        // Copied before the swing, because the landing moves the origin; callers compare the new
        // origin with it.
        Point tee = new Point(emulator.midlet.session.scores.origin);
        emulator.swing(power);
        emulator.waitFor("the landing message", () -> emulator.midlet.session.value == 13);
        return tee;
    }

    @Test
    public void aSwingMovesTheBallAndTellsTheLie() {
        Point tee = teeOff(50);
        GolfMidlet midlet = emulator.midlet;
        Point landed = new Point(midlet.session.scores.origin);
        // A half-power drive must travel more than 300 units in y from the tee.
        assertTrue(landed.y > tee.y + 300);
        assertTrue(midlet.logic.messages.visible);
        String lie = Scoreboard.lieName(midlet.session.scores.category);
        // The message is the yardage, then "Lie: " and the name that lieName gives for the
        // landing's category.
        assertTrue(emulator.message(), emulator.message().matches("\\d+ yds / Lie: " + lie));

        // FIRE dismisses the message. Exactly one stroke is counted and the next shot starts from
        // the landing point.
        emulator.key(Emulator.FIRE);
        emulator.waitForAim();
        assertEquals(1, midlet.session.scores.strokes);
        assertEquals(landed.x, midlet.session.scores.origin.x);
        assertEquals(landed.y, midlet.session.scores.origin.y);
    }

    @Test
    public void aDriveIntoTheCreekCostsAStrokeFromTheTee() {
        // Full power carries into the first hole's creek: the penalty brings the strokes to 2, and
        // the ball goes back to the tee.
        Point tee = teeOff(100);
        assertEquals(2, emulator.midlet.session.scores.strokes);
        assertEquals("Water Hazard / One stroke added", emulator.message());
        assertEquals(tee.x, emulator.midlet.session.scores.origin.x);
        assertEquals(tee.y, emulator.midlet.session.scores.origin.y);
    }

    @Test
    public void holingOutStartsTheNextHole() {
        emulator = Emulator.toMainMenu();
        GolfMidlet midlet = emulator.midlet;
        emulator.play(THREE_HOLES);
        int hole = midlet.session.cardIndex;
        int strokes = emulator.holeOut();
        // The expected message comes from strokes minus par. For example, 5 strokes on a par 4
        // give diff 1, results[4] "Bogey" and "+1 after 1". Diffs outside -3 to 3 print as signed
        // numbers, and 1 stroke two under par reads "Hole in One!".
        int diff = strokes - HelpText.pars[hole - 1];
        String[] results = {"Albatross", "Eagle", "Birdie", "Par", "Bogey", "Double Bogey", "Triple Bogey"};
        String result = strokes == 1 && diff == -2 ? "Hole in One!"
                : diff >= -3 && diff <= 3 ? results[diff + 3] : (diff > 0 ? "+" : "") + diff;
        String round = (diff == 0 ? "Even" : (diff > 0 ? "+" : "") + diff) + " after 1";
        assertEquals(result + " / Round: " + round, emulator.message());
        emulator.waitForAim();
        // hole % 18 + 1 wraps the hole number, so hole 18 is followed by hole 1.
        assertEquals(hole % 18 + 1, midlet.session.cardIndex);
        // The finished hole's strokes move into the total and the hole counter starts again from
        // 0.
        assertEquals(strokes, midlet.session.scores.total);
        assertEquals(0, midlet.session.scores.strokes);
    }

    @Test
    public void aOneHoleRoundEndsOnTheScorecardAndQuitsToTheMainForm() {
        emulator = Emulator.toMainMenu();
        GolfMidlet midlet = emulator.midlet;
        emulator.play(ONE_HOLE);
        int hole = midlet.session.cardIndex;
        int strokes = emulator.holeOut();
        // After a one-hole round the end message shows (value 16). Key 5 then brings the
        // scorecard, which holds the strokes just played.
        emulator.waitFor("the end message", () -> midlet.session.value == 16);
        assertTrue(midlet.logic.messages.visible);

        emulator.key(53);
        emulator.waitFor("the scorecard", () -> midlet.logic.hasScorecard());
        assertEquals(strokes, midlet.session.scores.cardValues[hole - 1]);
        // Quit returns to the settings form with the scorecard removed, and a new round must start
        // with a total of 0.
        emulator.command("Quit");
        emulator.waitFor("the main menu form", () -> emulator.current() instanceof SettingsForm);
        assertFalse(midlet.logic.hasScorecard());
        emulator.play(THREE_HOLES);
        assertEquals(0, midlet.session.scores.total);
    }

    @Test
    public void aCourseThatCannotLoadShowsTheErrorForm() throws Exception {
        // Renames the course resource so loading fails, and renames it back in finally so later
        // tests find it even if this one fails.
        File course = new File(getClass().getResource("/talbevel/golf/res/course/i1").toURI());
        File hidden = new File(course.getPath() + ".hidden");
        assertTrue(course.renameTo(hidden));
        try {
            emulator = Emulator.toMainMenu();
            emulator.midlet.setupScreen.roundGroup.setSelectedIndex(FRONT_NINE, true);
            emulator.command("Play");
            emulator.waitFor("the error form", () -> emulator.current() instanceof Form
                    && "Error".equals(((Form) emulator.current()).getTitle()));
        } finally {
            hidden.renameTo(course);
        }
        // The error form's Exit ends the MIDlet.
        emulator.command("Exit");
        emulator.waitFor("the MIDlet to end", emulator::destroyed);
    }

    @Test
    public void classifyPointKnowsEachLieOfTheFirstHole() {
        emulator = Emulator.toMainMenu();
        emulator.play(FRONT_NINE);
        CourseScreen logic = emulator.midlet.logic;
        GameState hole = logic.courseData;
        // Each probe point is offset from the hole's view by fixed amounts and placed on one lie
        // of this hole, covering the codes 1 to 9.
        int greenX = hole.view.x + 78, greenY = hole.view.y + 95;

        assertEquals("tee", 1, logic.classifyPoint(hole.ball, true, true));
        assertEquals("fairway", 2, logic.classifyPoint(new Point(greenX, 500), true, true));
        assertEquals("rough", 3, logic.classifyPoint(new Point(greenX - 120, 500), true, true));
        assertEquals("water", 4, logic.classifyPoint(new Point(greenX, 900), true, true));
        assertEquals("bunker", 5, logic.classifyPoint(new Point(greenX - 62, greenY), true, true));
        assertEquals("green", 6, logic.classifyPoint(new Point(greenX, greenY + 30), true, true));
        assertEquals("out of bounds", 7, logic.classifyPoint(new Point(-10, 500), true, true));
        assertEquals("fringe", 8, logic.classifyPoint(new Point(greenX, greenY - 52), true, true));
        assertEquals("in the hole", 9, logic.classifyPoint(hole.hole, true, true));
        // With the last flag false, the fringe point classifies as fairway, so that flag turns on
        // the edge check.
        assertEquals("fairway without the edge check", 2,
                logic.classifyPoint(new Point(greenX, greenY - 52), true, false));
    }

    /** Where a full wedge shot from the tee at angle 0 ends, in the given wind. */
    private static Point wedgeShotEnd(CourseScreen logic, int windDirection, int windStrength) {
        ShotPath path = new ShotPath(logic);
        GameState hole = logic.courseData;
        path.fire(13, 100, 0, hole.ball, 0, 1, hole.hole, windDirection, windStrength);
        Move node = new Move();
        // advanceNode is called until it returns false; the node then holds the shot's final
        // position.
        while (path.advanceNode(node)) {
        }
        return node.position;
    }

    @Test
    public void windFromOppositeDiagonalsBendsTheShotAlike() {
        emulator = Emulator.toMainMenu();
        emulator.play(FRONT_NINE);
        CourseScreen logic = emulator.midlet.logic;
        Point calm = wedgeShotEnd(logic, 0, 0);
        Point fromTwo = wedgeShotEnd(logic, 2, 6);
        Point fromSix = wedgeShotEnd(logic, 6, 6);
        // Wind of strength 6 from directions 2 and 6 must bend the shot by mirrored offsets around
        // the calm landing. The offsets may differ by 1 for rounding, and the bend must exceed 5
        // units so the wind is seen to act.
        assertTrue("the wind bends it", fromTwo.x > calm.x + 5);
        assertEquals(fromTwo.x - calm.x, calm.x - fromSix.x, 1);
        assertEquals(fromTwo.y - calm.y, calm.y - fromSix.y, 1);
    }

    @Test
    public void anglesAreExactOnTheTablesValuesAndZeroToTheSamePoint() {
        Point origin = new Point();
        // Points on the table's values must give exactly 30 and 60 degrees, and the same point
        // twice gives 0.
        assertEquals(30, Scoreboard.angleBetween(origin, new Point(5000, 8660)));
        assertEquals(60, Scoreboard.angleBetween(origin, new Point(8660, 5000)));
        assertEquals(0, Scoreboard.angleBetween(origin, new Point()));
    }
}
