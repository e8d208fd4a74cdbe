/*
 * Loads a sprite animation from a resource and draws it with Nokia DirectGraphics. load fills
 * sequence, the per-frame params table and each frame's layers of image parts. draw shows the
 * current frame through drawPlain or drawFrame, then calls advance once that frame's duration in
 * params[6] has passed. On every draw, each part is rebuilt into a fresh ARGB4444 buffer by
 * mapping its palette indices through the given palette, using sizes rows 0 and 1 for width and
 * height. start rewinds the animation, and isFinished reports the end of a non-looping run.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

final class SpriteAnimator {

	byte[] sequence;
	short[][] params;
	short[][][] layers;
	long startTime;
	byte currentFrame;
	short frameWidth,
	 frameHeight;
	boolean finished;
	boolean looping;

	SpriteAnimator(String animPath, boolean loop) throws Exception {
		finished = false;
		this.looping = loop;
		load(animPath);
	}

	/**
	 * Stream layout: a frame-count byte, that many sequence bytes, then seven rows of big-endian
	 * shorts with one value per frame. Each frame then has a part-count byte followed by four
	 * rows: image index and transform code as signed bytes, joint x and y as shorts.
	 */
	private void load(String res) throws Exception {
		DataInputStream data = new DataInputStream(res.getClass().getResourceAsStream(res));
		byte frameCount = data.readByte();
		sequence = new byte[frameCount];
		data.readFully(sequence);
		params = new short[7][frameCount];
		for (byte idx = 0; idx < 7; idx++) {
			for (byte frame = 0; frame < frameCount; frame++) {
				params[idx][frame] = toShort(data.readByte(), data.readByte());
			}
		}
		layers = new short[frameCount][][];
		for (byte idx = 0; idx < layers.length; idx++) {
			byte partCount = data.readByte();
			layers[idx] = new short[4][partCount];
			for (byte field = 0; field < 4; field++) {
				for (byte slot = 0; slot < partCount; slot++) {
					if (field < 2) {
						layers[idx][field][slot] = data.readByte();
					} else {
						layers[idx][field][slot] = toShort(data.readByte(), data.readByte());
					}
				}
			}
		}
		data.close();
		System.gc();
	}

	/**
	 * Big-endian: hi 1 and lo -1 give 0x01FF = 511, while hi -1 and lo -1 give -1 after the cast.
	 */
	private static short toShort(byte hi, byte lo) {
		return (short) (((hi & 0xFF) << 8) | (lo & 0xFF));
	}

	// Maps a stored transform code to the DirectGraphics flip/rotation value
	private static int mapTransform(short channel) {
		switch (channel) {
		case 0:
			return 0;
		case 1:
			return DirectGraphics.FLIP_HORIZONTAL;
		case 2:
			return DirectGraphics.FLIP_VERTICAL;
		case 3:
			return 180;
		case 4:
			return 270;
		case 5:
			return 90;
		default:
			return 0;
		}
	}

	/**
	 * The duration is read before drawing. startTime 0 means the frame's clock has not started, so
	 * the first draw starts it and advancing clears it: with a duration of 100, draws at 0 and 150
	 * ms advance on the second. Once a non-looping run sets finished, its last frame keeps being
	 * drawn.
	 */
	public final void draw(Graphics g, int x, int y, short[] colors, byte[][] pixels, short[] pal, byte[][] sizes, byte orientation, boolean bigImg) {
		if (startTime == 0) {
			startTime = System.currentTimeMillis();
		}
		long delta = 0;
		long animDuration = params[6][currentFrame];
		if (bigImg) {
			// sequence[currentFrame] - 1 is passed as the slot; bigImg selects drawPlain, which
			// skips the anchor recording that drawFrame does.
			drawPlain(g, x, y, colors, pixels, pal, sizes, (byte) (sequence[currentFrame] - 1), orientation);
		} else {
			drawFrame(g, x, y, colors, pixels, pal, sizes, (byte) (sequence[currentFrame] - 1), orientation);
		}
		delta = System.currentTimeMillis() - startTime;
		if (delta > animDuration && !finished) {
			advance();
			startTime = 0;
		}
	}

	public final void drawFrame(Graphics g, int x, int y, short[] colors, byte[][] pixels, short[] pal, byte[][] sizes, byte slot, byte rotation) {
		DirectGraphics dg = DirectUtils.getDirectGraphics(g);
		short offsetX = params[4][slot];
		short offsetY = params[5][slot];
		short width = params[0][slot];
		short baseWidth = params[0][0];
		for (int idx = 0; idx < layers[sequence[slot] - 1][0].length; idx++) {
			int sprWidth = frameWidth = (short) (sizes[0][layers[sequence[slot] - 1][0][idx]] & 0xFF);
			int sprHeight = frameHeight = (short) (sizes[1][layers[sequence[slot] - 1][0][idx]] & 0xFF);
			short jointX = layers[sequence[slot] - 1][2][idx];
			short jointY = layers[sequence[slot] - 1][3][idx];
			int direct;
			// The whole-sprite rotation overrides each part's own transform; the part's stored
			// code is used only when the rotation maps to 0.
			if ((direct = mapTransform(rotation)) == 0) {
				direct = mapTransform(layers[sequence[slot] - 1][1][idx]);
			}
			short[] frameBuffer = new short[sprWidth * sprHeight];
			fillPixels(frameBuffer, pixels, pal, frameWidth, frameHeight, idx, slot);
			if (rotation == 0) {
				// In screen phase 1 each part's top-left is written to Digger.anchorX/Y, so the
				// last part drawn wins.
				if (GameScreen.screenPhase == 1) {
					Digger.anchorX = (x + offsetX) + jointX;
					Digger.anchorY = (y + offsetY) + jointY;
				}
				// 4444 is the ARGB4444 pixel format that the palette entries use; true makes
				// DirectGraphics honour their alpha nibble.
				dg.drawPixels(frameBuffer, true, 0, sprWidth, (x + offsetX) + jointX, (y + offsetY) + jointY, frameWidth, frameHeight, direct, 4444);
			} else if (rotation == 1) {
				// For rotation 1 the part is mirrored inside the width of params row 0 at frame 0.
				// With baseWidth 40, offsetX 5, width 30, jointX 4 and sprWidth 10, the result is
				// (40 - 35) + (30 - 14) = 21.
				int mirrored = (baseWidth - (offsetX + width)) + (width - (jointX + sprWidth));
				if (GameScreen.screenPhase == 1) {
					Digger.anchorX = (x + mirrored);
					Digger.anchorY = (y + offsetY) + jointY;
				}
				dg.drawPixels(frameBuffer, true, 0, sprWidth, (x + mirrored), (y + offsetY) + jointY, frameWidth, frameHeight, direct, 4444);

			}
		}
	}

	public final void drawPlain(Graphics g, int x, int y, short[] colors, byte[][] pixels, short[] pal, byte[][] sizes, byte slot, byte rotation) {
		DirectGraphics dg = DirectUtils.getDirectGraphics(g);
		short offsetX = params[4][slot];
		short offsetY = params[5][slot];
		short width = params[0][slot];
		short baseWidth = params[0][0];
		for (int idx = 0; idx < layers[sequence[slot] - 1][0].length; idx++) {
			frameWidth = (short) (sizes[0][layers[sequence[slot] - 1][0][idx]] & 0xFF);
			frameHeight = (short) (sizes[1][layers[sequence[slot] - 1][0][idx]] & 0xFF);
			short jointX = layers[sequence[slot] - 1][2][idx];
			short jointY = layers[sequence[slot] - 1][3][idx];
			int direct;
			if ((direct = mapTransform(rotation)) == 0) {
				direct = mapTransform(layers[sequence[slot] - 1][1][idx]);
			}
			short[] frameBuffer = new short[frameWidth * frameHeight];
			fillPixels(frameBuffer, pixels, pal, frameWidth, frameHeight, idx, slot);
			if (rotation == 0) {
				dg.drawPixels(frameBuffer, true, 0, frameWidth, (x + offsetX) + jointX, (y + offsetY) + jointY, frameWidth, frameHeight, direct, 4444);
			} else if (rotation == 1) {
				int mirrored = (baseWidth - (offsetX + width)) + (width - (jointX + frameWidth));
				dg.drawPixels(frameBuffer, true, 0, frameWidth, (x + mirrored), (y + offsetY) + jointY, frameWidth, frameHeight, direct, 4444);
			}
		}
	}

	/**
	 * Same placement, transform and pixel logic as drawPlain.
	 */
	public final void drawSimple(Graphics g, int x, int y, short[] colors, byte[][] pixels, short[] pal, byte[][] sizes, byte slot, byte rotation) {
		DirectGraphics dg = DirectUtils.getDirectGraphics(g);
		short offsetX = params[4][slot];
		short offsetY = params[5][slot];
		short width = params[0][slot];
		short baseWidth = params[0][0];
		for (int idx = 0; idx < layers[sequence[slot] - 1][0].length; idx++) {
			frameWidth = (short) (sizes[0][layers[sequence[slot] - 1][0][idx]] & 0xFF);
			frameHeight = (short) (sizes[1][layers[sequence[slot] - 1][0][idx]] & 0xFF);
			short jointX = layers[sequence[slot] - 1][2][idx];
			short jointY = layers[sequence[slot] - 1][3][idx];
			int direct;
			if ((direct = mapTransform(rotation)) == 0) {
				direct = mapTransform(layers[sequence[slot] - 1][1][idx]);
			}
			short[] frameBuffer = new short[frameWidth * frameHeight];
			fillPixels(frameBuffer, pixels, pal, frameWidth, frameHeight, idx, slot);
			if (rotation == 0) {
				dg.drawPixels(frameBuffer, true, 0, frameWidth, (x + offsetX) + jointX, (y + offsetY) + jointY, frameWidth, frameHeight, direct, 4444);
			} else if (rotation == 1) {
				int mirrored = (baseWidth - (offsetX + width)) + (width - (jointX + frameWidth));
				dg.drawPixels(frameBuffer, true, 0, frameWidth, (x + mirrored), (y + offsetY) + jointY, frameWidth, frameHeight, direct, 4444);
			}
		}
	}

	/**
	 * Field 0 of the part picks the source image; each of its w*h index bytes, masked to 0-255,
	 * selects a palette colour.
	 */
	private void fillPixels(short[] buffer, byte[][] sources, short[] palette, short w, short h, int partIdx, int frameIdx) {
		short sourceIdx = layers[sequence[frameIdx] - 1][0][partIdx];
		for (int i = 0; i < w * h; i++) {
			buffer[i] = palette[sources[sourceIdx][i] & 0xFF];
		}
	}

	final void start(int frameIdx) {
		startTime = 0;
		finished = false;
		currentFrame = (byte) frameIdx;
	}

	/**
	 * A looping animation never reports finished, so Actor's checks that also require isFinished
	 * never pass for it.
	 */
	final boolean isFinished() {
		if (looping) {
			return false;
		}
		return finished;
	}

	/**
	 * Looping wraps, so with four frames, frame 3 goes to 0; otherwise the last frame is held and
	 * finished is set.
	 */
	private void advance() {
		if (looping) {
			currentFrame = (byte) (++currentFrame % sequence.length);
		} else {
			if (currentFrame < sequence.length - 1) {
				currentFrame++;
			} else {
				finished = true;
			}
		}
	}
}
