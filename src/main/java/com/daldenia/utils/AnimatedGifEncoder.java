package com.daldenia.utils;

import android.graphics.Bitmap;
import android.util.Log;

import com.squareup.gifencoder.GifEncoder;
import com.squareup.gifencoder.ImageOptions;

import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;

/**
 * Writes an animated GIF of the frames added, through the served encoder com.squareup.gifencoder.
 * The first frame sets the size of the whole image.
 */
public class AnimatedGifEncoder {

	private static final String LOG_TAG = "AnimatedGifEncoder";

	/**
	 * start must be called before the first addFrame, which makes the encoder on this stream.
	 */
	private OutputStream out;
	private GifEncoder encoder;
	private int delay;
	/**
	 * Read only when the first frame makes the encoder, so a setRepeat after that has no effect.
	 */
	private int repeat;

	public void start(OutputStream os) {
		out = os;
	}

	public void setDelay(int ms) {
		delay = ms;
	}

	/**
	 * The served encoder chooses the palette itself, so the quality is not used.
	 */
	public void setQuality(int quality) {
	}

	/**
	 * The number of times the animation plays; 0 loops for ever.
	 */
	public void setRepeat(int iter) {
		repeat = iter;
	}

	public void addFrame(Bitmap frame) {
		int width = frame.getWidth();
		int height = frame.getHeight();
		// One ARGB int per pixel: an 800x600 frame takes 480,000 ints.
		int[] pixels = new int[width * height];
		frame.getPixels(pixels, 0, width, 0, 0, width, height);
		try {
			if (encoder == null) {
				// Later frames go to an encoder sized by the first frame.
				encoder = new GifEncoder(out, width, height, repeat);
			}
			encoder.addImage(pixels, width, new ImageOptions().setDelay(delay, TimeUnit.MILLISECONDS));
		} catch (IOException e) {
			// Write errors are only logged; the frame is lost and later frames are still tried.
			Log.e(LOG_TAG, "addFrame", e);
		}
	}

	public void finish() {
		try {
			// At least one frame must have been added before finish.
			encoder.finishEncoding();
		} catch (IOException e) {
			Log.e(LOG_TAG, "finish", e);
		}
	}
}
