package com.calnerel.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentCallbacks;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.method.LinkMovementMethod;
import android.text.method.ScrollingMovementMethod;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import app.ui.ads.AdPanel;
import app.ui.anim.FlyAnimator;
import app.ui.net.LanguageLoader;
import app.ui.net.SyncRequest;
import app.ui.net.VersionRequest;
import app.net.volley.ResultCallback;
import app.ui.setup.SetupCallback;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.calnerel.core.AppInitializer;
import com.calnerel.core.LocalSongLoader;
import com.calnerel.core.Song;
import com.calnerel.entity.AdConfig;
import com.calnerel.entity.AppEntry;
import com.calnerel.entity.CountKeys;
import com.calnerel.entity.LyricResult;
import com.calnerel.entity.MenuData;
import com.calnerel.entity.PermissionType;
import com.calnerel.entity.REMusicInfo;
import com.calnerel.entity.RequestType;
import com.calnerel.entity.ServerEntity;
import com.calnerel.entity.ThemeEntity;
import com.calnerel.entity.User;
import com.calnerel.lyric.LrcRow;
import com.calnerel.lyric.LyricLoader;
import com.calnerel.lyric.RELyricView;
import com.calnerel.main.Admob.BannerAdManager;
import com.calnerel.main.Admob.InterstitialAdManager;
import com.calnerel.main.Admob.NativeAdLoader;
import com.calnerel.main.Admob.RewardedAdManager;
import com.calnerel.service.PlayerController;
import com.minyue.hulusiqu.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import kotlin.Unit;

public class PlayerActivity extends Activity implements MediaPlayer.OnBufferingUpdateListener, ResultCallback, ComponentCallbacks, SetupCallback, AdTimer.DialogCallback {

    /**
     * Taken from AdTimer so that the IntentFilter registered in onCreate and the action check in
     * BufferReceiver.onReceive match the action the playback side broadcasts.
     */
    public static final String BUFFER_ACTION = AdTimer.BUFFER_ACTION;
    /**
     * Background image names, split from a '|'-separated list; loadBackgroundImage turns
     * config.backgroundIndex into a URL ending in "playerbgimages/<name>.jpg". It is filled at the
     * end of onCreate and replaced when a theme is chosen.
     */
    String[] themeImages;
    /**
     * Stays null until checkVersionUpdate or the version-failure branch of onError fills it from
     * the installed package; the info dialog prints it as is.
     */
    Integer versionCode;
    AdPanel adPanel;
    Song currentSong;
    Helper helper;
    /**
     * Set by queueDownload before a download thread starts and cleared by downloadFile on every
     * exit path, and also by onError and onSuccess; while it is true, queueDownload ignores new
     * requests, so only one file downloads at a time.
     */
    boolean downloading;
    /**
     * One-second ticker; startTimer returns early when this is non-null, so stopTimer must null it
     * or ticking could not restart after a pause.
     */
    Timer timer;
    LinearLayout bannerLayout;
    public TextView statusText;
    /**
     * Every helper created here is kept so onRequestPermissionsResult can hand each permission
     * result to all of them; the list only grows.
     */
    protected List<PermissionHelper> permissionHelpers = new ArrayList<>();
    /**
     * Process-wide singleton shared with the broadcast receivers and the background threads
     * started in this class.
     */
    AppConfig config = AppConfig.getInstance();
    boolean cacheMusic = false;
    /**
     * The screen's view of playback, set by onPrepared and resumePlaybackUi and cleared by
     * pausePlaybackUi and stopAndReset; timer ticks and background changes only act while it is
     * true.
     */
    boolean playing = false;
    String tag = "PlayerActivity";
    /**
     * True between onPause and onResume; onTimerTick, the background change in tickRunnable and
     * the review check in progressUpdater all skip while it is set.
     */
    boolean paused = false;
    /**
     * Whole days since the stored first-run date; it narrows the random start range, gates menu
     * items and is shown in the info dialog.
     */
    int installDays;
    AdConfig adConfig = config.configEntity;
    /**
     * Length of the current song in milliseconds, read from the player in onPrepared; it is the
     * seek bar maximum, the lyric duration and the base of the near-end review window.
     */
    long duration = 0;
    /**
     * Loaded from the stored review flag in onCreate and set after the review prompt from
     * progressUpdater, so that prompt appears at most once per session.
     */
    boolean reviewed = false;
    String websiteUrl = "";
    String imageLoadError = "";
    /**
     * Number of timer ticks (about seconds of online playback) between background image changes:
     * 90 by default, 360 after the lyrics button shows the text, 180 when lyrics are always
     * visible, and 10, 15 or 30 through the info button; any touch on the screen resets it to 90.
     */
    int backgroundInterval = 90;
    private ImageView playButton;
    private ImageView nextButton;
    private ImageView previousButton;
    private ImageView playlistButton;
    private ImageView repeatButton;
    private SeekBar seekBar;
    private TextView titleText;
    private TextView currentTimeText;
    private TextView totalTimeText;
    /**
     * Main-thread handler created with the activity; progressUpdater reposts itself on it, and the
     * seek bar listener removes it from it while the user drags.
     */
    private Handler progressHandler = new Handler();
    private ResUtil timeFormatter;
    /**
     * Index into config.playlist; several methods reset it to 0 when it runs past the end, and
     * PlayStateReceiver copies config.currentIndex into it on each state broadcast.
     */
    private int songIndex = 0;
    private boolean shuffle;
    private boolean singleLoop;
    private AdView adView;
    private TextView readmeText;
    private TextView supportText;
    private ImageView favoriteButton;
    private ImageView backgroundImage;
    private ProgressDialog progressDialog;
    private ImageView moreButton;
    private boolean active;
    private Map<String, LyricResult> lyricMap;
    private List<LyricResult> lyricList;
    private LyricResult currentLyric;
    private int currentPosition;
    private RELyricView lyricView;
    private boolean userSeeked;
    /**
     * Filled from the server settings by checkVersionUpdate; the new-version dialog opens it only
     * when it is longer than 5 characters and falls back to the store page otherwise.
     */
    private String newVersionUrl;
    /**
     * The lyric fetch currently running; loadLyrics cancels and drops it before starting the next
     * one.
     */
    private LyricFetchTask lyricTask;
    private REMusicInfo musicInfo;
    private boolean lyricLoaded;
    private FirebaseAnalytics analytics;
    private File tempFile;
    private NetworkReceiver networkReceiver;
    private ListView moreListView;
    private PopupWindow subMenuPopup;
    private ListView subMenuListView;
    private int selectedPosition;
    /**
     * Overlay created by FlyAnimator on which the lyric text copy flies towards the lyrics button;
     * onLowMemory and flyToLyricButton clear it.
     */
    private FrameLayout animationLayer;
    private PlayerController player;
    private PlayStateReceiver playStateReceiver;
    private BufferReceiver bufferReceiver;
    /**
     * Counts the "please wait" hints given while a ringtone source file downloads: the first two
     * are toasts, later ones a dialog; queueDownload resets it whenever a new download starts.
     */
    private int downloadHintCount = 0;
    /**
     * Repeat button cycle: 0 loop all, 1 single loop, 2 shuffle; the click handler maps them to
     * player play modes 2, 0 and 3.
     */
    private int repeatMode = 0;
    /**
     * While true, the periodic reset in tickRunnable leaves config.dialogShowing untouched.
     */
    private boolean keepDialogFlag = false;
    /**
     * Set by onSuccess after the version request; while false the info dialog adds a line saying
     * the version settings could not be fetched.
     */
    boolean versionLoaded = false;
    ImageView lyricsButton = null;
    /**
     * Submenu rows, indexed by the position of the tapped more-menu item, so the menu order must
     * line up with them: row 2 holds today's music titles and row 3 the "other" items.
     * refreshMoreMenu and loadTodayMusicList replace these starting rows.
     */
    private String[][] subMenuItems = {
            new String[0],
            {"香港", "澳门"},
            {"哈尔滨", "齐齐哈尔", "牡丹江", "大庆", "伊春", "双鸭山", "鹤岗", "鸡西", "佳木斯", "七台河", "黑河", "绥化", "大兴安岭"},
            new String[0],
            new String[0]
    };
    /**
     * Persisted counters read through Helper; more than 2 ringtones unlocks the recommended-apps
     * item, and loopCount grows by one per repeat button press. Both are shown in the info dialog.
     */
    int ringtoneCount = 0;
    int loopCount = 0;
    LinearLayout lyricLayout = null;
    /**
     * Guards the fly animation in flyToLyricButton; onLowMemory brackets its overlay clear with
     * it.
     */
    private boolean animating;
    private String versionName = "";
    private boolean showNews = false;
    /**
     * Text of the last tapped more-menu item; subMenuItemClickListener decides what a submenu tap
     * does by comparing it with the localized function names.
     */
    private CharSequence selectedFunction = "";
    /**
     * Free text appended to the info dialog; the network receiver adds to it when it sees no
     * connection.
     */
    String debugLog = "";
    private final String playStateAction = AdTimer.PLAY_STATE_ACTION;
    /**
     * True until the controller broadcasts state 4. It decides which teardown runs: onDestroy
     * unregisters the three receivers itself while it is true, and unregisterReceivers does the
     * full release, player included, only once it is false.
     */
    private boolean keepReceivers = true;
    /**
     * Cleared when a new song starts (state 1) and set in onPrepared (state 2); togglePlayPause
     * ignores every call in between, so the play button does nothing until the player is ready.
     */
    private boolean prepared = false;
    /**
     * Filled asynchronously by the instance-id request in onCreate and shown in the info dialog;
     * it stays empty if that request fails.
     */
    String pushToken = "";
    /**
     * Re-entry guard for recordPlayHistory: set on the calling thread and cleared by the
     * background thread once the history is saved.
     */
    Boolean historyUpdating = Boolean.FALSE;

    /**
     * Updates the progress labels and seek bar while playing
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            try {
                // The loop ends itself when no controller exists or nothing plays;
                // resumePlaybackUi, lyricHandler and the end of a seek restart it through
                // scheduleProgressUpdate.
                if (player == null || !isPlaying()) {
                    return;
                }
                long position = player.getCurrentPosition();

                currentPosition = (int) position;
                totalTimeText.setText("" + timeFormatter.formatTime(duration));
                currentTimeText.setText("" + timeFormatter.formatTime(position));

                seekBar.setProgress((int) position);
                // Reposting every 10 ms refreshes the labels and seek bar about a hundred times a
                // second; onStartTrackingTouch removes the pending post so a drag is not
                // overwritten.
                progressHandler.postDelayed(this, 10);
                if (!paused && config.tickCount > 80) {
                    // Near the end of a long song, ask for a review once
                    if (position >= duration - (1000 * 12) && position < duration - (1000 * 11) && duration > 188888 && !config.premium) {
                        Random random = new Random();
                        int next = random.nextInt(30);
                        // The review prompt also needs more than 1200 counted ticks (about 20
                        // minutes of online playback) and a package name without "chinastore".
                        if (config.tickCount > 1200 && !reviewed && !config.packageName.contains("chinastore")) {
                            showReviewDialog(ResUtil.getString(R.string.title_review, PlayerActivity.this), ResUtil.getString(R.string.text_gotoreview, PlayerActivity.this));
                            reviewed = true;
                        } else if (next < 25 && !config.dialogShowing) {
                            readmeText.getVisibility();
                        }
                    }
                }
            } catch (IllegalStateException e) {

            }
        }
    };

    private RELyricView.OnLrcClickListener lrcClickListener = new RELyricView.OnLrcClickListener() {
        @Override
        public void onLrcClicked() {

        }
    };

    /**
     * Dragging inside the lyric view seeks the player straight to the chosen time in milliseconds.
     */
    private RELyricView.OnSeekToListener seekToListener = new RELyricView.OnSeekToListener() {

        @Override
        public void onSeekTo(int position) {
            player.seekTo(position);
        }
    };

