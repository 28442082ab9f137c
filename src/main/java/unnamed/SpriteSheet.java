/*
 * Animated sprite built from one or more images and a packed data resource. readPackedResource
 * loads the data, unpacking it with decompressLzss when the header marks it compressed. applyData
 * copies the cell, frame and animation tables out of the resulting LevelData. Each update looks up
 * the current animation, points drawList at the frame for the current step when that step is in
 * range, and advances the step; paint draws the parts of that frame through drawTransformed. The
 * static data field is overwritten by every load and cleared by any release.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SpriteSheet {

    Image[] images;
    static LevelData data = null;
    FrameData drawList;
    ShortBuffer currentAnim;
    ShortBuffer[] anims;
    Rect[][] cells;
    FrameData[] frames;
    Rect bounds = new Rect();
    short[] indices;
    int groupCount;
    int frameCount;
    int animCount;
    int unitCount;
    int unitSize;
    int originX;
    int originY;
    int boundsWidth;
    int boundsHeight;
    int frameIndex;
    int cellIndex;
    int animLength;
    byte tickCounter = 0;
    byte ticksPerFrame = 1;
    byte loopsLeft = -1;
    byte currentAnimIndex;
    byte startFrame;
    /**
     * compressedMagic and storedMagic share their first three bytes and differ only in the fourth.
     */
    public static final byte compressedMagic[] = {
        10, 11, 12, 33
    };
    public static final byte storedMagic[] = {
        10, 11, 12, 46
    };
    public static final byte plteTag[] = {
        80, 76, 84, 69
    };
    public boolean animDone;

    public SpriteSheet() {
    }

    /**
     * A missing or unreadable image yields null instead of an exception. A null pakDir uses the
     * name unchanged.
     */
    private static Image loadImage(String imageName, String pakDir) {
        try {
            imageName = pakDir != null ? new StringBuffer().append(pakDir).append(imageName).toString() : imageName;
            return Image.createImage(imageName);
        } catch (Exception ex) {
            return null;
        }
    }

    private LevelData loadData(String dataName) {
        byte[] dataBuffer = readPackedResource(dataName, "");
        return new LevelData(dataBuffer);
    }

    /**
     * 读取经过打包的资源文件（可能为压缩数据），并返回真实的字节数组。
     * 处理流程：读取资源到字节数组、判断是否为压缩格式（通过魔数），必要时解压缩。
     */
    public static byte[] readPackedResource(String resName, String pakPrefix) {
        try {
            if (pakPrefix != null) {
                resName = new StringBuffer().append(pakPrefix).append(resName).toString();
            }

            // The stream is read twice: first byte by byte to count its length, then with
            // readFully into an array of exactly that size. String's class serves only as the
            // handle for getResourceAsStream.
            InputStream inputStream = "o".getClass().getResourceAsStream(resName);
            int len = 0;
            while (inputStream.read() != -1) {
                len++;
            }
            inputStream.close();
            inputStream = null;
            inputStream = "o".getClass().getResourceAsStream(resName);
            byte[] packedBytes = new byte[len];
            new DataInputStream(inputStream).readFully(packedBytes);

            int type = 0;
            ByteArrayInputStream byteIn = new ByteArrayInputStream(packedBytes);
            ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
            byte[] tmpHead = new byte[4];
            byteIn.read(tmpHead);
            // Type 0 (compressed) needs all four header bytes to match compressedMagic. A fourth
            // byte matching storedMagic gives type 2, and anything else gives type 1. Types 1 and
            // 2 return the array as read, header included; type 0 returns only the unpacked bytes
            // that follow the header.
            for (int i = 2; i >= 0; i--) {
                if (tmpHead[i] != compressedMagic[i]) {
                    type = 1;
                }
            }
            if (type == 0 && tmpHead[3] != compressedMagic[3]) {
                if (tmpHead[3] == storedMagic[3]) {
                    type = 2;
                } else {
                    type = 1;
                }
            }
            if (type == 0) {
                decompressLzss(byteIn, byteOut, 0, 1);
                packedBytes = byteOut.toByteArray();
            }
            byteOut.close();
            byteIn.close();
            inputStream.close();
            return packedBytes;
        } catch (Exception ex) {
            // Any failure, including a missing resource whose null stream throws on the first
            // read, prints the name followed by "!!" and returns null.
            System.out.println(new StringBuffer().append(resName).append("!!").toString());
            return null;
        }
    }

    /**
     * 使用 LZSS 解压缩算法将压缩流解压到输出流，返回解压后的字节数（未输出任何字节时返回 -1）。
     */
    public static int decompressLzss(ByteArrayInputStream in,
                                     ByteArrayOutputStream out,
                                     int pos,
                                     int flag) {
        // Ring buffer of 4096 bytes, indexed with & 4095 so positions wrap; writing starts at 4096
        // - 18 = 4078. A single match copies 3 to 18 bytes.
        int bufferSize = 0x1000;
        int maxMatchLen = 0x12;
        int minMatchLen = 2;
        int state = 0;
        int flagBits = 0;
        int buffPos = 0;
        int readBytes = 0;
        int seqLength = 0;
        int seqStart = 0;
        byte[] buff = new byte[bufferSize + maxMatchLen - 1];
        int decompressedBytes = 0;
        if (state == 0) {
            buffPos = bufferSize - maxMatchLen;
            flagBits = 0;
        }
        while (true) {
            // 复制回溯匹配中的下一个字节
            if (state == 2 && readBytes <= seqLength) {
                // readBytes runs from 0 to seqLength inclusive, so a match copies seqLength + 1
                // bytes. Each copied byte is also written back into the ring, so a match that
                // overlaps its own output repeats recent bytes.
                byte b = buff[seqStart + readBytes & bufferSize - 1];
                buff[buffPos++] = b;
                out.write(b);
                pos++;
                buffPos &= bufferSize - 1;
                readBytes++;
                decompressedBytes++;
                continue;
            }
            // 高位 0xff00 作为计数哨兵，8 个标志位用完后读入新的标志字节
            if (((flagBits >>>= 1) & 0x100) == 0) {
                int ch;
                if ((ch = in.read()) == -1) {
                    break;
                }
                // Example: flag byte 0x05 becomes 0xff05. After eight shifts only 0xff is left,
                // bit 8 is clear, and the next flag byte is read. flagBits starts at 0, so the
                // first pass reads one at once.
                flagBits = ch | 0xff00;
            }
            // A set flag bit means one literal byte; a clear bit means a two-byte back reference.
            if ((flagBits & 1) == 1) {
                int ch;
                if ((ch = in.read()) != -1) {
                    buff[buffPos++] = (byte) ch;
                    buffPos &= bufferSize - 1;
                    out.write((byte) ch);
                    pos++;
                    decompressedBytes++;
                    state = 1;
                    continue;
                }
            } else {
                int low;
                int high;
                if ((low = in.read()) != -1 && (high = in.read()) != -1) {
                    // The offset takes 12 bits: the first byte plus the high nibble of the second.
                    // The low nibble is the length minus 2. For example, bytes 0x10 and 0x23 give
                    // seqStart 0x210 (528) and seqLength 5, which copies 6 bytes.
                    seqStart = low | (high & 0xf0) << 4;
                    seqLength = (high & 0xf) + minMatchLen;
                    readBytes = 0;
                    state = 2;
                    continue;
                }
            }
            // Running out of input in the middle of a literal or a reference also ends decoding.
            break;
        }
        if (decompressedBytes == 0) {
            return -1;
        }
        return decompressedBytes;
    }

    /**
     * Each name is loaded into its own slot, and a failed load leaves null there. The data is
     * loaded after the images and applied to this instance.
     */
    public SpriteSheet(String imageName[], String dataName) {
        images = new Image[imageName.length];
        for (int i = 0; i < imageName.length; i++) {
            images[i] = null;
            images[i] = SpriteSheet.loadImage(imageName[i], "");
        }
        data = loadData(dataName);
        applyData(data);
    }

    public SpriteSheet(String imageName, String dataName) {
        images = new Image[1];
        images[0] = SpriteSheet.loadImage(imageName, "");
        data = loadData(dataName);
        applyData(data);
    }

    /**
     * With null data every field keeps its default. Otherwise frames needs at least one entry:
     * bounds, boundsWidth and boundsHeight come from frame 0's attackBox, and originX and originY
     * from its bodyBox width and height. The array fields take the LevelData arrays by reference.
     */
    public void applyData(LevelData data) {
        if (data != null) {
            groupCount = data.groupCount;
            indices = data.groupSizes;
            cells = data.groupBoxes;
            frameCount = data.frameCount;
            frames = data.frames;
            animCount = data.trackCount;
            anims = data.tracks;
            unitCount = data.spawnX;
            unitSize = data.spawnY;
            bounds.x = frames[0].attackBox.x;
            bounds.y = frames[0].attackBox.y;
            bounds.width = frames[0].attackBox.width;
            bounds.height = frames[0].attackBox.height;
            boundsWidth = frames[0].attackBox.width;
            boundsHeight = frames[0].attackBox.height;
            originX = frames[0].bodyBox.width;
            originY = frames[0].bodyBox.height;
        }
    }

    /**
     * 绘制当前帧的所有绘制命令（根据 drawList 中的每一项）。
     * 包含 clip、变换（旋转/镜像）等处理。
     */
    public void paint(Graphics g, int ox, int oy) {
        // A finished animation draws nothing, and neither does a sheet before the first update
        // sets drawList.
        if (animDone) {
            return;
        }
        // Any exception, such as an image or cell index out of range, is printed and skips the
        // rest of this frame's parts.
        try {
            if (drawList != null && images != null) {
                // ids selects the image, cellIds the cell, transforms the transform, and offsetXs and
                // offsetYs the offset from (ox, oy).
                for (int i = 0; i < drawList.count; i++) {
                    short imageId = drawList.ids[i];
                    short cellId = drawList.cellIds[i];
                    Rect rect = cells[imageId][cellId];
                    g.setClip(ox + drawList.offsetXs[i], oy + drawList.offsetYs[i], rect.width, rect.height);
                    drawTransformed(g,
                                    images[imageId],
                                    rect.x, rect.y,
                                    rect.width, rect.height,
                                    drawList.transforms[i],
                                    ox + drawList.offsetXs[i],
                                    oy + drawList.offsetYs[i]);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static void drawTransformed(Graphics g,
                                       Image image,
                                       int srcX,
                                       int srcY,
                                       int srcW,
                                       int srcH,
                                       int transform,
                                       int destX,
                                       int destY) {
        // MIDP transforms 4 to 7 include a 90-degree turn, so the clip swaps width and height to
        // fit the turned cell; transforms 0 to 3 keep them. Afterwards the clip is reset to the
        // full 240 x 320 screen.
        if (transform < 4) {
            g.setClip(destX, destY, srcW, srcH);
            g.clipRect(destX, destY, srcW, srcH);
        } else {
            g.setClip(destX, destY, srcH, srcW);
            g.clipRect(destX, destY, srcH, srcW);
        }
        GraphicsUtil.drawRegionSafe(g, image, srcX, srcY, srcW, srcH, transform, destX, destY);
        g.setClip(0, 0, 240, 320);
    }

    /**
     * 推进动画帧（按 ticksPerFrame 调整速度）。
     * 负责循环处理与 animation 的结束判断。
     */
    public void update() {
        // The animation is looked up again on each call, so a new setAnimIndex takes effect here,
        // though frameIndex is not reset.
        selectAnimation(currentAnimIndex);
        if (currentAnim != null) {
            if (frameIndex < currentAnim.data.length) {
                cellIndex = currentAnim.data[frameIndex];
                drawList = frames[cellIndex];
                animLength = currentAnim.size;
            }
            tickCounter++;
            // ticksPerFrame must be nonzero; with 3, the step advances on every third call.
            if (tickCounter % ticksPerFrame == 0) {
                frameIndex++;
                tickCounter = 0;
                animDone = false;
            }
            if (frameIndex >= currentAnim.size) {
                // A loopsLeft of -1 repeats the animation forever. Any other value counts extra
                // passes: with 2 the animation plays three times. Then frameIndex is parked at
                // size and animDone is set, which stops paint, and each later call ends by setting
                // it again.
                if (loopsLeft == -1) {
                    resetFrame();
                } else {
                    loopsLeft--;
                    if (loopsLeft < 0) {
                        loopsLeft = 0;
                        frameIndex = (byte) currentAnim.size;
                        animDone = true;
                    } else {
                        resetFrame();
                    }
                }
            }
        }
    }

    /**
     * 设置当前动画索引（越界时取 0）。
     * @param animIndex 动画索引
     */
    public void setAnimIndex(int animIndex) {
        // Only the index is stored. A value out of range selects animation 0, as selectAnimation
        // also does.
        if (animIndex >= 0 && animIndex < anims.length) {
            currentAnimIndex = (byte) animIndex;
        } else {
            currentAnimIndex = 0;
        }
    }

    /**
     * 选择动画（设置 currentAnim）。确保索引在合法范围内。
     * @param animIndex 动画索引
     */
    public void selectAnimation(int animIndex) {
        // With no animations loaded, currentAnim keeps its previous value.
        if (anims == null) {
            return;
        }
        if (animIndex < 0 || animIndex >= anims.length) {
            animIndex = 0;
        }
        currentAnim = anims[animIndex];
    }

    /**
     * 重置帧索引到动画起始位置（处理 startFrame 边界）。
     */
    private void resetFrame() {
        // startFrame is clamped to size. A start that is too large therefore lands past the last
        // step, and the next update ends the pass at once.
        if (startFrame >= currentAnim.size) {
            startFrame = (byte) currentAnim.size;
        }
        frameIndex = startFrame;
    }

    /**
     * 释放图片与帧数据等资源。
     */
    public void release() {
        // data is static, so this also drops the table that other instances share.
        data = null;
        drawList = null;
        currentAnim = null;
        GameCanvas.clearMatrix(cells);
        GameCanvas.clearArray(frames);
        GameCanvas.clearArray(anims);
        GameCanvas.clearArray(images);
    }
}
