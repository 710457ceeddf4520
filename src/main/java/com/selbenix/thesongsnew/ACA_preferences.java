package com.selbenix.thesongsnew;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Settings screen, opened from ACA_main's menu; it shows F_preferences.
 */
public class ACA_preferences extends AppCompatActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only on a first start, because after recreation the fragment manager restores
		// F_preferences itself and a second replace would build a fresh copy.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().replace(android.R.id.content, new F_preferences()).commit();
		}
	}
}
