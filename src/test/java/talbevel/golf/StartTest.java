/*
 * Starts the MIDlet and checks its opening: two start-up pictures that keys skip, then the main
 * settings form with its groups and commands. It then checks the Main Menu list, whose first three
 * rows open Help, Legal and Credits alerts and whose fourth row ends the MIDlet.
 */
package talbevel.golf;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.List;

import org.junit.Test;

import unnamed.SettingsForm;

/** Jobs 1 and 2: the start-up pictures, the main menu form and its Menu list. */
public class StartTest {
    private Emulator emulator;

    @Test
    public void keysSkipTheStartUpPicturesToTheMainMenuForm() {
        emulator = Emulator.start();
        final GolfMidlet midlet = emulator.midlet;
        emulator.waitFor("the first picture", () -> midlet.logic.value == 3 && midlet.logic.banner.visible);
        assertEquals(176, midlet.logic.banner.image.getWidth());
        // Timed from the first picture. Reaching the form in under 2.5 seconds shows that the FIRE
        // and 0 keys skipped the pictures rather than waiting them out.
        long shown = System.currentTimeMillis();
        emulator.key(Emulator.FIRE);
        emulator.waitFor("the second picture", () -> midlet.logic.value == 4 && midlet.logic.banner.visible);
        emulator.key(48);
        emulator.waitFor("the main menu form", () -> emulator.current() instanceof SettingsForm);
        assertTrue("keys skip the pictures", System.currentTimeMillis() - shown < 2500);

        SettingsForm form = (SettingsForm) emulator.current();
        assertEquals("Golf", form.getTitle());
        // The wind group has 3 choices and the round group 5, with 18 holes last.
        assertEquals(3, form.windGroup.size());
        assertEquals(5, form.roundGroup.size());
        assertEquals("18 Holes", form.roundGroup.getString(4));
        assertArrayEquals(new String[] {"Play", "Menu"}, Emulator.labels(form));
    }

    @Test
    public void menuListShowsItsAlertsAndExits() {
        emulator = Emulator.toMainMenu();
        SettingsForm form = emulator.midlet.setupScreen;
        String[] titles = {"Help", "Legal", "Credits"};
        for (int row = 0; row < titles.length; row++) {
            emulator.command("Menu");
            assertEquals("Main Menu", ((List) emulator.current()).getTitle());
            emulator.select(row);
            Alert alert = (Alert) emulator.current();
            assertEquals(titles[row], alert.getTitle());
            // Every alert must hold more than 20 characters of text, and dismissing it returns to
            // the form, not to the list.
            assertTrue(alert.getString().length() > 20);
            emulator.dismiss();
            assertEquals(form, emulator.current());
        }

        emulator.command("Menu");
        // Back on the list returns to the form without ending anything.
        emulator.command("Back");
        assertEquals(form, emulator.current());

        emulator.command("Menu");
        // Row 3 exits, which ends the MIDlet.
        emulator.select(3);
        emulator.waitFor("the MIDlet to end", emulator::destroyed);
    }
}
