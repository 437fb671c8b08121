/*
 * Draws the screens of a two-fighter game on a 240x320 full-screen canvas and owns its images and
 * three MIDI players. A background thread calls repaint every 80 ms, and paint picks one drawing
 * routine from screenState; the fight screens read health, ring positions, the timer and the round
 * from the Lane objects and from handler.loop. Screens 14, 15, 23 and 24 also change positions or
 * stateTick while they paint. Key events are turned into small codes and passed to the KeyHandler,
 * which setHandler must attach before keys arrive or any handler-dependent screen is painted.
 * changeScreen switches to screens that need their own images: it blanks the display, drops the
 * old screen's images, loads the new ones and only then sets screenState.
 */
import com.nokia.mid.ui.FullCanvas;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

// Main game canvas: screen-FSM rendering and startup.
public final class FightCanvas extends FullCanvas implements Runnable {

    // Current screen id; paint() dispatches on it and changeScreen() switches it.
    int screenState;
    // Frame counter shared by the screens (loading bar, wipes, animations).
    int stateTick;
    // Main menu model: items, selection and the sound switch.
    Menu menu;
    /**
     * Created and started by startGameThread; it runs run(), which only requests repaints.
     */
    Thread gameThread;
    /**
     * Read by run() on each pass of its loop; once false, the thread leaves the loop at its next
     * check.
     */
    boolean running = true;
    Image loadingImage;
    Image splashImage;
    /**
     * Two arena layers: index 0 hangs from the top edge and index 1 sits on the bottom edge, and
     * both move together by bgOffsetX.
     */
    Image[] backgroundImages;
    Image menuBackground;
    Image lifeBarImage;
    Image girlImage;
    Image[] bloodImages;
    /**
     * Filled per screen by changeScreen: screen 3 loads both slots, screen 4 only slot 1 for the
     * pause box, and screens 23 and 24 only slot 0 for the replay prompt.
     */
    Image[] buttonImages;
    Image[] roleImages;
    Image[] p1LegImages;
    /**
     * Frames 0 to 14 are picked by drawPlayer1 from player1.frame, with frames 7 and 8 using each
     * other's image; frames 15 and 16 appear only on screen 14 and in drawRoundEnterLeft.
     */
    Image[] p1BodyImages;
    Image[] p2LegImages;
    Image[] p2BodyImages;
    Image[] hitImages;
    Image[] lampImages;
    /**
     * Shared by screens 7 and 13: loaded on entering either one and dropped on leaving either one.
     */
    Image instructionImage;
    Image[] chooseImages;
    Image[] numberImages;
    /**
     * Slot i is loaded from round_(i+1); drawRoundNumber always pairs slot 9 with the slot for the
     * current round.
     */
    Image[] roundImages;
    Image[] countdownImages;
    /**
     * Two lazily loaded backdrops for screen 11; drawGameOver picks one by comparing the fighters'
     * health.
     */
    Image[] gameOverImages;
    Image gameOverImage;
    Image titleImage;
    Image lostImage;
    Image wonImage;
    Image replayImage;
    Image menu1Image;
    Image menu2Image;
    Image menu3Image;
    Image help1Image;
    Image help2Image;
    /**
     * Set only by setHandler; keyPressed, keyReleased, drawChooseScreen, drawHud,
     * drawFightBackground and drawGirl all dereference it.
     */
    KeyHandler handler;
    /**
     * drawLamps reads the first four slots of this object to place and animate the lamp flashes.
     */
    Spawner effects;
    InfoPanel messageBox;
    /**
     * Its played and won counts feed drawStatsText.
     */
    Updatable stats;
    Transition transition;
    /**
     * When true, drawGameFrame draws only the pause box instead of the fight.
     */
    boolean paused;
    TextRenderer textRenderer;
    Lane player1;
    Lane player2;
    /**
     * Index into hitImages; any value outside 0 to 2, such as the initial -1, hides the effect,
     * which is centred on hitX and hitY.
     */
    int hitIndex;
    int hitX;
    int hitY;
    /**
     * Index into bloodImages; any value outside 0 to 3 hides the effect, which is centred on
     * bloodX and bloodY.
     */
    int bloodIndex;
    int bloodX;
    int bloodY;
    Player introMusic;
    Player punchMusic;
    Player roundMusic;
    /**
     * Horizontal position of both arena layers, held between -200 and 0 by drawFightBackground and
     * by the clamps on screens 14 and 15.
     */
    int bgOffsetX;
    /**
     * Pose drawn in stage 1 of the round-entry animations; only the values 3, 4, 6 and 8 draw
     * anything there.
     */
    int poseFrame;
    /**
     * Chooses between wonImage and lostImage on screen 26.
     */
    boolean showWon;
    /**
     * On-screen x of each fighter: set by drawFightBackground, shifted on screens 14 and 15, and
     * used as the reference point by drawPlayer1 and drawPlayer2.
     */
    int p1ScreenX;
    int p2ScreenX;

