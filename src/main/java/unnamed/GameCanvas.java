/*
 * Runs the game's single canvas: it turns key events into per-frame bit masks, drives the active
 * Layout screen and swaps screens behind a sliding-band transition. Key callbacks OR bits into
 * pressedKeys, heldKeys and releasedKeys. gameLoop repaints, copies those masks into the prev*
 * snapshot that isPressed, isHeld and isReleased read, then calls the current screen's update and
 * advances any fade. changeScene only requests a switch and starts the fade; updateFade calls
 * switchScene to build the new screen once the bands cover the display, then slides them back and
 * picks the music and frame interval. Nearly all state is static and shared with the screens.
 */
package unnamed;

import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;

public final class GameCanvas extends Canvas implements Layout, CommandListener {
    public static MidiPlayer music;
    /**
     * Bits set by key events since the last snapshot; each key code sets one bit, chosen by
     * keyCodeToMask.
     */
    private static int pressedKeys = 0;
    private static int heldKeys = 0;
    private static int releasedKeys = 0;
    /**
     * Copies taken by snapshotKeys once per frame; the query methods read only these, so a screen
     * sees one stable key state for a whole update.
     */
    private static int prevPressed = 0;
    private static int prevHeld = 0;
    private static int prevReleased = 0;
    /**
     * Screen that receives paint2 and update calls; null during a switch and for scene ids that
     * build no screen.
     */
    private static Layout currentScreen = null;
    /**
     * Set by changeScene and consumed by switchScene, so each request builds at most one screen.
     */
    private static boolean switchPending = false;
    /**
     * Selects the screen built in switchScene, the frame interval in setSceneSpeed and the music
     * rules; for example 8 builds SoundSettingsScreen and 14 the screen also created at start-up.
     */
    static int sceneId;
    public static Graphics graphics = null;
    public static boolean inputEnabled = true;
    public static boolean screenReady = false;
    public static boolean paintEnabled = true;
    public static boolean fading = false;
    public static int frameCounter = 0;
    public static boolean transitioning = false;
    public static boolean paused = false;
    public static byte kind = (byte)1;
    public static String pakDir = "/pak_240";
    public static String midDir = "/mid_240/";
    public static int timerA = 0;
    public static int timerB = 0;
    public static int timerC = 0;
    public static int timerD = 0;
    public static String recordStoreName = "Record_YYKC";
    public static int menuIndex = 0;
    public static Form nameForm;
    public static TextField nameField;
    public static Command okCommand;
    public static Command backCommand;
    static int rowCount = 6;
    static int gridSize = 97;
    boolean repaintPending;
    String placeholder = "haha";
    static boolean nameEntryActive;
    public static Random random;
    public static boolean inputLocked;
    public static boolean soundOn = true;
    public static byte level;
    public static int startLevel;
    /**
     * Parallel tables indexed by song: entry i of each array describes the same song, and all six
     * hold ten entries.
     */
    public static final String[] songIds = new String[] {"4", "8", "1", "6", "3", "9", "5", "10", "2", "7"};
    public static final String[] songDurations = new String[] {"03:07", "02:16", "02:03", "03:00", "03:21", "02:15", "02:50", "02:47", "02:30", "02:56"};
    public static final int[] songScores = new int[] {12, 25, 9, 20, 15, 10, 15, 13, 14, 15};
    public static final String[] songTracks = new String[] {"3", "10", "1", "8", "6", "2", "6", "4", "5", "6"};
    public static final byte[] songFlagsA = new byte[] {(byte)0, (byte)0, (byte)1, (byte)0, (byte)1, (byte)0, (byte)1, (byte)0, (byte)1, (byte)0};
    public static final byte[] songLevels = new byte[] {(byte)0, (byte)0, (byte)1, (byte)1, (byte)1, (byte)0, (byte)1, (byte)0, (byte)1, (byte)0};
    public static int defaultCount = 3;
    public static int volume;
    public static boolean showHelp;
    public static boolean returnToMenu;
    static Image loadingBlack;
    static Image loadingGray;
    static int loadingBlackWidth;
    static int loadingBlackHeight;
    static Image buttonImage;
    static int buttonWidth;
    static int buttonHeight;
    static Image loadingImage;
    static int loadingImageWidth;
    static int loadingImageHeight;
    static Image blockImage;
    static int blockWidth;
    int bandCount;
    /**
     * Horizontal travel of the transition bands in pixels; rises by 30 per frame to 240 plus the
     * band image width, then falls back to zero.
     */
    static int slideOffset;
    static boolean slideFinished;
    /**
     * Pixel offsets indexed by frameCounter to make the selection arrows bob through 0, 1, 2, 3,
     * 2, 1.
     */
    static final byte[] BOUNCE = new byte[] {(byte)0, (byte)1, (byte)2, (byte)3, (byte)2, (byte)1};
    static boolean midiBlocked;
    public static String sessionId;
    static boolean sessionStarted;
    static int pendingFrames = 0;

