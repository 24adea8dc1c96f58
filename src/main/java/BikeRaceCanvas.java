/*
 * Runs one bike race on a MIDP canvas. tick moves the race state on once per step of the game
 * task, and keyPressed and keyReleased turn keys into changes of the same state. paint draws that
 * state as parallax scenery, the rider or crash pictures, the opponents and a HUD of time, score,
 * speed and laps. The three share the canvas fields instead of passing values, and paint also
 * changes state: drawRider ends finished tricks and awards their score, the trick banner clears
 * itself, and a fourth fall sets gameOver. loadLevelImages must run before the race is drawn, and
 * unloadImages runs whenever the race hands the display back to the menu canvas, which then loads
 * its own images.
 */
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

final public class BikeRaceCanvas extends Canvas {


    boolean exitRequested;
    /**
     * While true, tick does nothing and paint draws only the pause banner; the pause key toggles
     * it and leaving for the menu sets it.
     */
    boolean paused;
    /**
     * Set when the fourth lap is finished in tick or when paint sees a fourth fall; from then on
     * tick only counts down resetTimer and paint shows the end picture.
     */
    boolean gameOver;
    /**
     * True only when the race ended by completing the laps, not by falls.
     */
    boolean finished;
    /**
     * True from takeoff at a ramp until landing; trick keys need it, and it lifts the track
     * windows for the hoop keys.
     */
    boolean airborne;
    /**
     * False while the start prompt is shown; key 5 or -5 sets it, and only then does the race
     * move.
     */
    boolean introDismissed;
    /**
     * Track position that the opponents are drawn against; tick copies trackX into it each step.
     */
    int cameraX;
    /**
     * Mud splash step: it cycles 0 to 5 while the grounded bike accelerates, and 6 draws no mud.
     */
    int mudStage;
    /**
     * Steps the current trick banner has been shown; paint moves the flashing star by it and
     * clears the banner at 30.
     */
    int starFrame;
    /**
     * Which banner paint shows: 1 to 6 for finished tricks and 7 or 8 for forward or backward
     * hoops; 0 shows none.
     */
    int trickIndex;
    int bonusTimer;
    /**
     * Steps spent in the air, 0 on the ground; it counts from 1 up past BikePhysics.AIR, where
     * tick lands the bike.
     */
    int airTicks;
    /**
     * Steps left before the end screen hands over to the menu; 0 means not armed, and key 5 or -5
     * arms it at 15.
     */
    int resetTimer;
    /**
     * Points from finished tricks (20 to 45), hoops (50) and speed each second; paint draws up to
     * four digits.
     */
    int score;
    /**
     * Race clock as whole seconds, with timeTenths below holding the tenths; tick adds a tenth
     * every second step.
     */
    int timeSeconds;
    int timeTenths;
    /**
     * Crashes so far; paint ends the race when this reaches 4.
     */
    int fallCount;
    /**
     * Current lap, drawn as 1 to 4 against a fixed total of 4; finishing lap 4 ends the race.
     */
    int lapNumber;
    /**
     * Downward shift of the scene while the bike is high: 30 - bikeY when bikeY is under 30, else
     * 0.
     */
    int bgY;
    int wobbleTimer;
    int shakeOffset;
    /**
     * Steps into the current crash, 0 to 29; paint changes the crash picture at 5 and at 10.
     */
    int crashTimer;
    /**
     * 0 for no crash; 1 after a fall during a backward hoop and 2 after any other fall, and each
     * places the crash pictures its own way.
     */
    int crashType;
    /**
     * Player's position within the current lap; tick subtracts BikePhysics.LAP once it is reached.
     * Scenery and the hoop windows are placed by it.
     */
    int trackX;
    /**
     * 0 with no hoop, 1 for a hoop started with key 4 or LEFT, 2 for one started with key 0, 6 or
     * RIGHT; it sets which way animFrame runs.
     */
    int hoopDirection;
    /**
     * Chooses which of three sky pieces paint draws; any other value draws none.
     */
    int weatherType;
    /**
     * Parallax scrolls: nearOffset moves by speedLevel and wraps at 115, midOffset moves by half
     * that and wraps at 136, both the spacing of their repeated tiles, and skyOffset moves by 1
     * plus a quarter of speedLevel and wraps at 443.
     */
    int skyOffset;
    int nearOffset;
    int farOffset;
    int midOffset;
    int bikeX;
    /**
     * Player's vertical screen position: the jump curve while airborne, BikePhysics.GROUND after
     * landing.
     */
    int bikeY;
    /**
     * 1 while key 5 or -5 is held with no crash, else 0; it raises speedLevel and drives the mud.
     */
    int accelerating;
    /**
     * 0 for plain riding and 1 to 6 for the trick being drawn; drawRider sets it back to 0 when
     * the trick ends.
     */
    int pose;
    /**
     * Counts 0 to 3 while moving; drawRider shows the first wheel image for 0 and 1 and the second
     * for 2 and 3, for every rider.
     */
    int wheelFrame;
    /**
     * Steps since the current trick began; drawRider reads it as poseStep.
     */
    int poseFrame;
    /**
     * From 0 to 12: pixels of track covered per step, and the number of 4-pixel gauge slices
     * drawn.
     */
    int speedLevel;
    int nosCharge;
    /**
     * 0 draws the rider; 1 to 35 draws that sprite frame for a hoop in progress.
     */
    int animFrame;
    // ticks since the race started; paces the speed gauge and the clock
    int raceTicks;
    private Image pressPrompt;
    Image endImage;
    //gameplay images
    private Image finishFlag;
    private Image mudImage1;
    private Image mudImage2;
    private Image mudImage3;
    private Image jumpText1;
    private Image jumpText2;
    private Image jumpText3;
    private Image jumpText4;
    private Image jumpText5;
    private Image jumpText6;
    private Image jumpText7;
    private Image jumpText8;
    private Image starImage1;
    private Image starImage2;
    private Image starImage3;
    private Image lapDigit1;
    private Image lapDigit2;
    private Image lapDigit3;
    private Image lapDigit4;
    private Image lapDash;
    private Image nosDot;
    private Image keysImage;
    private Image speedLabel;
    //crash images
    private Image crashOver1;
    private Image crashOver2;
    private Image crashOver3;
    private Image crashOver4;
    //foreground background
    private Image objectBg1;
    private Image objectBg2;
    private Image objectBg3;
    private Image objectBg4;
    //sky background
    private Image skyBg0;
    private Image skyBg1;
    private Image skyBg2;
    private Image skyBg3;
    private Image skyBg4;
    private Image skyBg5;
    private Image bikeImage;
    private Image wheelImage1;
    private Image wheelImage2;
    //rider pose images
    private Image manImage;
    private Image manPose1_1;
    private Image manPose1_2;
    private Image manPose1_3;
    private Image manPose2_1;
    private Image manPose2_2;
    private Image manPose2_3;
    private Image manPose3_1;
    private Image manPose3_2;
    private Image manPose4_1;
    private Image manPose4_2;
    private Image manPose5_1;
    private Image manPose5_2;
    private Image manPose5_3;
    private Image manPose6_1;
    private Image manPose6_2;
    private Image timeLabel;
    private Image scoreLabel;
    private Image speedGaugeBack;
    private Image speedGaugeFill;
    Player activeMusic;
    Player fallMusic;
    /**
     * Digit images 0 to 9, indexed by digit value for the clock and the score.
     */
    private Image[] nosDigits;
    /**
     * Hoop sprite frames; index i holds sprite(i+1).png.
     */
    private Image[] spriteFrames;
    /**
     * Supplies the font, display and game task, and the menu canvas whose settings choose the
     * bike, the race mode and the sound.
     */
    DareDevil160 midlet;
    /**
     * Computer riders, moved and drawn only in race mode 1; each keeps its own distance, height,
     * jump and sprite state.
     */
    BikePhysics opponent1;
    BikePhysics opponent2;
    BikePhysics opponent3;

