package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.SequenceInputStream;

/**
 * The rules the jobs rest on, run inside the MIDlet class loader like the jobs.
 */
public class Rules {

    /** 'a', 'b' as literals, then a reference to them 5 long that overlaps its own output. */
    static final byte[] LZSS = {0x03, 'a', 'b', (byte) 0xEE, (byte) 0xF2};

    /** The pak index (length, name, 13) finds each entry; an entry with the normal header is LZSS-decoded. */
    public static void pakIndexAndLzss() throws Exception {
        ByteArrayOutputStream index = new ByteArrayOutputStream();
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        String[] names = {"a.txt", "b.bin"};
        // The second entry is the 4-byte FORMAT_NORMALRES header followed by the compressed bytes.
        byte[][] entries = {"hello".getBytes(), new byte[4 + LZSS.length]};
        System.arraycopy(ResourcePack.FORMAT_NORMALRES, 0, entries[1], 0, 4);
        System.arraycopy(LZSS, 0, entries[1], 4, LZSS.length);
        for (int i = 0; i < 2; i++) {
            // Each index entry is a 4-byte big-endian length, then the name, then byte 13 as
            // terminator.
            writeInt(index, entries[i].length);
            index.write(names[i].getBytes());
            index.write(13);
            data.write(entries[i]);
        }
        ByteArrayOutputStream pak = new ByteArrayOutputStream();
        // Header: total length (12 header bytes + index + data), then index size, then entry
        // count.
        writeInt(pak, 12 + index.size() + data.size());
        writeInt(pak, index.size());
        writeInt(pak, 2);
        index.writeTo(pak);
        data.writeTo(pak);
        // The path names no real pak. readPack is fed the bytes directly.
        ResourcePack pack = new ResourcePack("/none.pak");
        pack.readPack(new ByteArrayInputStream(pak.toByteArray()));
        assertTrue(pack.loaded);
        assertEquals("hello", new String(pack.getEntryBytes("/a.txt")));
        // Five compressed bytes expand to seven characters: two literals plus a five-long copy
        // that overlaps its own output.
        assertEquals("abababa", new String(pack.getEntryBytes("/b.bin")));
        // A missing name gives index -1 and a null stream.
        assertEquals(-1, pack.indexOf("/c.bin"));
        assertNull(pack.openStream("/c.bin"));
        // a stream that hands the pack over in two reads, the second for its last 3 bytes
        byte[] bytes = pak.toByteArray();
        ResourcePack split = new ResourcePack("/none.pak");
        split.readPack(new SequenceInputStream(new ByteArrayInputStream(bytes, 0, bytes.length - 3),
                new ByteArrayInputStream(bytes, bytes.length - 3, 3)));
        assertEquals("abababa", new String(split.getEntryBytes("/b.bin")));

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // decompressLzss returns the number of bytes written, 7 here. On empty input it returns
        // -1.
        assertEquals(7, SpriteSheet.decompressLzss(new ByteArrayInputStream(LZSS), out, 0, 1));
        assertEquals("abababa", new String(out.toByteArray()));
        assertEquals(-1, SpriteSheet.decompressLzss(new ByteArrayInputStream(new byte[0]), new ByteArrayOutputStream(), 0, 1));

        // the shipped paks: menu.pak holds its 22 pictures, number.png 11 glyphs wide
        ResourcePack menu = new ResourcePack("/pak_240/menu.pak");
        assertTrue(menu.ok && menu.loaded);
        // The width divides by 11, matching the 11 glyphs drawDigits expects.
        assertEquals(0, menu.getImage("/number.png").getWidth() % 11);
        assertNull(menu.getImage("/nothing.png"));
    }

    static void writeInt(ByteArrayOutputStream out, int value) {
        // Big-endian, high byte first. ByteArrayOutputStream.write keeps only the low 8 bits of
        // each call.
        out.write(value >>> 24);
        out.write(value >>> 16);
        out.write(value >>> 8);
        out.write(value);
    }

    /** Wrapping breaks at a newline (dropped) and where the width is reached (that character starts the next line). */
    public static void textWrapping() throws Exception {
        assertArrayEquals(new String[] {"ab", "cd"}, FontHolder.wrapText("ab\ncd", 1000));
        assertArrayEquals(new String[] {"ab", "cd"}, GameCanvas.wrapText("ab\ncd", 1000));
        assertArrayEquals(new String[] {"ab", "cd"}, DeviceDownloadScreen.wrapText("ab\ncd", 1000));
        assertEquals(0, FontHolder.wrapText("", 100).length);
        // A lone newline gives two empty lines. An empty string gives none from FontHolder but one
        // empty line from DeviceDownloadScreen.
        assertArrayEquals(new String[] {"", ""}, FontHolder.wrapText("\n", 100));
        assertArrayEquals(new String[] {""}, DeviceDownloadScreen.wrapText("", 100));
        String text = "一二三四五六七八九十一二三四五六七八九十一二三四五六七八九十";
        // Seven character widths. Each line must be strictly narrower, so a line holds 6
        // characters.
        int width = FontHolder.font.charWidth('一') * 7;
        String[] lines = FontHolder.wrapText(text, width);
        assertArrayEquals(lines, GameCanvas.wrapText(text, width));
        StringBuffer joined = new StringBuffer();
        for (int i = 0; i < lines.length; i++) {
            assertTrue(FontHolder.font.stringWidth(lines[i]) < width);
            joined.append(lines[i]);
        }
        // Joining the lines gives back the text, so wrapping without newlines drops nothing.
        assertEquals("nothing lost", text, joined.toString());
        assertEquals(6, lines[0].length());
        assertEquals(6, lines[1].length());
    }

