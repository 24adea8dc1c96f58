/*
 * Drives the game's menu, information and transition screens on a 128×160 canvas as a state
 * machine keyed by the screen field. paint draws the current screen. For some codes it also
 * performs an action and moves screen to the next code. keyPressed and goBack change screen, the
 * menu row, race mode, bike choice and volume in response to keys. The canvas shares state with
 * the midlet: its font, high-score store, entry and submit forms, and the race canvas, whose
 * fields it resets before handing over the display. Menu music plays through one looping MIDI
 * player, and the star key on the global-info screen downloads the scorecard over HTTP and parses
 * it into scores.
 */
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * Screen codes: 0 loading bar, 1000 sound question, 1 intro picture, 2 main menu, 3 continue menu,
 * 10 to 16 the main-menu entries, 19 practice or race choice, 20 to 23 the continue-menu entries,
 * 28 global scorecard, 29 submit question, 30 and 31 race loading, 32 final score, 60 score
 * storage, 100 bike choice.
 */
public final class GameCanvas extends Canvas {
    /**
     * Current screen code. paint switches on it and several cases rewrite it, so a single paint
     * can both draw and advance the state.
     */
    int screen;
    /**
     * Width in pixels of the filled part of the loading bar. It grows by 5 on each paint of screen
     * 0, up to the full 70.
     */
    private int introProgress;
    /**
     * Vertical scroll of the race intro text on screen 10. It is reset to 0 on entering and on
     * leaving that screen.
     */
    private int scrollOffset;
    /**
     * Index of the first of the five global scorecard rows shown on screen 28. The up and down
     * keys keep it between 0 and scores.length - 5.
     */
    private int scorecardOffset;
    /**
     * Entry count parsed from the end of the scorecard response. It sets the size of scores.
     */
    private int scoreCount;
    /**
     * Music volume step from 0 to 5. Times 20 it gives the player level 0 to 100, and times 5 the
     * pixel width of the volume bar.
     */
    private int volumeLevel;
    /**
     * Scroll shared by the instructions (screen 11) and the about text (screen 15). Each of those
     * screens resets it to -90 once the text has scrolled past, so the text comes back in from
     * below.
     */
    private int creditScrollOffset;
    /**
     * Set to 1 by down and back to 0 by up while on screen 11, and cleared when leaving that
     * screen.
     */
    private int helpToggle;
    /**
     * 0 means music on and 1 means off. It starts at 3, so neither showNotify nor the menu volume
     * bar acts until the sound question on screen 1000 is answered.
     */
    int soundMode;

    /**
     * Highlighted row of the main or continue menu; the one field serves both menus.
     */
    int menuSelection;
    /**
     * 0 for practice and 1 for race, switched by up and down on screen 19.
     */
    int raceMode;
    /**
     * Chosen bike: 0 for the plain image and 1 to 3 for the recoloured variants. The left and
     * right keys wrap it around.
     */
    int bikeIndex;

    /**
     * Looping menu music, started and stopped by the sound toggle, showNotify, the sound question
     * and the race transitions.
     */
    Player music;
    /**
     * Obtained from the player in the constructor; volume changes on the main menu go through it.
     */
    private VolumeControl volumeControl;

    private Image logoImage;
    private Image introImage;
    private Image menuBackground;
    private Image bikeImage;
    private Image rightArrow;
    private Image leftArrow;
    private Image bikeVariant1;
    private Image bikeVariant2;
    private Image bikeVariant3;
    private Image lockImage;
    private Image selectBackground;
    private Image soundImage;
    private Image bikeSelectTexture;

    private Image volumeOffImage;
    private Image volumeOnImage;
    /**
     * Ten digit images indexed by digit value, drawn on the final score screen 32.
     */
    private Image[] scoreDigits;
    private Image scorecardTitle;

    /**
     * The midlet. The font, highScores, the forms, raceCanvas, gameTask and display are all
     * reached through it.
     */
    private DareDevil160 game;
    /**
     * Raw scorecard response, built up one char per byte. parseScores consumes it as it takes
     * entries off the front.
     */
    private String responseText;
    /**
     * Global scorecard rows parsed from responseText, one string per "~~"-terminated entry.
     */
    private String[] scores;

   
    /**
     * Drawn on screen 2; goBack turns selected index i into screen 10 + i. Entry 2 is rewritten
     * when sound is toggled, and entry 0 is compared by screen 10 and reset by screen 21.
     */
    String[] mainMenuItems = {
        "Start Game",      // 0
        "Instructions",    // 1
        "Sound ON",        // 2
        "Top Score",       // 3
        "Global Scorecard",// 4
        "About Examplesoft",// 5
        "Exit"             // 6
    };

    /**
     * Drawn on screen 3; goBack turns selected index i into screen 20 + i.
     */
    private String[] continueMenuItems = {
        "Continue Game",
        "New Game",
        "Main menu",
        "Exit"
    };

    /**
     * Shown on screen 14, where the star key starts the scorecard download and '#' returns to the
     * menu.
     */
    private String[] globalInfoText = {
        "Retrieval of Global",
        "Scorecard will depend",
        "on carrier networks",
        "and handset",
        " compatibility"
    };

    /**
     * Shown on screen 29, where star opens the entry form and '#' stores the score locally.
     */
    private String[] submitInfoText = {
        "Submit your score to",
        "compete with gamers",
        "all round the globe.",
        "(This feature will",
        "depend on carrier ",
        "networks and handset",
        "compatibility.)"
    };

    /**
     * Scrolled on screen 15 at 14 pixels per line.
     */
    private String[] didYouKnowText = {
        "Did you know that",
        "Fugu is a fatal",
        "delicacy? Now",
        "experience the same",
        "heart pounding but",
        "yet deliciously",
        "prepared menu of",
        "games @",
        "www.examplesoft.example.",
        "What are you waiting",
        "for?Get Hooked!"
    };

