/*
 * Drives the player's pop-up menu and its sub-menus: today's music, the others list, rating, the
 * back-key exit dialog and the diagnostics dialog. setUp starts a player for each test. subMenu
 * opens a menu function through AppHost and takes the list from the private subMenuPopup. tap
 * clicks a row, passing its position as both position and id. Tests on today's music wait for
 * today's menu to load and set the network on before opening it.
 */
package com.calnerel.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.minyue.hulusiqu.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {
	private PlayerActivity player;

	@Before
	public void setUp() throws Exception {
		AppHost.startServer();
		AppHost.newProcess();
		player = AppHost.startPlayer();
	}

	/**
	 * Collects each adapter item's toString, so rows are compared as strings.
	 */
	private List<String> items(ListView list) {
		List<String> items = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			items.add(list.getAdapter().getItem(i).toString());
		}
		return items;
	}

	private ListView subMenu(int function) {
		AppHost.clickMenu(player, function);
		// The popup opened by the click is read from the private subMenuPopup field; its content
		// view holds popu_listView.
		return ((android.widget.PopupWindow) org.robolectric.util.ReflectionHelpers.getField(player, "subMenuPopup"))
				.getContentView().findViewById(R.id.popu_listView);
	}

	private void tap(ListView list, int position) {
		// getView builds a fresh row for the position with no recycled view, and the id passed
		// equals the position.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	@Test
	public void theMenuShowsItsItemsAndTodaysMusicPlaysATappedSong() throws Exception {
		AppHost.waitFor("today's menu", () -> !AppConfig.getInstance().todayMenu.isEmpty());
		AppHost.network(player, true);
		player.findViewById(R.id.btnShowMoreSpinner).performClick();
		ListView menu = player.findViewById(R.id.pop_ListView_1);
		// The main menu has 7 entries, and today's music is the third, at index 2.
		assertEquals(7, menu.getAdapter().getCount());
		assertEquals(player.getString(R.string.function_todaymusic), items(menu).get(2));

		ListView today = subMenu(R.string.function_todaymusic);
		assertEquals(7, today.getAdapter().getCount());
		// Tapping row 1 shows the hint toast, and then the title view must come to show entry 1 of
		// todayMusic.
		tap(today, 1);
		assertEquals(player.getString(R.string.text_todaymusic_hint), ShadowToast.getTextOfLatestToast());
		AppHost.waitFor("today's song", () -> ((TextView) player.findViewById(R.id.songTitle)).getText().toString()
				.equals(AppConfig.getInstance().todayMusic.get(1).getTitle()));
	}

	@Test
	public void aSongLeftOutOfTodaysMusicDoesNotShiftTheTappedOne() throws Exception {
		AppHost.waitFor("today's menu", () -> !AppConfig.getInstance().todayMenu.isEmpty());
		// After the first song of today's music is marked, the sub-menu shows 6 rows instead of 7.
		AppConfig.getInstance().settings.setNotGoodStar(AppConfig.getInstance().todayMusic.get(0).getTitle());
		AppHost.network(player, true);
		ListView today = subMenu(R.string.function_todaymusic);
		assertEquals(6, today.getAdapter().getCount());
		// Row 0 of the shortened list must play todayMusic entry 1, so the tapped row is mapped
		// past the left-out song rather than used as a raw index.
		tap(today, 0);
		AppHost.waitFor("the tapped song", () -> ((TextView) player.findViewById(R.id.songTitle)).getText().toString()
				.equals(AppConfig.getInstance().todayMusic.get(1).getTitle()));
	}

	@Test
	public void othersOpenRelatedAppsTheWebsiteAndShare() throws Exception {
		ListView others = subMenu(R.string.function_other);
		tap(others, 0);
		// The first entry opens a store search whose query must be one of two values.
		assertTrue(shadowOf(player).getNextStartedActivity().getDataString().matches("market://search\\?q=(flute|guzheng)"));
		tap(subMenu(R.string.function_other), 1);
		assertEquals("https://www.music-site.example", shadowOf(player).getNextStartedActivity().getDataString());
		tap(subMenu(R.string.function_other), 2);
		Intent share = shadowOf(player).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		// The share text must end with the store id query for this app's package.
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("id=com.minyue.hulusiqu"));
	}

	@Test
	public void rateOpensTheStorePageAndKeepsTheReviewedFlag() {
		AppHost.clickMenu(player, R.string.function_zan);
		assertEquals("market://details?id=com.minyue.hulusiqu", shadowOf(player).getNextStartedActivity().getDataString());
		assertTrue(player.isReviewed());
	}

	@Test
	public void backAsksToExitAndCancelKeepsTheApp() throws Exception {
		AppHost.waitFor("the version settings", () -> player.versionLoaded);
		// Back is sent straight to onKeyDown, not dispatched through the window; the exit dialog
		// must offer the store text on its neutral button.
		player.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(exit.isShowing());
		assertEquals(player.getString(R.string.text_toseeinstore), exit.getButton(DialogInterface.BUTTON_NEUTRAL).getText().toString());
		exit.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Idling lets the dismissal posted by the button click run before isShowing is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(exit.isShowing());
		assertFalse(player.isFinishing());
	}

	@Test
	public void theDiagnosticsDialogShowsServerVersionAndCounts() throws Exception {
		AppHost.waitFor("the version settings", () -> player.versionLoaded);
		player.findViewById(R.id.btnRemoveAds).performClick();
		String info = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
		// The message starts with the server address on this port, then a newline and the version
		// entry 10(1.0); in a fresh process each listed count is 0, and the favourite count ends
		// its line.
		assertTrue(info, info.startsWith("http://127.0.0.1:" + AppHost.PORT + "/\n版本号:10(1.0)"));
		assertTrue(info, info.contains("Ringtone Count:0") && info.contains("Loop Count:0")
				&& info.contains("Favorite Count:0\n"));
	}
}
