package unnamed;

/**
 * 一帧动画：由若干图块拼成，另有攻击框与身体框。
 * 第 i 个图块取图片 ids[i] 的第 cellIds[i] 格，按 transforms[i] 变换（Sprite 变换 0~7），
 * 画在相对原点 (offsetXs[i], offsetYs[i]) 处。
 */
public class FrameData {

    /** 图块数。 */
    public int count;
    /** 图片序号。 */
    public short[] ids;
    /** 图片中的格序号。 */
    public short[] cellIds;
    /** 变换。 */
    public short[] transforms;
    /** 横向偏移。 */
    public short[] offsetXs;
    /** 纵向偏移。 */
    public short[] offsetYs;
    /**
     * Read after this frame's tiles, attack box first, then body box.
     */
    public Rect attackBox;
    public Rect bodyBox;
}
