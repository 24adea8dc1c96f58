import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;
import javax.microedition.media.Player;

import org.junit.Test;

public class StartTest {
    @Test
    public void logoBarThenSoundPromptThenIntroThenMenu() {
        DareDevil160 game = GameHarness.start();
        GameCanvas menu = game.menuCanvas;
        assertEquals(0, menu.screen);
        // The bar fills in 14 frames; the game's timer may have run some before the harness took over.
        for (int frame = 0; frame < 14 && menu.screen == 0; ++frame) {
            GameHarness.step(1);
        }
        assertEquals(1000, menu.screen);
        // '*' at screen 1000 chooses sound mode 0 and starts the music. SilentMidi lets the player
        // start on a machine with no audio.
        GameHarness.press('*');
        assertEquals(1, menu.screen);
        assertEquals(0, menu.soundMode);
        assertEquals(Player.STARTED, menu.music.getState());
        GameHarness.action(Canvas.FIRE);
        assertEquals(2, menu.screen);
    }
}
