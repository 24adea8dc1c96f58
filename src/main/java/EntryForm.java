import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

/**
 * Name and email for a score. OK hands back to the menu canvas at screen 60, which stores the
 * score and goes on to the submit form.
 */
public final class EntryForm extends Form implements CommandListener {
    String name = "";
    String email = "";
    boolean submitted;
    int score;
    private TextField nameField;
    private TextField emailField;
    private DareDevil160 game;

    EntryForm(DareDevil160 midlet) {
        super("Submit score");
        game = midlet;
        nameField = new TextField("Name", "", 20, TextField.ANY);
        emailField = new TextField("Email", "", 40, TextField.EMAILADDR);
        append(nameField);
        append(emailField);
        addCommand(new Command("OK", Command.OK, 1));
        setCommandListener(this);
    }

    // Puts the race's score into topScores, best first, keeping the best five.
    void insertScore() {
        score = game.raceCanvas.score;
        int[] top = game.highScores.topScores;
        // i starts at the fifth and lowest slot.
        int i = top.length - 1;
        // A score that does not beat the fifth score is dropped, and so is a score equal to it.
        if (score <= top[i]) {
            return;
        }
        // Lower scores shift down one slot. Because the test is a strict <, a new score goes below
        // any equal score. For example, {90,80,70,60,50} with 75 becomes {90,80,75,70,60}.
        for (; i > 0 && top[i - 1] < score; --i) {
            top[i] = top[i - 1];
        }
        top[i] = score;
    }

    public void commandAction(Command c, Displayable d) {
        name = nameField.getString();
        email = emailField.getString();
        // Screen 60 tells the menu canvas to store the score and open the submit form.
        game.menuCanvas.screen = 60;
        game.display.setCurrent(game.menuCanvas);
    }
}
