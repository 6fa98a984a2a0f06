package com.veltalix.sonnets;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

/**
 * Starts the app in its host, Robolectric: launches the manifest's launcher activity, lets the
 * poems load, follows the activity that it starts and prints what that screen shows. Outside the
 * default test run; the README's start command runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() {
		PoemViewer viewer = launch();
		System.out.println(text(viewer, R.id.title));
		System.out.println(text(viewer, R.id.body));
		System.out.println(text(viewer, R.id.gloss));
	}

	/** The list, and the screen shown last. */
	static ActivityController<poetry> list;
	static ActivityController<? extends Activity> shown;

	/** What the launch started, oldest first. */
	static List<Intent> started;

	/** Launches the launcher activity as the system does and follows the viewer it starts first. */
	@SuppressWarnings("unchecked")
	static PoemViewer launch() {
		reset();
		list = (ActivityController<poetry>) launcher();
		waitFor(() -> shadowOf(list.get()).peekNextStartedActivity() != null);
		list.pause().stop();
		started = new ArrayList<Intent>();
		for (Intent i; (i = shadowOf(list.get()).getNextStartedActivity()) != null;)
			started.add(0, i);
		return (PoemViewer) build(started.get(0)).get();
	}

	/** Builds the launcher activity as the system starts it. */
	static ActivityController<? extends Activity> launcher() {
		return build(RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.veltalix.sonnets"));
	}

	/** Builds the activity that the given one started last. */
	static Activity follow(Activity from) {
		return build(shadowOf(from).getNextStartedActivity()).get();
	}

	static ActivityController<? extends Activity> build(Intent intent) {
		try {
			return shown = Robolectric.buildActivity(
					Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class),
					intent).setup();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Runs the main looper until the background work that it waits on is done. */
	static void waitFor(BooleanSupplier done) {
		for (int i = 0; !done.getAsBoolean(); i++) {
			if (i > 10000)
				throw new AssertionError("timed out");
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(1);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static boolean key(Activity a, int code) {
		return a.onKeyDown(code, new KeyEvent(KeyEvent.ACTION_DOWN, code));
	}

	static void touch(Activity a, int id) {
		a.findViewById(id).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	static SensorManager sensors() {
		return (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
	}

	/** A reading of 19 on the accelerometer. */
	static void shake() {
		Sensor accelerometer = sensors().getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensors()).sendSensorEventToListeners(SensorEventBuilder
				.newBuilder(accelerometer, new float[] { 12, 5, 2 }).build());
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Back in the screen shown last, which closes, and the list comes to the front again. */
	static poetry backToList() {
		key(shown.get(), KeyEvent.KEYCODE_BACK);
		shown.pause().stop().destroy();
		return list.restart().resume().get();
	}

	/** The static state that a new process starts with, on a device with an accelerometer. */
	static void reset() {
		shadowOf(sensors()).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		poetry.PoemInfo = new ArrayList<Poem>();
		poetry.Poems = new ArrayList<Poem>();
		poetry.PoemTitles.clear();
		poetry.search_req = false;
		poetry.chapter_number = 0;
		for (String f : new String[] { "viewing_search", "viewing_favourites" })
			ReflectionHelpers.setStaticField(poetry.class, f, false);
		ReflectionHelpers.setStaticField(poetry.class, "view_type", "chronological");
		ReflectionHelpers.setStaticField(poetry.class, "view_type_number", 0);
		ReflectionHelpers.setStaticField(poetry.class, "lastshake", 0L);
		ReflectionHelpers.setStaticField(PoemViewer.class, "lastshake", 0L);
	}
}
