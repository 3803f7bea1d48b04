package unnamed;

import game.Main;

import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

/**
 * SMS purchase screen. Confirm sends the order's messages; the result is reported once to the
 * owner through setSoundEnabled (true only when every message went out), and the owner becomes
 * the current screen again.
 */
public final class Dialog extends Form implements CommandListener, Runnable {

    /** Version passed to RecordStorage; the new ChargeInfo has version 0, so all fields are kept. */
    private static final int ORDER_VERSION = 1;

    public Game owner;
    private final String cpId;
    private final String gameId;
    private final String actionId;
    private final String modelId;
    private final int price;
    private final Command confirmCommand = new Command("\u786e\u5b9a", Command.OK, 1);
    private final Command backCommand = new Command("\u8fd4\u56de", Command.BACK, 1);
    private boolean started;
    private boolean reported;

    public Dialog(Main midlet, Game game, String cpId, String gameId, String actionId, String modelId, int price, String title, String text, String phone) {
        super(title);
        this.owner = game;
        this.cpId = cpId;
        this.gameId = gameId;
        this.actionId = actionId;
        this.modelId = modelId;
        this.price = price;
        if (text != null) {
            append(text + "\n");
        }
        // Example: price 4 shows "资费：4元".
        append("\u8d44\u8d39\uff1a" + price + "\u5143");
        addCommand(confirmCommand);
        addCommand(backCommand);
        setCommandListener(this);
    }

    public void commandAction(Command command, Displayable displayable) {
        synchronized (this) {
            // Once a confirm has started sending or a result was reported, further commands are
            // ignored, so an order is sent at most once.
            if (started || reported) {
                return;
            }
            // Only confirm sets started. Back leaves it false, and finish then blocks any later
            // command through reported.
            started = command == confirmCommand;
        }
        if (command == confirmCommand) {
            // Sending may wait on the network or a permission prompt, so it leaves the event thread.
            removeCommand(confirmCommand);
            removeCommand(backCommand);
            // The commands are removed first, so the page offers nothing while the messages go
            // out.
            new Thread(this).start();
        } else if (command == backCommand) {
            finish(false, null);
        }
    }

    public void run() {
        ChargeInfo info;
        try {
            info = SmsPayment.createOrder(cpId, gameId, actionId, modelId, price);
        } catch (IllegalArgumentException e) {
            // The message tells the player why there is no order, e.g. an unsupported amount.
            finish(false, e.getMessage());
            return;
        } catch (RuntimeException e) {
            // A broken config (missing key) fails the purchase without a message.
            e.printStackTrace();
            finish(false, null);
            return;
        }
        try {
            // Sends chargeCount identical messages. With a count of 0 nothing is sent, yet the
            // order is saved and reported as a success.
            for (int i = 0; i < info.chargeCount; i++) {
                MessageConnection connection = (MessageConnection) Connector.open("sms://" + info.chargeNumber);
                try {
                    TextMessage message = (TextMessage) connection.newMessage(MessageConnection.TEXT_MESSAGE);
                    message.setPayloadText(info.chargeContent);
                    connection.send(message);
                } finally {
                    // Closed even when newMessage or send throws, so a failed send leaves no
                    // connection open.
                    connection.close();
                }
            }
        } catch (IOException e) {
            // Includes a refused or unbilled send.
            finish(false, null);
            return;
        } catch (RuntimeException e) {
            // Includes SecurityException when the player denies sending.
            finish(false, null);
            return;
        }
        // The timestamp and the saved record exist only after every message was sent.
        info.timestamp = System.currentTimeMillis();
        // Keeps the completed order under "dcn" + cpId + gameId + actionId ("00" if null) + version.
        RecordStorage.save(info, cpId, gameId, actionId, modelId, ORDER_VERSION);
        finish(true, null);
    }

    /**
     * Reports at most once, then returns to the game. A non-null error is shown in an Alert
     * first.
     */
    private void finish(boolean success, String error) {
        // finish can run on the event thread (back) and on the send thread, so the check and the
        // set of reported must be atomic.
        synchronized (this) {
            if (reported) {
                return;
            }
            reported = true;
        }
        owner.setSoundEnabled(success);
        if (error != null) {
            Alert alert = new Alert(getTitle(), error, null, AlertType.ERROR);
            // The alert stays for 2000 ms, then the display moves on to the owner given with it.
            alert.setTimeout(2000);
            Main.display.setCurrent(alert, owner);
        } else {
            Main.display.setCurrent(owner);
        }
    }
}
