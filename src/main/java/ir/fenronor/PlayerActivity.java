/*
 * Plays a stream full screen: onCreate reads the stream URL, type and title from the intent,
 * loadStream builds an ExoPlayer whose media source depends on the stream type, and startPlayback
 * starts it, after an intro clip only when playStage is 1. The player, its view, the fullscreen
 * flag and hideTimer are static, so a new instance releases or replaces what the last one left. A
 * player listener tracks ready, buffering, ended and error states; an error switches to a fallback
 * clip or starts a network poll that restarts playback. onPause saves the position under the Hawk
 * key loadStream reads to resume.
 */
package ir.fenronor;

import abak.tr.com.boxedverticalseekbar.BoxedVertical;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.app.ActivityOptions;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.PersistableBundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.widget.NestedScrollView;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.ext.rtmp.RtmpDataSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.CaptionStyleCompat;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;

import database.ContinueWatchingModel;
import database.ContinueWatchingViewModel;

import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.MediaSource;

import ir.fenronor.utils.AccessChecker;
import ir.fenronor.utils.MyAppClass;
import ir.fenronor.utils.PrefManager;
import ir.fenronor.utils.ShareUtils;
import ir.fenronor.utils.ToastMessage;
import ir.fenronor.utils.TrackSelectionDialog;

import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;

import com.google.android.exoplayer2.util.Util;

import com.orhanobut.hawk.Hawk;

@SuppressLint("StaticFieldLeak")
public class PlayerActivity extends AppCompatActivity {

    /**
     * Static, so the flag outlives this instance; only playerListener writes it, and onPause reads
     * it.
     */
    public static boolean isReady;
    /**
     * The one static player. loadStream stops and releases the previous instance before building
     * the next, and releasePlayer sets this to null, so code running after releasePlayer sees null
     * here.
     */
    public static SimpleExoPlayer player;
    public static PlayerView playerView;
    public static boolean isFullscreen;
    public static ImageView fullscreenButton;
    /**
     * Created at class load. A cancelled java.util.Timer rejects new tasks, which is why
     * showNoInternetDialog builds a fresh Timer each time instead of reusing this one.
     */
    public static Timer hideTimer = new Timer();
    public static RelativeLayout playContainer;

    public static ImageView backButton;
    public static ProgressBar loadingBar;
    public static LinearLayout bottomParentLayout;
    public static ProgressBar favProgressBar, likeProgressBar;
    /**
     * playStream sets this to false for the embed types that open in a web view and to true for
     * all others; enterFullscreen, exitFullscreen, toggleFullscreen and onBackPressed branch on
     * it.
     */
    public static boolean fullWidthLayout = true;
    public static View playerLayout;
    private static RelativeLayout exoPlayerContainer;
    /**
     * Static source shared between loadStream, which assigns it, and startPlayback, which prepares
     * the player with it; startPlayback therefore needs a loadStream call before it.
     */
    public static MediaSource mediaSource;
    public static LinearLayout aspectRatioButton, shareLayout, audioButton, playbackSpeedLayout, externalPlayerLayout;
    /**
     * Static stream type. onCreate fills it from the intent only when continuing, playStream
     * overwrites it, and the end-of-stream record stores it; loadStream's own parameter of the
     * same name hides it inside that method.
     */
    private static String serverType;
    /**
     * Static last-known position in ms. The listener copies the player position here on every
     * state change; onPlayerError tests it against 0 and the connection poll restarts from it.
     */
    private static long currentPosition;
    /**
     * Written together with currentPosition; ExoPlayer's getDuration gives C.TIME_UNSET while the
     * length is still unknown.
     */
    private static long currentDuration;
    public static RelativeLayout buyLayout;
    public static ImageView topBackButton;

    private DefaultTrackSelector trackSelector;
    public ImageView vlcButton, mxPlayerButton, downloadButton;
    private RecyclerView companyRecycler, genresRecycler, castRecycler;
    /**
     * Current speed factor; starts at 1.0 and moves in steps of 0.1 through onSpeedUpClick and
     * onSpeedDownClick.
     */
    double playbackSpeed = 1.0;
    public int displayMode = 1;
    public final List playlist = new ArrayList<>();
    /**
     * loadStream sets it with Integer.parseInt of its server-id argument, so text that is not a
     * whole number throws NumberFormatException before the player is built; playStream resets it
     * to 0.
     */
    int sourceIndex = 0;
    /**
     * Intro gate: startPlayback plays the intro clip only when this equals 1 and then adds one,
     * and loadStream adds one on each non-trailer load.
     */
    int playStage = 3;
    /**
     * Created on the thread that constructs the activity, using that thread's Looper; onDestroy
     * removes hideRunnable from it.
     */
    Handler handler = new Handler();
    int bufferTimeout = 10000;
    String defaultServer = "0";
    List genreList = new ArrayList<>();
    List companyList = new ArrayList<>();
    List castList = new ArrayList<>();
    List tagList = new ArrayList<>();
    /**
     * Five-second check created by the intro path of startPlayback; onDestroy cancels it so
     * onFinish does not run after teardown.
     */
    CountDownTimer introTimer;
    private RelativeLayout swipeLayout, shimmerLayout;
    private RelativeLayout previewLayout;
    private TextView nameText, titleText, detailsText, detailsText2, imdbText, releaseDateText, durationText, infoText;
    TextView likeCountText, dislikeCountText, peopleLikedText;
    private TextView fullDetailsText, collapsedDetailsText, expandedDetailsText;
    private LinearLayout downloadLayout, topLayout;
    LinearLayout volumeLayout, brightnessLayout;
    private ImageView thumbImage, posterImage, posterImage2;
    PrefManager settings;
    private ImageView backgroundImage, descriptionBackButton;
    private ImageView likeButton, dislikeButton, favButton;
    private ImageButton reportButton;
    private ImageView shareButton;
    private ImageView playbackMinusButton, playbackPlusButton, trailerButton, commentButton;
    /**
     * Package-private so ControllerHideListener can make it visible when the lock fade ends.
     */
    ImageView unlockButton;
    private LinearLayout serverLayout;
    private LinearLayout tvLayout, downloadButtonContainer, likesLayout;
    LinearLayout seenCountLayout;
    /**
     * Set by lockControls and cleared by unlockControls, closeFromDialog and onBackPressed; while
     * it is set, back stops playback and returns to the description instead of leaving.
     */
    private boolean isLocked;
    private CardView watchNowButton;
    private String userId;
    private TextView playbackText, relatedText;
    TextView summaryText;
    private RelativeLayout descriptionLayout;
    /**
     * The values 'movie' and 'tvseries' pick the resume-key prefix, the share link path and which
     * overlay controls appear; onCreate replaces the empty default only for continue-watching
     * launches.
     */
    private String categoryType = "";
    /**
     * Compared with 'trailer' throughout: in trailer mode no continue-watching record is written,
     * no saved position is read and the server button stays hidden.
     */
    private String playMode = "";
    private String contentId = "123";
    /**
     * When not null, back opens MainActivity in a new task and finishes this screen instead of
     * taking the normal back path.
     */
    private String returnTarget = null;
    private Button loginButton;
    private String streamTitle = "";
    private String intentStreamUrl = "";
    private String streamType = "";
    private boolean isHandled = false;
    /**
     * Package-private, like controllerLayout below, because the fade listeners in this package set
     * their visibility.
     */
    RelativeLayout playbackLayout;
    RelativeLayout controllerLayout;
    /**
     * Suffix of the Hawk resume key; loadStream copies its argument here outside trailer mode and
     * onPause writes the position under it.
     */
    String serverId = "0";
    /**
     * Null when Hawk has no entry for the key; loadStream then prepares the player from position
     * 0.
     */
    Long savedPositionMs = null;
    /**
     * Keeps the connection poll from opening the no-internet dialog again while one is shown; the
     * dialog's own timer clears it once the network is back.
     */
    public boolean offlineShown = false;
    /**
     * Set by onPlayerError; the connection poll restarts playback when it finds this set and the
     * network up.
     */
    public boolean errorPlaying = false;
    Timer connectionTimer = new Timer();
    String lastStreamId = "0";
    String savedPosition = "0";
    List choiceItems = new ArrayList<>();
    private boolean continueWatching = false;
    private String title = "";
    private String genre = "";
    private String production = "";
    int maxRetries = 2;
    private boolean isFullscreenToggled = false;
    private final List otherItems = new ArrayList<>();
    /**
     * 1 means the fit resize mode is active and 2 the fill mode; onAspectRatioClick moves between
     * them.
     */
    private int resizeState = 1;
    List watchedList = new ArrayList<>();
    List posterList = new ArrayList<>();
    /**
     * The continue-watching position from the intent; loadStream uses it only as the seek target
     * in trailer mode.
     */
    private long startPosition = 0;
    LinearLayout bottomLayout;
    LinearLayout fullscreenToggleLayout;
    RelativeLayout playerContainer;
    VideoView previewVideo;

