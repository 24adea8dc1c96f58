/*
 * Drives DareDevil160 through GameHarness to check what happens to a finished race's score: the
 * race unlock at 500, insertion into the five-entry table, and sending a name and email to a local
 * ScoreServer. Each test gets a fresh game. A new HighScores reads back what was saved, as opposed
 * to the game's in-memory copy. Screen 32 is the score screen, 29 the prompt after it, and 2 the
 * menu.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.TextField;

import org.junit.Test;

public class ScoreTest {
    private final DareDevil160 game = GameHarness.start();
    private final GameCanvas menu = game.menuCanvas;

    // a race that ends on its fourth fall with this score, on to the score screen and the prompt
    private void raceEndsWith(int score) {
        BikeRaceCanvas race = GameHarness.startRace();
        race.keyPressed('5');
        // Score and fallCount are written straight into the race instead of being played for.
        race.score = score;
        race.fallCount = 4;
        GameHarness.step(1);
        race.keyPressed('5');
        GameHarness.stepUntil(() -> menu.screen == 32, 20);
        assertSame(menu, game.display.getCurrent());
        GameHarness.action(Canvas.FIRE);
        assertEquals(29, menu.screen);
    }

    @Test
    public void theScoreScreenUnlocksRaceAt500AndSavesIt() {
        game.highScores.raceUnlocked = 0;
        raceEndsWith(499);
        // 499 is one short of 500, so the saved flag stays 0.
        assertEquals(0, new HighScores().raceUnlocked);
        raceEndsWith(500);
        assertEquals(1, game.highScores.raceUnlocked);
        assertEquals(1, new HighScores().raceUnlocked);
    }

    @Test
    public void starEntersNameAndEmailStoresTheScoreAndSubmitsIt() throws Exception {
        Process server = GameHarness.startServer();
        try {
            raceEndsWith(1234);
            GameHarness.press('*');
            assertSame(game.entryForm, game.display.getCurrent());
            ((TextField)game.entryForm.get(0)).setString("Ann");
            ((TextField)game.entryForm.get(1)).setString("ann@example.com");
            // Sends the form its command as if the user had chosen it.
            game.entryForm.commandAction(null, game.entryForm);
            GameHarness.stepUntil(() -> game.display.getCurrent() == game.submitForm, 3);
            assertEquals(1234, game.highScores.topScores[0]);
            // The saved query holds name, email and country, with nothing after the last
            // separator.
            assertEquals("Ann::ann@example.com::India::", new HighScores().submitQuery);
            // This is the reply text the server gives for a well-formed entry.
            assertEquals("Score received. Thank you!", GameHarness.submitAnswer());
            game.submitForm.commandAction(null, game.submitForm);
            GameHarness.stepUntil(() -> game.display.getCurrent() == menu, 3);
            assertEquals(2, menu.screen);
        } finally {
            server.destroy();
        }
    }

    @Test
    public void anUnsubmittedEntryIsStoredOnceAndUnlocksRaceOnlyAt500() {
        game.highScores.raceUnlocked = 0;
        game.highScores.topScores = new int[] {900, 800, 700, 200, 100};
        GameHarness.toMenu();
        game.raceCanvas.score = 300;
        game.entryForm.submitted = false;
        // Screen 60 is entered directly, with the entry marked unsent, so the score is stored
        // without a race being run.
        menu.screen = 60;
        GameHarness.action(Canvas.FIRE);
        GameHarness.step(3);
        assertEquals(2, menu.screen);
        // 300 goes in once, between 700 and 200, and 100 drops off the end of the five.
        assertArrayEquals(new int[] {900, 800, 700, 300, 200}, game.highScores.topScores);
        // 300 is under 500, so the race stays locked.
        assertEquals(0, game.highScores.raceUnlocked);
    }

    @Test
    public void hashStoresTheScoreInOrderAndItSurvivesARestart() {
        game.highScores.topScores = new int[] {900, 800, 700, 600, 500};
        raceEndsWith(750);
        GameHarness.press('#');
        assertEquals(2, menu.screen);
        // 750 lands third, and 500, the lowest, is pushed out.
        int[] expected = {900, 800, 750, 700, 600};
        for (int i = 0; i < 5; ++i) {
            assertEquals(expected[i], new HighScores().topScores[i]);
        }
        raceEndsWith(100);
        GameHarness.press('#');
        // 100 beats none of the five, so 600 stays last.
        assertEquals(600, new HighScores().topScores[4]);
    }
}
