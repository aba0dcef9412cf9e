package talbevel.golf;

import static org.junit.Assert.fail;

import java.lang.reflect.Method;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import unnamed.GolfUtils;

/**
 * Test helper: starts the MIDlet from the JAD in MicroEmulator headless, as the README's start
 * command does, and drives it with keys and commands as a player does.
 */
public class Emulator {
    public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, STAR = 42;

    public final GolfMidlet midlet;

    private Emulator(GolfMidlet midlet) {
        this.midlet = midlet;
    }

    /** Starts the MIDlet and waits until its first screen is shown. */
    public static Emulator start() {
        System.setProperty("java.awt.headless", "true");
        GolfUtils.midlet = null;
        Headless.main(new String[] {"--appclassloader", "system", "--propertiesjad", "src/main/jad/golf.jad",
                "talbevel.golf.GolfMidlet"});
        final GolfMidlet midlet = (GolfMidlet) GolfUtils.midlet;
        Emulator emulator = new Emulator(midlet);
        emulator.waitFor("the game canvas", () -> midlet.display != null && midlet.display.getCurrent() != null);
        return emulator;
    }

    /** Starts the MIDlet, skips both start-up pictures and waits for the main menu form. */
    public static Emulator toMainMenu() {
        Emulator emulator = start();
        emulator.waitFor("the first picture", () -> emulator.midlet.logic.value == 3);
        emulator.key(FIRE);
        emulator.waitFor("the second picture", () -> emulator.midlet.logic.value == 4);
        emulator.key(FIRE);
        emulator.waitFor("the main menu form", () -> emulator.midlet.setupScreen != null
                && emulator.current() == emulator.midlet.setupScreen);
        return emulator;
    }

    /** Ends the MIDlet's timer so the next test starts alone. */
    public void stop() {
        midlet.destroyApp(true);
    }

    public Displayable current() {
        return midlet.display.getCurrent();
    }

    public boolean destroyed() {
        return MIDletBridge.getCurrentMIDlet() != midlet;
    }

    /** Presses a key on the current screen, through the emulator's event queue. */
    public void key(int code) {
        access().keyPressed(code);
        pause(60);
    }

    /** Picks the command with this label on the current screen, as its soft key does. */
    public void command(String label) {
        Displayable screen = current();
        Command command = find(screen, label);
        if (command == null) {
            fail("no command " + label + " on " + screen);
        }
        access().commandAction(command, screen);
        pause(60);
    }

    /** Dismisses the current alert, as its soft key does. */
    public void dismiss() {
        access().commandAction(Alert.DISMISS_COMMAND, current());
        pause(60);
    }

    /** Selects a row of the current list and picks it. */
    public void select(int row) {
        List list = (List) current();
        list.setSelectedIndex(row, true);
        access().commandAction(List.SELECT_COMMAND, list);
        pause(60);
    }

    public static String[] labels(Displayable screen) {
        Vector commands = commands(screen);
        String[] labels = new String[commands.size()];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = ((Command) commands.elementAt(i)).getLabel();
        }
        return labels;
    }

    public void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what + "; showing " + current());
            }
            pause(20);
        }
    }

    public static void pause(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    private DisplayAccess access() {
        return MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
    }

    private static Command find(Displayable screen, String label) {
        Vector commands = commands(screen);
        for (int i = 0; i < commands.size(); i++) {
            Command command = (Command) commands.elementAt(i);
            if (command.getLabel().equals(label)) {
                return command;
            }
        }
        return null;
    }

    private static Vector commands(Displayable screen) {
        try {
            Method method = Displayable.class.getDeclaredMethod("getCommands");
            method.setAccessible(true);
            return (Vector) method.invoke(screen);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