    public GameCanvas() {
        super.setFullScreenMode(true);
        // Images must load before bandCount is computed below, because that divides by the band
        // image height.
        this.init();
        this.loadImages();
        volume = 0;
        SaveManager.loadGame();
        currentScreen = new DeviceDownloadScreen();
        screenReady = true;
        sceneId = 14;
        // When bit 0 of the purchase flags is set after the save is loaded, the unlock step runs
        // once at start-up.
        if ((BuyMenu.purchaseFlags & 1) == 1) {
            ResultScreen.unlockAndSave();
        }
        // Rounds up so the bands cover all 320 rows: a 30-pixel band gives 320 / 30 = 10 with
        // remainder 20, so 11 bands.
        this.bandCount = 320 / loadingBlackHeight;
        int remainder = 320 % loadingBlackHeight;
        if (remainder != 0) {
            ++this.bandCount;
        }

        random = new Random();
        Random seeded = new Random(System.currentTimeMillis());
        // The id is the sum of two random parts followed by a third random part
        int idPart = Math.abs(seeded.nextInt() % 900000000);
        idPart += Math.abs(seeded.nextInt() % 90000000);
        sessionId = idPart + "";
        // The suffix ends up between 0 and 99998 and is appended as decimal text, not added.
        int suffix = seeded.nextInt() % 99999;
        suffix = Math.abs(suffix);
        sessionId = sessionId + suffix + "";
    }

    /**
     * Replaces the canvas with a form holding a text field of at most nine characters. Setting
     * nameEntryActive keeps hideNotify from pausing the game while the form covers the canvas. The
     * form's commands go to XMIDlet.gameScreen, which commandAction handles.
     */
    public static void showNameForm() {
        nameForm = new Form("请先创建角色");
        nameField = new TextField("输入昵称", "", 9, 0);
        okCommand = new Command("确定", 4, 1);
        backCommand = new Command("返回", 2, 1);
        nameForm.addCommand(okCommand);
        nameForm.addCommand(backCommand);
        nameForm.append(nameField);
        nameForm.setCommandListener(XMIDlet.gameScreen);
        nameEntryActive = true;
        XMIDlet.display.setCurrent(nameForm);
    }

    public void loadImages() {
        // Loads the shared transition and button images from the menu pack; buttonImage holds
        // three equal-height frames stacked vertically.
        ResourcePack pakLoader = new ResourcePack("/pak_240/menu.pak");
        buttonImage = pakLoader.getImage("/button.png");
        buttonWidth = buttonImage.getWidth();
        buttonHeight = buttonImage.getHeight() / 3;
        loadingBlack = pakLoader.getImage("/loadingblack.png");
        loadingGray = pakLoader.getImage("/loadinggray.png");
        loadingBlackWidth = loadingBlack.getWidth();
        loadingBlackHeight = loadingBlack.getHeight();
        loadingImage = pakLoader.getImage("/loading.png");
        loadingImageWidth = loadingImage.getWidth();
        loadingImageHeight = loadingImage.getHeight();
        blockImage = pakLoader.getImage("/loadingblock.png");
        blockWidth = blockImage.getWidth();
        pakLoader = null;
    }

