/*
 * Wraps one of four fixed texts into lines of up to 22 characters and paints them in font mode 2
 * at x 120, one scale step apart; setPage must run before paint.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class InfoPanel {
	TextRenderer renderer;

	Image font;

	String title;

	InfoPanel(TextRenderer p) {
		renderer = p;
	}

	// Only the first image is used.
	final void setFonts(Image font, Image secondFont) {
		this.font = font;
	}

	final void paint(Graphics graphics, int startY, int scale) {
		renderer.configure(font, 2);
		// Null entries, such as the last slot from wrapLines, are skipped but still take up a row.
		for (int i = 0; i < lines.length; i++) {
			if (lines[i] != null) {
				renderer.drawText(graphics, lines[i], 120, startY + i * scale);
			}
		}
	}

	private static String[] split(String text, String separator) {
		Vector vector = new Vector();
		int prev = 0;
		int index = text.indexOf(separator);
		// Example with separator " ": for "a b", index 1 adds "a", prev becomes 2, and the next
		// search returns -1; the tail then adds "b".
		while (index < text.length() && index != -1) {
			vector.addElement(text.substring(prev, index));
			prev = index + separator.length();
			index = text.indexOf(separator, index + separator.length());
		}
		vector.addElement(text.substring(prev + 1 - separator.length()));
		String[] parts = new String[vector.size()];
		for (prev = 0; prev < vector.size(); prev++) {
			parts[prev] = (String) vector.elementAt(prev);
		}
		return parts;
	}

	private void wrapText(String text, int lineWidth) {
		lines = wrapLines(split(text, " "), lineWidth);
	}

	// Joins words into lines of at most maxWidth characters; the result has one trailing empty slot.
	private static String[] wrapLines(String[] words, int maxWidth) {
		String lineWord = "";
		String line = "";
		Vector lines = new Vector();
		for (int i = 0; i < words.length; i++) {
			// Example with maxWidth 5 and words ab, cd, ef: " ab" fits; " ab cd" has 6 characters,
			// so " ab" is stored and "cd" starts a line; "cd ef" fits and is stored at the end.
			lineWord = line + " " + words[i];
			if (lineWord.length() > maxWidth) {
				lines.addElement(line);
				lineWord = words[i];
			}
			line = lineWord;
		}
		lines.addElement(lineWord);
		String[] l = new String[lines.size() + 1];
		for (int i = 0; i < lines.size(); i++) {
			l[i] = (String) lines.elementAt(i);
		}
		return l;
	}

	String[] lines;

	final void setPage(int page) {
		switch (page) {
		case 0:
			wrapText(
					"Jump into the ring for some one on one action and lay claim to the World Heavyweight belt in this no-holds bar 'punch fest'. Knock your opponent to the ground and keep him there, to be crowned the undisputed champion",
					22);
			break;
		case 1:
			title = "About Samplesoft";
			wrapText(
					"Did you know that Fugu is a fatal delicacy? Now experience the same heart pounding but yet deliciously prepared menu of games @www.samplesoft.example. What r u waiting for? Get Hooked!",
					22);
			break;
		case 2:
			title = "Global Scorecard";
			wrapText(
					"Retrieval of Global Scorecard depends on carrier network and handset compatibility",
					22);
			break;
		case 3:
			title = "Submit";
			wrapText(
					"Submit your score to compete with gamers all around the globe. (This feature will depend on carrier networks and handset compatibility)",
					22);
		}
	}
}
