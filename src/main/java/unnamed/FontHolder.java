/*
 * Static text helpers for MIDP drawing: a shared small font, text outlined by one pixel, line
 * wrapping by width, and single substring replacement. The static font field is shared state.
 * wrapText measures with it, and fontLineHeight replaces it with the medium font, so any wrapping
 * done after that call measures the medium glyphs. Both outline methods leave the Graphics color
 * set to the fill color.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class FontHolder {

    public static int defaultColor = -1;
    public static Font font = Font.getFont(0, 0, Font.SIZE_SMALL);
    public static int offsetX;
    private static int offsetY;

    /**
     * 在当前Graphics上绘制带边框描边的文本。
     */
    public static void drawOutlinedText(Graphics g, String text, int x, int y, int borderColor, int fillColor) {
        // Four copies in the border color, shifted one pixel left, right, up and down, form the
        // outline, and the fill copy drawn last covers their middle. MIDP treats anchor 0 as
        // TOP|LEFT, so all five copies line up the same way.
        g.setColor(borderColor);
        g.drawString(text, x - 1, y, 0);
        g.drawString(text, x + 1, y, 0);
        g.drawString(text, x, y - 1, 0);
        g.drawString(text, x, y + 1, 0);
        g.setColor(fillColor);
        g.drawString(text, x, y, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * 将文本按最大宽度自动换行并返回行数组。
     */
    public static String[] wrapText(String text, int maxWidth) {
        // Worked example: with every character 6 pixels wide and maxWidth 20, "abcdef" reaches 24
        // at index 3. That emits "abc" and starts the next row with "d" at width 6, and the loop's
        // tail adds "def". Empty text returns an empty array.
        int rowWidth = 0;
        int rowstartIdx = 0;
        int idx = 0;
        int rowNum = 0;
        int lineIdx = 0;
        // A break happens at most once per character, and the text after the last break adds one
        // line, so text.length() + 1 bounds the temporary array.
        String[] temp = new String[text.length() + 1];
        for (int i = 0; i < text.length(); i++) {
            rowWidth += font.charWidth(text.charAt(i));
            // Breaks when the row reaches maxWidth or at a newline. Character i starts the next
            // row and counts toward its width, except a newline, which is dropped.
            if (rowWidth >= maxWidth || text.charAt(i) == '\n') {
                idx = i;
                temp[lineIdx++] = new String(text.substring(rowstartIdx, idx));
                rowstartIdx = i;
                if (text.charAt(i) == '\n') {
                    rowstartIdx++;
                }
                rowNum++;
                rowWidth = rowstartIdx == i ? font.charWidth(text.charAt(i)) : 0;
            }
        }
        // idx is where the last row starts, or 0 if no break happened, and a newline there is
        // skipped. Text ending in a newline therefore gives a final empty line: "ab\n" yields "ab"
        // and "".
        if (idx < text.length()) {
            if (text.charAt(idx) == '\n') {
                idx++;
            }
            temp[lineIdx++] = new String(text.substring(idx, text.length()));
        }
        String[] lines = new String[lineIdx];
        for (int i = 0; i < lineIdx; i++) {
            lines[i] = temp[i];
        }
        return lines;
    }

    /**
     * 替换字符串中第一个匹配的子串。
     */
    public static String replaceFirst(String s, String sub, String rep) {
        // sub must occur in s; otherwise indexOf returns -1 and substring throws
        // StringIndexOutOfBoundsException. Only the first occurrence changes, e.g. ("a-b-c", "-",
        // "+") gives "a+b-c".
        s = new StringBuffer().append(s.substring(0, s.indexOf(sub))).append(rep).append(s.substring(s.indexOf(sub) + sub.length(), s.length())).toString();
        return s;
    }

    /**
     * 切换为中号字体并返回其行高（高度加 3）。
     */
    public static final int fontLineHeight() {
        font = Font.getFont(0, 0, Font.SIZE_MEDIUM);
        return font.getHeight() + 3;
    }

    /**
     * 设置文字绘制时的偏移量。
     */
    public static final void setOffset(int x, int y) {
        offsetX = x;
        offsetY = y;
    }

    /**
     * 以指定 anchor 在给定坐标上绘制带边框描边的文本（类似于 drawOutlinedText，但可指定对齐方式）。
     */
    public static void drawOutlinedTextAnchored(Graphics g, String text, int x, int y, int borderColor, int fillColor, int anchor) {
        g.setColor(borderColor);
        g.drawString(text, x - 1, y, anchor);
        g.drawString(text, x + 1, y, anchor);
        g.drawString(text, x, y - 1, anchor);
        g.drawString(text, x, y + 1, anchor);
        g.setColor(fillColor);
        g.drawString(text, x, y, anchor);
    }
}