    private static final void switchScene() {
        // Runs only after changeScene has set switchPending; input stays off while the old screen
        // is released, so no key reaches a half-built screen.
        if (switchPending) {
            inputEnabled = false;
            clearKeys();
            switchPending = false;

            try {
                // Any failure while releasing is swallowed, so the switch always completes.
                currentScreen.release();
            } catch (Exception e) {
            }

            currentScreen = null;
            System.gc();
            inputEnabled = true;
            transitioning = false;
            // Ids 1, 2, 5, 10 and any unknown id leave currentScreen null, so gameLoop skips input
            // and update until another scene is set.
            switch (sceneId) {
                case 1:
                case 2:
                    break;
                case 3:
                    showHelp = true;
                    currentScreen = new ModeScreen();
                    break;
                case 4:
                    showHelp = false;
                    currentScreen = new ModeScreen();
                    break;
                case 5:
                case 10:
                default:
                    currentScreen = null;
                    break;
                case 6:
                    currentScreen = new RhythmGameScreen();
                    break;
                case 7:
                    currentScreen = new GameScreen();
                    break;
                case 8:
                    currentScreen = new SoundSettingsScreen();
                    break;
                case 9:
                    currentScreen = new ScoreScreen();
                    break;
                case 11:
                    currentScreen = new KeyModeScreen();
                    break;
                case 12:
                    currentScreen = new BuyMenu();
                    break;
                case 13:
                    currentScreen = new ResultScreen();
                    break;
                case 14:
                    currentScreen = new DeviceDownloadScreen();
            }

            paintEnabled = true;
            // Tells updateFade to start sliding the bands back out.
            slideFinished = true;
            System.gc();

            try {
                Thread.sleep(1L);
            } catch (Exception e) {
            }
        }
    }

    // Maps device key codes to the key bit masks
    private int keyCodeToMask(int keyCode) {
        // Digit keys '0'..'9' (codes 48 to 57) map to bits 0 to 9, '#' to bit 10 and '*' to bit
        // 11. Negative codes map to bits 12 to 18, with -6/-21 and -7/-22 sharing a bit. Unmapped
        // codes give 0 and so change no key state.
        switch (keyCode) {
            case -22:
            case -7:
                return 131072;
            case -21:
            case -6:
                return 65536;
            case -5:
                return 262144;
            case -4:
                return 32768;
            case -3:
                return 16384;
            case -2:
                return 8192;
            case -1:
                return 4096;
            case 35:
                return 1024;
            case 42:
                return 2048;
            case 48:
                return 1;
            case 49:
                return 2;
            case 50:
                return 4;
            case 51:
                return 8;
            case 52:
                return 16;
            case 53:
                return 32;
            case 54:
                return 64;
            case 55:
                return 128;
            case 56:
                return 256;
            case 57:
                return 512;
            default:
                return 0;
        }
    }

    private final int mapKey(int keyCode) {
        return this.keyCodeToMask(keyCode);
    }

    /**
     * While input is disabled every event wipes all key state instead of being recorded. A press
     * sets its bit in both the edge mask and the held mask.
     */
    public final void keyPressed(int keyCode) {
        if (!inputEnabled) {
            clearKeys();
        } else {
            int mask = this.mapKey(keyCode);
            pressedKeys |= mask;
            heldKeys |= mask;
        }
    }

    protected void keyRepeated(int keyCode) {
    }

    /**
     * A release records the edge and clears the held bit; a press and release within one frame
     * still shows as pressed in the next snapshot.
     */
    public final void keyReleased(int keyCode) {
        if (!inputEnabled) {
            clearKeys();
        } else {
            int mask = this.mapKey(keyCode);
            releasedKeys |= mask;
            heldKeys &= ~mask;
        }
    }

    public static final void clearKeys() {
        heldKeys = 0;
        pressedKeys = 0;
        releasedKeys = 0;
    }

    /**
     * Latches this frame's edges into the prev* copies and clears the edge masks, so each press or
     * release is reported in exactly one snapshot; held bits carry over until the key is released.
     */
    private static final void snapshotKeys() {
        prevPressed = pressedKeys;
        prevHeld = heldKeys;
        prevReleased = releasedKeys;
        pressedKeys = 0;
        releasedKeys = 0;
    }