    /**
     * Receives the LyricFetchTask result on the main thread: msg.obj is a LyricResult or null.
     * Besides filling the lyrics it sets the seek bar maximum and starts the progress loop, so a
     * song is only tracked once its lyric fetch has answered.
     */
    private Handler lyricHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                // A result that arrives while nothing plays is dropped entirely, including the
                // progress loop start.
                if (!isPlaying()) {
                    return;
                }
            } catch (IllegalStateException e) {
                FirebaseCrashlytics.getInstance().log(e.getMessage());
                return;
            }
            if (config.playlist.size() == 0) {
                return;
            }
            playing = true;
            playButton.setImageResource(R.drawable.ic_pause_black_36dp);

            if (songIndex > config.playlist.size() - 1) {
                songIndex = 0; /* Switch to the first song in queue */
            }
            if (playing) {
                // The seek bar range is the duration in milliseconds, so progress values are
                // positions that can go straight to player.seekTo and lyricView.seekLrcToTime.
                seekBar.setMax((int) duration);
            }
            lyricLoaded = false;
            scheduleProgressUpdate();

            // With a null result nothing below runs, so the text and lyric view keep whatever the
            // previous song left.
            if (msg.obj != null) {
                currentLyric = (LyricResult) msg.obj;
                // Fewer than three rows count as no lyrics and fall back to the readme text.
                if (currentLyric.getRows() != null && currentLyric.getRows().size() >= 3) {
                    Log.i("searchLrcHandler", "GotLRC");
                    String newLRC = "";
                    // Builds the plain lyric text: '|' in a row becomes a line break, rows
                    // containing '*' are left out, rows with '●' become blank lines among the
                    // first five rows (i < 5) and are skipped after, and a row from index 6 on
                    // containing 【 or 《 gets an extra blank line before it. For example, row 2
                    // "●x" adds only "\n" and row 7 "●x" adds nothing.
                    for (int i = 0; i < currentLyric.getRows().size(); i++) {
                        LrcRow row = currentLyric.getRows().get(i);
                        String showLRC = row.getContent().replace("|", "\n");

                        if (!row.getContent().contains("*")) {
                            if (row.getContent().contains("●") && i < 5) {
                                showLRC = "";
                            } else if (row.getContent().contains("●")) {
                                continue;
                            }
                            if (showLRC.contains("【") && i > 5 || showLRC.contains("《") && i > 5) {
                                showLRC = "\n" + showLRC;
                            }
                            // Songs from apps whose name contains "English" get a blank line
                            // between rows; all others get single line breaks.
                            if (currentSong.getApp().contains("English"))
                                newLRC = newLRC + showLRC + "\n\n";
                            else
                                newLRC = newLRC + showLRC + "\n";
                        }
                    }
                    readmeText.setText(newLRC);
                    lyricsButton.setVisibility(View.VISIBLE);
                    lyricLayout.setVisibility(View.VISIBLE);
                } else {
                    // Lyrics fetching failed, fall back to the readme text
                    String readme = config.readme;
                    // A readme shorter than 10 characters hides both the text and the lyrics
                    // button.
                    if (readme.length() < 10) {
                        Log.i("searchLrcHandler", "Entities = null");
                        readmeText.setVisibility(View.GONE);
                        readmeText.setText("");
                        lyricsButton.setVisibility(View.GONE);
                    } else {
                        readmeText.setText(readme);
                        lyricsButton.setVisibility(View.VISIBLE);
                    }
                    lyricLayout.setVisibility(View.GONE);
                }
                // For English language settings or English app names the timed lyric view stays
                // hidden; otherwise the rows and the song duration go to it, including the rows of
                // a result that fell back to the readme text.
                if (config.languageCode.equals("en") || config.appName.contains("English")) {
                    lyricLayout.setVisibility(View.GONE);
                } else {
                    currentLyric.setDuration(duration);
                    lyricView.setLrcRows(currentLyric.getRows());
                }
            }
        }
    };

    /**
     * Reads the per-package flag that rateApp stores as 1; any other stored value counts as not
     * reviewed.
     */
    boolean isReviewed() {
        return (helper.loadIntData("review" + config.packageName) == 1);
    }

    /**
     * Between Honeycomb and KitKat only the status bar is hidden; from KitKat on the navigation
     * bar is hidden too, with sticky immersive mode so a swipe shows the bars only briefly.
     * onResume and the submenu opening call this.
     */
    private void hideSystemUi() {
        int api = Build.VERSION.SDK_INT;
        if (api > Build.VERSION_CODES.HONEYCOMB && api < Build.VERSION_CODES.KITKAT) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
        } else if (api >= Build.VERSION_CODES.KITKAT) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }

    /**
     * Picks a start index uniformly from 0 to range inclusive. After more than one day range is
     * size - 10; before, it is 50, capped at size - 1, and 0 for one app name and one package.
     * Example: 8 songs on day 3 gives -2, clamped to 0, so index 0; 100 songs on day 0 gives
     * nextInt(51). handleIntent then plays according to the current intent.
     */
    private void pickRandomSong() {
        Random random = new Random();

        int range;
        if (installDays > 1) {
            range = config.playlist.size() - 10;
        } else {
            range = 50;
            if (50 >= config.playlist.size()) {
                range = config.playlist.size() - 1;
            }
            if (config.appName.equals("SampleDiZi") || getPackageName().contains("xfenglish")) {
                range = 0;
            }
        }
        if (range < 0) {
            range = 0;
        }
        int index = random.nextInt(range + 1);
        config.currentIndex = index;
        songIndex = index;
        handleIntent(getIntent());
    }

    /**
     * The popup is a third of the screen width and wraps its height; it is focusable only below
     * Lollipop.
     */
    private void initSubMenuPopup() {
        LinearLayout contentView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.popupwindow, null);
        subMenuListView = contentView.findViewById(R.id.popu_listView);
        subMenuListView.setOnItemClickListener(subMenuItemClickListener);
        double width = getResources().getDisplayMetrics().widthPixels * 0.33d;

        subMenuPopup = new PopupWindow(contentView, (int) width, LinearLayout.LayoutParams.WRAP_CONTENT);
        subMenuPopup.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            subMenuPopup.setFocusable(true);
        } else {
            subMenuPopup.setFocusable(false);
        }
    }

    /**
     * seekBar must already be found, because the listener is attached to it here; onCreate looks
     * it up before calling this.
     */
    private void initControls() {
        timeFormatter = new ResUtil();

        playButton = findViewById(R.id.btnPlay);
        playButton.setOnClickListener(controlClickListener);
        previousButton = findViewById(R.id.btnPrevious);
        previousButton.setOnClickListener(controlClickListener);

        nextButton = findViewById(R.id.btnNext);
        nextButton.setOnClickListener(controlClickListener);

        repeatButton = findViewById(R.id.btnRepeat);
        playlistButton = findViewById(R.id.btnPlaylist);
        seekBar.setOnSeekBarChangeListener(seekBarChangeListener);
        repeatButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                Helper helper = new Helper(PlayerActivity.this, PlayerActivity.this);

                // The persisted loop counter grows on every press, whatever mode follows.
                loopCount = helper.loadIntData(CountKeys.LOOP_COUNT);
                helper.saveIntData(CountKeys.LOOP_COUNT, loopCount + 1);
                // Each press moves 0 → 1 → 2 → 0, shows a toast, swaps the icon and tells the
                // player mode 0 (single), 3 (shuffle) or 2 (loop all); the mode name is logged as
                // "Loop_Mode".
                if (repeatMode == 0) {
                    repeatMode = 1;
                    singleLoop = true;
                    Toast.makeText(
                            getApplicationContext(),
                            ResUtil.getString(R.string.text_singleloopisturnedon, PlayerActivity.this),
                            Toast.LENGTH_SHORT).show();
                    shuffle = false;
                    repeatButton.setImageResource(R.drawable.ic_repeat_one_black_36dp);
                    bundle.putString("Mode", "Single Loop");
                    player.setPlayMode(0);
                } else if (repeatMode == 1) {
                    repeatMode = 2;
                    singleLoop = false;
                    Toast.makeText(
                            getApplicationContext(),
                            ResUtil.getString(R.string.text_shuttleturnedon, PlayerActivity.this),
                            Toast.LENGTH_SHORT).show();
                    repeatButton.setImageResource(R.drawable.ic_shuffle_black_36dp);
                    shuffle = true;
                    bundle.putString("Mode", "Shuttle Loop");
                    player.setPlayMode(3);

                } else {
                    repeatMode = 0;
                    Toast.makeText(getApplicationContext(),
                            ResUtil.getString(R.string.text_loopisturnedon, PlayerActivity.this), Toast.LENGTH_SHORT)
                            .show();
                    repeatButton.setImageResource(R.drawable.ic_loop_black_36dp);
                    shuffle = false;
                    bundle.putString("Mode", "Loop All");
                    player.setPlayMode(2);

                }
                analytics.logEvent("Loop_Mode", bundle);
            }
        });

        playlistButton.setOnClickListener(controlClickListener);

    }

    /**
     * Passes musicInfo, whose path startPlayingSong set, to FileCutActivity. Request code 0
     * matches none of the named branches of onActivityResult, so its RESULT_OK falls to the
     * generic branch, which reads "isPlaying" from the returned extras.
     */
    private void openRingtoneCutter(Intent intent) {
        intent.putExtra("musicInfo", musicInfo);
        intent.setClass(this, FileCutActivity.class);

        startActivityForResult(intent, 0);
    }

    /**
     * The positive button opens the update URL, stops the playback service and kills the process,
     * so the outdated build cannot go on playing after the user chooses to update.
     */
    private void onForceUpdateConfirmed(DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            StoreLauncher.openUrl(PlayerActivity.this, newVersionUrl);
            PlayerActivity.this.stopService(new Intent(PlayerActivity.this, PlaybackService.class));
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }

    /**
     * URLs of 5 characters or fewer are treated as absent, and the app's store page opens instead.
     */
    private void onNewVersionConfirmed(DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {

            if (newVersionUrl != null && newVersionUrl.length() > 5)
                StoreLauncher.openUrl(PlayerActivity.this, newVersionUrl);
            else {
                StoreLauncher.openAppPage(PlayerActivity.this);
            }
        }
    }

    /**
     * Runs on the main looper when the sleep timer chosen in TimerStopActivity expires.
     */
    private void stopByTimer() {
        stopPlayback();
    }

    /**
     * The button tag carries the state set by setFavoriteState: 100 is not favorite and 101 is
     * favorite. The action needs a network connection, and the favorites are reloaded from storage
     * before the change and saved after it.
     */
    private void onFavoriteClicked(View v) {

        if (!helper.isNetworkAvailable()) {
            AdTimer.toastRes(R.string.offlinecannotunfavorite, PlayerActivity.this);
            return;
        }

        config.favoriteList = new Song().getFavoriteList();

        // Integer tags compare by value, so 100 means the current song is being added.
        if (currentSong != null && favoriteButton.getTag().equals(100)) {
            setFavoriteState(true);
            // In local mode the song already is a file, so its location becomes the file name;
            // online songs are downloaded unless a download is already running.
            if (config.localMode) {
                currentSong.setFileName(currentSong.getFileLocation());

            } else if (!downloading) {
                downloadCurrentSong();
            }
            currentSong.setFavType(2);
            config.favoriteList.add(Song.withAppName(currentSong));
            // The sync suggestion appears when the list reaches 2 entries and at every multiple of
            // 10 (10, 20, 30 …); any other size gets a "saved" toast. Confirming the dialog comes
            // back through onConfirm.
            if (config.favoriteList.size() == 2 || (config.favoriteList.size() > 0 && config.favoriteList.size() % 10 == 0)) {
                AdTimer.showConfirmDialog(ResUtil.getString(R.string.suggest_usecloud, PlayerActivity.this), PlayerActivity.this, ResUtil.getString(R.string.sync, PlayerActivity.this), PlayerActivity.this);
            } else
                Toast.makeText(this, R.string.text_FavoriteSaved, Toast.LENGTH_LONG)
                        .show();
            Bundle bundle = new Bundle();
            bundle.putString("Music_Title", currentSong.getTitle());
            analytics.logEvent("Favorite_Music", bundle);

        } else {
            // Removal relies on how Song matches list entries, and the button returns to the
            // not-favorite state either way.
            config.favoriteList.remove(currentSong);
            setFavoriteState(false);
            Toast.makeText(this, R.string.text_FavoriteCancelled,
                    Toast.LENGTH_LONG).show();
        }
        Helper.SaveFavorite();
    }

    /**
     * Runs on the thread started by downloadAndPlay, so downloadFile never blocks the main thread.
     */
    private void runDownload(String musicUrl, String file) {
        downloadFile(musicUrl, file);
    }

    /**
     * Clamps songIndex to the first song before reading it, so an index left from a longer
     * playlist cannot go past the end.
     */
    private void logCurrentSong() {

        if (songIndex >= config.playlist.size())
            songIndex = 0; /* Switch to the first song in queue */
        Log.d("internetsongs", config.playlist.get(songIndex).getLRC());

    }

    /**
     * Used after the Next button's interstitial and by the offline handler: it clears the playing
     * flag, resets the controller and reloads the ad slot.
     */
    private void stopAndReset() {
        playing = false;
        player.reset();
        loadBannerAd();

    }

    /**
     * Called on the Timer thread; tickRunnable is posted to the UI thread only while playing and
     * not paused, so ticks count foreground playback seconds.
     */
    private void onTimerTick() {
        if (playing && paused == false) {
            runOnUiThread(tickRunnable);
        }
    }

    /**
     * Builds the file URL as server URL + "Product/app/" + app + "/mp3/" + file name; downloadFile
     * saves it under the same file name in the main folder.
     */
    private void downloadCurrentSong() {
        if (currentSong == null)
            return;
        String url = config.server.getServerURL() + "Product/app/" + currentSong.getApp()
                + "/mp3/" + currentSong.getFileName();
        queueDownload(url, currentSong.getFileName());

    }

    private void playPrevious() {
        player.playPrevious();
    }

    /**
     * Nothing happens when storage permission was denied or another download is running; otherwise
     * the flag is taken here, on the calling thread, before the download thread exists, so two
     * quick calls cannot both start.
     */
    private void queueDownload(String musicUrl, String file) {
        if (config.storagePermissionDenied) {
            return;
        }
        if (downloading) {
            return;
        }
        downloading = true;
        downloadHintCount = 0;
        downloadAndPlay(musicUrl, 5208L, 216L, file);
    }

    private void hideMorePopup() {
        if (subMenuPopup != null) {
            subMenuPopup.dismiss();
        }
        if (moreListView != null) {
            moreListView.setVisibility(View.GONE);
        }
    }

    /**
     * Retrieves lyrics
     */
    private void loadLyrics() {
        if (songIndex > config.playlist.size() - 1) {
            songIndex = 0; /* Switch to the first song in queue */
        }
        // Both caches empty only triggers a log of the current song's lyric name; logCurrentSong
        // clamps the index first.
        if (lyricMap == null && lyricList == null) {
            logCurrentSong();
        }

        currentLyric = null;
        // The previous task is cancelled and dropped so a late result from an earlier song is not
        // the one kept here.
        if (lyricTask != null) {
            lyricTask.cancel();
            lyricTask = null;
        }

        // The task gets the duration in whole seconds, 228 when unknown. Example: 215400 ms
        // becomes "215".
        int size = (int) (duration / 1000);
        if (size <= 0) {
            size = 228;
        }
        String app;
        if (currentSong.getApp() != null) {
            app = currentSong.getApp();
        } else {
            app = "";
        }
        // When the song carries no lyric name, or the fixed value on this line, the task is built
        // from the duration and the already displayed lyric list; otherwise the song's own lyric
        // name is used.
        if (currentSong.getLRC().isEmpty() || currentSong.getLRC().equals("lw6i2fhFc1+IfqeNGlpFdw==")) {
            lyricTask = new LyricFetchTask(lyricHandler, Integer.toString(size), config.displayedLrcs, app);
        } else {
            lyricTask = new LyricFetchTask(lyricHandler, currentSong.getLRC(), app);
        }
        (new Thread(lyricTask)).start();
    }

    private View.OnClickListener controlClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            switch (v.getId()) {

                // When playing, pause happens at once and the interstitial's callback does
                // nothing; when paused, playback resumes only inside the callback, after the ad
                // flow finishes.
                case R.id.btnPlay:
                    if (isPlaying()) {
                        togglePlayPause(true);
                        InterstitialAdManager.Companion.getInstance().showAd(() -> {
                            return Unit.INSTANCE;
                        }, PlayerActivity.this);
                    } else {
                        InterstitialAdManager.Companion.getInstance().showAd(() -> {
                            togglePlayPause(true);
                            return Unit.INSTANCE;
                        }, PlayerActivity.this);
                    }
                    break;
                case R.id.btnPrevious:
                    playPrevious();
                    break;
                // The current song is paused first, and the player is reset only after the
                // interstitial flow returns.
                case R.id.btnNext:
                    if (isPlaying()) {
                        stopPlayback();
                    }
                    InterstitialAdManager.Companion.getInstance().showAd(() -> {
                        stopAndReset();
                        return Unit.INSTANCE;
                    }, PlayerActivity.this);
                    break;
                // Opened with request code 101; the playlist screen answers with result code 101
                // and a "songIndex" extra.
                case R.id.btnPlaylist:
                    openPlaylist();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Runs on the loader thread in onCreate and from refreshMoreMenu. It needs a non-empty today
     * menu and at most 20 today songs, and it reads only the first 7 songs and only when there are
     * more than 7; with 7 or fewer, row 2 ends up empty.
     */
    private void loadTodayMusicList() {
        if (config.todayMenu.size() == 0) {
            return;
        }
        if (config.todayMusic.size() <= 20 && subMenuItems.length >= 3) {
            List<String> titles = new ArrayList<>();
            List<Song> todayMusic = MenuData.getTodayMusic();
            if (todayMusic.size() > 7) {
                for (int i = 0; i < 7; i++) {
                    // Full-width dashes become '-', and the names before and after the first '-'
                    // are checked against the "not good" list, which falls back to AdTimer's
                    // default when empty. Example: "A－B|x" gives "A" and "B"; if neither is
                    // listed, "A-B" goes into the menu.
                    String temp = todayMusic.get(i).getTitle().replace("－", "-");
                    String star = temp.split("-")[0].trim();
                    String secondStar = "@";
                    if (temp.split("-").length > 1) {
                        secondStar = temp.split("-")[1].trim();
                    }

                    if (config.settings.getNotGoodStar().isEmpty())
                        config.settings.setNotGoodStar(AdTimer.DEFAULT_NOT_GOOD_STAR);
                    if (config.settings.getNotGoodStar().contains(star) || config.settings.getNotGoodStar().contains(secondStar)) {
                        continue;
                    } else {
                        titles.add(todayMusic.get(i).getTitle().split("\\|")[0]);
                    }
                }
            }
            // Row 2 is replaced as a whole, so the submenu only ever shows the titles kept by the
            // filter.
            subMenuItems[2] = titles.toArray(new String[titles.size()]);
        }
    }

    /**
     * Flies a copy of the text from its window position to the lyrics button; when the animation
     * ends, the real text is hidden and the button turns green.
     */
    private void flyToLyricButton(TextView aniView, int location[]) {
        int targetLocation[] = new int[2];
        lyricsButton.getLocationInWindow(targetLocation);

        Animation.AnimationListener cb = new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                readmeText.setVisibility(View.GONE);
                lyricsButton.setColorFilter(ResUtil.getColor(PlayerActivity.this, R.color.green));
            }
        };
        // When an animation is marked as running, the overlay is cleared first and the new flight
        // is started, and the finally block leaves the flag set.
        if (animating == false) {
            FlyAnimator.flyToTarget(this, animationLayer, aniView, location, targetLocation, cb);

        } else {
            try {
                animationLayer.removeAllViews();
                animating = false;
                FlyAnimator.flyToTarget(PlayerActivity.this, animationLayer, aniView, location, targetLocation, cb);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                animating = true;
            }
        }
    }

    /**
     * The progress dialog stays until the sync callback arrives: onSuccess with an empty result
     * closes it with a success toast, and onError closes it.
     */
    private void syncData() {
        showProgress("Sync...");
        new SyncRequest(this, this).start();
    }

    /**
     * onCreate clears the stored password after loading the user, so the first sync of each
     * session goes through LoginActivity, whose RESULT_OK (request 200) then calls syncData.
     */
    private void checkLoginAndSync() {
        if (config.user.getPassword().equals("")) {
            openLogin();
        } else {
            syncData();
        }
    }

    /**
     * The timer fires at once and then every 1000 ms on its own thread.
     */
    private void startTimer() {
        if (timer != null) {
            return;
        }
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                PlayerActivity.this.onTimerTick();
            }
        }, 0L, 1000L);
    }

    /**
     * A cancelled java.util.Timer cannot be scheduled again, so the field is nulled and startTimer
     * builds a fresh one.
     */
    private void stopTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }

    }

    /**
     * Works only when native ads are cached; it inflates the horizontal native layout, fills it
     * with a random cached ad and replaces whatever the banner slot held.
     */
    void loadNativeAd() {

        if (NativeAdLoader.Companion.getNativeAds().size() > 0) {
            NativeAdView nativeAdView = (NativeAdView) LayoutInflater.from(this.getApplicationContext())
                    .inflate(R.layout.ad_native_hor, bannerLayout, false);
            NativeAdLoader.Companion.populateAdView(NativeAdLoader.Companion.getRandomNativeAd(), nativeAdView);

            bannerLayout.removeAllViews();
            bannerLayout.addView(nativeAdView);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Result code 101 is checked regardless of request code: the playlist returns it with the
        // chosen "songIndex", which is played at once. The checks below then find nothing else to
        // do for that case.
        if (resultCode == 101) {
            Bundle extras = intent.getExtras();
            int index = extras.getInt("songIndex");

            songIndex = index;
            player.playAt(index);
        }
        // Theme chooser: the '|'-separated image list loses its ".jpg" endings, is stored under
        // "Theme" and shown from index 0, and a rewarded ad is preloaded if none is ready.
        // Example: "a.jpg|b.jpg" becomes ["a", "b"].
        if (requestCode == 528) {
            if (resultCode == Activity.RESULT_OK) {
                ThemeEntity themeEntity = (ThemeEntity) intent.getSerializableExtra("data");
                String images = themeEntity.images;
                images = images.replace(".jpg", "");
                themeImages = images.split("\\|");
                helper.saveStringData("Theme", images);
                config.backgroundIndex = 0;
                loadBackgroundImage();
                if (!RewardedAdManager.Companion.getInstance().isAdAvailable()) {
                    RewardedAdManager.Companion.getInstance().loadAd();
                }
            }
            return;
        }
        if (requestCode == 529) {
            if (resultCode == Activity.RESULT_OK) {
                // Minutes become milliseconds for the delayed stop: 30 gives 1800000. A value of 0
                // or less schedules nothing.
                int timeM = intent.getIntExtra("time", 0);
                int time = timeM * 1000 * 60;
                if (time > 0) {
                    new Handler(getMainLooper()).postDelayed(() -> {
                        stopByTimer();
                    }, time);
                    adConfig.setTimerStopOn(true);
                    AdTimer.showToast(getString(R.string.tip_stop_timing, timeM), PlayerActivity.this);
                }
            }
            return;
        }
        if (requestCode == 200) {
            if (resultCode == RESULT_OK) {
                syncData();
            }
            return;
        }

        // Remaining successes, such as the ringtone cutter's (request 0): playback resumes when
        // the returned extras say it was playing, and the menu is rebuilt when the stored ringtone
        // count is exactly 1.
        if (resultCode == RESULT_OK) {
            Log.i("BackFromRingtome", "Continue playing");
            Bundle extras = intent.getExtras();
            if (extras != null) {
                if (extras.getBoolean("isPlaying")) {
                    resumePlayback();
                }
                ringtoneCount = helper.loadIntData(CountKeys.RINGTONE_COUNT);
                if (ringtoneCount == 1) {
                    refreshMoreMenu();
                }
            }

        }
    }

    public void playSongAt(int index) {
        player.playAt(index);
    }

    /**
     * The percentage label clears once buffering reaches 100.
     */
    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        statusText.setText(String.valueOf(percent) + "%");

        if (percent == 100) {
            statusText.setText("");
        }

    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // This only does something after the controller reported exit; otherwise the receivers are
        // unregistered by the block below, so one path or the other releases them.
        unregisterReceivers();
        // Without an exit from the controller the player plays on, but this screen's receivers go.
        if (keepReceivers) {
            unregisterReceiver(networkReceiver);
            unregisterReceiver(playStateReceiver);
            unregisterReceiver(bufferReceiver);
        }
        if (adView != null) {
            adView.destroy();
        }
        if (adPanel != null) {
            adPanel.destroy();
            throw null;
        }
        // The Timer thread is cancelled so ticks stop reaching a destroyed activity.
        if (timer != null) {
            timer.cancel();
        }
        lyricView.reset();
    }

    /**
     * rate is an integer scale from densityDpi / 160, so fractional densities round down: 480 dpi
     * gives 3 and 240 dpi gives 1. Portrait sizes the text box to 320 × 300 (height × width) with
     * a bottom margin of 50, landscape to 160 × 500 with 25, all times rate; at rate 3 the
     * portrait height is 960 px.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        DisplayMetrics dm = this.getResources().getDisplayMetrics();
        int rate = dm.densityDpi / DisplayMetrics.DENSITY_DEFAULT;
        int orientation = newConfig.orientation;

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) readmeText.getLayoutParams();

        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            Log.d(this.tag, "Changed to portrait");
            params.height = 320 * rate;
            params.width = 300 * rate;
            params.setMargins(0, 0, 0, 50 * rate);
            readmeText.setLayoutParams(params);
        }

        //横屏
        else {
            Log.d(this.tag, "Changed to landscape");
            boolean isTab = getResources().getBoolean(R.bool.isTab);
            if (isTab) {
                System.out.println("tablet");
            }

            params.height = 160 * rate;
            params.width = 500 * rate;
            params.setMargins(0, 0, 0, 25 * rate);
            readmeText.setLayoutParams(params);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.player);
        ResUtil.getSdkVersion();
        this.applyLocale();

        analytics = FirebaseAnalytics.getInstance(this);

        // A null server means the shared config has not been set up in this process, so app data
        // is loaded before anything reads it.
        if (config.server == null) {
            initAppData();
        }

        // With no user loaded, the stored user is read; when one exists its password is cleared,
        // so syncing asks for login, and the user URL is built from the part of the email before
        // '@'.
        if (config.user.getID() == 0) {
            config.user = new User().getUser();
            if (config.user.getID() != 0) {
                config.user.setPassword("");  // Clear Password
                config.userUrl = "http://www.music-users.example/?U=" + config.user.getEmail().split("@")[0];
            }
        }
        websiteUrl = "https://www.music-site.example";

        // A denied storage permission sets the flag that makes queueDownload do nothing and the
        // ringtone item ask again. On grant, the cached playlist text is written to its file when
        // the file is missing and the text is longer than 20 characters, then history, favorites
        // (unless offline favorites are in use) and local songs load on a background thread.
        PermissionHelper permission = PermissionHelper.create(PermissionType.WRITE_EXTERNAL_STORAGE, this, new PermissionHelper.PermissionCallback() {
            @Override
            public void onDenied() {
                config.storagePermissionDenied = true;
            }

            @Override
            public void onGranted() {
                if (!Helper.checkFileExists(LanguageLoader.playlistFileName) && config.playlistData.length() > 20) {
                    Helper.writeStringAsFile(config.playlistData, LanguageLoader.playlistFileName);
                }
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        config.historyList = new Song().getHistoryList();
                        if (!config.offlineFavorites) {
                            config.favoriteList = new Song().getFavoriteList();
                        }

                        LocalSongLoader loader = new LocalSongLoader(PlayerActivity.this);
                        config.localSongs = loader.load();

                    }
                };
                new Thread(runnable).start();
            }
        });
        // Kept so onRequestPermissionsResult can pass the result to this helper.
        permissionHelpers.add(permission);

        musicInfo = new REMusicInfo();

        helper = new Helper(this, this);
        PlayerActivity.this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        ringtoneCount = helper.loadIntData(CountKeys.RINGTONE_COUNT);
        loopCount = helper.loadIntData(CountKeys.LOOP_COUNT);

        animationLayer = FlyAnimator.createOverlayLayer(this);
        if (config.firstRun && config.playlist.size() != 0 && config.playlist.size() == 0) {
            Toast.makeText(getApplicationContext(), getString(R.string.NoMusic), Toast.LENGTH_LONG).show();
        }

        lyricView = this.findViewById(R.id.play_small_lyric);
        lyricView.setOnLrcClickListener(lrcClickListener);
        lyricView.setOnSeekToListener(seekToListener);

        backgroundImage = findViewById(R.id.backgroundImageView);

        readmeText = findViewById(R.id.tvReadme);
        readmeText.setMovementMethod(ScrollingMovementMethod.getInstance());

        bannerLayout = findViewById(R.id.banner);

        favoriteButton = findViewById(R.id.btnFavorite);
        titleText = findViewById(R.id.songTitle);
        statusText = findViewById(R.id.tv_status);
        totalTimeText = findViewById(R.id.songTotalDurationLabel);
        seekBar = findViewById(R.id.songProgressBar);
        currentTimeText = findViewById(R.id.songCurrentDurationLabel);

        // The button opens a diagnostic dialog and, as a side effect, removes the banner and
        // cycles the background change interval.
        Button infoButton = findViewById(R.id.btnRemoveAds);

        // Shows diagnostic information and toggles the background change interval
        infoButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                supportText.setVisibility(View.GONE);
                if (adView != null) {
                    bannerLayout.removeAllViews();
                    adView = null;
                }

                // loadBackgroundImage advances the index after each load, so the image on screen
                // is the one before it, wrapping to the last. Example: index 0 with 5 images
                // points at 4, index 3 at 2.
                int bgIndex = config.backgroundIndex;
                if (bgIndex > 0) {
                    bgIndex--;
                } else {
                    bgIndex = themeImages.length - 1;
                }

                String info = config.server.getServerURL()
                        + "\n版本号:" + versionCode + "(" + versionName + ")" + "\n背景:" + themeImages[bgIndex]
                        + "\n时区:" + config.timeZone
                        + "\n中国市场：" + config.packageName.contains("chinastore")
                        + "\n包名：" + config.packageName
                        + "\nLoop Count:" + loopCount
                        + "\nRingtone Count:" + ringtoneCount
                        + "\nFavorite Count:" + config.favoriteList.size()
                        + "\nPlay History Count:" + config.historyList.size()
                        + "\nInstall Days:" + installDays;
                if (imageLoadError != "") {
                    info += "\n图片加载失败:" + imageLoadError;
                }
                if (versionLoaded == false) {
                    info += "\n从服务器获取版本配置失败";
                }

                info += "\nAds Disabled:" + config.adsDisabled;
                info = info + "\n" + PlayerActivity.this.debugLog;
                // In the America/Montevideo time zone the intervals 90, 180 and 360 become 10;
                // elsewhere 90 becomes 15; any other value, including 10 and 15, goes back to 90.
                if (config.timeZone.equals("America/Montevideo") && (backgroundInterval == 90 || backgroundInterval == 360 || backgroundInterval == 180)) {
                    backgroundInterval = 10;
                } else if (backgroundInterval == 90) {
                    backgroundInterval = 15;
                } else {
                    backgroundInterval = 90;
                }

                // Debug mode forces a 30-tick interval and toggles the header and footer
                // backgrounds, resetting the seek bar when the header is hidden.
                if (config.debugMode) {
                    LinearLayout llBackground = findViewById(R.id.player_footer_bg);
                    backgroundInterval = 30;
                    if (llBackground.getVisibility() == View.INVISIBLE) {
                        llBackground.setVisibility(View.VISIBLE);
                    } else {
                        llBackground.setVisibility(View.INVISIBLE);

                    }

                    RelativeLayout rl = findViewById(R.id.player_header_bg);
                    if (rl.getVisibility() == View.INVISIBLE)
                        rl.setVisibility(View.VISIBLE);
                    else {
                        rl.setVisibility(View.INVISIBLE);
                        seekBar.setProgress(0);
                    }
                }
                DialogHelper.Companion.showMessageDialog(null, info, pushToken, PlayerActivity.this);
            }
        });

        supportText = findViewById(R.id.txtViewSupport);
        PreferenceManager.getDefaultSharedPreferences(this);

        // The play-state and buffer receivers are registered here and released either in onDestroy
        // or in unregisterReceivers, depending on keepReceivers.
        playStateReceiver = new PlayStateReceiver();
        IntentFilter mPlayStateFilter = new IntentFilter(playStateAction);
        registerReceiver(playStateReceiver, mPlayStateFilter);
        bufferReceiver = new BufferReceiver();
        IntentFilter mPlaybackFilter = new IntentFilter(BUFFER_ACTION);
        registerReceiver(bufferReceiver, mPlaybackFilter);

        // The controller is a singleton; it is attached to this activity before connect so its
        // broadcasts have a screen to reach.
        if (player == null) {
            player = PlayerController.getInstance();
            player.attach(this);
            player.connect();
        }
        // Starts in the not-favorite state; recordPlayHistory sets the real state for each song.
        favoriteButton.setTag(100);
        favoriteButton.setOnClickListener(v -> onFavoriteClicked(v));

        FirebaseApp.initializeApp(this);

        // Also copied into the shared config so the menu data and the background logic below read
        // the same day count.
        installDays = Helper.getDaysDifference(helper.readFirstRunDate(), new Date());
        config.installDays = installDays;
        moreButton = findViewById(R.id.btnShowMoreSpinner);
        moreButton.setColorFilter(ResUtil.getColor(this, R.color.moreFunctionColor));
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("function_name", "more button clicked");
                analytics.logEvent("more_functions_button", bundle);
                toggleMorePopup();
            }
        });

        resetFullscreen();

        // Must run after seekBar is found above, because it attaches the seek listener.
        initControls();

        lyricLayout = findViewById(R.id.main_LrcLayout);

        Bundle openBundle = new Bundle();
        openBundle.putString(FirebaseAnalytics.Param.ITEM_NAME, getString(R.string.player));
        analytics.logEvent(FirebaseAnalytics.Event.APP_OPEN, openBundle);

        // The timer runs from the start; onTimerTick only forwards ticks while playing and not
        // paused.
        startTimer();
        loadBannerAd();

        // The token arrives later on the main thread; a failed request leaves pushToken empty.
        FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
            @Override
            public void onComplete(Task<InstanceIdResult> task) {
                if (!task.isSuccessful()) {
                    Log.w("PlayerActivity", "getInstanceId failed", task.getException());
                    return;
                }
                pushToken = task.getResult().getToken();
                Log.d("PlayerActivity", "token received");
            }
        });
        supportText.setText("");
        supportText.setMovementMethod(LinkMovementMethod.getInstance());
        supportText.setLinkTextColor(Color.parseColor("#ffffff"));

        Log.d("Website Url:", config.server.getServerURL());
        supportText.setVisibility(View.VISIBLE);

        // The answer comes back through onSuccess with RequestType.Version or through onError with
        // the version-failure text.
        new VersionRequest(this, this).start();

        networkReceiver = new NetworkReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        this.registerReceiver(networkReceiver, filter);

        // Same range rule as pickRandomSong, but only config.currentIndex is set and nothing is
        // played. Example: 100 songs on day 5 gives range 90 and an index from 0 to 90.
        Random random = new Random();

        int range;
        if (installDays > 1) {
            range = config.playlist.size() - 10;
        } else {
            range = 50;
            if (50 >= config.playlist.size()) {
                range = config.playlist.size() - 1;
            }
            if (config.appName.equals("SampleDiZi") || getPackageName().contains("xfenglish")) {
                range = 0;
            }
        }
        if (range < 0) {
            range = 0;
        }
        int randomIndex = random.nextInt(range + 1);
        config.currentIndex = randomIndex;

        if (player != null && !isPlaying()) {
            playButton.setImageResource(R.drawable.ic_play_arrow_black_24dp);
            playing = false;
        }
        Log.d("PlayerActivity", " playSong" + songIndex);
        reviewed = isReviewed();

        // Language data, app entries, menu data and today's music list load off the main thread;
        // loadTodayMusicList writes subMenuItems from this thread.
        Runnable loader = new Runnable() {
            @Override
            public void run() {
                config.languageData = new LanguageLoader().load(PlayerActivity.this);
                config.appEntries = new AppEntry().load(PlayerActivity.this);
                MenuData.getApplistFromConfig(ringtoneCount, installDays);
                MenuData.getApplistFromFavorite();

                loadTodayMusicList();
                helper.saveStringData("UserWebShow", "");
            }
        };

        new Thread(loader).start();

        // The "F5" key stays empty only until the new-feature dialog has been shown once.
        if (helper.loadStringData("F5").equals("")) {
            AdTimer.showInfoDialog(getString(R.string.NewFeature), R.string.text_playernewfeature, PlayerActivity.this);
            helper.saveStringData("F5", "showed");
        }
        lyricsButton = findViewById(R.id.btnGeCi);
        // When the text is hidden, the button shows it, tints itself, logs first use once through
        // the "geci" key and slows background changes to 360 ticks; when the text is visible, the
        // fly animation hides it again.
        lyricsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (readmeText.getVisibility() == View.GONE) {
                    readmeText.setVisibility(View.VISIBLE);
                    lyricsButton.setColorFilter(ResUtil.getColor(PlayerActivity.this, R.color.colorAccent));
                    if (helper.loadStringData("geci").equals("")) {
                        analytics.logEvent("btn_geci", null);
                        helper.saveStringData("geci", "geci");
                    }

                    backgroundInterval = 360;
                } else {
                    showLyricPreview();
                }
            }
        });

        initSubMenuPopup();
        // With lyrics set to always visible, the text starts shown and backgrounds change every
        // 180 ticks.
        if (adConfig.isLyricsVisible()) {
            readmeText.setVisibility(View.VISIBLE);
            lyricsButton.setColorFilter(ResUtil.getColor(this, R.color.colorPrimary));
            backgroundInterval = 180;
        }
        handleIntent(getIntent());

        // The configured image list is replaced by the saved theme when that value is longer than
        // 10 characters. After the install day, the start index is random from 0 to 29 and
        // loadBackgroundImage wraps any index past the list to 0 (8 images and 17 give 0); on the
        // install day no image is loaded here.
        themeImages = adConfig.getThemeImages().split("\\|");

        String value = helper.loadStringData("Theme");
        config.backgroundIndex = 0;
        if (value.length() > 10) {
            themeImages = value.split("\\|");
        }
        if (config.installDays > 0) {
            Random rand = new Random();
            config.backgroundIndex = rand.nextInt(30);

            loadBackgroundImage();
        }

        // Gives the rewarded ad manager this activity before any rewarded ad is loaded from the
        // theme result.
        RewardedAdManager.Companion.getInstance().attachActivity(this);
    }

    private boolean shouldShowAds() {
        return false;
    }

    /**
     * Restarts the progress loop, resumes the lyric view at the seek bar position, restarts the
     * ticker and keeps the screen on while playing.
     */
    public void resumePlaybackUi() {
        scheduleProgressUpdate();
        lyricView.resume();
        lyricView.seekLrcToTime(seekBar.getProgress(), false, true);
        startTimer();

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        playing = true;
        playButton.setImageResource(R.drawable.ic_pause_black_36dp);

    }

    /**
     * The category decides the fallback: a failed version request takes the version from the
     * installed package, a failed news request hides news and rebuilds the menu, and any other
     * failure clears the download flag and closes the progress dialog.
     */
    @Override
    public void onError(Object category) {
        if (category.equals(getString(R.string.failedtogetversion))) {
            PackageInfo packageInfo = null;
            try {
                packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            } catch (PackageManager.NameNotFoundException e) {

            }
            if (packageInfo != null && packageInfo.versionCode != 0) {
                versionCode = packageInfo.versionCode;
                versionName = packageInfo.versionName;
            }
        } else if (category.equals(RequestType.News)) {
            showNews = false;
            refreshMoreMenu();
        } else {
            downloading = false;
            dismissProgress();
        }

    }

    /**
     * RequestType.Version triggers the update check, an empty-string result means the sync
     * finished, and any other result ends a download.
     */
    @Override
    public void onSuccess(Object result) {
        if (result.equals(RequestType.Version)) {
            checkVersionUpdate();
            versionLoaded = true;
        } else if (result.toString().isEmpty()) {
            dismissProgress();
            AdTimer.toastRes(R.string.syncsuccess, this);
        } else {
            downloading = false;
        }
    }

    /**
     * Called when the user accepts the sync suggestion that onFavoriteClicked shows.
     */
    @Override
    public void onConfirm() {
        checkLoginAndSync();
    }

    class PlayStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(playStateAction)) {
                handlePlayState(intent);
            }

        }

        public void handlePlayState(Intent intent) {
            // A missing state defaults to -1, which the switch below ignores.
            int playState = intent.getIntExtra("PLAY_STATE_NAME", -1);

            // The broadcast's Song becomes the current song; without one, the playlist entry at
            // config.currentIndex is used, and songIndex always follows config.currentIndex.
            Bundle data = intent.getBundleExtra("MusicData");
            if (data != null) {
                Song song = data.getParcelable("MusicData");
                if (song == null) {
                    song = config.playlist.get(config.currentIndex);
                }

                currentSong = song;
                songIndex = config.currentIndex;
                playing = isPlaying();
            }

            int mediaStatus = intent.getIntExtra("MUSIC_STATUS_CHANGE", -1);
            // Status 1 only syncs the buttons with the player, through togglePlayPause(false), and
            // skips the state switch; togglePlayPause ignores it until the song is prepared.
            if (mediaStatus == 1) {
                togglePlayPause(false);
                return;
            }

            switch (playState) {
                // States: 0 shows an invalid-file toast, 1 starts a new song and marks it
                // unprepared, 2 reports it prepared, and 4 means the controller exited, which
                // switches teardown to the full release in unregisterReceivers before finishing.
                case 0: {
                    Toast.makeText(PlayerActivity.this, "当前音乐文件无效", Toast.LENGTH_SHORT).show();
                    break;
                }
                case 1: {
                    prepared = false;
                    startPlayingSong();
                    break;
                }
                case 2: {
                    onPrepared();
                    break;
                }
                case 4: {
                    keepReceivers = false;
                    exitActivity();
                    break;
                }
                default:
                    break;
            }
        }
    }

    class BufferReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(BUFFER_ACTION)) {
                handleBufferIntent(intent);
            }

        }

        public void handleBufferIntent(Intent intent) {
            int buffered = intent.getIntExtra("MUSIC_PREPARE_BUFF", 0);
            statusText.setText(String.valueOf(buffered) + "%");
            // Once the current song is fully buffered, the next song's file is queued for
            // download.
            if (buffered >= 100) {
                preloadNext();
                statusText.setText("");
            }
        }
    }

    void preloadNext() {

        // Preloads only while at least two songs follow. Example: with 10 songs, indexes 0 to 7
        // preload the next file, and 8 and 9 do not.
        if (songIndex < config.playlist.size() - 2) {

            Song song = config.playlist.get(songIndex + 1);
            String url = config.server.getServerURL() + "Product/app/" + song.getApp()
                    + "/mp3/" + song.getFileName();
            queueDownload(url, song.getFileName());
        }
    }

    void resumePlayback() {
        if (player != null) {
            player.resume();
            resumePlaybackUi();
        }
    }

    /**
     * A user press flips between pause and resume; a call from a status broadcast only copies the
     * player's real state into the buttons.
     */
    public void togglePlayPause(boolean fromUser) {
        if (!prepared) {
            return;
        }
        if (player != null) {
            if (fromUser) {
                if (isPlaying()) {
                    stopPlayback();
                } else {
                    resumePlayback();
                }
            } else if (isPlaying()) {
                resumePlaybackUi();
            } else {
                pausePlaybackUi();
            }
        }
    }

    /**
     * Stopping the timer also stops the tick count and background changes, and the screen may
     * sleep again.
     */
    public void pausePlaybackUi() {
        playButton.setImageResource(R.drawable.ic_play_arrow_black_36dp);
        stopTimer();
        playing = false;
        lyricView.pause();

        getWindow().clearFlags(
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        playButton.setImageResource(R.drawable.ic_play_arrow_black_36dp);
    }

    /**
     * Each call starts its own thread; the one-at-a-time rule is kept by the downloading flag in
     * queueDownload.
     */
    public void downloadAndPlay(final String musicUrl, final long totalSize,
                                final long mediaDuration, final String file) {
        final Runnable downloadRunnable = new Runnable() {
            @Override
            public void run() {
                runDownload(musicUrl, file);
            }

        };

        new Thread(downloadRunnable).start();

    }

    public void downloadFile(String musicUrl, String file) {
        try {
            // Data is first written to a temp file named after the URL's URL-safe Base64 form (no
            // "/"), with the line breaks it inserts removed. It is renamed to the real name only
            // after the copy ends, so a partly written file never carries the real name.
            String localFile = Helper.getMainFolder() + file;
            File localFileObject = new File(localFile);
            String uri = Base64.encodeToString(musicUrl.getBytes(), Base64.URL_SAFE);
            uri = uri.replaceAll("\n", "");
            tempFile = new File(Helper.getMainFolder(), uri + ".dat");

            // The download is skipped when the finished file already exists. A temp file left by a
            // download that broke off is written over.
            if (localFileObject.exists()) {
                downloading = false;
                return;
            }
            URL eUrl = new URL(musicUrl);
            URLConnection conn = eUrl.openConnection();
            conn.connect();
            InputStream stream = conn.getInputStream();
            if (stream == null) {
                Log.e(getClass().getName(), "Unable to create InputStream for mediaUrl:" + musicUrl);
            }
            // Both streams are closed however the copy ends.
            try (stream; FileOutputStream localOutputStream = new FileOutputStream(tempFile)) {
                // Copies in 16 KB chunks until read returns 0 or less.
                byte buf[] = new byte[16384];
                while (true) {
                    int numread = stream.read(buf);
                    if (numread <= 0) {
                        break;
                    }
                    localOutputStream.write(buf, 0, numread);
                }
            }
            // The temporary file only becomes the real one once complete
            tempFile.renameTo(localFileObject);
            // The flag is cleared on success and in both catch blocks, so a failed download cannot
            // block later queueDownload calls.
            downloading = false;
        } catch (IOException e) {
            downloading = false;
        } catch (Exception e) {
            downloading = false;
        }
    }

    /**
     * Releases receivers only when keepReceivers is already false, resets the lyric view and
     * finishes, after which onDestroy runs.
     */
    public void exitActivity() {
        unregisterReceivers();
        lyricView.reset();
        finish();
    }

    public void resetFullscreen() {
        boolean premium = config.premium;
    }

    /**
     * "forceupdate" gives a dialog that cannot be cancelled and has only an update button;
     * "newversion" can be dismissed or answered "No". Above API 20 the CustomDialog style is used.
     */
    void showUpdateDialog(String category) {
        if (category == "forceupdate") {
            DialogInterface.OnClickListener cb = (di, which) -> onForceUpdateConfirmed(di, which);

            AlertDialog.Builder alertDialog = new AlertDialog.Builder(PlayerActivity.this, R.style.AlertTheme);
            if (ResUtil.getSdkVersion() > Build.VERSION_CODES.KITKAT_WATCH) {
                alertDialog = new AlertDialog.Builder(PlayerActivity.this, R.style.CustomDialog);
            }
            alertDialog.setCancelable(false);
            alertDialog.setMessage(R.string.datedversion)
                    .setPositiveButton(R.string.update, cb)
                    .show();
        } else if (category.equals("newversion")) {

            DialogInterface.OnClickListener cb = (di, which) -> onNewVersionConfirmed(di, which);

            AlertDialog.Builder alertDialog = new AlertDialog.Builder(PlayerActivity.this);
            if (ResUtil.getSdkVersion() > Build.VERSION_CODES.KITKAT_WATCH) {
                alertDialog = new AlertDialog.Builder(PlayerActivity.this, R.style.CustomDialog);
            }
            alertDialog.setCancelable(true);
            alertDialog
                    .setMessage(R.string.newversionfound)
                    .setPositiveButton(R.string.update, cb)
                    .setNegativeButton(
                            "No", null)
                    .show();
        }
    }

    /**
     * config.dialogShowing is a shared guard: this sets it, the cancel button clears it, and
     * tickRunnable clears it periodically. Buttons are added only for the review message, and both
     * "five star" and "rate" call rateApp.
     */
    void showReviewDialog(String title, String message) {
        if (config.dialogShowing) {
            return;
        }
        config.dialogShowing = true;
        config.reviewDialogOpen = true;
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        if (ResUtil.getSdkVersion() > Build.VERSION_CODES.KITKAT_WATCH) {
            alertDialog = new AlertDialog.Builder(this, R.style.AlertTheme);
        }
        alertDialog.setTitle(title);
        alertDialog.setMessage(message);

        alertDialog.setCancelable(true);
        if (message.equals(ResUtil.getString(R.string.text_gotoreview, PlayerActivity.this))) {
            alertDialog.setNegativeButton(ResUtil.getString(R.string.text_button_cancel, PlayerActivity.this), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    config.reviewDialogOpen = false;
                    config.dialogShowing = false;
                }
            });

            alertDialog.setNeutralButton(ResUtil.getString(R.string.five_star, PlayerActivity.this), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    rateApp();
                    analytics.logEvent("FiveStar", null);
                }
            });
            alertDialog.setPositiveButton(ResUtil.getString(R.string.text_rate, PlayerActivity.this), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    rateApp();
                }

            });
        }

        if (!isFinishing())
            alertDialog.create().show();

    }

    /**
     * Stores the per-package review flag that isReviewed reads and opens the app's store page.
     */
    void rateApp() {
        config.reviewDialogOpen = false;
        helper.saveIntData("review" + config.packageName, 1);
        StoreLauncher.openAppPage(this);
    }

    /**
     * Request code 528 is handled in onActivityResult by loading the chosen theme.
     */
    public void openThemeChooser() {
        Intent intent = new Intent();
        intent.setClass(PlayerActivity.this, ChoiceThemeActivity.class);
        startActivityForResult(intent, 528);
    }

    /**
     * Request code 529 returns the minutes for the sleep timer.
     */
    public void openTimerStop() {
        Intent intent = new Intent();
        intent.setClass(PlayerActivity.this, TimerStopActivity.class);
        startActivityForResult(intent, 529);
    }

    /**
     * Request code 200 starts the sync on RESULT_OK.
     */
    void openLogin() {
        startActivityForResult(new Intent(PlayerActivity.this, LoginActivity.class), 200);
    }

    /**
     * Request code 101; the result is matched by result code 101 in onActivityResult.
     */
    public void openPlaylist() {
        Intent intent = new Intent(getApplicationContext(), PlayListActivity.class);
        boolean showTodayMenu = false;
        intent.putExtra("ShowTodayMenu", showTodayMenu);
        startActivityForResult(intent, 101);
    }

    /**
     * Confirming kills the process. The "see in store" button appears only when the settings allow
     * it and a network is available; modes 0 and 1 open a recommended app and mode 2 a related
     * one.
     */
    void showExitDialog(String message, final int mode) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);

        if (ResUtil.getSdkVersion() > Build.VERSION_CODES.KITKAT_WATCH) {
            alertDialog = new AlertDialog.Builder(this, R.style.AlertTheme);
        }

        alertDialog.setMessage(message);
        alertDialog.setTitle(ResUtil.getString(R.string.text_confirmexit, this) + getString(R.string.text_questionmark));
        alertDialog.setPositiveButton(ResUtil.getString(R.string.text_confirmexit, this), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                active = false;
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        });
        if (config.settings.isExitRecommand() && helper.isNetworkAvailable()) {
            alertDialog.setNeutralButton(ResUtil.getString(R.string.text_toseeinstore, this), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    if (mode < 2) {
                        openRecommendedApp();
                    } else
                        openRelatedApp();
                    analytics.logEvent("Exit_GoToSee", null);
                }
            });
        }
        alertDialog.setNegativeButton(ResUtil.getString(R.string.text_button_cancel, this), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alertDialog.create().show();
    }

    /**
     * Setup completion picks a random start song and hands the current intent to handleIntent.
     */
    @Override
    public void onSetup() {
        this.pickRandomSong();
    }

    /**
     * The stored version code is brought in line with the installed one. An update dialog appears
     * only when the server settings name this package and their version is higher. Example: server
     * "57" against installed 55 shows the force or normal dialog, as the settings say.
     */
    void checkVersionUpdate() {
        PackageInfo packageInfo = null;
        try {
            packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {

        }

        versionCode = helper.loadIntData("VersionCode");
        if (packageInfo != null && packageInfo.versionCode != 0) {
            versionName = packageInfo.versionName;
            if (packageInfo.versionCode != versionCode) {
                versionCode = packageInfo.versionCode;
                helper.saveIntData("VersionCode", packageInfo.versionCode);
            }
        } else {
            helper.saveIntData("VersionCode", packageInfo.versionCode);
        }
        if (config.settings.getAppID().equals(config.packageName)
                && Integer.parseInt(config.settings.getVersion()) > versionCode) {
            newVersionUrl = config.settings.getNewURL();
            if (config.settings.isForeUpdate()) {
                showUpdateDialog("forceupdate");
            } else {
                showUpdateDialog("newversion");
            }

        }

    }

    /**
     * A "NewMarketUrl" containing "http" is opened and then blanked in the intent, so handling the
     * same intent again does not reopen it.
     */
    void handleIntent(Intent intent) {
        if (intent != null && intent.getExtras() != null) {
            String newMarketUrl = intent.getStringExtra("NewMarketUrl");
            if (newMarketUrl != null) {
                if (newMarketUrl.contains("http")) {
                    StoreLauncher.openUrl(this, newMarketUrl);
                    intent.putExtra("NewMarketUrl", "");
                }
            }
            String appName = intent.getStringExtra("App");
            String fileName = intent.getStringExtra("FileName");
            String title = intent.getStringExtra("Title");

            // An app name over 3 characters and a file name over 5 make a new song, which is put
            // at the front of the playlist and played directly.
            if (appName != null && appName.length() > 3 && fileName != null && fileName.length() > 5) {
                Song song = new Song(appName, fileName, title);
                config.playlist.add(0, song);
                player.setPlaylist(config.playlist);
                player.play(song);
                return;
            }
            player.setPlaylist(config.playlist);
        } else {
            // Without extras the saved index is played; with extras but no song, only the playlist
            // is handed over.
            player.setPlaylist(config.playlist);
            playSongAt(songIndex);
        }

    }

    void unregisterReceivers() {

        // This acts only after the controller reported exit (state 4); otherwise receivers and
        // player stay alive. exitActivity and onDestroy both call this, so the second round of
        // unregister calls throws and is swallowed. offlineReceiver is never registered, so its
        // call comes last: it throws after everything else is released.
        if (keepReceivers == false) {
            try {
                if (networkReceiver != null) {
                    unregisterReceiver(networkReceiver);
                }
                unregisterReceiver(playStateReceiver);
                unregisterReceiver(bufferReceiver);
                player.release();
                unregisterReceiver(offlineReceiver);
            } catch (Exception e) {
            }
        }

    }

    /**
     * Saves the background image on screen to the public Downloads folder as "<name>.jpg" at
     * quality 100 and asks the media scanner to index it.
     */
    void saveBackgroundPhoto() {
        Toast.makeText(
                getApplicationContext(),
                ResUtil.getString(R.string.text_SavingPhoto, this),
                Toast.LENGTH_SHORT).show();

        Drawable drawable = backgroundImage.getDrawable();
        // Glide's cross-fade leaves a TransitionDrawable whose layer 1 is the new image.
        if (drawable instanceof TransitionDrawable)
            drawable = ((TransitionDrawable) drawable).getDrawable(1);
        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
        if (bitmap == null)
            return;
        // loadBackgroundImage has already advanced the index: the image on screen is the one before it.
        int shown = (config.backgroundIndex > 0 ? config.backgroundIndex : themeImages.length) - 1;
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), themeImages[shown].trim() + ".jpg");
        try {
            file.createNewFile();
            FileOutputStream ostream = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, ostream);
            ostream.close();
            MediaScannerConnection.scanFile(
                    getApplicationContext(),
                    new String[]{file.toString()},
                    null,
                    new MediaScannerConnection.OnScanCompletedListener() {
                        @Override
                        public void onScanCompleted(String path, Uri uri) {
                            Log.i("ExternalStorage", "Scanned " + path + ":");
                            Log.i("ExternalStorage", "-> uri=" + uri);
                        }
                    });

            // seed 0 shows the review prompt after 8 s when not reviewed and not a "chinastore"
            // package; every other case shows an interstitial after 1.5 s followed by the
            // saved-photo dialog.
            int seed = new Random().nextInt(5);

            if (seed < 1 && !reviewed && !config.packageName.contains("chinastore")) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showReviewDialog(ResUtil.getString(R.string.title_review, PlayerActivity.this), ResUtil.getString(R.string.text_gotoreview, PlayerActivity.this));
                    }
                }, 8000);
            } else if (seed < 5) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        InterstitialAdManager.Companion.getInstance().showAd(() -> {
                            AdTimer.showInfoDialog(null, R.string.SavedPhotoSuccessfully, PlayerActivity.this);
                            return Unit.INSTANCE;
                        }, PlayerActivity.this);
                    }
                }, 1500);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void stopPlayback() {

        // Pauses the controller and updates the UI; the song stays loaded so resumePlayback can
        // continue it.
        if (player != null) {
            player.pause();
            pausePlaybackUi();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Volume keys go to the superclass, while Back opens the exit dialog: seeds 0 and 1 (two
        // in three) use the first message and a recommended app, and seed 2 uses the other message
        // and a related app. Returning true consumes every key.
        if ((keyCode == KeyEvent.KEYCODE_VOLUME_UP)
                || (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)) {
            return super.onKeyUp(keyCode, event);
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            int seed = new Random().nextInt(3);
            if (seed < 2) {
                showExitDialog(ResUtil.getString(R.string.exitmsg_molintube, this), seed);
            } else {
                showExitDialog(ResUtil.getString(R.string.text_exitmessage, this), seed);
            }
        }

        return true;
    }

    @Override
    public void onLowMemory() {
        // Clears the fly-animation overlay to free its views.
        animating = true;
        try {
            animationLayer.removeAllViews();
        } catch (Exception e) {
            e.printStackTrace();
        }
        animating = false;
        super.onLowMemory();
    }

    public void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // Nulling forces showProgress to build a new dialog next time.
        progressDialog = null;
    }

    /**
     * Switches the shared playlist when connectivity changes; playlistSource becomes 0 online, 1
     * for favorites and 2 for history.
     */
    public class NetworkReceiver extends BroadcastReceiver {
        // 系统服务
        private ConnectivityManager manager;
        // 网络信息类
        private NetworkInfo info;
        AppConfig appState = AppConfig.getInstance();

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("android.net.conn.CONNECTIVITY_CHANGE")) {
                Log.i("mark", "网络状态已经改变");
                manager = (ConnectivityManager) context
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
                if (manager == null)
                    return;
                info = manager.getActiveNetworkInfo();
                // 如果有可用网络
                if (info != null && info.isAvailable()) {

                    Log.i("mark", "当前网络名称：" + info.getTypeName());

                    // Online, the online list is reloaded when it holds fewer than 60 songs and
                    // becomes the playlist. The player and the banner are only updated after 118
                    // ticks.
                    if (appState.onlineList.size() < 60) {
                        appState.onlineList = new LanguageLoader().loadPlaylist(context);
                    }
                    appState.playlist = appState.onlineList;
                    appState.playlistSource = 0;
                    appState.localMode = false;

                    Log.i("Network Available ", "Flag No 1");
                    appState.songCount = appState.playlist.size();
                    if (appState.tickCount > 118)
                        player.setPlaylist(appState.playlist);
                    statusText.setText("");
                    if (appState.tickCount > 118)
                        loadBannerAd();
                    appState.offlineFavorites = false;
                } else {
                    // Offline: play favorites or history instead
                    Log.i("mark", "没有可用网络");
                    // Offline, the favorites are filtered first. More than 4 favorites play as the
                    // playlist, otherwise the history does when it has entries; if neither, the
                    // filtered favorites set above stay as the playlist.
                    if (appState.offlineFavorites == false) {
                        List<Song> appFile = Helper.filterPlaylist(appState.favoriteList);

                        appState.playlist = appFile;
                        appState.favoriteList = appFile;
                    }
                    if (appState.favoriteList.size() > 4) {
                        appState.playlist = appState.favoriteList;
                        appState.playlistSource = 1;
                    } else if (appState.historyList.size() > 0) {

                        appState.playlist = appState.historyList;
                        appState.playlistSource = 2;
                    }
                    readmeText.setVisibility(View.GONE);
                    player.setPlaylist(appState.playlist);
                    bannerLayout.removeAllViews();
                    adView = null;
                    // Offline mode switches to the first server entry, while initAppData uses the
                    // second.
                    appState.server = ServerEntity.getServerList(PlayerActivity.this).get(0);
                    statusText.setText(R.string.offlinemode);
                    if (appState.playlist.size() == 0) {
                        AdTimer.showToast((ResUtil.getString(R.string.msg_cannotplayoffline, PlayerActivity.this)), PlayerActivity.this);

                    }
                    debugLog += "No network";
                }
                refreshMoreMenu();
            }
        }
    }

    void refreshMoreMenu() {

        // With fewer than 3 rows, or 3 or fewer titles in row 2, the table is rebuilt as six empty
        // rows with three fixed titles in row 2.
        if (subMenuItems.length < 3 || subMenuItems[2].length <= 3) {

            subMenuItems = new String[][]{
                    new String[0],
                    new String[0],
                    new String[0],
                    new String[0],
                    new String[0],
                    new String[0]};

            subMenuItems[2] = new String[]{
                    "Wind Oath",
                    "Romance in the Rain",
                    "The dawn of the hero"
            };

        }

        moreListView = findViewById(R.id.pop_ListView_1);
        // The China-store package gets its own menu, and no network replaces either menu with the
        // offline one.
        String[] menuItems = ResUtil.getStringArray(R.array.morefunctions, this);

        if (getPackageName().contains("chinastore")) {
            menuItems = ResUtil.getStringArray(R.array.morefunctions_china, this);
        }
        if (!helper.isNetworkAvailable()) {
            showNews = false;
            menuItems = ResUtil.getStringArray(R.array.morefunctions_offline, this);
        } else if (subMenuItems.length < 6) {
            subMenuItems = new String[][]{
                    new String[0],
                    new String[0],
                    new String[0],
                    new String[0],
                    new String[0],
                    new String[0]};
        }
        List<String> menuArray = new ArrayList<>();
        // Every item up to the second-to-last is kept. The last item is kept only for "chinastore"
        // or "xfenglish" packages, or after the install day with more than 3 favorites. Example: 6
        // items, day 0, 2 favorites, another package gives the first 5.
        for (int ig = 0; ig < menuItems.length; ig++) {
            if (ig == menuItems.length - 2 && showNews) {
                menuArray.add(menuItems[ig]);
            } else if (ig <= menuItems.length - 2 || config.packageName.contains("chinastore") || config.packageName.contains("xfenglish"))
                menuArray.add(menuItems[ig]);
            else if (ig == menuItems.length - 1 && installDays > 0 && config.favoriteList.size() > 3) {
                menuArray.add(menuItems[ig]);
            }
        }

        moreListView.setAdapter(new ArrayAdapter<String>(PlayerActivity.this, android.R.layout.simple_list_item_1, menuArray));

        moreListView.setOnItemClickListener(moreItemClickListener);

        if (helper.isNetworkAvailable()) {

            String[] otherItems = ResUtil.getStringArray(R.array.others, this);

            List<String> otherMenu = new ArrayList<>();
            for (int ig = 0; ig < otherItems.length; ig++) {
                // Of the "other" items, all but the last are kept; the last needs more than 2
                // ringtones, or a day past install with more than 3 favorites, and the settings
                // must allow recommendations.
                if (ig == otherItems.length - 1 && (ringtoneCount > 2 || installDays > 0 && config.favoriteList.size() > 3)) {
                    if (config.settings.isShowRecommand())
                        otherMenu.add(otherItems[ig]);
                } else if (ig < otherItems.length - 1) {
                    otherMenu.add(otherItems[ig]);
                }
            }
            subMenuItems[3] = otherMenu.toArray(new String[otherMenu.size()]);

            loadTodayMusicList();
        } else {
            // Offline leaves three empty rows, so opening a submenu shows nothing.
            subMenuItems = new String[][]{
                    new String[0],
                    new String[0],
                    new String[0],

            };
        }
    }

    private AdapterView.OnItemClickListener moreItemClickListener = new AdapterView.OnItemClickListener() {

        // Runs after the interstitial; if the song was playing before the ad and is not now, the
        // player is resumed.
        private void openTimerAfterAd(boolean wasPlaying) {
            openTimerStop();
            if (wasPlaying && !isPlaying()) {
                player.resume();
            }
        }

        private void openThemeAfterAd(boolean wasPlaying) {
            openThemeChooser();
            if (wasPlaying && !isPlaying()) {
                player.resume();
            }
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            System.out.println(position);
            Bundle bundle = new Bundle();

            selectedPosition = position;

            // Items are matched by their displayed text against the localized resources, so menu
            // strings and these resource strings must stay identical.
            CharSequence text = ((TextView) view).getText();
            selectedFunction = text;

            if (text.equals(ResUtil.getString(R.string.function_timerStop, PlayerActivity.this))) {
                boolean wasPlaying = isPlaying();
                InterstitialAdManager.Companion.getInstance().showAd(() -> {
                    openTimerAfterAd(wasPlaying);
                    return Unit.INSTANCE;
                }, PlayerActivity.this);

            } else if (text.equals(ResUtil.getString(R.string.function_choose_theme, PlayerActivity.this))) {
                analytics.logEvent("more_functions_theme", bundle);
                boolean wasPlaying = isPlaying();
                InterstitialAdManager.Companion.getInstance().showAd(() -> {
                    openThemeAfterAd(wasPlaying);
                    return Unit.INSTANCE;
                }, PlayerActivity.this);

            } else if (text.equals(ResUtil.getString(R.string.function_createRingtone, PlayerActivity.this))) {
                // The ringtone needs the song's file: first the music path, then the main-folder
                // copy; an exception, such as a missing path, leaves it false.
                hideMorePopup();

                bundle.putString("function_name", ResUtil.getString(R.string.function_createRingtone, PlayerActivity.this));

                Intent mIntent = new Intent();

                boolean canCreateRingtone = false;
                try {
                    canCreateRingtone = new File(musicInfo.getMusicPath()).exists();
                    if (!canCreateRingtone) {
                        canCreateRingtone = new File(Helper.getMainFolder() + currentSong.getFileName()).exists();
                    }
                } catch (Exception localException) {
                }

                // A denied permission is requested again, and on grant the lists reload in the
                // background; the cutter is not opened by this tap.
                if (config.storagePermissionDenied) {
                    PermissionHelper permission = PermissionHelper.create(PermissionType.WRITE_EXTERNAL_STORAGE, PlayerActivity.this, new PermissionHelper.PermissionCallback() {
                        private void reloadLists() {
                            config.historyList = new Song().getHistoryList();
                            config.favoriteList = new Song().getFavoriteList();
                            LocalSongLoader loader = new LocalSongLoader(PlayerActivity.this);
                            config.localSongs = loader.load();
                        }

                        @Override
                        public void onDenied() {
                            config.storagePermissionDenied = true;
                        }

                        @Override
                        public void onGranted() {
                            config.storagePermissionDenied = false;
                            Runnable runnable = () -> reloadLists();
                            new Thread(runnable).start();
                        }
                    });
                    permissionHelpers.add(permission);
                } else if (canCreateRingtone) {
                    createRingtone(mIntent);
                } else if (currentSong != null && currentSong.getFavType() != 2) {
                    downloadCurrentSong();
                    AdTimer.showHintDialog(ResUtil.getString(R.string.text_hint, PlayerActivity.this), ResUtil.getString(R.string.text_favoritefirst, PlayerActivity.this), PlayerActivity.this);
                } else {
                    // A favorite whose file is still missing starts a download if none runs. The
                    // first two taps get a toast and later taps a dialog.
                    if (!downloading)
                        downloadCurrentSong();
                    if (downloadHintCount < 2) {
                        Toast.makeText(PlayerActivity.this, R.string.pleasewaitforfewseconds, Toast.LENGTH_LONG).show();
                    } else {
                        AdTimer.showInfoDialog(null, R.string.pleasewaitforfewsecondsOr, PlayerActivity.this);
                    }
                    downloadHintCount++;
                }

                analytics.logEvent("more_functions_ringtone", bundle);
            } else if (text.equals(ResUtil.getString(R.string.function_todaymusic, PlayerActivity.this))
                    || text.equals(ResUtil.getString(R.string.function_other, PlayerActivity.this))
                    || text.equals(ResUtil.getString(R.string.function_todaynews, PlayerActivity.this))) {
                // The tapped position picks the submenu row, which is why the rows in subMenuItems
                // follow the menu order. The popup opens to the right of the tapped item, shifted
                // up by the menu's height.
                subMenuListView.setAdapter(new ArrayAdapter<String>(PlayerActivity.this, android.R.layout.simple_list_item_1, subMenuItems[position]));
                subMenuPopup.showAsDropDown(moreListView, view.getMeasuredWidth(), -moreListView.getMeasuredHeight());
                hideSystemUi();
                bundle.putString("function_name", ResUtil.getString(R.string.function_todaymusic, PlayerActivity.this));
                analytics.logEvent("more_functions_todaymusic", bundle);
            } else if (text.equals(ResUtil.getString(R.string.function_removeAds, PlayerActivity.this))) {

            } else if (text.equals(ResUtil.getString(R.string.function_zan, PlayerActivity.this))) {
                rateApp();
            } else if (text.equals(ResUtil.getString(R.string.function_savePhoto, PlayerActivity.this))) {
                saveBackgroundPhoto();
                // saveBackgroundPhoto may leave the index past the list, so it is wrapped to 0
                // before the image name is logged.
                int index = config.backgroundIndex;
                if (index >= themeImages.length || index < 0) {
                    config.backgroundIndex = 0;
                }
                bundle.putString("function_name", themeImages[config.backgroundIndex]);
                analytics.logEvent("more_functions_savephoto", bundle);
                hideMorePopup();
            } else {

                // Any text not matched above is logged as an error event.
                analytics.logEvent("more_functions_error", null);
            }
        }
    };

    @Override
    protected void onStop() {
        super.onStop();
        hideMorePopup();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Each helper receives every result.
        for (PermissionHelper permission : permissionHelpers) {
            permission.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }

    }

    public void startPlayingSong() {
        // Relies on currentSong having been set by PlayStateReceiver just before state 1 is
        // handled.
        if (config.playlist.size() == 0) {
            AdTimer.showToast("playlist is empty", PlayerActivity.this);
            return;
        }
        if (lyricView != null) {
            lyricView.reset();
        }

        Song song = currentSong;
        String title = song.getTitle();

        titleText.setText(title);
        currentLyric = null;
        musicInfo.setMusicName(title);
        // Online songs point at their download location in the main folder, and local songs at
        // their file as stored.
        if (!config.localMode) {
            musicInfo.setMusicPath(Helper.getMainFolder() + song.getFileName());
        } else {
            musicInfo.setMusicPath(song.getFileName());
        }

        musicInfo.setLRCName(song.getLRC());

        statusText.setText(getString(R.string.buffering) + "...");

        // History is updated on a background thread; the favorite icon is reset first and set
        // again there if the song is a favorite.
        recordPlayHistory();
    }

    void loadBackgroundImage() {

        // shouldShowAds returns false, so images load whenever the app is not in the background.
        if (!shouldShowAds() && !AppExtend.inBackground) {
            int index = config.backgroundIndex;
            // Indexes past the list, or negative, restart at 0.
            if (index >= themeImages.length || index < 0) {
                // An index past the list or below zero restarts at 0.
                config.backgroundIndex = 0;
            }
            String loadUrl = config.server.getServerURL() + "playerbgimages/"
                    + themeImages[config.backgroundIndex].trim()
                    + ".jpg";
            Log.i("playerbgimage", loadUrl);
            RequestBuilder<Drawable> request = Glide.with(this)
                    .load(loadUrl).placeholder(R.drawable.player_bg_ver);
            // The 3000 ms cross-fade is what leaves a TransitionDrawable in the view, which
            // saveBackgroundPhoto unwraps.
            request.transition(DrawableTransitionOptions.withCrossFade(3000));
            request.into(backgroundImage);

            // Move on to the next theme image for the next change
            if (config.backgroundIndex >= themeImages.length - 1) {
                // Wraps after the last image. Example: 3 images at index 2 loads image 2 and sets
                // the index to 0.
                config.backgroundIndex = 0;
            } else
                config.backgroundIndex += 1;
        }
    }

    /**
     * Schedules an update to keep on updating the progress of the player
     */
    public void scheduleProgressUpdate() {
        // The first update comes after one second; each update then reposts itself every 10 ms.
        progressHandler.postDelayed(progressUpdater, 1000);
    }

    private SeekBar.OnSeekBarChangeListener seekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress,
                                      boolean fromTouch) {
            // Every progress change moves the lyric view, and fromTouch tells it whether the user
            // dragged.
            lyricView.seekLrcToTime(progress, true, fromTouch);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            progressHandler.removeCallbacks(progressUpdater);
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // On release the player seeks to the thumb position and the update loop restarts.
            progressHandler.removeCallbacks(progressUpdater);
            int progress = seekBar.getProgress();
            player.seekTo(progress);
            userSeeked = true;
            scheduleProgressUpdate();
        }
    };
    /**
     * onResume sends one message so the lyric view jumps to the seek bar position.
     */
    private Handler lyricSyncHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            if (player != null) {
                lyricView.updateTo(seekBar.getProgress());
            }
        }

    };

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // After a restore the shared config is loaded again before views read it.
        initAppData();
    }

    private AdapterView.OnItemClickListener subMenuItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view,
                                int position, long id) {
            Bundle bundle = new Bundle();

            // In the news submenu only the "more" item opens the playlist screen in news mode,
            // reusing an existing instance through CLEAR_TOP.
            if (selectedFunction.equals(ResUtil.getString(R.string.function_todaynews, PlayerActivity.this))) {
                String string = ((TextView) view).getText().toString();
                String moreStr = ResUtil.getString(R.string.text_more, PlayerActivity.this);
                if (string.equals(moreStr)) {
                    Intent intent = new Intent(getApplicationContext(), PlayListActivity.class);
                    intent.putExtra("ShowTodayNews", true);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
                bundle.putString("function_name", "More");
                analytics.logEvent("more_functions_todaynews", bundle);
            } else if (selectedFunction.equals(ResUtil.getString(R.string.function_todaymusic, PlayerActivity.this))) {
                // Today's music always streams. When the list is empty, four built-in entries are
                // added so the fixed submenu titles have songs.
                config.localMode = false;
                if (config.todayMusic.size() == 0) {

                    Song song = new Song();
                    song.setTitle("Wind Oath");
                    song.setFileName("jfdVcmwQvpz2vGJmEafmiPAcYutObCU67zFulrDIiy0=.mp3");
                    song.setApp("DiXiaoQu");
                    config.todayMusic.add(song);

                    song = new Song();
                    song.setTitle("Romance in the Rain");
                    song.setFileName("fabNG5exA_SQmUZWYVltDovKcVyUhLgPSIrjrZIZ2hQ=.mp3");
                    song.setApp("DiXiaoQu");
                    config.todayMusic.add(song);

                    song = new Song();
                    song.setTitle("The dawn of the hero");
                    song.setFileName("bwBbX2rZgTlkN7MKY6D7tA==.mp3");
                    song.setApp("DiZiQuJingHua");
                    config.todayMusic.add(song);

                    song = new Song();
                    song.setTitle("More");
                    song.setFileName("bwBbX2rZgTlkN7MKY6D7tA==.mp3");
                    song.setApp("DiZiQuJingHua");
                    config.todayMusic.add(song);
                }
                // The submenu may leave songs out or show the fixed titles: the tapped title finds
                // its song, and position indexes todayMusic only when no title matches.
                String tapped = ((TextView) view).getText().toString();
                for (int i = 0; i < config.todayMusic.size(); i++) {
                    if (config.todayMusic.get(i).getTitle().split("\\|")[0].equals(tapped)) {
                        position = i;
                        break;
                    }
                }
                currentSong = config.todayMusic.get(position);

                // Only the player gets today's list; config.playlist keeps its contents.
                player.setPlaylist(config.todayMusic);
                player.playAt(position);
                Toast.makeText(PlayerActivity.this, ResUtil.getString(R.string.text_todaymusic_hint, PlayerActivity.this), Toast.LENGTH_LONG).show();

            } else if (selectedFunction.equals(ResUtil.getString(R.string.function_other, PlayerActivity.this))) {
                CharSequence text = ((TextView) view).getText();
                // Positions 0 and 1 open the related app and the website, the share item is found
                // by its text, and position 3 opens a recommended app when the settings allow.
                if (position == 0) {
                    openRelatedApp();
                    bundle.putString("function_name", getString(R.string.relatedApp));
                    analytics.logEvent("more_functions_related", bundle);
                } else if (position == 1) {
                    openWebsite();
                    bundle.putString("function_name", getString(R.string.function_website));
                    analytics.logEvent("more_functions_website", bundle);
                } else if (text.toString().equals(ResUtil.getString(R.string.function_share, PlayerActivity.this))) {
                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.app_name) + ":https://play.google.com/store/apps/details?id=" + getPackageName());
                    sendIntent.setType("text/plain");
                    startActivity(sendIntent);
                    bundle.putString("function_name", "Share_App");
                    analytics.logEvent("more_functions_recommand", bundle);
                } else if (position == 3) {
                    if (config.settings.isShowRecommand()) {
                        openRecommendedApp();
                        bundle.putString("function_name", "Recommanded_Apps");
                        analytics.logEvent("more_functions_recommand", bundle);
                    }
                }

            } else if (selectedFunction.equals(ResUtil.getString(R.string.function_removeAds, PlayerActivity.this))) {

            }
            // The popup closes after every submenu tap.
            hideMorePopup();
        }
    };

    /**
     * Picks one entry at random from the '|'-separated setting and opens a store search for it.
     */
    void openRecommendedApp() {
        String randomTo = config.settings.getRecommandTo();
        String[] strArray = randomTo.split("\\|");
        Random r = new Random();
        int i = r.nextInt(strArray.length);
        String recommandTo = "market://search?q=" + strArray[i];
        StoreLauncher.openUrl(this, recommandTo);

    }

    void openRelatedApp() {
        String randomTo = config.settings.getRelatedApp();
        String[] strArray = randomTo.split("\\|");
        Random r = new Random();
        int i = r.nextInt(strArray.length);
        String recommandTo = "market://search?q=" + strArray[i];
        StoreLauncher.openUrl(this, recommandTo);
    }

    /**
     * Opens websiteUrl, which onCreate sets, in whatever app handles VIEW for that URI.
     */
    void openWebsite() {

        Uri uri = Uri.parse(websiteUrl);
        startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }

    void initAppData() {
        new AppInitializer(this, AdTimer.APP_KEY).init(getPackageName());
        // adConfig is read again because the field initializer took configEntity before
        // AppInitializer filled it.
        config.appName = (adConfig = config.configEntity).getAppName();
        LanguageLoader.playlistFileName = "Playlist_" + config.appName;
        // Uses the second server entry; the offline branch of NetworkReceiver switches to the
        // first.
        config.server = ServerEntity.getServerList(this).get(1);
        LyricLoader.source = config.server.getServerURL() + "lrc/";
        config.historyList = new Song().getHistoryList();
        config.favoriteList = new Song().getFavoriteList();
        config.languageData = new LanguageLoader().load(this);
        config.appEntries = new AppEntry().load(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.i("PlayerActivity", "onResume");
        if (config == null) {
            Log.i("PlayerActivity", "onResume 1");

        }
        // An empty or missing playlist is reloaded from the saved playlist file.
        if (config.playlist == null || config.playlist.size() == 0) {
            Log.i("PlayerActivity", "onResume 2");
            config.playlist = new LanguageLoader().loadPlaylist(this);
            config.songCount = config.playlist.size();
        }
        lyricSyncHandler.sendEmptyMessage(0);
        paused = false;
        Log.i("PlayerActivity", "onResume 3");
        config.displayedLrcs = Helper.readFileAsString("displayedLRCs");
        // The displayed-lyrics list is cleared once it holds more than 300 comma-separated
        // entries.
        if (config.displayedLrcs.split(",").length > 300)
            config.displayedLrcs = "";
        Log.i("PlayerActivity", "onResume 4");

        if (adView != null) {
            adView.resume();
        }
        Log.i("PlayerActivity", "endResume");

        AppExtend.activityResumed();

        // A "songIndex" extra plays once and is then set to -1 in the intent, so later resumes do
        // not replay it.
        int index = getIntent().getIntExtra("songIndex", -1);
        if (index != -1) {
            playSongAt(index);
            getIntent().putExtra("songIndex", -1);
            config.pendingSong = null;
        }

        // While row 2 holds fewer than 5 titles, the menu is rebuilt on each resume; within 15
        // minutes of install, recommendations are turned off first.
        if (subMenuItems.length > 2 && subMenuItems[2].length < 5) {
            int diff = Helper.getMinsDifference(helper.readFirstRunDate(), new Date());

            config.minutesSinceInstall = diff;
            if (diff < 15) {
                config.settings.setShowRecommand(false);
            }

            refreshMoreMenu();
        }

        hideSystemUi();

    }

    /**
     * Reuses one dialog; it cannot be cancelled, so it stays until dismissProgress.
     */
    public void showProgress(String message) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(PlayerActivity.this,
                    R.style.ProgressDialogTheme);
        }
        progressDialog.setCancelable(false);

        progressDialog.setMessage(message);
        progressDialog.show();

    }

    private Runnable tickRunnable = new Runnable() {

        @Override
        public void run() {
            // Without network the tick counts nothing, so every tick-based schedule below stops
            // offline.
            if (!helper.isNetworkAvailable()) {

                statusText.setText(R.string.offlinemode);

                return;
            }
            config.tickCount++;

            if (config.tickCount < 15 && config.premium) {
                supportText.setVisibility(View.GONE);
            }

            Date currentDate = new Date();

            String rDate = config.reviewDate;
            Date reviewDate = new Date();
            SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy");
            try {
                reviewDate = format.parse(rDate);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            Helper.compareTo(currentDate, reviewDate);

            // After 20 ticks, every AD_RESET_INTERVAL ticks, clears the shared dialog guard so
            // showReviewDialog can run again.
            if (config.tickCount > 20 && config.tickCount % AdTimer.AD_RESET_INTERVAL == 0) {
                if (!keepDialogFlag)
                    config.dialogShowing = false;
                Log.i("PlayerActivity", "myGlobal.isFullScreenDisplayed = false");
            }

            // Every 90 ticks without a banner view, the ad slot is reloaded.
            if (config.tickCount != 0 && config.tickCount % 90 == 0 && adView == null) {
                resetFullscreen();
                loadBannerAd();
            }

            // After 1800 ticks (about 30 minutes of online playback), the first-run flag ends.
            if (config.tickCount != 0 && config.tickCount % 1800 == 0) {
                Log.i("PlayerActivity", "myGlobal.flowerCount = " + config.tickCount);
                AppConfig.getInstance().firstRun = false;
            }

            // Change the background image periodically while playing
            if (config.tickCount != 0 && config.tickCount % backgroundInterval == 0 && playing && paused == false) {
                // With no theme list the tick ends here. Otherwise the image changes at each
                // multiple of backgroundInterval while playing, so changing the interval takes
                // effect at its next multiple.
                if (themeImages == null) {
                    return;
                }
                loadBackgroundImage();
            }
        }
    };
    private BroadcastReceiver offlineReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The broadcast is forwarded to the handler, which shows offline mode and resets the
            // player.
            offlineHandler.sendEmptyMessage(0);
        }
    };
    private Handler offlineHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // what 0 shows offline mode and resets, 1 clears the status and resets, and other
            // codes only clear the status.
            switch (msg.what) {
                case 0:
                    statusText.setText(R.string.offlinemode);
                    stopAndReset();
                    break;
                case 1:
                    statusText.setText("");
                    stopAndReset();
                    break;
                default:
                    statusText.setText("");
            }

        }

    };

    void loadBannerAd() {
        // Alternate between native ads and banners
        if (NativeAdLoader.Companion.getNativeAds().size() > 0 && songIndex % 2 == 0) {
            // A cached native ad is used on even song indexes and a banner on odd ones; songIndex
            // 3 gives a banner.
            loadNativeAd();
            adView = null;

        } else {
            // The banner manager uses a 5 s interval and is tied to the lyric layout as well as
            // the banner slot.
            BannerAdManager bannerAdManager = new BannerAdManager(this, bannerLayout);
            float interval = 5f;
            bannerAdManager.loadBanner(lyricLayout, false, interval);
        }

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        // Touches that no child view consumed land here: a press hides the lyric text through the
        // fly animation, resets the background interval to 90 and closes the more list.
        if ((action & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN) {
            if (readmeText.getVisibility() == View.VISIBLE)
                showLyricPreview();
            backgroundInterval = 90;
            if (moreListView != null && moreListView.getVisibility() == View.VISIBLE)
                toggleMorePopup();
        }
        return true;
    }

    /**
     * Copies the lyric text, colour and layout into a temporary view at the text's window position
     * and flies it to the lyrics button.
     */
    void showLyricPreview() {
        int location[] = new int[2];
        readmeText.getLocationInWindow(location);
        TextView aniView = new TextView(this);
        aniView.setText(readmeText.getText());
        aniView.setTextColor(ResUtil.getColor(this, R.color.colorPrimary));
        aniView.setLayoutParams(readmeText.getLayoutParams());
        flyToLyricButton(aniView, location);

    }

    public void applyLocale() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        String language = prefs.getString("curLocal", null);
        if (language == null) {
            return;
        }
        // "zh_CN" and any unrecognized value give Simplified Chinese, "zh_TW" Traditional Chinese
        // and "en" the device default; with no stored value the locale is left alone.
        Locale locale = Locale.SIMPLIFIED_CHINESE;
        if (language.equalsIgnoreCase("zh_CN")) {
            locale = Locale.SIMPLIFIED_CHINESE;
        } else if (language.equalsIgnoreCase("zh_TW")) {
            locale = Locale.TRADITIONAL_CHINESE;
        } else if (language.equalsIgnoreCase("en")) {
            locale = Locale.getDefault();
        }
        Resources resources = getResources();
        Configuration configuration = resources.getConfiguration();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        configuration.locale = locale;
        resources.updateConfiguration(configuration, metrics);
    }

    public boolean isPlaying() {
        // Playing means the controller exists and reports its PLAYING state.
        return player != null && player.getState() == PlayerController.PLAYING;
    }

    public void onPrepared() {
        // prepared is set before the empty-playlist check, so the play button works even when
        // nothing else runs here.
        prepared = true;
        if (config.playlist.size() == 0) {
            return;
        }
        statusText.setText("");
        if (songIndex >= config.playlist.size()) {
            songIndex = 0;
        }
        duration = player.getDuration();
        playing = true;
        if (timer == null) {
            startTimer();
        }
        // The lyric fetch is what later starts the progress loop through lyricHandler.
        loadLyrics();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    void recordPlayHistory() {
        // Guard against running twice at the same time
        if (historyUpdating) {
            // A second call while a history update runs is dropped.
            Log.d("PlayerActivity", "prevent crash, set fav");
            return;
        }
        historyUpdating = Boolean.TRUE;
        setFavoriteState(false);
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                config.historyList = new Song().getHistoryList();
                // Only streamed songs are recorded: the song's count goes up, and so does the
                // matching history entry found by file name, or the song is added when none
                // matches.
                if (!config.localMode) {
                    Song song = currentSong;
                    if (song != null && config.historyList != null) {
                        song.setPlayCount(song.getPlayCount() + 1);
                        boolean found = false;
                        for (int i = 0; i < config.historyList.size(); i++) {
                            Song history = config.historyList.get(i);
                            if (history != null && history.getFileName() != null
                                    && currentSong.getFileName() != null
                                    && history.getFileName().equals(currentSong.getFileName())) {
                                history.setPlayCount(history.getPlayCount() + 1);
                                found = true;
                                break;
                            }
                        }
                        if (!found) {
                            config.historyList.add(Song.withAppName(currentSong));
                        }
                        Helper.SavePlayHistory();
                    }
                }
                historyUpdating = Boolean.FALSE;
                // A favorite found by file name gets the red heart and favorite type 2, and its
                // file is downloaded if missing.
                if (!config.localMode && currentSong != null && config.favoriteList != null) {
                    for (int i = 0; i < config.favoriteList.size(); i++) {
                        Song favorite = config.favoriteList.get(i);
                        Song song = currentSong;
                        if (song != null && song.getFileName().equals(favorite.getFileName())) {
                            setFavoriteState(true);
                            currentSong.setFavType(2);
                            if (!Helper.checkFileExists(favorite.getFileName())) {
                                downloadCurrentSong();
                            }
                            return;
                        }
                    }
                }
            }
        };
        new Thread(runnable).start();
    }

    /**
     * The tag is set at once for onFavoriteClicked, while the tint is posted to the UI thread so
     * recordPlayHistory can call this from its thread.
     */
    void setFavoriteState(boolean favorite) {
        if (favorite) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    favoriteButton.setColorFilter(ResUtil.getColor(PlayerActivity.this, R.color.red));
                }
            });
            favoriteButton.setTag(101);
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    favoriteButton.setColorFilter(ResUtil.getColor(PlayerActivity.this, R.color.colorFavorite));
                }
            });
            favoriteButton.setTag(100);
        }
    }

    public void createRingtone(Intent intent) {
        // Taken before playback stops for the cutter, so it can resume afterwards.
        intent.putExtra("isPlaying", playing);
        // Playback stops, and the cutter opens after the interstitial.
        stopPlayback();
        InterstitialAdManager.Companion.getInstance().showAd(() -> {
            openRingtoneCutter(intent);
            return Unit.INSTANCE;
        }, this);
        hideMorePopup();
        // A song that is not a favorite yet is favorited by a simulated click with tag 100, which
        // also downloads it or, in local mode, sets its file name.
        if (currentSong.getFavType() != 2) {
            favoriteButton.setTag(100);
            favoriteButton.callOnClick();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pausing hides the more popup and, unless lyrics are always visible, the lyric text.
        // paused stops the tick work, and the controller is told to save its state.
        hideMorePopup();
        if (!adConfig.isLyricsVisible())
            readmeText.setVisibility(View.GONE);
        AppExtend.activityPaused();
        paused = true;
        getWindow().clearFlags(
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        player.saveState();

        int diff = Helper.getMinsDifference(helper.readFirstRunDate(), new Date());

        config.minutesSinceInstall = diff;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls, in onResume and pickRandomSong, see the new
        // intent.
        setIntent(intent);
        handleIntent(intent);

    }

    public void toggleMorePopup() {
        // Does nothing until refreshMoreMenu has found the list view.
        if (moreListView == null) {
            return;
        }
        if (moreListView.getVisibility() == View.VISIBLE) {
            hideMorePopup();
        } else
            moreListView.setVisibility(View.VISIBLE);
    }

}
