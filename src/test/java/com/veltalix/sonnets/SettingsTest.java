/*
 * Checks the settings, intro and sharing screens. The font-size radio buttons write a "size" int
 * to the "Font" preferences, which the list, viewer and intro read. The first launch adds an intro
 * screen, and the link buttons start view or mail intents with a toast, or show a failure toast
 * when no activity can take them. The sharing screen shows the poem and builds its mail text.
 * size() reads a view's text size, and click() taps a view and takes the intent it started, null
 * if none.
 */
package com.veltalix.sonnets;

import static com.veltalix.sonnets.Start.backToList;
import static com.veltalix.sonnets.Start.build;
import static com.veltalix.sonnets.Start.follow;
import static com.veltalix.sonnets.Start.key;
import static com.veltalix.sonnets.Start.launch;
import static com.veltalix.sonnets.Start.text;
import static com.veltalix.sonnets.Start.touch;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	static float size(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getTextSize();
	}

	static Intent click(Activity a, int id) {
		a.findViewById(id).performClick();
		return shadowOf(a).getNextStartedActivity();
	}

	@Test
	public void aSizeButtonStoresItsSizeAndEveryScreenFollowsIt() {
		launch();
		poetry list = backToList();
		key(list, KeyEvent.KEYCODE_MENU);
		settings s = (settings) follow(list);
		// Settings covers the list, so the list is paused and stopped here as the system would do;
		// backToList later restarts it.
		Start.list.pause().stop();
		// The second button is the one checked before any size is stored.
		assertTrue(((RadioButton) s.findViewById(R.id.RadioButton02)).isChecked());

		int[] buttons = { R.id.RadioButton01, R.id.RadioButton02, R.id.RadioButton03, R.id.RadioButton04 };
		for (int i = 0; i < 4; i++) {
			s.findViewById(buttons[i]).performClick();
			// Button i stores 14 + 2i, so the four give 14, 16, 18 and 20, and the settings text
			// shows two more, e.g. 22 for the last.
			assertEquals(14 + 2 * i, s.getSharedPreferences("Font", 0).getInt("size", 0));
			assertEquals(16 + 2 * i, size(s, R.id.menu_text1), 0);
		}

		list = backToList();
		TextView row = (TextView) list.getListAdapter().getView(0, null, list.getListView())
				.findViewById(R.id.title);
		// List rows use the stored size itself, 20 after the last button.
		assertEquals(20, row.getTextSize(), 0);
		list.getListView().performItemClick(null, 3, 3);
		PoemViewer v = (PoemViewer) follow(list);
		// The viewer's title is three above the stored size, 23 for 20, and its body equals the
		// stored size.
		assertEquals(23, size(v, R.id.title), 0);
		assertEquals(20, size(v, R.id.body), 0);
	}

	@Test
	public void theFirstLaunchOpensTheIntroAtTheStoredSizeOverThePoemAndLaterOnesThePoemAlone() {
		// Only the size is stored beforehand; the rest of the first-launch state is what reset()
		// and the fresh test environment give.
		RuntimeEnvironment.getApplication().getSharedPreferences("Font", 0).edit().putInt("size", 18).commit();
		launch();
		assertEquals(2, Start.started.size());
		// The launch starts two screens, and the second entry in started is the intro; the first
		// is the poem viewer that launch() builds.
		assertEquals(intro.class.getName(), Start.started.get(1).getComponent().getClassName());
		Activity intro = build(Start.started.get(1)).get();
		assertEquals(18, size(intro, R.id.intro), 0);
		assertEquals(intro.getString(R.string.intro), text(intro, R.id.intro));

		// reset() clears only static fields, so what the first launch stored stays, and this
		// launch starts one screen.
		launch();
		assertEquals(1, Start.started.size());
	}

	@Test
	public void linksOpenWithTheirMessagesOrSayTheyFailed() {
		settings s = (settings) build(new Intent(RuntimeEnvironment.getApplication(), settings.class)).get();
		assertEquals("http://market.android.com/details?id=com.veltalix.sonnetsdonate",
				click(s, R.id.buy).getDataString());
		assertEquals("We hope you like it", ShadowToast.getTextOfLatestToast());
		assertEquals("http://market.android.com/details?id=com.veltalix.sonnets",
				click(s, R.id.rate).getDataString());
		assertEquals("http://www.quillhouse.example/android", click(s, R.id.web).getDataString());
		assertEquals("Taking you to Quillhouse", ShadowToast.getTextOfLatestToast());

		// The mail button's intent wraps the send intent in EXTRA_INTENT, as a chooser does, and
		// that inner intent carries the address and subject.
		Intent mail = click(s, R.id.email).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertArrayEquals(new String[] { "support@quillhouse.example" },
				mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals("About Sonnets", mail.getStringExtra(Intent.EXTRA_SUBJECT));

		// With checkActivities on, Robolectric throws when no activity resolves an intent, which
		// sends the rate button down its failure toast.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		click(s, R.id.rate);
		assertEquals("Sorry, there was a problem connecting", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void sharingShowsThePoemAndMailsIt() {
		launch();
		PoemViewer v = ViewerTest.open(4);
		key(v, KeyEvent.KEYCODE_MENU);
		touch(v, R.id.email);
		sharing share = (sharing) follow(v);
		assertEquals("Sonnet 4", text(share, R.id.title));
		assertEquals("William Shakespeare", text(share, R.id.author));

		// The sign-in button only shows a toast that points to the paid version, and publish opens
		// the paid app's store page.
		click(share, R.id.login);
		assertEquals("To post sonnets to Facebook you need to purchase the premium version",
				ShadowToast.getTextOfLatestToast());
		assertEquals("http://market.android.com/details?id=com.veltalix.sonnetsdonate",
				click(share, R.id.publish).getDataString());
		assertEquals("Thank you!", ShadowToast.getTextOfLatestToast());

		Intent mail = click(share, R.id.email).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("A poem you might like: Sonnet 4", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		// The mail text is title, author, three line breaks, the poem lines without the viewer's
		// two-space indent, a blank line and a two-line signature.
		assertEquals("Sonnet 4\nWilliam Shakespeare\n\n\nFirst line of sonnet 4\nSecond line of sonnet 4\n\n"
				+ "Sent from Sonnets\nQuillhouse", mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString());
	}
}
