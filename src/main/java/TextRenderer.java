/*
 * Draws strings with a font image through FontRenderer: configure sets the image and mode, and
 * drawText renders only rows in the visible band.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class TextRenderer {
	Image image;

	int style;

	static FontRenderer font;

	TextRenderer() {
		// Each instance replaces the shared static font and reloads FontRenderer.
		font = new FontRenderer();
		FontRenderer.load();
	}

	final void configure(Image image, int mode) {
		this.image = image;
		style = mode;
	}

	final void drawText(Graphics graphics, String text, int x, int y) {
		// Skips rows at -8 or above it and at 320 or below it, and skips any call made before an
		// image is set; modes other than 1 and 2 draw nothing.
		if (y > -8 && y < 320 && image != null) {
			switch (style) {
			case 2:
				FontRenderer.drawPlain(graphics, text, x, y, 20, image);
				break;
			case 1:
				FontRenderer.drawStyled(graphics, text, x, y, 20, 0,
						image);
			}
		}
	}
}
