package com.daldenia.ui;

import android.graphics.Bitmap;
import android.graphics.Matrix;

/**
 * A shown photo with a copy of its image matrix as it was when taken.
 */
public class Image {

	private Bitmap bitmap;
	private Matrix matrix;

	public Image(Bitmap bitmap, Matrix matrix) {
		this.bitmap = bitmap;
		// Copied, so later drags that change the passed matrix leave this one as it was when
		// taken.
		this.matrix = new Matrix(matrix);
	}

	public Matrix getMatrix() {
		return matrix;
	}
}
