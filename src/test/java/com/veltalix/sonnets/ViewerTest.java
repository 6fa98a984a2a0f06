/*
 * Tests the poem viewer screen. open() pauses whatever is shown, sets the static poem id and
 * builds a PoemViewer, so each test runs launch() and then opens a chosen sonnet. The tests cover
 * the title, body and note, the menu row counted by menuItems(), wrapping next and prev, and the
 * back and search keys. They also cover the favourite star with its "favoured" preferences, the
 * shake gate, and a reload of the poems that runs while the viewer is paused.
 */
package com.veltalix.sonnets;

import static com.veltalix.sonnets.Start.build;
import static com.veltalix.sonnets.Start.key;
import static com.veltalix.sonnets.Start.launch;
import static com.veltalix.sonnets.Start.shake;
import static com.veltalix.sonnets.Start.text;
import static com.veltalix.sonnets.Start.touch;
import static com.veltalix.sonnets.Start.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class ViewerTest {

	static PoemViewer open(int id) {
		// Pauses the shown screen before the new one is built, the lifecycle order the system
		// would give the screen being covered.
		Start.shown.pause();
		PoemViewer.setPoemId(id);
		return (PoemViewer) build(new Intent(RuntimeEnvironment.getApplication(), PoemViewer.class)).get();
	}

	static int menuItems(PoemViewer v) {
		return ((LinearLayout) v.findViewById(R.id.menu)).getChildCount();
	}

	@Test
	public void showsTitleBodyAndGlossWithItsDivider() {
		launch();
		PoemViewer v = open(4);
		assertEquals("Sonnet 4", text(v, R.id.title));
		// Body lines are indented by two spaces and framed by line breaks.
		assertEquals("\n  First line of sonnet 4\n  Second line of sonnet 4\n", text(v, R.id.body));
		assertEquals("A note on sonnet 4.", text(v, R.id.gloss));
		assertEquals(View.VISIBLE, v.findViewById(R.id.gloss_divider).getVisibility());

		v = open(5);
		assertEquals("", text(v, R.id.gloss));
		// Sonnet 5 has no note, so the divider turns invisible, keeping its space, rather than
		// gone.
		assertEquals(View.INVISIBLE, v.findViewById(R.id.gloss_divider).getVisibility());
	}

	@Test
	public void menuOpensOnceAndNextAndPrevWrap() {
		launch();
		PoemViewer v = open(154);
		assertTrue(key(v, KeyEvent.KEYCODE_MENU));
		// A second menu key is still handled but leaves one menu child, not two.
		assertTrue(key(v, KeyEvent.KEYCODE_MENU));
		assertEquals(1, menuItems(v));

		touch(v, R.id.next);
		// Next from 154 wraps to 1, and two prevs then go from 1 to 154 to 153.
		assertEquals("Sonnet 1", text(v, R.id.title));
		touch(v, R.id.prev);
		touch(v, R.id.prev);
		assertEquals("Sonnet 153", text(v, R.id.title));
	}

	@Test
	public void backClosesTheMenuFirstThenTheViewer() {
		launch();
		PoemViewer v = open(10);
		key(v, KeyEvent.KEYCODE_MENU);

		assertTrue(key(v, KeyEvent.KEYCODE_BACK));
		assertEquals(0, menuItems(v));
		assertFalse(v.isFinishing());

		// The second back is not consumed, yet the viewer is finishing afterwards, and
		// poetry.search_req has been set.
		assertFalse(key(v, KeyEvent.KEYCODE_BACK));
		assertTrue(v.isFinishing());
		assertTrue(poetry.search_req);
	}

	@Test
	public void searchOpensTheTitleList() {
		launch();
		PoemViewer v = open(10);
		key(v, KeyEvent.KEYCODE_SEARCH);

		poetry list = (poetry) Start.follow(v);
		assertEquals(155, list.getListView().getCount());
	}

	@Test
	public void starTogglesTheFavourite() {
		launch();
		PoemViewer v = open(7);
		key(v, KeyEvent.KEYCODE_MENU);
		ImageView star = (ImageView) v.findViewById(R.id.favour);
		SharedPreferences faves = v.getSharedPreferences("favoured", Context.MODE_PRIVATE);

		touch(v, R.id.favour);
		// Sonnet 7 sits at index 6, and the preferences keep a boolean under its number plus a
		// running count.
		assertTrue(poetry.PoemInfo.get(6).getFavoured());
		assertTrue(faves.getBoolean("7", false));
		assertEquals(1, faves.getInt("number_faves", 0));
		assertEquals(R.drawable.ic_menu_star_on, shadowOf(star.getDrawable()).getCreatedFromResId());

		touch(v, R.id.favour);
		assertFalse(poetry.PoemInfo.get(6).getFavoured());
		assertFalse(faves.getBoolean("7", true));
		assertEquals(0, faves.getInt("number_faves", -1));
		assertEquals(R.drawable.ic_menu_star, shadowOf(star.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void aShakeShowsAnotherPoemAtMostEvery600msAlsoAfterAPause() {
		launch();
		PoemViewer v = open(1);
		// The pause and resume check that shakes still reach the viewer after a pause.
		Start.shown.pause().resume();
		shake();
		String title = text(v, R.id.title);
		assertNotEquals("Sonnet 1", title);
		for (int i = 0; i < 5; i++) {
			// These shakes follow within 600 ms of the first, so the title stays the same.
			shake();
			assertEquals(title, text(v, R.id.title));
		}
	}

	@Test
	public void reloadReadsThePoemsWithTheirFavouritesAlsoWhenLeftMeanwhile() {
		launch();
		RuntimeEnvironment.getApplication().getSharedPreferences("favoured", 0).edit()
				.putBoolean("9", true).commit();
		// chapter_number is set to 2, and the wait below needs it back at 0 once the reload is
		// done.
		poetry.chapter_number = 2;
		List<Runnable> loads = new ArrayList<Runnable>();
		// Queues the load so it can be run by hand while the viewer is paused; resume then lets
		// its result reach the screen, and waitFor idles the looper until title and poem are in
		// place.
		ShadowPausedAsyncTask.overrideExecutor(loads::add);
		PoemViewer v = open(9);
		Start.shown.pause();
		loads.get(0).run();
		Start.shown.resume();
		waitFor(() -> poetry.chapter_number == 0 && PoemViewer.poem != null
				&& text(v, R.id.title).equals("Sonnet 9"));

		assertEquals(154, poetry.Poems.size());
		assertTrue(poetry.Poems.get(8).getFavoured());
		// After this reload the body lines carry no indent, unlike the two-space lines shown after
		// launch.
		assertEquals("\nFirst line of sonnet 9\nSecond line of sonnet 9\n", text(v, R.id.body));
	}
}
