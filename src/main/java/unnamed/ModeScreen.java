/*
 * Full-screen page of wrapped text: the controls help or the about text, chosen by
 * GameCanvas.showHelp at construction. The constructor wraps the text, sizes the pages, enables
 * input and painting, and loads the background. update flips pages and changes scene on one key.
 * paint2 draws the title, the current page's lines and a page indicator, and release drops the
 * background image.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ModeScreen implements Layout {

    int rowsPerPage;
    int currentPage;
    int pageCount;
    static final int bottomMargin = Layout.fontHeight + 5;

    static final int topMargin = 20 + Layout.fontHeight;

    String[] lines;
    String  description;

    Image   backgroundImg;

    public ModeScreen() {
        if (GameCanvas.showHelp == true) {
            description = "---操作说明---";
            lines = FontHolder.wrapText("游戏中出现下落的音符落到相应的音符框处，按下相应的按钮即可按照乐谱演奏音乐。\n\n弹乐键:4/1/5/3/6键\n\n超必杀:8键施放超必杀(必杀随主角升级而升级)。\n\n在人物属性界面按0可修改人物名称。\n\n本游戏可任意试玩三键难度的歌曲三次，三次后开始计费，试玩期间为您开通劲爆演唱时间技能。",220 - Layout.charWidth);
        }else {
            description = "---游戏关于---";
            lines = FontHolder.wrapText(TextResources.aboutText,220 - Layout.charWidth);
        }

        // A page is the 320-pixel screen minus both margins, divided by a row pitch of fontHeight
        // + 2. pageCount is the zero-based index of the last page: 38 lines at 19 rows give 38 /
        // 19 = 2, and the exact fit lowers it to 1, so the pages are 0 and 1.
        rowsPerPage = (320 - topMargin - bottomMargin) / (Layout.fontHeight + 2);
        currentPage = 0;
        pageCount = lines.length / rowsPerPage;
        if (lines.length % rowsPerPage == 0) {
            pageCount--;
        }
        GameCanvas.inputEnabled = true;
        GameCanvas.screenReady = true;
        GameCanvas.paintEnabled = true;
        GameCanvas.frameCounter = 0;
        loadBackground();
    }

    public final void update() {
        // Three key masks page back and three page forward, and currentPage stays within
        // 0..pageCount. Mask 0x20000 changes the scene: to 6 when returnToMenu is set, otherwise
        // to 14.
        if (((GameCanvas.isPressed(0x1000)) || (GameCanvas.isPressed(0x10)) || (GameCanvas.isPressed(0x4000))) && this.currentPage > 0) {
            this.currentPage--;
        }
        if (((GameCanvas.isPressed(0x2000)) || (GameCanvas.isPressed(0x40)) || (GameCanvas.isPressed(0x8000))) && this.currentPage < this.pageCount) {
            this.currentPage++;
        }
        if (GameCanvas.isPressed(0x20000)) {
            if (GameCanvas.returnToMenu == true) {
                GameCanvas.changeScene(6);
            } else {
                GameCanvas.changeScene(14);
            }
        }
    }

    private void loadBackground() {
        ResourcePack pakLoader = new ResourcePack("/pak_240/menu.pak");
        backgroundImg = pakLoader.getImage("/background.png");
        pakLoader = null;
    }

    public final void paint2(Graphics graphics) {
        graphics.drawImage(backgroundImg, 0, 0, 0);
        // During a fade only the background is drawn.
        if (GameCanvas.fading) {
            return;
        }
        graphics.setFont(Layout.font);
        FontHolder.drawOutlinedTextAnchored(graphics, description, 120, 15, 0, -1, 17);
        int startIdx = this.currentPage * this.rowsPerPage;
        int endIdx = this.currentPage * this.rowsPerPage + this.rowsPerPage;
        for (int line = startIdx; line < endIdx; line++) {
            // endIdx is clamped before lines[line] is read, so a short last page stops at the last
            // line.
            if (endIdx > this.lines.length) {
                endIdx = this.lines.length;
            }
            // line % rowsPerPage is the row within the page, so every page starts at topMargin.
            // Help text is left aligned at x 10. About text uses anchor 17 (HCENTER|TOP), centred
            // on x 120.
            int y = topMargin + (line % this.rowsPerPage) * (Layout.fontHeight + 2);
            if (GameCanvas.showHelp == true) {
                FontHolder.drawOutlinedTextAnchored(graphics, lines[line], 10, y, 0, 0xffffff, 0);
            }else {
                FontHolder.drawOutlinedTextAnchored(graphics, lines[line], 120, y, 0, 0xffffff, 17);
            }
        }
        graphics.setClip(0, 0, 240, 320);
        // The indicator appears only when there is more than one page, and it counts from 1: page
        // index 0 with a last index of 1 shows 1/2.
        if (pageCount > 0) {
            StringBuffer buffer = new StringBuffer();
            buffer.append("\u2190");
            buffer.append(currentPage + 1);
            buffer.append("/");
            buffer.append(pageCount + 1);
            buffer.append("\u2192");
            FontHolder.drawOutlinedTextAnchored(graphics, buffer.toString(), 120, 315, 0, 65535, 33);
        }
        GameCanvas.drawButtons(graphics, -1, 1);
    }

    public void release() {
        backgroundImg = null;
    }
}
