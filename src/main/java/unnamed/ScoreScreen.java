/*
 * Song selection carousel. The selected song's cover and shadow are drawn centred between the
 * wrapped-around neighbour songs, above its duration, key count, track number and level tile.
 * update reads keys, starts and steps a sliding offset, and on confirm or back picks the next
 * scene from purchase flags and a counter. paint2 draws with the offset that update last copied
 * into drawOffset. The static loaded flag is set at the end of loadResources and cleared by
 * release, and paint2 draws nothing while it is false.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ScoreScreen implements Layout {

    private static boolean loaded = false;
    boolean arrowOut;
    Image[] bgImages;
    int coverWidth;
    int coverHeight;
    int shadowHeight;
    Image backgroundImg;
    Image numberImg;
    int digitWidth;
    int digitHeight;
    Image arrowImg;
    int arrowWidth;
    int arrowHeight;
    Image levelImg;
    int levelWidth;
    int levelHeight;
    int drawOffset;
    byte keyCount;
    String songDuration;
    String songTrack;
    byte songLevel;
    int scrollOffset = -1;
    byte scrollDir;

    public ScoreScreen() {
        GameCanvas.inputEnabled = true;
        GameCanvas.frameCounter = 0;
        // Levels other than 0 and 1 leave keyCount at 0.
        if (GameCanvas.level == 0) {
            keyCount = 3;
        } else if (GameCanvas.level == 1) {
            keyCount = 5;
        }
        GameCanvas.returnToMenu = false;
        loadResources();
    }

    public final void update() {
        if ((GameCanvas.isPressed(0x4000)) || (GameCanvas.isPressed(0x10))) {
            // A new slide starts only when none is running, so presses during a slide are ignored
            // until scrollDir is back to 0.
            if (scrollDir == 0) {
                scrollDir |= 4;
            }
        } else if ((GameCanvas.isPressed(0x8000)) || (GameCanvas.isPressed(0x40))) {
            if (scrollDir == 0) {
                scrollDir |= 8;
            }
        } else if ((GameCanvas.isPressed(0x10000)) || (GameCanvas.isPressed(0x20)) || (GameCanvas.isPressed(0x40000))) {
            // Tests bit 2 + startLevel of purchaseFlags, because + binds tighter than >> and >>
            // tighter than &; song 3, for example, reads bit 5. When that bit is set, either
            // reservedFlag or bit 1 leads straight to scene 6; otherwise the buy menu opens in
            // state 3 as scene 12.
            if ((BuyMenu.purchaseFlags >> 2 + GameCanvas.startLevel & 1) == 1) {
                if ((BuyMenu.reservedFlag == true) || ((BuyMenu.purchaseFlags >> 1 & 1) == 1)) {
                    GameCanvas.changeScene(6);
                    return;
                } else {
                    BuyMenu.menuState = 3;
                    BuyMenu.reservedFlag = true;
                    BuyMenu.doubleSpeedPurchase = true;
                    GameCanvas.changeScene(12);
                    return;
                }
            } else if (GameCanvas.sessionStarted == false) {
                // Without that bit and before sessionStarted is set, each confirm raises
                // pendingFrames and saves. The third confirm sets sessionStarted, and later
                // confirms open the buy menu in state 1.
                GameCanvas.pendingFrames++;
                if ((GameCanvas.pendingFrames >= 3) && (GameCanvas.sessionStarted == false)) {
                    GameCanvas.sessionStarted = true;
                }
                SaveManager.saveGame();
                GameCanvas.changeScene(6);
                return;
            } else {
                BuyMenu.menuState = 1;
                BuyMenu.oldState = 1;
                RhythmGameScreen.introMode = false;
                BuyMenu.buildMessage();
                GameCanvas.returnToMenu = true;
                // This branch does not return, so the slide step below still runs in this frame.
                GameCanvas.changeScene(12);
            }
        } else if (GameCanvas.isPressed(0x20000)) {
            // Back goes to scene 14 while pendingFrames is under 3, and to scene 11 after that.
            if (GameCanvas.pendingFrames < 3) {
                GameCanvas.changeScene(14);
            } else {
                GameCanvas.changeScene(11);
            }
        }
        switch (scrollDir) {
            // Left slide: the offset doubles from -1 to -2, -4 and so on down to -128 in seven
            // calls. It then jumps to 64 as the next song loads, wrapping modulo bgImages.length /
            // 2 = 10. It halves through 32, 16, 8 and 4 and comes to rest at -1.
            case 4: {
                if (scrollOffset <= -1) {
                    scrollOffset <<= 1;
                    if (scrollOffset > -128) {
                        break;
                    }
                    scrollOffset = 64;
                    GameCanvas.startLevel++;
                    GameCanvas.startLevel %= bgImages.length >> 1;
                    loadSong(GameCanvas.startLevel);
                    break;
                } else {
                    scrollOffset >>= 1;
                    if (scrollOffset <= 4) {
                        scrollOffset = -1;
                        scrollDir = 0;
                    }
                    break;
                }
            }
            case 8: {
                // Right slide: -1 first becomes 1 so the doubling can grow. At 128 it passes 120
                // and jumps to -64 as the previous song loads; adding count - 1 before the modulo
                // keeps the index non-negative, e.g. 0 + 10 - 1 = 9. Arithmetic right shifts then
                // halve it through -32, -16, -8 and -4 to rest.
                if (scrollOffset >= -1) {
                    if (scrollOffset == -1) {
                        scrollOffset = 1;
                    }
                    scrollOffset <<= 1;
                    if (scrollOffset < 120) {
                        break;
                    }
                    scrollOffset = -64;
                    GameCanvas.startLevel = GameCanvas.startLevel + (bgImages.length >> 1) - 1;
                    GameCanvas.startLevel %= bgImages.length >> 1;
                    loadSong(GameCanvas.startLevel);
                    break;
                } else {
                    scrollOffset >>= 1;
                    if (scrollOffset >= -4) {
                        scrollOffset = -1;
                        scrollDir = 0;
                    }
                    break;
                }
            }
        }
        drawOffset = scrollOffset;
    }

    public final void paint2(Graphics g) {
        if (!loaded) {
            return;
        }
        g.drawImage(backgroundImg, 0, 0, 0);
        int arrowPadX = 20;
        int arrowY = 50 + coverHeight - arrowHeight;
        // arrowOut flips when frameCounter is a multiple of 7. It picks whether arrowAnim counts
        // up 0..6 or down 7..1 from frameCounter / 2, and that value nudges both arrows sideways.
        if (GameCanvas.frameCounter % 7 == 0) {
            arrowOut = !(arrowOut);
        }
        int arrowAnim = arrowOut ? (GameCanvas.frameCounter >> 1) % 7 : 7 - (GameCanvas.frameCounter >> 1) % 7;
        // -1 is the resting offset, so adding 1 draws the idle covers exactly at x 120; during a
        // slide the raw offset is used.
        if (drawOffset == -1) {
            g.drawImage(bgImages[GameCanvas.startLevel << 1], 120 + drawOffset + 1, 50, 17);
            g.drawImage(bgImages[(GameCanvas.startLevel << 1) + 1], 120 + drawOffset + 1, 50 + coverHeight, 17);
        } else {
            g.drawImage(bgImages[GameCanvas.startLevel << 1], 120 + drawOffset, 50, 17);
            g.drawImage(bgImages[(GameCanvas.startLevel << 1) + 1], 120 + drawOffset, 50 + coverHeight, 17);
        }
        // Neighbours sit one cover width plus 20 pixels to each side and wrap around: song 0's
        // left neighbour is song 9, and song 9's right neighbour is song 0.
        int dstFrameOffset = coverWidth + 20;
        int bgLeft = (GameCanvas.startLevel - 1 < 0) ? (bgImages.length >> 1) - 1 : GameCanvas.startLevel - 1;
        int bgRight = (GameCanvas.startLevel + 1 > (bgImages.length >> 1) - 1) ? 0 : GameCanvas.startLevel + 1;
        g.drawImage(bgImages[bgLeft << 1], 120 + drawOffset - dstFrameOffset, 50, 17);
        g.drawImage(bgImages[(bgLeft << 1) + 1], 120 + drawOffset - dstFrameOffset, 50 + coverHeight, 17);
        g.drawImage(bgImages[bgRight << 1], 120 + drawOffset + dstFrameOffset, 50, 17);
        g.drawImage(bgImages[(bgRight << 1) + 1], 120 + drawOffset + dstFrameOffset, 50 + coverHeight, 17);
        GraphicsUtil.drawTile(g, arrowImg, arrowPadX + arrowAnim, arrowY, 0, arrowWidth, arrowHeight);
        // arrowWidth is half of arrow.png's width; tile 0 goes at the left and tile 1 at the right
        // edge.
        GraphicsUtil.drawTile(g, arrowImg, 240 - arrowPadX - arrowWidth - arrowAnim, arrowY, 1, arrowWidth, arrowHeight);
        GameCanvas.drawButtons(g, 2, 1);
        int textY = 166;
        int lineSpacing = 28;
        int centerX = 120;
        // The rows are 28 pixels apart from y 166: duration, key count, track, then the level tile
        // at y 250.
        GraphicsUtil.drawDigits(g, numberImg, songDuration, centerX, textY, digitWidth, 0);
        GraphicsUtil.drawDigits(g, numberImg, new StringBuffer().append(keyCount).append("").toString(), centerX, textY + lineSpacing, digitWidth, 0);
        GraphicsUtil.drawDigits(g, numberImg, new StringBuffer().append(songTrack).append("").toString(), centerX, textY + (lineSpacing << 1), digitWidth, 0);
        // songLevel picks the tile in level.png, each tile half the image height.
        GraphicsUtil.drawTile(g, levelImg, centerX, textY + lineSpacing * 3, songLevel, levelWidth, levelHeight / 2);
    }

    public void loadResources() {
        ResourcePack menuPak = new ResourcePack(new StringBuffer().append(GameCanvas.pakDir).append("/menu.pak").toString());
        ResourcePack songPak = new ResourcePack("/pak_240/song.pak");
        backgroundImg = songPak.getImage("/selectsongbg.png");
        bgImages = new Image[20];
        // Slots 2i and 2i + 1 hold song(i+1).png and songshadow(i+1).png, so the 20 slots hold
        // songs 1 to 10.
        for (int i = (bgImages.length >> 1) - 1; i >= 0; i--) {
            bgImages[i << 1] = songPak.getImage(new StringBuffer().append("/song").append(i + 1).append(".png").toString());
            bgImages[(i << 1) + 1] = songPak.getImage(new StringBuffer().append("/songshadow").append(i + 1).append(".png").toString());
        }
        coverWidth = bgImages[0].getWidth();
        coverHeight = bgImages[0].getHeight();
        shadowHeight = bgImages[1].getHeight();
        numberImg = menuPak.getImage("/number.png");
        // number.png is cut into eleven equal glyph cells.
        digitWidth = numberImg.getWidth() / 11;
        digitHeight = numberImg.getHeight();
        arrowImg = menuPak.getImage("/arrow.png");
        arrowWidth = arrowImg.getWidth() >> 1;
        arrowHeight = arrowImg.getHeight();
        levelImg = songPak.getImage("/level.png");
        levelWidth = levelImg.getWidth();
        levelHeight = levelImg.getHeight();
        loadSong(GameCanvas.startLevel);
        loaded = true;
    }

    private void loadSong(int i) {
        songDuration = GameCanvas.songDurations[i];
        songTrack = GameCanvas.songTracks[i];
        songLevel = GameCanvas.songLevels[i];
    }

    public void release() {
        // loaded is static, so clearing it stops painting through every instance until
        // loadResources runs again.
        loaded = false;
        backgroundImg = null;
        GameCanvas.clearArray(bgImages);
        numberImg = null;
        arrowImg = null;
        levelImg = null;
        System.gc();
    }
}
