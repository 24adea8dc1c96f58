import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts DareDevil160 once in MicroEmulator's headless device and drives it: the game task's
 * timer is cancelled so that each step runs the task by hand, repaints included.
 */
final class GameHarness {
    static DareDevil160 game;
    private static Image screen;

    static synchronized DareDevil160 start() {
        if (game == null) {
            Headless.main(new String[] {"--usesystemclassloader", "DareDevil160"});
            game = (DareDevil160)MIDletBridge.getCurrentMIDlet();
            game.gameTask.cancel();
            while (game.display.getCurrent() == null) {
                Thread.yield();
            }
            screen = Image.createImage(128, 160);
        }
        return game;
    }

    // n ticks of the game task, each followed by the repaint it asked for
    static void step(int n) {
        for (int i = 0; i < n; ++i) {
            game.gameTask.run();
            sync();
            // The headless device draws nothing by itself: paint the shown canvas here.
            if (game.display.getCurrent() instanceof Canvas) {
                access().paint(screen.getGraphics());
            }
        }
    }

    static DisplayAccess access() {
        return MIDletBridge.getMIDletAccess(game).getDisplayAccess();
    }

    // waits until the emulator's event thread has handled what is queued: keys, commands, setCurrent
    static void sync() {
        final Object done = new Object();
        synchronized (done) {
            game.display.callSerially(new Runnable() {
                public void run() {
                    synchronized (done) {
                        done.notify();
                    }
                }
            });
            try {
                done.wait(5000);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    static void press(int keyCode) {
        access().keyPressed(keyCode);
        access().keyReleased(keyCode);
        sync();
        step(1);
    }

    static void action(int gameAction) {
        press(game.menuCanvas.getKeyCode(gameAction));
    }

    // the colour at x, y of the last painted screen
    static int pixel(int x, int y) {
        int[] rgb = new int[1];
        screen.getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0] & 0xFFFFFF;
    }

    static int[] pixels() {
        int[] rgb = new int[128 * 160];
        screen.getRGB(rgb, 0, 128, 0, 0, 128, 160);
        return rgb;
    }

    // the main menu, with the sound prompt answered '#'
    static void toMenu() {
        start();
        game.gameTask.state = 0;
        game.display.setCurrent(game.menuCanvas);
        game.menuCanvas.screen = 2;
        game.menuCanvas.menuSelection = 0;
        step(1);
    }
}
