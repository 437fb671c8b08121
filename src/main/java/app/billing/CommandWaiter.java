/*
 * Turns lcdui command callbacks into a blocking call. waitForCommand makes this object the
 * screen's listener and waits on its monitor until commandAction stores the command, detaches the
 * listener and notifies. waitUntilCommand repeats this until the given Command object is chosen.
 */
package app.billing;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

public class CommandWaiter implements CommandListener {

    private Command pendingCommand;

    public synchronized Command waitForCommand(Displayable listenee) {
        listenee.setCommandListener(this);
        pendingCommand = null;
        while (pendingCommand == null) {
            try {
                // Interrupts and other exceptions are swallowed and the loop checks again, so only
                // a stored command ends the wait.
                wait();
            } catch (Exception e) {
            }
        }
        Command saveCommand = pendingCommand;
        pendingCommand = null;
        return saveCommand;
    }

    public void waitUntilCommand(Displayable listenee,
            Command stopCommand) {
        while (true) {
            if (waitForCommand(listenee) == stopCommand) {
                return;
            }
        }
    }

    public synchronized void commandAction(Command command,
            Displayable screen) {
        pendingCommand = command;
        screen.setCommandListener(null);
        notify();
    }

}
