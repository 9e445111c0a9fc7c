/*
 * Checks how the player shows lyrics: a song's own lyrics, lyrics assigned to a song that has none
 * and logged as displayed, the readme fallback for short lyrics, the lyrics button's toggle, and
 * where a flying view ends. setUp starts the player and waits for the readme view to get text.
 * play finds a song by file name, clears that view and plays the song. It then waits for
 * controller state 2 and new text, so each test reads the song it asked for.
 */
package com.calnerel.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Matrix;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.Transformation;
import android.view.animation.TranslateAnimation;
import android.widget.SeekBar;
import android.widget.TextView;

import com.calnerel.lyric.LyricLoader;
import com.calnerel.lyric.RELyricView;
import com.calnerel.service.PlayerController;
import com.minyue.hulusiqu.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import app.ui.anim.FlyAnimator;

@RunWith(RobolectricTestRunner.class)
public class LyricsTest {
	private PlayerActivity player;
	private TextView readme;

	@Before
	public void setUp() throws Exception {
		AppHost.startServer();
		AppHost.newProcess();
		player = AppHost.startPlayer();
		readme = player.findViewById(R.id.tvReadme);
		AppHost.waitFor("the first song's lyrics", () -> readme.getText().length() > 0);
	}

	private void play(String file) throws InterruptedException {
		// Linear search by file name; a name missing from the playlist runs past the end and
		// throws IndexOutOfBoundsException.
		int index = 0;
		while (!AppConfig.getInstance().playlist.get(index).getFileName().equals(file)) {
			index++;
		}
		// Clearing the text first means the wait below only sees text set for the new song.
		readme.setText("");
		player.playSongAt(index);
		AppHost.waitFor("the lyrics of " + file, () -> PlayerController.getInstance().getState() == 2 && readme.getText().length() > 0);
	}

	@Test
	public void aSongsOwnLyricsShowUnderTheRulesAndFollowPlayback() throws Exception {
		play("song01.mp3");
		// The readme holds the rows joined by newlines, with a newline both before the first row
		// and after the last.
		assertEquals("\n竹影摇曳\n清风徐来\n流水潺潺\n彩云悠悠\n星光点点\n歌声飘远\n思念绵绵\n夜色温柔\n", readme.getText().toString());
		assertEquals(View.VISIBLE, player.findViewById(R.id.btnGeCi).getVisibility());
		assertEquals(View.VISIBLE, player.findViewById(R.id.main_LrcLayout).getVisibility());

		RELyricView lyricView = player.findViewById(R.id.play_small_lyric);
		SeekBar seekBar = player.findViewById(R.id.songProgressBar);
		// Moving the seek bar to 30000 and then 50000 must move the lyric view's private
		// currentRow to 3 and then 5.
		seekBar.setProgress(30000);
		assertEquals(3, (int) ReflectionHelpers.getField(lyricView, "currentRow"));
		seekBar.setProgress(50000);
		assertEquals(5, (int) ReflectionHelpers.getField(lyricView, "currentRow"));
	}

	@Test
	public void aSongWithoutLyricsGetsOneByItsDurationRecordedAsDisplayed() throws Exception {
		play("song02.mp3");
		// The displayed-lyrics file is a comma-separated list; it must grow after a second song
		// and hold no repeated entry.
		List<String> before = Arrays.asList(Helper.readFileAsString(LyricLoader.DISPLAYED_FILE).split(","));
		assertTrue(readme.getText().length() > 10);
		play("song04.mp3");
		List<String> after = Arrays.asList(Helper.readFileAsString(LyricLoader.DISPLAYED_FILE).split(","));
		assertTrue(after.size() > before.size());
		assertEquals("each lyric is shown once", after.size(), new HashSet<>(after).size());
	}

	@Test
	public void aLyricOfFewerThanThreeRowsFallsBackToTheReadme() throws Exception {
		play("song05.mp3");
		// For this song the readme shows the config's readme text and the lyric layout is GONE.
		assertEquals(AppConfig.getInstance().readme, readme.getText().toString());
		assertEquals(View.GONE, player.findViewById(R.id.main_LrcLayout).getVisibility());
	}

	@Test
	public void theLyricsButtonShowsTheTextAndFliesItBack() throws Exception {
		play("song01.mp3");
		View button = player.findViewById(R.id.btnGeCi);
		button.performClick();
		assertEquals(View.VISIBLE, readme.getVisibility());
		// Idling the main looper lets layout run, so both views get a nonzero height.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue("the text and the lyric rows get room on screen",
				readme.getHeight() > 0 && player.findViewById(R.id.play_small_lyric).getHeight() > 0);
		button.performClick();
		// 1.5 s of simulated time lets the fly-back finish before the readme is checked as GONE.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		assertEquals(View.GONE, readme.getVisibility());
	}

	@Test
	public void aFlyingViewEndsOnItsTarget() {
		TextView text = new TextView(player);
		// Flies a new TextView from (100, 400) to (300, 50) inside the private animationLayer.
		FlyAnimator.flyToTarget(player, (ViewGroup) ReflectionHelpers.getField(player, "animationLayer"), text,
				new int[] {100, 400}, new int[] {300, 50}, null);
		for (Animation animation : ((AnimationSet) text.getAnimation()).getAnimations()) {
			if (animation instanceof TranslateAnimation) {
				Transformation end = new Transformation();
				// Gives the animation an object size of 90x90 and a parent of 480x800; sampling at
				// its own duration yields the end matrix.
				animation.initialize(90, 90, 480, 800);
				animation.setStartTime(0);
				animation.getTransformation(animation.getDuration(), end);
				float[] move = new float[9];
				end.getMatrix().getValues(move);
				// The end translation is the target minus the start: 300 - 100 = 200 on x and 50 -
				// 400 = -350 on y, within half a pixel.
				assertEquals(200f, move[Matrix.MTRANS_X], 0.5f);
				assertEquals(-350f, move[Matrix.MTRANS_Y], 0.5f);
				return;
			}
		}
		// Reached only when the animation set holds no TranslateAnimation.
		throw new AssertionError("no move");
	}
}
