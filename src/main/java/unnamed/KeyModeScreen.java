/*
 * Runs the key-mode choice screen. The constructor turns on input and painting, resets the frame
 * counter and loads the background and arrow strip. GameCanvas then calls update and paint2 each
 * frame until release drops both images. update wraps the shared static selection through the two
 * modes. On confirm it either sets GameCanvas.level to 0 or 1 and switches to scene 9, or hands a
 * locked five-key choice to BuyMenu with menuState 4. paint2 highlights the selected row, animates
 * arrows beside it and shows a hint while five keys are locked.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 按键模式选择（场景 11）：三次免费试玩用完后，在三键与五键之间选择。
 * 上下（或左右）选择，确定键、5 键或左软键确认，右软键回主菜单。
 * 五键未开通时确认进入开通五键的购买界面。
 */
public final class KeyModeScreen implements Layout {

    /** 选项文字：0 三键，1 五键。 */
    static final String[] modeNames = {"三键模式", "五键模式"};

    /** 当前选中项，再次进入本界面时保留（如开通五键后回来仍停在五键）。 */
    static int selected = 0;

    Image background;
    Image arrowImage;
    int arrowFrameWidth;
    int arrowHeight;

    /**
     * Resetting frameCounter to 0 here makes the arrow animation and its bounce start from their
     * first step each time the screen opens.
     */
    public KeyModeScreen() {
        GameCanvas.inputEnabled = true;
        GameCanvas.screenReady = true;
        GameCanvas.paintEnabled = true;
        GameCanvas.frameCounter = 0;
        loadImages();
    }

    private void loadImages() {
        ResourcePack resourcePack = new ResourcePack("/pak_240/menu.pak");
        background = resourcePack.getImage("/background.png");
        // selectmodearrow.png：四帧左右排列，箭头朝右
        arrowImage = resourcePack.getImage("/selectmodearrow.png");
        // Each frame is a quarter of the strip width. For example, a 64-pixel wide strip gives
        // 16-pixel frames.
        arrowFrameWidth = arrowImage.getWidth() >> 2;
        arrowHeight = arrowImage.getHeight();
        resourcePack = null;
    }

    public final void update() {
        if (GameCanvas.isPressed(0x1000) || GameCanvas.isPressed(4) || GameCanvas.isPressed(0x4000) || GameCanvas.isPressed(0x10)) {
            // Adding length minus one before the modulo keeps the index non-negative: from 0 it
            // gives (0 + 2 - 1) % 2 = 1, wrapping to the last mode.
            selected = (selected + modeNames.length - 1) % modeNames.length;
        } else if (GameCanvas.isPressed(0x2000) || GameCanvas.isPressed(0x100) || GameCanvas.isPressed(0x8000) || GameCanvas.isPressed(0x40)) {
            selected = (selected + 1) % modeNames.length;
        } else if (GameCanvas.isPressed(0x40000) || GameCanvas.isPressed(0x20) || GameCanvas.isPressed(0x10000)) {
            // The else-if chain lets only one key group act per frame, and movement is checked
            // before confirm. Three keys always proceeds to scene 9; five keys proceeds only once
            // enabled.
            if (selected == 0) {
                GameCanvas.level = 0;
                GameCanvas.changeScene(9);
            } else if (BuyMenu.fiveKeyModeEnabled) {
                GameCanvas.level = 1;
                GameCanvas.changeScene(9);
            } else {
                // 五键未开通：进入开通五键的购买界面，其返回键回到本场景
                BuyMenu.menuState = 4;
                GameCanvas.changeScene(12);
            }
        } else if (GameCanvas.isPressed(0x20000)) {
            GameCanvas.changeScene(14);
        }
    }

    public final void paint2(Graphics g) {
        g.drawImage(background, 0, 0, 0);
        if (GameCanvas.fading) {
            return;
        }
        g.setFont(Layout.font);
        FontHolder.drawOutlinedTextAnchored(g, "---选择模式---", 120, 15, 0, -1, 17);
        for (int i = 0; i < modeNames.length; i++) {
            int y = 120 + i * 50;
            if (i == selected) {
                FontHolder.drawOutlinedTextAnchored(g, modeNames[i], 120, y, 0, 0xffd000, 17);
                // 选中项两侧的箭头随 BOUNCE 晃动，右侧一只左右镜像
                int halfWidth = Layout.font.stringWidth(modeNames[i]) >> 1;
                int arrowY = y + (Layout.fontHeight - arrowHeight) / 2;
                // The frame index cycles 0 to 3 with frameCounter. BOUNCE is indexed by the same
                // counter modulo its own length, and the left arrow adds the value while the right
                // arrow subtracts it, so the two move in mirror image.
                int frame = GameCanvas.frameCounter % 4;
                // The text is centred on x 120, so its left edge is 120 - halfWidth. The left
                // arrow's right edge sits 8 pixels before that, plus the bounce.
                GraphicsUtil.drawTile(g, arrowImage, 120 - halfWidth - 8 - arrowFrameWidth + GameCanvas.BOUNCE[GameCanvas.frameCounter % GameCanvas.BOUNCE.length], arrowY, frame, arrowFrameWidth, arrowHeight);
                // This draws the same frame region with transform 2, the horizontal mirror,
                // starting 8 pixels after the text's right edge.
                GraphicsUtil.drawRegionSafe(g, arrowImage, arrowFrameWidth * frame, 0, arrowFrameWidth, arrowHeight, 2, 120 + halfWidth + 8 - GameCanvas.BOUNCE[GameCanvas.frameCounter % GameCanvas.BOUNCE.length], arrowY);
            } else {
                FontHolder.drawOutlinedTextAnchored(g, modeNames[i], 120, y, 0, 0xffffff, 17);
            }
        }
        // The hint shows only while the five-key row is selected and that mode is still locked.
        if (selected == 1 && !BuyMenu.fiveKeyModeEnabled) {
            FontHolder.drawOutlinedTextAnchored(g, "五键模式尚未开启，确定后可开启", 120, 240, 0, 65535, 17);
        }
        GameCanvas.drawButtons(g, 2, 1);
    }

    public void release() {
        background = null;
        arrowImage = null;
    }
}
