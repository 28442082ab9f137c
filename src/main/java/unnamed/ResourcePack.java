/*
 * Loads a whole resource pack from the classpath into memory and serves its entries by name. The
 * pack is a 12-byte header of three big-endian ints, an index of length-plus-name records, then
 * one data block. parseIndex turns the index into parallel name, offset and length arrays that
 * indexOf searches. getImage decodes an entry straight into an Image. getEntryBytes copies an
 * entry and decompresses it with lzssDecompress when its 4-byte header matches FORMAT_NORMALRES,
 * and openStream wraps that result in a stream.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

public class ResourcePack
{
    /**
     * ok reports that reading finished without an exception escaping, and loaded reports that
     * readPack parsed the pack. An IOException inside readPack leaves ok true but loaded false.
     */
    public ResourcePack(final String path) {
        this.ok = false;
        this.loaded = false;
        try {
            // For a missing path the stream is null: readPack does nothing, close() throws, and
            // the catch leaves ok false.
            InputStream inputStream = "o".getClass().getResourceAsStream(path);
            this.readPack(inputStream);
            inputStream.close();
            inputStream = null;
            this.ok = true;
        }
        catch (Exception ex) {
        	
            this.ok = false;
        }
    }
    
    /**
     * Example: header ints 1000, 88 and 5 mean 88 index bytes describing 5 entries, followed by
     * 1000 − 88 − 12 = 900 data bytes. totalSize counts the header and the index too.
     */
    public void readPack(final InputStream inputStream) {
        byte[] b = null;
        if (inputStream != null) {
            try {
                final DataInputStream in = new DataInputStream(inputStream);
                b = new byte[4];
                in.readFully(b);
                this.totalSize = readInt(b);
                in.readFully(b);
                this.indexLength = readInt(b);
                in.readFully(b);
                this.entryCount = readInt(b);
                b = new byte[this.indexLength];
                in.readFully(b);
                this.parseIndex(b);
                this.data = new byte[this.totalSize - this.indexLength - 12];
                in.readFully(this.data);
                b = null;
                this.loaded = true;
                return;
            }
            catch (IOException ex) {
                this.loaded = false;
            }
        }
    }
    
    /**
     * Returns null for an unknown name. It also returns null when Image.createImage fails, after
     * printing the stack trace. The entry bytes are decoded as stored, with no format check.
     */
    public Image getImage(final String name) {
    	Image image=null;
        final int index = this.indexOf(name);
        if (index == -1) {
            return null;
        }
        try {
            image = Image.createImage(this.data, this.entryOffsets[index], this.entryLengths[index]);
        }
        catch (Exception ex) {
        	ex.printStackTrace();
        }
        return image;
    }
    
    /**
     * Returns null for an unknown name or any failure in getEntryBytes.
     */
    public InputStream openStream(final String name) {
        InputStream byteArrayInputStream = null;
        try {
            byteArrayInputStream = new ByteArrayInputStream(this.getEntryBytes(name));
        }
        catch (Exception ex) {
            byteArrayInputStream = null;
        }
        return byteArrayInputStream;
    }
    
    /**
     * The name must exist: indexOf gives -1 for an unknown name, and the array access throws
     * before the try block.
     */
    public byte[] getEntryBytes(final String name) {
        final int index = this.indexOf(name);
        byte[] bytes = new byte[this.entryLengths[index]];
        System.arraycopy(this.data, this.entryOffsets[index], bytes, 0, bytes.length);
        int format = 0;
        final ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(bytes);
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        try {
            final byte[] header = new byte[4];
            byteArrayInputStream.read(header);
            // Any difference in the first three header bytes marks the entry as format 1. If those
            // match, the fourth byte picks format 0 (the normal value), 2 (the compressed value)
            // or 1 (anything else).
            for (int i = 2; i >= 0; --i) {
                if (header[i] != ResourcePack.FORMAT_NORMALRES[i]) {
                    format = 1;
                }
            }
            if (format == 0 && header[3] != ResourcePack.FORMAT_NORMALRES[3]) {
                if (header[3] == ResourcePack.FORMAT_COMPRESSRES[3]) {
                    format = 2;
                }
                else {
                    format = 1;
                }
            }
            // Only format 0 is decompressed, starting after the 4-byte header. Formats 1 and 2
            // return the copied bytes unchanged, header included.
            if (format == 0) {
                lzssDecompress(byteArrayInputStream, byteArrayOutputStream, 0, 1);
                bytes = byteArrayOutputStream.toByteArray();
            }
            byteArrayInputStream.close();
            byteArrayOutputStream.close();
        }
        catch (Exception ex) {}
        return bytes;
    }
    
    /**
     * Decodes a stream of flag bytes, literals and two-byte back-references through a 4096-byte
     * sliding window. Output goes to the output stream. The return value is the number of bytes
     * written, or -1 when nothing was written. count and mode do not affect the output.
     */
    public static final int lzssDecompress(final ByteArrayInputStream byteArrayInputStream, final ByteArrayOutputStream byteArrayOutputStream, int count, final int mode) {
        final int windowSize = 4096;
        final int maxMatch = 18;
        final int threshold = 2;
        int state = 0;
        int flags = 0;
        int pos = 0;
        int matchIndex = 0;
        int matchLength = 0;
        int matchOffset = 0;
        final byte[] window = new byte[windowSize + maxMatch - 1];
        int total = 0;
        if (state == 0) {
            // The write position starts 18 bytes before the end of the 4096-byte window.
            pos = windowSize - maxMatch;
            flags = 0;
        }
        while (true) {
            // state 2: copying a back-reference out of the sliding window
            if (state == 2 && matchIndex <= matchLength) {
                // Copies matchLength + 1 bytes, 3 to 18, one per pass. Source and destination both
                // wrap through the 4095 mask, so a copy may overlap the bytes it is writing.
                final byte b = window[matchOffset + matchIndex & windowSize - 1];
                window[pos++] = b;
                byteArrayOutputStream.write(b);
                ++count;
                pos &= windowSize - 1;
                ++matchIndex;
                ++total;
                continue;
            }
            // flags keeps 0xFF00 above the current flag byte, and each shift brings one of those
            // ones into bit 8. Bit 8 therefore reads zero only after eight flags are used, which
            // is when the next flag byte is read. The first pass starts from 0, so it reads a flag
            // byte at once.
            if (((flags >>>= 1) & 0x100) == 0x0) {
                final int read;
                if ((read = byteArrayInputStream.read()) == -1) {
                    break;
                }
                flags = (read | 0xFF00);
            }
            // A set flag bit means one literal byte; a clear bit means a two-byte back-reference.
            // Running out of input in the middle of either item ends decoding.
            if ((flags & 0x1) == 0x1) {
                final int literal;
                if ((literal = byteArrayInputStream.read()) != -1) {
                    window[pos++] = (byte)literal;
                    pos &= windowSize - 1;
                    byteArrayOutputStream.write((byte)literal);
                    ++count;
                    ++total;
                    state = 1;
                    continue;
                }
            }
            else {
                int low;
                int high;
                if ((low = byteArrayInputStream.read()) != -1 && (high = byteArrayInputStream.read()) != -1) {
                    // The offset is 12 bits: the low byte plus the high nibble of the second byte.
                    // The length is its low nibble plus 2. For example, 0x34 then 0x52 give offset
                    // 0x534 = 1332 and matchLength 4, which copies 5 bytes.
                    matchOffset = (low | (high & 0xF0) << 4);
                    matchLength = (high & 0xF) + threshold;
                    matchIndex = 0;
                    state = 2;
                    continue;
                }
            }
            break;
        }
        if (total == 0) {
            return -1;
        }
        return total;
    }
    
    /**
     * The name is trimmed and converted with the platform default encoding. The first matching
     * entry wins, and -1 means no match.
     */
    public int indexOf(final String name) {
        final byte[] bytes = name.trim().getBytes();
        for (int i = 0; i < this.entryOffsets.length; ++i) {
            if (this.nameMatches(i, bytes)) {
                return i;
            }
        }
        return -1;
    }
    
    // the looked-up name carries one leading character that stored names lack
    private boolean nameMatches(final int entry, final byte[] name) {
        if (name.length - 1 != this.entryNames[entry].length) {
            return false;
        }
        int j = 1;
        while (j < name.length) {
            if (name[j] != this.entryNames[entry][j - 1]) {
                return false;
            }
            ++j;
        }
        return true;
    }
    
    /**
     * Records are separated by byte 13. Each record holds a 4-byte big-endian length and then the
     * name. Offsets are cumulative, so records must appear in the same order as their data. For
     * example, lengths 256 and 40 give offsets 0 and 256.
     */
    private void parseIndex(final byte[] index) {
        this.entryNames = new byte[this.entryCount][];
        this.entryOffsets = new int[this.entryCount];
        this.entryLengths = new int[this.entryCount];
        new String(index);
        int start = 0;
        int i = 0;
        int offset = 0;
        int count = 0;
        while (i < index.length) {
            if (index[i] == 13 || i == index.length - 1) {
                // A 13 that falls inside the four length bytes leaves four or fewer bytes since
                // start. It is therefore not treated as a separator, and start stays where it is.
                if (i - start - 4 > 0) {
                    this.entryLengths[count] = ((index[start] & 0xFF) << 24 | (index[start + 1] & 0xFF) << 16 | (index[start + 2] & 0xFF) << 8 | (index[start + 3] & 0xFF));
                    this.entryOffsets[count] = offset;
                    offset += this.entryLengths[count];
                    final int nameLength = i - start - 4;
                    this.entryNames[count] = new byte[nameLength];
                    for (int j = 0; j < nameLength; ++j) {
                        this.entryNames[count][j] = index[start + 4 + j];
                    }
                    start = i + 1;
                    ++count;
                }
            }
            ++i;
        }
    }
    
    /**
     * Big-endian; masking each byte with 0xFF stops sign extension. For example {0, 0, 1, 2} gives
     * 258.
     */
    public static int readInt(final byte[] bytes) {
        return (bytes[0] & 0xFF) << 24 | (bytes[1] & 0xFF) << 16 | (bytes[2] & 0xFF) << 8 | (bytes[3] & 0xFF);
    }
    
    public boolean ok = false;
    public boolean loaded = false;
    private int totalSize;
    private int indexLength;
    private int entryCount;
    private byte[][] entryNames;
    /**
     * Offsets are relative to the start of data, not to the pack file.
     */
    public int[] entryOffsets;
    private int[] entryLengths;
    public byte[] data;
    
    /**
     * Marker headers compared byte by byte in getEntryBytes to choose an entry's format.
     */
    public static final byte[] FORMAT_NORMALRES;
    public static final byte[] FORMAT_COMPRESSRES;
    
    static {
        FORMAT_NORMALRES = new byte[] { 10, 11, 12, 33 };
        FORMAT_COMPRESSRES = new byte[] { 10, 11, 12, 46 };
    }
}
