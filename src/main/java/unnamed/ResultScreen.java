/*
 * Keeps the character's growth in static fields that the results, play and save code share, and
 * shows them on the attributes screen. Construction loads the background from menu.pak and the
 * title and level strips from people.pak. update maps keys to renaming, the purchase prompt or a
 * return scene. paint2 draws the attributes as text rows with a picture tile for the title. The
 * static helpers convert points to experience and give the cost of each level and the ultimate
 * length.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 人物属性界面（场景 13）：名称、等级、经验、称号、必杀长度。
 * 按 0 改名；未开通劲爆演唱时间时左软键查看其购买提示；右软键返回来处。
 * 同时保存人物的成长数据，供结算、演奏与存档使用。
 */
public final class ResultScreen implements Layout {

    /** 人物名称；null、"" 或 "无名" 时进入本界面会先弹出起名表单。 */
    static String playerName;

    /** 人物等级，从 1 开始。 */
    static int level = 1;

    /** 最近一次升级后的等级。 */
    static int currentLevel = 1;

    /** 当前等级已积累的经验，满 levelUpCost(level) 升一级。 */
    static int experience = 0;

    /** 积分与经验倍数：1；买了双倍（purchaseFlags 第 1 位）后为 2。 */
    static int bonusStage = 1;

    /** 称号行（title.png 的第几行），-1 表示还没有称号；由 GameScreen.computeStats 按等级设定。 */
    static int titleRow = -1;

    /** 必杀持续的完美击中次数，随等级增长。 */
    static int ultimateLength = getUltimateLength();

    Image background;
    Image titleImage;
    int titleWidth;
    int titleRowHeight;
    Image levelImage;
    int levelWidth;
    int levelFrameHeight;

    public ResultScreen() {
        GameCanvas.inputEnabled = true;
        GameCanvas.screenReady = true;
        GameCanvas.paintEnabled = true;
        GameCanvas.frameCounter = 0;
        loadImages();
    }

    /** 升到下一级所需经验：100 × (等级 + 1)，1 级 200，2 级 300 …… */
    static int levelUpCost(int lv) {
        return 100 * (lv + 1);
    }

    /** 一曲积分（已乘倍数）换成经验：每 10 分 1 点。 */
    static int toExperience(int points) {
        // Integer division drops the remainder: 600 points give 60, and 9 points give 0.
        return points / 10;
    }

    /** 必杀长度：1 级 10 次，每升一级多 2 次，最多 99 次（演奏界面的计数只排得下两位数）。 */
    static int getUltimateLength() {
        // Example: level 5 gives 10 + 4 × 2 = 18. Level 46 would give 100, which is capped to 99.
        int combo = 10 + (level - 1) * 2;
        if (combo > 99) {
            combo = 99;
        }
        return combo;
    }

    /** 买下劲爆演唱时间时和启动时（已拥有）调用：按当前等级备好必杀长度并存档。 */
    static void unlockAndSave() {
        // ultimateLength is recomputed from the current level before saving, because it is not
        // part of the record and must match the level.
        ultimateLength = getUltimateLength();
        SaveManager.saveGame();
    }

    /** 买下双倍时调用：积分与经验翻倍；重启后由读档按 purchaseFlags 第 1 位恢复。 */
    static void unlockExtra() {
        bonusStage = 2;
    }

    private void loadImages() {
        ResourcePack menuPak = new ResourcePack("/pak_240/menu.pak");
        background = menuPak.getImage("/background.png");
        menuPak = null;
        ResourcePack peoplePak = new ResourcePack("/pak_240/people.pak");
        // title.png：六个称号上下排列，对应 titleRow 0-5
        titleImage = peoplePak.getImage("/title.png");
        titleWidth = titleImage.getWidth();
        // The title strip is one frame wide, so drawTile sees one column and picks row titleRow by
        // dividing the height into sixths.
        titleRowHeight = titleImage.getHeight() / 6;
        // level.png：两帧上下排列，没有称号时画第 1 帧
        levelImage = peoplePak.getImage("/level.png");
        levelWidth = levelImage.getWidth();
        // The level strip holds two frames stacked vertically, each half the height.
        levelFrameHeight = levelImage.getHeight() >> 1;
        peoplePak = null;
    }