    /**
     * Loads only the sky images and the two music players; the race images come later from
     * loadLevelImages. An IOException or MediaException stops loading at that point and leaves the
     * remaining fields null.
     */
    public BikeRaceCanvas(DareDevil160 rootMIDlet) {
        nosDigits = new Image[10];
        spriteFrames = new Image[36];
        opponent1 = new BikePhysics();
        opponent2 = new BikePhysics();
        opponent3 = new BikePhysics();
        this.midlet = rootMIDlet;
        try {
            skyBg0 = Image.createImage("/bg0.png");
            skyBg1 = Image.createImage("/bg1.png");
            skyBg2 = Image.createImage("/bg2.png");
            skyBg3 = Image.createImage("/bg3.png");
            skyBg4 = Image.createImage("/bg4.png");
            skyBg5 = Image.createImage("/bg5.png");
            activeMusic = Manager.createPlayer(getClass().getResourceAsStream("/sound/act.mid"), "audio/midi");
            // realize acquires the player's resources now rather than at the first start.
            activeMusic.realize();
            // A loop count of -1 repeats the race music without end, while the fall music below
            // keeps the default of one play.
            activeMusic.setLoopCount(-1);
            fallMusic = Manager.createPlayer(getClass().getResourceAsStream("/sound/fall.mid"), "audio/midi");
            fallMusic.realize();
        } catch (IOException ioException) {
            System.out.println(ioException);
        } catch (MediaException mediaException) {
            mediaException.printStackTrace();
        }
    }

    // Loads a PNG resource with its colours replaced by the given palette.
    private Image loadRecoloredImage(String path, int[] palette) {
        Image image = null;
        try {
            InputStream inputStream = getClass().getResourceAsStream(path);
            // A missing resource prints a marker and yields null, and any exception while reading
            // or recolouring also yields null, so callers get null instead of an exception.
            if (inputStream != null) {
                byte[] data = ImageRecolor.readAll(inputStream);
                // The whole resource is read into memory and recoloured, then decoded from the
                // returned bytes using the original byte count as the length.
                image = Image.createImage(ImageRecolor.recolor(data, palette), 0, data.length);
            } else {
                System.out.print("null");
            }
        } catch (Exception exception) {
        }
        return image;
    }

