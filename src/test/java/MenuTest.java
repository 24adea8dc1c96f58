/*
 * Drives the main menu: wrapping selection, the sound row's volume slider and music toggle, the
 * scrolling text screens and the score table. Each test begins from the main menu with the first
 * item selected, set up again by toMenu before every test.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.microedition.lcdui.Canvas;
import javax.microedition.media.Player;

import org.junit.Before;
import org.junit.Test;

public class MenuTest {
    private DareDevil160 game;
    private GameCanvas menu;

    @Before
    public void mainMenu() {
        GameHarness.toMenu();
        game = GameHarness.game;
        menu = game.menuCanvas;
    }

    @Test
    public void upAndDownWrap() {
        // Selection wraps from 0 to 6, so the menu has seven items.
        GameHarness.action(Canvas.UP);
        assertEquals(6, menu.menuSelection);
        GameHarness.action(Canvas.DOWN);
        assertEquals(0, menu.menuSelection);
    }

    @Test
    public void leftAndRightSetTheVolumeOnTheSoundRowWhileMusicIsOn() {
        menu.soundMode = 0;
        // Two DOWNs reach row 2, the sound row.
        GameHarness.action(Canvas.DOWN);
        GameHarness.action(Canvas.DOWN);
        // The slider's "on" picture shows 5 px a level from x 100: five levels to start with.
        int on = GameHarness.pixel(124, 90);
        // Each level is 5 px from x 100, so level n lights x 100 to 99 + 5n: five levels reach
        // 124.
        GameHarness.action(Canvas.LEFT);
        GameHarness.action(Canvas.LEFT);
        // Two LEFTs leave three levels, lit up to x 114, so 116 is dark and 114 still lit.
        assertTrue(on != GameHarness.pixel(116, 90));
        assertEquals(on, GameHarness.pixel(114, 90));
        GameHarness.action(Canvas.RIGHT);
        // One RIGHT gives four levels, lit up to x 119.
        assertEquals(on, GameHarness.pixel(119, 90));
        menu.soundMode = 1;
        GameHarness.step(1);
        // With music off the slider no longer shows its first level at x 101.
        assertTrue(on != GameHarness.pixel(101, 90));
    }

    @Test
    public void soundRowTogglesTheMusic() {
        menu.soundMode = 0;
        menu.menuSelection = 2;
        // FIRE on the sound row flips soundMode, the row's label and the music player together.
        GameHarness.action(Canvas.FIRE);
        // The extra tick lets the menu paint act before the checks.
        GameHarness.step(1);
        assertEquals(2, menu.screen);
        assertEquals(1, menu.soundMode);
        assertEquals("Sound OFF", menu.mainMenuItems[2]);
        assertTrue(menu.music.getState() != Player.STARTED);
        GameHarness.action(Canvas.FIRE);
        GameHarness.step(1);
        assertEquals(0, menu.soundMode);
        assertEquals("Sound ON", menu.mainMenuItems[2]);
        assertEquals(Player.STARTED, menu.music.getState());
    }

    @Test
    public void instructionsAndAboutScrollAndGoBack() {
        // The loop runs only for items 1 and 5, whose screens are 11 and 15.
        for (int item = 1; item <= 5; item += 4) {
            menu.menuSelection = item;
            GameHarness.action(Canvas.FIRE);
            assertEquals(10 + item, menu.screen);
            int[] before = GameHarness.pixels();
            // Ten ticks of scrolling must change the picture.
            GameHarness.step(10);
            assertFalse(Arrays.equals(before, GameHarness.pixels()));
            // FIRE returns to the main menu, screen 2.
            GameHarness.action(Canvas.FIRE);
            assertEquals(2, menu.screen);
        }
    }

    @Test
    public void topScoreShowsTheStoredScores() {
        menu.menuSelection = 3;
        GameHarness.action(Canvas.FIRE);
        assertEquals(13, menu.screen);
        int[] empty = GameHarness.pixels();
        // A score in the last slot must appear on the table after one repaint.
        game.highScores.topScores[4] = 70;
        GameHarness.step(1);
        assertFalse(Arrays.equals(empty, GameHarness.pixels()));
        GameHarness.action(Canvas.FIRE);
        assertEquals(2, menu.screen);
    }
}
