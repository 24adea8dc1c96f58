import java.util.Timer;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet: builds the two canvases, the font, the score store and the forms, joins them and
 * runs the game task that ticks the menus and the race.
 */
public final class DareDevil160 extends MIDlet {
    Display display;
    GameCanvas menuCanvas;
    BikeRaceCanvas raceCanvas;
    GameFont font;
    HighScores highScores;
    EntryForm entryForm;
    SubmitForm submitForm;
    GameTask gameTask;
    private Timer timer;

    protected void startApp() {
        // startApp is called again after a pause; everything is built only once.
        if (display != null) {
            return;
        }
        display = Display.getDisplay(this);
        font = new GameFont();
        highScores = new HighScores();
        menuCanvas = new GameCanvas(this);
        raceCanvas = new BikeRaceCanvas(this);
        entryForm = new EntryForm(this);
        submitForm = new SubmitForm(this);
        // Both canvases take the whole screen, soft key rows included.
        menuCanvas.setFullScreenMode(true);
        raceCanvas.setFullScreenMode(true);
        display.setCurrent(menuCanvas);
        // The task is built after every part it reaches through the MIDlet, because the timer runs
        // it at once.
        gameTask = new GameTask(this);
        timer = new Timer();
        timer.schedule(gameTask, 0, GameTask.PERIOD);
    }

    /**
     * A pause leaves the timer running. When startApp is called again its guard returns early.
     */
    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
        // The timer is null if the MIDlet is destroyed before startApp has run.
        if (timer != null) {
            timer.cancel();
        }
    }
}