    /**
     * Loads the race images, choosing the bike, both wheels, the bike crash picture and the hoop
     * sprites by the menu's bikeIndex: index 0 takes them as stored, while 1 to 3 take recoloured
     * copies. The first Image.createImage failure ends the method, leaving every later field as it
     * was and skipping the collection hint.
     */
    final void loadLevelImages() {
        try {
            timeLabel = Image.createImage("/txt_time.png");
            scoreLabel = Image.createImage("/score/txt_score.png");
            speedGaugeBack = Image.createImage("/speed_0.png");
            speedGaugeFill = Image.createImage("/speed_1.png");
            manImage = Image.createImage("/bike/man.png");
            manPose1_1 = Image.createImage("/bike/man1-1.png");
            manPose1_2 = Image.createImage("/bike/man1-2.png");
            manPose1_3 = Image.createImage("/bike/man1-3.png");
            manPose2_1 = Image.createImage("/bike/man2-1.png");
            manPose2_2 = Image.createImage("/bike/man2-2.png");
            manPose2_3 = Image.createImage("/bike/man2-3.png");
            manPose3_1 = Image.createImage("/bike/man3-1.png");
            manPose3_2 = Image.createImage("/bike/man3-2.png");
            manPose4_1 = Image.createImage("/bike/man4-1.png");
            manPose4_2 = Image.createImage("/bike/man4-2.png");
            manPose5_1 = Image.createImage("/bike/man5-1.png");
            manPose5_2 = Image.createImage("/bike/man5-2.png");
            manPose5_3 = Image.createImage("/bike/man5-3.png");
            manPose6_1 = Image.createImage("/bike/man6-1.png");
            manPose6_2 = Image.createImage("/bike/man6-2.png");
            objectBg1 = Image.createImage("/obg1.png");
            objectBg2 = Image.createImage("/obg2.png");
            objectBg3 = Image.createImage("/obg3.png");
            objectBg4 = Image.createImage("/obg4.png");
            crashOver1 = Image.createImage("/bike/over1.png");
            crashOver2 = Image.createImage("/bike/over2.png");
            crashOver3 = Image.createImage("/bike/over3.png");
            keysImage = Image.createImage("/keys.png");
            speedLabel = Image.createImage("/txt_speed.png");
            nosDigits[0] = Image.createImage("/nos/0.png");
            nosDigits[1] = Image.createImage("/nos/1.png");
            nosDigits[2] = Image.createImage("/nos/2.png");
            nosDigits[3] = Image.createImage("/nos/3.png");
            nosDigits[4] = Image.createImage("/nos/4.png");
            nosDigits[5] = Image.createImage("/nos/5.png");
            nosDigits[6] = Image.createImage("/nos/6.png");
            nosDigits[7] = Image.createImage("/nos/7.png");
            nosDigits[8] = Image.createImage("/nos/8.png");
            nosDigits[9] = Image.createImage("/nos/9.png");
            nosDot = Image.createImage("/nos/dot.png");
            lapDigit1 = Image.createImage("/laps/1.png");
            lapDigit2 = Image.createImage("/laps/2.png");
            lapDigit3 = Image.createImage("/laps/3.png");
            lapDigit4 = Image.createImage("/laps/4.png");
            lapDash = Image.createImage("/laps/dash.png");
            starImage1 = Image.createImage("/star1.png");
            starImage2 = Image.createImage("/star2.png");
            starImage3 = Image.createImage("/star3.png");
            jumpText1 = Image.createImage("/text_imgs/jump1.png");
            jumpText2 = Image.createImage("/text_imgs/jump2.png");
            jumpText3 = Image.createImage("/text_imgs/jump3.png");
            jumpText4 = Image.createImage("/text_imgs/jump4.png");
            jumpText5 = Image.createImage("/text_imgs/jump5.png");
            jumpText6 = Image.createImage("/text_imgs/jump6.png");
            jumpText7 = Image.createImage("/text_imgs/jump7.png");
            jumpText8 = Image.createImage("/text_imgs/jump8.png");
            mudImage1 = Image.createImage("/mud1.png");
            mudImage2 = Image.createImage("/mud2.png");
            mudImage3 = Image.createImage("/mud3.png");
            finishFlag = Image.createImage("/finish.png");
            pressPrompt = Image.createImage("/press5.png");
            endImage = Image.createImage("/end.png");
            // Any index outside 0 to 3 loads no bike images and leaves those fields as they were.
            switch (midlet.menuCanvas.bikeIndex) {
                case 0:
                    bikeImage = Image.createImage("/bike/bike.png");
                    wheelImage1 = Image.createImage("/bike/wheel1.png");
                    wheelImage2 = Image.createImage("/bike/wheel2.png");
                    crashOver4 = Image.createImage("/bike/over4.png");
                    // Sprite files are numbered from 1, so index i gets sprite(i+1).png: 36 files
                    // for indices 0 to 35.
                    for (int i = 0; i < 36; i++) {
                        spriteFrames[i] = Image.createImage("/bike/sprite" + (i + 1) + ".png");
                    }

                    break;

                case 1:
                    // Cases 1 to 3 build the same palettes and differ only in a few entries, which
                    // each case fills with one value of its own: entries 2 and 16 here, 7 and 14
                    // for the first wheel, 4 and 7 for the second, 2, 4 and 5 for the crash
                    // picture, and 2 and 5 for the sprites. Unset entries stay 0.
                    int[] palette = new int[21];
                    palette[0] = 0xffffff;
                    palette[2] = 51914;
                    palette[3] = 1184274;
                    palette[4] = 2105376;
                    palette[5] = 3355443;
                    palette[6] = 6378496;
                    palette[7] = 3355392;
                    palette[8] = 13421772;
                    palette[9] = 8618883;
                    palette[10] = 8156416;
                    palette[11] = 6250335;
                    palette[12] = 6710784;
                    palette[13] = 14342874;
                    palette[14] = 15654400;
                    palette[15] = 15461355;
                    palette[16] = 51914;
                    palette[17] = 11184810;
                    palette[18] = 7500402;
                    palette[19] = 2563840;
                    palette[20] = 11176193;
                    bikeImage = loadRecoloredImage("/bike/bike.png", palette);
                    wheelImage1 = loadRecoloredImage("/bike/wheel1.png", new int[]{
                        0xffffff, 2236962, 3355443, 11974163, 3815994, 6710886, 5526612, 51914, 10855845, 8553090,
                        8355625, 419379, 6710886, 14606046, 51914, 2236962
                    });
                    int[] wheelPalette = new int[16];
                    wheelPalette[0] = 0xffffff;
                    wheelPalette[1] = 3355443;
                    wheelPalette[2] = 2171169;
                    wheelPalette[3] = 4868682;
                    wheelPalette[4] = 51914;
                    wheelPalette[5] = 7500402;
                    wheelPalette[6] = 10132000;
                    wheelPalette[7] = 51914;
                    wheelPalette[8] = 6513444;
                    wheelPalette[10] = 11842740;
                    wheelPalette[11] = 14606046;
                    wheelPalette[12] = 14606046;
                    wheelPalette[13] = 11974163;
                    wheelPalette[14] = 5921370;

                    wheelImage2 = loadRecoloredImage("/bike/wheel2.png", wheelPalette);
                    palette = new int[16];
                    palette[0] = 0xffffff;
                    palette[2] = 51914;
                    palette[3] = 1579032;
                    palette[4] = 51914;
                    palette[5] = 51914;
                    palette[6] = 12303291;
                    palette[7] = 14737632;
                    palette[8] = 3815994;
                    palette[9] = 10982935;
                    palette[10] = 5852184;
                    palette[11] = 4868682;
                    palette[12] = 6710886;
                    palette[13] = 10982935;
                    palette[14] = 13421772;
                    palette[15] = 2631720;
                    crashOver4 = loadRecoloredImage("/bike/over4.png", palette);
                    palette = new int[16];
                    palette[0] = 0xffffff;
                    palette[1] = 14279653;
                    palette[2] = 51914;
                    palette[3] = 9884890;
                    palette[4] = 12303297;
                    palette[5] = 51914;
                    palette[6] = 10066329;
                    palette[7] = 4821700;
                    palette[8] = 7895932;
                    palette[9] = 7499031;
                    palette[10] = 6053214;
                    palette[11] = 4474181;
                    palette[12] = 4801798;
                    palette[13] = 3355443;
                    palette[14] = 2105112;
                    for (int i = 0; i < 36; i++) {
                        spriteFrames[i] = loadRecoloredImage("/bike/sprite" + (i + 1) + ".png", palette);
                    }

                    break;

                case 2:
                    // palette was declared in case 1, and the switch body is one scope, so this
                    // case reuses the name and must assign it before reading it, as it does here;
                    // wheelPalette below works the same way.
                    palette = new int[21];
                    palette[0] = 0xffffff;
                    palette[2] = 0xffffff;
                    palette[3] = 1184274;
                    palette[4] = 2105376;
                    palette[5] = 3355443;
                    palette[6] = 6378496;
                    palette[7] = 3355392;
                    palette[8] = 13421772;
                    palette[9] = 8618883;
                    palette[10] = 8156416;
                    palette[11] = 6250335;
                    palette[12] = 6710784;
                    palette[13] = 14342874;
                    palette[14] = 15654400;
                    palette[15] = 15461355;
                    palette[16] = 0xffffff;
                    palette[17] = 11184810;
                    palette[18] = 7500402;
                    palette[19] = 2563840;
                    palette[20] = 11176193;
                    bikeImage = loadRecoloredImage("/bike/bike.png", palette);
                    wheelImage1 = loadRecoloredImage("/bike/wheel1.png", new int[]{
                        0xffffff, 2236962, 3355443, 11974163, 3815994, 6710886, 5526612, 0xffffff, 10855845, 8553090,
                        8355625, 419379, 6710886, 14606046, 0xffffff, 2236962
                    });
                    wheelPalette = new int[16];
                    wheelPalette[0] = 0xffffff;
                    wheelPalette[1] = 3355443;
                    wheelPalette[2] = 2171169;
                    wheelPalette[3] = 4868682;
                    wheelPalette[4] = 0xffffff;
                    wheelPalette[5] = 7500402;
                    wheelPalette[6] = 10132000;
                    wheelPalette[7] = 0xffffff;
                    wheelPalette[8] = 6513444;
                    wheelPalette[10] = 11842740;
                    wheelPalette[11] = 14606046;
                    wheelPalette[12] = 14606046;
                    wheelPalette[13] = 11974163;
                    wheelPalette[14] = 5921370;

                    wheelImage2 = loadRecoloredImage("/bike/wheel2.png", wheelPalette);
                    palette = new int[16];
                    palette[0] = 0xffffff;
                    palette[2] = 0xffffff;
                    palette[3] = 1579032;
                    palette[4] = 0xffffff;
                    palette[5] = 0xffffff;
                    palette[6] = 12303291;
                    palette[7] = 14737632;
                    palette[8] = 3815994;
                    palette[9] = 10982935;
                    palette[10] = 5852184;
                    palette[11] = 4868682;
                    palette[12] = 6710886;
                    palette[13] = 10982935;
                    palette[14] = 13421772;
                    palette[15] = 2631720;
                    crashOver4 = loadRecoloredImage("/bike/over4.png", palette);
                    palette = new int[16];
                    palette[0] = 0xffffff;
                    palette[1] = 14279653;
                    palette[2] = 0xffffff;
                    palette[3] = 9884890;
                    palette[4] = 12303297;
                    palette[5] = 0xffffff;
                    palette[6] = 10066329;
                    palette[7] = 4821700;
                    palette[8] = 7895932;
                    palette[9] = 7499031;
                    palette[10] = 6053214;
                    palette[11] = 4474181;
                    palette[12] = 4801798;
                    palette[13] = 3355443;
                    palette[14] = 2105112;
                    for (int i = 0; i < 36; i++) {
                        spriteFrames[i] = loadRecoloredImage("/bike/sprite" + (i + 1) + ".png", palette);
                    }

                    break;

                case 3:
                    palette = new int[21];
                    palette[0] = 0xffffff;
                    palette[2] = 458502;
                    palette[3] = 1184274;
                    palette[4] = 2105376;
                    palette[5] = 3355443;
                    palette[6] = 6378496;
                    palette[7] = 3355392;
                    palette[8] = 13421772;
                    palette[9] = 8618883;
                    palette[10] = 8156416;
                    palette[11] = 6250335;
                    palette[12] = 6710784;
                    palette[13] = 14342874;
                    palette[14] = 15654400;
                    palette[15] = 15461355;
                    palette[16] = 458502;
                    palette[17] = 11184810;
                    palette[18] = 7500402;
                    palette[19] = 2563840;
                    palette[20] = 11176193;
                    bikeImage = loadRecoloredImage("/bike/bike.png", palette);
                    wheelImage1 = loadRecoloredImage("/bike/wheel1.png", new int[]{
                        0xffffff, 2236962, 3355443, 11974163, 3815994, 6710886, 5526612, 458502, 10855845, 8553090,
                        8355625, 419379, 6710886, 14606046, 458502, 2236962
                    });
                    wheelPalette = new int[16];
                    wheelPalette[0] = 0xffffff;
                    wheelPalette[1] = 3355443;
                    wheelPalette[2] = 2171169;
                    wheelPalette[3] = 4868682;
                    wheelPalette[4] = 458502;
                    wheelPalette[5] = 7500402;
                    wheelPalette[6] = 10132000;
                    wheelPalette[7] = 458502;
                    wheelPalette[8] = 6513444;
                    wheelPalette[10] = 11842740;
                    wheelPalette[11] = 14606046;
                    wheelPalette[12] = 14606046;
                    wheelPalette[13] = 11974163;
                    wheelPalette[14] = 5921370;

                    wheelImage2 = loadRecoloredImage("/bike/wheel2.png", wheelPalette);
                    palette = new int[16];
                    palette[0] = 0xffffff;
                    palette[2] = 458502;
                    palette[3] = 1579032;
                    palette[4] = 458502;
                    palette[5] = 458502;
                    palette[6] = 12303291;
                    palette[7] = 14737632;
                    palette[8] = 3815994;
                    palette[9] = 10982935;
                    palette[10] = 5852184;
                    palette[11] = 4868682;
                    palette[12] = 6710886;
                    palette[13] = 10982935;
                    palette[14] = 13421772;
                    palette[15] = 2631720;
                    crashOver4 = loadRecoloredImage("/bike/over4.png", palette);
                    palette = new int[16];
                    palette[0] = 0xffffff;
                    palette[1] = 14279653;
                    palette[2] = 458502;
                    palette[3] = 9884890;
                    palette[4] = 12303297;
                    palette[5] = 458502;
                    palette[6] = 10066329;
                    palette[7] = 4821700;
                    palette[8] = 7895932;
                    palette[9] = 7499031;
                    palette[10] = 6053214;
                    palette[11] = 4474181;
                    palette[12] = 4801798;
                    palette[13] = 3355443;
                    palette[14] = 2105112;
                    for (int i = 0; i < 36; i++) {
                        spriteFrames[i] = loadRecoloredImage("/bike/sprite" + (i + 1) + ".png", palette);
                    }

                    break;

                default:
                    break;
            }
            // Asks the VM to collect garbage once every race image is loaded; under the Java
            // specification this is only a hint.
            System.gc();
        } catch (Exception exception) {
            // Catching here means a failed load leaves the race with null images instead of
            // failing the caller.
            return;
        }
    }

