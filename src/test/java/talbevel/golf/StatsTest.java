/*
 * Checks that finishing a hole adds its result to the "Stats" record store and shows it in the
 * statistics alert. It also checks that saved figures load back and build the expected summary
 * text, and that an empty store or one of another version gives zeroed figures. Each test starts
 * from the main menu with the store deleted, so no figures carry over between tests.
 */
package talbevel.golf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.List;
import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.Test;

import unnamed.HelpText;
import unnamed.StatsRecord;
import unnamed.StatsStore;

/** Job 12: the statistics kept in the record store "Stats", and the figures shown from them. */
public class StatsTest {
    private Emulator emulator;

    @Before
    public void startWithNoStats() {
        emulator = Emulator.toMainMenu();
        // Deleting the store gives each test a known empty start; the exception raised when no
        // store exists yet is ignored.
        try {
            RecordStore.deleteRecordStore("Stats");
        } catch (Exception e) {
            // no statistics yet
        }
    }

    @Test
    public void aFinishedHoleIsRecordedAndShownInTheStatisticsAlert() {
        GolfMidlet midlet = emulator.midlet;
        emulator.play(1);
        // cardIndex counts from 1, so one is taken off to index the pars table.
        int par = HelpText.pars[midlet.session.cardIndex - 1];
        int strokes = emulator.holeOut();
        // The store is read only after play returns to aiming, which is when the test expects the
        // finished hole to have been recorded.
        emulator.waitForAim();

        StatsStore store = new StatsStore();
        assertTrue(store.load());
        StatsRecord stats = store.stats;
        assertEquals(1, store.getHolesPlayed());
        // Strokes are totalled per par, so only the field matching this hole's par should hold the
        // stroke count.
        assertEquals(strokes, par == 3 ? stats.par3Strokes : par == 4 ? stats.par4Strokes : stats.par5Strokes);
        int[] results = {stats.albatrosses, stats.eagles, stats.birdies, stats.pars, stats.bogeys};
        // A diff of -3..1 maps to results index 0..4; for example a birdie (diff -1) lands on
        // index 2. A score worse than bogey has no counter here, so every entry is expected to be
        // 0.
        for (int diff = -3; diff <= 1; diff++) {
            assertEquals("result " + diff, strokes - par == diff ? 1 : 0, results[diff + 3]);
        }

        emulator.key(48);
        emulator.waitFor("the options list", () -> emulator.current() instanceof List);
        emulator.select(3);
        emulator.waitFor("the statistics alert", () -> emulator.current() instanceof Alert);
        assertTrue(((Alert) emulator.current()).getString().startsWith("Holes played: 1\n"));
    }

    @Test
    public void savedFiguresLoadBackAndMakeTheSummary() {
        // A save with no figures loaded is expected to report failure.
        assertFalse("no figures, nothing saved", new StatsStore().save());
        StatsStore store = new StatsStore();
        assertTrue(store.load());
        StatsRecord stats = store.stats;
        stats.par3Holes = 2;
        stats.par3Strokes = 7;
        stats.par4Holes = 4;
        stats.par4Strokes = 18;
        stats.par5Holes = 1;
        stats.par5Strokes = 6;
        stats.albatrosses = 1;
        stats.holesInOne = 1;
        stats.eagles = 1;
        stats.birdies = 2;
        stats.pars = 1;
        stats.bogeys = 3;
        stats.fairwayHoles = 5;
        stats.fairwaysHit = 4;
        stats.fairwayDistance = 1000;
        stats.greensInRegulation = 3;
        stats.spare = 9;
        assertTrue(store.save());
        // A second save is expected to succeed when the store already holds a record.
        assertTrue(store.save());

        StatsStore loaded = new StatsStore();
        assertTrue(loaded.load());
        StatsRecord back = loaded.stats;
        assertEquals(2, back.version);
        assertEquals(7, back.par3Strokes);
        assertEquals(18, back.par4Strokes);
        assertEquals(6, back.par5Strokes);
        assertEquals(1, back.holesInOne);
        assertEquals(1, back.pars);
        assertEquals(9, back.spare);
        // Worked figures: 7 holes from 2+4+1; 7/2=3.50, 18/4=4.50, 6/1=6.00; drive 1000/4=250;
        // fairways 4/5=80%; greens 3/7 shown as 42%, so the fraction is truncated; "Eagles or
        // better" is 1 albatross + 1 eagle = 2.
        assertEquals("Holes played: 7\nPar 3 average: 3.50\nPar 4 average: 4.50\n"
                + "Par 5 average: 6.00\nAverage drive: 250 yds\nFairways hit: 80%\n"
                + "Greens in regulation: 42%\nBirdies: 2\nBogeys: 3\nEagles or better: 2", loaded.buildSummary());
    }

    @Test
    public void noHolesGiveZerosAndAnotherVersionStartsAfresh() throws Exception {
        // A record that does not match the current version is written directly, so load is
        // expected to discard it and start version 2 at zero.
        RecordStore rms = RecordStore.openRecordStore("Stats", true);
        byte[] old = {0, 1, 0, 5};
        rms.addRecord(old, 0, old.length);
        rms.closeRecordStore();

        StatsStore store = new StatsStore();
        assertTrue(store.load());
        assertEquals(2, store.stats.version);
        assertEquals(0, store.stats.par3Holes);
        // With no holes played, every average and percentage is expected to show 0 rather than
        // fail on a division by zero.
        assertEquals("Holes played: 0\nPar 3 average: 0.00\nPar 4 average: 0.00\n"
                + "Par 5 average: 0.00\nAverage drive: 0 yds\nFairways hit: 0%\n"
                + "Greens in regulation: 0%\nBirdies: 0\nBogeys: 0\nEagles or better: 0", store.buildSummary());
    }
}
