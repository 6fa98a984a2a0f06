/*
 * Shows the intro text in one TextView, sized from the int "size" in the "Font" preferences, with
 * 16 as the default.
 */
package com.veltalix.sonnets;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.TextView;

public class intro extends Activity{
	private static TextView introView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.intro);
		introView = (TextView) findViewById(R.id.intro);
		introView.setText(R.string.intro);
		refreshSize();
	}
	
	private void refreshSize() {
		// Any exception while reading the size keeps the layout's text size.
		try{
			SharedPreferences prefs = getSharedPreferences("Font", MODE_PRIVATE);
			int size = prefs.getInt("size", 16);
		introView.setTextSize(size);}
	catch(Exception e){}}
}
