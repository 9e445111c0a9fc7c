package app.ui.setup;

/**
 * Told once playback is set up, so the start song can be picked.
 */
public interface SetupCallback {
	void onSetup();
}
