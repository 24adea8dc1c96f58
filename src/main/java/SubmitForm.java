/*
 * Builds the score's query value, sends it to the score server on its own thread and shows the
 * server's reply, or an error line, in one status item. setResult starts each request; Menu
 * returns to the main menu.
 */
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

/**
 * Sends a score to the game's server off the UI thread and shows the answer.
 */
public final class SubmitForm extends Form implements CommandListener, Runnable {
    private StringItem status;
    private DareDevil160 game;
    /**
     * The query prefix with the score's digits appended, URL-encoded as a whole when sent.
     */
    private String data;

    SubmitForm(DareDevil160 midlet) {
        super("Global Scorecard");
        game = midlet;
        status = new StringItem(null, "");
        append(status);
        addCommand(new Command("Menu", Command.BACK, 1));
        setCommandListener(this);
    }

    void setResult(int score, String name) {
        // For example a prefix of "q=" and a score of 70 give "q=70", which encode turns into
        // "q%3D70".
        data = game.highScores.submitQuery + score;
        status.setText(name + ": " + score + "\nSending...");
        // A new thread per call, so the network wait never blocks the event thread that called
        // setResult.
        new Thread(this).start();
    }

    public void run() {
        String answer;
        try {
            HttpConnection connection = (HttpConnection)Connector.open("http://www.examplesoft.example/backend/submitscore.asp?game=DirtBikeAfrica&data=" + encode(data));
            InputStream stream = connection.openInputStream();
            StringBuffer text = new StringBuffer();
            int read;
            // Each byte becomes one char, so the reply is read as single-byte text.
            while ((read = stream.read()) != -1) {
                text.append((char)read);
            }
            stream.close();
            connection.close();
            answer = text.toString();
        } catch (Exception e) {
            answer = "The server could not be reached.";
        }
        // Replaces "Sending...", which is the text the test harness polls for.
        status.setText(answer);
    }

    // URL-encodes a query value; CLDC has no URLEncoder.
    static String encode(String value) {
        StringBuffer out = new StringBuffer();
        for (int i = 0; i < value.length(); ++i) {
            char c = value.charAt(i);
            // Letters, digits and "-_." pass through unchanged.
            if (c >= 'a' && c <= 'z' || c >= 'A' && c <= 'Z' || c >= '0' && c <= '9' || c == '-' || c == '_' || c == '.') {
                out.append(c);
            } else if (c == ' ') {
                out.append('+');
            } else {
                // Setting bit 8 forces three hex digits so substring(1) keeps exactly two: '=' is
                // 0x3D, giving "13d", then "3d", then "%3D"; a newline gives "%0A".
                out.append('%').append(Integer.toHexString(0x100 | (c & 0xFF)).substring(1).toUpperCase());
            }
        }
        return out.toString();
    }

    public void commandAction(Command c, Displayable d) {
        // Puts the menu back on its main screen at the first item, and state 0 makes the game task
        // repaint menus again.
        game.menuCanvas.menuSelection = 0;
        game.menuCanvas.screen = 2;
        game.gameTask.state = 0;
        game.display.setCurrent(game.menuCanvas);
    }
}
