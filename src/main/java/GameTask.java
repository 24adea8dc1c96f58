import java.util.TimerTask;

/**
 * The game's tick. The canvases set state: 0 menus, 1 race, 3 score submission.
 */
public final class GameTask extends TimerTask {
    // 20 ticks a second; the race's speeds and timers count in these ticks.
    static final int PERIOD = 50;

    /**
     * The canvases and forms write this from their own threads. The task reads it on every run.
     */
    int state;
    private DareDevil160 game;

    GameTask(DareDevil160 midlet) {
        game = midlet;
    }

    public void run() {
        if (state == 0) {
            // GameCanvas.paint moves the menus on, so each repaint is one menu step.
            game.menuCanvas.repaint();
        } else if (state == 1) {
            // The tick comes before the repaint, so each frame shows this tick's positions.
            game.raceCanvas.tick();
            game.raceCanvas.repaint();
        }
        // State 3: the submit form runs its own request thread.
    }
}