    /**
     * Drops the references to the race images so they can be collected before the menu loads its
     * own. The sky images and the music players from the constructor are kept.
     */
    final void unloadImages() {
        manImage = null;
        manPose1_1 = null;
        manPose1_2 = null;
        manPose1_3 = null;
        manPose2_1 = null;
        manPose2_2 = null;
        manPose2_3 = null;
        manPose3_1 = null;
        manPose3_2 = null;
        manPose4_1 = null;

        manPose4_2 = null;

        manPose5_1 = null;
        manPose5_2 = null;
        manPose5_3 = null;
        manPose6_1 = null;
        manPose6_2 = null;
        objectBg1 = null;
        objectBg2 = null;
        objectBg3 = null;
        objectBg4 = null;
        crashOver1 = null;
        crashOver2 = null;
        crashOver3 = null;
        keysImage = null;
        speedLabel = null;
        nosDigits[0] = null;
        nosDigits[1] = null;
        nosDigits[2] = null;
        nosDigits[3] = null;
        nosDigits[4] = null;
        nosDigits[5] = null;
        nosDigits[6] = null;
        nosDigits[7] = null;
        nosDigits[8] = null;
        nosDigits[9] = null;
        nosDot = null;
        lapDigit1 = null;
        lapDigit2 = null;
        lapDigit3 = null;
        lapDash = null;


        starImage1 = null;
        starImage2 = null;
        starImage3 = null;
        jumpText1 = null;
        jumpText2 = null;
        jumpText3 = null;
        jumpText4 = null;
        jumpText5 = null;
        jumpText6 = null;
        jumpText7 = null;
        jumpText8 = null;
        mudImage1 = null;
        mudImage2 = null;
        mudImage3 = null;
        finishFlag = null;
        endImage = null;
        pressPrompt = null;
        bikeImage = null;
        wheelImage1 = null;
        wheelImage2 = null;
        crashOver4 = null;
        for (int i = 0; i < 36; i++) {
            spriteFrames[i] = null;
        }

    }

    /**
     * Draws one hoop sprite with its top-left at (x, y), since anchor 20 is TOP|LEFT; frame must
     * be 0 to 35.
     */
    private void drawSprite(Graphics graphics, int frame, int x, int y, int flags) {
        graphics.drawImage(spriteFrames[frame], x, y, 20);
    }

