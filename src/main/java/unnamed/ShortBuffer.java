package unnamed;

/**
 * 一段动画：按顺序排列的帧序号。
 */
public class ShortBuffer {

    /** 帧序号，指向 LevelData.frames。 */
    public short[] data;
    /** 帧数，即 data 的长度。 */
    public int size;
}