    public final void update() {
        // The checks run in order and the acting branches return, so a single frame triggers at
        // most one of rename, purchase prompt or return.
        if (GameCanvas.isPressed(1)) {
            // 0 键：改名，确定或返回后表单重新进入本场景
            GameCanvas.showNameForm();
            return;
        }
        // Bit 0 of purchaseFlags marks the feature as owned. Once it is set, the left soft key
        // does nothing here, matching paint2, which then passes -1 for that button.
        if (GameCanvas.isPressed(0x10000) && (BuyMenu.purchaseFlags & 1) == 0) {
            // 左软键：劲爆演唱时间的购买提示，BuyMenu 的返回键回到本场景
            BuyMenu.menuState = 2;
            BuyMenu.rushSingPurchase = true;
            GameCanvas.changeScene(12);
            return;
        }
        if (GameCanvas.isPressed(0x20000)) {
            // 从结算界面进来（menuIndex 7，returnToMenu）回结算，否则回主菜单；
            // 改名后重新进入本场景时 menuIndex 已清零，returnToMenu 仍在
            if (GameCanvas.menuIndex == 7 || GameCanvas.returnToMenu) {
                GameCanvas.changeScene(7);
            } else {
                GameCanvas.changeScene(14);
            }
        }
    }

    public final void paint2(Graphics g) {
        g.drawImage(background, 0, 0, 0);
        if (GameCanvas.fading) {
            return;
        }
        g.setFont(Layout.font);
        FontHolder.drawOutlinedTextAnchored(g, "---人物属性---", 120, 15, 0, -1, 17);

        int x = 20;
        // Rows start two font lines below 25 and step by fontHeight + 14. For example, with a
        // 12-pixel font the rows fall at y 49, 75, 101 and so on.
        int y = 25 + Layout.fontHeight * 2;
        int rowStep = Layout.fontHeight + 14;
        // A null name is shown as empty rather than as the text "null".
        String name = playerName == null ? "" : playerName;
        FontHolder.drawOutlinedTextAnchored(g, "名称：" + name, x, y, 0, 0xffffff, 0);
        y += rowStep;
        FontHolder.drawOutlinedTextAnchored(g, "等级：" + level, x, y, 0, 0xffffff, 0);
        y += rowStep;
        FontHolder.drawOutlinedTextAnchored(g, "经验：" + experience + "/" + levelUpCost(level), x, y, 0, 0xffffff, 0);
        y += rowStep;
        FontHolder.drawOutlinedTextAnchored(g, "称号：", x, y, 0, 0xffffff, 0);
        int tileX = x + Layout.font.stringWidth("称号：");
        // Tiles are centred on the text line by (fontHeight - tileHeight) / 2. The value is
        // negative when the tile is taller than the line, which lifts the tile above the row top.
        if (titleRow == -1) {
            GraphicsUtil.drawTile(g, levelImage, tileX, y + (Layout.fontHeight - levelFrameHeight) / 2, 1, levelWidth, levelFrameHeight);
        } else {
            GraphicsUtil.drawTile(g, titleImage, tileX, y + (Layout.fontHeight - titleRowHeight) / 2, titleRow, titleWidth, titleRowHeight);
        }
        y += rowStep;
        FontHolder.drawOutlinedTextAnchored(g, "必杀长度：" + ultimateLength, x, y, 0, 0xffffff, 0);
        y += rowStep;
        // Masking with 1 leaves only 0 or 1, so the comparison tests bit 0 alone.
        boolean owned = (BuyMenu.purchaseFlags & 1) == 1;
        FontHolder.drawOutlinedTextAnchored(g, owned ? "劲爆演唱时间：已开通" : "劲爆演唱时间：未开通", x, y, 0, 0xffffff, 0);

        // The hint is placed above the button bar: 315 minus buttonHeight minus 5.
        FontHolder.drawOutlinedTextAnchored(g, "按0键修改人物名称", 120, 315 - GameCanvas.buttonHeight - 5, 0, 65535, 33);
        GameCanvas.drawButtons(g, owned ? -1 : 2, 1);
    }

    public void release() {
        background = null;
        titleImage = null;
        levelImage = null;
    }
}