    /**
     * Draws one rider, the player or an opponent; riderPose picks plain riding (0) or one of six
     * tricks (1 to 6), and poseStep picks the trick's picture. Tricks 1, 2 and 5 step through
     * three pictures and back over 35 steps, and tricks 3, 4 and 6 through two over 25. Drawing
     * the step past the end also ends the trick: for riderIndex 0 it adds the score, raises the
     * banner and resets pose, and for 1 to 3 it clears that opponent's jump. Other riderPose
     * values draw only the bike and wheels.
     */
    private void drawRider(Graphics graphics, int riderPose, int x, int y, Image wheel1, Image wheel2, Image bike, int mudStage, int poseStep, int riderIndex) {
        // wheelFrame 0 or 1 uses the first wheel image and anything higher uses the second. The
        // two wheels sit 34 pixels apart.
        if (wheelFrame <= 1) {
            graphics.drawImage(wheel1, x, y + 25, 20);
            graphics.drawImage(wheel1, x + 34, y + 25, 20);
        } else {
            graphics.drawImage(wheel2, x, y + 25, 20);
            graphics.drawImage(wheel2, x + 34, y + 25, 20);
        }
        // The frame sits 6 right and 14 down from the rear wheel's top-left; each rider picture
        // below is placed by its own offsets from the same x and y.
        graphics.drawImage(bike, x + 6, y + 14, 20);
        switch (riderPose) {
            default:
                break;

            case 0:
                graphics.drawImage(manImage, x + 16, y, 20);
                // Mud is drawn only when y equals BikePhysics.GROUND exactly; the caller adds bgY
                // to y, so the check holds only when that sum matches.
                if (y == BikePhysics.GROUND) {
                    // Steps 0 and 1, 2 and 3, and 4 and 5 pick three splash pictures, each with
                    // its own offset; step 6 matches none and draws no mud.
                    if (mudStage < 2) {
                        graphics.drawImage(mudImage1, x - 9, y + 30, 20);
                    } else if (mudStage >= 2 && mudStage < 4) {
                        graphics.drawImage(mudImage2, x - 16, y + 31, 20);
                    } else if (mudStage >= 4 && mudStage < 6) {
                        graphics.drawImage(mudImage3, x - 18, y + 36, 20);
                    }
                }
                break;

            case 1:
                // For example, poseStep 12 draws the third picture, 28 the second again, and 36 or
                // more ends the trick.
                if (poseStep <= 5) {
                    graphics.drawImage(manPose1_1, x + 15, y - 1, 20);
                } else if (poseStep > 5 && poseStep <= 10) {
                    graphics.drawImage(manPose1_2, x + 10, y + 2, 20);
                } else if (poseStep > 10 && poseStep <= 25) {
                    graphics.drawImage(manPose1_3, x + 4, y + 6, 20);
                } else if (poseStep > 25 && poseStep <= 30) {
                    graphics.drawImage(manPose1_2, x + 10, y + 2, 20);
                } else if (poseStep > 30 && poseStep <= 35) {
                    graphics.drawImage(manPose1_1, x + 15, y - 1, 20);
                } else {
                    // Reached once poseFrame passes 35. tick adds 1 per step while a trick is set,
                    // so this needs 36 steps in the air, because tick counts a landing with pose
                    // still set as a fall.
                    switch (riderIndex) {
                        case 0:
                            // Player rewards rise by 5 per trick: 20 for trick 1 up to 45 for
                            // trick 6. trickIndex takes the trick number so paint shows the
                            // matching banner.
                            score += 20;
                            trickIndex = 1;
                            pose = 0;
                            poseFrame = 0;
                            break;

                        case 1:
                            // Opponents score nothing; their jump state just returns to plain
                            // riding and their step count restarts.
                            opponent1.jumpType = 0;
                            opponent1.ticks = 0;
                            break;

                        case 2:
                            opponent2.jumpType = 0;
                            opponent2.ticks = 0;
                            break;

                        case 3:
                            opponent3.jumpType = 0;
                            opponent3.ticks = 0;
                            break;
                    }
                }
                break;

            case 2:
                if (poseStep <= 5) {
                    graphics.drawImage(manPose2_1, x + 14, y + 2, 20);
                } else if (poseStep > 5 && poseStep <= 10) {
                    graphics.drawImage(manPose2_2, x + 16, y - 9, 20);
                } else if (poseStep > 10 && poseStep <= 25) {
                    graphics.drawImage(manPose2_3, x + 16, y - 15, 20);
                } else if (poseStep > 25 && poseStep <= 30) {
                    graphics.drawImage(manPose2_2, x + 16, y - 9, 20);
                } else if (poseStep > 30 && poseStep <= 35) {
                    graphics.drawImage(manPose2_1, x + 14, y + 2, 20);
                } else {
                    switch (riderIndex) {
                        case 0:
                            score += 25;
                            trickIndex = 2;
                            pose = 0;
                            poseFrame = 0;
                            break;

                        case 1:
                            opponent1.jumpType = 0;
                            opponent1.ticks = 0;
                            break;

                        case 2:
                            opponent2.jumpType = 0;
                            opponent2.ticks = 0;
                            break;

                        case 3:
                            opponent3.jumpType = 0;
                            opponent3.ticks = 0;
                            break;
                    }
                }
                break;

            case 3:
                // The two-picture tricks end sooner: steps 0 to 5, 6 to 20, 21 to 25, then the end
                // from 26.
                if (poseStep <= 5) {
                    graphics.drawImage(manPose3_1, x + 13, y, 20);
                } else if (poseStep > 5 && poseStep <= 20) {
                    graphics.drawImage(manPose3_2, x + 6, y, 20);
                } else if (poseStep > 20 && poseStep <= 25) {
                    graphics.drawImage(manPose3_1, x + 13, y, 20);
                } else {
                    switch (riderIndex) {
                        case 0:
                            score += 30;
                            trickIndex = 3;
                            pose = 0;
                            poseFrame = 0;
                            break;

                        case 1:
                            opponent1.jumpType = 0;
                            opponent1.ticks = 0;
                            break;

                        case 2:
                            opponent2.jumpType = 0;
                            opponent2.ticks = 0;
                            break;

                        case 3:
                            opponent3.jumpType = 0;
                            opponent3.ticks = 0;
                            break;
                    }
                }
                break;

            case 4:
                if (poseStep <= 5) {
                    graphics.drawImage(manPose4_1, x + 14, y + 2, 20);
                } else if (poseStep > 5 && poseStep <= 20) {
                    graphics.drawImage(manPose4_2, x + 14, y - 7, 20);
                } else if (poseStep > 20 && poseStep <= 25) {
                    graphics.drawImage(manPose4_1, x + 14, y + 2, 20);
                } else {
                    switch (riderIndex) {
                        case 0:
                            score += 35;
                            trickIndex = 4;
                            pose = 0;
                            poseFrame = 0;
                            break;

                        case 1:
                            opponent1.jumpType = 0;
                            opponent1.ticks = 0;
                            break;

                        case 2:
                            opponent2.jumpType = 0;
                            opponent2.ticks = 0;
                            break;

                        case 3:
                            opponent3.jumpType = 0;
                            opponent3.ticks = 0;
                            break;
                    }
                }
                break;

            case 5:
                if (poseStep <= 5) {
                    graphics.drawImage(manPose5_1, x + 14, y + 3, 20);
                } else if (poseStep > 5 && poseStep <= 10) {
                    graphics.drawImage(manPose5_2, x - 1, y + 4, 20);
                } else if (poseStep > 10 && poseStep <= 25) {
                    graphics.drawImage(manPose5_3, x - 5, y - 4, 20);
                } else if (poseStep > 25 && poseStep <= 30) {
                    graphics.drawImage(manPose5_2, x - 1, y + 4, 20);
                } else if (poseStep > 30 && poseStep <= 35) {
                    graphics.drawImage(manPose5_1, x + 14, y + 3, 20);
                } else {
                    switch (riderIndex) {
                        case 0:
                            score += 40;
                            trickIndex = 5;
                            pose = 0;
                            poseFrame = 0;
                            break;

                        case 1:
                            opponent1.jumpType = 0;
                            opponent1.ticks = 0;
                            break;

                        case 2:
                            opponent2.jumpType = 0;
                            opponent2.ticks = 0;
                            break;

                        case 3:
                            opponent3.jumpType = 0;
                            opponent3.ticks = 0;
                            break;
                    }
                }
                break;

            case 6:
                if (poseStep <= 5) {
                    graphics.drawImage(manPose6_1, x + 15, y + 2, 20);
                } else if (poseStep > 5 && poseStep <= 20) {
                    graphics.drawImage(manPose6_2, x + 16, y + 1, 20);
                } else if (poseStep > 20 && poseStep <= 25) {
                    graphics.drawImage(manPose6_1, x + 15, y + 2, 20);
                } else {
                    switch (riderIndex) {
                        case 0:
                            score += 45;
                            trickIndex = 6;
                            pose = 0;
                            poseFrame = 0;
                            break;

                        case 1:
                            opponent1.jumpType = 0;
                            opponent1.ticks = 0;
                            break;

                        case 2:
                            opponent2.jumpType = 0;
                            opponent2.ticks = 0;
                            break;

                        case 3:
                            opponent3.jumpType = 0;
                            opponent3.ticks = 0;
                            break;
                    }
                }
                break;
        }
    }