    /**
     * Scrolled on screen 10 at 12 pixels per line.
     */
    private String[] raceIntroText = {
        "Daredevil racing",
        "comes to Africa,",
        "a land of untold",
        "beauty and wonder,",
        "where danger",
        "meets the dust at",
        "every turn, trick",
        "and table top.",
        "Score points for",
        "speed and",
        "complexity of each",
        "stunt to come on",
        "top. So take the",
        "trip to wild",
        "Africa for the ",
        "ride of your life."
    };

    /**
     * Scrolled on screen 11 at 14 pixels per line.
     */
    private String[] practiceText = {
        "Qualify at practice",
        "to be able to enter",
        "the race. Points are",
        "awarded for speed and",
        "well as complexity of",
        "stunts performed.",
        "Press 5 to start and",
        "auto accelerate. Use",
        "your mobile keypad",
        "to perform stunts as",
        "ndicated on the game",
        "screen. Pressing 4 &",
        "6 lets you perform",
        "360 hoops."
    };

   
    /**
     * Loads the images, then sets up the music. Each group has its own try, so a failure in one
     * group leaves its fields null without stopping the rest.
     */
    public GameCanvas(DareDevil160 midlet) {
        String[] letters = {
            "a", "b", "c", "d", "e", "f", "g", "h", "i", "j", "k", "l", "m",
            "n", "o", "p", "q", "r", "s", "t", "u", "v", "w", "x", "y", "z"
        };

        // Sized for digits 0 to 9 before loadImages fills it.
        scoreDigits = new Image[10];
        // State 3 keeps the music off until the player answers the sound question.
        soundMode = 3;
        // Full volume: 5 * 20 gives player level 100.
        volumeLevel = 5;

        game = midlet;

        try {
            // The logo and intro images are loaded only here. releaseImages clears them and
            // loadImages does not load them again.
            logoImage = Image.createImage("/fuguLogo.png");
            introImage = Image.createImage("/intro.png");
        } catch (Exception e) {
        }

        loadImages();

        try {
            InputStream is = this.getClass().getResourceAsStream("/sound/intro.mid");
            // The resource stream is handed over as MIDI. An I/O or media failure lands in the
            // catch blocks and leaves the player or volume control unset.
            music = Manager.createPlayer(is, "audio/midi");
            music.realize();
            // A loop count of -1 makes the player repeat until it is stopped.
            music.setLoopCount(-1);
            volumeControl = (VolumeControl)music.getControl("VolumeControl");
            // Level 5 * 20 = 100, the top of the VolumeControl range.
            volumeControl.setLevel(volumeLevel * 20);
        } catch (IOException e) {
            System.out.println("" + e);
        } catch (MediaException e) {
            e.printStackTrace();
        }

    }

    // Loads a resource image with its colours replaced by the given palette.
    private Image loadPalettedImage(String resourcePath, int[] colors) {
        // Stays null if the resource is absent or any step throws, so callers can receive null.
        Image img = null;

        try {
            InputStream is = this.getClass().getResourceAsStream(resourcePath);
            if (is != null) {
                byte[] buffer = ImageRecolor.readAll(is);
                byte[] imageData = ImageRecolor.recolor(buffer, colors);
                img = Image.createImage(imageData, 0, buffer.length);
            } else {
                System.out.print("null");
            }
        } catch (Exception e) {
        }

        return img;
    }

    /**
     * Loads every menu and selection image in one try block, so the first failure leaves that
     * image and all later ones unset. It is called by the constructor.
     */
    final void loadImages() {
        try {
            bikeSelectTexture = Image.createImage("/tex_selectbike.png");
            menuBackground = Image.createImage("/menu.png");
            bikeImage = Image.createImage("/bike.png");
            rightArrow = Image.createImage("/right.png");
            leftArrow = Image.createImage("/left.png");
            // colour palettes for the three alternative bikes
            int[] palette1 = new int[16];
            // The three palettes differ only in entries 4 and 10, and within each palette those
            // two entries hold the same value. Entries 3, 7 and 11 stay 0 in all three.
            palette1[0] = 16777215;
            palette1[1] = 2302491;
            palette1[2] = 4606281;
            palette1[4] = 51914;
            palette1[5] = 3355443;
            palette1[6] = 14344933;
            palette1[8] = 6710886;
            palette1[9] = 8552208;
            palette1[10] = 51914;
            palette1[12] = 4341017;
            palette1[13] = 10527908;
            palette1[14] = 8554120;
            palette1[15] = 7764088;
            // Each variant is decoded from the same bike.png bytes with a different palette.
            bikeVariant1 = this.loadPalettedImage("/bike.png", palette1);
            int[] palette2 = new int[16];
            palette2[0] = 16777215;
            palette2[1] = 2302491;
            palette2[2] = 4606281;
            palette2[4] = 16777215;
            palette2[5] = 3355443;
            palette2[6] = 14344933;
            palette2[8] = 6710886;
            palette2[9] = 8552208;
            palette2[10] = 16777215;
            palette2[12] = 4341017;
            palette2[13] = 10527908;
            palette2[14] = 8554120;
            palette2[15] = 7764088;
            bikeVariant2 = this.loadPalettedImage("/bike.png", palette2);
            int[] palette3 = new int[16];
            palette3[0] = 16777215;
            palette3[1] = 2302491;
            palette3[2] = 4606281;
            palette3[4] = 458502;
            palette3[5] = 3355443;
            palette3[6] = 14344933;
            palette3[8] = 6710886;
            palette3[9] = 8552208;
            palette3[10] = 458502;
            palette3[12] = 4341017;
            palette3[13] = 10527908;
            palette3[14] = 8554120;
            palette3[15] = 7764088;
            bikeVariant3 = this.loadPalettedImage("/bike.png", palette3);
            lockImage = Image.createImage("/lock.png");
            volumeOffImage = Image.createImage("/vol0.png");
            volumeOnImage = Image.createImage("/vol1.png");
            soundImage = Image.createImage("/sound.png");
            selectBackground = Image.createImage("/select_bg.png");

            // Files b0.png to b9.png fill slots 0 to 9, so scoreDigits[d] shows digit d.
            for(int digit = 0; digit < 10; ++digit) {
            	scoreDigits[digit] = Image.createImage("/scorecard/b" + digit + ".png");
            }

            scorecardTitle = Image.createImage("/scorecard/txt_scorecard.png");
            // Asks the VM to collect garbage after the many image loads.
            System.gc();
        } catch (Exception e) {
        }

    }