    /**
     * Removes the pending hide callback, releases the static player and cancels all three timers,
     * so that timer tasks and callbacks stop together with the activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        handler.removeCallbacks(hideRunnable);
        // The static player holds this activity's listener, so it is released with the activity.
        releasePlayer();
        if (hideTimer != null) {
            hideTimer.cancel();
        }
        if (connectionTimer != null) {
            connectionTimer.cancel();
        }

        if (introTimer != null) {
            introTimer.cancel();
        }

    }

    Runnable hideRunnable;

    @Override
    protected void onPause() {
        super.onPause();
        // setPlayWhenReady(false) is called only while isReady is set, meaning playback was running
        // in the ready state.
        if (isReady) {
            if (player != null) {
                player.setPlayWhenReady(false);
            }
        }
        // The position is kept under the key that loadStream reads to resume.
        if (player != null && !playMode.equals("trailer") && ("movie".equals(categoryType) || "tvseries".equals(categoryType))) {
            // Key example: a movie played from server id '2' is stored as 'm_2' and a series as
            // 's_2', holding the position as a long in ms.
            Hawk.put(("movie".equals(categoryType) ? "m_" : "s_") + serverId, player.getCurrentPosition());
        }
    }

    /**
     * Reads the intent, binds views and pads the top bar for the status bar, then, after the
     * continue-watching branch, ends by loading the intent's stream_url with its stream_Type.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme has to be applied before super.onCreate so the views inflated by
        // setContentView pick it up.
        setTheme(R.style.DetailsActivityDark);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_details);

        // Keeps the screen from sleeping while this window is shown; the flag belongs to the
        // window and goes with it.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        streamType = getIntent().getStringExtra("stream_Type");
        // The external-player buttons and the end-of-stream update read streamUrl, so it holds
        // the stream of every start, not only of continue watching.
        streamUrl = intentStreamUrl = getIntent().getStringExtra("stream_url");
        streamTitle = getIntent().getStringExtra("stream_title");

        bindViews();
        statusBarHeight = 0;
        // Looks the platform dimension up by name; getIdentifier returns 0 when it does not exist,
        // and the height then stays 0.
        int resId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resId > 0) {
            statusBarHeight = getResources().getDimensionPixelSize(resId);
        }
        // Top padding is the status-bar height plus 10 px; with a 63 px status bar the top bar
        // gets 73 px.
        findViewById(R.id.top_bar_add).setPadding(0, statusBarHeight + 10, 0, 0);
        topLayout.setBackgroundColor(getResources().getColor(R.color.black_window_light));
        backgroundImage.setBackground(getResources().getDrawable(R.drawable.gradient_black_transparent));

        // Taken before any fullscreen call replaces the layout params with MATCH_PARENT;
        // exitFullscreen, toggleFullscreen and onBackPressed restore this height.
        collapsedHeight = playContainer.getLayoutParams().height;
        loadingBar.setMax(100);
        loadingBar.setProgress(50);
        backButton.setOnClickListener(this::onBackClicked);
        topBackButton.setOnClickListener(this::onCloseClicked);

        playerContainer = findViewById(R.id.playerlay);

        // Continue-watching launches carry the content id, title, image, category, server type,
        // URL and position; getStringExtra gives null for an absent key and getLongExtra falls
        // back to 0.
        continueWatching = getIntent().getBooleanExtra("continue_watching_bool", false);
        if (continueWatching) {
            try {
                contentId = getIntent().getStringExtra("content_id");
                title = getIntent().getStringExtra("title");
                imageUrl = getIntent().getStringExtra("image_url");
                categoryType = getIntent().getStringExtra("category_type");
                serverType = getIntent().getStringExtra("server_type");
                streamUrl = getIntent().getStringExtra("stream_url");
                // Seeding the static currentPosition matters for onPlayerError: a value above 0
                // sends an early failure to the reconnect poll instead of the error clip, until
                // the first state change overwrites it.
                startPosition = currentPosition = getIntent().getLongExtra("position", 0);
                titleText.setText(title);
            } catch (NullPointerException e) {
                e.printStackTrace();
            }


        }


        previewVideo = findViewById(R.id.preview);
        previewLayout = findViewById(R.id.previewlayout);
        previewVideo.setDrawingCacheEnabled(true);


        userId = settings.getString("USER_COLUMN_USER_ID");




        fullscreenToggleLayout.setOnClickListener(this::onFullscreenClicked);




        audioButton.setOnClickListener(this::onChoiceClick);


        // Only warns; loading continues, and a failed load reaches onPlayerError.
        if (!isNetworkAvailable()) {
            new ToastMessage(this).show(getString(R.string.no_internet));
        }

        try {
            if (continueWatching) {
                releasePlayer();
                enterFullscreen();
                loadingBar.setVisibility(View.VISIBLE);
                swipeLayout.setVisibility(View.GONE);
                playContainer.setVisibility(View.VISIBLE);
                fullscreenButton.setVisibility(View.GONE);
                fullscreenToggleLayout.setVisibility(View.GONE);
                serverLayout.setVisibility(View.GONE);
                // The content id is passed as the server id, so the resume key becomes the
                // category prefix plus the content id, for example 'm_57' for movie '57'.
                loadStream(streamUrl, this, serverType, contentId);


            } else {
                // initEmptyPlayer has an empty body, so a launch without continue watching changes
                // nothing at this point.
                initEmptyPlayer();

            }
        } catch (NullPointerException ignored) {
            initEmptyPlayer();
        }

        aspectRatioButton.setOnClickListener(this::onAspectRatioClick);
        // These settings are compared as the strings 'true' and 'false' rather than as booleans.
        if (Hawk.get("SHARE_VISIBLE").equals("true")) {
            shareLayout.setVisibility(View.VISIBLE);
        }
        if (Hawk.get("COUNTING_VISIBLE").equals("true")) {
            seenCountLayout.setVisibility(View.VISIBLE);
        }


        playbackSpeedLayout.setOnClickListener(this::onSpeedClick);
        // Double.toString(1.0) shows the starting speed as '1.0'.
        playbackText.setText(Double.toString(playbackSpeed));
        playbackPlusButton.setOnClickListener(this::onSpeedUpClick);
        playbackMinusButton.setOnClickListener(this::onSpeedDownClick);

        if (Hawk.get("EXTERNAL_PLAYER").equals("false")) {
            externalPlayerLayout.setVisibility(View.GONE);
        }
        mxPlayerButton.setOnClickListener(this::onMxClick);
        vlcButton.setOnClickListener(this::onVlcClick);
        shareButton.setOnClickListener(this::onShareClick);
        playerView.setControllerVisibilityListener(this::onControllerVisibilityChanged);
        descriptionBackButton.setOnClickListener(this::onBackNavClicked);
        // The steps below run on every launch, after the continue-watching branch as well: release
        // any player, switch to landscape fullscreen, show the loader and hide the detail and
        // server views.
        releasePlayer();
        enterFullscreen();
        loadingBar.setVisibility(View.VISIBLE);
        swipeLayout.setVisibility(View.GONE);
        playContainer.setVisibility(View.VISIBLE);
        fullscreenButton.setVisibility(View.GONE);
        fullscreenToggleLayout.setVisibility(View.GONE);
        serverLayout.setVisibility(View.GONE);
        shimmerLayout.setVisibility(View.GONE);
        // loadStream picks the media source from stream_Type and parses the content id, '123' by
        // default, as the server id.
        loadStream(intentStreamUrl, this, streamType, contentId);
        titleText.setText(streamTitle);

    }

    /**
     * ViewModelProviders returns the same instance for this activity, so the repeated bindViews
     * calls from onStart keep one view model.
     */
    private ContinueWatchingViewModel viewModel;


