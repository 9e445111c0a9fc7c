/*
 * Covers the welcome screen reached from the launcher: its three language choices and start
 * button, what each choice stores and loads, and that the player still opens when the server is
 * down. launch builds the activity from the real launcher intent. choose selects a radio button
 * and presses start, confirms the English dialog when needed, and waits until a next activity has
 * been queued.
 */
package com.calnerel.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import org.robolectric.RuntimeEnvironment;

import com.calnerel.core.Song;
import com.minyue.hulusiqu.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import app.ui.net.LanguageLoader;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

	@Before
	public void setUp() throws Exception {
		AppHost.startServer();
		AppHost.newProcess();
	}

	private WelcomeActivity launch() {
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.minyue.hulusiqu");
		// Checks first that the manifest launcher is WelcomeActivity, so a change of launcher
		// fails here rather than later.
		assertEquals(WelcomeActivity.class.getName(), launcher.getComponent().getClassName());
		return Robolectric.buildActivity(WelcomeActivity.class, launcher).setup().get();
	}

	/**
	 * Only English raises a confirmation dialog. peekNextStartedActivity leaves the intent queued,
	 * so getNextStartedActivity can then take it.
	 */
	private Intent choose(WelcomeActivity welcome, int button) throws InterruptedException {
		((RadioGroup) welcome.findViewById(R.id.welcomeSelLanguage)).check(button);
		welcome.findViewById(R.id.startBtn).performClick();
		if (button == R.id.langEn) {
			AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals(welcome.getString(R.string.text_youarechoseEn), shadowOf(confirm).getMessage().toString());
			confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		}
		AppHost.waitFor("the player", () -> shadowOf(welcome).peekNextStartedActivity() != null);
		return shadowOf(welcome).getNextStartedActivity();
	}

	@Test
	public void welcomeScreenOffersThreeLanguagesAndStart() {
		WelcomeActivity welcome = launch();
		RadioGroup group = welcome.findViewById(R.id.welcomeSelLanguage);
		assertEquals(3, group.getChildCount());
		assertEquals("简体中文", ((RadioButton) group.getChildAt(0)).getText().toString());
		assertEquals("繁體中文", ((RadioButton) group.getChildAt(1)).getText().toString());
		assertEquals("English", ((RadioButton) group.getChildAt(2)).getText().toString());
		assertEquals(welcome.getString(R.string.start), ((Button) welcome.findViewById(R.id.startBtn)).getText().toString());
	}

	@Test
	public void traditionalChineseLoadsTheServersPlaylistAndOpensThePlayer() throws Exception {
		Intent next = choose(launch(), R.id.langZhTw);
		assertEquals(PlayerActivity.class.getName(), next.getComponent().getClassName());
		// The playlist is read through a new LanguageLoader after the choice, and its first title
		// must match the one the player shows later.
		List<Song> playlist = new LanguageLoader().loadPlaylist(RuntimeEnvironment.getApplication());
		assertEquals("月光下的鳳尾竹|Hulusi", playlist.get(0).getTitle());
		// This test reads the key curLang, while the English test reads curLocal.
		assertEquals("zh_TR", new Helper(RuntimeEnvironment.getApplication()).loadStringData("curLang"));

		// A player started afterwards shows the same first title and uses the TRADITIONAL_CHINESE
		// locale.
		PlayerActivity player = AppHost.startPlayer();
		assertEquals("月光下的鳳尾竹|Hulusi", AppConfig.getInstance().playlist.get(0).getTitle());
		assertEquals(java.util.Locale.TRADITIONAL_CHINESE, player.getResources().getConfiguration().locale);
	}

	@Test
	public void englishAsksToConfirmThenLoadsTheEnglishPlaylist() throws Exception {
		choose(launch(), R.id.langEn);
		List<Song> playlist = new LanguageLoader().loadPlaylist(RuntimeEnvironment.getApplication());
		assertEquals("Phoenix Bamboo in Moonlight|Hulusi", playlist.get(0).getTitle());
		assertEquals("en", new Helper(RuntimeEnvironment.getApplication()).loadStringData("curLocal"));
	}

	@Test
	public void withTheServerDownTheWelcomeScreenToastsAndStillOpensThePlayer() throws Exception {
		// The server is stopped for this test only; finally restarts it so that a failed assertion
		// does not leave later tests without it.
		AppHost.stopServer();
		try {
			Intent next = choose(launch(), R.id.langZhCn);
			assertEquals(PlayerActivity.class.getName(), next.getComponent().getClassName());
			// The failure shows as a toast containing Error, yet the next activity is still the
			// player.
			assertTrue(ShadowToast.getTextOfLatestToast().contains("Error"));
		} finally {
			AppHost.startServer();
		}
	}
}
