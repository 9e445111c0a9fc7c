package com.calnerel.main;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.ListView;

import org.robolectric.RuntimeEnvironment;

import com.calnerel.main.Admob.InterstitialAdManager;
import com.calnerel.main.Admob.NativeAdLoader;
import com.calnerel.main.Admob.RewardedAdManager;
import com.calnerel.service.PlayerController;
import com.google.android.gms.ads.AdLoadCallback;
import com.minyue.hulusiqu.R;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import app.ui.net.LanguageLoader;

/**
 * The host's part that Robolectric does not do: the app server stand-in, a new process's state,
 * granted permissions, media info for every song, the started service.
 */
public final class AppHost {
	static final int PORT = 8089;
	static final int SONG_MS = 200000;
	static final Path DATA = Paths.get("target/server-data");
	private static Process server;

	static void startServer() throws Exception {
		if (reachable()) {
			return;
		}
		{
			Path from = Paths.get("stubs/server/data");
			try (Stream<Path> files = Files.walk(from)) {
				for (Path p : (Iterable<Path>) files::iterator) {
					Path to = DATA.resolve(from.relativize(p).toString());
					if (Files.isDirectory(p)) Files.createDirectories(to);
					else Files.copy(p, to, StandardCopyOption.REPLACE_EXISTING);
				}
			}
		}
		server = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
				"stubs/server/AppServer.java", String.valueOf(PORT), DATA.toString()).inheritIO().start();
		Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
		long deadline = System.currentTimeMillis() + 30000;
		while (!reachable()) {
			assertTrue("app server did not start", System.currentTimeMillis() < deadline);
			Thread.sleep(100);
		}
	}

	static void stopServer() throws Exception {
		if (server != null) {
			server.destroy();
			server.waitFor();
			server = null;
		}
	}

	private static boolean reachable() {
		try (Socket s = new Socket("127.0.0.1", PORT)) {
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	/** The state a new process starts with, permissions granted and every song playable. */
	static void newProcess() {
		newProcess(SONG_MS);
	}

	static void newProcess(int songMs) {
		for (File file : new File(Helper.getMainFolder()).listFiles()) {
			file.delete();
		}
		ReflectionHelpers.setStaticField(AppConfig.class, "instance", new AppConfig());
		ReflectionHelpers.setStaticField(PlayerController.class, "instance", null);
		LanguageLoader.playlistFileName = "Playlist_";
		AdLoadCallback.fill = false;
		ReflectionHelpers.setField(RewardedAdManager.Companion.getInstance(), "rewardedAd", null);
		ReflectionHelpers.setField(RewardedAdManager.Companion.getInstance(), "isLoading", false);
		ReflectionHelpers.setField(InterstitialAdManager.Companion.getInstance(), "isShowing", false);
		ReflectionHelpers.setField(InterstitialAdManager.Companion.getInstance(), "interstitialAd", null);
		((java.util.List<?>) NativeAdLoader.Companion.getNativeAds()).clear();
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(songMs, 0));
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE,
				Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.WRITE_SETTINGS);
	}

	/** Runs the main looper until the condition holds, for 15 s at most. */
	static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
		long deadline = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < deadline);
			Thread.sleep(20);
		}
	}

	/** Sets the network on or off and tells the app, as the system does. */
	static void network(PlayerActivity activity, boolean on) {
		ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(manager).setActiveNetworkInfo(on ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
		activity.sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps the more menu's item with the given text. */
	static void clickMenu(PlayerActivity activity, int text) {
		ListView menu = activity.findViewById(R.id.pop_ListView_1);
		for (int i = 0; i < menu.getAdapter().getCount(); i++) {
			if (menu.getAdapter().getItem(i).equals(activity.getString(text))) {
				menu.performItemClick(menu.getAdapter().getView(i, null, menu), i, i);
				return;
			}
		}
		throw new AssertionError("no menu item " + activity.getString(text));
	}

	/** Starts the player as the welcome screen does, starts the service it asks for, and waits for a song to play. */
	static PlayerActivity startPlayer() throws InterruptedException {
		PlayerActivity activity = Robolectric.buildActivity(PlayerActivity.class, new Intent()).setup().get();
		Intent service = shadowOf(activity).getNextStartedService();
		assertTrue(service.getComponent().getClassName().equals(PlaybackService.class.getName()));
		Robolectric.buildService(PlaybackService.class, service).create().startCommand(0, 1);
		activity.sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
		waitFor("a song playing", () -> PlayerController.getInstance().getState() == 2);
		return activity;
	}
}