    /** The lane guides' slopes: lane 0 runs (80,155) to (15,290), -207; equal x throws. */
    public static void laneSlope() throws Exception {
        // Equals 100 × dy / dx truncated toward zero: 100 × 135 / -65 = -207.7, so -207. dx = 0
        // divides by zero.
        assertEquals(-207, MathUtil.slopePercent(80, 155, 15, 290));
        assertEquals(-385, MathUtil.slopePercent(105, 155, 70, 290));
        assertEquals(385, MathUtil.slopePercent(135, 155, 170, 290));
        assertEquals(33, MathUtil.slopePercent(0, 0, 3, 1));
        try {
            MathUtil.slopePercent(1, 0, 1, 5);
            fail();
        } catch (ArithmeticException expected) {
        }
    }

    /** One song's results from this level, experience, multiplier and score. */
    static void results(int level, int experience, int bonusStage, int score) {
        // Sets the inputs computeStats reads, then runs it.
        ResultScreen.level = level;
        ResultScreen.experience = experience;
        ResultScreen.bonusStage = bonusStage;
        RhythmGameScreen.score = score;
        GameScreen.computeStats();
    }

    /** Experience: points (doubled once bought) / 10, carried through each level's cost; the title follows the level. */
    public static void experienceAndLevelUp() throws Exception {
        // 600 points / 10 = 60 experience. 150 + 60 = 210 passes level 1's 200, leaving 10 at
        // level 2.
        results(1, 150, 1, 600);
        assertEquals(60, GameScreen.bonus);
        assertEquals(2, ResultScreen.level);
        assertEquals(10, ResultScreen.experience);
        assertEquals(0, ResultScreen.titleRow);
        assertEquals(ResultScreen.getUltimateLength(), ResultScreen.ultimateLength);
        assertTrue("the ultimate grows with the level", ResultScreen.getUltimateLength() > 10);

        // 5000 doubled is 10000 points, which gives 1000 experience.
        results(1, 0, 2, 5000);
        assertEquals(10000, GameScreen.points);
        assertEquals(1000, GameScreen.bonus);
        // 200 + 300 + 400 for levels 1 to 3, 100 left at level 4
        assertEquals(4, ResultScreen.level);
        assertEquals(100, ResultScreen.experience);
        assertEquals(0, ResultScreen.titleRow);

        // 9 points give 0 experience, so level 1 gets no title.
        results(1, 0, 1, 9);
        assertEquals(1, ResultScreen.level);
        assertEquals(-1, ResultScreen.titleRow);
    }

    /** SMS counts per purchase (1, 2, 1, 1, 1) and the bits a paid purchase sets. */
    public static void purchaseBits() throws Exception {
        // needSendTimes expected for oldState 0 through 4.
        int[] need = {1, 2, 1, 1, 1};
        for (int state = 0; state < 5; state++) {
            BuyMenu.oldState = state;
            BuyMenu.updateSendCounts();
            assertEquals(need[state], BuyMenu.needSendTimes);
        }
        BuyMenu.purchaseFlags = 0;
        BuyMenu.fiveKeyModeEnabled = false;
        BuyMenu.menuState = BuyMenu.STATE_BUY_CURRENT_SONG;
        BuyMenu menu = new BuyMenu();
        // With oldState 0 and startLevel 3, a sent SMS sets only bit 5 of purchaseFlags.
        GameCanvas.startLevel = 3;
        BuyMenu.oldState = 0;
        menu.onResult(true);
        assertEquals(1 << 5, BuyMenu.purchaseFlags);
        // A sent SMS with oldState 4 enables the five-key mode.
        BuyMenu.oldState = 4;
        menu.onResult(true);
        assertTrue(BuyMenu.fiveKeyModeEnabled);
        BuyMenu.oldState = 2;
        // A failed send leaves purchaseFlags unchanged.
        menu.onResult(false);
        assertEquals("an unsent SMS buys nothing", 1 << 5, BuyMenu.purchaseFlags);
        menu.release();
    }

    /** The rankings reply splits on "#|" into rows and each row on '|' into score and name. */
    public static void rankingsSplit() throws Exception {
        assertArrayEquals(new String[] {"900|甲", "500|乙"}, SmsSender.splitByString("900|甲#|500|乙", "#|"));
        // A trailing separator adds no empty row.
        assertArrayEquals(new String[] {"900|甲"}, SmsSender.splitByString("900|甲#|", "#|"));
        assertEquals(0, SmsSender.splitByString("", "#|").length);
        assertArrayEquals(new String[] {"900", "甲"}, SmsSender.splitByChar("900|甲", '|'));
        // An empty name is kept as the second piece.
        assertArrayEquals(new String[] {"500", ""}, SmsSender.splitByChar("500|", '|'));
    }
}