    /**
     * Pause and game over replace the frame with a banner or the end picture. Otherwise layers run
     * from far scenery to the HUD, so each drawImage covers what came before.
     */
    public final void paint(Graphics graphics) {
        if (paused) {
            graphics.setColor(158, 158, 158);
            graphics.fillRect(5, 65, 118, 15);
            midlet.font.setPalette(4);
            // Anchor 17 is TOP|HCENTER, so the word is centred on x 64 with its top at y 67.
            midlet.font.drawText(graphics, "PAUSE", 64, 67, 17);
            return;
        }
        // Checked after pause, so a finished race that is paused still shows the pause banner.
        if (gameOver) {
            // Anchor 3 centres the end picture on (64, 80).
            graphics.drawImage(endImage, 64, 80, 3);
            return;
        }
        graphics.drawImage(skyBg0, 0, -36, 20);
        // Four copies of each hill layer, spaced by its wrap width of 115 or 136, cover the screen
        // at any offset in range; with nearOffset 100 the copies sit at -215, -100, 15 and 130.
        graphics.drawImage(skyBg5, -115 - nearOffset, 108 + bgY, 20);
        graphics.drawImage(skyBg5, 0 - nearOffset, 108 + bgY, 20);
        graphics.drawImage(skyBg5, 115 - nearOffset, 108 + bgY, 20);
        graphics.drawImage(skyBg5, 230 - nearOffset, 108 + bgY, 20);
        graphics.drawImage(skyBg1, -136 - midOffset, 41 + bgY, 20);
        graphics.drawImage(skyBg1, 0 - midOffset, 41 + bgY, 20);
        graphics.drawImage(skyBg1, 136 - midOffset, 41 + bgY, 20);
        graphics.drawImage(skyBg1, 272 - midOffset, 41 + bgY, 20);
        // One sky piece slides left from x 315 as skyOffset grows; at 442 it sits at -127, then
        // the wrap puts it back at 315.
        switch (weatherType) {
            case 0:
                graphics.drawImage(skyBg2, 315 - skyOffset, 64 + bgY, 20);
                break;

            case 1:
                graphics.drawImage(skyBg3, 315 - skyOffset, 75 + bgY, 20);
                break;

            case 2:
                graphics.drawImage(skyBg4, 315 - skyOffset, 75 + bgY, 20);
                break;
        }
        // Track objects sit at fixed lap positions and move left as trackX grows. Flags at 0 and
        // BikePhysics.LAP mark the same line, seen as the bike leaves it and again as it comes
        // back.
        graphics.drawImage(finishFlag, 0 - trackX, 42 + bgY, 20);
        graphics.drawImage(objectBg4, 469 - trackX, 68 + bgY, 20);
        graphics.drawImage(objectBg2, 2264 - trackX, 60 + bgY, 20);
        graphics.drawImage(objectBg4, 2403 - trackX, 68 + bgY, 20);
        graphics.drawImage(objectBg1, 2342 - trackX, 68 + bgY, 20);
        graphics.drawImage(objectBg3, 4122 - trackX, 43 + bgY, 20);
        graphics.drawImage(finishFlag, BikePhysics.LAP - trackX, 42 + bgY, 20);
        // A crash replaces the rider. Type 1 keeps the three rider pictures at bikeX with
        // crashOver4 10 to the right, and type 2 puts crashOver4 at bikeX and moves the rider
        // pictures 20, 25 and then 30 right. The picture changes at crashTimer 5 and 10.
        if (crashType == 1) {
            graphics.drawImage(crashOver4, bikeX + 10, bikeY + 30, 20);
            if (crashTimer < 5) {
                graphics.drawImage(crashOver1, bikeX, bikeY + 10, 20);
            } else if (crashTimer >= 5 && crashTimer < 10) {
                graphics.drawImage(crashOver2, bikeX, bikeY + 20, 20);
            } else {
                graphics.drawImage(crashOver3, bikeX, bikeY + 34, 20);
            }
        } else if (crashType == 2) {
            graphics.drawImage(crashOver4, bikeX, bikeY + 30, 20);
            if (crashTimer < 5) {
                graphics.drawImage(crashOver1, bikeX + 20, bikeY + 10, 20);
            } else if (crashTimer >= 5 && crashTimer < 10) {
                graphics.drawImage(crashOver2, bikeX + 25, bikeY + 20, 20);
            } else {
                graphics.drawImage(crashOver3, bikeX + 30, bikeY + 34, 20);
            }
        } else if (midlet.menuCanvas.raceMode == 1) {
            if (animFrame == 0) {
                drawRider(graphics, pose, bikeX, bikeY + bgY, wheelImage1, wheelImage2, bikeImage, mudStage, poseFrame, 0);
            } else {
                drawSprite(graphics, animFrame, bikeX, bikeY + bgY, 0);
            }
        } else if (animFrame == 0) {
            drawRider(graphics, pose, bikeX, bikeY + bgY, wheelImage1, wheelImage2, bikeImage, mudStage, poseFrame, 0);
        } else {
            drawSprite(graphics, animFrame, bikeX, bikeY + bgY, 0);
        }
        if (midlet.menuCanvas.raceMode == 1) {
            if (opponent1.animFrame == 0) {
                // Opponents are placed by their track distance minus the player's cameraX, plus
                // 15; an opponent 40 ahead of cameraX is drawn at x 55.
                drawRider(graphics, opponent1.jumpType, opponent1.distance - cameraX + 15, opponent1.height + bgY, wheelImage1, wheelImage2, bikeImage, opponent1.mudStage, opponent1.ticks, 1);
            } else {
                drawSprite(graphics, opponent1.animFrame, opponent1.distance - cameraX + 15, opponent1.height + bgY, 0);
            }
            if (opponent2.animFrame == 0) {
                drawRider(graphics, opponent2.jumpType, opponent2.distance - cameraX + 15, opponent2.height + bgY, wheelImage1, wheelImage2, bikeImage, opponent2.mudStage, opponent2.ticks, 2);
            } else {
                drawSprite(graphics, opponent2.animFrame, opponent2.distance - cameraX + 15, opponent2.height + bgY, 0);
            }
            if (opponent3.animFrame == 0) {
                drawRider(graphics, opponent3.jumpType, opponent3.distance - cameraX + 15, opponent3.height + bgY, wheelImage1, wheelImage2, bikeImage, opponent3.mudStage, opponent3.ticks, 3);
            } else {
                drawSprite(graphics, opponent3.animFrame, opponent3.distance - cameraX + 15, opponent3.height + bgY, 0);
            }
            // A font glyph at x bikeX + 26 marks the player: near the top when bikeY is over 35,
            // near the bottom otherwise.
            if (bikeY > 35) {
                midlet.font.drawText(graphics, "}", bikeX + 26, 26, 17);
            } else {
                midlet.font.drawText(graphics, "{", bikeX + 26, 105, 17);
            }
            // A lap number outside 1 to 4 draws no current-lap digit, while the dash and the total
            // of 4 are always drawn.
            if (lapNumber == 1) {
                graphics.drawImage(lapDigit1, 93, 122, 20);
            } else if (lapNumber == 2) {
                graphics.drawImage(lapDigit2, 93, 122, 20);
            } else if (lapNumber == 3) {
                graphics.drawImage(lapDigit3, 93, 122, 20);
            } else if (lapNumber == 4) {
                graphics.drawImage(lapDigit4, 93, 122, 20);
            }
            graphics.drawImage(lapDash, 105, 123, 20);
            graphics.drawImage(lapDigit4, 114, 122, 20);
        }
        graphics.drawImage(keysImage, 3, 124, 20);
        graphics.drawImage(speedLabel, 0, 0, 20);
        graphics.drawImage(timeLabel, 0, 11, 20);
        // Two-column seconds: 7 draws 0 then 7, and 42 splits its decimal string into 4 and 2.
        // From 100 seconds the seconds draw nothing.
        if (timeSeconds < 10) {
            graphics.drawImage(nosDigits[0], 25, 11, 20);
            graphics.drawImage(nosDigits[timeSeconds], 32, 11, 20);
        } else if (timeSeconds >= 10 && timeSeconds < 100) {
            String temp = timeSeconds + "";
            graphics.drawImage(nosDigits[Integer.parseInt(temp.substring(0, 1))], 25, 11, 20);
            graphics.drawImage(nosDigits[Integer.parseInt(temp.substring(1))], 32, 11, 20);
        }
        graphics.drawImage(nosDot, 39, 11, 20);
        // With tick keeping timeTenths between 0 and 9, this draws 0 and then the tenths digit, so
        // 3 tenths shows as 03.
        if (timeTenths < 10) {
            graphics.drawImage(nosDigits[0], 42, 11, 20);
            graphics.drawImage(nosDigits[timeTenths], 49, 11, 20);
        } else if (timeTenths >= 10 && timeTenths < 100) {
            String temp = timeTenths + "";
            graphics.drawImage(nosDigits[Integer.parseInt(temp.substring(0, 1))], 42, 11, 20);
            graphics.drawImage(nosDigits[Integer.parseInt(temp.substring(1))], 49, 11, 20);
        }
        // The score is padded to three columns at x 98, 105 and 112, so 7 shows as 007 and 42 as
        // 042. Four-digit scores add a column at x 91, and 10000 or more draws no digits.
        if (score < 10) {
            graphics.drawImage(nosDigits[0], 98, 11, 20);
            graphics.drawImage(nosDigits[0], 105, 11, 20);
            graphics.drawImage(nosDigits[score], 112, 11, 20);
        } else if (score >= 10 && score < 100) {
            String temp = score + "";
            graphics.drawImage(nosDigits[0], 98, 11, 20);
            graphics.drawImage(nosDigits[Integer.parseInt(temp.substring(0, 1))], 105, 11, 20);
            graphics.drawImage(nosDigits[Integer.parseInt(temp.substring(1))], 112, 11, 20);
        } else if (score >= 100 && score < 1000) {
            String temp = score + "";
            graphics.drawImage(nosDigits[Integer.parseInt(temp.substring(0, 1))], 98, 11, 20);
            graphics.drawImage(nosDigits[Integer.parseInt(temp.substring(1, 2))], 105, 11, 20);
            graphics.drawImage(nosDigits[Integer.parseInt(temp.substring(2))], 112, 11, 20);
        } else if (score >= 1000 && score < 10000) {
            String temp = score + "";
            graphics.drawImage(nosDigits[Integer.parseInt(temp.substring(0, 1))], 91, 11, 20);
            graphics.drawImage(nosDigits[Integer.parseInt(temp.substring(1, 2))], 98, 11, 20);
            graphics.drawImage(nosDigits[Integer.parseInt(temp.substring(2, 3))], 105, 11, 20);
            graphics.drawImage(nosDigits[Integer.parseInt(temp.substring(3))], 112, 11, 20);
        }
        graphics.drawImage(scoreLabel, 66, 11, 20);
        midlet.font.setPalette(2);
        // Hoops give banners 7 and 8 and tricks give 1 to 6. One star flashes at a time, moving
        // between three places every 5 starFrame steps; from 30 the banner and the star count
        // clear, which is 1.5 seconds at 20 steps a second.
        if (trickIndex > 0) {
            switch (trickIndex) {
                case 1:
                    graphics.drawImage(jumpText1, 64, 60, 17);
                    break;

                case 2:
                    graphics.drawImage(jumpText2, 64, 60, 17);
                    break;

                case 3:
                    graphics.drawImage(jumpText3, 64, 60, 17);
                    break;

                case 4:
                    graphics.drawImage(jumpText4, 64, 60, 17);
                    break;

                case 5:
                    graphics.drawImage(jumpText5, 64, 60, 17);
                    break;

                case 6:
                    graphics.drawImage(jumpText6, 64, 60, 17);
                    break;

                case 7:
                    graphics.drawImage(jumpText7, 64, 60, 17);
                    break;

                case 8:
                    graphics.drawImage(jumpText8, 64, 60, 17);
                    break;
            }
            if (starFrame < 5) {
                graphics.drawImage(starImage3, 11, 45, 17);
            } else if (starFrame >= 5 && starFrame < 10) {
                graphics.drawImage(starImage2, 106, 40, 17);
            } else if (starFrame >= 10 && starFrame < 15) {
                graphics.drawImage(starImage1, 56, 120, 17);
            } else if (starFrame >= 15 && starFrame < 20) {
                graphics.drawImage(starImage3, 11, 45, 17);
            } else if (starFrame >= 20 && starFrame < 25) {
                graphics.drawImage(starImage2, 106, 40, 17);
            } else if (starFrame >= 25 && starFrame < 30) {
                graphics.drawImage(starImage1, 56, 120, 17);
            } else {
                trickIndex = 0;
                starFrame = 0;
            }
        }
        graphics.drawImage(speedGaugeBack, 36, 1, 20);
        // Each speed level uncovers one 4-pixel column of the fill image through the clip, so
        // level 12 shows x 36 to 83.
        for (int index = 0; index < speedLevel; index++) {
            graphics.setClip(36 + index * 4, 1, 4, 9);
            graphics.drawImage(speedGaugeFill, 36, 1, 20);
            // The clip goes back to the full 128 by 160 area after each slice, so later drawing is
            // not cut to that column.
            graphics.setClip(0, 0, 128, 160);
        }

        // Checked while drawing, so the race ends on the first frame painted after the fourth
        // fall; from then on tick only waits for resetTimer.
        if (fallCount == 4) {
            gameOver = true;
        }
        // Drawn last so the start prompt covers the scene until it is dismissed; anchor 17 centres
        // it on x 64.
        if (!introDismissed) {
            graphics.setColor(0, 0, 0);
            graphics.fillRect(17, 47, 95, 29);
            graphics.drawImage(pressPrompt, 64, 52, 17);
        }
    }

