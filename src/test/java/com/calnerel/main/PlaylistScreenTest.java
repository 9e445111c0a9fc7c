/*
 * Robolectric tests of PlayListActivity as opened from the player, covering its bundled, local,
 * favourites, history and apps lists and the path a tapped row takes back into the player. setUp
 * registers DeviceMedia as the media-store provider and starts the player. It waits for
 * AppConfig's local songs and menu to fill, then opens the screen. A tap sets result code 101 with
 * an intent, which tap() hands to the player with receiveResult, because Robolectric does not pass
 * results between activities built separately. The player then plays the chosen song.
 */
package com.calnerel.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.calnerel.core.Song;
import com.calnerel.main.Admob.NativeAdLoader;
import com.calnerel.service.PlayerController;
import com.google.android.gms.ads.AdLoadCallback;
import com.minyue.hulusiqu.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlaylistScreenTest {
	private PlayerActivity player;
	private Intent request;
	private PlayListActivity screen;
	private ListView list;

	@Before
	public void setUp() throws Exception {
		AppHost.startServer();
		AppHost.newProcess();
		// Registered before startPlayer, so the lookup that fills localSongs finds DeviceMedia's
		// row.
		Robolectric.setupContentProvider(DeviceMedia.class, MediaStore.AUTHORITY);
		player = AppHost.startPlayer();
		AppHost.waitFor("the local songs", () -> !AppConfig.getInstance().localSongs.isEmpty());
		AppHost.waitFor("the menu", () -> !AppConfig.getInstance().todayMenu.isEmpty());
		openScreen();
	}

	private void openScreen() {
		player.findViewById(R.id.btnPlaylist).performClick();
		// The playlist button starts the screen for a result; the same intent builds the screen
		// and later serves as the request in receiveResult.
		request = shadowOf(player).getNextStartedActivityForResult().intent;
		screen = Robolectric.buildActivity(PlayListActivity.class, request).setup().get();
		list = screen.findViewById(R.id.lv_songs);
	}

	/** The device's part: one music file in the media store. */
	public static class DeviceMedia extends ContentProvider {
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			MatrixCursor cursor = new MatrixCursor(projection);
			cursor.addRow(new Object[] {"My recording", "/sdcard/Music/recording.mp3"});
			return cursor;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	private String row(int position, int view) {
		// Binds a fresh row view for the position, with no view to recycle, and reads one of its
		// text views.
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(view)).getText().toString();
	}

	private void tap(int position) throws InterruptedException {
		// The position doubles as the item id passed to the click.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		assertEquals(101, shadowOf(screen).getResultCode());
		shadowOf(player).receiveResult(request, 101, shadowOf(screen).getResultIntent());
		AppHost.waitFor("the tapped song", () -> PlayerController.getInstance().getState() == 2);
	}

	@Test
	public void listsTheSongsWithNumbersAndSubtitlesAndATapPlaysIt() throws Exception {
		assertEquals(12, list.getAdapter().getCount());
		// Row numbers count from 1, so position 0 shows "1".
		assertEquals("1", row(0, R.id.songNumTextView));
		assertEquals("月光下的凤尾竹", row(0, R.id.songTitle));
		assertEquals("Hulusi", row(0, R.id.songSubTitle));
		tap(4);
		assertEquals(4, AppConfig.getInstance().currentIndex);
		assertEquals(AppConfig.getInstance().playlist.get(4).getTitle(), ((TextView) player.findViewById(R.id.songTitle)).getText().toString());
	}

	@Test
	public void anAdRowBoundBeforeTheAdsLoadedShowsThemOnceLoaded() {
		// Row 11, the last of the twelve, holds the ad container, which is hidden while no ads
		// have loaded.
		View row = list.getAdapter().getView(11, null, list);
		assertEquals(View.GONE, row.findViewById(R.id.llAds).getVisibility());
		AdLoadCallback.fill = true;
		// With fill set, AdLoader hands native ads to this loader's listener before loadAds
		// returns.
		new NativeAdLoader(screen, () -> { }).loadAds();
		// Rebinding with the old row as convertView checks that a row bound earlier picks up the
		// loaded ads.
		row = list.getAdapter().getView(11, row, list);
		// A fixed 480 px width and an unbounded height let the container take the height of its
		// loaded content.
		row.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
		assertEquals(View.VISIBLE, row.findViewById(R.id.llAds).getVisibility());
		assertTrue(row.findViewById(R.id.llAds).getMeasuredHeight() > 0);
	}

	@Test
	public void localSongsPlayFromTheirPathInLocalModeAndTheNextOnlineSongIsRecorded() throws Exception {
		// The song after the current one, wrapping at 12, is picked before the lists change; its
		// history entry is checked at the end.
		Song online = AppConfig.getInstance().playlist.get((AppConfig.getInstance().currentIndex + 1) % 12);
		// Waits for the first song's history update to finish, so it is not still running when the
		// mode changes.
		AppHost.waitFor("the first song's history", () -> !player.historyUpdating);
		screen.findViewById(R.id.btn_local).performClick();
		// The local list holds only DeviceMedia's one file.
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("My recording", row(0, R.id.songTitle));
		tap(0);
		assertTrue(AppConfig.getInstance().localMode);
		assertEquals("My recording", ((TextView) player.findViewById(R.id.songTitle)).getText().toString());

		AppConfig.getInstance().favoriteList.add(online);
		// A new screen is opened so its favourites tab shows the song just added.
		openScreen();
		screen.findViewById(R.id.btn_favorites).performClick();
		tap(0);
		// Playing an online song from favourites after local mode must add its file name to the
		// history file.
		AppHost.waitFor("the online song's history", () -> Helper.readFileAsString(Helper.HISTORY_FILE).contains(online.getFileName()));
	}

	@Test
	public void historyAndTheAppListsShowAndAFavouritePlays() throws Exception {
		screen.findViewById(R.id.btn_history).performClick();
		assertTrue(list.getAdapter().getCount() >= 1);
		screen.findViewById(R.id.btn_apps).performClick();
		assertEquals(1, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertTrue(((TextView) row.findViewById(R.id.songTitle)).getText().toString().endsWith("(葫芦丝)"));

		Song favorite = new Song("HuluSi", "song07.mp3", "茉莉花");
		AppConfig.getInstance().favoriteList.add(favorite);
		screen.findViewById(R.id.btn_favorites).performClick();
		assertEquals(1, list.getAdapter().getCount());
		tap(0);
		// Tapping a favourite makes the favourites list the playlist, so the two lists compare
		// equal.
		assertEquals(AppConfig.getInstance().favoriteList, AppConfig.getInstance().playlist);
		assertEquals("茉莉花", ((TextView) player.findViewById(R.id.songTitle)).getText().toString());
	}
}