    /**
     * Drops menu image references before a race so their memory can be reclaimed. The volume,
     * sound, bike-select texture and scorecard title images stay loaded. loadImages must run again
     * before the menu screens can draw the cleared images.
     */
    private void releaseImages() {
        logoImage = null;
        introImage = null;
        menuBackground = null;
        bikeImage = null;
        rightArrow = null;
        leftArrow = null;
        bikeVariant1 = null;
        bikeVariant2 = null;
        bikeVariant3 = null;
        lockImage = null;
        selectBackground = null;

        for(int digit = 0; digit < 10; ++digit) {
        	scoreDigits[digit] = null;
        }

    }

    /**
     * x is not used; every line is centred at 64.
     */
    private void drawTextBlock(Graphics g, String[] text, int x, int y, int lineHeight) {
    	// Palette 0 is set once for the whole block, and lines are spaced lineHeight apart
    	// starting at y. For example, screen 29 uses y 64 and height 10, so its seven lines start
    	// at 64 through 124.
    	game.font.setPalette(0);

        for(int i = 0; i < text.length; ++i) {
        	game.font.drawText(g, text[i], 64, y + i * lineHeight, Graphics.HCENTER | Graphics.TOP);
        }

    }

    /**
     * Rows sit 15 pixels apart; the selected row uses palette 0 and the others palette 1. With
     * startY 57, the Sound row (index 2) of the main menu is at 87.
     */
    private void drawMenuItems(Graphics g, String[] items, int selectedIndex, int startY) {
        for(int i = 0; i < items.length; ++i) {
            if (i == selectedIndex) {
            	game.font.setPalette(0);
            	game.font.drawText(g, items[i], 64, startY + i * 15, Graphics.HCENTER | Graphics.TOP);
            } else {
            	game.font.setPalette(1);
            	game.font.drawText(g, items[i], 64, startY + i * 15, Graphics.HCENTER | Graphics.TOP);
            }
        }

    }

