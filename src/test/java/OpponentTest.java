/*
 * Checks that Race mode stays locked until raceUnlocked is set, then that the three opponents
 * start at their places and jump the first ramp.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class OpponentTest {
    @Test
    public void raceModeOnceUnlockedRunsThreeOpponentsOverTheRamps() {
        DareDevil160 game = GameHarness.start();
        GameHarness.toMenu();
        GameCanvas menu = game.menuCanvas;
        for (int i = 0; i < 3; ++i) {
            // Three FIREs pass story and bike select to reach screen 19, the Practice/Race choice.
            GameHarness.action(Canvas.FIRE);
        }
        assertEquals(19, menu.screen);
        GameHarness.action(Canvas.DOWN);
        // While locked, DOWN leaves raceMode at 0.
        assertEquals(0, menu.raceMode);
        game.highScores.raceUnlocked = 1;
        GameHarness.action(Canvas.DOWN);
        assertEquals(1, menu.raceMode);
        GameHarness.action(Canvas.FIRE);
        BikeRaceCanvas race = game.raceCanvas;
        GameHarness.stepUntil(() -> game.display.getCurrent() == race, 3);
        BikePhysics[] riders = {race.opponent1, race.opponent2, race.opponent3};
        int[] start = {10, 30, 60};
        // Before '5' starts the race the opponents hold their start places on the ground, y 72.
        GameHarness.step(5);
        for (int i = 0; i < 3; ++i) {
            // In the player's first lap distance equals x, so these are their start positions.
            assertEquals(start[i], riders[i].distance);
            assertEquals(72, riders[i].height);
        }
        race.keyPressed('5');
        int[] lowest = {72, 72, 72};
        // Within 150 ticks each must pass 600, beyond the first ramp at 475.
        for (int tick = 0; tick < 150; ++tick) {
            GameHarness.step(1);
            for (int i = 0; i < 3; ++i) {
                lowest[i] = Math.min(lowest[i], riders[i].height);
            }
        }
        for (int i = 0; i < 3; ++i) {
            assertTrue(riders[i].distance > 600);
            // A full jump peaks at tick 25 with y 72 - 25 * 25 / 8 = -6, so below 30 shows a real
            // jump.
            assertTrue(lowest[i] < 30);
        }
    }
}
