/*
 * Drives the title list screen under Robolectric through the helpers in Start. Each test launches
 * the app and returns to the list, then reads rows, searches, switches the view, filters
 * favourites, shakes, or backs out while the poems load. rows() reads the adapter items after the
 * header, and searchMenu() opens the search controls with the search key. search() types terms and
 * taps the search button, which idles the main looper so the list has refreshed before it is read.
 */
package com.veltalix.sonnets;

import static com.veltalix.sonnets.Start.backToList;
import static com.veltalix.sonnets.Start.follow;
import static com.veltalix.sonnets.Start.key;
import static com.veltalix.sonnets.Start.launch;
import static com.veltalix.sonnets.Start.sensors;
import static com.veltalix.sonnets.Start.shake;
import static com.veltalix.sonnets.Start.text;
import static com.veltalix.sonnets.Start.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class ListTest {

	/** The rows' text, after the header. */
	static List<String> rows(poetry list) {
		ListView view = list.getListView();
		List<String> rows = new ArrayList<String>();
		// Starts at 1 because position 0 is a header, so a count of 155 gives 154 rows.
		for (int i = 1; i < view.getCount(); i++)
			rows.add(((java.util.Map<?, ?>) view.getItemAtPosition(i)).get("title").toString());
		return rows;
	}

	static poetry searchMenu() {
		launch();
		poetry list = backToList();
		// Fails the test here if the list does not handle the search key.
		assertTrue(key(list, KeyEvent.KEYCODE_SEARCH));
		return list;
	}

	static void search(poetry list, String terms) {
		((EditText) list.findViewById(R.id.search_terms)).setText(terms);
		touch(list, R.id.search);
	}

	@Test
	public void afterTheViewerTheListShowsEveryTitleAndARowOpensItsPoem() {
		launch();
		poetry list = backToList();
		assertEquals(155, list.getListView().getCount());
		assertEquals("Sonnet 1", rows(list).get(0));
		assertEquals("Sonnet 154", rows(list).get(153));

		ListView view = list.getListView();
		// Position 18 is rows index 17, which holds "Sonnet 18", so a list position equals the
		// sonnet number.
		view.performItemClick(view, 18, 18);
		assertEquals("Sonnet 18", text(follow(list), R.id.title));
	}

	@Test
	public void searchKeepsMatchingTitlesAndASecondTapShowsAllAgain() {
		poetry list = searchMenu();
		// "15" matches as a substring of the title, in list order, so 115 and 150 to 154 come in
		// as well as 15.
		search(list, "15");
		assertEquals(List.of("Sonnet 15", "Sonnet 115", "Sonnet 150", "Sonnet 151", "Sonnet 152",
				"Sonnet 153", "Sonnet 154"), rows(list));

		// Tapping search again with the terms still set brings back all 154 rows, and an empty
		// search also keeps all 154.
		touch(list, R.id.search);
		assertEquals(154, rows(list).size());

		search(list, "");
		assertEquals(154, rows(list).size());
	}

	@Test
	public void byFirstLineListsSortedFirstLinesAndSearchesThem() {
		poetry list = searchMenu();
		((Spinner) list.findViewById(R.id.view_by)).setSelection(1);
		// Idling delivers the spinner's selection callback, which runs on the main looper; without
		// it the rows would still be titles.
		shadowOf(Looper.getMainLooper()).idle();

		List<String> rows = rows(list);
		assertEquals(154, rows.size());
		// First lines are sorted as strings, so "sonnet 10" comes before "sonnet 2" and "sonnet
		// 99" is last.
		assertEquals("  First line of sonnet 1", rows.get(0));
		assertEquals("  First line of sonnet 10", rows.get(1));
		assertEquals("  First line of sonnet 99", rows.get(153));

		search(list, "line of sonnet 2");
		assertEquals("  First line of sonnet 2", rows(list).get(0));
		// Matches sonnet 2 and sonnets 20 to 29, eleven lines, with 2 first in string order.
		assertEquals(11, rows(list).size());
	}

	@Test
	public void favouritesListsOnlyTheFavouredPoemsAndSearchesTheirTitles() {
		launch();
		for (int id : new int[] { 30, 12, 7 }) {
			PoemViewer v = ViewerTest.open(id);
			key(v, KeyEvent.KEYCODE_MENU);
			touch(v, R.id.favour);
		}
		// Touching the star again on the last viewer, sonnet 7, removes it, so only 12 and 30 stay
		// favoured.
		touch(Start.shown.get(), R.id.favour);
		poetry list = backToList();
		key(list, KeyEvent.KEYCODE_SEARCH);

		((CheckBox) list.findViewById(R.id.page)).setChecked(true);
		// In favourites mode each row is prefixed with its number and sorted by it, not by the
		// order the poems were favoured.
		assertEquals(List.of("12. Sonnet 12", "30. Sonnet 30"), rows(list));
		search(list, "first");
		// In this mode search reads titles only, so a first-line word finds nothing, and the next
		// tap restores the favourites.
		assertEquals(List.of(), rows(list));
		touch(list, R.id.search);
		search(list, "12");
		assertEquals(List.of("12. Sonnet 12"), rows(list));
		touch(list, R.id.search);

		((CheckBox) list.findViewById(R.id.page)).setChecked(false);
		assertEquals(154, rows(list).size());
	}

	@Test
	public void aShakeInTheListOpensAPoemAtMostEvery600ms() throws InterruptedException {
		launch();
		poetry list = backToList();
		shake();
		// The first shake starts a poem, and a second within 600 ms starts nothing; after a 601 ms
		// sleep a shake starts one again.
		assertNotNull(shadowOf(list).getNextStartedActivity());
		shake();
		assertNull(shadowOf(list).getNextStartedActivity());

		Thread.sleep(601);
		shake();
		assertNotNull(shadowOf(list).getNextStartedActivity());
	}

	@Test
	public void backWhileThePoemsLoadLeavesNoShakeListener() {
		List<Runnable> loads = new ArrayList<Runnable>();
		// Queues the AsyncTask loading work instead of running it, so the list can be backed out
		// and destroyed before the poems arrive.
		ShadowPausedAsyncTask.overrideExecutor(loads::add);
		Start.reset();
		poetry list = (poetry) Start.launcher().get();
		key(list, KeyEvent.KEYCODE_BACK);
		Start.shown.pause().stop().destroy();

		// Runs the load only after destroy, then checks that no shake listener is left registered.
		loads.get(0).run();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(List.of(), shadowOf(sensors()).getListeners());
	}
}
