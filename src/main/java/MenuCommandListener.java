/*
 * Handles soft-key commands for a canvas in text states. State 2 clears input, removes OK and
 * Cancel, and stays in 2 on OK or Back, else goes to 0. State 3 clears input and jumps to the
 * canvas's next state.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

class MenuCommandListener implements CommandListener {
    private final MainCanvas canvas;

    MenuCommandListener(MainCanvas canvas) {
        this.canvas = canvas;
    }

    public void commandAction(Command c, Displayable d) {
        switch (canvas.getState()) {
        case 2:
            canvas.setInputText("");
            canvas.repaint();
            d.removeCommand(canvas.okCommand);
            d.removeCommand(canvas.cancelCommand);
            if (c.equals(canvas.okCommand) || c.equals(canvas.backCommand))
                canvas.setState(2);
            else
                canvas.setState(0);
            break;
        case 3:
            canvas.setInputText("");
            d.removeCommand(canvas.okCommand);
            canvas.repaint();
            canvas.setState(canvas.getNextState());
            break;
        }
    }
}
