/*
 * Robolectric checks of helper code against Java's own libraries: a key-value store keeps one row
 * per key, the PNG encoder's output decodes back to the pixels given, palette recolouring blends
 * PLTE entries toward a colour, and the CRC, UTF-8 and random-number helpers give expected
 * results. The private chunk reader walks a PNG's chunks and asserts each CRC as it goes, so every
 * test that reads a chunk also proves the chunks before it are well formed.
 */
package com.vellafen.birdzappremium;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.zenlelor.utils.DatabaseManager;

import java.awt.image.BufferedImage;
import java.awt.image.IndexColorModel;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;
import java.util.zip.Inflater;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest
{
	@Test
	public void keyValueStoreKeepsOneRowAKey()
	{
		DatabaseManager store = new DatabaseManager(RuntimeEnvironment.getApplication(), "BZDB");
		// The second insert for the same key replaces the first, so the read gives "true".
		store.insertOrReplace("freemium", "false");
		store.insertOrReplace("freemium", "true");
		assertEquals("true", store.getValueForKey("freemium"));
		assertNull(store.getValueForKey("absent"));
		// delete returns the number of rows removed: 1 for the existing key, then 0 once it is
		// gone.
		assertEquals(1, store.delete("freemium"));
		assertEquals(0, store.delete("freemium"));
		assertNull(store.getValueForKey("freemium"));
		store.close();
	}

	@Test
	public void pngHoldsThePixelsGiven() throws Exception
	{
		int[] pixels = new int[300 * 120]; // 120 rows of 901 bytes need two stored blocks
		for (int i = 0; i < pixels.length; i++)
			pixels[i] = i * 0x01030507;
		for (boolean alpha : new boolean[] {false, true}) {
			byte[] png = Shared.createPngDataStructure(pixels, 300, alpha);
			Inflater inflater = new Inflater();
			inflater.setInput(chunk(png, "IDAT"));
			// The inflated size is one filter byte plus 3 or 4 bytes a pixel on each row: 120 ×
			// 901 = 108120 without alpha, 120 × 1201 = 144120 with it.
			assertEquals(120 * (1 + 300 * (alpha ? 4 : 3)), inflater.inflate(new byte[png.length]));
			assertTrue(inflater.finished()); // the Adler-32 matched
			BufferedImage image = ImageIO.read(new ByteArrayInputStream(png));
			for (int i = 0; i < pixels.length; i++)
				assertEquals(alpha ? pixels[i] : pixels[i] | 0xFF000000, image.getRGB(i % 300, i / 300));
		}
		Bitmap bitmap = Shared.createRGBImage(pixels, 300, true);
		assertEquals(300, bitmap.getWidth());
		assertEquals(120, bitmap.getHeight());
	}

	@Test
	public void paletteMovesTowardTheColour() throws Exception
	{
		// Two palette entries, (100,0,255) and (200,0,10); the target 0xC80064 is (200,0,100).
		IndexColorModel colours = new IndexColorModel(8, 2, new byte[] {100, (byte) 200}, new byte[] {0, 0}, new byte[] {(byte) 255, 10});
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(2, 1, BufferedImage.TYPE_BYTE_INDEXED, colours), "png", out);
		byte[] png = out.toByteArray();
		byte[] half = png.clone(), none = png.clone(), full = png.clone();
		// With weight 128 of 256 each channel moves halfway: red 100 → 150, blue 255 → 177 and 10
		// → 55, as the next assertions check.
		Shared.changeImagePalette(half, 0xC80064, 128);
		// Weight 0 must leave every byte, CRCs included, as it was.
		Shared.changeImagePalette(none, 0xC80064, 0);
		Shared.changeImagePalette(full, 0xC80064, 256);
		assertArrayEquals(new byte[] {(byte) 150, 0, (byte) 177, (byte) 200, 0, 55}, chunk(half, "PLTE"));
		assertArrayEquals(png, none);
		assertArrayEquals(new byte[] {(byte) 200, 0, 100, (byte) 200, 0, 100}, chunk(full, "PLTE"));
		// ImageIO reads the blended first entry, (150,0,177) opaque.
		assertEquals(0xFF9600B1, ImageIO.read(new ByteArrayInputStream(half)).getRGB(0, 0));

		// A truecolour PNG has no PLTE chunk, so recolouring leaves it byte for byte unchanged.
		byte[] rgb = Shared.createPngDataStructure(new int[] {0x123456}, 1, false);
		byte[] unchanged = rgb.clone();
		Shared.changeImagePalette(unchanged, 0xC80064, 128);
		assertArrayEquals(rgb, unchanged);
	}

	/** The data of a PNG's chunk of that type, after checking every chunk's CRC on the way. */
	private static byte[] chunk(byte[] png, String type)
	{
		// Skip the 8-byte PNG signature.
		ByteBuffer buffer = ByteBuffer.wrap(png, 8, png.length - 8);
		while (true) {
			// Each chunk is a 4-byte length, a 4-byte type, the data, then a CRC over type and
			// data.
			byte[] typeAndData = new byte[4 + buffer.getInt()];
			buffer.get(typeAndData);
			CRC32 crc = new CRC32();
			crc.update(typeAndData);
			// CRC32 gives an unsigned value in a long; the cast compares its low 32 bits.
			assertEquals((int) crc.getValue(), buffer.getInt());
			if (new String(typeAndData, 0, 4, StandardCharsets.US_ASCII).equals(type))
				return java.util.Arrays.copyOfRange(typeAndData, 4, typeAndData.length);
		}
	}

	@Test
	public void crcTextAndRandomNumbers()
	{
		byte[] first = "123456789".getBytes(), second = "abc".getBytes();
		CRC32 crc = new CRC32();
		crc.update(first);
		assertEquals((int) crc.getValue(), Shared.crc(first, 0, first.length));
		crc.update(second);
		// The two-argument form starts from a previous CRC, so chaining equals CRC32 over
		// "123456789abc".
		assertEquals((int) crc.getValue(), Shared.crc(second, Shared.crc(first, 0)));

		// Covers UTF-8 sequences of one, two, three and four bytes, the last from a surrogate
		// pair.
		String text = "A\u00e9\u20ac\ud83d\ude00z";
		byte[] utf8 = text.getBytes(StandardCharsets.UTF_8);
		assertEquals(text, Shared.decodeUTF8(utf8, utf8.length));

		for (int i = 0; i < 1000; i++) {
			// rnd(n) must stay in [0, n); rnd(0) gives 0.
			int value = Shared.rnd(7);
			assertTrue(value >= 0 && value < 7);
		}
		assertEquals(0, Shared.rnd(0));
	}
}