    /**
     * Maps the digit keys and three negative key codes to race actions and returns at once; any
     * other key goes through getGameAction, where RIGHT and LEFT repeat keys 6 and 4. Trick keys
     * 1, 2, 3, 7, 8 and 9 choose tricks 1, 2, 3, 4, 5 and 6.
     */
    public final void keyPressed(int keyCode) {
        int gameAction;
        switch (keyCode) {
            case 48: // '0'
                // A hoop is only started with no crash, in pose 0 or 10, and not already
                // turning the other way. It must also happen inside one of three track
                // windows, (400,475], (2190,2265] or (4052,4150], unless the bike is airborne.
                if ((pose == 0 && crashType == 0 && hoopDirection != 1 || pose == 10 && crashType == 0 && hoopDirection != 1) && (trackX > 400 && trackX <= 475 || trackX > 2190 && trackX <= 2265 || trackX > 4052 && trackX <= 4150 || airborne)) {
                    hoopDirection = 2;
                    if (animFrame == 0) {
                        // Direction 2 starts the sprite run at frame 1, while direction 1 starts
                        // it at frame 35, the last index. A run already in progress is not
                        // restarted.
                        animFrame = 1;
                    }
                }
                return;

            case 49: // '1'
                // Trick keys need the bike airborne, pose 0 and no crash. animFrame is reset so
                // drawRider draws the trick instead of a sprite.
                if (airborne && pose == 0 && crashType == 0) {
                    pose = 1;
                    animFrame = 0;
                }
                return;

            case 51: // '3'
                if (airborne && pose == 0 && crashType == 0) {
                    pose = 3;
                    animFrame = 0;
                }
                return;

            case 52: // '4'
                // Key 4 starts a hoop the other way under the same rules, running from the last
                // sprite frame backwards; it is refused while a direction-2 hoop is set.
                if ((pose == 0 && crashType == 0 && hoopDirection != 2 || pose == 10 && crashType == 0 && hoopDirection != 2) && (trackX > 400 && trackX <= 475 || trackX > 2190 && trackX <= 2265 || trackX > 4052 && trackX <= 4150 || airborne)) {
                    hoopDirection = 1;
                    if (animFrame == 0) {
                        animFrame = 35;
                    }
                }
                return;

            case 53: // '5'
                // Key 5 only dismisses the prompt the first time; after the race ends it arms
                // resetTimer for 15 steps, 0.75 seconds at 20 a second. With no crash it also sets
                // accelerating and clears hoopDirection, which turns a backward hoop in progress
                // forward: from animFrame 20 it then runs 21 to 35 and ends as banner 7.
                if (!introDismissed) {
                    introDismissed = true;
                } else if (gameOver) {
                    resetTimer = 15;
                }
                if (crashType == 0) {
                    hoopDirection = 0;
                    accelerating = 1;
                }
                return;

            case 54: // '6'
                // Key 6 starts the same forward hoop as key 0, under the same rules.
                if ((pose == 0 && crashType == 0 && hoopDirection != 1 || pose == 10 && crashType == 0 && hoopDirection != 1) && (trackX > 400 && trackX <= 475 || trackX > 2190 && trackX <= 2265 || trackX > 4052 && trackX <= 4150 || airborne)) {
                    hoopDirection = 2;
                    if (animFrame == 0) {
                        animFrame = 1;
                    }
                }
                return;

            case 50: // '2'
                if (airborne && pose == 0 && crashType == 0) {
                    pose = 2;
                    animFrame = 0;
                }
                return;

            case 55: // '7'
                if (airborne && pose == 0 && crashType == 0) {
                    pose = 4;
                    animFrame = 0;
                }
                return;

            case 56: // '8'
                if (airborne && pose == 0 && crashType == 0) {
                    pose = 5;
                    animFrame = 0;
                }
                return;

            case 57: // '9'
                if (airborne && pose == 0 && crashType == 0) {
                    pose = 6;
                    animFrame = 0;
                }
                return;

            case -7:
                // Repaints at once so the pause banner shows or goes without waiting for the next
                // frame.
                paused = !paused;
                repaint();
                return;

            case -6:
                // Leaving for the menu keeps the race paused and drops its images. The menu's
                // first item becomes Continue, the menu shows screen 3 and the game task state is
                // set to 0.
                exitRequested = true;
                paused = true;
                unloadImages();
                midlet.menuCanvas.loadImages();
                midlet.menuCanvas.mainMenuItems[0] = "Continue";
                midlet.menuCanvas.menuSelection = 0;
                midlet.menuCanvas.screen = 3;
                midlet.gameTask.state = 0;
                midlet.display.setCurrent(midlet.menuCanvas);
                return;

            // -5 does the same as key 5, and keyReleased treats both as one throttle key.
            case -5:
                if (!introDismissed) {
                    introDismissed = true;
                } else if (gameOver) {
                    resetTimer = 15;
                }
                if (crashType == 0) {
                    hoopDirection = 0;
                    accelerating = 1;
                }
                return;

            default:
                // Only keys not matched above reach getGameAction; the early returns keep a digit
                // key from also acting as a game action.
                gameAction = getGameAction(keyCode);
                break;
        }
        switch (gameAction) {
            // RIGHT (5) acts like keys 0 and 6 and LEFT (2) like key 4; UP (1) and DOWN (6) do
            // nothing.
            case 5:
                if ((pose == 0 && crashType == 0 && hoopDirection != 1 || pose == 10 && crashType == 0 && hoopDirection != 1) && (trackX > 400 && trackX <= 475 || trackX > 2190 && trackX <= 2265 || trackX > 4052 && trackX <= 4150 || airborne)) {
                    hoopDirection = 2;
                    if (animFrame == 0) {
                        animFrame = 1;
                        return;
                    }
                }
                return;

            case 1:
                return;

            case 2:
                if ((pose == 0 && crashType == 0 && hoopDirection != 2 || pose == 10 && crashType == 0 && hoopDirection != 2) && (trackX > 400 && trackX <= 475 || trackX > 2190 && trackX <= 2265 || trackX > 4052 && trackX <= 4150 || airborne)) {
                    hoopDirection = 1;
                    if (animFrame == 0) {
                        animFrame = 35;
                        return;
                    }
                }
                return;

            case 6:
                return;
        }
    }

