/*
 * Steps through the tutorial pictures. Next past the last picture finishes the screen, and back
 * stops at the first.
 */
package com.daldenia.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.daldenia.R;

/**
 * The tutorial steps, a picture a step. Next after the last step closes the screen.
 */
public class TutorialActivity extends Activity {

	private static final int[] STEPS = { R.drawable.step1_en, R.drawable.step2_en };

	private int step = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tutorial);
		showStep(0);
	}

	public void onClickNext(View view) {
		showStep(step + 1);
	}

	public void onClickBack(View view) {
		showStep(Math.max(step - 1, 0));
	}

	private void showStep(int newStep) {
		step = newStep;
		// Reaching STEPS.length (2) ends the tutorial rather than indexing past the array. For
		// example, next from step 1 gives 2 and finishes.
		if (step == STEPS.length) {
			finish();
		} else {
			((ImageView) findViewById(R.id.imageTutorial)).setImageResource(STEPS[step]);
		}
	}
}
