/*
 * Shows the about text as a plain padded TextView that is the activity's only view, with no layout
 * file.
 */
package com.selbenix.thesongsnew;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

/**
 * About screen, opened from ACA_main's menu.
 */
public class ACA_about extends AppCompatActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView tv = new TextView(this);
		tv.setText(R.string.AboutText);
		// setPadding takes raw pixels, so this margin does not scale with screen density.
		tv.setPadding(30, 30, 30, 30);
		setContentView(tv);
	}
}
