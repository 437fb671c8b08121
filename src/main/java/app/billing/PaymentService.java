/*
 * Payment method contract: description, labels and image for display, plus a purchase call
 * returning a status code.
 */
package app.billing;

import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public interface PaymentService {

    public String getDescription();

    public String getLabel(int id);

    public Image getImage();

    public int purchase(MIDlet midlet, String email, int index, String message);

}
