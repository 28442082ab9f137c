/*
 * Holds a box as four signed shorts: left, top, width and height.
 */
package unnamed;

/**
 * 矩形区域：图块在图片中的位置，或动画帧的判定框。
 */
public class Rect {

    public short x;
    public short y;
    public short width;
    public short height;
}