    /**
     * Returns false while inputLocked is set. beginFade sets it; the end of updateFade and
     * showNotify clear it. isHeld and isReleased ignore the lock.
     */
    public static final boolean isPressed(int mask) {
        if (inputLocked) {
            return false;
        } else {
            return (prevPressed & mask) != 0;
        }
    }

    public static final boolean isHeld(int mask) {
        return (prevHeld & mask) != 0;
    }

    public static final boolean isReleased(int mask) {
        return (prevReleased & mask) != 0;
    }

    /**
     * Only requests the switch: switchScene builds the new screen later, once the fade covers the
     * display. Entering scene 13 with a null name, an empty name or the placeholder name compared
     * below opens the name form instead of resetting menuIndex; the fade still starts.
     */
    public static final void changeScene(int scene) {
        inputEnabled = false;
        clearKeys();
        switchPending = true;
        beginFade();
        screenReady = false;
        sceneId = scene;
        if (scene != 13 || ResultScreen.playerName != null && !ResultScreen.playerName.equals("") && !ResultScreen.playerName.equals("无名")) {
            menuIndex = 0;
        } else {
            showNameForm();
        }
    }

    public final void update() {
    }

    /**
     * Works in two phases. While slideFinished is false the bands advance 30 pixels per frame
     * until clamped at 240 plus the band width, then hold until frameCounter reaches 18 before
     * switching. After switchScene sets slideFinished they retreat 30 per frame. With a 60-pixel
     * band the target is 300, reached after 10 frames, and the switch waits until frame 18.
     */
    private final void updateFade() {
        if (!slideFinished) {
            if (slideOffset >= 240 + loadingBlackWidth) {
                if (frameCounter >= 18) {
                    switchScene();
                }

                slideOffset = 240 + loadingBlackWidth;
            } else {
                slideOffset += 30;
            }
        } else if (slideOffset <= 0) {
            fading = false;
            slideFinished = false;
            screenReady = true;
            // Scenes other than 7 and 9, outside returnToMenu, get menu music unless the volume is
            // zero, the scene is 6 or the buy menu is in one of the two purchase states. Scenes 7
            // and 9, or returnToMenu, stop the music instead, except in scene 6; scene 9 also
            // drops the player, so playMusic will create a new one.
            if (sceneId != 9 && sceneId != 7 && !returnToMenu) {
                if (sceneId != 6 && volume != 0 && BuyMenu.menuState != BuyMenu.STATE_BUY_DOUBLE_EXPERIENCE && BuyMenu.menuState != BuyMenu.STATE_BUY_CURRENT_SONG) {
                    playMusic();
                }
            } else if (music != null && sceneId != 6) {
                music.stop();
                if (sceneId == 9) {
                    music = null;
                }
            }

            paintEnabled = true;
            // Clearing slideFinished above resets the fade for the next changeScene; setSceneSpeed
            // also zeroes frameCounter.
            inputLocked = false;
            slideOffset = 0;

            this.setSceneSpeed();
        } else {
            slideOffset -= 30;
        }
    }

    public final void paint2(Graphics g) {
    }

    public static void idleStep(int step) {
    }

    public final void paint(Graphics g) {
        graphics = g;
        g.setFont(font);
        // While paused, paint takes its own snapshot so the resume check below sees key presses;
        // no screen update runs because hideNotify cleared screenReady.
        if (paused) {
            snapshotKeys();
            fillScreen(g, 0);
            g.setColor(16777215);
            if (BuyMenu.spareFlag) {
                if (BuyMenu.sendPending) {
                    g.drawString("短信发送成功！", 120, 160 - fontHeight - 5, 1 | 32);
                } else {
                    g.drawString("短信发送失败！", 120, 160 - fontHeight - 5, 1 | 32);
                }
            }

            g.drawString("按任意键返回游戏", 120, 160, 1 | 32);
            // A mask of -1 has every bit set, so any mapped key resumes; keys that map to 0 do
            // not.
            if (isPressed(-1)) {
                paused = false;
                screenReady = true;
                BuyMenu.spareFlag = false;
                this.playSceneMusic();
                clearKeys();
                this.repaintPending = true;
            }

        } else {
            // frameCounter advances once per painted frame and drives the fade timing and all
            // animations.
            ++frameCounter;
            if (currentScreen != null && paintEnabled) {
                currentScreen.paint2(g);
            }

            if (fading) {
                g.setClip(0, 0, 240, 320);
                this.drawTransition(g);
            }

        }
    }

