package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 绘图工具：按格绘制拼图条、带变换绘制区域、用数字图绘制数字。
 */
public final class GraphicsUtil {

    /**
     * 绘制图片中的第 frame 格（每格 frameW x frameH，左上对齐于 (x, y)）。
     * 图片可横排（宽 frameW*n）或竖排（高 frameH*n），按图片宽度求列数：
     * 第 frame 格位于第 frame % 列数 列、第 frame / 列数 行。
     * 剪裁区先设为该格，画完恢复为全屏；格子超出图片时不画任何东西。
     */
    public static void drawTile(Graphics g, Image img, int x, int y, int frame, int frameW, int frameH) {
        // The clip is what keeps drawing to one cell, because drawCell draws the whole image
        // shifted.
        g.setClip(x, y, frameW, frameH);
        drawCell(g, img, x, y, frame, frameW, frameH);
        // This resets the clip to a fixed 240x320, not to the caller's previous clip. Use
        // drawTileClipped to keep an existing clip.
        g.setClip(0, 0, 240, 320);
    }

    /**
     * 同 drawTile，但只在已设定的剪裁区之内绘制（与该格求交），画完恢复原剪裁区。
     */
    public static void drawTileClipped(Graphics g, Image img, int x, int y, int frame, int frameW, int frameH) {
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipW = g.getClipWidth();
        int clipH = g.getClipHeight();
        // clipRect intersects with the current clip, so the cell never spills outside the caller's
        // area.
        g.clipRect(x, y, frameW, frameH);
        drawCell(g, img, x, y, frame, frameW, frameH);
        g.setClip(clipX, clipY, clipW, clipH);
    }

    /** 把第 frame 格移到 (x, y) 画出整张图，由调用者的剪裁区只留下这一格。 */
    private static void drawCell(Graphics g, Image img, int x, int y, int frame, int frameW, int frameH) {
        if (img == null || frameW <= 0 || frameH <= 0) {
            return;
        }
        // Example: a 44 px wide image with 11 px cells has 4 columns. Cell 5 is column 1, row 1,
        // so the image shifts left by 11 and up by frameH.
        int columns = img.getWidth() / frameW;
        // An image narrower than one cell counts as a single column, which is how vertical strips
        // work.
        if (columns < 1) {
            columns = 1;
        }
        g.drawImage(img, x - frame % columns * frameW, y - frame / columns * frameH, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * 以 Sprite 变换 transform（0~7，如 2 为水平镜像，4~7 含 90/270 度旋转）
     * 绘制图片区域 (sx, sy, sw, sh)，左上对齐于 (dx, dy)。
     * 图片为空、区域超出图片或变换无效时不画。
     */
    public static void drawRegionSafe(Graphics g, Image img, int sx, int sy, int sw, int sh, int transform, int dx, int dy) {
        // Checked here so drawRegion never receives a region outside the image or a transform
        // outside 0 to 7.
        if (img == null || sx < 0 || sy < 0 || sw <= 0 || sh <= 0
                || sx + sw > img.getWidth() || sy + sh > img.getHeight()
                || transform < 0 || transform > 7) {
            return;
        }
        g.drawRegion(img, sx, sy, sw, sh, transform, dx, dy, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * 用横排数字图绘制 text：'0'~'9' 为第 0~9 格，':' 为第 10 格（menu.pak 的 number.png 有 11 格），
     * 其他字符留空。从 (x, y) 起左上对齐向右排列，每字宽 glyphW，字与字之间再空 spacing 像素。
     */
    public static void drawDigits(Graphics g, Image strip, String text, int x, int y, int glyphW, int spacing) {
        if (strip == null || text == null) {
            return;
        }
        int glyphH = strip.getHeight();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            // -1 marks a character with no glyph. Nothing is drawn for it, but it still takes its
            // slot.
            int glyph = -1;
            if (c >= '0' && c <= '9') {
                glyph = c - '0';
            } else if (c == ':') {
                glyph = 10;
            }
            if (glyph >= 0) {
                // The position comes from the character index, so a skipped character leaves a gap
                // of glyphW + spacing.
                drawTile(g, strip, x + i * (glyphW + spacing), y, glyph, glyphW, glyphH);
            }
        }
    }
}
