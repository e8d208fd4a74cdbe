/*
 * Reads packed image and palette data from a DataInputStream. readFrames returns each image's
 * palette-index bytes and keeps the widths and heights in the static cache, which getCache returns
 * until clearCache drops it. readPalette turns RGB bytes into ARGB4444 colours.
 */
import java.io.DataInputStream;

public final class ResourceReader {

	static byte[][] cache;

	/**
	 * Layout: a signed count byte, then count widths, then count heights, then each image's
	 * width*height bytes in order. Sizes are masked to 0-255, so a stored -1 means 255, while a
	 * count above 127 reads as negative and fails the array allocation.
	 */
	public static byte[][] readFrames(DataInputStream data) throws Exception {
		byte imgCount = data.readByte();
		cache = new byte[2][imgCount];
		byte[][] frames = new byte[imgCount][];
		for (byte j = 0; j < 2; j++) {
			data.readFully(cache[j]);
		}
		for (byte k = 0; k < imgCount; k++) {
			byte width = cache[0][k];
			byte height = cache[1][k];
			frames[k] = new byte[(width & 0xFF) * (height & 0xFF)];
			data.readFully(frames[k]);
		}
		return frames;
	}

	public static byte[][] getCache() {
		return cache;
	}

	public static void clearCache() {
		cache = new byte[0][0];
		cache = null;
		System.gc();
	}

	// Packs RGB triplets into ARGB4444; the entry at the given index becomes transparent
	private static short[] toPalette(byte[] data, byte special) {
		short[] pal = new short[data.length / 3];
		for (int m = 0; m < pal.length; m++) {
			int alpha = -1;
			int r = ((data[m * 3] & 0xFF) >> 4);
			int g = ((data[m * 3 + 1] & 0xFF) >> 4);
			int b = ((data[m * 3 + 2] & 0xFF) >> 4);
			if (m == special) {
				alpha = 0;
			}
			// alpha -1 shifted by 12 fills the top nibble, so opaque entries come out as 0xFxxx
			// after the short cast; the bytes 255, 128, 0 give 0xFF80.
			pal[m] = (short) ((alpha << 12) | (r << 8) | (g << 4) | b);
		}
		return pal;
	}

	/**
	 * Reads the transparent index byte, a short byte count and the RGB bytes; a count that is not
	 * a multiple of 3 leaves its last one or two bytes unused.
	 */
	public static short[] readPalette(DataInputStream data) throws Exception {
		byte specialIdx = data.readByte();
		byte dataLen[] = new byte[data.readShort()];
		data.readFully(dataLen);
		short[] palette;
		palette = toPalette(dataLen, specialIdx);
		return palette;
	}
}