    /**
     * Builds the model objects, starts on loading screen 1, and loads every image that
     * changeScreen does not manage, plus the three MIDI players.
     */
    FightCanvas() {
        paused = false;
        bgOffsetX = 0;
        poseFrame = 3;
        showWon = false;
        hitIndex = -1;
        hitX = 30;
        hitY = 30;
        bloodIndex = -1;
        bloodX = 30;
        bloodY = 30;
        menu = new Menu();
        textRenderer = new TextRenderer();
        player1 = new Lane(1);
        player2 = new Lane(2);
        transition = new Transition();
        messageBox = new InfoPanel(textRenderer);
        stats = new Updatable();
        effects = new Spawner();
        // Screen 1 shows the loading bar, whose width comes from stateTick.
        screenState = 1;
        stateTick = 0;
        // An IOException from any load jumps to the empty catch below, so one missing file leaves
        // its own field and every resource after it in this block null.
        try {
            loadingImage = Image.createImage("/loading.gif");
            gameOverImages = new Image[2];
            backgroundImages = new Image[2];
            backgroundImages[0] = Image.createImage("/gamebg0.png");
            backgroundImages[1] = Image.createImage("/gamebg1.png");
            roleImages = new Image[2];
            roleImages[0] = Image.createImage("/role0.png");
            roleImages[1] = Image.createImage("/role1.png");
            p1LegImages = new Image[2];
            p1LegImages[0] = Image.createImage("/p1/leg0.png");
            p1LegImages[1] = Image.createImage("/p1/leg1.png");
            p1BodyImages = new Image[17];
            for (int i = 0; i < 17; i++) {
                // Names run from body0.png to body16.png, the same for both fighters.
                p1BodyImages[i] = Image.createImage("/p1/body" + i + ".png");
            }
            p2LegImages = new Image[2];
            p2LegImages[0] = Image.createImage("/p2/leg0.png");
            p2LegImages[1] = Image.createImage("/p2/leg1.png");
            p2BodyImages = new Image[17];
            for (int i = 0; i < 17; i++) {
                p2BodyImages[i] = Image.createImage("/p2/body" + i + ".png");
            }
            menu1Image = Image.createImage("/text/Menu1.png");
            menu2Image = Image.createImage("/text/Menu2.png");
            menu3Image = Image.createImage("/text/Menu3.png");
            help1Image = Image.createImage("/text/Help1.png");
            help2Image = Image.createImage("/text/Help2.png");
            lifeBarImage = Image.createImage("/lifebar.png");
            hitImages = new Image[3];
            for (int i = 0; i < 3; i++) {
                hitImages[i] = Image.createImage("/hit" + i + ".png");
            }
            lampImages = new Image[2];
            lampImages[0] = Image.createImage("/lamp0.png");
            lampImages[1] = Image.createImage("/lamp1.png");
            girlImage = Image.createImage("/girl.png");
            bloodImages = new Image[4];
            for (int i = 0; i < 4; i++) {
                bloodImages[i] = Image.createImage("/blood" + i + ".png");
            }
            numberImages = new Image[10];
            for (int i = 0; i < 10; i++) {
                numberImages[i] = Image.createImage("/num/" + i + ".png");
            }
            roundImages = new Image[10];
            for (int i = 0; i < 10; i++) {
                // Slots 0 to 9 hold round_1 to round_10.
                roundImages[i] = Image.createImage("/round/round_" + (i + 1) + ".png");
            }
            countdownImages = new Image[10];
            for (int i = 0; i < 10; i++) {
                countdownImages[i] = Image.createImage("/countdown/" + i + ".png");
            }
            replayImage = Image.createImage("/replay.png");
            // Each player is built from a MIDI stream and readied here, so playTrack only needs to
            // call start; a MediaException is printed and leaves the players after it null, while
            // the images already loaded stay.
            try {
                roundMusic = Manager.createPlayer(getClass().getResourceAsStream("/round.mid"), "audio/midi");
                roundMusic.prefetch();
                roundMusic.realize();
                punchMusic = Manager.createPlayer(getClass().getResourceAsStream("/punch.mid"), "audio/midi");
                punchMusic.prefetch();
                punchMusic.realize();
                introMusic = Manager.createPlayer(getClass().getResourceAsStream("/intro.mid"), "audio/midi");
                introMusic.prefetch();
                introMusic.realize();
                // A loop count of -1 makes the intro music repeat until stopTrack(1) stops it.
                introMusic.setLoopCount(-1);
            } catch (MediaException e) {
                e.printStackTrace();
            }
        } catch (IOException e) {
        }
        // Runs whether or not loading succeeded, handing the message box the two text images it
        // draws with.
        messageBox.setFonts(help2Image, menu2Image);
    }

    /**
     * Links the one KeyHandler into the canvas, the menu, both fighters and the stats object, and
     * gives the handler a link back through its game field; call it before the first key event or
     * fight screen.
     */
    final void setHandler(KeyHandler handler) {
        this.handler = handler;
        this.handler.game = this;
        menu.handler = handler;
        player1.controller = handler;
        player2.controller = handler;
        stats.owner = handler;
    }

