import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Rewrites the palette of an indexed-colour PNG so one picture serves several bikes.
 */
public final class ImageRecolor {
    private static int[] crcTable;

    private ImageRecolor() {
    }

    /**
     * Returns a copy of the PNG with the first palette.length PLTE entries set to the given
     * 0xRRGGBB values and the chunk's CRC recomputed. Entries past the PLTE's end are ignored;
     * a PNG without PLTE comes back unchanged.
     */
    static byte[] recolor(byte[] png, int[] palette) {
        // The work is done on a copy, so the caller's bytes are left as they are.
        byte[] out = new byte[png.length];
        System.arraycopy(png, 0, out, 0, png.length);
        // Chunks follow the 8-byte signature: length, type, data, CRC.
        for (int pos = 8; pos + 12 <= out.length; ) {
            int length = readInt(out, pos);
            // A length with its top bit set reads as negative. A chunk that runs past the end
            // stops the walk and returns the copy as it is.
            if (length < 0 || pos + 12 + length > out.length) {
                break;
            }
            if (out[pos + 4] == 'P' && out[pos + 5] == 'L' && out[pos + 6] == 'T' && out[pos + 7] == 'E') {
                // Each entry is 3 bytes. For example, a 48-byte PLTE holds 16 entries, and a
                // longer palette array is cut to 16.
                int entries = Math.min(palette.length, length / 3);
                for (int i = 0; i < entries; ++i) {
                    // The casts keep the low 8 bits of each shift, so 0x123456 is written as 0x12,
                    // 0x34, 0x56.
                    out[pos + 8 + i * 3] = (byte)(palette[i] >> 16);
                    out[pos + 9 + i * 3] = (byte)(palette[i] >> 8);
                    out[pos + 10 + i * 3] = (byte)palette[i];
                }
                // The CRC covers the 4 type bytes and the data, starting at the type and running
                // length + 4 bytes.
                int crc = crc(out, pos + 4, length + 4);
                // The CRC is stored big-endian right after the data.
                out[pos + 8 + length] = (byte)(crc >>> 24);
                out[pos + 9 + length] = (byte)(crc >>> 16);
                out[pos + 10 + length] = (byte)(crc >>> 8);
                out[pos + 11 + length] = (byte)crc;
                // Only the first PLTE is rewritten.
                break;
            }
            // The next chunk starts 12 + length bytes on.
            pos += 12 + length;
        }
        return out;
    }

    /**
     * Reads a resource to its end and closes it: available() and one read() may give less than
     * the whole file.
     */
    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] chunk = new byte[512];
        int count;
        while ((count = in.read(chunk)) != -1) {
            bytes.write(chunk, 0, count);
        }
        in.close();
        return bytes.toByteArray();
    }

    private static int readInt(byte[] b, int pos) {
        return (b[pos] & 0xFF) << 24 | (b[pos + 1] & 0xFF) << 16 | (b[pos + 2] & 0xFF) << 8 | b[pos + 3] & 0xFF;
    }

    // CRC-32 as PNG defines it (polynomial 0xEDB88320), over the chunk's type and data.
    static int crc(byte[] b, int offset, int length) {
        // The table is built on first use. Two threads building it at once would both build the
        // same table.
        if (crcTable == null) {
            int[] table = new int[256];
            for (int n = 0; n < 256; ++n) {
                int c = n;
                for (int k = 0; k < 8; ++k) {
                    c = (c & 1) != 0 ? 0xEDB88320 ^ (c >>> 1) : c >>> 1;
                }
                table[n] = c;
            }
            crcTable = table;
        }
        // PNG's CRC starts with all bits set and inverts the result.
        int c = 0xFFFFFFFF;
        for (int i = offset; i < offset + length; ++i) {
            // Masking with 0xFF turns the sign-extended byte into a table index from 0 to 255.
            c = crcTable[(c ^ b[i]) & 0xFF] ^ (c >>> 8);
        }
        return c ^ 0xFFFFFFFF;
    }
}
