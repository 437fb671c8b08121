import javax.microedition.lcdui.Display;

// The running MIDlet and its display, for the game's screens.
final class Platform {
	static LMKnockout_Boxing_N240_320 midlet;

	static Display getDisplay(ScreenBase screen) {
		return Display.getDisplay(midlet);
	}
}
