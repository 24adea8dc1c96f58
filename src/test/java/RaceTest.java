/*
 * Plays whole races through the harness: a practice race to the score screen, falls from tricks
 * left unfinished at landing, hoop keys in the ramp windows, and pause with the continue and main
 * menus. Every test shares the one started MIDlet and begins a fresh race from the main menu.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.media.Player;

import org.junit.Test;

public class RaceTest {
    /**
     * start builds the MIDlet only once, so all tests reuse it.
     */
    private final DareDevil160 game = GameHarness.start();

    @Test
    public void practiceRaceFromStartToTheScoreScreen() {
        BikeRaceCanvas race = GameHarness.startRace();
        GameHarness.step(5);
        // Before '5' the bike does not move.
        assertEquals(0, race.trackX);
        race.keyPressed('5');
        // Above 5 air ticks the bike is mid-jump, so y is below ground.
        GameHarness.stepUntil(() -> race.airTicks > 5, 200);
        assertTrue(race.bikeY < 72);
        int score = race.score;
        // '1' starts trick 1, which must add at least 20 points and end with pose 0.
        race.keyPressed('1');
        GameHarness.stepUntil(() -> race.pose == 0, 40);
        assertTrue(race.score >= score + 20);
        assertEquals(1, race.trickIndex);
        GameHarness.stepUntil(() -> race.airTicks == 0, 50);
        // A finished trick lands at ground level with no crash.
        assertEquals(72, race.bikeY);
        assertEquals(0, race.crashType);
        GameHarness.stepUntil(() -> race.lapNumber == 2, 500);
        // At 20 ticks a second, more than 10 seconds means more than 200 ticks for the first lap.
        assertTrue(race.timeSeconds > 10);
        GameHarness.stepUntil(() -> race.gameOver, 1500);
        // finished tells completed laps apart from a race ended by falls.
        assertTrue(race.finished);
        race.keyPressed('5');
        GameHarness.step(15);
        assertSame(game.menuCanvas, game.display.getCurrent());
        // After the score screen the menu goes to screen 32 and its first item becomes "Play
        // Again".
        assertEquals(32, game.menuCanvas.screen);
        assertEquals("Play Again", game.menuCanvas.mainMenuItems[0]);
        assertTrue(race.score > score + 20);
    }

    @Test
    public void anUnfinishedTrickAtLandingFallsAndTheFourthFallEndsTheRace() {
        // Sound on, so the race music must play.
        game.menuCanvas.soundMode = 0;
        BikeRaceCanvas race = GameHarness.startRace();
        race.keyPressed('5');
        GameHarness.step(1);
        assertEquals(Player.STARTED, race.activeMusic.getState());
        assertTrue(game.menuCanvas.music.getState() != Player.STARTED);
        for (int fall = 1; fall <= 4; ++fall) {
            GameHarness.stepUntil(() -> race.airTicks > 40, 600);
            // A trick started late in the jump cannot finish before landing, so each one ends in a
            // fall.
            race.keyPressed('2');
            GameHarness.stepUntil(() -> race.airTicks == 0, 20);
            assertEquals(fall, race.fallCount);
            assertTrue(race.crashType != 0);
            assertEquals(0, race.pose);
            // During a fall the fall music plays instead of the race music.
            assertEquals(Player.STARTED, race.fallMusic.getState());
            assertTrue(race.activeMusic.getState() != Player.STARTED);
            // Waits until the crash clears, or the race ends on the fourth fall.
            GameHarness.stepUntil(() -> race.crashType == 0 || race.gameOver, 40);
        }
        assertTrue(race.gameOver);
        assertFalse(race.finished);
        // back on the menus, their music plays again
        GameHarness.press(-6);
        assertEquals(Player.STARTED, game.menuCanvas.music.getState());
        assertTrue(race.fallMusic.getState() != Player.STARTED);
    }

    @Test
    public void hoopsFromTheRampWindowsScoreTheirBanners() {
        BikeRaceCanvas race = GameHarness.startRace();
        race.keyPressed('5');
        // Each window starts 75 px before its ramp, 475 and 2265, and the key must be pressed
        // inside it.
        int[] windowStart = {400, 2190};
        int[] keys = {'6', '4'};
        for (int hoop = 0; hoop < 2; ++hoop) {
            int start = windowStart[hoop];
            GameHarness.stepUntil(() -> race.trackX > start, 400);
            int score = race.score;
            race.keyPressed(keys[hoop]);
            // Hoop '6' starts at frame 1 and hoop '4' at frame 35; both end at 0.
            assertEquals(hoop == 0 ? 1 : 35, race.animFrame);
            GameHarness.stepUntil(() -> race.animFrame == 0, 40);
            // The hoops score as trick 7 and 8, at least 50 points each.
            assertEquals(7 + hoop, race.trickIndex);
            assertTrue(race.score >= score + 50);
            GameHarness.stepUntil(() -> race.airTicks == 0, 50);
            assertEquals(0, race.crashType);
        }
    }

    @Test
    public void pauseAndTheContinueMenu() {
        BikeRaceCanvas race = GameHarness.startRace();
        race.keyPressed('5');
        GameHarness.step(20);
        // The right soft key pauses; press also runs a tick, and the track position must not move
        // for five more.
        GameHarness.press(-7);
        int trackX = race.trackX;
        GameHarness.step(5);
        assertEquals(trackX, race.trackX);
        GameHarness.press(-7);
        // A second press resumes, and its tick moves the bike on.
        assertTrue(race.trackX > trackX);
        trackX = race.trackX;
        // Continue Game
        GameHarness.press(-6);
        // The left soft key opens the continue menu, screen 3.
        assertEquals(3, game.menuCanvas.screen);
        GameHarness.step(5);
        GameHarness.action(Canvas.FIRE);
        GameHarness.stepUntil(() -> game.display.getCurrent() == race, 3);
        // Continuing resumes close to where the bike stopped, within 30 px.
        assertTrue(race.trackX >= trackX && race.trackX < trackX + 30);
        assertFalse(race.paused);
        // Main menu, where the first item continues the race
        GameHarness.press(-6);
        GameHarness.action(Canvas.DOWN);
        GameHarness.action(Canvas.DOWN);
        GameHarness.action(Canvas.FIRE);
        GameHarness.step(1);
        assertEquals(2, game.menuCanvas.screen);
        // From the main menu the first item reads "Continue" and goes back into the same race.
        assertEquals("Continue", game.menuCanvas.mainMenuItems[0]);
        GameHarness.action(Canvas.FIRE);
        GameHarness.stepUntil(() -> game.display.getCurrent() == race, 3);
        // New Game starts over from the story
        GameHarness.press(-6);
        GameHarness.action(Canvas.DOWN);
        GameHarness.action(Canvas.FIRE);
        GameHarness.step(1);
        // New Game goes to the story, screen 10, and three FIREs then start a race from trackX 0.
        assertEquals(10, game.menuCanvas.screen);
        assertFalse(race.exitRequested);
        for (int i = 0; i < 3; ++i) {
            GameHarness.action(Canvas.FIRE);
        }
        GameHarness.stepUntil(() -> game.display.getCurrent() == race, 3);
        assertEquals(0, race.trackX);
    }
}