    /**
     * Releasing key 5 or FIRE stops accelerating. Hoop direction and animation are left as they
     * are.
     */
    public final void keyReleased(int keyCode) {
        switch (keyCode) {
            case 53: // '5'
            case -5:
                accelerating = 0;
                break;

            default:
                break;
        }
    }

    /**
     * One step of the race, run by the game task 20 times a second. Nothing moves before the
     * intro prompt is dismissed or while paused; after the end, the armed resetTimer hands over
     * to the score screen.
     */
    final void tick() {
        if (!introDismissed && midlet.menuCanvas.raceMode == 1) {
            // The opponents wait on the start line until the prompt goes.
            opponent1.place(lapNumber);
            opponent2.place(lapNumber);
            opponent3.place(lapNumber);
        }
        if (paused || !introDismissed) {
            return;
        }
        if (gameOver) {
            // With resetTimer at 0 the end screen stays up. Once it is armed, the step that brings
            // it to 0 frees the race images and shows menu screen 32 with Play Again as the first
            // item.
            if (resetTimer > 0 && --resetTimer == 0) {
                unloadImages();
                midlet.menuCanvas.loadImages();
                midlet.menuCanvas.mainMenuItems[0] = "Play Again";
                midlet.menuCanvas.screen = 32;
                midlet.gameTask.state = 0;
                midlet.display.setCurrent(midlet.menuCanvas);
            }
            return;
        }
        // raceTicks counts only running steps, so pause and the intro do not move the clock.
        ++raceTicks;
        // The && skips the tenths update on odd steps, so the clock moves every second step: 20
        // steps make one second.
        if (raceTicks % 2 == 0 && ++timeTenths == 10) {
            timeTenths = 0;
            ++timeSeconds;
            // Speed scores too: up to 3 points for each second at full throttle.
            score += speedLevel / 4;
        }
        if (crashType != 0) {
            // The crash pictures run for 30 ticks, then the rider goes on from the ground.
            if (++crashTimer == 30) {
                crashType = 0;
                crashTimer = 0;
            }
        } else {
            // The race music is started on each step without a crash. play skips a player that is
            // already running, so this only brings the race music back after a fall has stopped
            // it.
            play(activeMusic);
            if (accelerating == 1) {
                // Throttle adds a level every third step and coasting drops one every second step,
                // so 0 to 12 takes 36 steps and 12 to 0 takes 24. During a crash speed stays where
                // the fall left it, at 0.
                if (speedLevel < 12 && raceTicks % 3 == 0) {
                    ++speedLevel;
                }
            } else if (speedLevel > 0 && raceTicks % 2 == 0) {
                --speedLevel;
            }
        }
        // from keeps the position before this step so the ramp check can find a ramp crossed
        // between the two positions.
        int from = trackX;
        trackX += speedLevel;
        // Passing the finish flag starts the next lap; the fourth one ends the race.
        if (trackX >= BikePhysics.LAP) {
            // Subtracting instead of zeroing keeps the overshoot: at LAP - 3 with speed 5 the next
            // lap starts at 2.
            trackX -= BikePhysics.LAP;
            if (lapNumber == 4) {
                finished = true;
                gameOver = true;
            } else {
                ++lapNumber;
            }
        }
        cameraX = trackX;
        // The wrap widths match the tile spacing in paint, so each wrap lands on an identical
        // picture.
        nearOffset = (nearOffset + speedLevel) % 115;
        midOffset = (midOffset + speedLevel / 2) % 136;
        skyOffset = (skyOffset + 1 + speedLevel / 4) % 443;
        if (speedLevel > 0) {
            wheelFrame = (wheelFrame + 1) % 4;
        }
        // Takeoff needs speed 6 or more and no jump under way; the ramp test is given both the old
        // and the new position.
        if (airTicks == 0 && speedLevel >= 6 && BikePhysics.passesRamp(from, trackX)) {
            // While in the air, trick keys are taken and hoop keys work anywhere.
            airTicks = 1;
            airborne = true;
        }
        // poseFrame counts only while a trick is set; drawRider ends the trick once it passes 35.
        if (pose != 0) {
            ++poseFrame;
        }
        if (animFrame != 0) {
            // A hoop runs its sprites forward for direction 2 and backward for 1.
            if (hoopDirection == 1) {
                --animFrame;
            } else if (++animFrame > 35) {
                animFrame = 0;
            }
            // Reaching 0 from either side completes the hoop: 50 points, with banner 8 for a
            // backward hoop and 7 for a forward one.
            if (animFrame == 0) {
                score += 50;
                trickIndex = hoopDirection == 1 ? 8 : 7;
                hoopDirection = 0;
            }
        }
        if (airTicks > 0) {
            // bikeY follows the jump curve for the current air step, and the step after
            // BikePhysics.AIR lands the bike on the ground line.
            bikeY = BikePhysics.jumpY(airTicks);
            if (++airTicks > BikePhysics.AIR) {
                airTicks = 0;
                bikeY = BikePhysics.GROUND;
                airborne = false;
                // Landing with a trick or hoop unfinished is a fall: the move state resets, speed
                // drops to 0, the crash pictures start and the fall music replaces the race music.
                if (pose != 0 || animFrame != 0) {
                    // Direction 1 gives crash type 1 and anything else type 2; hoopDirection is
                    // read here before it is cleared below.
                    crashType = hoopDirection == 1 ? 1 : 2;
                    ++fallCount;
                    pose = 0;
                    poseFrame = 0;
                    animFrame = 0;
                    hoopDirection = 0;
                    speedLevel = 0;
                    stopMusic();
                    play(fallMusic);
                }
            }
        }
        // Mud steps from 0 to 5 only while the bike is grounded, throttling and not crashed;
        // anything else gives 6, which draws no mud.
        mudStage = airTicks == 0 && accelerating == 1 && crashType == 0 ? (mudStage + 1) % 6 : 6;
        // The camera rises with a high jump so the bike stays on screen.
        bgY = bikeY < 30 ? 30 - bikeY : 0;
        // The star run moves on only while a banner is shown; paint clears both at 30.
        if (trickIndex > 0) {
            ++starFrame;
        }
        // Opponents move after the player, and each is given the player's current lap.
        if (midlet.menuCanvas.raceMode == 1) {
            opponent1.tick(lapNumber);
            opponent2.tick(lapNumber);
            opponent3.tick(lapNumber);
        }
    }

    /**
     * Starts the player only when the menu's soundMode is 0 and it is not already running, so
     * calling it every step does not restart the music; any exception is ignored.
     */
    private void play(Player player) {
        if (midlet.menuCanvas.soundMode == 0) {
            try {
                if (player.getState() != Player.STARTED) {
                    player.start();
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Stops both players and ignores any error; tick calls it before the fall music starts, so the
     * two do not play together.
     */
    private void stopMusic() {
        try {
            activeMusic.stop();
            fallMusic.stop();
        } catch (Exception e) {
        }
    }

    // Leaving the race for the menus stops its music.
    protected final void hideNotify() {
        stopMusic();
    }
}
