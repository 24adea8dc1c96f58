import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class StartTest {
    @Test
    public void logoBarThenSoundPromptThenIntroThenMenu() {
        DareDevil160 game = GameHarness.start();
        GameCanvas menu = game.menuCanvas;
        assertEquals(0, menu.screen);
        GameHarness.step(14);
        assertEquals(1000, menu.screen);
        GameHarness.press('#');
        assertEquals(1, menu.screen);
        assertEquals(1, menu.soundMode);
        GameHarness.action(Canvas.FIRE);
        assertEquals(2, menu.screen);
    }
}
