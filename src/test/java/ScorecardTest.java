/*
 * Tests the online scorecard. fetch opens it from menu item 4 (screen 14), presses '*' to load
 * scores from a local ScoreServer, and reads the parsed list from GameCanvas's private scores
 * field. A loaded list shows on screen 28 and scrolls with UP and DOWN, which the tests check by
 * comparing screen pixels before and after each key. A failed fetch returns to menu screen 2.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertArrayEquals;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.Test;

public class ScorecardTest {
    private final DareDevil160 game = GameHarness.start();
    private final GameCanvas menu = game.menuCanvas;

    private String[] fetch() throws Exception {
        GameHarness.toMenu();
        menu.menuSelection = 4;
        GameHarness.action(Canvas.FIRE);
        assertEquals(14, menu.screen);
        GameHarness.press('*');
        Field scores = GameCanvas.class.getDeclaredField("scores");
        // setAccessible is needed because the field is private.
        scores.setAccessible(true);
        return (String[])scores.get(menu);
    }

    @Test
    public void starFetchesTenScoresThatScroll() throws Exception {
        Process server = GameHarness.startServer();
        try {
            String[] scores = fetch();
            assertEquals(28, menu.screen);
            assertEquals(10, scores.length);
            // Each entry arrives as a name, a space and the score, best first.
            assertEquals("Amara 1480", scores[0]);
            int[] top = GameHarness.pixels();
            // At the top, UP leaves every pixel as it was.
            GameHarness.action(Canvas.UP);
            assertArrayEquals(top, GameHarness.pixels());
            // Each of five DOWN presses moves the picture, and a sixth changes nothing, so
            // scrolling through ten entries stops at the bottom.
            for (int row = 1; row <= 5; ++row) {
                int[] before = GameHarness.pixels();
                GameHarness.action(Canvas.DOWN);
                assertFalse(Arrays.equals(before, GameHarness.pixels()));
            }
            int[] bottom = GameHarness.pixels();
            GameHarness.action(Canvas.DOWN);
            assertArrayEquals(bottom, GameHarness.pixels());
            GameHarness.action(Canvas.FIRE);
            assertEquals(2, menu.screen);
        } finally {
            server.destroy();
        }
    }

    @Test
    public void aOneEntryListIsShownAndDoesNotScroll() throws Exception {
        File one = File.createTempFile("scores", ".txt");
        one.deleteOnExit();
        // One line in the server's name::email::country::score form, with a non-ASCII name to
        // check that it comes back as the same characters.
        Files.write(one.toPath(), "Zo\u00e9::zoe@example.com::Kenya::700\n".getBytes("UTF-8"));
        Process server = GameHarness.startServer(one.getPath());
        try {
            assertArrayEquals(new String[] {"Zo\u00e9 700"}, fetch());
            assertEquals(28, menu.screen);
            // painted straight, so that a row the list lacks throws here
            menu.paint(Image.createImage(128, 160).getGraphics());
            // UP five times, then DOWN: a single entry leaves nothing below to scroll to.
            for (int row = 0; row < 5; ++row) {
                GameHarness.action(Canvas.UP);
            }
            int[] shown = GameHarness.pixels();
            GameHarness.action(Canvas.DOWN);
            assertArrayEquals(shown, GameHarness.pixels());
        } finally {
            server.destroy();
        }
    }

    @Test
    public void withTheServerDownStarGoesBackToTheMenuAndASubmissionSaysSo() throws Exception {
        // Starting the server, killing it and waiting for it to exit leaves nothing listening on
        // its port.
        GameHarness.startServer().destroyForcibly().waitFor();
        fetch();
        assertEquals(2, menu.screen);
        game.submitForm.setResult(1300, "Zed");
        // With no server, the submission's answer reports the failure in place of a server reply.
        assertEquals("The server could not be reached.", GameHarness.submitAnswer());
    }

    @Test
    public void aSubmittedScoreIsInTheNextFetch() throws Exception {
        Process server = GameHarness.startServer();
        try {
            // The query is set as the entry form would leave it, so only the submission itself
            // runs.
            game.highScores.submitQuery = "Zed::zed@example.com::India::";
            game.submitForm.setResult(1300, "Zed");
            GameHarness.submitAnswer();
            // 1300 comes third, behind the two best of the server's starting scores.
            assertEquals("Zed 1300", fetch()[2]);
        } finally {
            server.destroy();
        }
    }
}
