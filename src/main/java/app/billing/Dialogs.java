/*
 * Holds the shared dialog commands and the MIDlet whose display they use, and shows forms either
 * directly or modally. init must run first, since every other method relies on the stored midlet,
 * the commands and the CommandWaiter handler. The modal methods remember the current screen, show
 * the new one, block until the handler reports a command, then put the remembered screen back.
 */
package app.billing;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.midlet.MIDlet;

public class Dialogs {

    public static MIDlet midlet;
    public static Command buyCommand;
    public static Command okCommand;
    public static Command cancelCommand;
    public static Command backCommand;
    public static CommandWaiter handler;
    /**
     * Set by showModal and showWithCommand just before they switch screens, and read back when
     * they restore the display.
     */
    public static Displayable previous;

    /**
     * Initialize common dialogs.
     */
    public static void init(MIDlet midlet) {
        Dialogs.midlet = midlet;
        buyCommand = new Command(Messages.getString("C_BUY"), Command.OK, 0);
        okCommand = new Command(Messages.getString("C_OK"), Command.OK, 0);
        backCommand = new Command(Messages.getString("C_BACK"), Command.BACK, 0);
        cancelCommand = new Command(Messages.getString("C_CANCEL"), Command.CANCEL, 0);
        handler = new CommandWaiter();
    }

    /**
     * Show displayable.
     */
    public static void show(Displayable d) {
        Display.getDisplay(midlet).setCurrent(d);
    }

    /**
     * Show displayable and wait until the user has made a selection.
     * @return The selected command
     */
    public static Command showModal(Displayable d) {
        previous = Display.getDisplay(midlet).getCurrent();
        Display.getDisplay(midlet).setCurrent(d);
        // Blocks in the handler until a command for d is reported; whichever command it is gets
        // returned unchanged.
        Command cmd = handler.waitForCommand(d);
        Display.getDisplay(midlet).setCurrent(previous);
        return cmd;
    }

    /**
     * Show displayable and wait until command is selected.
     */
    public static void showWithCommand(Displayable d, Command c) {
        previous = Display.getDisplay(midlet).getCurrent();
        Display.getDisplay(midlet).setCurrent(d);
        // Unlike showModal, nothing is returned; the wait is tied to the given command c.
        handler.waitUntilCommand(d, c);
        Display.getDisplay(midlet).setCurrent(previous);
    }

    public static void showMessage(String title, String s) {
        Form d = new Form(title);
        d.append(s);
        d.addCommand(okCommand);
        // okCommand is only set by init, so init must have run before any message is shown.
        showWithCommand(d, okCommand);
    }

    public static void showLocalized(String title, String text) {
        // Both arguments are message keys, resolved through Messages before display.
        showMessage(Messages.getString(title), Messages.getString(text));
    }
}
