/*
 * Checks the bike select screen and the race's use of the chosen bike. The first test walks the
 * four bikes with RIGHT and LEFT and reads one pixel of each; the second starts a race for every
 * bike and reads the frame's colour on the race screen.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.HashSet;
import java.util.Set;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class BikeTest {
    @Test
    public void bikeSelectCyclesFourColouredBikes() {
        GameHarness.toMenu();
        GameCanvas menu = GameHarness.game.menuCanvas;
        menu.bikeIndex = 0;
        // From the main menu, two FIREs pass the story and reach bike select, screen 100.
        GameHarness.action(Canvas.FIRE);
        GameHarness.action(Canvas.FIRE);
        assertEquals(100, menu.screen);
        Set<Integer> colours = new HashSet<Integer>();
        for (int i = 1; i <= 4; ++i) {
            colours.add(GameHarness.pixel(64, 115));
            GameHarness.action(Canvas.RIGHT);
            // i % 4 shows RIGHT wrapping from bike 3 back to 0.
            assertEquals(i % 4, menu.bikeIndex);
        }
        // Four different colours at the same pixel prove each bike is recoloured differently.
        assertEquals(4, colours.size());
        // From bike 0, LEFT wraps round to bike 3.
        GameHarness.action(Canvas.LEFT);
        assertEquals(3, menu.bikeIndex);
        GameHarness.action(Canvas.FIRE);
        assertEquals(19, menu.screen);
    }

    @Test
    public void theRaceDrawsTheChosenBike() {
        GameHarness.toMenu();
        DareDevil160 game = GameHarness.game;
        int[] seen = new int[4];
        for (int bike = 0; bike < 4; ++bike) {
            game.menuCanvas.bikeIndex = bike;
            // Screen 30 goes straight into the race; three ticks are enough for the race canvas to
            // show.
            game.menuCanvas.screen = 30;
            GameHarness.step(3);
            assertTrue(game.display.getCurrent() == game.raceCanvas);
            // the bike's frame, between the rider and the wheels
            seen[bike] = GameHarness.pixel(48, 90);
            // The left soft key leaves the race so the next bike starts from the menus.
            game.raceCanvas.keyPressed(-6);
            GameHarness.sync();
        }
        // The expected values are pixel colours as 0xRRGGBB.
        assertEquals(0xCC2222, seen[0]);
        assertEquals(51914, seen[1]);
        assertEquals(0xFFFFFF, seen[2]);
        assertEquals(458502, seen[3]);
    }
}
