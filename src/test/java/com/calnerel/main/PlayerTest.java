/*
 * Robolectric tests that drive PlayerActivity through its buttons, seek bar and repeat control,
 * then check the shared AppConfig, the PlayerController singleton, toasts and the history file.
 * setUp runs AppHost's server, a fresh process and a started player, in that order, before each
 * test. Main-looper time is advanced by hand with idle. Conditions that settle later are awaited
 * through AppHost.waitFor, which takes a label. Private fields of the player, the controller and
 * the interstitial manager are read or replaced by reflection, so renaming them breaks these
 * tests.
 */
package com.calnerel.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.widget.SeekBar;
import android.widget.TextView;

import com.calnerel.core.Song;
import com.calnerel.main.Admob.InterstitialAdManager;
import com.calnerel.service.PlayerController;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.minyue.hulusiqu.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {
	private PlayerActivity player;

	@Before
	public void setUp() throws Exception {
		AppHost.startServer();
		AppHost.newProcess();
		player = AppHost.startPlayer();
	}

	private AppConfig config() {
		return AppConfig.getInstance();
	}

	/**
	 * Runs the main-looper tasks that fall due within the given span of the paused clock;
	 * idle(3000) is what brings the current-time label to 0:03 in the first test.
	 */
	private void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	private String title() {
		return ((TextView) player.findViewById(R.id.songTitle)).getText().toString();
	}

	@Test
	public void aSongOfTheBundledPlaylistPlaysWithItsTitleAndTimes() throws Exception {
		assertEquals("HuluSi", config().appName);
		// themeImages is a private String array on the activity, read by reflection; only its
		// first entry is checked.
		assertEquals("player_bg_01", ((String[]) ReflectionHelpers.getField(player, "themeImages"))[0]);
		Song song = config().playlist.get(config().currentIndex);
		assertEquals(song.getTitle(), title());
		SeekBar seekBar = player.findViewById(R.id.songProgressBar);
		// The seek bar's maximum reaches AppHost.SONG_MS only some time after the activity starts,
		// so the test waits for it before advancing the clock.
		AppHost.waitFor("the seek bar's maximum", () -> seekBar.getMax() == AppHost.SONG_MS);
		idle(3000);
		// substring(0, 4) keeps only the "m:ss" part of the current-time label, so any text after
		// it does not affect the check.
		assertEquals("0:03", ((TextView) player.findViewById(R.id.songCurrentDurationLabel)).getText().toString().substring(0, 4));
		assertEquals("3:20", ((TextView) player.findViewById(R.id.songTotalDurationLabel)).getText().toString());
	}

	@Test
	public void playPauseNextPreviousAndSeek() throws Exception {
		PlayerController controller = PlayerController.getInstance();
		// The private prepared flag must be true before the play button is pressed; each press
		// then switches the controller between states 3 and 2.
		AppHost.waitFor("prepared", () -> ReflectionHelpers.getField(player, "prepared"));
		player.findViewById(R.id.btnPlay).performClick();
		assertEquals(3, controller.getState());
		player.findViewById(R.id.btnPlay).performClick();
		assertEquals(2, controller.getState());

		int first = config().currentIndex;
		int size = config().playlist.size();
		player.findViewById(R.id.btnNext).performClick();
		AppHost.waitFor("the next song", () -> controller.getState() == 2);
		// The index wraps at the end of the playlist: with 12 songs and first = 11, the next index
		// is (11 + 1) % 12 = 0.
		assertEquals((first + 1) % size, config().currentIndex);
		assertEquals(config().playlist.get((first + 1) % size).getTitle(), title());
		player.findViewById(R.id.btnPrevious).performClick();
		AppHost.waitFor("the previous song", () -> controller.getState() == 2);
		assertEquals(first, config().currentIndex);

		SeekBar seekBar = player.findViewById(R.id.songProgressBar);
		AppHost.waitFor("the seek bar's maximum", () -> seekBar.getMax() == AppHost.SONG_MS);
		// setProgress alone does not call onStopTrackingTouch, so the test calls the activity's
		// private listener itself to make the player seek to 100000 ms.
		seekBar.setProgress(100000);
		SeekBar.OnSeekBarChangeListener listener = ReflectionHelpers.getField(player, "seekBarChangeListener");
		listener.onStopTrackingTouch(seekBar);
		// 100 ms of looper time lets the seek take effect before the position is read.
		idle(100);
		assertTrue(controller.getCurrentPosition() >= 100000);
	}

	@Test
	public void nextGoesOnWhenALoadedInterstitialFailsToShow() throws Exception {
		InterstitialAdManager ads = InterstitialAdManager.Companion.getInstance();
		// The replacement ad's show reports a failure to show through its full-screen callback
		// instead of showing, the case in which Next must still move on.
		ReflectionHelpers.setField(ads, "interstitialAd", new InterstitialAd() {
			@Override
			public void show(Activity activity) {
				getFullScreenContentCallback().onAdFailedToShowFullScreenContent(new AdError("The ad has expired."));
			}
		});
		// loadTime is set to now, as for an ad that has just loaded.
		ReflectionHelpers.setField(ads, "loadTime", System.currentTimeMillis());
		// Computed before the click, because currentIndex changes once Next acts.
		int next = (config().currentIndex + 1) % config().playlist.size();
		player.findViewById(R.id.btnNext).performClick();
		AppHost.waitFor("the next song", () -> config().currentIndex == next && PlayerController.getInstance().getState() == 2);
	}

	/** The host's part: the playing song reaches its end. */
	private void songEnds() {
		// The controller's private MediaPlayer is fetched by reflection and its completion
		// listener is fired through the Robolectric shadow, with no real playback.
		MediaPlayer mediaPlayer = ReflectionHelpers.getField(PlayerController.getInstance(), "mediaPlayer");
		shadowOf(mediaPlayer).invokeCompletionListener();
	}

	@Test
	public void repeatCyclesSingleLoopShuffleAndLoopAll() throws Exception {
		PlayerController controller = PlayerController.getInstance();
		int first = config().currentIndex;
		// Each press of the repeat button moves to the next mode and shows a toast; the order this
		// test sees is single loop, shuffle, then loop all.
		player.findViewById(R.id.btnRepeat).performClick();
		assertEquals(player.getString(R.string.text_singleloopisturnedon), ShadowToast.getTextOfLatestToast());
		songEnds();
		AppHost.waitFor("the same song again", () -> controller.getState() == 2);
		assertEquals(first, config().currentIndex);
		// In single loop the same song restarts, so its position is below half the song length
		// rather than at its end.
		assertTrue(controller.getCurrentPosition() < AppHost.SONG_MS / 2);

		player.findViewById(R.id.btnRepeat).performClick();
		assertEquals(player.getString(R.string.text_shuttleturnedon), ShadowToast.getTextOfLatestToast());
		player.findViewById(R.id.btnRepeat).performClick();
		assertEquals(player.getString(R.string.text_loopisturnedon), ShadowToast.getTextOfLatestToast());
		// With loop all on, the end of a song advances the index by one and wraps like Next.
		songEnds();
		AppHost.waitFor("the next song", () -> controller.getState() == 2);
		assertEquals((first + 1) % config().playlist.size(), config().currentIndex);
	}

	@Test
	public void playedSongsAreKeptInTheHistoryWithTheirPlayCounts() throws Exception {
		String file = config().playlist.get(config().currentIndex).getFileName();
		// The history entry appears only after playback starts, so the test first waits for a
		// nonzero count for the current song.
		AppHost.waitFor("the history file", () -> count(file) > 0);
		int before = count(file);
		player.findViewById(R.id.btnNext).performClick();
		AppHost.waitFor("the next song", () -> PlayerController.getInstance().getState() == 2);
		// Previous returns to the first song, and replaying it must raise its play count above the
		// earlier value.
		player.findViewById(R.id.btnPrevious).performClick();
		AppHost.waitFor("the song played again", () -> count(file) > before);
	}

	/**
	 * Parses the whole history file on each call and returns the play count of the first entry
	 * with this file name, or 0 when no entry matches.
	 */
	private int count(String file) {
		List<Song> history = Song.fromJson(Helper.readFileAsString(Helper.HISTORY_FILE));
		for (Song song : history) {
			if (song.getFileName().equals(file)) {
				return song.getPlayCount();
			}
		}
		return 0;
	}

	@Test
	public void whenThePlaybackServiceEndsThePlayerCloses() throws Exception {
		// Creating and then destroying a PlaybackService is enough to make the open player finish
		// and reset the controller to state 0.
		Robolectric.buildService(PlaybackService.class).create().destroy();
		AppHost.waitFor("the player to close", () -> player.isFinishing());
		assertEquals(0, PlayerController.getInstance().getState());
		// No receiver may stay registered for either AdTimer broadcast once the player closes.
		assertTrue(shadowOf(player.getApplication()).getReceiversForIntent(new Intent(AdTimer.PLAY_STATE_ACTION)).isEmpty());
		assertTrue(shadowOf(player.getApplication()).getReceiversForIntent(new Intent(AdTimer.BUFFER_ACTION)).isEmpty());
		// The first stop request recorded by the application must name PlaybackService.
		assertEquals(PlaybackService.class.getName(), shadowOf(player.getApplication()).getNextStoppedService().getComponent().getClassName());
	}
}