    /**
     * Draws the screen named by screenState. Coordinates assume 240x320, and the anchor numbers
     * are MIDP Graphics flag sums: 20 top-left, 24 top-right, 36 bottom-left, 40 bottom-right, 33
     * bottom-centre, 17 top-centre and 3 centre.
     */
    public final void paint(Graphics g) {
        switch (screenState) {
            default:
                break;

            // changeScreen sets screen 0 while it swaps resources, so nothing half-loaded is
            // drawn.
            case 0:
                return;

            case 1:
                drawLoading(g);
                return;

            case 2:
                drawSplash(g);
                return;

            case 3:
                drawMainMenu(g);
                return;

            case 4:
                drawGameFrame(g);
                return;

            case 5:
                drawTransition(g);
                return;

            case 6:
                drawChooseScreen(g);
                return;

            case 7:
                // Screen 7 shows the instruction image, top-centred, on black.
                g.setColor(0);
                g.fillRect(0, 0, 240, 320);
                if (instructionImage != null) {
                    g.drawImage(instructionImage, 120, 95, 17);
                }
                return;

            case 8:
                // Screen 8 lays the walking girl and round label over the live fight.
                drawGameFrame(g);
                drawGirl(g);
                return;

            case 9:
                drawWipeFrame(g);
                return;

            case 10:
                drawGameFrame(g);
                // A negative stateTick draws a black band from the left edge twice its size wide,
                // so -30 gives 60 px; from zero up, the girl is drawn instead.
                if (stateTick < 0) {
                    g.setColor(0, 0, 0);
                    g.fillRect(0, 0, -stateTick * 2, 320);
                } else {
                    drawGirl(g);
                }
                return;

            case 11:
                drawGameOver(g);
                // The black cover is 240 - stateTick wide: it fills the screen at 0 and is gone at
                // 240.
                g.setColor(0, 0, 0);
                g.fillRect(0, 0, 240 - stateTick, 320);
                return;

            case 12:
                drawMenuBackground(g);
                drawMessage(g);
                return;

            case 13:
                drawMenuBackground(g);
                if (instructionImage != null) {
                    g.drawImage(instructionImage, 120, 95, 17);
                }
                return;

            case 14:
                // Screen 14 redraws the arena at the current bgOffsetX without running the camera,
                // draws player 2 as normal, and draws player 1 in stages chosen by stateTick / 2.
                g.drawImage(backgroundImages[0], bgOffsetX, 0, 20);
                g.drawImage(backgroundImages[1], bgOffsetX, 320, 36);
                drawLamps(g);
                drawPlayer2(g);
                drawHitEffect(g);
                drawBlood(g);
                drawHud(g);
                switch (stateTick / 2) {
                    default:
                        break;

                    case 0:
                        // stateTick 0 or 1: sprite 15 stands beside player 1's last screen
                        // position.
                        g.drawImage(p1BodyImages[15], p1ScreenX + 28, 310, 40);
                        break;

                    case 1:
                        // stateTick 2 or 3: each paint moves player 2 and the arena right by a
                        // third of the gap between 187 and p1ScreenX, so p1ScreenX 100 moves them
                        // 29 px. The shift repeats on every repaint.
                        p2ScreenX += (187 - p1ScreenX) / 3;
                        bgOffsetX += (187 - p1ScreenX) / 3;
                        g.drawImage(p1BodyImages[15], p1ScreenX + 28 - (p1ScreenX - 26 - 120) / 3, 320, 40);
                        break;

                    case 2:
                    case 3:
                    case 4:
                    case 5:
                        // stateTick 4 to 11 shows sprite 16 at a fixed x; larger values draw no
                        // player 1.
                        g.drawImage(p1BodyImages[16], 174, 320, 40);
                        break;
                }
                // Stops the arena's left edge from moving past the screen's left edge.
                if (bgOffsetX > 0) {
                    bgOffsetX = 0;
                }
                return;

            case 15:
                // Screen 15 mirrors screen 14 with the fighters swapped: player 1 is drawn as
                // normal, player 2 goes through sprites 15 and 16, and the shift runs leftward.
                g.drawImage(backgroundImages[0], bgOffsetX, 0, 20);
                g.drawImage(backgroundImages[1], bgOffsetX, 320, 36);
                drawLamps(g);
                drawPlayer1(g);
                drawHitEffect(g);
                drawBlood(g);
                drawHud(g);
                switch (stateTick / 2) {
                    default:
                        break;

                    case 0:
                        g.drawImage(p2BodyImages[15], p2ScreenX - 28, 310, 36);
                        break;

                    case 1:
                        p1ScreenX -= (187 - p2ScreenX) / 3;
                        bgOffsetX -= (187 - p2ScreenX) / 3;
                        g.drawImage(p2BodyImages[15], p2ScreenX - 28 - (p2ScreenX + 26 - 120) / 3, 320, 36);
                        break;

                    case 2:
                    case 3:
                    case 4:
                    case 5:
                        g.drawImage(p2BodyImages[16], 66, 320, 36);
                        break;
                }
                // Stops the scroll at the same far limit drawFightBackground uses.
                if (bgOffsetX < -200) {
                    bgOffsetX = -200;
                }
                return;

            case 16:
                // Three filled circles centred on (120,160), 90, 86 and 78 px across, give a white
                // rim, a red ring and a black face. The digit index is (stateTick / 1000 + 1) %
                // 10, so 4500 shows slot 5 and 9000 wraps to slot 0.
                g.setColor(0xffffff);
                g.fillArc(75, 115, 90, 90, 0, 360);
                g.setColor(0xff0000);
                g.fillArc(77, 117, 86, 86, 0, 360);
                g.setColor(0);
                g.fillArc(81, 121, 78, 78, 0, 360);
                g.drawImage(countdownImages[(stateTick / 1000 + 1) % 10], 120, 160, 3);
                return;

            case 17:
                // Screen 17 grows a black bar in from the right edge, stateTick wide, covering
                // everything at 240.
                g.setColor(0, 0, 0);
                g.fillRect(240 - stateTick, 0, stateTick, 320);
                return;

            case 18:
                // Screen 18 shows only the arena and fighters, with no effects or HUD, behind a
                // black cover from the left that narrows as stateTick grows.
                drawFightBackground(g);
                drawPlayer1(g);
                drawPlayer2(g);
                g.setColor(0, 0, 0);
                g.fillRect(0, 0, 240 - stateTick, 320);
                return;

            case 19:
                // Screen 19 is a yes/no dialog: title, message box, and prompts for the star and
                // pound keys.
                drawMenuBackground(g);
                textRenderer.configure(menu2Image, 1);
                textRenderer.drawText(g, messageBox.title, 120, 95);
                messageBox.paint(g, 110, 10);
                textRenderer.configure(help2Image, 2);
                textRenderer.drawText(g, "yes(*)", 30, 280);
                textRenderer.drawText(g, "no(#)", 210, 280);
                return;

            case 20:
                // Screen 20 is the same dialog with no prompts.
                drawMenuBackground(g);
                textRenderer.configure(menu2Image, 1);
                textRenderer.drawText(g, messageBox.title, 120, 95);
                messageBox.paint(g, 110, 10);
                return;

            case 21:
                // Screen 21 is the dialog with continue and back prompts.
                drawMenuBackground(g);
                textRenderer.configure(menu2Image, 1);
                textRenderer.drawText(g, messageBox.title, 120, 95);
                messageBox.paint(g, 110, 10);
                textRenderer.configure(help2Image, 2);
                textRenderer.drawText(g, "continue(*)", 40, 280);
                textRenderer.drawText(g, "back(#)", 210, 280);
                return;

            case 22:
                return;

            case 23:
                // Screen 23 plays the round-entry animation from drawRoundEnterLeft on the arena,
                // with the replay prompt and white frame drawn on top.
                g.drawImage(backgroundImages[0], bgOffsetX, 0, 20);
                g.drawImage(backgroundImages[1], bgOffsetX, 320, 36);
                g.setColor(0xffffff);
                drawRoundEnterLeft(g);
                drawReplayPrompt(g);
                drawBorder(g);
                // Here paint itself advances stateTick: ticks 0 to 63 each add one, and at 64 (64
                // >> 4 = 4), after stage 4 has been drawn once, the tick resets and screen 25
                // takes over, 65 paints in all.
                if (stateTick >> 4 < 4) {
                    stateTick++;
                } else {
                    stateTick = 0;
                    changeScreen(23, 25);
                }
                return;

            case 24:
                g.drawImage(backgroundImages[0], bgOffsetX, 0, 20);
                g.drawImage(backgroundImages[1], bgOffsetX, 320, 36);
                g.setColor(0xffffff);
                drawRoundEnterRight(g);
                drawReplayPrompt(g);
                drawBorder(g);
                // The same 65-paint count as screen 23, then on to screen 25.
                if (stateTick >> 4 < 4) {
                    stateTick++;
                } else {
                    stateTick = 0;
                    changeScreen(24, 25);
                }
                return;

            case 25:
                // Screen 25 uses the same black bar from the right as screen 17.
                g.setColor(0, 0, 0);
                g.fillRect(240 - stateTick, 0, stateTick, 320);
                return;

            case 26:
                drawResultScreen(g);
                return;

            case 27:
                drawStatsScreen(g);
                return;
        }
    }