    /**
     * Cases 0, 10, 12, 16, 20 to 23, 30, 31, 60 and 100 also act or move screen. Their effect
     * therefore happens on the paint after screen is set to their code, not when the key is
     * pressed.
     */
    public final void paint(Graphics g) {
        switch(screen) {
        case 0:
            g.setColor(16777215);
            g.fillRect(0, 0, 128, 160);
            // The bar fills 5 pixels per paint, so the 70-pixel bar is full after 14 paints. The
            // test is for equality, so the step must divide 70 exactly.
            introProgress += 5;
            g.drawImage(logoImage, 64, 84, Graphics.HCENTER | Graphics.VCENTER);
            g.setColor(16711680);
            g.fillRect(28, 140, 70, 8);
            g.setColor(0);
            g.fillRect(28, 140, introProgress, 8);
            if (introProgress == 70) {
                introProgress = 0;
                // Hands over to the sound question.
                screen = 1000;
            }
            break;
        case 1:
            g.drawImage(introImage, 0, 0, Graphics.LEFT | Graphics.TOP);
            break;
        case 2:
            g.drawImage(menuBackground, 0, 0, Graphics.LEFT | Graphics.TOP);
            drawMenuItems(g, mainMenuItems, menuSelection, 57);
            // The volume bar shows only while sound is on and the Sound row is highlighted. Its y
            // of 53 + 2 * 15 = 83 puts it beside that row.
            if (soundMode == 0 && menuSelection == 2) {
                g.drawImage(volumeOffImage, 91, 53 + menuSelection * 15, Graphics.LEFT | Graphics.TOP);
                // A clip width of 5 * volumeLevel reveals that much of the on image over the off
                // image; level 3 shows 15 pixels.
                g.setClip(100, 53 + menuSelection * 15 + 1, 5 * volumeLevel, 15);
                g.drawImage(volumeOnImage, 100, 53 + menuSelection * 15 + 1, Graphics.LEFT | Graphics.TOP);
                // Restores the full-screen clip; without this, later drawing would be cut to the
                // bar.
                g.setClip(0, 0, 128, 160);
            }
            break;
        case 3:
            g.drawImage(menuBackground, 0, 0, Graphics.LEFT | Graphics.TOP);
            drawMenuItems(g, continueMenuItems, menuSelection, 64);
            break;
        case 10:
            // Screen 10 shows the race intro only while menu entry 0 reads one of these labels;
            // otherwise it goes straight to bike choice.
            if (mainMenuItems[0].equals("Start Game") || mainMenuItems[0].equals("Play Again")) {
                g.drawImage(menuBackground, 0, 0, Graphics.LEFT | Graphics.TOP);
                game.font.setPalette(0);
                // The clip keeps the scrolling text inside the panel, x 4 to 124 and y 54 to 149.
                g.setClip(4, 54, 120, 95);

                for(int i = 0; i < raceIntroText.length; ++i) {
                	// Line i is drawn at 78 + 12i - scrollOffset, so the text moves up one pixel
                	// per paint.
                	game.font.drawText(g, raceIntroText[i], 64, 78 + i * 12 - scrollOffset, Graphics.HCENTER | Graphics.TOP);
                }

                g.setClip(0, 0, 128, 160);
                ++scrollOffset;
                // With 16 lines, the reset happens once the offset passes 10 + 192 = 202.
                // Restarting at -90 brings the first line back in from below the panel.
                if (scrollOffset > 10 + raceIntroText.length * 12) {
                    scrollOffset = -90;
                }
            } else {
                screen = 100;
            }
            break;
        case 11:
            g.drawImage(menuBackground, 0, 0, Graphics.LEFT | Graphics.TOP);
            g.setClip(4, 54, 120, 85);

            for(int i = 0; i < practiceText.length; ++i) {
            	game.font.setPalette(0);
            	game.font.drawText(g, practiceText[i], 64, 76 - creditScrollOffset + i * 14, Graphics.HCENTER | Graphics.TOP);
            }

            g.setClip(0, 0, 128, 160);
            game.font.setPalette(4);
            game.font.drawText(g, "Menu", 8, 142, Graphics.TOP | Graphics.LEFT);
            ++creditScrollOffset;
            // 14 lines at 14 pixels each, so the reset comes after an offset of 196.
            if (creditScrollOffset > practiceText.length * 14) {
                creditScrollOffset = -90;
            }
            break;
        case 12:
            // The sound toggle draws nothing. It flips soundMode, updates the menu label, returns
            // to screen 2 and requests a repaint so the menu appears.
            if (soundMode == 0) {
                try {
                    // Player exceptions, including one from a null player, are swallowed so the
                    // toggle still completes.
                    music.stop();
                } catch (Exception e) {
                }

                soundMode = 1;
                mainMenuItems[2] = "Sound OFF";
                screen = 2;
                this.repaint();
            } else {
                try {
                    music.start();
                } catch (Exception e) {
                }

                soundMode = 0;
                mainMenuItems[2] = "Sound ON";
                screen = 2;
                this.repaint();
            }
            break;
        case 13:
            g.drawImage(menuBackground, 0, 0, Graphics.LEFT | Graphics.TOP);
            String[] labels = new String[]{"Top5", "1", "2", "3", "4", "5"};
            // Reads five stored scores, so topScores must hold at least five entries.
            String[] values = new String[]{"Score", "" + game.highScores.topScores[0], "" + game.highScores.topScores[1], "" + game.highScores.topScores[2], "" + game.highScores.topScores[3], "" + game.highScores.topScores[4]};

            for(int i = 0; i < values.length; ++i) {
            	game.font.setPalette(0);
            	game.font.drawText(g, labels[i], 26, 58 + i * 14, Graphics.HCENTER | Graphics.TOP);
            	game.font.drawText(g, values[i], 90, 58 + i * 14, Graphics.HCENTER | Graphics.TOP);
                g.setColor(16711680);
                // Draws a separator 12 pixels below each row's text.
                g.drawLine(12, 70 + i * 14, 104, 70 + i * 14);
            }

            game.font.setPalette(4);
            game.font.drawText(g, "Menu", 8, 142, Graphics.TOP | Graphics.LEFT);
            break;
        case 14:
            g.drawImage(menuBackground, 0, 0, Graphics.LEFT | Graphics.TOP);
            drawTextBlock(g, globalInfoText, 64, 60, 12);
            game.font.setPalette(4);
            game.font.drawText(g, "Back(#)", 125, 145, Graphics.TOP | Graphics.RIGHT);
            game.font.drawText(g, "Continue(*)", 3, 145, Graphics.TOP | Graphics.LEFT);
            break;
        case 15:
            g.drawImage(menuBackground, 0, 0, Graphics.LEFT | Graphics.TOP);
            g.setClip(4, 54, 120, 85);

            for(int i = 0; i < didYouKnowText.length; ++i) {
            	game.font.setPalette(0);
            	game.font.drawText(g, didYouKnowText[i], 64, 76 - creditScrollOffset + i * 14, Graphics.HCENTER | Graphics.TOP);
            }

            g.setClip(0, 0, 128, 160);
            game.font.setPalette(4);
            game.font.drawText(g, "Menu", 8, 142, Graphics.TOP | Graphics.LEFT);
            ++creditScrollOffset;
            if (creditScrollOffset > practiceText.length * 14) {
                creditScrollOffset = -90;
            }
            break;
        // Exit: stops the music and ends the midlet. It is reached from main menu row 6, or from
        // continue row 3 by way of screen 23.
        case 16:
            try {
                music.stop();
            } catch (Exception e) {
            }

            game.destroyApp(false);
            game.notifyDestroyed();
            break;
        case 19:
            g.drawImage(menuBackground, 0, 0, Graphics.LEFT | Graphics.TOP);
            if (raceMode == 0) {
            	game.font.setPalette(0);
            	game.font.drawText(g, "Practice", 64, 80, Graphics.HCENTER | Graphics.TOP);
            	game.font.setPalette(1);
            	game.font.drawText(g, "Race", 64, 95, Graphics.HCENTER | Graphics.TOP);
            } else {
            	game.font.setPalette(1);
            	game.font.drawText(g, "Practice", 64, 80, Graphics.HCENTER | Graphics.TOP);
            	game.font.setPalette(0);
            	game.font.drawText(g, "Race", 64, 95, Graphics.HCENTER | Graphics.TOP);
            }

            // raceUnlocked 0 means Race is still locked. It is set to 1 once a score of at least
            // 500 is reached.
            if (game.highScores.raceUnlocked == 0) {
                g.drawImage(lockImage, 100, 98, Graphics.LEFT | Graphics.TOP);
            }
            break;
        case 20:
            // Continue Game: goes to screen 100, which resumes the race when the race canvas has
            // exitRequested set.
            screen = 100;
            break;
        case 21:
            // New Game: clears the pending race and resets entry 0, so screen 10 shows the intro
            // again.
            game.raceCanvas.exitRequested = false;
            mainMenuItems[0] = "Start Game";
            screen = 10;
            break;
        case 22:
            // Main menu, with the first row highlighted.
            menuSelection = 0;
            screen = 2;
            break;
        case 23:
            screen = 16;
            break;
        case 28:
            g.drawImage(menuBackground, 0, 0, Graphics.LEFT | Graphics.TOP);
            game.font.setPalette(4);
            game.font.drawText(g, "GLOBAL SCORECARD", 64, 50, Graphics.HCENTER | Graphics.TOP);
            game.font.setPalette(0);

            // Five rows 15 pixels apart, with each row's text 12 pixels above its line.
            for(int i = 0; i < 5; ++i) {
                g.setColor(16711680);
                g.drawLine(12, 82 + i * 15, 104, 82 + i * 15);
                // Shows rows scorecardOffset..scorecardOffset+4, those the list has.
                if (i + scorecardOffset < scores.length) {
                    game.font.drawText(g, scores[i + scorecardOffset], 64, 70 + i * 15, Graphics.HCENTER | Graphics.TOP);
                }
            }

            game.font.setPalette(4);
            // Marker shown while earlier rows exist above the visible ones.
            if (scorecardOffset > 0) {
            	game.font.setPalette(2);
            	game.font.drawText(g, "}", 64, 158, Graphics.BOTTOM | Graphics.HCENTER);
            }

            // Marker shown while later rows exist; with 8 scores it appears while the offset is
            // below 3.
            if (scorecardOffset < scores.length - 5) {
            	game.font.setPalette(2);
            	game.font.drawText(g, "{", 64, 155, Graphics.BOTTOM | Graphics.HCENTER);
            }

            game.font.setPalette(4);
            game.font.drawText(g, "Menu", 8, 142, Graphics.TOP | Graphics.LEFT);
            break;
        case 29:
            g.drawImage(menuBackground, 0, 0, Graphics.LEFT | Graphics.TOP);
            drawTextBlock(g, submitInfoText, 64, 64, 10);
            game.font.setPalette(4);
            game.font.drawText(g, "No(#)", 115, 140, Graphics.TOP | Graphics.RIGHT);
            game.font.drawText(g, "Yes(*)", 15, 140, Graphics.TOP | Graphics.LEFT);
            break;
        case 30:
            // Loading screen: stops the music, draws the message and sets 31, so the heavy setup
            // runs on the next paint, after this message has been drawn.
            try {
                music.stop();
            } catch (Exception e) {
            }

            g.setColor(0);
            g.drawRect(0, 0, 128, 160);
            game.font.setPalette(1);
            game.font.drawText(g, "loading...", 64, 140, Graphics.HCENTER | Graphics.TOP);
            screen = 31;
            break;
        case 31: {
            // Race images load before the menu images are released.
            game.raceCanvas.loadLevelImages();
            releaseImages();
            // reset the race state before switching to the race screen
            BikeRaceCanvas race = game.raceCanvas;
            // Every race starts at lap 1 with zero score, time, falls, crash state and track
            // position.
            race.lapNumber = 1;
            race.fallCount = 0;
            race.trackX = 0;
            race.score = 0;
            race.raceTicks = 0;
            race.timeSeconds = 0;
            race.timeTenths = 0;
            race.crashType = 0;
            race.crashTimer = 0;
            race.finished = false;
            race.gameOver = false;
            race.introDismissed = false;
            race.resetTimer = 0;
            // Opponents are placed only in race mode, each with its own starting x, speed and
            // acceleration.
            if (race.midlet.menuCanvas.raceMode == 1) {
                race.opponent1.reset();
                race.opponent2.reset();
                race.opponent3.reset();
                race.opponent1.x = 10;
                race.opponent1.trackX = 10;
                race.opponent1.y = BikePhysics.GROUND;
                race.opponent1.height = 25;
                race.opponent1.speed = 22;
                race.opponent1.acceleration = 7;
                race.opponent2.x = 30;
                race.opponent2.trackX = 30;
                race.opponent2.y = BikePhysics.GROUND;
                race.opponent2.height = 25;
                race.opponent2.speed = 20;
                race.opponent2.acceleration = 4;
                race.opponent3.x = 60;
                race.opponent3.trackX = 60;
                race.opponent3.y = BikePhysics.GROUND;
                race.opponent3.height = 25;
                race.opponent3.speed = 20;
                race.opponent3.acceleration = 5;
            }
            // The camera, rider pose, tricks, wheel frames and parallax offsets are reset as well,
            // and mudStage starts at 6.
            race.cameraX = 0;
            race.bgY = 0;
            race.animFrame = 0;
            race.speedLevel = 0;
            race.bikeX = 40;
            race.bikeY = BikePhysics.GROUND;
            race.pose = 0;
            race.trickIndex = 0;
            race.airTicks = 0;
            race.accelerating = 0;
            race.hoopDirection = 0;
            race.starFrame = 0;
            race.airborne = false;
            race.mudStage = 6;
            race.poseFrame = 0;
            race.wheelFrame = 0;
            race.nearOffset = 0;
            race.midOffset = 0;
            race.skyOffset = 0;
            // each race brings the next weather
            race.weatherType = (race.weatherType + 1) % 3;
            // Puts the game task in state 1 and shows the race canvas with its exit and pause
            // flags cleared.
            game.gameTask.state = 1;
            game.raceCanvas.exitRequested = false;
            game.raceCanvas.paused = false;
            game.display.setCurrent(game.raceCanvas);
            break;
        }
        case 32:
            g.drawImage(menuBackground, 0, 0, Graphics.LEFT | Graphics.TOP);
            g.drawImage(scorecardTitle, 64, 60, Graphics.HCENTER | Graphics.TOP);
            // Scores from 0 to 9999 are drawn from digit images 26 pixels apart, positioned by
            // digit count. Any other value draws only the title.
            if (game.raceCanvas.score >= 0 && game.raceCanvas.score < 10) {
                g.drawImage(scoreDigits[game.raceCanvas.score], 51, 100, Graphics.LEFT | Graphics.TOP);
            } else {
                String digits;
                if (game.raceCanvas.score >= 10 && game.raceCanvas.score < 100) {
                    digits = game.raceCanvas.score + "";
                    // For example, 47 draws 4 at x 38 and 7 at x 64.
                    g.drawImage(scoreDigits[Integer.parseInt(digits.substring(0, 1))], 38, 100, Graphics.LEFT | Graphics.TOP);
                    g.drawImage(scoreDigits[Integer.parseInt(digits.substring(1))], 64, 100, Graphics.LEFT | Graphics.TOP);
                } else if (game.raceCanvas.score >= 100 && game.raceCanvas.score < 1000) {
                    digits = game.raceCanvas.score + "";
                    // For example, 347 draws 3 at x 25, 4 at x 51 and 7 at x 77.
                    g.drawImage(scoreDigits[Integer.parseInt(digits.substring(0, 1))], 25, 100, Graphics.LEFT | Graphics.TOP);
                    g.drawImage(scoreDigits[Integer.parseInt(digits.substring(1, 2))], 51, 100, Graphics.LEFT | Graphics.TOP);
                    g.drawImage(scoreDigits[Integer.parseInt(digits.substring(2))], 77, 100, Graphics.LEFT | Graphics.TOP);
                } else if (game.raceCanvas.score >= 1000 && game.raceCanvas.score < 10000) {
                    digits = game.raceCanvas.score + "";
                    g.drawImage(scoreDigits[Integer.parseInt(digits.substring(0, 1))], 12, 100, Graphics.LEFT | Graphics.TOP);
                    g.drawImage(scoreDigits[Integer.parseInt(digits.substring(1, 2))], 38, 100, Graphics.LEFT | Graphics.TOP);
                    g.drawImage(scoreDigits[Integer.parseInt(digits.substring(2, 3))], 64, 100, Graphics.LEFT | Graphics.TOP);
                    g.drawImage(scoreDigits[Integer.parseInt(digits.substring(3))], 90, 100, Graphics.LEFT | Graphics.TOP);
                }
            }
            break;
        case 60:
            // Stores the entry and saves. If the score was submitted it goes on to the submit
            // form; otherwise it returns to the menu, so the entry is stored once.
            game.entryForm.insertScore();
            // The query joins the name, email and a fixed field with "::" separators.
            game.highScores.submitQuery = game.entryForm.name + "::" + game.entryForm.email + "::India::";
            game.highScores.save();
            if (game.entryForm.submitted) {
                game.gameTask.state = 3;
                game.submitForm.setResult(game.entryForm.score, game.entryForm.name);
                game.display.setCurrent(game.submitForm);
            } else if (game.highScores.topScores[0] < game.raceCanvas.score || game.highScores.topScores[1] < game.raceCanvas.score || game.highScores.topScores[2] < game.raceCanvas.score || game.highScores.topScores[3] < game.raceCanvas.score || game.highScores.topScores[4] < game.raceCanvas.score) {
                // Race unlocks only at 500 or more, as on the score screen.
                if (game.raceCanvas.score >= 500) {
                    game.highScores.raceUnlocked = 1;
                }
                screen = 2;
            } else {
                screen = 2;
            }
            break;
        case 100:
            // Continue path: if a race is waiting, it is resumed directly instead of showing bike
            // choice.
            if (game.raceCanvas.exitRequested) {
                try {
                    music.stop();
                } catch (Exception e) {
                }

                // The same image swap as case 31, but race state is not reset, so the race carries
                // on from where it stopped.
                this.releaseImages();
                game.raceCanvas.loadLevelImages();
                game.raceCanvas.paused = false;
                game.raceCanvas.exitRequested = false;
                game.gameTask.state = 1;
                game.display.setCurrent(game.raceCanvas);
                break;
            }

            // Bike choice screen, with arrows on both sides of the bike.
            g.drawImage(selectBackground, 0, 0, Graphics.LEFT | Graphics.TOP);
            g.drawImage(bikeSelectTexture, 64, 148, Graphics.HCENTER | Graphics.TOP);
            // Only values 0 to 3 draw a bike; the left and right keys keep bikeIndex in that
            // range.
            switch(bikeIndex) {
                case 0:
                    g.drawImage(bikeImage, 64, 105, Graphics.HCENTER | Graphics.TOP);
                    break;
                case 1:
                    g.drawImage(bikeVariant1, 64, 105, Graphics.HCENTER | Graphics.TOP);
                    break;
                case 2:
                    g.drawImage(bikeVariant2, 64, 105, Graphics.HCENTER | Graphics.TOP);
                    break;
                case 3:
                    g.drawImage(bikeVariant3, 64, 105, Graphics.HCENTER | Graphics.TOP);
            }

            g.drawImage(rightArrow, 104, 115, Graphics.HCENTER | Graphics.TOP);
            g.drawImage(leftArrow, 24, 115, Graphics.HCENTER | Graphics.TOP);
            break;
        case 1000:
            // Sound question: '#' answers No and star answers Yes, handled by keyPressed and
            // goBack.
            g.setColor(16777215);
            g.fillRect(0, 0, 128, 160);
            g.drawImage(soundImage, 64, 70, Graphics.HCENTER | Graphics.VCENTER);
            game.font.setPalette(3);
            game.font.drawText(g, "No(#)", 115, 140, Graphics.TOP | Graphics.RIGHT);
            game.font.drawText(g, "Yes(*)", 15, 140, Graphics.TOP | Graphics.LEFT);
        }

    }

