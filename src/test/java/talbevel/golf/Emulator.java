package talbevel.golf;

import static org.junit.Assert.fail;

import java.awt.image.BufferedImage;
import java.lang.reflect.Field;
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
import org.microemu.device.DeviceFactory;
import org.microemu.device.MutableImage;
import org.microemu.device.j2se.J2SEMutableImage;

import unnamed.GolfUtils;
import unnamed.MessageBox;
import unnamed.PowerMeter;
import unnamed.Scoreboard;

/**
 * Test helper: starts the MIDlet from the JAD in MicroEmulator headless, as the README's start
 * command does, and drives it with keys and commands as a player does.
 */
public class Emulator {
    public static final int UP = -1, DOWN = -2, FIRE = -5, STAR = 42;

    private static Emulator running;

    public final GolfMidlet midlet;

    private Emulator(GolfMidlet midlet) {
        this.midlet = midlet;
    }

    /**
     * Stops the MIDlet of the last test, starts a new one and waits until its first screen is shown.
     * It runs on the default device, or on the one whose descriptor is named: the emulator keeps the
     * last test's device unless one is named.
     */
    public static Emulator start(String... device) {
        if (running != null) {
            running.stop();
        }
        System.setProperty("java.awt.headless", "true");
        GolfUtils.midlet = null;
        Headless.main(new String[] {"--device", device.length > 0 ? device[0] : "org/microemu/device/default/device.xml",
                "--appclassloader", "system", "--propertiesjad", "src/main/jad/golf.jad", "talbevel.golf.GolfMidlet"});
        final GolfMidlet midlet = (GolfMidlet) GolfUtils.midlet;
        Emulator emulator = new Emulator(midlet);
        running = emulator;
        emulator.waitFor("the game canvas", () -> midlet.display != null && midlet.display.getCurrent() != null);
        return emulator;
    }

    /** Starts the MIDlet, skips both start-up pictures and waits for the main menu form. */
    public static Emulator toMainMenu(String... device) {
        Emulator emulator = start(device);
        emulator.waitFor("the first picture", () -> emulator.midlet.logic.value == 3);
        emulator.key(FIRE);
        emulator.waitFor("the second picture", () -> emulator.midlet.logic.value == 4);
        emulator.key(FIRE);
        emulator.waitFor("the main menu form", () -> emulator.midlet.setupScreen != null
                && emulator.current() == emulator.midlet.setupScreen);
        return emulator;
    }

    /** Picks a round length on the main menu form and plays it, waiting for the first shot. */
    public void play(int roundLength) {
        midlet.setupScreen.roundGroup.setSelectedIndex(roundLength, true);
        command("Play");
        waitForAim();
    }

    public void waitForAim() {
        waitFor("the player to aim", () -> midlet.session.value == 6 && current() == midlet.gameCanvas);
    }

    /**
     * Swings with keys 5 as a player does: shows the meter, starts it, locks it at the given power
     * and sets the accuracy on the left mark, then skips the flight.
     */
    public void swing(int power) {
        if (midlet.logic.shotInfo.visible) {
            key(49);
        }
        key(53);
        key(53);
        int mark = 20 + 60 * power / 100;
        waitFor("the power mark", () -> marker() >= mark - 2);
        key(53);
        waitFor("the meter to lock", () -> midlet.logic.powerBar.value == 3);
        waitFor("the accuracy mark", () -> marker() <= 22);
        key(53);
        waitFor("the flight", () -> midlet.session.value >= 10);
        key(FIRE);
    }

    /** Plays each shot with the power that the distance asks for until the ball is holed. */
    public int holeOut() {
        return playUntil(() -> false);
    }

    /** Plays as holeOut does, but stops at the next shot once the condition holds. */
    public int playUntil(BooleanSupplier done) {
        final int hole = midlet.session.cardIndex;
        for (int shot = 0; shot < 20; shot++) {
            Scoreboard scores = midlet.session.scores;
            int power = Math.max(10, Math.min(100, scores.pinDistance * 100 / Scoreboard.clubDistance(scores.club)));
            // lay up short of the first hole's creek on long shots
            swing(power == 100 && scores.club < 14 ? 70 : power);
            waitFor("the landing", () -> midlet.session.value == 13 || midlet.session.value == 14);
            if (midlet.session.value == 13) {
                key(FIRE);
                waitForAim();
                if (done.getAsBoolean()) {
                    return 0;
                }
            }
            if (midlet.session.value == 14) {
                return scores.cardValues[hole - 1];
            }
        }
        fail("the ball was not holed");
        return 0;
    }

    /** Ends the MIDlet's timer, as the host does when the MIDlet is destroyed. */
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

    /** The title and line of the message box on the game canvas. */
    public String message() {
        return field(MessageBox.class, "title", midlet.logic.messages) + " / "
                + field(MessageBox.class, "subtitle", midlet.logic.messages);
    }

    /** The colour of a point of the emulated screen, as last painted. */
    public static int pixel(int x, int y) {
        MutableImage screen = DeviceFactory.getDevice().getDeviceDisplay().getDisplayImage();
        return ((BufferedImage) ((J2SEMutableImage) screen).getImage()).getRGB(x, y) & 0xFFFFFF;
    }

    private int marker() {
        return ((Integer) field(PowerMeter.class, "marker", midlet.logic.powerBar)).intValue();
    }

    public static Object field(Class type, String name, Object owner) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(owner);
        } catch (Exception e) {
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