    private void drawTransition(Graphics g) {
        // Bands alternate upward from the bottom band. Black bands slide in from the left with
        // their image's right edge at slideOffset; once that edge passes the image width, the gap
        // behind it is filled with solid black.
        for (int row = this.bandCount - 1; row >= 0; row -= 2) {
            g.drawImage(loadingBlack, slideOffset - loadingBlackWidth, row * loadingBlackHeight, 0);
            if (slideOffset >= loadingBlackWidth) {
                g.setColor(0);
                g.fillRect(0, row * loadingBlackHeight, slideOffset - loadingBlackWidth, loadingBlackHeight);
            }
        }

        // The other bands mirror this from the right in gray, with the trailing gap filled in the
        // solid gray 0x3D3D3D.
        for (int row = this.bandCount - 2; row >= 0; row -= 2) {
            g.drawImage(loadingGray, 240 - slideOffset, row * loadingBlackHeight, 0);
            if (slideOffset >= loadingBlackWidth) {
                g.setColor(4013373);
                g.fillRect(240 - (slideOffset - loadingBlackWidth), row * loadingBlackHeight, slideOffset - loadingBlackWidth, loadingBlackHeight);
            }
        }

        // Once the bands fully cover the display, the loading image and five blocks are drawn near
        // the third band from the bottom. The highlighted block moves one slot every four frames:
        // frameCounter 8 to 11 gives (frameCounter >> 2) % 5 = 2.
        if (slideOffset >= 240 + loadingBlackWidth) {
            g.drawImage(loadingImage, 240 - (blockWidth + 2) * 6, (bandCount - 3) * loadingBlackHeight + (loadingBlackHeight - loadingImageHeight >> 1), 24);
            int blockX = 240 - (blockWidth + 2) * 6 + 2;
            int blockY = (bandCount - 3) * loadingBlackHeight + (loadingBlackHeight - loadingImageHeight >> 1) + loadingImageHeight;
            for (int i = 0; i < 5; ++i) {
                if ((frameCounter >> 2) % 5 == i) {
                    g.drawImage(blockImage, blockX + i * (blockWidth + 2), blockY, 36);
                } else {
                    g.setColor(16711680);
                    g.fillRect(blockX + i * (blockWidth + 2), blockY - blockWidth + 1, blockWidth - 2, blockWidth - 2);
                }
            }
        }

    }

    /**
     * One frame runs in this order: paint, then latch input and update the screen, then advance
     * the fade. A screen built inside updateFade is therefore first painted on the next call.
     */
    public final void gameLoop() {
        if (fading && currentScreen != null && sceneId > 2) {
            this.repaint();
            this.serviceRepaints();
        }

        this.repaint(0, 0, 240, 320);
        this.serviceRepaints();
        if (currentScreen != null) {
            if (inputEnabled) {
                snapshotKeys();
            } else {
                // With input disabled, pending bits are dropped instead of latched.
                clearKeys();
            }

            // screenReady is false during a fade and while paused, so the screen is drawn but not
            // updated then.
            if (screenReady) {
                currentScreen.update();
            }
        }

        if (fading) {
            this.updateFade();
        }

    }

    public static final void fillScreen(Graphics g, int color) {
        g.setClip(0, 0, 240, 320);
        g.setColor(color);
        g.fillRect(0, 0, 240, 320);
    }

    /**
     * Pauses when the canvas is hidden, except during name entry, because showing the name form
     * itself hides the canvas. Leaving while in scene 6 sets returnToMenu, which later keeps menu
     * music from starting.
     */
    public final void hideNotify() {
        if (!nameEntryActive) {
            paused = true;
            screenReady = false;
            if (sceneId == 6) {
                returnToMenu = true;
            }

            if (music != null) {
                music.pause();
            }

        }
    }

    public void init() {
    }

