/*
 * Checks that choosing the last main menu item ends the MIDlet, by waiting for the emulator to
 * drop it.
 */
import static org.junit.Assert.assertNotSame;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest {
    @Test
    public void exitDestroysTheMidlet() throws InterruptedException {
        GameHarness.toMenu();
        // UP from the first item wraps to the last one.
        GameHarness.action(Canvas.UP);
        GameCanvas menu = GameHarness.game.menuCanvas;
        menu.keyPressed(menu.getKeyCode(Canvas.FIRE));
        // One tick lets the menu's paint act on the key.
        GameHarness.game.gameTask.run();
        // Polls at most 100 times 50 ms, five seconds.
        for (int wait = 0; wait < 100 && MIDletBridge.getCurrentMIDlet() == GameHarness.game; ++wait) {
            Thread.sleep(50);
        }
        // MicroEmulator goes back to its launcher once the MIDlet has destroyed itself.
        assertNotSame(GameHarness.game, MIDletBridge.getCurrentMIDlet());
    }
}
