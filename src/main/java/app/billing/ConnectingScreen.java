/*
 * Builds a form with one indefinite gauge to show while a payment request runs. show switches the
 * gauge to its running animation and returns the form, ready to pass to Display.setCurrent.
 */
package app.billing;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;

public class ConnectingScreen implements CommandListener {

    private Form form = new Form(Messages.get("T_CONNECTING"));
    private Gauge gauge = new Gauge(Messages.get("S_CONNECTING"), false, Gauge.INDEFINITE, Gauge.CONTINUOUS_IDLE);

    public ConnectingScreen(CreditCardPayment payment) {
        form.append(gauge);
    }

    public Form show() {
        gauge.setValue(Gauge.CONTINUOUS_RUNNING);
        return form;
    }

    public void commandAction(Command command, Displayable displayable) {
    }

}