    /**
     * Breaks the text where its accumulated width reaches maxWidth or where a newline occurs. When
     * the break is caused by width, the character that overflows starts the next line and counts
     * toward its width; a newline is dropped.
     */
    public static String[] wrapText(String text, int maxWidth) {
        Vector lines = new Vector(90);
        int start;
        int end = start = 0;
        int width = 0;
        int lineCount = 0;

        int i;
        // With maxWidth 20 and every character 6 wide, "abcd" reaches 24 at 'd', so "abc" is
        // emitted and 'd' starts the next line at width 6; the tail step then adds "d".
        for (i = 0; i < text.length(); ++i) {
            width += FontHolder.font.charWidth(text.charAt(i));
            if (width >= maxWidth || text.charAt(i) == '\n') {
                end = i;
                String line = new String(text.substring(start, end));
                lines.addElement(line);
                start = i;
                if (text.charAt(i) == '\n') {
                    start = i + 1;
                }

                ++lineCount;
                width = start == i ? FontHolder.font.charWidth(text.charAt(i)) : 0;
            }
        }

        // Text is taken from end, the last break index, so a newline there is skipped. "ab\n" thus
        // yields "ab" followed by an empty line, and empty text yields an empty array.
        if (end < text.length()) {
            if (text.charAt(end) == '\n') {
                ++end;
            }

            lines.addElement(new String(text.substring(end, text.length())));
        }

        String[] result = new String[lines.size()];

        for (i = 0; i < lines.size(); ++i) {
            result[i] = (String)lines.elementAt(i);
        }

        lines = null;
        return result;
    }

    /**
     * Lifts both input locks when the canvas is shown again; paused stays set until a key is
     * pressed in the paused paint path.
     */
    public final void showNotify() {
        inputLocked = false;
        inputEnabled = true;
    }

    public void commandAction(Command command, Displayable displayable) {
        int nameLength;
        // OK rejects the field when it still shows one of the two message texts (clearing it) or
        // is empty (showing a prompt). It then measures the name with the font and refuses widths
        // of 120 pixels or more. An accepted name is saved before changeScene(13), so the name
        // check there passes this time.
        if (command == okCommand) {
            if (nameField.getString().equals("请输入名称") || nameField.getString().equals("字数输入过长")) {
                nameField.setString("");
                return;
            }

            if (nameField.getString().equals("") || nameField.getString() == null || nameField.getString().equals("请输入名称")) {
                nameField.setString("请输入名称");
                return;
            }

            ResultScreen.playerName = nameField.getString();
            nameLength = ResultScreen.playerName.length();
            int nameWidth = 0;

            for (int i = 0; i < nameLength; ++i) {
                nameWidth += font.charWidth(ResultScreen.playerName.charAt(i));
            }

            if (nameWidth >= 120) {
                nameField.setString("字数输入过长");
                return;
            }

            SaveManager.saveGame();
            nameForm.deleteAll();
            nameForm = null;
            changeScene(13);
            XMIDlet.display.setCurrent(XMIDlet.gameScreen);
            if (!returnToMenu) {
                playMusic();
            }

            nameEntryActive = false;
        }

        // Back stores a default name and follows the same save and scene-13 path as an accepted
        // name; nameEntryActive is cleared only after the canvas is shown again.
        if (command == backCommand) {
            nameForm.deleteAll();
            ResultScreen.playerName = "玩家";
            SaveManager.saveGame();
            nameForm.deleteAll();
            nameForm = null;
            changeScene(13);
            XMIDlet.display.setCurrent(XMIDlet.gameScreen);
            if (!returnToMenu) {
                playMusic();
            }

            nameEntryActive = false;
        }

    }

    /**
     * Nulls each element, last to first, so the referenced objects can be collected; null input is
     * ignored.
     */
    public static final void clearArray(Object[] array) {
        if (array != null) {
            for (int i = array.length - 1; i >= 0; --i) {
                array[i] = null;
            }

            array = null;
        }
    }

    /**
     * Clears every row with clearArray, then nulls each row slot.
     */
    public static final void clearMatrix(Object[][] matrix) {
        if (matrix != null) {
            for (int i = matrix.length - 1; i >= 0; --i) {
                clearArray(matrix[i]);
                matrix[i] = null;
            }

            matrix = null;
        }
    }

