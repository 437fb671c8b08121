/*
 * Draws a pause screen with a title and a "press 5" prompt, and on key 5 or 10 asks the game to
 * change screen, passing along the screen saved by start.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Screen 5: a bout that the launcher interrupted; 5 goes back to it.
final class Transition {
	Image font;

	Image selectedFont;

	KeyHandler handler;

	int screen;

	final void start(Image font, Image selectedFont, KeyHandler handler) {
		this.font = font;
		this.selectedFont = selectedFont;
		this.handler = handler;
		// Skipping state 5 keeps the saved screen when start runs again while this screen is
		// already showing.
		if (handler.game.screenState != 5) {
			screen = handler.game.screenState;
		}
	}

	final void draw(Graphics g, TextRenderer textRenderer) {
		g.setColor(0);
		g.fillRect(0, 0, 240, 320);
		textRenderer.configure(font, 1);
		textRenderer.drawText(g, "Knockout Boxing", 120, 140);
		textRenderer.configure(selectedFont, 1);
		textRenderer.drawText(g, "press 5", 120, 165);
	}

	final void onKey(int key) {
		switch (key) {
		case 5:
		case 10:
			handler.game.changeScreen(5, screen);
		}
	}
}
