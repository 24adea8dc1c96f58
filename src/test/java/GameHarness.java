import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ServerSocket;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.StringItem;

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
        // Only one MIDlet runs for the whole JVM. Every test shares it, so each test resets it
        // with toMenu.
        if (game == null) {
            Headless.main(new String[] {"--usesystemclassloader", "DareDevil160"});
            game = (DareDevil160)MIDletBridge.getCurrentMIDlet();
            // With the timer gone, ticks happen only when a test calls step, so runs repeat
            // exactly.
            game.gameTask.cancel();
            // Waits until startApp has shown its first screen.
            while (game.display.getCurrent() == null) {
                Thread.yield();
            }
            // The off-screen image matches the 128x160 screen that pixels reads.
            screen = Image.createImage(128, 160);
        }
        return game;
    }

    // n ticks of the game task; the headless device paints each repaint that it asks for
    static void step(int n) {
        for (int i = 0; i < n; ++i) {
            game.gameTask.run();
            sync();
        }
    }

    static DisplayAccess access() {
        return MIDletBridge.getMIDletAccess(game).getDisplayAccess();
    }

    // waits until the emulator's event thread has handled what is queued: keys, commands, setCurrent;
    // the notice is queued again from the event thread, as setCurrent queues the old screen's hide
    static void sync() {
        final Object done = new Object();
        final Runnable notice = new Runnable() {
            public void run() {
                synchronized (done) {
                    done.notify();
                }
            }
        };
        // The lock is taken before queuing, so the notify cannot come before the wait and be lost.
        synchronized (done) {
            game.display.callSerially(new Runnable() {
                public void run() {
                    game.display.callSerially(notice);
                }
            });
            try {
                // After 5 s the wait returns without raising an error.
                done.wait(5000);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    // a key on the shown canvas, handled on the event thread as the emulator does, then one tick
    static void press(final int keyCode) {
        game.display.callSerially(new Runnable() {
            public void run() {
                // The key goes to whichever canvas is shown. The race also gets the release; the
                // menu gets only the press.
                if (game.display.getCurrent() == game.raceCanvas) {
                    game.raceCanvas.keyPressed(keyCode);
                    game.raceCanvas.keyReleased(keyCode);
                } else {
                    game.menuCanvas.keyPressed(keyCode);
                }
            }
        });
        sync();
        // The menus act on keys when painted, so one tick follows each key.
        step(1);
    }

    interface Condition {
        boolean holds();
    }

    // ticks until the condition holds, at most max of them
    static void stepUntil(Condition condition, int max) {
        for (int i = 0; i < max && !condition.holds(); ++i) {
            step(1);
        }
        // The condition is checked again after the last tick, so a condition reached on that tick
        // still passes.
        if (!condition.holds()) {
            throw new AssertionError("not reached in " + max + " ticks");
        }
    }

    // from the main menu through story, bike select and Practice/Race into the race
    static BikeRaceCanvas startRace() {
        toMenu();
        // The four FIREs choose Start Game, pass the story, choose the bike, then choose Practice
        // or Race.
        for (int i = 0; i < 4; ++i) {
            action(Canvas.FIRE);
        }
        stepUntil(() -> game.display.getCurrent() == game.raceCanvas, 3);
        return game.raceCanvas;
    }

    // the score server stand-in from stubs/, made the game's HTTP proxy
    static Process startServer() throws IOException {
        return startServer("stubs/scores.txt");
    }

    // the same, starting from the scores in the given file
    static Process startServer(String scores) throws IOException {
        // Port 0 picks a free port. The probe socket is closed so the server can bind that port.
        ServerSocket probe = new ServerSocket(0);
        int port = probe.getLocalPort();
        probe.close();
        // The stub runs as a source file on the same JVM that runs the tests.
        Process server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/ScoreServer.java", "" + port, scores).redirectErrorStream(true).start();
        // its first line tells that it listens
        new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
        // Every HTTP request the emulator makes goes to the stub, whatever host the game names.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "" + port);
        return server;
    }

    // the submit form's text once its request has ended
    static String submitAnswer() throws InterruptedException {
        StringItem status = (StringItem)game.submitForm.get(0);
        // Polls for at most 5 s while the text still ends with "Sending...".
        for (int wait = 0; wait < 100 && status.getText().endsWith("Sending..."); ++wait) {
            Thread.sleep(50);
        }
        return status.getText();
    }

    static void action(int gameAction) {
        // Key codes come from the menu canvas's own mapping.
        press(game.menuCanvas.getKeyCode(gameAction));
    }

    // one more frame of the shown canvas, painted where the test can read it
    static int[] pixels() {
        // Each call paints once more, so it counts as a frame.
        access().paint(screen.getGraphics());
        int[] rgb = new int[128 * 160];
        screen.getRGB(rgb, 0, 128, 0, 0, 128, 160);
        return rgb;
    }

    static int pixel(int x, int y) {
        // Pixels are in rows of 128 at index y * 128 + x. The alpha byte is dropped.
        return pixels()[y * 128 + x] & 0xFFFFFF;
    }

    // the main menu, with the sound prompt answered '#'
    static void toMenu() {
        start();
        if (game.display.getCurrent() == game.raceCanvas) {
            // leave the race as a player does, so the menu's pictures come back
            press(-6);
        }
        game.gameTask.state = 0;
        game.display.setCurrent(game.menuCanvas);
        game.menuCanvas.screen = 2;
        game.menuCanvas.menuSelection = 0;
        // Finishing a race relabels this item "Play Again" and leaving one relabels it "Continue",
        // so it is set back here.
        game.menuCanvas.mainMenuItems[0] = "Start Game";
        // Clears any exit left over from an earlier test.
        game.raceCanvas.exitRequested = false;
        step(1);
    }
}
