package com.calnerel.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.calnerel.core.Song;
import com.minyue.hulusiqu.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {
	private PlayerActivity player;

	@Before
	public void setUp() throws Exception {
		AppHost.startServer();
		AppHost.newProcess();
		player = AppHost.startPlayer();
	}

	private LoginActivity login(String email, String password) throws InterruptedException {
		Intent request = shadowOf(player).getNextStartedActivityForResult().intent;
		assertEquals(LoginActivity.class.getName(), request.getComponent().getClassName());
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, request).setup().get();
		((EditText) login.findViewById(R.id.et_email)).setText(email);
		((EditText) login.findViewById(R.id.et_password)).setText(password);
		login.findViewById(R.id.btn_login).performClick();
		TextView message = login.findViewById(R.id.tv_message);
		AppHost.waitFor("the login's answer", () -> login.isFinishing() || message.getText().length() > 0);
		return login;
	}

	@Test
	public void loginWithANewEmailThenSyncLeavesTheFavouritesOnTheServer() throws Exception {
		String email = "listener" + System.nanoTime() + "@example.com";
		AppHost.waitFor("the history", () -> !Helper.readFileAsString(Helper.HISTORY_FILE).isEmpty());
		player.findViewById(R.id.btnFavorite).performClick();
		Song favorite = AppConfig.getInstance().favoriteList.get(0);
		player.onConfirm();
		LoginActivity login = login(email, "secret");
		assertTrue(login.isFinishing());
		shadowOf(player).receiveResult(new Intent(player, LoginActivity.class), Activity.RESULT_OK, new Intent());
		AppHost.waitFor("the sync", () -> player.getString(R.string.syncsuccess).equals(ShadowToast.getTextOfLatestToast()));
		String stored = get("sync?user=" + AppConfig.getInstance().user.getID());
		assertTrue(stored.contains(favorite.getFileName()));

		AppConfig.getInstance().user.setPassword("");
		player.onConfirm();
		LoginActivity again = login(email, "wrong");
		assertFalse(again.isFinishing());
		assertEquals("wrong password", ((TextView) again.findViewById(R.id.tv_message)).getText().toString());
	}

	@Test
	public void aSyncErrorClosesTheProgressWithoutSuccess() throws Exception {
		AppConfig.getInstance().user.setID(987654);
		AppConfig.getInstance().user.setPassword("secret");
		player.onConfirm();
		AppHost.waitFor("the sync error", () -> org.robolectric.util.ReflectionHelpers.getField(player, "progressDialog") == null);
		assertFalse(player.getString(R.string.syncsuccess).equals(ShadowToast.getTextOfLatestToast()));
	}

	private static String get(String path) throws Exception {
		try (InputStream in = new URL("http://127.0.0.1:" + AppHost.PORT + "/" + path).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	private void checkVersion(String version, boolean forced) throws Exception {
		Path file = AppHost.DATA.resolve("version.json");
		String original = new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
		try {
			Files.write(file, original.replace("\"version\": \"10\"", "\"version\": \"" + version + "\"")
					.replace("\"foreUpdate\": false", "\"foreUpdate\": " + forced).getBytes(StandardCharsets.UTF_8));
			new app.ui.net.VersionRequest(player, player).start();
			AppHost.waitFor("the update dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null
					&& ShadowAlertDialog.getLatestAlertDialog().isShowing());
		} finally {
			Files.write(file, original.getBytes(StandardCharsets.UTF_8));
		}
	}

	@Test
	public void aNewerVersionOnTheServerOffersTheUpdate() throws Exception {
		ShadowAlertDialog.reset();
		checkVersion("11", false);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(player.getString(R.string.newversionfound), shadowOf(dialog).getMessage().toString());
		assertTrue(shadowOf(dialog).isCancelable());
	}

	@Test
	public void aForcedUpdateCannotBeCancelled() throws Exception {
		ShadowAlertDialog.reset();
		checkVersion("12", true);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(player.getString(R.string.datedversion), shadowOf(dialog).getMessage().toString());
		assertFalse(shadowOf(dialog).isCancelable());
	}
}
