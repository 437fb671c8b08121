import java.lang.reflect.Method;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.StringItem;

import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.app.ui.Message;
import org.microemu.app.util.MIDletSystemProperties;

import static org.junit.Assert.fail;

// Starts the MIDlet in MicroEmulator's headless phone, as the README does, and drives it.
final class Phone {
    static final String JAD = "src/main/resources/LMKnockout_Boxing_N240_320.jad";
    /**
     * STAR and POUND are the character codes of '*' and '#'.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT1 = -6, SOFT2 = -7, STAR = 42, POUND = 35;

    // The URLs the MIDlet asked the phone to open (platformRequest).
    static final Vector<String> urls = new Vector<String>();

    static MainCanvas start(String jad) {
        // the MIDlet's classes are the test's own, so its System.getProperty reads the JVM's
        // properties: they get the phone's answers, as MicroEmulator's class loader gives them
        MIDletSystemProperties.applyToJavaSystemProperties = true;
        // Copies the locale, so the MIDlet reads the phone's locale through the JVM properties.
        System.setProperty("microedition.locale", MIDletSystemProperties.getProperty("microedition.locale"));
        // The headless phone reports a platformRequest as a message whose text ends with the URL.
        // Only the text after "URL:" is kept.
        Message.addListener((level, title, text, e) -> {
            if (text != null && text.contains("following URL:")) {
                urls.add(text.substring(text.indexOf("URL:") + 4).trim());
            }
        });
        // The system class loader lets tests read the MIDlet's static fields. The screen is
        // 240x320, and record stores live in memory, so nothing outlives the run.
        Headless.main(new String[] { "--usesystemclassloader", "--resizableDevice", "240", "320", "--rms", "memory",
                "--propertiesjad", jad, "LMKnockout_Boxing_N240_320" });
        return await(MainCanvas.class);
    }

    static Displayable current() {
        MIDletAccess access = MIDletBridge.getMIDletAccess();
        // null before the MIDlet has a display, or after it ends.
        return access == null || access.getDisplayAccess() == null ? null : access.getDisplayAccess().getCurrent();
    }

    static <T> T await(Class<T> type) {
        waitUntil(() -> type.isInstance(current()));
        return type.cast(current());
    }

    static void waitUntil(BooleanSupplier condition) {
        // Polls every 20 ms for up to 20 s, then fails with an AssertionError.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting");
            }
            sleep(20);
        }
    }

    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    // Selects the command of that label on the displayable, as the phone's soft key does.
    static void fire(Displayable d, String label) {
        // a dialog listens a moment after it is shown
        waitUntil(() -> call(d, "getCommandListener") != null);
        // Fires the first command with that label on the caller's thread, by calling the listener
        // directly.
        for (Object c : (Vector<?>) call(d, "getCommands")) {
            if (((Command) c).getLabel().equals(label)) {
                ((CommandListener) call(d, "getCommandListener")).commandAction((Command) c, d);
                return;
            }
        }
        fail("no command " + label);
    }

    private static Object call(Displayable d, String name) {
        try {
            // Looked up on Displayable itself, so a Form and a Canvas use the same accessor.
            Method method = Displayable.class.getDeclaredMethod(name);
            method.setAccessible(true);
            return method.invoke(d);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    static Form awaitForm(String title) {
        waitUntil(() -> current() instanceof Form && title.equals(((Form) current()).getTitle()));
        return (Form) current();
    }

    // The text of a form's string items.
    static String text(Form form) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < form.size(); i++) {
            // Only StringItems count, and their texts are joined with no separator.
            if (form.get(i) instanceof StringItem) {
                text.append(((StringItem) form.get(i)).getText());
            }
        }
        return text.toString();
    }

    // From the launcher's Buy, fire on line n of the list.
    static void buy(MainCanvas launcher, int line) {
        // Down and Fire open Buy, then each Down moves one line from the first.
        launcher.keyPressed(DOWN);
        launcher.keyPressed(FIRE);
        for (int i = 0; i < line; i++) {
            launcher.keyPressed(DOWN);
        }
        launcher.keyPressed(FIRE);
    }

    // The notice that tells a purchase's outcome; OK goes back to the menu.
    static String notice(MainCanvas launcher) {
        // State 3 is the notice. Its text is read before OK leaves it.
        waitUntil(() -> launcher.getState() == 3 && current() == launcher);
        String text = launcher.inputText;
        fire(launcher, "OK");
        return text;
    }

    // A key as the player presses and releases it on the game's canvas.
    static void press(FightCanvas game, int keyCode) {
        game.keyPressed(keyCode);
        game.keyReleased(keyCode);
    }

    // From the launcher's Play through the loading bar and the splash to the game menu.
    static FightCanvas playToGameMenu(MainCanvas launcher) {
        launcher.keyPressed(FIRE);
        FightCanvas game = await(FightCanvas.class);
        waitUntil(() -> game.screenState == 2);
        press(game, FIRE);
        waitUntil(() -> game.screenState == 3);
        return game;
    }

    // Paints the game with font strips whose one-pixel cells are colours naming their
    // characters, and reads back the characters drawn on row y, left to right.
    static String textAt(FightCanvas game, int y) {
        // Cells one pixel wide, coloured 0xff10 followed by the character code. 'A' becomes
        // 0xff100041.
        int[] cells = new int[95];
        for (int i = 0; i < cells.length; i++) {
            cells[i] = 0xff100000 | (' ' + i);
        }
        Image strip = Image.createRGBImage(cells, cells.length, 1, true);
        // Every font image is replaced, so any text the game draws comes from this strip.
        game.menu1Image = game.menu2Image = game.help1Image = game.help2Image = strip;
        game.messageBox.setFonts(strip, strip);
        Image screen = Image.createImage(240, 320);
        game.paint(screen.getGraphics());
        int[] row = new int[240];
        screen.getRGB(row, 0, 240, 0, y, 240, 1);
        StringBuilder text = new StringBuilder();
        for (int pixel : row) {
            // Only pixels with the marker's high bits are characters. Background and other drawing
            // are skipped.
            if ((pixel & 0xffff0000) == 0xff100000) {
                text.append((char) (pixel & 0xff));
            }
        }
        return text.toString();
    }
}
