/*
 * Runs the launcher as a small state machine: keyPressed moves the selection and acts on FIRE,
 * paint draws the list or notice of the current state, and setState swaps the soft commands and
 * repaints. Choosing Buy builds the price lines of state 2. FIRE there starts run() on a new
 * thread, which buys through the card form or the SMS service and ends in state 3 with the outcome
 * text. The state field is written only through the synchronized setState.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;

import app.billing.CreditCardPayment;
import app.billing.Dialogs;
import app.billing.Launcher;
import app.billing.Messages;
import app.billing.Product;

// The launcher the MIDlet shows first.
// State 0: Play, Buy, Exit; state 2: the payment methods and prices;
// state 3: a notice (the outcome of a purchase).
public class MainCanvas extends Canvas implements Runnable {
    /**
     * The order matters: keyPressed treats index 0 as play, 1 as buy and any other index as exit.
     */
    static final String[] MENU = { "Play", "Buy", "Exit" };

    // "appId:channelId"
    static String key;

    // The bout; it outlives the MIDlet being paused and started again.
    static GameScreen gameScreen;

    final LMKnockout_Boxing_N240_320 midlet;
    final Command okCommand;
    final Command cancelCommand;
    final Command backCommand;

    int state;
    /**
     * Read through getNextState; run sets it to 0 before showing a notice.
     */
    int nextState;
    /**
     * Index into MENU in state 0 or into items in state 2; every setState resets it to 0.
     */
    int selected;
    String inputText = "";
    // The lines of state 2: { text, Product or the SMS service, option, image }
    Vector items = new Vector();

    MainCanvas(LMKnockout_Boxing_N240_320 midlet) {
        this.midlet = midlet;
        Platform.midlet = midlet;
        // Launcher.init runs Dialogs.init, so the three commands are read from Dialogs only after
        // this call.
        Launcher.init(midlet, this, key);
        okCommand = Dialogs.okCommand;
        cancelCommand = Dialogs.cancelCommand;
        backCommand = Dialogs.backCommand;
        setCommandListener(new MenuCommandListener(this));
    }

    void start() {
        setState(0);
    }

    synchronized int getState() {
        return state;
    }

    int getNextState() {
        return nextState;
    }

    void setInputText(String text) {
        inputText = text;
    }

    // The purchase thread and the phone's event thread both change the state:
    // a change is whole before the next one, and the state is set last.
    synchronized void setState(int state) {
        // Both commands are removed first, so state 0 ends with neither, state 2 with OK and
        // Cancel, and state 3 with OK only.
        selected = 0;
        removeCommand(okCommand);
        removeCommand(cancelCommand);
        switch (state) {
        case 2:
            // The lines are rebuilt on each entry, after selected was reset, so the index never
            // points past a shorter list.
            loadItems();
            addCommand(okCommand);
            addCommand(cancelCommand);
            break;
        case 3:
            addCommand(okCommand);
            break;
        }
        this.state = state;
        repaint();
    }

    // One line per payment method and price offered on this phone.
    private void loadItems() {
        // SMS lines come first, then each product's lines in price-list order. Each loop stops at
        // the first null label, and a product with no matching country configuration adds no line.
        items.removeAllElements();
        for (int i = 0; Launcher.sms.getLabel(i) != null; i++) {
            items.addElement(new Object[] { Launcher.sms.getDescription() + " " + Launcher.sms.getLabel(i),
                    Launcher.sms, new Integer(i), Launcher.sms.getImage() });
        }
        for (int p = 0; p < Launcher.products.size(); p++) {
            Product product = (Product) Launcher.products.elementAt(p);
            for (int i = 0; product.getLabel(i) != null; i++) {
                items.addElement(new Object[] { product.getName() + " " + product.getLabel(i),
                        product, new Integer(i), product.getImage() });
            }
        }
    }

    protected void paint(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, getWidth(), getHeight());
        Font font = Font.getDefaultFont();
        g.setFont(font);
        // A 16-pixel font gives max(16, 36) + 4 = 40, so on a 320-pixel screen the three menu
        // lines start at (320 - 120) / 2 = 100, then 140 and 180.
        int height = Math.max(font.getHeight(), 36) + 4;
        // the lists are centred on the screen
        switch (state) {
        case 0:
            for (int i = 0; i < MENU.length; i++) {
                drawLine(g, MENU[i], null, (getHeight() - MENU.length * height) / 2 + i * height, height,
                        i == selected);
            }
            break;
        case 2:
            for (int i = 0; i < items.size(); i++) {
                Object[] item = (Object[]) items.elementAt(i);
                // The max(0, ...) makes a list taller than the screen start at the top instead of
                // above it: 9 lines of 40 on 320 pixels start at 0.
                drawLine(g, (String) item[0], (Image) item[3], Math.max(0, getHeight() - items.size() * height) / 2
                        + i * height, height, i == selected);
            }
            break;
        case 3:
            g.setColor(0xffffff);
            int start = 0;
            for (int y = 10; start < inputText.length(); y += font.getHeight()) {
                int end = inputText.length();
                // Shortens the line one character at a time until it fits in the width minus 10.
                // It always keeps at least one character, so start always advances.
                while (end > start + 1 && font.substringWidth(inputText, start, end - start) > getWidth() - 10) {
                    end--;
                }
                // If text remains and a space lies after start, the break moves to just after the
                // last space at or before end. The space stays on this line, so the next line
                // starts with a word.
                if (end < inputText.length() && inputText.lastIndexOf(' ', end) > start) {
                    end = inputText.lastIndexOf(' ', end) + 1;
                }
                g.drawString(inputText.substring(start, end), getWidth() / 2, y, Graphics.TOP | Graphics.HCENTER);
                start = end;
            }
            break;
        }
    }

    private void drawLine(Graphics g, String text, Image icon, int y, int height, boolean chosen) {
        if (chosen) {
            g.setColor(0xcc0000);
            g.fillRect(0, y, getWidth(), height);
        }
        if (icon != null) {
            g.drawImage(icon, 4, y + 2, Graphics.TOP | Graphics.LEFT);
        }
        g.setColor(0xffffff);
        g.drawString(text, getWidth() / 2, y + (height - g.getFont().getHeight()) / 2,
                Graphics.TOP | Graphics.HCENTER);
    }

    protected void keyPressed(int keyCode) {
        // Only states 0 and 2 have a list; in state 3 keys are ignored.
        int count = state == 0 ? MENU.length : state == 2 ? items.size() : 0;
        if (count == 0) {
            return;
        }
        switch (getGameAction(keyCode)) {
        case UP:
            // Adding count - 1 wraps upward without a negative remainder: from 0 with 3 lines, (0
            // + 2) % 3 = 2.
            selected = (selected + count - 1) % count;
            break;
        case DOWN:
            selected = (selected + 1) % count;
            break;
        case FIRE:
            if (state == 2) {
                new Thread(this).start();
            } else if (selected == 0) {
                play();
            } else if (selected == 1) {
                setState(2);
            } else {
                midlet.destroyApp(true);
                midlet.notifyDestroyed();
            }
            break;
        }
        repaint();
    }

    // Back to a bout left running, else a new one.
    private void play() {
        // A bout is resumed only while gameScreen exists and gameOver is false. Otherwise a new
        // one gets onShow and then onStart.
        if (gameScreen != null && !gameScreen.gameOver) {
            gameScreen.handler.show();
        } else {
            gameScreen = new GameScreen();
            gameScreen.onShow();
            gameScreen.onStart();
        }
    }

    // Buys the chosen line; the outcome is told in state 3.
    public void run() {
        // Uses the selection at the moment the thread runs. item[2] is the option index, and
        // item[1] chooses between the card path and the SMS path.
        Object[] item = (Object[]) items.elementAt(selected);
        int option = ((Integer) item[2]).intValue();
        String text;
        if (item[1] instanceof Product) {
            text = buyWithCard((Product) item[1], option);
        } else {
            text = outcome(Launcher.sms.purchase(midlet, Launcher.sms.getDescription(), option, ""));
        }
        Dialogs.show(this);
        // The text is set before setState(3), whose repaint draws it.
        setInputText(text);
        nextState = 0;
        setState(3);
    }

    private String buyWithCard(Product product, int option) {
        Form form = new Form(product.getName());
        TextField number = new TextField("Card number", "", 19, TextField.ANY);
        TextField cvc = new TextField("CVC", "", 4, TextField.NUMERIC);
        TextField month = new TextField("Expiry month", "", 2, TextField.NUMERIC);
        TextField year = new TextField("Expiry year", "", 4, TextField.NUMERIC);
        TextField email = new TextField("E-mail", "", 64, TextField.EMAILADDR);
        form.append(number);
        form.append(cvc);
        form.append(month);
        form.append(year);
        form.append(email);
        form.addCommand(Dialogs.buyCommand);
        form.addCommand(Dialogs.cancelCommand);
        // Any command other than Buy, Cancel included, gives the text of code 2.
        if (Dialogs.showModal(form) != Dialogs.buyCommand) {
            return outcome(2);
        }
        try {
            CreditCardPayment payment = CreditCardPayment.create(product, number.getString(), cvc.getString(),
                    month.getString(), year.getString(), email.getString());
            return outcome(payment.purchase(midlet, email.getString(), option, null));
        } catch (IllegalArgumentException e) {
            // create reports a bad field as an IllegalArgumentException whose message is a
            // Messages key. An unknown key is shown as it stands.
            return Messages.get(e.getMessage());
        }
    }

    // The notice for a purchase's return code.
    private static String outcome(int code) {
        // buyWithCard also uses code 2 for a dismissed form. Any other code, such as -1, reads as
        // a failure.
        switch (code) {
        case 1:
            return "Payment accepted. Thank you!";
        case 2:
            return "Purchase cancelled.";
        case -2:
            return "Payment sent. The licence comes by SMS.";
        default:
            return "Purchase failed.";
        }
    }
}