    /**
     * Only requests repaints and never advances stateTick or game logic; an interrupt is printed
     * and the loop carries on.
     */
    public final void run() {
        while (running) {
            repaint();
            try {
                Thread.sleep(80L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    public final void keyPressed(int keyCode) {
        // Forwards the mapped code, which may be -1 for keys with no mapping; handler must already
        // be set.
        handler.dispatchKey(mapKeyCode(keyCode));
    }

    public final void keyReleased(int keyCode) {
        handler.onRelease(mapKeyCode(keyCode));
    }

    private void drawGameFrame(Graphics g) {
        // The paused branch draws the pause box and text without clearing the screen first, and
        // needs buttonImages[1], which changeScreen loads for screen 4.
        if (paused) {
            g.drawImage(buttonImages[1], 120, 160, 17);
            textRenderer.configure(menu2Image, 1);
            textRenderer.drawText(g, "PAUSE", 120, 165);
            return;
        } else {
            // Layer order: arena with lamps, both fighters, hit spark, blood, then the HUD on top.
            drawFightBackground(g);
            drawPlayer1(g);
            drawPlayer2(g);
            drawHitEffect(g);
            drawBlood(g);
            drawHud(g);
            return;
        }
    }

    private void drawLoading(Graphics g) {
        clearWhite(g);
        if (loadingImage != null) {
            g.drawImage(loadingImage, 120, 160, 3);
        }
        g.setColor(0, 0, 0);
        // The outline is 101 px wide from x 69, so the red fill (5 px per tick) exactly fills its
        // 100 px interior at stateTick 20.
        g.drawRect(69, 299, 101, 9);
        g.setColor(255, 0, 0);
        g.fillRect(70, 300, stateTick * 5, 8);
    }

    private void drawSplash(Graphics g) {
        clearWhite(g);
        if (splashImage != null) {
            g.drawImage(splashImage, 120, 160, 3);
        }
    }

    private static void clearWhite(Graphics g) {
        g.setColor(0xffffff);
        g.fillRect(0, 0, 240, 320);
    }

    private void drawMainMenu(Graphics g) {
        // Fills in whatever colour is current, then draws the menu background over it.
        g.fillRect(0, 0, 240, 320);
        drawMenuBackground(g);
        // Rows sit 22 px apart from y 95. The selected row gets btn1 and the menu2 text image; the
        // others get btn0 and menu1. Each label sits 7 px below its button's top.
        for (int i = 0; i < menu.items.length; i++) {
            if (i == menu.selected) {
                textRenderer.configure(menu2Image, 1);
                g.drawImage(buttonImages[1], 120, 95 + i * 22, 17);
            } else {
                g.drawImage(buttonImages[0], 120, 95 + i * 22, 17);
                textRenderer.configure(menu1Image, 1);
            }
            textRenderer.drawText(g, menu.items[i], 120, 102 + i * 22);
        }

    }

    private void drawMenuBackground(Graphics g) {
        if (menuBackground != null) {
            g.drawImage(menuBackground, 120, 160, 3);
        }
    }

    private void drawTransition(Graphics g) {
        transition.draw(g, textRenderer);
    }

    private void drawChooseScreen(Graphics g) {
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, 240, 320);
        // Slots 1 and 2 are fixed on the left and right. On even ticks one marker blinks on: slot
        // 0 on the left when redFirst, otherwise slot 3 on the right.
        g.drawImage(chooseImages[1], 4, 152, 36);
        g.drawImage(chooseImages[2], 236, 168, 24);
        if ((stateTick & 1) == 0) {
            if (handler.loop.redFirst) {
                g.drawImage(chooseImages[0], 1, 155, 36);
            } else {
                g.drawImage(chooseImages[3], 239, 165, 24);
            }
        }
    }

    private void drawHud(Graphics g) {
        g.drawImage(lifeBarImage, 0, 0, 20);
        g.setColor(0xff0000);
        // Each bar is health / 4 px, so 400 health gives 100 px. Player 1's bar grows right from x
        // 20; player 2's ends at x 220 and grows left.
        g.fillRect(20, 10, player1.health >> 2, 10);
        g.fillRect(240 - (player2.health >> 2) - 20, 10, player2.health >> 2, 10);
        g.drawImage(roleImages[0], 0, 1, 20);
        g.drawImage(roleImages[1], 240, 1, 24);
        // Timer digits are timer / 10000 and (timer / 1000) % 10, so 45300 shows 4 and 5; the
        // first index stays in range only while timer is below 100000.
        g.drawImage(numberImages[handler.loop.timer / 10000], 109, 18, 20);
        g.drawImage(numberImages[(handler.loop.timer / 1000) % 10], 118, 18, 20);
    }

    private void drawPlayer1(Graphics g) {
        // For most frames a leg sprite stands on the floor at y 320 with a body sprite offset
        // above it; frames 6, 9 and 10 use a single full body sprite, and any frame outside 0 to
        // 14 draws nothing.
        switch (player1.frame) {
            case 0:
                g.drawImage(p1LegImages[0], p1ScreenX, 320, 33);
                g.drawImage(p1BodyImages[0], p1ScreenX - 15, 262, 36);
                break;

            case 1:
                g.drawImage(p1LegImages[1], p1ScreenX, 320, 33);
                g.drawImage(p1BodyImages[1], p1ScreenX - 16, 265, 36);
                break;

            case 2:
                g.drawImage(p1LegImages[0], p1ScreenX + 3, 320, 36);
                g.drawImage(p1BodyImages[2], p1ScreenX + 3, 262, 36);
                break;

            case 3:
                g.drawImage(p1LegImages[1], p1ScreenX + 27, 320, 33);
                g.drawImage(p1BodyImages[3], p1ScreenX + 11, 265, 36);
                break;

            case 4:
                g.drawImage(p1LegImages[1], p1ScreenX, 320, 33);
                g.drawImage(p1BodyImages[4], p1ScreenX - 16, 265, 36);
                break;

            case 5:
                g.drawImage(p1LegImages[1], p1ScreenX, 320, 33);
                g.drawImage(p1BodyImages[5], p1ScreenX, 265, 33);
                break;

            case 6:
                g.drawImage(p1BodyImages[6], p1ScreenX - 24, 320, 36);
                break;

            case 8:
                g.drawImage(p1LegImages[1], p1ScreenX + 27, 320, 33);
                g.drawImage(p1BodyImages[7], p1ScreenX + 13, 265, 36);
                break;

            case 7:
                g.drawImage(p1LegImages[0], p1ScreenX + 3, 320, 36);
                g.drawImage(p1BodyImages[8], p1ScreenX + 3, 265, 36);
                break;

            case 9:
                g.drawImage(p1BodyImages[9], p1ScreenX - 20, 320, 36);
                break;

            case 10:
                g.drawImage(p1BodyImages[10], p1ScreenX - 36, 324, 36);
                break;

            case 11:
                g.drawImage(p1LegImages[1], p1ScreenX, 320, 33);
                g.drawImage(p1BodyImages[11], p1ScreenX - 18, 265, 36);
                break;

            case 12:
                g.drawImage(p1LegImages[1], p1ScreenX, 320, 33);
                g.drawImage(p1BodyImages[12], p1ScreenX - 23, 265, 36);
                break;

            case 13:
                g.drawImage(p1LegImages[1], p1ScreenX, 320, 33);
                g.drawImage(p1BodyImages[13], p1ScreenX - 14, 265, 36);
                break;

            case 14:
                g.drawImage(p1LegImages[1], p1ScreenX, 320, 33);
                g.drawImage(p1BodyImages[14], p1ScreenX - 14, 265, 36);
                break;

            default:
                break;
        }
    }

    private void drawPlayer2(Graphics g) {
        // Same frame table as drawPlayer1 with the x offsets negated and right-edge anchors (40)
        // in place of left ones (36), so player 2's sprites are placed as a mirror image.
        switch (player2.frame) {
            case 0:
                g.drawImage(p2LegImages[0], p2ScreenX, 320, 33);
                g.drawImage(p2BodyImages[0], p2ScreenX + 15, 262, 40);
                break;

            case 1:
                g.drawImage(p2LegImages[1], p2ScreenX, 320, 33);
                g.drawImage(p2BodyImages[1], p2ScreenX + 16, 265, 40);
                break;

            case 2:
                g.drawImage(p2LegImages[0], p2ScreenX - 3, 320, 40);
                g.drawImage(p2BodyImages[2], p2ScreenX - 3, 262, 40);
                break;

            case 3:
                g.drawImage(p2LegImages[1], p2ScreenX - 27, 320, 33);
                g.drawImage(p2BodyImages[3], p2ScreenX - 11, 265, 40);
                break;

            case 4:
                g.drawImage(p2LegImages[1], p2ScreenX, 320, 33);
                g.drawImage(p2BodyImages[4], p2ScreenX + 16, 265, 40);
                break;

            case 5:
                g.drawImage(p2LegImages[1], p2ScreenX, 320, 33);
                g.drawImage(p2BodyImages[5], p2ScreenX, 265, 33);
                break;

            case 6:
                g.drawImage(p2BodyImages[6], p2ScreenX + 24, 320, 40);
                break;

            case 8:
                g.drawImage(p2LegImages[1], p2ScreenX - 27, 320, 33);
                g.drawImage(p2BodyImages[7], p2ScreenX - 13, 265, 40);
                break;

            case 7:
                g.drawImage(p2LegImages[0], p2ScreenX - 3, 320, 40);
                g.drawImage(p2BodyImages[8], p2ScreenX - 3, 265, 40);
                break;

            case 9:
                g.drawImage(p2BodyImages[9], p2ScreenX + 20, 320, 40);
                break;

            case 10:
                g.drawImage(p2BodyImages[10], p2ScreenX + 36, 324, 40);
                break;

            case 11:
                g.drawImage(p2LegImages[1], p2ScreenX, 320, 33);
                g.drawImage(p2BodyImages[11], p2ScreenX + 18, 265, 40);
                break;

            case 12:
                g.drawImage(p2LegImages[1], p2ScreenX, 320, 33);
                g.drawImage(p2BodyImages[12], p2ScreenX + 23, 265, 40);
                break;

            case 13:
                g.drawImage(p2LegImages[1], p2ScreenX, 320, 33);
                g.drawImage(p2BodyImages[13], p2ScreenX + 14, 265, 40);
                break;

            case 14:
                g.drawImage(p2LegImages[1], p2ScreenX, 320, 33);
                g.drawImage(p2BodyImages[14], p2ScreenX + 14, 265, 40);
                break;

            default:
                break;
        }
    }

    // Scrolls the arena so both fighters stay on screen and stores their screen positions.
    private void drawFightBackground(Graphics g) {
        // Clears to black first, so any strip the arena layers leave uncovered stays black.
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, 240, 320);
        // With redFirst the camera follows player 2 and holds it at screen x 180; otherwise it
        // follows player 1 at x 60. In both cases screen x is ring x plus an offset between 0 and
        // -200.
        if (handler.loop.redFirst) {
            p1ScreenX = 180 + player1.ringX - player2.ringX;
            // Near the left end the arena does not scroll and screen x equals ring x.
            if (player2.ringX < 180) {
                p1ScreenX = player1.ringX;
                p2ScreenX = player2.ringX;
                g.drawImage(backgroundImages[0], 0, 0, 20);
                // Lamps go between the upper and lower arena layers, so the lower layer draws over
                // them.
                drawLamps(g);
                g.drawImage(backgroundImages[1], 0, 320, 36);
                bgOffsetX = 0;
            } else if (player2.ringX > 380) {
                p1ScreenX = player1.ringX + 240 - 440;
                p2ScreenX = player2.ringX + 240 - 440;
                g.drawImage(backgroundImages[0], 240, 0, 24);
                drawLamps(g);
                g.drawImage(backgroundImages[1], 240, 320, 40);
                bgOffsetX = -200;
            } else {
                // In between, player2.ringX 300 and player1.ringX 250 give screen x 180 and 130
                // and an offset of -120.
                p2ScreenX = 180;
                p1ScreenX = 180 + player1.ringX - player2.ringX;
                g.drawImage(backgroundImages[0], 180 - player2.ringX, 0, 20);
                drawLamps(g);
                g.drawImage(backgroundImages[1], 180 - player2.ringX, 320, 36);
                bgOffsetX = 180 - player2.ringX;
            }
        } else {
            p2ScreenX = 240 + (player2.ringX - player1.ringX) >> 1;
            // The thresholds 60 and 260 keep the offset 60 - ringX inside the same 0 to -200
            // range.
            if (player1.ringX < 60) {
                p1ScreenX = player1.ringX;
                p2ScreenX = player2.ringX;
                g.drawImage(backgroundImages[0], 0, 0, 20);
                drawLamps(g);
                g.drawImage(backgroundImages[1], 0, 320, 36);
                bgOffsetX = 0;
            } else if (player1.ringX > 260) {
                p1ScreenX = player1.ringX + 240 - 440;
                p2ScreenX = player2.ringX + 240 - 440;
                g.drawImage(backgroundImages[0], 240, 0, 24);
                drawLamps(g);
                g.drawImage(backgroundImages[1], 240, 320, 40);
                bgOffsetX = -200;
            } else {
                // For example, ring x 150 and 200 give screen x 60 and 110 and an offset of -90.
                p1ScreenX = 60;
                p2ScreenX = 60 + (player2.ringX - player1.ringX);
                g.drawImage(backgroundImages[0], 60 - player1.ringX, 0, 20);
                drawLamps(g);
                g.drawImage(backgroundImages[1], 60 - player1.ringX, 320, 36);
                bgOffsetX = 60 - player1.ringX;
            }
        }
        // Copies the computed positions into the Lane objects, so code outside this method reads
        // the same x values used for drawing.
        player2.screenX = p2ScreenX;
        player1.screenX = p1ScreenX;
    }

    private void drawMessage(Graphics g) {
        messageBox.paint(g, 100, 10);
    }

    private void drawHitEffect(Graphics g) {
        // The range check against the three hit images keeps -1 and other idle values from
        // indexing the array.
        if (hitIndex >= 0 && hitIndex <= 2) {
            g.drawImage(hitImages[hitIndex], hitX, hitY, 3);
        }
    }

    private void drawBlood(Graphics g) {
        if (bloodIndex >= 0 && bloodIndex <= 3) {
            g.drawImage(bloodImages[bloodIndex], bloodX, bloodY, 3);
        }
    }

    private void drawLamps(Graphics g) {
        for (int i = 0; i < 4; i++) {
            // A lamp shows only while its counter is 0 to 2; counter & 1 gives frames 0, 1, 0 in
            // turn, centred on the slot's x and y.
            if (effects.slots[i].counter >= 0 && effects.slots[i].counter <= 2) {
                g.drawImage(lampImages[effects.slots[i].counter & 1], effects.slots[i].x, effects.slots[i].y, 3);
            }
        }

    }

    private void drawGirl(Graphics g) {
        // Below tick 60 the girl walks in at x = 2 * stateTick, up to 118; from 60 to 180 she
        // stays at 120; above 180 she walks off at 2 * stateTick - 240, so tick 200 gives 160.
        // Each branch meets the next without a jump.
        if (stateTick < 60) {
            g.drawImage(girlImage, stateTick << 1, 320, 33);
            drawRoundNumber(g, handler.loop.roundCount, stateTick << 1, 187);
        } else if (stateTick > 180) {
            g.drawImage(girlImage, (stateTick << 1) - 240, 320, 33);
            drawRoundNumber(g, handler.loop.roundCount, (stateTick << 1) - 240, 187);
        } else {
            g.drawImage(girlImage, 120, 320, 33);
            drawRoundNumber(g, handler.loop.roundCount, 120, 187);
        }
    }

    private void drawRoundNumber(Graphics g, int round, int centerX, int y) {
        // Slot 9 hangs left-anchored 33 px left of centre and the round slot right-anchored 33 px
        // right of it; round must be 0 to 9.
        g.drawImage(roundImages[9], centerX - 33, y, 20);
        g.drawImage(roundImages[round], centerX + 33, y, 24);
    }

    private void drawWipeFrame(Graphics g) {
        drawGameFrame(g);
        g.setColor(0, 0, 0);
        // The black bar grows from the right by stateTick px and covers the frame at 240.
        g.fillRect(240 - stateTick, 0, stateTick, 320);
    }

    // Images are loaded lazily on the first frames of the screen.
    private void drawGameOver(Graphics g) {
        // Ties pick gameover0. On the paint that loads an image nothing is drawn for it; it shows
        // from the next paint on, and a failed load leaves the slot null to be tried again next
        // paint.
        if (player1.health > player2.health) {
            if (gameOverImages[1] != null) {
                g.drawImage(gameOverImages[1], 0, 0, 20);
            } else {
                try {
                    gameOverImages[1] = Image.createImage("/gameover1.png");
                } catch (IOException ex) {

                }
            }
        } else if (gameOverImages[0] != null) {
            g.drawImage(gameOverImages[0], 0, 0, 20);
        } else {
            try {
                gameOverImages[0] = Image.createImage("/gameover0.png");
            } catch (IOException ex) {

            }
        }
        // After tick 240 the overlay slides down with its bottom edge at stateTick - 240, so tick
        // 300 puts it at y 60, and it stops at y 240 from tick 480.
        if (stateTick > 240) {
            if (gameOverImage != null) {
                if (stateTick < 480) {
                    g.drawImage(gameOverImage, 120, stateTick - 240, 33);
                    return;
                }
                g.drawImage(gameOverImage, 120, 240, 33);
                return;
            }
            try {
                gameOverImage = Image.createImage("/game_over.png");
            } catch (IOException e) {

            }
        }
    }

    private void drawResultScreen(Graphics g) {
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, 240, 320);
        // Needs wonImage and lostImage, which changeScreen loads for screens 26 and 27.
        g.drawImage(showWon ? wonImage : lostImage, 120, 20, 17);
        drawStatsText(g);
    }

    private void drawStatsScreen(Graphics graphics) {
        graphics.setColor(0, 0, 0);
        graphics.fillRect(0, 0, 240, 320);
        drawStatsText(graphics);
    }

    private void drawStatsText(Graphics graphics) {
        // Labels are drawn at x 90 in the help2 image, white boxes at x 158 sit 2 px above each
        // label row, and values are drawn at x 178 in the help1 image.
        graphics.drawImage(titleImage, 120, 58, 17);
        textRenderer.configure(help2Image, 2);
        textRenderer.drawText(graphics, "no of bout played:", 90, 0x58);
        textRenderer.drawText(graphics, "no of bout won:", 90, 0x6e);
        textRenderer.drawText(graphics, "no of bout lost:", 90, 0x87);
        textRenderer.drawText(graphics, "winning percentage:", 90, 0xa0);
        graphics.setColor(0xffffff);
        graphics.fillRect(0x9e, 0x56, 40, 10);
        graphics.fillRect(0x9e, 0x6c, 40, 10);
        graphics.fillRect(0x9e, 0x85, 40, 10);
        graphics.fillRect(0x9e, 0x9e, 40, 10);
        textRenderer.configure(help1Image, 2);
        textRenderer.drawText(graphics, stats.played + "", 0xb2, 0x58);
        textRenderer.drawText(graphics, stats.won + "", 0xb2, 0x6e);
        // Lost is played minus won; the percentage uses integer division, so 2 of 3 shows 66, and
        // zero played shows "00" so there is no division by zero.
        textRenderer.drawText(graphics, (stats.played - stats.won) + "", 0xb2, 0x87);
        if (stats.played != 0) {
            textRenderer.drawText(graphics, ((stats.won * 100) / stats.played) + "", 0xb2, 0xa0);
        } else {
            textRenderer.drawText(graphics, "00", 0xb2, 0xa0);
        }
    }

    private void drawReplayPrompt(Graphics g) {
        // The replay text shows on even ticks only; on screens 23 and 24 stateTick rises every
        // paint, so it appears on alternate paints.
        g.drawImage(buttonImages[0], 120, 20, 17);
        if ((stateTick & 1) == 0) {
            g.drawImage(replayImage, 120, 25, 17);
        }
    }

    private static void drawBorder(Graphics g) {
        // Draws a 10 px white frame round the screen edges.
        g.setColor(0xffffff);
        g.fillRect(0, 0, 240, 10);
        g.fillRect(0, 0, 10, 320);
        g.fillRect(0, 310, 240, 10);
        g.fillRect(230, 0, 10, 320);
    }

    final void startGameThread() {
        // Each call creates and starts a new thread that runs run().
        gameThread = new Thread(this);
        gameThread.start();
    }

    private static int mapKeyCode(int keyCode) {
        switch (keyCode) {
            case KEY_NUM0:
            case KEY_NUM1:
            case KEY_NUM2:
            case KEY_NUM3:
            case KEY_NUM4:
            case KEY_NUM5:
            case KEY_NUM6:
            case KEY_NUM7:
            case KEY_NUM8:
            case KEY_NUM9:
                // Digit keys become 0 to 9 by their distance from KEY_NUM0.
                return keyCode - KEY_NUM0;

            case KEY_STAR:
                return 17;

            case KEY_POUND:
                return 18;

            case -1:
            // Raw codes -1 and 1 both map to 11; any code not listed here falls through to -1.
            case 1:
                return 11;

            case -5:
                return 10;

            case -2:
                return 12;

            case -4:
                return 14;

            case -3:
                return 13;

            case -6:
                return 15;

            case -7:
                return 16;
        }
        return -1;
    }

    // Frees the resources of the old screen, loads those of the new one and switches to it.
    final void changeScreen(int oldScreen, int newScreen) {
        // Screen 0 paints nothing, so repaints that come during the swap show no screen with
        // missing images.
        screenState = 0;
        repaint();
        switch (oldScreen) {
            case 1:
                // Leaving the loading screen also starts the intro music if sound is on;
                // stopTrack(0) does nothing.
                loadingImage = null;
                stopTrack(0);
                playTrack(1);
                break;

            case 2:
                splashImage = null;
                break;

            case 11:
                gameOverImages[0] = null;
                gameOverImages[1] = null;
                gameOverImage = null;
                break;

            case 26:
            case 27:
                titleImage = null;
                lostImage = null;
                wonImage = null;
                break;

            case 7:
                instructionImage = null;
                break;

            case 6:
                chooseImages = null;
                break;

            case 13:
                instructionImage = null;
                break;

            case 3:
            case 12:
            case 19:
            case 20:
            case 21:
            case 23:
            case 24:
                // These menu-style screens all drop the background and buttons; the next screen
                // reloads what it needs, so going from 3 to 12 drops menubg and loads it again.
                menuBackground = null;
                buttonImages = null;
                break;

            default:
                break;
        }
        // Asks for a collection after dropping the old references and before loading, so old and
        // new images need not be in memory together.
        System.gc();
        // An IOException ends loading for the new screen but the switch still happens, and images
        // not yet loaded stay null.
        try {
            switch (newScreen) {
                case 2:
                    splashImage = Image.createImage("/intro.png");
                    break;

                case 3:
                    if (menuBackground == null) {
                        menuBackground = Image.createImage("/menubg.png");
                    }
                    buttonImages = new Image[2];
                    buttonImages[0] = Image.createImage("/btn0.png");
                    buttonImages[1] = Image.createImage("/btn1.png");
                    break;

                case 4:
                    // Screen 4 needs only slot 1, the box drawGameFrame shows while paused.
                    buttonImages = new Image[2];
                    buttonImages[1] = Image.createImage("/btn1.png");
                    break;

                case 26:
                case 27:
                    titleImage = Image.createImage("/c_title.png");
                    lostImage = Image.createImage("/lost.png");
                    wonImage = Image.createImage("/won.png");
                    break;

                case 7:
                    instructionImage = Image.createImage("/instruction.png");
                    break;

                case 6:
                    chooseImages = new Image[4];
                    for (int i = 0; i < 4; i++) {
                        chooseImages[i] = Image.createImage("/choose/player" + i + ".png");
                    }

                    break;

                case 13:
                    instructionImage = Image.createImage("/instruction.png");
                    // Unlike screens 3 and 12, screen 13 reloads menubg even when it is already
                    // loaded.
                    menuBackground = Image.createImage("/menubg.png");
                    break;

                case 23:
                case 24:
                    // Screens 23 and 24 need only slot 0, for drawReplayPrompt.
                    buttonImages = new Image[2];
                    buttonImages[0] = Image.createImage("/btn0.png");
                    break;

                case 12:
                case 19:
                case 20:
                case 21:
                    if (menuBackground == null) {
                        menuBackground = Image.createImage("/menubg.png");
                    }
                    break;
            }
        } catch (IOException e) {
        }
        // Set last, so the new screen is painted only after its images are in place.
        screenState = newScreen;

    }

    final void playTrack(int track) {
        // Does nothing while the menu's sound switch is off; any exception from a player is
        // swallowed.
        if (!menu.soundOn) {
            return;
        }
        try {
            switch (track) {
                case 1:
                    introMusic.start();
                    break;

                case 2:
                    // Punch and round music never overlap: starting one stops the other first.
                    stopTrack(3);
                    punchMusic.start();
                    break;

                case 3:
                    stopTrack(2);
                    roundMusic.start();
                    break;

                case 0:
                    break;
            }
        } catch (Exception e) {
        }
    }

    final void stopTrack(int track) {
        // Works whatever the sound setting, so music can always be stopped; exceptions are
        // swallowed.
        try {
            switch (track) {
                case 1:
                    introMusic.stop();
                    break;

                case 2:
                    punchMusic.stop();
                    break;

                case 3:
                    roundMusic.stop();
                    break;

                case 0:
                    break;
            }
        } catch (Exception e) {

        }
    }

    final void beginBattle() {
        // Goes to screen 5 directly instead of through changeScreen, so no images are dropped or
        // loaded; the transition gets two text images and the handler.
        transition.start(menu2Image, menu3Image, handler);
        screenState = 5;
    }

    private void drawRoundEnterLeft(Graphics g) {
        // Stage is stateTick >> 4, 16 ticks each: stage 0 shows both fighters standing, stage 1
        // the attack chosen by poseFrame, and stages 2 to 4 player 1 in sprites 15 and 16. The
        // final fill, white from the caller's setColor, runs only at stateTick 16.
        switch (stateTick >> 4) {
            case 0:
                g.drawImage(p2LegImages[1], 230, 320, 33);
                g.drawImage(p2BodyImages[5], 230, 265, 33);
                g.drawImage(p1LegImages[1], 166, 320, 33);
                g.drawImage(p1BodyImages[1], 150, 265, 36);
                return;

            case 1:
                switch (poseFrame) {
                    case 3:
                        g.drawImage(p2LegImages[1], 203, 320, 33);
                        g.drawImage(p2BodyImages[3], 219, 265, 40);
                        g.drawImage(p1LegImages[1], 166, 320, 33);
                        g.drawImage(p1BodyImages[12], 143, 265, 36);
                        break;

                    case 4:
                        g.drawImage(p2LegImages[1], 230, 320, 33);
                        g.drawImage(p2BodyImages[4], 246, 265, 40);
                        g.drawImage(p1LegImages[1], 166, 320, 33);
                        g.drawImage(p1BodyImages[12], 143, 265, 36);
                        break;

                    case 8:
                        g.drawImage(p2LegImages[1], 203, 320, 33);
                        g.drawImage(p2BodyImages[7], 217, 265, 40);
                        g.drawImage(p1LegImages[1], 166, 320, 33);
                        g.drawImage(p1BodyImages[12], 143, 265, 36);
                        break;

                    case 6:
                        g.drawImage(p2BodyImages[6], 254, 320, 40);
                        g.drawImage(p1LegImages[1], 166, 320, 33);
                        g.drawImage(p1BodyImages[14], 152, 265, 36);
                        break;

                    default:
                        break;
                }
                // Tick 16 is the first tick of stage 1 and the only tick that reaches the flash.
                if (stateTick != 16) {
                    return;
                }
                break;

            case 2:
                g.drawImage(p2LegImages[1], 230, 320, 33);
                g.drawImage(p2BodyImages[5], 230, 265, 33);
                g.drawImage(p1BodyImages[15], 185, 320, 40);
                // Stages 2 to 4 cover ticks 32 to 79, never 16, so these checks always return.
                if (stateTick != 16) {
                    return;
                }
                break;

            case 3:
                g.drawImage(p2LegImages[1], 230, 320, 33);
                g.drawImage(p2BodyImages[5], 230, 265, 33);
                g.drawImage(p1BodyImages[16], 180, 320, 40);
                if (stateTick != 16) {
                    return;
                }
                break;

            case 4:
                g.drawImage(p2LegImages[1], 230, 320, 33);
                g.drawImage(p2BodyImages[5], 230, 265, 33);
                g.drawImage(p1BodyImages[16], 180, 320, 36);
                if (stateTick != 16) {
                    return;
                }
                break;

            default:
                // Negative ticks, or ticks from 80 up, draw nothing.
                return;
        }
        // White flash on the hit frame.
        g.fillRect(0, 0, 240, 320);
    }

    private void drawRoundEnterRight(Graphics g) {
        // Mirror of drawRoundEnterLeft: player 1 stands at the left and player 2 goes through
        // sprites 15 and 16, with the same single white flash at stateTick 16.
        switch (stateTick >> 4) {
            case 0:
                g.drawImage(p1LegImages[1], 10, 320, 33);
                g.drawImage(p1BodyImages[5], 10, 265, 33);
                g.drawImage(p2LegImages[1], 74, 320, 33);
                g.drawImage(p2BodyImages[1], 90, 265, 40);
                return;

            case 1:
                switch (poseFrame) {
                    case 3:
                        g.drawImage(p1LegImages[1], 37, 320, 33);
                        g.drawImage(p1BodyImages[3], 21, 265, 36);
                        g.drawImage(p2LegImages[1], 74, 320, 33);
                        g.drawImage(p2BodyImages[12], 97, 265, 40);
                        break;

                    case 4:
                        g.drawImage(p1LegImages[1], 10, 320, 33);
                        g.drawImage(p1BodyImages[4], -6, 265, 36);
                        g.drawImage(p2LegImages[1], 74, 320, 33);
                        g.drawImage(p2BodyImages[12], 97, 265, 40);
                        break;

                    case 8:
                        g.drawImage(p1LegImages[1], 37, 320, 33);
                        g.drawImage(p1BodyImages[7], 23, 265, 36);
                        g.drawImage(p2LegImages[1], 74, 320, 33);
                        g.drawImage(p2BodyImages[12], 97, 265, 40);
                        break;

                    case 6:
                        g.drawImage(p1BodyImages[6], -14, 320, 36);
                        g.drawImage(p2LegImages[1], 74, 320, 33);
                        g.drawImage(p2BodyImages[14], 88, 265, 40);
                        break;

                    default:
                        break;
                }
                if (stateTick != 16) {
                    return;
                }
                break;

            case 2:
                g.drawImage(p1LegImages[1], 10, 320, 33);
                g.drawImage(p1BodyImages[5], 10, 265, 33);
                g.drawImage(p2BodyImages[15], 55, 320, 36);
                if (stateTick != 16) {
                    return;
                }
                break;

            case 3:
                g.drawImage(p1LegImages[1], 10, 320, 33);
                g.drawImage(p1BodyImages[5], 10, 265, 33);
                g.drawImage(p2BodyImages[16], 60, 320, 36);
                if (stateTick != 16) {
                    return;
                }
                break;

            case 4:
                g.drawImage(p1LegImages[1], 10, 320, 33);
                g.drawImage(p1BodyImages[5], 10, 265, 33);
                g.drawImage(p2BodyImages[16], 60, 320, 36);
                if (stateTick != 16) {
                    return;
                }
                break;

            default:
                return;
        }
        // White flash on the hit frame.
        g.fillRect(0, 0, 240, 320);
    }
}
