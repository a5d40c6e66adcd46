/*
 * Puts the launching intent's "text" extra into the screen's only text view. A missing extra
 * leaves the view empty.
 */
package com.daldenia.ui;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.daldenia.R;

/**
 * Shows the warning given in the "text" extra.
 */
public class Warning extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_warning);
		((TextView) findViewById(R.id.textView2)).setText(getIntent().getStringExtra("text"));
	}
}
