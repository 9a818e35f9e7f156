package com.callaro.bordeaux;

import android.app.Activity;
import android.os.Bundle;

/**
 * About screen, opened from the main screen's menu: the app's name and a short text about it.
 */
public class about_main extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_main);
	}
}
