/*
 * Shows one poem at a time from the static lists in poetry, with a bottom menu for previous, next,
 * favour, settings and sharing. A shake also jumps to a random poem. setPoemId must run before
 * launch, because onCreate turns that 1-based id into poemIndex and looks it up in
 * poetry.PoemInfo. If that poem's chapter is not the loaded poetry.chapter_number, a
 * parsing.PoemsTask reloads and calls RefreshRoutine when done; otherwise RefreshRoutine runs at
 * once. The current chapter is written to the "chapter" preferences on pause, back and search.
 */
package com.veltalix.sonnets;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

public class PoemViewer extends Activity {

	/**
	 * 1-based poem id, set through setPoemId before the activity starts.
	 */
	private static int PoemId;
	private static ListView TitleList;
	public static List<Poem> Poems = new ArrayList<Poem>();
	public static Poem poem;
	/**
	 * 0-based index into poetry.PoemInfo; it changes on previous, next and shake.
	 */
	private int poemIndex;
	private static ProgressDialog pd;
	private static Poem poeminfo;
	private static List<HashMap<String, String>> PoemTitles = new ArrayList<HashMap<String, String>>();
	private SensorManager mSensorManager;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		// If "size" is stored as an int, as RefreshSize reads it, getString throws
		// ClassCastException and the catch keeps the default theme. An unknown string also matches
		// none of the three checks.
		try {
			SharedPreferences prefs = getSharedPreferences("Font", MODE_PRIVATE);
			if (prefs.getString("size", "medium").equalsIgnoreCase("small"))
				setTheme(R.style.MyThemeSmall);
			if (prefs.getString("size", "medium").equalsIgnoreCase("medium"))
				setTheme(R.style.MyThemeMedium);
			if (prefs.getString("size", "medium").equalsIgnoreCase("large"))
				setTheme(R.style.MyThemeLarge);
		} catch (Exception e) {
		}

		// setTheme calls above must come before this inflation to affect the views.
		setContentView(R.layout.poem_viewer);

