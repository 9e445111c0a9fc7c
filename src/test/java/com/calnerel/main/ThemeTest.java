/*
 * Robolectric tests of ChoiceThemeActivity, opened from the player's menu with request code 528.
 * openThemes starts the player, opens the screen and waits until all three themes from AppHost's
 * server are laid out, because rows are read with getChildAt. Picking a theme asks for
 * confirmation, stores its image names under "Theme" and switches the player's backgrounds. With a
 * rewarded ad loaded, a locked theme asks to watch the ad first and stores "yes" under its key
 * afterwards.
 */
package com.calnerel.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.TransitionDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calnerel.main.Admob.RewardedAdManager;
import com.google.android.gms.ads.AdLoadCallback;
import com.minyue.hulusiqu.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ThemeTest {
	private PlayerActivity player;
	private Intent request;
	private ChoiceThemeActivity screen;
	private RecyclerView list;

	@Before
	public void setUp() throws Exception {
		AppHost.startServer();
		AppHost.newProcess();
	}

	private void openThemes() throws InterruptedException {
		player = AppHost.startPlayer();
		AppHost.clickMenu(player, R.string.function_choose_theme);
		ShadowActivity.IntentForResult started = shadowOf(player).getNextStartedActivityForResult();
		assertEquals(528, started.requestCode);
		request = started.intent;
		screen = Robolectric.buildActivity(ChoiceThemeActivity.class, request).setup().get();
		list = screen.findViewById(R.id.rv_themes);
		// getChildCount must also reach 3, because getChildAt returns only rows already laid out,
		// not adapter positions.
		AppHost.waitFor("the themes", () -> list.getAdapter().getItemCount() == 3 && list.getChildCount() == 3);
	}

	private View row(int i) {
		return list.getChildAt(i);
	}

	@Test
	public void theServersThemesAreListedAndAPickSwitchesTheBackgrounds() throws Exception {
		openThemes();
		assertEquals("春", ((TextView) row(0).findViewById(R.id.tv_theme_name)).getText().toString());
		assertEquals("秋", ((TextView) row(2).findViewById(R.id.tv_theme_name)).getText().toString());
		assertEquals(View.GONE, row(2).findViewById(R.id.iv_lock).getVisibility());

		row(1).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		// The confirmation message has "#" replaced by 3, matching the three image names stored
		// below.
		assertEquals(screen.getString(R.string.msg_confirmusetheme).replace("#", "3"), shadowOf(confirm).getMessage().toString());
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The looper is drained so that any work queued by the button runs before the screen is
		// checked for finishing.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(screen.isFinishing());
		shadowOf(player).receiveResult(request, Activity.RESULT_OK, shadowOf(screen).getResultIntent());
		assertEquals("player_bg_03|player_bg_04|player_bg_05", new Helper(player).loadStringData("Theme"));
		assertEquals(1, AppConfig.getInstance().backgroundIndex);
		ImageView background = player.findViewById(R.id.backgroundImageView);
		// The background becomes a TransitionDrawable once the theme's first image arrives from
		// the server.
		AppHost.waitFor("the theme's first image from the server", () -> background.getDrawable() instanceof TransitionDrawable);

		// tickCount is set to 89 before each wait, and the index then moves from 1 to 2 and wraps
		// to 0 over the three images.
		AppConfig.getInstance().tickCount = 89;
		AppHost.waitFor("the next tick's image", () -> AppConfig.getInstance().backgroundIndex == 2);
		AppConfig.getInstance().tickCount = 89;
		AppHost.waitFor("the theme's last image", () -> AppConfig.getInstance().backgroundIndex == 0);

		AppHost.clickMenu(player, R.string.function_savePhoto);
		// The save writes player_bg_05.jpg, the last of the three stored names, to the public
		// downloads folder.
		File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "player_bg_05.jpg");
		assertTrue(saved.length() > 0);
	}

	@Test
	public void withARewardedAdEvenRowsFromTwoAreLockedAndAskToWatchFirst() throws Exception {
		// Set before the player starts, so the rewarded ad loads.
		AdLoadCallback.fill = true;
		openThemes();
		assertTrue(RewardedAdManager.Companion.getInstance().isAdAvailable());
		assertEquals(View.GONE, row(1).findViewById(R.id.iv_lock).getVisibility());
		// Row 1 stays open while row 2 shows a lock.
		assertEquals(View.VISIBLE, row(2).findViewById(R.id.iv_lock).getVisibility());
		row(2).performClick();
		AlertDialog watch = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(screen.getString(R.string.watchShortToActiveTheme, 2), shadowOf(watch).getMessage().toString());
		watch.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// After the ad shows and the looper drains, the theme's key "autumn" holds "yes".
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("yes", new Helper(screen).loadStringData("autumn"));
	}
}
