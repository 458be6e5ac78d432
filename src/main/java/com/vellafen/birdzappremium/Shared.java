package com.vellafen.birdzappremium;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public abstract class Shared
{
    static byte[] png_hdr = {(byte) 80, (byte) 76, (byte) 84, (byte) 69};
    static int prevRnd;
    public static int[] crcTable = new int[256];

    static
    {
        while (true)
        {
            prevRnd = (int) System.currentTimeMillis();
            // rnd() returns -1 only when the state is zero, and a zero state stays zero. Seeding
            // therefore retries with a fresh time.
            if (rnd() >= 0)
            {
                int n = 256;
                while (true)
                {
                    n--;
                    if (n < 0)
                    {
                        break;
                    }
                    int c = n;
                    int k = 8;
                    while (true)
                    {
                        k--;
                        if (k < 0)
                        {
                            break;
                        }
                        if ((c & 1) != 0)
                        {
                            // This builds a table-driven CRC-32 with the reflected polynomial
                            // 0xEDB88320, as PNG chunk CRCs use.
                            c = -306674912 ^ (c >>> 1);
                        } else
                        {
                            c >>>= 1;
                        }
                    }
                    crcTable[n] = c;
                }

                break;
            }
        }
    }

    public static int rnd()
    {
        prevRnd = (prevRnd * 125) % 2796203;
        return Math.abs(prevRnd) - 1;
    }

    /**
     * rnd(0) returns 0 instead of throwing.
     */
    public static int rnd(int upper)
    {
        if (upper < 1)
        {
            upper = 1;
        }
        return rnd() % upper;
    }

    public static void changeImagePalette(byte[] png, int color, int percent)
    {
        int i = 0;
        int pt = 0;
        int len = png.length;
        int[] mixCol = new int[3];
        int n = 3;
        while (true)
        {
            n--;
            if (n < 0)
            {
                break;
            }
            mixCol[n] = 255 & (color >> ((2 - n) << 3));
        }
        // locate the PLTE chunk tag
        while (pt < len)
        {
            int cur = pt;
            pt = cur + 1;
            if (png[cur] == png_hdr[i])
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
        // With no PLTE tag, or a tag that ends the array, png is left unchanged.
        if (pt >= len)
        {
            return;
        }
        // Bytes pt-6 and pt-5 are the low half of the big-endian chunk length that sits before the
        // tag, so only the low 16 bits of the length are used.
        int len2 = (255 & png[pt - 5]) + ((255 & png[pt - 6]) << 8);
        int pos = pt - 1;
        // The chunk CRC covers the tag plus the data, so it starts at the tag, not at the length.
        int crcStart = pt - 4;
        i = 0;
        while (true)
        {
            int len3 = len2 - 1;
            if (len2 <= 0)
            {
                break;
            }
            pos++;
            int value = 255 & png[pos];
            int next = i + 1;
            int mix = mixCol[i % 3];
            // Both branches move the channel toward the target by percent/256 of the gap. Value
            // 100, target 200, percent 128 gives 150; value 200, target 100 also gives 150.
            // Percent 0 leaves the value as it is, and 256 replaces it.
            if (value < mix)
            {
                int diff = mix - value;
                png[pos] = (byte) (value + ((diff * percent) >> 8));
                i = next;
                len2 = len3;
            } else
            {
                int diff2 = value - mix;
                png[pos] = (byte) (((256 - percent) * diff2 >> 8) + mix);
                i = next;
                len2 = len3;
            }
        }
        // This overwrites the chunk's old CRC, which sits right after the last palette byte.
        writeCrc(png, crcStart, pos + 1);
    }

    public static Bitmap createRGBImage(int[] data, int w, boolean alpha)
    {
        byte[] imageData = createPngDataStructure(data, w, alpha);
        BitmapFactory.Options theBtmpFactoryOpts = new BitmapFactory.Options();
        theBtmpFactoryOpts.inPreferredConfig = Bitmap.Config.ARGB_8888;
        return BitmapFactory.decodeByteArray(imageData, 0, imageData.length, theBtmpFactoryOpts);
    }

    public static byte[] createPngDataStructure(int[] data, int w, boolean alpha)
    {
        // signature + IHDR start, then the IEND chunk with its CRC at offset 16
        byte[] PNG_HEADER = {(byte) 137, (byte) 80, (byte) 78, (byte) 71, (byte) 13, (byte) 10, (byte) 26, (byte) 10, (byte) 0, (byte) 0, (byte) 0, (byte) 13, (byte) 73, (byte) 72, (byte) 68, (byte) 82, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 73, (byte) 69, (byte) 78, (byte) 68, (byte) 174, (byte) 66, (byte) 96, (byte) 130};
        // w must be positive; trailing pixels that do not fill a whole row are dropped.
        int ih = data.length / w;
        int nbCh = alpha ? 4 : 3;
        int lineLength = 1 + (w * nbCh);
        // This is rows per stored deflate block, so each block's 16-bit length stays at most
        // 65535. A row over 65535 bytes makes this zero, and the next line then divides by zero.
        int maxBlockSize = 65535 / lineLength;
        int nbBlocks = ((ih - 1) / maxBlockSize) + 1;
        // Two zlib header bytes, four Adler-32 bytes, five header bytes per stored block, then
        // every row with its filter byte.
        int size = 6 + (nbBlocks * 5) + (ih * lineLength);
        // The 57 fixed bytes are the signature, the whole IHDR chunk, the IDAT length, tag and
        // CRC, and the 12-byte IEND chunk.
        byte[] d = new byte[28 + size + 29];
        int i = 0;
        System.arraycopy(PNG_HEADER, 0, d, 0, 16);
        int pos2 = 16 + 1;
        d[16] = (byte) (w >> 24);
        int pos3 = pos2 + 1;
        d[pos2] = (byte) (w >> 16);
        int pos4 = pos3 + 1;
        d[pos3] = (byte) (w >> 8);
        int pos5 = pos4 + 1;
        d[pos4] = (byte) w;
        int pos6 = pos5 + 1;
        d[pos5] = (byte) (ih >> 24);
        int pos7 = pos6 + 1;
        d[pos6] = (byte) (ih >> 16);
        int pos8 = pos7 + 1;
        d[pos7] = (byte) (ih >> 8);
        int pos9 = pos8 + 1;
        d[pos8] = (byte) ih;
        int pos10 = pos9 + 1;
        d[pos9] = 8;
        int pos11 = pos10 + 1;
        d[pos10] = (byte) (alpha ? 6 : 2);
        int pos12 = pos11 + 1;
        d[pos11] = 0;
        d[pos12] = 0;
        d[pos12 + 1] = 0;
        // This is the CRC of "IHDR" and its 13 data bytes (offsets 12 to 28), written at 29..32,
        // and it returns 33.
        int pos13 = writeCrc(d, 12, pos12 + 2);
        int pos14 = pos13 + 1;
        d[pos13] = (byte) (size >> 24);
        int pos15 = pos14 + 1;
        d[pos14] = (byte) (size >> 16);
        int pos16 = pos15 + 1;
        d[pos15] = (byte) (size >> 8);
        int pos17 = pos16 + 1;
        d[pos16] = (byte) size;
        int pos18 = pos17 + 1;
        d[pos17] = 73;
        int pos19 = pos18 + 1;
        d[pos18] = 68;
        int pos20 = pos19 + 1;
        d[pos19] = 65;
        int pos21 = pos20 + 1;
        d[pos20] = 84;
        int pos22 = pos21 + 1;
        // 0x7801 is a multiple of 31, as the zlib header check requires.
        d[pos21] = 120;
        int pos23 = pos22 + 1;
        d[pos22] = 1;
        int s1 = 1;
        int s2 = 0;
        int pos24 = pos23;
        // image data as uncompressed deflate blocks
        while (true)
        {
            nbBlocks--;
            if (nbBlocks >= 0)
            {
                int pos25 = pos24 + 1;
                // BFINAL is set only on the last block; the type bits stay 0 for a stored block.
                d[pos24] = (byte) (nbBlocks != 0 ? 0 : 1);
                int nbl = ih > maxBlockSize ? maxBlockSize : ih;
                int len2 = nbl * lineLength;
                ih -= nbl;
                int pos26 = pos25 + 1;
                d[pos25] = (byte) len2;
                int pos27 = pos26 + 1;
                d[pos26] = (byte) (len2 >> 8);
                int pos28 = pos27 + 1;
                d[pos27] = (byte) (~len2);
                pos24 = pos28 + 1;
                d[pos28] = (byte) ((~len2) >> 8);
                int nbl2 = nbl;
                while (true)
                {
                    nbl2--;
                    if (nbl2 < 0)
                    {
                        break;
                    }
                    int dst = pos24 + 1;
                    d[pos24] = 0;
                    int k = w;
                    while (true)
                    {
                        k--;
                        if (k < 0)
                        {
                            break;
                        }
                        int pos29 = i + 1;
                        int rgb = data[i];
                        int pos30 = dst + 1;
                        d[dst] = (byte) (rgb >> 16);
                        int dst2 = pos30 + 1;
                        d[pos30] = (byte) (rgb >> 8);
                        int dst3 = dst2 + 1;
                        d[dst2] = (byte) rgb;
                        if (alpha)
                        {
                            dst = dst3 + 1;
                            d[dst3] = (byte) (rgb >> 24);
                        } else
                        {
                            dst = dst3;
                        }
                        i = pos29;
                    }
                    pos24 = dst;
                }
                // adler32 over the block just written
                while (true)
                {
                    len2--;
                    if (len2 < 0)
                    {
                        break;
                    }
                    // Adler-32 covers only row bytes, not block headers. Reducing mod 65521 at
                    // each step keeps both sums from overflowing.
                    s1 = ((d[(pos24 - len2) - 1] & 255) + s1) % 65521;
                    s2 = (s2 + s1) % 65521;
                }
            } else
            {
                int pos31 = pos24 + 1;
                // zlib stores Adler-32 big-endian, s2 before s1.
                d[pos24] = (byte) (s2 >> 8);
                int pos32 = pos31 + 1;
                d[pos31] = (byte) s2;
                int pos33 = pos32 + 1;
                d[pos32] = (byte) (s1 >> 8);
                int pos34 = pos33 + 1;
                d[pos33] = (byte) s1;
                // pos17 is the IDAT tag, so the CRC spans the tag and the data.
                int pos35 = writeCrc(d, pos17, pos34);
                System.arraycopy(PNG_HEADER, 16, d, pos35, 12);
                return d;
            }
        }
    }

    public static int crc(byte[] buf, int pos, int len)
    {
        int c = -1;
        while (true)
        {
            int len2 = len - 1;
            if (len <= 0)
            {
                return ~c;
            }
            int pos2 = pos + 1;
            c = crcTable[(buf[pos] ^ c) & 255] ^ (c >>> 8);
            len = len2;
            pos = pos2;
        }
    }

    /**
     * This continues a running CRC: pass 0 to start, or a prior result to extend it over another
     * buffer.
     */
    public static int crc(byte[] buf, int _crc)
    {
        int c = ~_crc;
        int i = -1;
        int n = buf.length;
        while (true)
        {
            i++;
            if (i >= n)
            {
                return ~c;
            }
            c = crcTable[(buf[i] ^ c) & 255] ^ (c >>> 8);
        }
    }

    /**
     * It writes the CRC of buf[pos, len) big-endian at len..len+3 and returns len+4, so the caller
     * must leave those four bytes free.
     */
    private static int writeCrc(byte[] buf, int pos, int len)
    {
        int crc = crc(buf, pos, len - pos);
        int pos2 = len + 1;
        buf[len] = (byte) (crc >> 24);
        int pos3 = pos2 + 1;
        buf[pos2] = (byte) (crc >> 16);
        int pos4 = pos3 + 1;
        buf[pos3] = (byte) (crc >> 8);
        int pos5 = pos4 + 1;
        buf[pos4] = (byte) crc;
        return pos5;
    }

    /**
     * A sequence that starts near maxSize reads past it. out cannot overflow, because each step
     * emits no more chars than the bytes it consumes; the spare char takes the second half of a
     * surrogate pair whose first byte is the last one before maxSize.
     */
    public static final String decodeUTF8(byte[] in, int maxSize)
    {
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
                char in2 = (char) (ch & 7);
                int ch2 = in[i + 1] & 255;
                char in3 = (char) ((in2 << 6) | ((char) (ch2 & 63)));
                int ch3 = in[i + 2] & 255;
                char in4 = (char) ((in3 << 6) | ((char) (ch3 & 63)));
                int ch4 = in[i + 3] & 255;
                // A four-byte sequence is a supplementary code point: a surrogate pair in Java.
                int codePoint = (in4 << 6) | (ch4 & 63);
                out[ptr] = Character.highSurrogate(codePoint);
                out[ptr + 1] = Character.lowSurrogate(codePoint);
                ptr += 2;
                i += 3;
            } else if ((ch >> 4) == 14)
            {
                char in5 = (char) (ch & 15);
                int ch5 = in[i + 1] & 255;
                char in6 = (char) ((in5 << 6) | ((char) (ch5 & 63)));
                int ch6 = in[i + 2] & 255;
                out[ptr] = (char) ((in6 << 6) | ((char) (ch6 & 63)));
                ptr++;
                i += 2;
            } else if ((ch >> 5) == 6)
            {
                char in7 = (char) (ch & 31);
                int ch7 = in[i + 1] & 255;
                out[ptr] = (char) ((in7 << 6) | ((char) (ch7 & 63)));
                ptr++;
                i++;
            }
            // Bytes 0x80-0xBF and 0xF8 and up match no branch and are skipped.
            i++;
        }
        return new String(out, 0, ptr);
    }
}