		// PoemId 5 gives index 4.
		poemIndex = PoemId - 1;
		// When the chapter differs, the view is filled later by RefreshRoutine from
		// PoemsTask.onPostExecute.
		poeminfo = poetry.PoemInfo.get(poemIndex);
		// use the ProgressDialog as a longtask goes on in a background thread
		if (poeminfo.getIn_chapter() != poetry.chapter_number) {
			(new parsing(this)).new PoemsTask(poeminfo.getIn_chapter())
					.execute();
		} else
			RefreshRoutine();
	}

	public void RefreshRoutine() {
		// Poems holds only the loaded chapter, so the index is taken modulo chapter_size; with
		// chapter_size 20, index 45 maps to element 5.
		poem = poetry.Poems.get(poemIndex % poetry.chapter_size);
		poeminfo = poetry.PoemInfo.get(poemIndex);
		// mSensorManager is set only here, which is why onResume and onPause check it for null.
		mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		mSensorManager.registerListener(mSensorListener, mSensorManager
				.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
				SensorManager.SENSOR_DELAY_NORMAL);
		RefreshView();
		RefreshSize();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reapplies the font size in case it changed while another screen was open.
		RefreshSize();
		// Shakes count again once the poem is shown (RefreshRoutine has run).
		if (mSensorManager != null)
			mSensorManager.registerListener(mSensorListener, mSensorManager
					.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
					SensorManager.SENSOR_DELAY_NORMAL);
	}

	private void RefreshSize() {
		try {
			SharedPreferences prefs = getSharedPreferences("Font", MODE_PRIVATE);
			// The title gets 3 points more than the rest, so the default 16 gives 19. Any
			// exception leaves the sizes as they were.
			int size = prefs.getInt("size", 16);
			((TextView) findViewById(R.id.title)).setTextSize(size + 3);
			((TextView) findViewById(R.id.author)).setTextSize(size);
			((TextView) findViewById(R.id.body)).setTextSize(size);
			((TextView) findViewById(R.id.gloss)).setTextSize(size);
		} catch (Exception e) {
		}
	}

	private void RefreshView() {
		((TextView) findViewById(R.id.title)).setText(poem.getMTitle());
		((TextView) findViewById(R.id.author)).setText("");
		((TextView) findViewById(R.id.body)).setText(poem.getBody());
		((TextView) findViewById(R.id.gloss)).setText(poem.getGloss());
		// Counts a whitespace-only gloss as empty. INVISIBLE hides the divider but keeps its space
		// in the layout.
		if (poem.getGloss().trim().equalsIgnoreCase(""))
			((TextView) findViewById(R.id.gloss_divider))
					.setVisibility(TextView.INVISIBLE);
		else
			((TextView) findViewById(R.id.gloss_divider))
					.setVisibility(TextView.VISIBLE);
		LinearLayout e = (LinearLayout) findViewById(R.id.menu);
		// The favour icon exists only after MENU has inflated the bottom menu.
		if (e.getChildCount() > 0) {

			((ImageView) e.findViewById(R.id.favour)).setImageResource(poeminfo
					.getFavouredImage());
		}
	}

	public static void setPoem(Poem poem) {
		PoemViewer.poem = poem;
	}

	/**
	 * Must be called before starting this activity, since onCreate reads PoemId.
	 */
	public static void setPoemId(int pid) {
		PoemId = pid;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only BACK with an open menu and MENU set this to true.
		boolean consumed = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_SEARCH:
			// Saves the current chapter and raises search_req before opening the poetry screen.
			poetry.search_req = true;
			SharedPreferences prefs = getSharedPreferences("chapter", MODE_PRIVATE);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putInt("chapter", poem.getIn_chapter());
			editor.commit();
			startActivity(new Intent(this, poetry.class));
			break;
		case KeyEvent.KEYCODE_BACK:
			SharedPreferences prefs1 = getSharedPreferences("chapter", MODE_PRIVATE);
			SharedPreferences.Editor editor1 = prefs1.edit();
			editor1.putInt("chapter", poem.getIn_chapter());
			editor1.commit();
			poetry.search_req = true;
			LinearLayout f = (LinearLayout) findViewById(R.id.menu);
			// With the menu open, BACK only closes it; otherwise the key goes to the superclass.
			if (f.getChildCount() > 0) {
				f.removeAllViews();
				consumed = true;
			} else {
				super.onKeyDown(keyCode, event);
			}
			break;
		case KeyEvent.KEYCODE_MENU:
			LinearLayout e = (LinearLayout) findViewById(R.id.menu);
			// The menu is inflated only while the container is empty, so repeated MENU presses add
			// no extra copies.
			if (e.getChildCount() < 1) {
				LinearLayout wl = (LinearLayout) getLayoutInflater().inflate(
						R.layout.bottom_menu, null);
				ImageView view = (ImageView) wl.findViewById(R.id.favour);
				((ImageView) wl.findViewById(R.id.prev))
						.setOnTouchListener(new View.OnTouchListener() {
							@Override
							public boolean onTouch(View v, MotionEvent event) {
								// getPrevId wraps, so from poem 1 the index becomes 153.
								poemIndex = poem.getPrevId() - 1;
								Poem p = poetry.PoemInfo.get(poemIndex);
								if (p.getIn_chapter() != poetry.chapter_number) {
									(new parsing(PoemViewer.this))
											.new PoemsTask(p.getIn_chapter())
											.execute();
								} else
									RefreshRoutine();
								return false;
							}
						});
				((ImageView) wl.findViewById(R.id.next))
						.setOnTouchListener(new View.OnTouchListener() {
							@Override
							public boolean onTouch(View v, MotionEvent event) {
								// getNextId wraps, so from poem 154 the index becomes 0.
								poemIndex = poem.getNextId() - 1;
								Poem p = poetry.PoemInfo.get(poemIndex);
								if (p.getIn_chapter() != poetry.chapter_number) {
									(new parsing(PoemViewer.this))
											.new PoemsTask(p.getIn_chapter())
											.execute();
								} else
									RefreshRoutine();
								return false;
							}
						});

				((ImageView) wl.findViewById(R.id.favour))
						.setImageResource(poeminfo.getFavouredImage());
				((ImageView) wl.findViewById(R.id.favour))
						.setOnTouchListener(new View.OnTouchListener() {
							@Override
							public boolean onTouch(View v, MotionEvent event) {
								// Toggles the flag and copies it to the PoemInfo entry at
								// getID()-1, so list views and this screen agree.
								poeminfo.setFavoured(!poeminfo.getFavoured());
								poetry.PoemInfo.get(poeminfo.getID() - 1)
										.setFavoured(poeminfo.getFavoured());
								SharedPreferences prefs = getSharedPreferences(
										"favoured", MODE_PRIVATE);
								// Running count of favourites: one is added on favouring and one
								// taken off on unfavouring.
								int number_faves = 0;
								try {
									number_faves = prefs.getInt(
											"number_faves", 0);
								} catch (Exception e) {
								}
								if (poeminfo.getFavoured())
									number_faves++;
								else
									number_faves--;
								SharedPreferences.Editor editor = prefs.edit();
								// The key is the poem id as a decimal string, the same key
								// parsing.getPoems reads back.
								editor.putBoolean("" + poem.getID(),
										poeminfo.getFavoured());
								editor.putInt("number_faves", number_faves);
								editor.commit();
								((ImageView) v).setImageResource(poeminfo
										.getFavouredImage());
								return false;
							}
						});
				((ImageView) wl.findViewById(R.id.settings))
						.setOnTouchListener(new View.OnTouchListener() {
							@Override
							public boolean onTouch(View v, MotionEvent event) {
								startActivity(new Intent(PoemViewer.this,
										settings.class));
								return false;
							}
						});
				((ImageView) wl.findViewById(R.id.email))
						.setOnTouchListener(new View.OnTouchListener() {
							@Override
							public boolean onTouch(View v, MotionEvent event) {
								startActivity(new Intent(PoemViewer.this,
										sharing.class));
								return false;
							}
						});
				// The menu is attached only once, the first time MENU is pressed.
				e.addView(wl);
			}
			consumed = true;
			break;
		}
		return consumed;
	}

	/**
	 * Sums the absolute acceleration on the three axes. At rest, gravity alone gives at most about
	 * 9.81 × √3 ≈ 17, so a sum above 18 counts as a shake. Shakes within 600 ms of the last are
	 * ignored.
	 */
	private final SensorEventListener mSensorListener = new SensorEventListener() {

		public void onSensorChanged(SensorEvent se) {
			float x = se.values[SensorManager.DATA_X];
			float y = se.values[SensorManager.DATA_Y];
			float z = se.values[SensorManager.DATA_Z];
			float mAccelCurrent = Math.abs(x) + Math.abs(y) + Math.abs(z);
			long now = System.currentTimeMillis();
			if (mAccelCurrent > 18 && now > lastshake + 600) {// alter 18 for the sensitivity to shake
				// lastshake is static, so the 600 ms gap holds across instances of this activity.
				PoemViewer.lastshake = now;
				Random generator = new Random();
				// Yields 0..153, a 0-based index into both PoemInfo and Poems.
				int index = generator.nextInt(154);
				// Sets poeminfo, poemIndex and poem together, so later previous, next and favour
				// actions work on the shaken poem.
				poeminfo = poetry.PoemInfo.get(index);
				poemIndex = index;
				poem = poetry.Poems.get(index);
				RefreshView();
			}
		}

		// Accuracy changes are ignored.
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}
	};
	private static long lastshake = 0;

	@Override
	public void onPause() {
		// Saves the current poem's chapter under "chapter" each time the screen is left.
		SharedPreferences prefs = getSharedPreferences("chapter", MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("chapter", poem.getIn_chapter());
		editor.commit();
		super.onPause();
		// Null while the poems are still loading, before RefreshRoutine.
		if (mSensorManager != null)
			mSensorManager.unregisterListener(mSensorListener);
	}
}