    // The menus play their music while sound is on; going to the race stops it.
    protected final void showNotify() {
        if (soundMode == 0) {
            try {
                music.start();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Maps keys to game actions for navigation. Star, '#', -6 and -7 are checked by raw key code
     * in the default branch. Any exception in here is swallowed, so a failing key simply has no
     * further effect.
     */
    public final void keyPressed(int keyCode) {
        try {
            // MIDP game actions used here: 1 up, 2 left, 5 right, 6 down, 8 fire.
            switch(this.getGameAction(keyCode)) {
            case 1:
            case 50:
                if (screen == 2) {
                    // Up wraps around: from row 0 it goes to length - 1, which is row 6 on the
                    // main menu.
                    menuSelection = menuSelection > 0 ? menuSelection - 1 : menuSelection + (mainMenuItems.length - 1);
                } else if (screen == 3) {
                    menuSelection = menuSelection > 0 ? menuSelection - 1 : menuSelection + (continueMenuItems.length - 1);
                } else if (screen == 19 && raceMode == 1) {
                    raceMode = 0;
                } else if (screen == 11 && helpToggle == 1) {
                    helpToggle = 0;
                } else if (screen == 28 && scorecardOffset > 0) {
                    --scorecardOffset;
                }
                break;
            case 2:
            case 52:
                // Left on bike choice steps back, with 0 wrapping to 3.
                if (screen == 100) {
                    if (bikeIndex == 0) {
                        bikeIndex = 3;
                    } else {
                        --bikeIndex;
                    }
                } else if (screen == 2 && soundMode == 0 && menuSelection == 2) {
                    if (volumeLevel > 0) {
                        --volumeLevel;
                    }

                    volumeControl.setLevel(volumeLevel * 20);
                }
                break;
            case 3:
            case 4:
            case 7:
            // Everything else lands here and is checked by raw key code, including keys with no
            // game action.
            default:
                // Star (42) or -6 downloads the scorecard on screen 14 and opens the entry form on
                // screen 29. On any other screen it acts like fire through goBack.
                if (keyCode == -6 || keyCode == 42) {
                    if (screen == 14) {
                        String url;
                        HttpConnection connection = null;
                        InputStream stream = null;
                        try {
                            // Cleared first because the bytes are appended to it.
                            responseText = "";
                            url = "http://www.examplesoft.example/backend/globalhighscore1.asp?game=DirtBikeAfrica";
                            connection = (HttpConnection)Connector.open(url);
                            stream = connection.openInputStream();
                            // A length of -1 or less, given when the server sends none, selects
                            // the read-to-end loop below.
                            int length = (int)connection.getLength();
                            connection.getResponseCode();
                            if (length > 0) {
                                byte[] data = new byte[512];
                                int remaining = length;
                                int count;
                                // Reads at most 512 bytes at a time and never more than remaining,
                                // stopping early at end of stream. Each byte is masked to 0 to 255
                                // and becomes one char.
                                while(remaining > 0 && (count = stream.read(data, 0, Math.min(remaining, data.length))) != -1) {
                                    for(int index = 0; index < count; ++index) {
                                        responseText += (char)(data[index] & 0xFF);
                                    }

                                    remaining -= count;
                                }
                            } else {
                                int read;
                                while((read = stream.read()) != -1) {
                                    responseText += (char)read;
                                }
                            }

                            // On success parseScores switches to screen 28. The break then leaves
                            // the switch once finally has closed the stream and connection.
                            parseScores();
                            break;
                        } catch (Exception e) {
                            // Any failure returns to the main menu.
                            screen = 2;
                            e.printStackTrace();
                            break;
                        } finally {
                            try {
                                if (stream != null) {
                                    stream.close();
                                }
                                if (connection != null) {
                                    connection.close();
                                }
                            } catch (Exception e) {
                            }
                        }
                    } else if (screen == 29) {
                        // Marks the score for upload when the entry form completes; case 60 checks
                        // this flag.
                        game.entryForm.submitted = true;
                        game.display.setCurrent(game.entryForm);
                        break;
                    }

                    goBack();
                    break;
                }

                // Past this point, only '#' (35) or -7 act.
                if (keyCode != -7 && keyCode != 35) {
                    break;
                }

                if (screen == 1000) {
                    // No to sound: the music stays off and the intro picture follows.
                    soundMode = 1;
                    screen = 1;
                    mainMenuItems[2] = "Sound Off";
                } else if (screen == 14) {
                    screen = 2;
                } else if (screen == 29) {
                    // If the score beats any of the five stored scores, the entry is marked not
                    // submitted. It is then stored locally and the menu returns.
                    if (game.highScores.topScores[0] < game.raceCanvas.score || game.highScores.topScores[1] < game.raceCanvas.score || game.highScores.topScores[2] < game.raceCanvas.score || game.highScores.topScores[3] < game.raceCanvas.score || game.highScores.topScores[4] < game.raceCanvas.score) {
                        game.entryForm.submitted = false;
                    }

                    game.entryForm.insertScore();
                    game.highScores.submitQuery = game.entryForm.name + "::" + game.entryForm.email + "::India::";
                    game.highScores.save();
                    screen = 2;
                }
                break;
            case 5:
            case 54:
                if (screen == 100) {
                    // Right steps forward, with 3 wrapping to 0.
                    if (bikeIndex == 3) {
                        bikeIndex = 0;
                    } else {
                        ++bikeIndex;
                    }
                } else if (screen == 2 && soundMode == 0 && menuSelection == 2) {
                    // Right raises the volume, up to step 5, which sets 100.
                    if (volumeLevel < 5) {
                        ++volumeLevel;
                    }

                    volumeControl.setLevel(volumeLevel * 20);
                }
                break;
            case 6:
            case 56:
                if (screen == 2) {
                    // Down wraps from the last row back to 0.
                    menuSelection = menuSelection >= mainMenuItems.length - 1 ? 0 : menuSelection + 1;
                } else if (screen == 3) {
                    menuSelection = menuSelection >= continueMenuItems.length - 1 ? 0 : menuSelection + 1;
                } else if (screen == 19 && raceMode == 0 && game.highScores.raceUnlocked == 1) {
                    raceMode = 1;
                } else if (screen == 28) {
                    // The upper bound keeps the five visible rows inside the list.
                    if (scorecardOffset < scores.length - 5) {
                        ++scorecardOffset;
                    }
                } else if (screen == 11 && helpToggle == 0) {
                    helpToggle = 1;
                }
                break;
            case 8:
            case 53:
                // Fire confirms the current screen.
                this.goBack();
            }

        } catch (Exception e) {
        }
    }

    // The response holds "~~"-terminated entries, followed by '{' and the entry count.
    private void parseScores() {
        // For example, "A 100~~B 90~~{2" gives a count of 2 and two separators. scores becomes {"A
        // 100", "B 90"} and screen turns to 28.
        try {
            // Everything after '{' is parsed as the entry count; a missing or
            // non-numeric count throws and leaves scores unchanged.
            scoreCount = Integer.parseInt(responseText.substring(responseText.indexOf('{') + 1, responseText.length()));
            int entries = 0;
            // Counts separators; the search resumes two characters past each hit, so matches never
            // overlap.
            for(int pos = responseText.indexOf("~~"); pos != -1; pos = responseText.indexOf("~~", pos + 2)) {
                ++entries;
            }

            // If more entries are promised than are present, parsing stops, leaving scores and
            // screen unchanged.
            if (scoreCount > entries) {
                return;
            }

            scores = new String[scoreCount];
            int index = 0;

            // Takes entries off the front of responseText until no separator remains. index stops
            // at the last slot, so any further entries overwrite that slot.
            while(responseText.indexOf("~~") != -1) {
                scores[index] = responseText.substring(0, responseText.indexOf("~~"));
                responseText = responseText.substring(responseText.indexOf("~~") + 2);
                if (index < scoreCount - 1) {
                    ++index;
                }
                // The scorecard screen is shown once the last slot is reached; with a count of 1
                // this happens on the first entry.
                if (index == scoreCount - 1) {
                    screen = 28;
                    game.display.setCurrent(game.menuCanvas);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Fire and star action: moves to the screen chosen by the current one. Screens without a case
     * keep their code.
     */
    private void goBack() {
        switch(screen) {
        case 1:
            screen = 2;
            break;
        case 2:
            // Main menu row i opens screen 10 + i: 0 race intro, 1 instructions, 2 sound toggle, 3
            // top scores, 4 global info, 5 about, 6 exit. Both scrolls restart.
            screen = 10 + menuSelection;
            creditScrollOffset = 0;
            scrollOffset = 0;
            break;
        case 3:
            // Continue menu row i opens screen 20 + i: continue, new game, main menu or exit.
            screen = 20 + menuSelection;
            break;
        case 10:
            screen = 100;
            scrollOffset = 0;
            break;
        case 11:
            helpToggle = 0;
            screen = 2;
            break;
        case 12:
        case 14:
        case 16:
        case 17:
        case 18:
        case 21:
        case 22:
        case 23:
        case 24:
        case 25:
        case 26:
        case 27:
        case 29:
        case 30:
        case 31:
        case 59:
        default:
            break;
        case 13:
            screen = 2;
            break;
        case 15:
            screen = 2;
            break;
        case 19:
            // Goes from the practice or race choice to loading.
            screen = 30;
            break;
        case 28:
            screen = 2;
            break;
        case 32:
            // A final score of 500 or more unlocks race mode and is saved at once, before the
            // submit question.
            if (game.raceCanvas.score >= 500) {
                game.highScores.raceUnlocked = 1;
                game.highScores.save();
            }

            screen = 29;
            break;
        case 60:
            // Stays on 60 if the score beats a stored one, so the next paint stores it; otherwise
            // returns to the menu.
            if (game.highScores.topScores[0] < game.raceCanvas.score || game.highScores.topScores[1] < game.raceCanvas.score || game.highScores.topScores[2] < game.raceCanvas.score || game.highScores.topScores[3] < game.raceCanvas.score || game.highScores.topScores[4] < game.raceCanvas.score) {
                screen = 60;
                if (game.raceCanvas.score >= 500) {
                    game.highScores.raceUnlocked = 1;
                }
                break;
            }

            screen = 2;
            break;
        case 100:
            // Goes from bike choice to the practice or race choice.
            screen = 19;
            break;
        case 1000:
            // Yes to sound: turns sound on, restores the label, starts the music and shows the
            // intro picture.
            soundMode = 0;
            screen = 1;
            mainMenuItems[2] = "Sound ON";
            try {
                music.start();
            } catch (Exception e) {
            }
        }

    }
}
