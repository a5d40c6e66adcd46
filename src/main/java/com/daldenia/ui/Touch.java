/*
 * Lets the user drag an image view. On touch-down it saves the current matrix and the touch point.
 * Each move rebuilds the matrix from that saved copy plus the total offset, so the moves do not
 * add up twice.
 */
package com.daldenia.ui;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

/**
 * Drags a photo: each move shows the image matrix of the touch-down moved by the drag.
 */
public class Touch implements View.OnTouchListener {

	private Matrix matrix;
	private Matrix savedMatrix = new Matrix();
	private PointF start = new PointF();

	public Touch(Matrix matrix) {
		this.matrix = matrix;
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			savedMatrix.set(matrix);
			start.set(event.getX(), event.getY());
			break;
		case MotionEvent.ACTION_MOVE:
			matrix.set(savedMatrix);
			matrix.postTranslate(event.getX() - start.x, event.getY() - start.y);
			((ImageView) view).setImageMatrix(matrix);
			break;
		}
		// Returning true keeps the later events of the gesture coming to this listener.
		return true;
	}
}