    /**
     * Starts the forward phase at offset 0 and frame 0, sets XMIDlet.frameInterval to 40, and
     * locks isPressed until the fade ends.
     */
    private static void beginFade() {
        fading = true;
        slideOffset = 0;
        frameCounter = 0;
        XMIDlet.frameInterval = 40;
        inputLocked = true;
    }

    /**
     * Runs on resume from pause. Menu-style scenes drop the player so playMusic builds a new one,
     * unless midiBlocked is set. Scene 12 resumes music only when the last buy-menu state is not
     * one of the three purchase states; otherwise it falls through to the return.
     */
    private final void playSceneMusic() {
        if (!returnToMenu && volume != 0) {
            switch (sceneId) {
                case 3:
                case 4:
                case 8:
                case 11:
                case 13:
                case 14:
                    music = null;
                    if (!midiBlocked) {
                        playMusic();
                    }
                    break;
                case 12:
                    if (BuyMenu.lastMenuState != BuyMenu.STATE_BUY_CURRENT_SONG && BuyMenu.lastMenuState != BuyMenu.STATE_BUY_ALL_SONGS && BuyMenu.lastMenuState != BuyMenu.STATE_BUY_DOUBLE_EXPERIENCE) {
                        playMusic();
                        break;
                    }
                default:
                    return;
            }
        }

    }

    private final void setSceneSpeed() {
        frameCounter = 0;
        // Ids 5, 10 and unknown ids keep the interval of 40 that beginFade set.
        switch (sceneId) {
            case 1:
                XMIDlet.frameInterval = 80;
                break;
            case 2:
                XMIDlet.frameInterval = 80;
                break;
            case 3:
                XMIDlet.frameInterval = 40;
                break;
            case 4:
                XMIDlet.frameInterval = 40;
                break;
            case 5:
            case 10:
            default:
                break;
            case 6:
                XMIDlet.frameInterval = 40;
                break;
            case 7:
                XMIDlet.frameInterval = 80;
                break;
            case 8:
                XMIDlet.frameInterval = 80;
                break;
            case 9:
                XMIDlet.frameInterval = 40;
                break;
            case 11:
                XMIDlet.frameInterval = 80;
                break;
            case 12:
                XMIDlet.frameInterval = 80;
                break;
            case 13:
                XMIDlet.frameInterval = 40;
                break;
            case 14:
                XMIDlet.frameInterval = 40;
        }

    }

    /**
     * A frame of -1 skips that side; other values select one of buttonImage's three rows, drawn 5
     * pixels in from the side and 5 pixels above the bottom edge.
     */
    public static void drawButtons(Graphics g, int leftFrame, int rightFrame) {
        if (leftFrame != -1) {
            GraphicsUtil.drawTile(g, buttonImage, 5, 315 - buttonHeight, leftFrame, buttonWidth, buttonHeight);
        }

        if (rightFrame != -1) {
            GraphicsUtil.drawTile(g, buttonImage, 240 - buttonWidth - 5, 315 - buttonHeight, rightFrame, buttonWidth, buttonHeight);
        }

    }

    /**
     * Builds the logo.mid player under midDir only when none exists, applying the current volume
     * at creation. An existing player is just played again, so later volume changes must be set on
     * it directly.
     */
    public static void playMusic() {
        if (music == null) {
            StringBuffer path = new StringBuffer();
            path.append(midDir);
            path.append("logo.mid");
            music = new MidiPlayer(path.toString(), "audio/midi", -1, 0);
            music.setVolume(volume);
            path = null;
        }

        music.play();
    }

    public void release() {
    }

    /**
     * Draws through the Graphics kept by the last paint call, so it needs paint to have run at
     * least once.
     */
    public static final void clearScreen(int color) {
        graphics.setClip(0, 0, 240, 320);
        graphics.setColor(color);
        graphics.fillRect(0, 0, 240, 320);
    }

    /**
     * The first label is drawn right-aligned at the bottom right and the second left-aligned at
     * the bottom left.
     */
    public static void drawSoftKeys(Graphics g, String rightLabel, String leftLabel) {
        if (rightLabel != null) {
            g.drawString(rightLabel, 238, 318, 8 | 32);
        }

        if (leftLabel != null) {
            g.drawString(leftLabel, 3, 318, 4 | 32);
        }

    }
}
