/*
 * Tests ImageRecolor on PNGs built in memory: chunk and png write a signature, IHDR, an optional
 * PLTE and IEND byte by byte. The tests then read the recoloured bytes at fixed offsets, which
 * hold because IHDR always takes 25 bytes after the 8-byte signature.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.zip.CRC32;

import org.junit.Test;

public class RecolorTest {
    /**
     * Writes one PNG chunk: the big-endian length of the data alone, then type and data, then a
     * CRC32 over type and data but not over the length.
     */
    private static void chunk(DataOutputStream out, String type, byte[] data) throws IOException {
        byte[] typed = new byte[4 + data.length];
        System.arraycopy(type.getBytes("ISO-8859-1"), 0, typed, 0, 4);
        System.arraycopy(data, 0, typed, 4, data.length);
        CRC32 crc = new CRC32();
        crc.update(typed);
        out.writeInt(data.length);
        out.write(typed);
        out.writeInt((int)crc.getValue());
    }

    // signature, IHDR, the given PLTE entries (none: no PLTE), IEND
    private static byte[] png(int entries) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.write(new byte[] {(byte)0x89, 'P', 'N', 'G', 13, 10, 26, 10});
        // Width 1, height 1, bit depth 8, colour type 3, so the image is indexed through a
        // palette.
        chunk(out, "IHDR", new byte[] {0, 0, 0, 1, 0, 0, 0, 1, 8, 3, 0, 0, 0});
        if (entries > 0) {
            chunk(out, "PLTE", new byte[entries * 3]);
        }
        chunk(out, "IEND", new byte[0]);
        return bytes.toByteArray();
    }

    @Test
    public void crcIsPngs() {
        // IEND's CRC, as every PNG ends
        assertEquals(0xAE426082, ImageRecolor.crc("IEND".getBytes(), 0, 4));
    }

    @Test
    public void recolorRewritesThePaletteAndItsCrc() throws IOException {
        byte[] recoloured = ImageRecolor.recolor(png(2), new int[] {0x102030, 0x405060});
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        chunk(new DataOutputStream(bytes), "PLTE", new byte[] {0x10, 0x20, 0x30, 0x40, 0x50, 0x60});
        byte[] plte = bytes.toByteArray();
        // PLTE starts at 33, which is 8 for the signature plus 4+4+13+4 for IHDR. The whole chunk,
        // CRC included, must equal one built from the colours as red, green and blue bytes.
        assertArrayEquals(plte, Arrays.copyOfRange(recoloured, 33, 33 + plte.length));
        assertEquals(png(2).length, recoloured.length);
    }

    @Test
    public void aLongerPaletteOrNoPlteLeavesTheFileWhole() throws IOException {
        byte[] recoloured = ImageRecolor.recolor(png(1), new int[] {0x102030, 0x405060});
        byte[] expected = png(1);
        // Byte 41 is 33 plus PLTE's length and type fields. Only this one entry is rewritten,
        // because the second colour has no slot.
        expected[41] = 0x10;
        expected[42] = 0x20;
        expected[43] = 0x30;
        CRC32 crc = new CRC32();
        // Offsets 37 to 43 are the type and three data bytes, the span the CRC covers. The CRC
        // sits big-endian at 44 to 47, and the masks stop sign extension.
        crc.update(expected, 37, 7);
        assertEquals((int)crc.getValue(), (recoloured[44] & 0xFF) << 24 | (recoloured[45] & 0xFF) << 16 | (recoloured[46] & 0xFF) << 8 | recoloured[47] & 0xFF);
        assertArrayEquals(Arrays.copyOfRange(expected, 0, 44), Arrays.copyOfRange(recoloured, 0, 44));
        assertArrayEquals(Arrays.copyOfRange(expected, 48, expected.length), Arrays.copyOfRange(recoloured, 48, expected.length));
        assertArrayEquals(png(0), ImageRecolor.recolor(png(0), new int[] {0x102030}));
    }
}