    /**
     * RTMP is played through a progressive source whose data comes from the RTMP extension's
     * factory, so that extension has to be on the classpath.
     */
    private MediaSource createRtmpSource(Uri uri) {
        RtmpDataSource.Factory dataSourceFactory = new RtmpDataSource.Factory();
        return new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(MediaItem.fromUri(uri));

    }

    /**
     * Moves the comment button down by twice its height to hide it and back to 0 to show it; a
     * request matching the current state returns early, so a long scroll in one direction starts
     * one animation. A 56 px button hides at translationY 112.
     */
    private void animateCommentButton(boolean hide) {
        if (isButtonHidden && hide || !isButtonHidden && !hide) {
            return;
        }

        isButtonHidden = hide;
        int moveY = hide ? 2 * commentButton.getHeight() : 0;
        commentButton.animate().translationY(moveY)
                .setStartDelay(100)
                .setDuration(300).start();


    }

    /**
     * Records the requested state, not the animation's progress; ViewPropertyAnimator starts from
     * the current translation, so a reversal mid-slide turns back from where the button is.
     */
    boolean isButtonHidden = false;

    /**
     * Window brightness is a fraction: 128 with a maximum of 255 gives about 0.50. It changes this
     * window only, not the system setting, and bindViews sets maxBrightness before the first call.
     */
    public void setScreenBrightness(int value) {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.screenBrightness = (float) value / maxBrightness;
        getWindow().setAttributes(params);
    }

    /**
     * Divisor for setScreenBrightness and the brightness slider's maximum, taken from
     * getBrightnessOnValue.
     */
    int maxBrightness;

    /**
     * Returns the system-wide brightness setting, not this window's override, and 0 when the
     * setting cannot be found.
     */
    public static int getScreenBrightness(Context context) {
        int result = 0;

        try {
            result = Settings.System.getInt(
                    context.getContentResolver(),
                    Settings.System.SCREEN_BRIGHTNESS);
        } catch (Settings.SettingNotFoundException e) {
            // falls back to 0
        }
        return result;
    }

    /**
     * HLS source over a DefaultDataSourceFactory that reports transfers to a new bandwidth meter;
     * the user agent comes from Util.getUserAgent with a fixed application name.
     */
    private MediaSource createHlsSource(Uri uri, Context context) {
        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter.Builder(context).build();
        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(context, Util.getUserAgent(context, "oxoo"), bandwidthMeter);
        HlsMediaSource.Factory hlsFactory = new HlsMediaSource.Factory(dataSourceFactory);
        return hlsFactory.createMediaSource(MediaItem.fromUri(uri));
    }

    private void initEmptyPlayer() {
    }

    /**
     * Static and built from the application context, so the external-player dialogs can call it;
     * true only for the exact status 'active', false for null or any other text.
     */
    public static boolean isSubscribed() {
        PrefManager settings = new PrefManager(MyAppClass.getContext());
        String status = settings.getString("SUBS_COLUMN_STATUS");
        if (status != null) {
            return status.equals("active");
        } else {
            return false;
        }
    }

