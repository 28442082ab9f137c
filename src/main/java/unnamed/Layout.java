package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * 场景接口：每个场景由 GameCanvas 逐帧调用 update 与 paint2，离开时调用 release。
 * 同时提供界面共用的字体与尺寸。
 */
public interface Layout {

    /** 界面文字所用的系统小号字体。 */
    Font font = Font.getFont(0, 0, Font.SIZE_SMALL);

    /** 该字体的行高。 */
    int fontHeight = font.getHeight();

    /** 一个全角汉字的宽度，换行宽度按 220 - charWidth 计算。 */
    int charWidth = font.charWidth('国');

    /** 处理输入并推进一帧。 */
    void update();

    /** 绘制一帧。 */
    void paint2(Graphics g);

    /** 释放图片等资源。 */
    void release();
}
