import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Displayable;

import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import static org.junit.Assert.fail;

// Starts the MIDlet in MicroEmulator's headless phone, as the README does, and drives it.
final class Phone {
    static final String JAD = "src/main/resources/LMKnockout_Boxing_N240_320.jad";
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT1 = -6, SOFT2 = -7;

    static MainCanvas start(String jad) {
        Headless.main(new String[] { "--usesystemclassloader", "--resizableDevice", "240", "320", "--rms", "memory",
                "--propertiesjad", jad, "LMKnockout_Boxing_N240_320" });
        return await(MainCanvas.class);
    }

    static Displayable current() {
        MIDletAccess access = MIDletBridge.getMIDletAccess();
        return access == null || access.getDisplayAccess() == null ? null : access.getDisplayAccess().getCurrent();
    }

    static <T> T await(Class<T> type) {
        waitUntil(() -> type.isInstance(current()));
        return type.cast(current());
    }

    static void waitUntil(BooleanSupplier condition) {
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

    // A key as the player presses and releases it on the game's canvas.
    static void press(FightCanvas game, int keyCode) {
        game.keyPressed(keyCode);
        game.keyReleased(keyCode);
    }

    // From the launcher's Play through the loading bar and the splash to the game menu.
    static FightCanvas playToGameMenu(MainCanvas launcher) {
        launcher.setState(0);
        launcher.keyPressed(FIRE);
        FightCanvas game = await(FightCanvas.class);
        waitUntil(() -> game.screenState == 2);
        press(game, FIRE);
        waitUntil(() -> game.screenState == 3);
        return game;
    }
}