    /**
     * Tests only that an active network reports connected, not that the server can be reached; the
     * Timer threads call it as well as the UI thread.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Scrolling up shows the comment button and scrolling down hides it; an unchanged position
     * does nothing.
     */
    private void onScrollChanged(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {

        if (scrollY < oldScrollY) { // up
            animateCommentButton(false);
        }

        if (scrollY > oldScrollY) { // down
            animateCommentButton(true);
        }
    }

    /**
     * isLocked is set at once, while the 500 ms fade runs; ControllerHideListener then removes the
     * controller and shows the unlock button.
     */
    private void lockControls(View v) {
        isLocked = true;
        controllerLayout.animate().alpha(0.0f).setDuration(500).setListener(new ControllerHideListener(this));
    }

    /**
     * The controller must be VISIBLE before its alpha rises from 0, or the fade-in would not be
     * seen; the unlock button disappears at once.
     */
    private void unlockControls(View v) {
        isLocked = false;
        unlockButton.setVisibility(View.GONE);
        controllerLayout.setVisibility(View.VISIBLE);
        controllerLayout.animate().alpha(1.0f).setDuration(500).setListener(new ControllerShowListener(this));
    }

    /**
     * Lifts the description to 100 lines and swaps the expand link for the collapse link;
     * collapseDetails restores the 3-line limit.
     */
    private void expandDetails(View v) {
        fullDetailsText.setMaxLines(100);
        expandedDetailsText.setVisibility(View.VISIBLE);
        collapsedDetailsText.setVisibility(View.GONE);
    }

    private void collapseDetails(View v) {
        fullDetailsText.setMaxLines(3);
        expandedDetailsText.setVisibility(View.GONE);
        collapsedDetailsText.setVisibility(View.VISIBLE);
    }

    /**
     * Reads BRIGHTNESS_ON by reflection, looking only at fields declared on the concrete
     * PowerManager class. It returns 255, the top of the system brightness setting, when there is
     * no PowerManager, the field is absent, or the field cannot be read.
     */
    int getBrightnessOnValue(Context context) {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        if (pm == null) {
            return 255;
        }
        for (Field field : pm.getClass().getDeclaredFields()) {
            if (field.getName().equals("BRIGHTNESS_ON")) {
                field.setAccessible(true);
                try {
                    return (int) field.get(pm);
                } catch (IllegalAccessException ignored) {
                }
                break;
            }
        }
        return 255;
    }

    /**
     * Clearing both flags first makes onBackPressed take its last branch and leave the screen
     * instead of only exiting fullscreen.
     */
    private void closeFromDialog(View v) {
        isLocked = false;
        isFullscreenToggled = false;
        onBackPressed();
    }

    private void onBackClicked(View view) {
        onBackPressed();
    }

    private void onCloseClicked(View view) {
        onBackPressed();
    }

    private void onExternalCancel(DialogInterface dialogInterface, int which) {
        dialogInterface.cancel();
        if (!isFinishing()) {
            player.setPlayWhenReady(true);
        }
    }

    /**
     * Nothing happens when streamUrl is null. setPlayWhenReady(false) is called before the question
     * dialog appears, and both cancel handlers call setPlayWhenReady(true) unless the activity is
     * finishing.
     */
    private void onMxClick(View v) {
        if (streamUrl != null) {
            player.setPlayWhenReady(false);

            new AlertDialog.Builder(this).setMessage("\u0622\u06cc\u0627 \u0645\u06cc \u062e\u0648\u0627\u0647\u06cc\u062f \u062a\u0635\u0648\u06cc\u0631 \u0631\u0627 \u0628\u0647 \u0627\u067e\u0644\u06cc\u06a9\u06cc\u0634\u0646 MX Player \u0627\u0646\u062a\u0642\u0627\u0644 \u062f\u0647\u06cc\u062f\u061f").setPositiveButton("\u0628\u0644\u0647", this::onMxPlayerDialog).setNegativeButton("\u062e\u06cc\u0631", this::onExternalCancel).create().show();
        }

    }

    /**
     * getPackageInfo throws NameNotFoundException when the package manager does not know the
     * package, which this turns into false.
     */
    private boolean isPackageInstalled(String packageName) {
        PackageManager packageManager = getPackageManager();
        try {
            packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Positive button of the external-player dialog: it needs an active subscription and
     * AccessChecker access, then opens streamUrl in the named player package, or opens that
     * package's store page when it is not installed.
     */
    private void launchVlc(DialogInterface dialogInterface, int which) {
        boolean isInstalledVlc = isPackageInstalled("org.videolan.vlc");
        if (isSubscribed()) {
            if (!AccessChecker.hasAccess(this)) {
                new ToastMessage(MyAppClass.getContext()).show("\u0627\u06cc\u0646 \u0642\u0627\u0628\u0644\u06cc\u062a \u0646\u06cc\u0627\u0632\u0645\u0646\u062f \u062e\u0631\u06cc\u062f \u0627\u0634\u062a\u0631\u0627\u06a9 \u0627\u0633\u062a.");
            } else {
                if (isInstalledVlc) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setPackage("org.videolan.vlc");
                    intent.putExtra("title", this.title);
                    // setDataAndTypeAndNormalize lower-cases the URI scheme and MIME type before
                    // intent matching.
                    intent.setDataAndTypeAndNormalize(Uri.parse(streamUrl), "video/*");
                    intent.putExtra("from_start", false);
                    this.startActivityForResult(intent, 42);

                } else {
                    Toast.makeText(this, "\u0627\u067e\u0644\u06cc\u06a9\u06cc\u0634\u0646 VLC \u200c\u0646\u0635\u0628 \u0646\u06cc\u0633\u062a.", Toast.LENGTH_SHORT).show();
                    try {
                        // market: links need a store app; ActivityNotFoundException means none
                        // handles them, so the same page is opened over https.
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + "org.videolan.vlc")));
                    } catch (ActivityNotFoundException anfe) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + "org.videolan.vlc")));
                    }
                }
            }
        } else {
            new ToastMessage(MyAppClass.getContext()).show("\u0627\u06cc\u0646 \u0642\u0627\u0628\u0644\u06cc\u062a \u0646\u06cc\u0627\u0632\u0645\u0646\u062f \u062e\u0631\u06cc\u062f \u0627\u0634\u062a\u0631\u0627\u06a9 \u0627\u0633\u062a.");
        }

    }

    private void onVlcCancel(DialogInterface dialogInterface, int which) {
        dialogInterface.cancel();
        if (!isFinishing()) {
            player.setPlayWhenReady(true);
        }
    }

    /**
     * Same flow as onMxClick for the second external player: pause, ask, then launchVlc or
     * onVlcCancel.
     */
    private void onVlcClick(View v) {
        if (streamUrl != null) {
            player.setPlayWhenReady(false);
            new AlertDialog.Builder(this).setMessage("\u0622\u06cc\u0627 \u0645\u06cc \u062e\u0648\u0627\u0647\u06cc\u062f \u062a\u0635\u0648\u06cc\u0631 \u0631\u0627 \u0628\u0647 \u0627\u067e\u0644\u06cc\u06a9\u06cc\u0634\u0646 VLC \u0627\u0646\u062a\u0642\u0627\u0644 \u062f\u0647\u06cc\u062f\u061f").setPositiveButton("\u0628\u0644\u0647", this::launchVlc).setNegativeButton("\u062e\u06cc\u0631", this::onVlcCancel).create().show();
        }
    }

    /**
     * Builds the share text from the visible detail views; 'movie' links to the share path /movie/
     * and every other category to /series/, with the host from the share_url string resource.
     */
    private void onShareClick(View v) {
        if (title == null)
            new ToastMessage(this).show("\u0639\u0646\u0648\u0627\u0646 \u0646\u0628\u0627\u06cc\u062f \u062e\u0627\u0644\u06cc \u0628\u0627\u0634\u062f");
        else if (categoryType.equals("movie"))
            ShareUtils.shareText(this, "\u0646\u0627\u0645 \u0641\u06cc\u0644\u0645 : " + title + "\n" + "\u0633\u0627\u0644 \u0633\u0627\u062e\u062a : " + releaseDateText.getText().toString() + "\n" + "\u0627\u0645\u062a\u06cc\u0627\u0632 IMDB : " + imdbText.getText().toString() + "\n" + "\u0645\u062f\u062a \u0632\u0645\u0627\u0646 : " + durationText.getText().toString() + "\n" + "\u0645\u062d\u0635\u0648\u0644 : " + production + "\n" + "\u0698\u0627\u0646\u0631 : " + genre + "\n" + "\u062f\u0631\u0628\u0627\u0631\u0647 \u0641\u06cc\u0644\u0645 : " + fullDetailsText.getText().toString() + "\n" + "\u0645\u0634\u0627\u0647\u062f\u0647 \u0641\u06cc\u0644\u0645 : https://" + getString(R.string.share_url) + "/share/movie/" + contentId + ".html");
        else {
            ShareUtils.shareText(this, "\u0646\u0627\u0645 \u0641\u06cc\u0644\u0645 : " + title + "\n" + "\u0633\u0627\u0644 \u0633\u0627\u062e\u062a : " + releaseDateText.getText().toString() + "\n" + "\u0627\u0645\u062a\u06cc\u0627\u0632 IMDB : " + imdbText.getText().toString() + "\n" + "\u0645\u062f\u062a \u0632\u0645\u0627\u0646 \u0647\u0631 \u0642\u0633\u0645\u062a : " + durationText.getText().toString() + "\n" + "\u0645\u062d\u0635\u0648\u0644 : " + production + "\n" + "\u0698\u0627\u0646\u0631 : " + genre + "\n" + "\u062f\u0631\u0628\u0627\u0631\u0647 \u0641\u06cc\u0644\u0645 : " + fullDetailsText.getText().toString() + "\n" + "\u0645\u0634\u0627\u0647\u062f\u0647 \u0641\u06cc\u0644\u0645 : https://" + getString(R.string.share_url) + "/share/series/" + contentId + ".html");
        }
    }

    /**
     * Series get the fullscreen toggle, hidden in trailer mode; other categories hide it and show
     * the volume and brightness sliders. The server button changes only while locked. Hiding the
     * controller hides only the back button.
     */
    private void onControllerVisibilityChanged(int visibility) {
        if (visibility == View.VISIBLE) {
            backButton.setVisibility(View.VISIBLE);
            if (categoryType.equals("tvseries")) {
                fullscreenButton.setVisibility(View.VISIBLE);
                if (playMode.equals("trailer")) {
                    fullscreenToggleLayout.setVisibility(View.GONE);
                } else {
                    fullscreenToggleLayout.setVisibility(View.VISIBLE);

                }
            } else {
                fullscreenButton.setVisibility(View.GONE);
                fullscreenToggleLayout.setVisibility(View.GONE);
                volumeLayout.setVisibility(View.VISIBLE);
                brightnessLayout.setVisibility(View.VISIBLE);
            }
            if (isLocked) {

                if (!playMode.equals("trailer")) {
                    serverLayout.setVisibility(View.VISIBLE);
                } else {
                    serverLayout.setVisibility(View.GONE);

                }

            }
        } else {
            backButton.setVisibility(View.GONE);
        }
    }

    private void onBackNavClicked(View v) {
        onBackPressed();
    }

    private void onFullscreenClicked(View v) {
        toggleFullscreen();
    }

    private static void onDialogDismissed(DialogInterface dialogInterface) {
    }

    /**
     * Uses the trackSelector of the player built by the latest loadStream call, since the field is
     * read when the button is clicked.
     */
    private void onChoiceClick(View view) {
        TrackSelectionDialog.newInstance(C.TRACK_TYPE_VIDEO, choiceItems, trackSelector, PlayerActivity::onDialogDismissed).show(getSupportFragmentManager(), null);
    }

    /**
     * FILL stretches the video to the view and FIT keeps its aspect ratio inside it; both states
     * set the same scaling mode. Any other resizeState leaves the screen unchanged.
     */
    private void onAspectRatioClick(View view) {
        if (resizeState == 1) {
            playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FILL);
            player.setVideoScalingMode(C.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING);
            resizeState = 2;
        } else if (resizeState == 2) {
            playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);
            player.setVideoScalingMode(C.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING);
            resizeState = 1;
        }
    }

    /**
     * Only VISIBLE and GONE are handled; PlaybackHideListener's GONE at the end of the fade is
     * what lets the next click fade the panel back in.
     */
    private void onSpeedClick(View v) {
        if (playbackLayout.getVisibility() == View.VISIBLE) {
            playbackLayout.animate().alpha(0.0f).setDuration(500).setListener(new PlaybackHideListener(this));
        } else if (playbackLayout.getVisibility() == View.GONE) {
            playbackLayout.setVisibility(View.VISIBLE);
            playbackLayout.animate().alpha(1.0f).setDuration(500).setListener(new PlaybackShowListener(this));
        }
    }

    private void onSpeedUpClick(View v) {
        if (playbackSpeed < 3.0) {
            playbackSpeed += 0.1;
            // The label shows one decimal, without the tail that adding 0.1 leaves.
            playbackText.setText(Double.toString(Math.round(playbackSpeed * 10) / 10.0));
            // The one-argument PlaybackParameters keeps pitch at 1, so sound is sped up or slowed
            // without changing its tone.
            player.setPlaybackParameters(new PlaybackParameters((float) playbackSpeed));
        }
    }

    private void onSpeedDownClick(View v) {
        // Stops once the speed is 0.2 or less. The check runs before 0.1 is subtracted, and the
        // stepped value runs slightly above each tenth, so the last step ends at about 0.1.
        if (playbackSpeed > 0.2) {
            playbackSpeed -= 0.1;
            playbackText.setText(Double.toString(Math.round(playbackSpeed * 10) / 10.0));
            player.setPlaybackParameters(new PlaybackParameters((float) playbackSpeed));
        }
    }

    /**
     * Same gates as launchVlc; the intent declares the HLS MIME type application/x-mpegURL
     * whatever the stream's real type.
     */
    private void onMxPlayerDialog(DialogInterface dialogInterface, int which) {
        boolean isInstalledMx = isPackageInstalled("com.mxtech.videoplayer.ad");
        if (isSubscribed()) {
            if (AccessChecker.hasAccess(this)) {
                if (isInstalledMx) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(Uri.parse(streamUrl), "application/x-mpegURL");
                    intent.putExtra("title", title);
                    intent.setPackage("com.mxtech.videoplayer.ad");
                    startActivity(intent);
                } else {
                    Toast.makeText(this, "\u0627\u067e\u0644\u06cc\u06a9\u06cc\u0634\u0646 MX Player \u200c\u0646\u0635\u0628 \u0646\u06cc\u0633\u062a.", Toast.LENGTH_SHORT).show();
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + "com.mxtech.videoplayer.ad")));
                    } catch (ActivityNotFoundException anfe) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + "com.mxtech.videoplayer.ad")));
                    }

                }
            } else {
                new ToastMessage(MyAppClass.getContext()).show("\u0627\u06cc\u0646 \u0642\u0627\u0628\u0644\u06cc\u062a \u0646\u06cc\u0627\u0632\u0645\u0646\u062f \u062e\u0631\u06cc\u062f \u0627\u0634\u062a\u0631\u0627\u06a9 \u0627\u0633\u062a.");
            }
        } else {
            new ToastMessage(MyAppClass.getContext()).show("\u0627\u06cc\u0646 \u0642\u0627\u0628\u0644\u06cc\u062a \u0646\u06cc\u0627\u0632\u0645\u0646\u062f \u062e\u0631\u06cc\u062f \u0627\u0634\u062a\u0631\u0627\u06a9 \u0627\u0633\u062a.");
        }

    }

    /**
     * Used for every type other than hls, m3u8 and rtmp: a progressive HTTP source with a fixed
     * user agent.
     */
    private MediaSource createDefaultMediaSource(Uri uri) {
        return new ProgressiveMediaSource.Factory(new DefaultHttpDataSource.Factory().setUserAgent("exoplayer")).createMediaSource(MediaItem.fromUri(uri));
    }

    /**
     * Window fullscreen flag, sensor landscape and a player filling its parent; unlike
     * toggleFullscreen it leaves isFullscreen and isFullscreenToggled untouched.
     */
    public void enterFullscreen() {

        swipeLayout.setVisibility(View.GONE);
        commentButton.setVisibility(View.GONE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        if (PlayerActivity.fullWidthLayout) {
            playContainer.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        } else {
            playContainer.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        }
    }

    private int collapsedHeight;

    /**
     * Portrait with the player back at collapsedHeight; it also hides the player container, and
     * onBackPressed's locked branch follows it with showDescription.
     */
    public void exitFullscreen() {
        swipeLayout.setVisibility(View.VISIBLE);
        commentButton.setVisibility(View.VISIBLE);

        playContainer.setVisibility(View.GONE);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        if (PlayerActivity.fullWidthLayout) {
            playContainer.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, collapsedHeight));
        } else {
            playContainer.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, collapsedHeight));
        }
    }

    /**
     * Starting from the application context requires FLAG_ACTIVITY_NEW_TASK; CLEAR_TOP finishes
     * any activities above an existing WebViewActivity in that task and brings it forward.
     */
    private void openInWebView(String url) {
        Intent i = new Intent(MyAppClass.getContext(), WebViewActivity.class);
        i.putExtra("url", url);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        MyAppClass.getContext().startActivity(i, ActivityOptions.makeCustomAnimation(MyAppClass.getContext(), R.anim.slide_in_left, R.anim.slide_out_right).toBundle());
    }

    /**
     * Slides the description back to translationY 0 over 300 ms and hides the player; the empty
     * end listener replaces any listener left on this view's animator.
     */
    public void showDescription() {
        descriptionLayout.animate().translationY(0).setDuration(300).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

            }
        });
        playContainer.setVisibility(View.GONE);
        if (descriptionLayout.getVisibility() == View.GONE) {
            descriptionLayout.setVisibility(View.VISIBLE);
        }

    }


    /**
     * When playStage is 1, the intro clip from INTRO_VIDEO plays over the hidden player. Otherwise
     * the player is attached and started straight away, and a positionMs of 0 or less skips the
     * seekTo call.
     */
    private void startPlayback(long positionMs) {
        if (this.playStage == 1) {
            // resetPosition true drops the previous position, which is why the seekTo that follows
            // sets the start point.
            player.prepare(mediaSource, true, false);
            player.seekTo(positionMs);
            playerContainer.setVisibility(View.GONE);
            previewLayout.setVisibility(View.VISIBLE);

            previewVideo.animate().alpha(1f);
            // The intro plays in a separate VideoView; the player is attached to its view only
            // when the clip completes or the five-second check finds it stopped.
            previewVideo.setVideoURI(Uri.parse(settings.getString("INTRO_VIDEO")));
            previewVideo.start();
            previewVideo.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    PlayerActivity.this.playerContainer.setVisibility(View.VISIBLE);
                    playerView.hideController();
                    playerView.setPlayer(player);
                    previewVideo.animate().translationY(previewVideo.getHeight()).alpha(0.0f).setDuration(500).setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            previewLayout.setVisibility(View.GONE);
                        }
                    });
                    if (!PlayerActivity.this.isFinishing()) {
                        player.setPlayWhenReady(true);
                    }
                }
            });
            // Backup for an intro that does not start: after 5 s, if the clip is not playing, the
            // player is attached and started. If it is still playing, nothing happens here and the
            // completion listener makes the switch.
            introTimer = new CountDownTimer(5000, 100) {

                public void onTick(long millisUntilFinished) {
                }

                public void onFinish() {
                    if (!previewVideo.isPlaying()) {
                        playerView.setPlayer(player);
                        PlayerActivity.this.playerContainer.setVisibility(View.VISIBLE);
                        previewVideo.animate().translationY(previewVideo.getHeight()).alpha(0.0f).setDuration(500).setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                previewLayout.setVisibility(View.GONE);
                            }
                        });

                        if (!PlayerActivity.this.isFinishing()) {
                            player.setPlayWhenReady(true);
                        }
                    }
                }
            }.start();
            // Moving playStage past 1 makes the next startPlayback skip the intro.
            playStage++;
        } else {
            playerContainer.setVisibility(View.VISIBLE);
            // The player is prepared before it is attached to the view and started.
            player.prepare(mediaSource, true, false);
            playerView.setPlayer(player);
            if (!isFinishing()) {
                player.setPlayWhenReady(true);
            }

            // Starts with the overlay controls hidden.
            playerView.hideController();

            if (positionMs > 0) {
                player.seekTo(positionMs);
                if (!isFinishing()) {
                    player.setPlayWhenReady(true);
                }
            }

        }

    }

    /**
     * Stops, releases, nulls the static field and then detaches the view, in that order; a second
     * call finds null and does nothing. playerView must already be bound.
     */
    public void releasePlayer() {
        if (player != null) {
            player.setPlayWhenReady(false);
            player.stop();
            player.release();
            player = null;
            playerView.setPlayer(null);
        }
    }

    /**
     * Casts context to PlayerActivity, so only an activity of this class may be passed. The dialog
     * cannot be cancelled and sits at the bottom; the fullscreen flag is dropped while it is up
     * and restored from the timer once the network is back, if isFullscreen is set.
     */
    public void showNoInternetDialog(Context context) {
        PlayerActivity activity = (PlayerActivity) context;
        Dialog dialog = new Dialog(activity, R.style.Dialogplayerror);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        Window window = dialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        activity.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);

        wlp.gravity = Gravity.BOTTOM;
        window.setAttributes(wlp);
        dialog.setContentView(R.layout.dialog_internet_not_connected);
        // The only way out of the dialog besides the network returning: it leaves the screen
        // through closeFromDialog.
        Button closeButton = dialog.findViewById(R.id.close_app);
        closeButton.setOnClickListener(this::closeFromDialog);

        // hideTimer is static and shared: the Timer it held is cancelled before it is replaced, and
        // onDestroy cancels the last one. This one checks the network every second, starting at
        // once, until the network is back.
        hideTimer.cancel();
        hideTimer = new Timer();
        hideTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer thread; only the window-flag change is posted to the UI
                // thread, and dismiss is called from here directly.
                if (activity.isNetworkAvailable()) {
                    if (isFullscreen) {
                        activity.runOnUiThread(() -> {
                            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

                        });
                    }
                    // Clearing offlineShown lets the connection poll open the dialog again on a
                    // later outage.
                    activity.offlineShown = false;
                    dialog.dismiss();
                    hideTimer.cancel();

                }
            }
        }, 0, 1000);
        dialog.show();
    }

    /**
     * Stream URL handed to the external players and saved in the end-of-stream record;
     * onPlayerError switches it to the error clip.
     */
    private String streamUrl;
    String imageUrl;

    /**
     * This polls every 1000 ms on a Timer thread, starting at once. All view and player work is
     * posted with runOnUiThread. Each call cancels connectionTimer and replaces it with a new
     * Timer.
     */
    public void startConnectionCheck() {
        connectionTimer.cancel();
        connectionTimer = new Timer();
        connectionTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // The dialog is opened and playback paused on the UI thread; the dialog's own
                // timer only dismisses it and does not resume playback.
                if (!offlineShown && !isNetworkAvailable()) {
                    runOnUiThread(() -> {
                        offlineShown = true;
                        if (!PlayerActivity.this.isFinishing()) {
                            showNoInternetDialog(PlayerActivity.this);
                            PlayerActivity.player.setPlayWhenReady(false);
                        }
                    });
                }

                // The flag is reset first so the next tick does not retry again. Playback then
                // restarts from currentPosition, setPlayWhenReady(false) follows, and the timer
                // cancels itself.
                if (errorPlaying) {
                    if (isNetworkAvailable()) {
                        runOnUiThread(() -> {
                            errorPlaying = false;
                            startPlayback(currentPosition);
                            player.setPlayWhenReady(false);
                            connectionTimer.cancel();
                        });
                    }
                }
            }
        }, 0, 1_000);

    }

    /**
     * Flips isFullscreen and isFullscreenToggled together, and onBackPressed reads the latter.
     * Leaving: portrait, collapsed height, status-bar padding and hidden sliders. Entering:
     * immersive sticky flags hide both system bars, the sliders appear and the player fills the
     * screen in sensor landscape.
     */
    public void toggleFullscreen() {

        if (isFullscreen) {
            isFullscreenToggled = false;
            isFullscreen = false;
            commentButton.setVisibility(View.VISIBLE);
            swipeLayout.setVisibility(View.VISIBLE);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            if (PlayerActivity.fullWidthLayout) {
                playContainer.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, collapsedHeight));
            } else {
                playContainer.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, collapsedHeight));
            }
            volumeLayout.setVisibility(View.GONE);
            brightnessLayout.setVisibility(View.GONE);
            // Forcing portrait first rotates the screen back; UNSPECIFIED right after lets the
            // device orientation decide again.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                fullscreenButton.setImageDrawable(getDrawable(R.drawable.ic_full));
            }
            //This is to clear fullscreen
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            // Top padding by the status-bar height, for example 63 px, keeps the video below the
            // status bar once the layout-stable flag is back.
            playContainer.setPadding(0, statusBarHeight, 0, 0);
        } else {
            isFullscreenToggled = true;
            isFullscreen = true;
            playContainer.setPadding(0, 0, 0, 0);
            // IMMERSIVE_STICKY lets a swipe show the bars briefly and then hides them again by
            // itself.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            volumeLayout.setVisibility(View.VISIBLE);
            brightnessLayout.setVisibility(View.VISIBLE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                fullscreenButton.setImageDrawable(getDrawable(R.drawable.ic_baseline_fullscreen_exit_24));
            }
            swipeLayout.setVisibility(View.GONE);
            commentButton.setVisibility(View.GONE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            playContainer.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }

    }

    /**
     * Looks up the views, applies subtitle and slider settings and wires the lock, details, volume
     * and brightness controls. onStart calls it again, so on each start the views are looked up
     * again and these listeners and the PrefManager are replaced.
     */
    public void bindViews() {
        commentButton = findViewById(R.id.floating_action_button_activity_movie_comment);
        NestedScrollView contentLayout = findViewById(R.id.nested_content);
        contentLayout.setOnScrollChangeListener(this::onScrollChanged);
        settings = new PrefManager(getApplicationContext());
        viewModel = ViewModelProviders.of(this).get(ContinueWatchingViewModel.class);
        topBackButton = findViewById(R.id.img_back1);
        fullDetailsText = findViewById(R.id.tv_details);
        nameText = findViewById(R.id.text_name);
        swipeLayout = findViewById(R.id.swipe_layout);
        bottomLayout = findViewById(R.id.llbottom);
        collapsedDetailsText = findViewById(R.id.tv_detai45ls);
        expandedDetailsText = findViewById(R.id.tv_detai45ls2);
        favButton = findViewById(R.id.add_fav);
        favProgressBar = findViewById(R.id.add_fav_progress);
        genresRecycler = findViewById(R.id.recycle_view_activity_movie_genres);
        companyRecycler = findViewById(R.id.recycle_view_activity_movie_company);
        downloadLayout = findViewById(R.id.downloadlayout);
        backButton = findViewById(R.id.img_back);
        unlockButton = findViewById(R.id.lock_open);
        LinearLayout lockScreen = findViewById(R.id.screen_lock_btn);
        controllerLayout = findViewById(R.id.controller_xcreen);
        loadingBar = findViewById(R.id.progressBar);
        bottomParentLayout = findViewById(R.id.llbottomparent);
        playContainer = findViewById(R.id.play);
        relatedText = findViewById(R.id.tv_related);
        durationText = findViewById(R.id.qualityvideo);
        releaseDateText = findViewById(R.id.releasdate);
        imdbText = findViewById(R.id.imdbrating);
        playerView = findViewById(R.id.video_view);
        exoPlayerContainer = findViewById(R.id.exoPlayerLayout);
        playerLayout = findViewById(R.id.player_layout);
        fullscreenButton = findViewById(R.id.img_full_scr);
        fullscreenToggleLayout = findViewById(R.id.bozorg);
        aspectRatioButton = findViewById(R.id.aspect_ratio_iv);
        shareLayout = findViewById(R.id.share_applicarion);
        playbackSpeedLayout = findViewById(R.id.playbackspeed);
        playbackLayout = findViewById(R.id.playback);
        playbackMinusButton = findViewById(R.id.playbackneg);
        playbackText = findViewById(R.id.playbacktext);
        playbackPlusButton = findViewById(R.id.playbackplus);
        mxPlayerButton = findViewById(R.id.mxplayer);
        externalPlayerLayout = findViewById(R.id.external_player_move);
        vlcButton = findViewById(R.id.vlcplayer);
        shimmerLayout = findViewById(R.id.shimmerlayout);
        buyLayout = findViewById(R.id.movie_buy);
        summaryText = findViewById(R.id.neveshte1);
        peopleLikedText = findViewById(R.id.pepol_liked);
        likeCountText = findViewById(R.id.user_like_count);
        dislikeCountText = findViewById(R.id.user_dislike_count);
        dislikeButton = findViewById(R.id.user_dislike);
        likeButton = findViewById(R.id.user_like);
        loginButton = findViewById(R.id.gologin1);
        castRecycler = findViewById(R.id.cast_rv);
        audioButton = findViewById(R.id.img_audio);
        // The audio button starts disabled. The player listener enables it when ready and disables
        // it again while buffering.
        audioButton.setEnabled(false);
        audioButton.setVisibility(View.GONE);
        tvLayout = findViewById(R.id.tv_layout);
        seenCountLayout = findViewById(R.id.seen_count);
        likesLayout = findViewById(R.id.likes);
        likeProgressBar = findViewById(R.id.like_progress);
        topLayout = findViewById(R.id.tv_top_layout);

        // requireNonNull stops with an exception if the PlayerView has no subtitle view, and the
        // calls after it rely on that check.
        Objects.requireNonNull(playerView.getSubtitleView()).setApplyEmbeddedFontSizes(false);
        playerView.getSubtitleView().setApplyEmbeddedStyles(false);

        // With embedded sizes and styles ignored, the user settings apply: TXT_SIZE in sp,
        // TXT_COLOR text on BG_COLOR, with no window colour or edge.
        playerView.getSubtitleView().setFixedTextSize(TypedValue.COMPLEX_UNIT_SP, settings.getInt("TXT_SIZE"));
        playerView.getSubtitleView().setStyle(new CaptionStyleCompat(settings.getInt("TXT_COLOR"), settings.getInt("BG_COLOR"), Color.TRANSPARENT, CaptionStyleCompat.EDGE_TYPE_NONE, Color.TRANSPARENT, null));
        descriptionBackButton = findViewById(R.id.des_back_iv);
        descriptionLayout = findViewById(R.id.description_layout);
        backgroundImage = findViewById(R.id.lyt_parent);
        watchNowButton = findViewById(R.id.watch_now_bt);
        downloadButton = findViewById(R.id.download_bt);
        trailerButton = findViewById(R.id.trailer_bt);
        downloadButtonContainer = findViewById(R.id.downloadBt_container);
        posterImage = findViewById(R.id.poster_iv);
        posterImage2 = findViewById(R.id.poster_iv2);
        volumeLayout = findViewById(R.id.volumeLayout);
        brightnessLayout = findViewById(R.id.brightnessLayout);
        thumbImage = findViewById(R.id.image_thumb);
        serverLayout = findViewById(R.id.img_server);
        shareButton = findViewById(R.id.share_iv2);
        reportButton = findViewById(R.id.report_iv);
        titleText = findViewById(R.id.filmname);
        detailsText = findViewById(R.id.film_details);
        detailsText2 = findViewById(R.id.film_details2);
        infoText = findViewById(R.id.textView19);
        lockScreen.setOnClickListener(this::lockControls);
        unlockButton.setOnClickListener(this::unlockControls);
        collapsedDetailsText.setOnClickListener(this::expandDetails);
        expandedDetailsText.setOnClickListener(this::collapseDetails);
        BoxedVertical volume = findViewById(R.id.volume);
        audioManager = (AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null) {
            // The slider runs at ten times the system volume steps: 15 steps give a 0 to 150
            // range, and a current volume of 7 shows as 70.
            volume.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * 10);
            volume.setValue(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) * 10);
        }
        volume.setOnBoxedPointsChangeListener(new BoxedVertical.OnValuesChangeListener() {
            @Override
            public void onPointsChanged(BoxedVertical v, int value) {
                // Back to system steps by rounding: 73 gives round(7.3) = 7. Flags 0 means no
                // volume panel is shown.
                value = Math.round(((float) value / 10));
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, value, 0);
            }

            @Override
            public void onStartTrackingTouch(BoxedVertical v) {
            }

            @Override
            public void onStopTrackingTouch(BoxedVertical v) {
            }
        });

        BoxedVertical brightness = findViewById(R.id.brightness);
        // The maximum is BRIGHTNESS_ON or 255, and the window starts at the system brightness, so
        // 128 of 255 gives about 0.50.
        maxBrightness = getBrightnessOnValue(this);
        brightness.setMax(maxBrightness);
        brightness.setValue(getScreenBrightness(this));
        setScreenBrightness(getScreenBrightness(this));
        brightness.setOnBoxedPointsChangeListener(new BoxedVertical.OnValuesChangeListener() {
            @Override
            public void onPointsChanged(BoxedVertical v, int value) {
                // Reads the slider's own value and changes this window's brightness only.
                setScreenBrightness(v.getValue());
            }

            @Override
            public void onStartTrackingTouch(BoxedVertical v) {

            }

            @Override
            public void onStopTrackingTouch(BoxedVertical v) {

            }
        });
    }

    private AudioManager audioManager;

    /**
     * Filled in onCreate from the platform status_bar_height dimension, 0 when it is absent; used
     * as the player's top padding in portrait.
     */
    int statusBarHeight;

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Three levels: while locked, stop playback and show the description; after a fullscreen
     * toggle, return to the portrait layout with the same steps as toggleFullscreen's exit branch;
     * otherwise leave, to MainActivity in a new task when returnTarget is set, or by releasing the
     * player and finishing normally.
     */
    @Override
    public void onBackPressed() {
        if (isLocked) {
            if (player != null) {
                player.setPlayWhenReady(false);
                // stop() keeps the player instance, which can be prepared again; only the last
                // branch releases it.
                player.stop();
            }
            exitFullscreen();
            showDescription();
            isLocked = false;
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        } else if (isFullscreenToggled) {
            isFullscreenToggled = false;
            isFullscreen = false;
            commentButton.setVisibility(View.VISIBLE);
            swipeLayout.setVisibility(View.VISIBLE);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            if (PlayerActivity.fullWidthLayout) {
                playContainer.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, collapsedHeight));
            } else {
                playContainer.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, collapsedHeight));
            }
            volumeLayout.setVisibility(View.GONE);
            brightnessLayout.setVisibility(View.GONE);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                fullscreenButton.setImageDrawable(getDrawable(R.drawable.ic_full));
            }
            //This is to clear fullscreen
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            playContainer.setPadding(0, statusBarHeight, 0, 0);
        } else {
            if (returnTarget != null) {
                Intent intent = new Intent(this, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                finish();
            } else {
                releasePlayer();
                super.onBackPressed();
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
            }
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);
    }

    /**
     * The same listener object is added to every new player in loadStream; it writes the static
     * state that onPause, onPlayerError and the connection poll read.
     */
    private final Player.Listener playerListener = new Player.Listener() {
        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            if (playWhenReady && playbackState == Player.STATE_READY) {
                // isReady is true only while playWhenReady is set and the player is ready. onPause
                // relies on it to decide whether to call setPlayWhenReady(false).
                isReady = true;
                loadingBar.setVisibility(View.GONE);
                audioButton.setEnabled(true);
            } else if (playbackState == Player.STATE_READY) {
                // Not playing because playback is paused, ready to play.
                loadingBar.setVisibility(View.GONE);
                audioButton.setEnabled(true);
                isReady = false;

            } else if (playbackState == Player.STATE_BUFFERING) {
                isReady = false;
                loadingBar.setVisibility(View.VISIBLE);
                audioButton.setEnabled(false);
            } else if (playbackState == Player.STATE_ENDED) {
                // Player has finished playback.
                if (!playMode.equals("trailer")) {
                    // Reaching the end outside trailer mode overwrites this content's
                    // continue-watching entry with both numeric fields set to zero.
                    ContinueWatchingModel movie = new ContinueWatchingModel(contentId, title, PlayerActivity.this.imageUrl, 0f, 0, PlayerActivity.this.streamUrl, categoryType, serverType);
                    viewModel.update(movie);
                }
            } else {
                isReady = false;
            }
            // Position and duration are captured at each state change, not continuously, so a
            // later error resumes from the position of the last change.
            currentPosition = player.getCurrentPosition();
            currentDuration = player.getDuration();
        }

        @Override
        public void onTimelineChanged(Timeline timeline, int reason) {
        }

        // Pauses, marks the error and shows the loader. With no position recorded and a network
        // up, it plays the error clip from SERVER_URL; otherwise it waits for the network and
        // resumes. Failing at the start while online plays the clip; failing at 120000 ms starts
        // the reconnect poll.
        @Override
        public void onPlayerError(PlaybackException error) {
            player.setPlayWhenReady(false);
            errorPlaying = true;
            isReady = false;
            loadingBar.setVisibility(View.VISIBLE);
            continueWatching = false;
            if (currentPosition <= 0 && isNetworkAvailable()) {
                // playStream goes through loadStream, which builds a fresh player and adds this
                // same listener to it; streamUrl is updated after, so the external players also
                // get the error clip.
                playStream(settings.getString("SERVER_URL") + "uploads/error.mp4", "mp4", PlayerActivity.this, contentId);
                streamUrl = settings.getString("SERVER_URL") + "uploads/error.mp4";
            } else {
                startConnectionCheck();
            }

            playContainer.setVisibility(View.VISIBLE);
            playerView.hideController();
            // The device-capability error adds a long toast to the handling above.
            if (error.errorCode == PlaybackException.ERROR_CODE_DECODING_FORMAT_EXCEEDS_CAPABILITIES) {
                Toast.makeText(PlayerActivity.this, "\u062f\u0633\u062a\u06af\u0627\u0647 \u0634\u0645\u0627 \u0627\u06cc\u0646 \u06a9\u06cc\u0641\u06cc\u062a \u0631\u0627 \u067e\u0634\u062a\u06cc\u0628\u0627\u0646\u06cc \u0646\u0645\u06cc \u06a9\u0646\u062f.", Toast.LENGTH_LONG).show();
            }

        }
    };

    /**
     * Outside trailer mode it records the content for continue watching and in the poster-watched
     * list; then it replaces the static player, picks a media source by serverType, reads the
     * saved position and starts through startPlayback. The listener is added last.
     */
    public void loadStream(String streamUrl, Context context, String serverType, String serverId) {
        loadingBar.setVisibility(View.VISIBLE);
        // The server id must be whole-number text; '3' sets sourceIndex to 3.
        sourceIndex = Integer.parseInt(serverId);

        if (!playMode.equals("trailer")) {
            // Each non-trailer load inserts an entry with both numeric fields at 0, the same shape
            // the end-of-stream update writes.
            ContinueWatchingModel movie = new ContinueWatchingModel(contentId, title, imageUrl, 0f, 0, streamUrl, categoryType, serverType);
            viewModel.insert(movie);

            // poster_watch is a Hawk list of content ids. When it is absent it is stored as ['0']
            // and this id is then appended, giving ['0','15'] for content '15'; when present, the
            // id is appended only if missing.
            List posters = Hawk.get("poster_watch");
            posterWatched = false;
            if (posters != null) {

                for (int f = 0; f < posters.size(); f++) {
                    if (posters.get(f).equals(contentId)) {
                        posterWatched = true;
                    }
                }
            } else {
                posterList.add("0");
                Hawk.put("poster_watch", posterList);
            }
            // The stored list is read back from Hawk, the id appended and the list written again.
            if (!posterWatched) {
                watchedList = Hawk.get("poster_watch");
                watchedList.add(contentId);
                Hawk.put("poster_watch", watchedList);
            }

        }
        // The previous instance gets stop() and release() before the static field is overwritten
        // below. After that it can no longer be reached.
        if (player != null) {
            player.stop();
            player.release();
        }
        playerLayout.setVisibility(View.VISIBLE);
        exoPlayerContainer.setVisibility(View.VISIBLE);
        swipeLayout.setVisibility(View.VISIBLE);

        AdaptiveTrackSelection.Factory videoTrackSelectionFactory = new AdaptiveTrackSelection.Factory();
        // The track selector is replaced with each player, so onChoiceClick reads the field at
        // click time.
        trackSelector = new DefaultTrackSelector(this, videoTrackSelectionFactory);
        DefaultRenderersFactory renderersFactory = new DefaultRenderersFactory(this);
        // PREFER ranks extension renderers ahead of the platform decoders when both can play a
        // format.
        renderersFactory.setExtensionRendererMode(DefaultRenderersFactory.EXTENSION_RENDERER_MODE_PREFER);
        player = new SimpleExoPlayer.Builder(context, renderersFactory).setTrackSelector(trackSelector).build();

        // A null URL falls back to the error clip on SERVER_URL.
        Uri streamUri = streamUrl != null ? Uri.parse(streamUrl) : Uri.parse(settings.getString("SERVER_URL") + "uploads/error.mp4");

        // serverType must not be null, as switching on a null String throws NullPointerException.
        // 'hls' and 'm3u8' share the HLS source, 'rtmp' gets the RTMP one, and any other text gets
        // the progressive HTTP source.
        switch (serverType) {
            case "hls":
            case "m3u8":
                mediaSource = createHlsSource(streamUri, context);
                break;
            case "rtmp":
                mediaSource = createRtmpSource(streamUri);
                break;
            default:
                mediaSource = createDefaultMediaSource(streamUri);
                break;
        }

        // For the two youtube types the source is built but nothing is prepared or started here;
        // only the listener is added below.
        if (!serverType.equalsIgnoreCase("youtube") && !serverType.equalsIgnoreCase("youtube_live")) {
            try {

                if (!playMode.equals("trailer")) {
                    this.serverId = serverId;
                    if (categoryType.equals("movie")) {

                        // Reads the key onPause wrote for this category and server id; any other
                        // category leaves savedPositionMs as an earlier load left it.
                        savedPositionMs = Hawk.get("m_" + this.serverId);
                    } else if (categoryType.equals("tvseries")) {

                        savedPositionMs = Hawk.get("s_" + this.serverId);
                    }
                    playStage++;
                }

                // With no saved position the player starts from 0; startPlayback then sets
                // playWhenReady to true unless the activity is finishing.
                if (savedPositionMs == null) {
                    player.setPlayWhenReady(false);
                    startPlayback(0);
                } else {
                    if (playMode.equals("trailer")) {
                        player.seekTo(startPosition);
                        if (!isFinishing()) {
                            player.setPlayWhenReady(true);
                        }
                    } else {
                        // Only whole minutes count. For example, 59999 ms gives 0 and playback
                        // starts from the beginning, while 90000 ms gives 1 and the VIDEO_RESUME
                        // setting is read. A setting of 1 resumes at the saved position, 2
                        // restarts at 0, and any other value, or none, prepares the player at the
                        // saved position and leaves it paused.
                        if (((savedPositionMs / 1000) / 60) > 0) {
                            int pref = settings.getInt("VIDEO_RESUME");
                            switch (pref) {
                                case 1:
                                    startPlayback(savedPositionMs);
                                    break;
                                case 2:
                                    startPlayback(0);
                                    break;
                                default:
                                    startPlayback(savedPositionMs);
                                    player.setPlayWhenReady(false);
                                    break;
                            }
                        } else {

                            player.setPlayWhenReady(false);
                            startPlayback(0);

                        }

                    }
                }
            } catch (Exception e) {
                // Any exception while restoring the position or starting is only logged, and the
                // listener is still added below.
                e.printStackTrace();
            }


        }
        if (player != null) {
            player.addListener(playerListener);
        }
    }

    /**
     * Runs bindViews again on every start, including the one right after onCreate.
     */
    @Override
    protected void onStart() {
        super.onStart();

        bindViews();
    }

    /**
     * The three embed types open in WebViewActivity with fullWidthLayout false; every other type
     * loads in the player with it true. The type is stored in the static serverType first and
     * sourceIndex is reset to 0.
     */
    public void playStream(String streamUri, String serverType, Context context, String serverId) {
        sourceIndex = 0;
        PlayerActivity.serverType = serverType;
        if (serverType.equals("embed") || serverType.equals("vimeo") || serverType.equals("gdrive")) {
            fullWidthLayout = false;
            openInWebView(streamUri);
        } else {
            fullWidthLayout = true;
            loadStream(streamUri, context, serverType, serverId);
        }

    }

    String pendingSubtitle = "", pendingSource = "", pendingUrl = "", pendingText = "";

    final List watchPush = new ArrayList<>();
    final List backdropWatched = new ArrayList<>();
    final List seenItems = new ArrayList<>();

    /**
     * Boxed Boolean, reset to false on each non-trailer load before the poster list is scanned.
     */
    Boolean posterWatched;
}
