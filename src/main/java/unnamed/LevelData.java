/*
 * Parses a .crd animation blob in one constructor pass. A DataInputStream reads signed big-endian
 * shorts in a fixed order, filling the public arrays carried by Rect, FrameData and ShortBuffer.
 * Each count read sizes the array that follows it, so the reads must keep this order. Any
 * exception is printed and swallowed. Fields from the failing point on then stay at their
 * defaults: 0, null or partly filled arrays.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

/**
 * .crd 动画数据（大端序 short）：
 * 图块组（每张图片一组，每格 x、y、宽、高），
 * 帧（每个图块：图片、格、变换、横向偏移、纵向偏移，然后攻击框与身体框），
 * 动画（每段若干帧序号），最后是 spawnX、spawnY。
 */
public class LevelData {

    public int groupCount;
    /** 每组的格数。 */
    public short[] groupSizes;
    /** groupBoxes[图片][格]。 */
    public Rect[][] groupBoxes;
    public int frameCount;
    public FrameData[] frames;
    public int trackCount;
    public ShortBuffer[] tracks;
    public short spawnX;
    public short spawnY;

    /** 解析 .crd 数据（SpriteSheet.readPackedResource 读出的字节）。 */
    public LevelData(byte[] bytes) {
        try {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes));
            // Counts are signed shorts. A negative count makes the next allocation throw
            // NegativeArraySizeException, which the catch below absorbs.
            groupCount = in.readShort();
            groupSizes = new short[groupCount];
            groupBoxes = new Rect[groupCount][];
            for (int i = 0; i < groupCount; i++) {
                groupSizes[i] = in.readShort();
                // The boxes form a jagged array: each image gets exactly as many boxes as its own
                // count.
                groupBoxes[i] = new Rect[groupSizes[i]];
                for (int j = 0; j < groupSizes[i]; j++) {
                    groupBoxes[i][j] = readRect(in);
                }
            }
            frameCount = in.readShort();
            frames = new FrameData[frameCount];
            for (int i = 0; i < frameCount; i++) {
                FrameData frame = new FrameData();
                // The five per-tile arrays share index j, and each tile is five shorts. A frame
                // with 2 tiles therefore takes 1 + 10 shorts, then 8 more for its two boxes.
                frame.count = in.readShort();
                frame.ids = new short[frame.count];
                frame.cellIds = new short[frame.count];
                frame.transforms = new short[frame.count];
                frame.offsetXs = new short[frame.count];
                frame.offsetYs = new short[frame.count];
                for (int j = 0; j < frame.count; j++) {
                    frame.ids[j] = in.readShort();
                    frame.cellIds[j] = in.readShort();
                    frame.transforms[j] = in.readShort();
                    frame.offsetXs[j] = in.readShort();
                    frame.offsetYs[j] = in.readShort();
                }
                frame.attackBox = readRect(in);
                frame.bodyBox = readRect(in);
                frames[i] = frame;
            }
            trackCount = in.readShort();
            tracks = new ShortBuffer[trackCount];
            for (int i = 0; i < trackCount; i++) {
                ShortBuffer track = new ShortBuffer();
                // size is read before data is allocated from it, so size always equals
                // data.length.
                track.size = in.readShort();
                track.data = new short[track.size];
                for (int j = 0; j < track.size; j++) {
                    track.data[j] = in.readShort();
                }
                tracks[i] = track;
            }
            spawnX = in.readShort();
            spawnY = in.readShort();
            // The stream is closed only when every read succeeded.
            in.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /** 读一个框：x、y、宽、高。 */
    private static Rect readRect(DataInputStream in) throws java.io.IOException {
        // Each box consumes four shorts, 8 bytes, in x, y, width, height order.
        Rect rect = new Rect();
        rect.x = in.readShort();
        rect.y = in.readShort();
        rect.width = in.readShort();
        rect.height = in.readShort();
        return rect;
    }
}
