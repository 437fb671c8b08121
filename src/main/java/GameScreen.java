/*
 * Wraps a fight as a screen. onShow builds a fresh canvas, loop and key handler and links them
 * together, and onStart shows the canvas and starts both threads. onStop pauses the game and keeps
 * the previous pause flag for the next onStart.
 */
import javax.microedition.lcdui.Display;

public class GameScreen extends ScreenBase{
	boolean savedPaused;

	Display display;
	
	KeyHandler handler;
	FightCanvas game;
	GameLoop loop;
	// Set when the player left the bout.
	boolean gameOver;
	
	public GameScreen() {
	}

	public void onActivate(boolean active) {
	}

	public void onStart() {
		if (display == null) {
			display = Platform.getDisplay(this);
			display.setCurrent(game);
		}

		game.startGameThread();
		// A thread can start only once, so onShow must create a new GameLoop before each onStart.
		loop.start();
		game.paused = savedPaused;
	}

	public void onStop() {
		savedPaused = game.paused;
		game.paused = true;
	}

	public void onShow() {
		super.onShow();
		display = null;
		savedPaused = false;
		game = new FightCanvas();
		loop = new GameLoop();
		handler = new KeyHandler(this);
		handler.loop = loop;
		loop.game = game;
		game.setHandler(handler);
	}

	public void setGameState(boolean over) {
		gameOver = over;
	}
}
