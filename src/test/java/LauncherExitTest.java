/*
 * Checks that the launcher's third item ends the MIDlet: after DOWN, DOWN and FIRE it is no longer
 * current, and neither is the launcher canvas.
 */
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class LauncherExitTest {

    @Test
    public void exitEndsTheMidlet() {
        MainCanvas launcher = Phone.start(Phone.JAD);
        assertTrue(MIDletBridge.getCurrentMIDlet() instanceof LMKnockout_Boxing_N240_320);
        launcher.keyPressed(Phone.DOWN);
        launcher.keyPressed(Phone.DOWN);
        launcher.keyPressed(Phone.FIRE);
        Phone.waitUntil(() -> !(MIDletBridge.getCurrentMIDlet() instanceof LMKnockout_Boxing_N240_320));
        assertFalse(Phone.current() instanceof MainCanvas);
    }
}
