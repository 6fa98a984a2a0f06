/*
 * Checks what launch() leaves behind: all 154 poems loaded and a viewer on one of them. It also
 * checks that random picks reach every poem and that a relaunch in the same process opens just one
 * screen over the list.
 */
package com.veltalix.sonnets;

import static com.veltalix.sonnets.Start.key;
import static com.veltalix.sonnets.Start.launch;
import static com.veltalix.sonnets.Start.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void launchingLoadsThePoemsAndOpensOne() {
		PoemViewer viewer = launch();

		assertEquals(154, poetry.PoemInfo.size());
		String title = text(viewer, R.id.title);
		assertTrue(title, title.matches("Sonnet \\d+"));
		// "s" + "onnet 4" turns the title "Sonnet 4" into "sonnet 4", the case used in the body
		// lines.
		assertTrue(text(viewer, R.id.body).contains("First line of s" + title.substring(1)));
	}

	@Test
	public void theStartPoemIsAnyOfThe154() {
		launch();
		poetry list = Start.list.get();
		Set<Integer> opened = new HashSet<Integer>();
		// If the picks are even, 3000 draws over 154 poems miss some poem with a chance of about
		// 154 × e^(-19.5), below one in a million.
		for (int i = 0; i < 3000; i++) {
			ReflectionHelpers.callInstanceMethod(list, "random_poem_now");
			opened.add(ReflectionHelpers.getStaticField(PoemViewer.class, "PoemId"));
		}
		assertEquals(154, opened.size());
	}

	@Test
	public void aLaterLaunchInTheSameProcessOpensOnePoemOverTheList() {
		launch();
		// No reset() follows, so the loaded static poem lists carry over to the next launcher
		// build.
		key(Start.backToList(), KeyEvent.KEYCODE_BACK);
		Start.list.pause().stop().destroy();

		poetry list = (poetry) Start.launcher().get();
		int opened = 0;
		while (shadowOf(list).getNextStartedActivity() != null)
			opened++;
		assertEquals(1, opened);
		assertEquals(155, list.getListView().getCount());
	}
}
