/*
 * Static helpers build and patch PNG bytes, and also provide a small pseudo-random generator and a
 * UTF-8 decoder. createPngDataStructure turns an ARGB int array into a complete PNG with
 * uncompressed zlib data, which createRGBImage passes to BitmapFactory. changeImagePalette blends
 * a PNG's palette in place. Both rewrite chunk CRCs through writeCrc and crc, which read crcTable,
 * so the static initializer fills that table first and also seeds prevRnd, the state every rnd
 * call advances.
 */
package com.vellafen.birdzappremium;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public abstract class Shared
{
    static byte[] plte_tag = {80, 76, 84, 69};
    /**
     * Generator state; once it is 0 it stays 0, since 0 * 125 is 0.
     */
    static int prevRnd;
    public static int[] crcTable = new int[256];

    static
    {
        // rnd() is below 0 only when the state is 0, so this reseeds until the state is nonzero;
        // each test also advances the state once.
        do
        {
            prevRnd = (int) System.currentTimeMillis();
        } while (rnd() < 0);
        for (int n = 255; n >= 0; n--)
        {
            int c = n;
            for (int k = 0; k < 8; k++)
            {
                if ((c & 1) != 0)
                {
                    // This builds a table-driven CRC-32 with the reflected polynomial, as PNG
                    // chunk CRCs use.
                    c = 0xEDB88320 ^ (c >>> 1);
                } else
                {
                    c >>>= 1;
                }
            }
            crcTable[n] = c;
        }
    }

    /**
     * The product stays below 349,525,251, so it cannot overflow. Java's % keeps the sign of a
     * negative seed, which Math.abs folds away, so results range from -1 to 2796201.
     */
    public static int rnd()
    {
        prevRnd = (prevRnd * 125) % 2796203;
        return Math.abs(prevRnd) - 1;
    }

    public static int rnd(int upper)
    {
        if (upper < 1)
        {
            upper = 1;
        }
        return rnd() % upper;
    }

    /**
     * Blends each PLTE byte toward color (0xRRGGBB) by percent/256 and rewrites that chunk's CRC.
     * If the PLTE tag is never completed before the end, the array is left unchanged.
     */
    public static void changeImagePalette(byte[] png, int color, int percent)
    {
        int i = 0;
        int pt = 0;
        int len = png.length;
        int[] mixCol = new int[3];
        for (int n = 2; n >= 0; n--)
        {
            mixCol[n] = 255 & (color >> ((2 - n) << 3));
        }
        // locate the PLTE chunk tag
        while (pt < len)
        {
            if (png[pt++] == plte_tag[i])
            {
                i++;
            } else
            {
                i = 0;
            }
            if (i >= 4)
            {
                break;
            }
        }
        if (pt >= len)
        {
            return;
        }
        // Uses the low two bytes of the big-endian chunk length just before the tag; 00 00 00 30
        // gives 48 bytes, which is 16 RGB entries.
        int paletteLen = (255 & png[pt - 5]) + ((255 & png[pt - 6]) << 8);
        // pos starts on the last tag byte, so the pre-increment lands on the first palette byte.
        // The chunk CRC covers the tag and data, hence crcStart.
        int pos = pt - 1;
        int crcStart = pt - 4;
        i = 0;
        while (paletteLen-- > 0)
        {
            int value = 255 & png[++pos];
            int mix = mixCol[i++ % 3];
            // Both branches move value toward mix by about diff*percent/256: value 100, mix 200,
            // percent 128 gives 150, and value 200, mix 100 also gives 150. Percent 0 keeps the
            // byte and 256 replaces it with mix.
            if (value < mix)
            {
                int diff = mix - value;
                png[pos] = (byte) (value + ((diff * percent) >> 8));
            } else
            {
                int diff = value - mix;
                png[pos] = (byte) (((256 - percent) * diff >> 8) + mix);
            }
        }
        writeCrc(png, crcStart, pos + 1);
    }

    public static Bitmap createRGBImage(int[] data, int w, boolean alpha)
    {
        byte[] imageData = createPngDataStructure(data, w, alpha);
        BitmapFactory.Options theBtmpFactoryOpts = new BitmapFactory.Options();
        theBtmpFactoryOpts.inPreferredConfig = Bitmap.Config.ARGB_8888;
        return BitmapFactory.decodeByteArray(imageData, 0, imageData.length, theBtmpFactoryOpts);
    }

    /**
     * Lays out w-pixel rows of 0xAARRGGBB ints as an 8-bit RGB or RGBA PNG, using hand-built
     * stored deflate blocks.
     */
    public static byte[] createPngDataStructure(int[] data, int w, boolean alpha)
    {
        // signature + IHDR start, then the IEND chunk with its CRC at offset 16
        byte[] PNG_HEADER = {(byte) 137, 80, 78, 71, 13, 10, 26, 10, 0, 0, 0, 13, 73, 72, 68, 82, 0, 0, 0, 0, 73, 69, 78, 68, (byte) 174, 66, 96, (byte) 130};
        int ih = data.length / w;
        int nbCh = alpha ? 4 : 3;
        int lineLength = 1 + (w * nbCh);
        // A row is never split across stored blocks, whose 16-bit length caps them at 65535 bytes.
        // For example, w=10 with alpha gives 41-byte rows and 1598 rows per block, so 3000 rows
        // need 2 blocks.
        int maxBlockSize = 65535 / lineLength;
        int nbBlocks = ((ih - 1) / maxBlockSize) + 1;
        // The IDAT payload is 2 zlib header bytes, 4 Adler-32 bytes, 5 header bytes per block,
        // then the rows.
        int size = 6 + (nbBlocks * 5) + (ih * lineLength);
        // The 57 fixed bytes are the 8-byte signature, the 25-byte IHDR chunk, the IDAT length,
        // tag and CRC (12), and the 12-byte IEND chunk.
        byte[] d = new byte[28 + size + 29];
        int i = 0;
        System.arraycopy(PNG_HEADER, 0, d, 0, 16);
        int pos = 16;
        d[pos++] = (byte) (w >> 24);
        d[pos++] = (byte) (w >> 16);
        d[pos++] = (byte) (w >> 8);
        d[pos++] = (byte) w;
        d[pos++] = (byte) (ih >> 24);
        d[pos++] = (byte) (ih >> 16);
        d[pos++] = (byte) (ih >> 8);
        d[pos++] = (byte) ih;
        d[pos++] = 8;
        d[pos++] = (byte) (alpha ? 6 : 2);
        d[pos++] = 0;
        d[pos++] = 0;
        d[pos++] = 0;
        pos = writeCrc(d, 12, pos);
        d[pos++] = (byte) (size >> 24);
        d[pos++] = (byte) (size >> 16);
        d[pos++] = (byte) (size >> 8);
        d[pos++] = (byte) size;
        int idatTag = pos;
        d[pos++] = 73;
        d[pos++] = 68;
        d[pos++] = 65;
        d[pos++] = 84;
        // 0x7801 = 30721 = 31 * 991, which meets zlib's rule that the header is a multiple of 31.
        d[pos++] = 120;
        d[pos++] = 1;
        int s1 = 1;
        int s2 = 0;
        // image data as uncompressed deflate blocks
        while (--nbBlocks >= 0)
        {
            d[pos++] = (byte) (nbBlocks != 0 ? 0 : 1);
            int nbl = ih > maxBlockSize ? maxBlockSize : ih;
            int blockLen = nbl * lineLength;
            ih -= nbl;
            d[pos++] = (byte) blockLen;
            d[pos++] = (byte) (blockLen >> 8);
            d[pos++] = (byte) (~blockLen);
            d[pos++] = (byte) ((~blockLen) >> 8);
            while (--nbl >= 0)
            {
                d[pos++] = 0;
                for (int k = 0; k < w; k++)
                {
                    int rgb = data[i++];
                    d[pos++] = (byte) (rgb >> 16);
                    d[pos++] = (byte) (rgb >> 8);
                    d[pos++] = (byte) rgb;
                    if (alpha)
                    {
                        d[pos++] = (byte) (rgb >> 24);
                    }
                }
            }
            // adler32 over the block just written
            while (--blockLen >= 0)
            {
                // The index runs from the block's first row byte up to pos - 1, so block headers
                // stay out of the checksum, while s1 and s2 carry on across blocks.
                s1 = ((d[(pos - blockLen) - 1] & 255) + s1) % 65521;
                s2 = (s2 + s1) % 65521;
            }
        }
        d[pos++] = (byte) (s2 >> 8);
        d[pos++] = (byte) s2;
        d[pos++] = (byte) (s1 >> 8);
        d[pos++] = (byte) s1;
        // The CRC spans the IDAT tag and the data.
        pos = writeCrc(d, idatTag, pos);
        System.arraycopy(PNG_HEADER, 16, d, pos, 12);
        return d;
    }

    public static int crc(byte[] buf, int pos, int len)
    {
        int c = -1;
        while (len-- > 0)
        {
            c = crcTable[(buf[pos++] ^ c) & 255] ^ (c >>> 8);
        }
        return ~c;
    }

    /**
     * Complementing _crc restores the register, so crc(b2, crc(b1, 0)) equals the CRC of b1
     * followed by b2, and a _crc of 0 starts fresh.
     */
    public static int crc(byte[] buf, int _crc)
    {
        int c = ~_crc;
        for (int i = 0; i < buf.length; i++)
        {
            c = crcTable[(buf[i] ^ c) & 255] ^ (c >>> 8);
        }
        return ~c;
    }

    /**
     * Stores the CRC of buf[pos..len) big-endian at len and returns len + 4, which callers use as
     * the next write position.
     */
    private static int writeCrc(byte[] buf, int pos, int len)
    {
        int crc = crc(buf, pos, len - pos);
        buf[len++] = (byte) (crc >> 24);
        buf[len++] = (byte) (crc >> 16);
        buf[len++] = (byte) (crc >> 8);
        buf[len++] = (byte) crc;
        return len;
    }

    /**
     * A sequence that starts near maxSize reads past it. out cannot overflow, because each step
     * emits no more chars than the bytes it consumes; the spare char takes the second half of a
     * surrogate pair whose first byte is the last one before maxSize.
     */
    public static final String decodeUTF8(byte[] in, int maxSize)
    {
        // Bytes that start no recognized sequence produce no char, and continuation bytes are
        // masked to 6 bits without checking their top bits.
        char[] out = new char[maxSize + 1];
        int ptr = 0;
        int i = 0;
        while (i < maxSize)
        {
            int ch = in[i] & 255;
            if (ch <= 127)
            {
                out[ptr] = (char) ch;
                ptr++;
            } else if ((ch >> 3) == 30)
            {
                // A four-byte sequence is a supplementary code point: a surrogate pair in Java.
                int codePoint = ch & 7;
                codePoint = (codePoint << 6) | (in[i + 1] & 63);
                codePoint = (codePoint << 6) | (in[i + 2] & 63);
                codePoint = (codePoint << 6) | (in[i + 3] & 63);
                out[ptr] = Character.highSurrogate(codePoint);
                out[ptr + 1] = Character.lowSurrogate(codePoint);
                ptr += 2;
                i += 3;
            } else if ((ch >> 4) == 14)
            {
                // E2 82 AC gives (2 << 6) | 2 = 130, then (130 << 6) | 44 = 8364, which is U+20AC.
                int c = ((ch & 15) << 6) | (in[i + 1] & 63);
                out[ptr] = (char) ((c << 6) | (in[i + 2] & 63));
                ptr++;
                i += 2;
            } else if ((ch >> 5) == 6)
            {
                // C3 A9 gives (3 << 6) | 41 = 233, which is U+00E9.
                out[ptr] = (char) (((ch & 31) << 6) | (in[i + 1] & 63));
                ptr++;
                i++;
            }
            i++;
        }
        return new String(out, 0, ptr);
    }
}
