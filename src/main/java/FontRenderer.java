import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

// Bitmap font: a strip of equal-width cells, one per character ' '..'~'.
final class FontRenderer {
	static String characters;

	static void load() {
		if (characters == null) {
			StringBuffer table = new StringBuffer();
			for (char c = ' '; c <= '~'; c++) {
				table.append(c);
			}
			characters = table.toString();
		}
	}

	static void drawPlain(Graphics g, String text, int x, int y, int anchor, Image strip) {
		drawStyled(g, text, x, y, anchor, 0, strip);
	}

	// Draws the text centred on x, with spacing added between the cells.
	static void drawStyled(Graphics g, String text, int x, int y, int anchor, int spacing, Image strip) {
		int width = strip.getWidth() / characters.length();
		int left = x - (text.length() * (width + spacing) - spacing) / 2;
		for (int i = 0; i < text.length(); i++) {
			int cell = characters.indexOf(text.charAt(i));
			if (cell >= 0) {
				g.drawRegion(strip, cell * width, 0, width, strip.getHeight(), Sprite.TRANS_NONE,
						left + i * (width + spacing), y, anchor);
			}
		}
	}
}
