/*
 * Starts the app by setting MainCanvas.key from the same constant, then building, showing and
 * starting a new main canvas. showScreen lets screens return to it in state 0.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class LMKnockout_Boxing_N240_320 extends MIDlet {
	
    static MainCanvas canvas = null; 
    public static final String key = "0410856:701";

    public void startApp() {
        MainCanvas.key = "0410856:701";
        canvas = new MainCanvas(this);
        Display.getDisplay(this).setCurrent(canvas);
        canvas.start();
    }

    public void pauseApp() {
    }

    public void destroyApp(boolean unconditional) {
    }

    public void showScreen() {
        Display .getDisplay(this).setCurrent(canvas); 
        canvas.setState(0); 
    }
}
