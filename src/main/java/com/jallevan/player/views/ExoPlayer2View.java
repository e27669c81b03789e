/*
 * Hosts an ExoPlayer 2 player for DRM-protected DASH streams inside a FrameLayout, draws its own
 * top and bottom bars, and reports playback to the Corona runtime through sendEvent. play() reads
 * a JSON parameter string into fields and calls initializePlayer, which builds the track selector,
 * Widevine session manager and player only while player is null and then prepares a media source.
 * releasePlayer tears that down and saves play state and position, so the next initializePlayer
 * can rebuild and resume. Several Handlers run timed tasks: a one-second progress tick, the cap
 * report, an inactivity counter, a Miracast check and the blackout mute. The first STATE_READY
 * after a load runs initVideo, which applies the caption, audio and quality choices stored in
 * CoronaApplication.
 */
package com.jallevan.player.views;

import android.animation.Animator;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.media.AudioManager;
import android.media.MediaRouter;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.TouchDelegate;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ansca.corona.CoronaEnvironment;
import com.jallevan.helpers.CommonUtil;
import com.jallevan.helpers.ICallInterface;
import com.jallevan.helpers.TouchDelegateComposite;
import com.jallevan.luafunctions.CoronaApplication;
import com.jallevan.luafunctions.CoronaUtils;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ErrorParser;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.demo.EventLogger;
import com.google.android.exoplayer2.drm.DefaultDrmSessionManager;
import com.google.android.exoplayer2.drm.DrmSessionManager;
import com.google.android.exoplayer2.drm.FrameworkMediaCrypto;
import com.google.android.exoplayer2.drm.FrameworkMediaDrm;
import com.google.android.exoplayer2.drm.HttpMediaDrmCallback;
import com.google.android.exoplayer2.drm.UnsupportedDrmException;
import com.google.android.exoplayer2.source.BehindLiveWindowException;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.MergingMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.dash.DefaultDashChunkSource;
import com.google.android.exoplayer2.text.CaptionStyleCompat;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.DebugTextViewHelper;
import com.google.android.exoplayer2.ui.PlaybackControlView;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.google.android.exoplayer2.ui.SubtitleView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.util.Util;
import com.squareup.picasso.Picasso;

import java.math.BigDecimal;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

import pl.pelvora.ncplusgo.tablet.R;

/**
 * Serves as its own click, player-event, controller-visibility, seek-bar and settings callback, so
 * all of these run on one instance and share its fields.
 */
public class ExoPlayer2View extends FrameLayout implements View.OnClickListener, Player.EventListener, PlaybackControlView.VisibilityListener,
        SeekBar.OnSeekBarChangeListener,
        ICallInterface {

    private static final String TAG = "ExoPlayer2View";
    /**
     * Set once in the constructor and read only when a DRM session manager is built.
     */
    private boolean forceSecurityL3;
    private SimpleExoPlayerView simpleExoPlayerView;
    private Button retryButton;
    private Context mContext;

    /**
     * Static, so every instance shares one cookie store. ACCEPT_ORIGINAL_SERVER takes a cookie
     * only from the server that set it.
     */
    private static final CookieManager DEFAULT_COOKIE_MANAGER;
    static {
        DEFAULT_COOKIE_MANAGER = new CookieManager();
        DEFAULT_COOKIE_MANAGER.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
    }

    private static final String APPPLICATION_NAME = "ExoPlayer2";
    /**
     * Carries the shared bandwidth meter and loads DASH chunks. Manifests use a separate factory
     * without the meter.
     */
    private DataSource.Factory mediaDataSourceFactory;
    private SimpleExoPlayer player;
    private Handler mainHandler;
    private EventLogger eventLogger;
    /**
     * Compared by reference in onTracksChanged, so track info is read again only when the player
     * hands over a new group array. It is cleared each time a player is built.
     */
    private TrackGroupArray lastSeenTrackGroupArray;

    /**
     * The constructor sets it to true. releasePlayer copies the player's playWhenReady into it, so
     * a rebuilt player keeps the paused or playing state.
     */
    private boolean shouldAutoPlay = false;
    private boolean inErrorState;
    /**
     * C.INDEX_UNSET means there is no resume point, and prepare then resets to the default
     * position. Any other value makes initializePlayer seek to resumeWindow and resumePosition
     * first.
     */
    private int resumeWindow;
    private long resumePosition;

    private ProgressBar mSpinner;
    private ImageButton mPlayButton;
    private ImageButton mPauseButton;
    private ImageView mAgeRatingImageView;
    private ImageView mBlackoutImageView;
    private FrameLayout mBottomBarContainer;
    private TextView mCurrentTimeTextView;
    private View mSeparator;
    private TextView mDurationTextView;
    private SeekBar mProgressBar;
    private RelativeLayout mTopBar;
    private ImageView mBackButton;
    private TextView mTitle;
    private ImageButton mSettingsButton;
    private Handler mHandler;
    private Handler mCapHandler;
    private Handler mBarsHandler;
    private Handler mInActivityHandler;
    private Handler mMiracastHandler;
    private Handler mBlackoutHandler;
    private boolean mIsTopBarShowed = true;
    /**
     * Marks whether initVideo has run its first-load setup for the current player. Suspend clears
     * it so the setup runs again after a restart.
     */
    private boolean mIsVideoLoaded;
    /**
     * Defaults to live until play() gets "isLive": false. While live, the progress bar, seeking
     * and cap progress are all skipped.
     */
    private boolean mIsLive = true;
    private boolean mIsProgressTouched;
    /**
     * Set when an audio-URL restart happens while paused. The next READY consumes it and sends the
     * ready cap again.
     */
    private boolean qualityChangedDuringPause = false;
    private boolean areBarsAnimating = false;
    private boolean hasExpandTouchForSettingsButton = false;
    /**
     * Ticks once per second while the inactivity task is posted. Any bar toggle or dialog answer
     * sets it back to 0.
     */
    private int mInActivityCounter = 0;
    /**
     * A value of 0 disables the inactivity dialog.
     */
    private int mInActivitySeconds;
    /**
     * Holds one of the CAP_STATUS constants and goes into every createCapData payload. It stays
     * null until the first status is set.
     */
    private String mCapStatus;
    // One second unless play() is given capIntervalSeconds
    private int mCapIntervalMillis = 1000;
    private boolean mBackButtonClicked = false;
    private AudioManager mAudioManager;
    private boolean mIsBlackout;


    // Params
    private String mUrl;
    private String mLicenceUrl;
    private String mCustomData;
    private JSONObject mJSONParams;

    /**
     * Counts seconds in which mUpdateTimerTask saw playWhenReady. play() sets it back to 0.
     */
    private int mCapDuration = 0;
    private static final int ATTEMPT_RENEW_DRM_COUNTER = 3;
    /**
     * Counts player rebuilds caused by -604 or -605 errors. Once it reaches
     * ATTEMPT_RENEW_DRM_COUNTER, such errors are reported instead of retried.
     */
    private int mAttemptRenewDrmCounter;

    private static final int HIDE_BARS_TIME = 3000;

    private static final String CAP_STATUS_PLAY = "Play";
    private static final String CAP_STATUS_PAUSE = "Pause";
    private static final String CAP_STATUS_STOP = "Stop";

    /**
     * Shared by all instances. It feeds the adaptive track selection and the chunk data sources.
     */
    private static final DefaultBandwidthMeter BANDWIDTH_METER = new DefaultBandwidthMeter();

    private DefaultTrackSelector trackSelector;
    private TrackSelectionHelper trackSelectionHelper;
    private DebugTextViewHelper debugViewHelper;
    private TextView debugTextView;
    private LinearLayout debugRootLayout;

    /**
     * Created together with each player and cleared with it. Caption, audio and quality choices
     * all go through it.
     */
    private ExoTrackSelectionHelper exoTrackSelectionHelper;
    /**
     * Bound to mTopBar. expandTouch adds one enlarged hit area per button to it.
     */
    private TouchDelegateComposite touchDelegateComposite;
    private boolean mIsCapMode = false;
    private String mSubtitlesUrlPrefix;
    private SurfaceView mSurfaceView;
    /**
     * Tracks audio chosen by switching stream URL: the index now playing, whether caption and
     * quality must be reapplied after the restart, and the URL that replaces later play() urls.
     */
    private int selectedAudioUrlIndex = 0;
    private boolean shouldSetTracksAfterAudioChange = false;
    private String audioUrlOverride;
    /**
     * Start offset in milliseconds, taken from the "seek" parameter in seconds.
     */
    private long mSeekPosition;

    /**
     * Runs about once per second. It counts cap duration and updates progress only while
     * playWhenReady is true, and it sends "playing" or "pause" on every tick. Once the player is
     * released it returns without reposting, which stops the tick.
     */
    private Runnable mUpdateTimerTask = new Runnable() {

        @Override
        public void run() {
            if (player == null) {
                return;
            }

            if (player.getPlayWhenReady()) {
                mCapDuration++;
                setProgress();
                sendEvent("player", "playing", null, null);
            } else {
                sendEvent("player", "pause", null, null);
            }
            // Clearing the whole queue before reposting keeps only one pending tick, whether the
            // last post came from STATE_READY or from this task.
            mHandler.removeCallbacksAndMessages(null);
            mHandler.postDelayed(this,1000);
        }

    };

    /**
     * Sends a cap "ended" event with the current cap data. Only createCapTimer posts it, and only
     * in cap mode.
     */
    private Runnable mCapTimerTask = new Runnable() {

            @Override
            public void run() {
                JSONObject capData = createCapData();
                sendEvent("cap", "ended", capData, null);
                Log.e("captimer", "captimer");
                // Reposts itself every mCapIntervalMillis. play() stores capIntervalSeconds in
                // milliseconds, so 30 seconds becomes a delay of 30000.
                mCapHandler.postDelayed(this,mCapIntervalMillis);
            }

        };

    /**
     * Counts seconds of inactivity. For example, with inActivitySeconds 60 it reposts 59 times,
     * and on the 60th tick it opens the dialog and stops, until onButtonInactivityClick posts it
     * again.
     */
    private Runnable mInActivityTimerTask = new Runnable() {
        @Override
        public void run() {
            mInActivityCounter++;
            if(mInActivityCounter >= mInActivitySeconds && mInActivitySeconds != 0){
                PlayerUtils.createInActivityDialog(ExoPlayer2View.this,mInActivitySeconds);
            }else{
                mInActivityHandler.postDelayed(this, 1000);
            }
        }
    };

    /**
     * Posted 100 ms after showBlackout, and run directly by hideBlackout after the flag is
     * cleared. It mutes STREAM_MUSIC during a blackout and unmutes it otherwise.
     */
    private Runnable mBlackoutTimerTask = new Runnable() {
        @Override
        public void run() {
            // This runs once per showBlackout, 100 ms later, and from hideBlackout. The stream
            // mute follows whatever mIsBlackout is at that moment.
            if(mIsBlackout) {
                mAudioManager.setStreamMute(AudioManager.STREAM_MUSIC, true);
            }else{
                mAudioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
            }
        }
    };

    /**
     * Runs one Miracast check, posted 1 s after each STATE_READY.
     */
    private Runnable mMiracastTimer = new Runnable() {
        @Override
        public void run() {
            detectMiracast();
        }
    };

    /**
     * Inflates the layout and finds each control by id, so the layout must supply every id used
     * here. It then installs the cookie manager, wires listeners, creates one Handler per timed
     * task on the constructing thread, and sets the app-wide track selections back to 0.
     */
    public ExoPlayer2View(Context context, boolean isForceSecurityLvlL3Enabled) {
        super(context);
        forceSecurityL3 = isForceSecurityLvlL3Enabled;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.view_exo_player2, this, true);
        mContext = context;


        shouldAutoPlay = true;
        // With no resume point, the first initializePlayer prepares from the default position.
        clearResumePosition();
        mediaDataSourceFactory = buildDataSourceFactory(true);
        mainHandler = new Handler();
        // The default CookieHandler is process-wide. It is replaced only when another handler is
        // installed, so later views reuse the same manager.
        if (CookieHandler.getDefault() != DEFAULT_COOKIE_MANAGER) {
            CookieHandler.setDefault(DEFAULT_COOKIE_MANAGER);
        }

        debugRootLayout = (LinearLayout) findViewById(R.id.controls_root);
        debugTextView = (TextView) findViewById(R.id.debug_text_view);

        retryButton = (Button) findViewById(R.id.retry_button);

        retryButton.setOnClickListener(this);

        simpleExoPlayerView = (SimpleExoPlayerView)view.findViewById(R.id.player_view);
        simpleExoPlayerView.setControllerVisibilityListener(this);
        // The library's built-in controller is off. This class's own top and bottom bars take its
        // place.
        simpleExoPlayerView.setUseController(false);
        simpleExoPlayerView.requestFocus();

        FrameLayout exoContentFrame = (FrameLayout) simpleExoPlayerView.findViewById(R.id.exo_content_frame);
        // Assumes the first child of the player's content frame is a SurfaceView. It stays black
        // until initVideo clears its background.
        mSurfaceView = (SurfaceView) exoContentFrame.getChildAt(0);
        mSurfaceView.setBackgroundColor(Color.BLACK);
        // Places this surface above regular SurfaceViews in the same window while keeping it under
        // the window's normal views, so the bars stay on top.
        mSurfaceView.setZOrderMediaOverlay(true);

        mSpinner = (ProgressBar)simpleExoPlayerView.findViewById(R.id.progressBar1);

        //Playback bars
        mPlayButton = (ImageButton) simpleExoPlayerView.findViewById(R.id.playButton);
        mPauseButton = (ImageButton) simpleExoPlayerView.findViewById(R.id.pauseButton);
        mAgeRatingImageView = (ImageView)simpleExoPlayerView.findViewById(R.id.ageratingImageView);

        mBlackoutImageView = (ImageView) view.findViewById(R.id.blackoutImageView);
        mBottomBarContainer = (FrameLayout) view.findViewById(R.id.bottomBarContainer);
        RelativeLayout bottomBar = (RelativeLayout)mBottomBarContainer.findViewById(R.id.bottomBar);
        mCurrentTimeTextView = (TextView) bottomBar.findViewById(R.id.currentTime);
        mSeparator = bottomBar.findViewById(R.id.separator);
        mDurationTextView = (TextView) bottomBar.findViewById(R.id.durationTime);
        mProgressBar = (SeekBar) mBottomBarContainer.findViewById(R.id.seekBar);

        mTopBar = (RelativeLayout)view.findViewById(R.id.topBar);
        mBackButton = (ImageButton) mTopBar.findViewById(R.id.backButton);
        mTitle = (TextView) mTopBar.findViewById(R.id.title);
        mSettingsButton = (ImageButton) mTopBar.findViewById(R.id.settingButton);
        // The back and settings buttons both sit in mTopBar, so one composite on mTopBar routes
        // touches to each enlarged area.
        touchDelegateComposite = new TouchDelegateComposite(mTopBar);

        SubtitleView subtitleView = simpleExoPlayerView.getSubtitleView();
        configureSubtitleView(subtitleView);
        // The back button is enlarged now. The settings button is enlarged only on the first video
        // load in initVideo.
        expandTouch(mBackButton);
        mBackButton.setOnClickListener(this);
        mPlayButton.setOnClickListener(this);
        mPauseButton.setOnClickListener(this);
        mSettingsButton.setOnClickListener(this);
        mProgressBar.setOnSeekBarChangeListener(this);
        // A tap on the video flips the bars with a 500 ms slide and restarts the 3 s auto-hide.
        mSurfaceView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                toggleControlsVisibility(500);
                hideBarsIfNoTouch();
            }
        });

        mHandler = new Handler();
        mCapHandler = new Handler();
        mBarsHandler = new Handler();
        mInActivityHandler = new Handler();
        mMiracastHandler = new Handler();
        mBlackoutHandler = new Handler();

        mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);

        // Each new view starts with selection index 0 for captions, audio and quality. initVideo
        // reads these values back and applies them on READY.
        CoronaApplication coronaApp = (CoronaApplication) CoronaEnvironment.getCoronaActivity().getApplication();
        coronaApp.setCaptionSelection(0);
        coronaApp.setAudioSelection(0);
        coronaApp.setQualitySelection(0);
    }

    // OnClickListener methods

    @Override
    public void onClick(View view) {
        // Retry and debug-row buttons are handled before the id switch. A debug button's tag holds
        // its renderer index, set in updateButtonVisibilities.
        if (view == retryButton) {
            initializePlayer();
        } else if (view.getParent() == debugRootLayout) {
            if (trackSelector.getCurrentMappedTrackInfo() != null) {
                trackSelectionHelper.showSelectionDialog(
                        CoronaEnvironment.getCoronaActivity(), ((Button) view).getText(),
                        trackSelector.getCurrentMappedTrackInfo(), (int) view.getTag());
            }
        }

        // The switch runs for every clicked view, including retry and the debug buttons; ids with
        // no case fall to default.
        switch (view.getId()) {
            case R.id.playButton:
                Log.e("button play","button");
                mPlayButton.setVisibility(GONE);
                mPauseButton.setVisibility(VISIBLE);
                // A suspend leaves no player until the next play()
                if (player != null) {
                    player.setPlayWhenReady(true);
                }
                // In cap mode, createCapTimer restarts the cap interval from this click, so the
                // next cap event comes a full interval later.
                mCapStatus = CAP_STATUS_PLAY;
                sendEvent("btn_play", "ended", createCapData(), null);
                createCapTimer();
                break;

            case R.id.backButton:
                // The back button acts only while the bars are shown. It sends btn_exit but leaves
                // the player alone.
                if (mIsTopBarShowed) {
                    if (mSurfaceView != null) {
                        mSurfaceView.setBackgroundColor(Color.BLACK);
                    }

                    // This flag stops a later application suspend from sending its own stop event
                    // and releasing the player.
                    mBackButtonClicked = true;
                    mCapStatus = CAP_STATUS_STOP;
                    JSONObject capData = createCapData();
                    sendEvent("btn_exit", "ended", capData, null);
                }
                break;

            case R.id.pauseButton:
                mPauseButton.setVisibility(GONE);
                mPlayButton.setVisibility(VISIBLE);
                if (player != null) {
                    player.setPlayWhenReady(false);
                }
                mCapStatus = CAP_STATUS_PAUSE;
                sendEvent("btn_pause", "ended", createCapData(), null);
                // The cap timer keeps running during pause, and its events then report status
                // Pause.
                createCapTimer();
                break;

            case R.id.settingButton:
                // Opens the settings overlay only when the bars are fully shown and not sliding.
                // The pending auto-hide is cancelled so the bars stay up; onSettingsClosed hides
                // them later.
                if (!areBarsAnimating && mIsTopBarShowed) {
                    mBarsHandler.removeCallbacksAndMessages(null);

                    CaptionAudioView captionAudioView = new CaptionAudioView(mContext, mTitle.getText().toString(), this);
                    addView(captionAudioView);
                }
                break;

            default:
                break;
        }
    }

    // PlaybackControlView.VisibilityListener
    @Override
    public void onVisibilityChange(int visibility) {
        // Copies controller visibility onto the debug button row.
        debugRootLayout.setVisibility(visibility);

    }

    // Internal methods

    @SuppressWarnings("unchecked")
    private void initializePlayer() {
        // With no player, this builds the track selector, DRM session manager, player and helpers.
        // With a player already present, as with the retry button, only a new media source is
        // prepared on it.
        boolean needNewDrmSessionManager = player == null;
        if (needNewDrmSessionManager) {
            AdaptiveTrackSelection.Factory adaptiveTrackSelectionFactory = new AdaptiveTrackSelection.Factory(BANDWIDTH_METER);

            trackSelector = new DefaultTrackSelector(adaptiveTrackSelectionFactory);
            trackSelectionHelper = new TrackSelectionHelper(trackSelector, adaptiveTrackSelectionFactory);
            lastSeenTrackGroupArray = null;
            eventLogger = new EventLogger(trackSelector);

            DrmSessionManager<FrameworkMediaCrypto> drmSessionManager = null;

            UUID drmSchemeUuid = C.WIDEVINE_UUID;
            if (drmSchemeUuid != null) {
                String drmLicenseUrl = mLicenceUrl;
                // Name and value pairs for license requests. The custom data goes out as the
                // DrmChallengeCustomData request property.
                String[] keyRequestPropertiesArray = {"DrmChallengeCustomData", mCustomData};
                String errorStringId = "error_drm_unknown";
                // Below API 18 no session manager is built. The null check below then shows a
                // toast and returns.
                if (Util.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    errorStringId = "error_drm_not_supported";
                }else {
                    try {
                        drmSessionManager = buildDrmSessionManagerV18(drmSchemeUuid, drmLicenseUrl, keyRequestPropertiesArray);
                    }catch (UnsupportedDrmException e) {
                        errorStringId = e.reason == UnsupportedDrmException.REASON_UNSUPPORTED_SCHEME ? "error_drm_unsupported_scheme" : "error_drm_unknown";
                    }
                }



                // Leaves without building a player. The toast shows the error id text itself, for
                // example error_drm_unknown.
                if (drmSessionManager == null) {
                    showToast(errorStringId);
                    return;
                }


            }


            // Only the library's built-in renderers are used, with no extension renderers.
            @DefaultRenderersFactory.ExtensionRendererMode int extensionRendererMode = DefaultRenderersFactory.EXTENSION_RENDERER_MODE_OFF;


            DefaultRenderersFactory renderersFactory = new DefaultRenderersFactory(mContext, drmSessionManager,
                    extensionRendererMode);

            player = ExoPlayerFactory.newSimpleInstance(renderersFactory, trackSelector);
            player.addListener(this);
            player.addListener(eventLogger);
            player.addMetadataOutput(eventLogger);
            player.setAudioDebugListener(eventLogger);
            player.setVideoDebugListener(eventLogger);


            exoTrackSelectionHelper = new ExoTrackSelectionHelper(trackSelector, player);
            // Receives the whole parameter object from play(), so track info comes from the same
            // JSON as title and flags.
            exoTrackSelectionHelper.SetMediaTracksInfo(mJSONParams);

            simpleExoPlayerView.setPlayer(player);
            // Set only when a player is built. After a rebuild it holds the state that
            // releasePlayer saved.
            player.setPlayWhenReady(shouldAutoPlay);


            debugViewHelper = new DebugTextViewHelper(player, debugTextView);
            debugViewHelper.start();
        }

        String videoExtension = "";

        // A single URI with an empty extension, so its content type is inferred from the URI and
        // there is only one source.
        Uri[] uris = new Uri[] {Uri.parse(mUrl)};
        String[] extensions = new String[] {videoExtension};
        MediaSource[] mediaSources = new MediaSource[uris.length];
        for (int i = 0; i < uris.length; i++) {
            mediaSources[i] = buildMediaSource(uris[i], extensions[i]);
        }
        // With one source it is used as is; MergingMediaSource would apply only to several.
        MediaSource mediaSource = mediaSources.length == 1 ? mediaSources[0] : new MergingMediaSource(mediaSources);


        // The seek must come before prepare. prepare is then told not to reset position, so the
        // player keeps the saved point instead of returning to the default.
        boolean haveResumePosition = resumeWindow != C.INDEX_UNSET;
        if (haveResumePosition) {
            player.seekTo(resumeWindow, resumePosition);
        }
        // The second argument is true only with no resume point; that resets to the default
        // position, which for a live stream is the live edge.
        player.prepare(mediaSource, !haveResumePosition, false);
        inErrorState = false;
        updateButtonVisibilities();
    }

    /**
     * Infers the content type from the URI unless an extension is supplied. Only DASH gets a
     * source.
     */
    private MediaSource buildMediaSource(Uri uri, String overrideExtension) {
        @C.ContentType int type = TextUtils.isEmpty(overrideExtension) ? Util.inferContentType(uri)
                : Util.inferContentType("." + overrideExtension);
        switch (type) {
            case C.TYPE_DASH:
                // The manifest factory has no bandwidth meter, while chunks load through
                // mediaDataSourceFactory with it, so only chunk downloads shape the bandwidth
                // estimate.
                return new DashMediaSource(uri, buildDataSourceFactory(false),
                        new DefaultDashChunkSource.Factory(mediaDataSourceFactory), mainHandler, eventLogger);
            default: {
                // play() catches only JSONException, so this exception reaches play()'s caller.
                throw new IllegalStateException("Unsupported type: " + type);
            }
        }
    }

    /**
     * Builds a Widevine session manager whose license requests go over HTTP to licenseUrl with the
     * given request properties.
     */
    private DrmSessionManager<FrameworkMediaCrypto> buildDrmSessionManagerV18(UUID uuid, String licenseUrl,
                                                                              String[] keyRequestPropertiesArray) throws UnsupportedDrmException {
        HttpMediaDrmCallback drmCallback = new HttpMediaDrmCallback(licenseUrl, buildHttpDataSourceFactory(false));
        if (keyRequestPropertiesArray != null) {
            // Reads the array as name, value pairs. For the two-element array from
            // initializePlayer, i takes only the value 0 and sets one property; a trailing odd
            // element would be skipped.
            for (int i = 0; i < keyRequestPropertiesArray.length - 1; i += 2) {
                drmCallback.setKeyRequestProperty(keyRequestPropertiesArray[i], keyRequestPropertiesArray[i + 1]);
            }
        }

        // Throws UnsupportedDrmException when the device lacks the scheme. initializePlayer
        // catches it and picks the toast text.
        FrameworkMediaDrm mediaDrm = FrameworkMediaDrm.newInstance(uuid);
        // Widevine security level L3 is requested when the view was made to force it.
        if (forceSecurityL3) {
            mediaDrm.setPropertyString("securityLevel", "L3");
        }

        return new DefaultDrmSessionManager<>(uuid, mediaDrm, drmCallback, null,
                mainHandler, eventLogger);
    }

    /**
     * Does nothing without a player. Play state and position are read before release because the
     * player is unusable after it.
     */
    private void releasePlayer() {
        if (player != null) {
            debugViewHelper.stop();
            debugViewHelper = null;
            // Nulling the player and its helpers makes the next initializePlayer take its build
            // branch.
            shouldAutoPlay = player.getPlayWhenReady();
            updateResumePosition();
            player.release();
            player = null;
            trackSelector = null;
            trackSelectionHelper = null;
            exoTrackSelectionHelper = null;
            eventLogger = null;
        }
    }

    private void updateResumePosition() {
        resumeWindow = player.getCurrentWindowIndex();
        // Clamps a negative content position to 0, so a resume never seeks before the start.
        resumePosition = Math.max(0, player.getContentPosition());
    }

    private void clearResumePosition() {
        // Clears the resume point, so the next prepare starts from the default position.
        resumeWindow = C.INDEX_UNSET;
        resumePosition = C.TIME_UNSET;
    }

    /** Returns a new DataSource factory. */
    private DataSource.Factory buildDataSourceFactory(boolean useBandwidthMeter) {
        return buildDataSourceFactory(useBandwidthMeter ? BANDWIDTH_METER : null);
    }

    /** Returns a new HttpDataSource factory. */
    private HttpDataSource.Factory buildHttpDataSourceFactory(boolean useBandwidthMeter) {
        return buildHttpDataSourceFactory(useBandwidthMeter ? BANDWIDTH_METER : null);
    }


    // ExoPlayer.EventListener

    @Override
    public void onLoadingChanged(boolean isLoading) { }
    @Override
    public void onRepeatModeChanged(int repeatMode) { }

    /**
     * Builds a log line from the state, and per state drives the spinner, the progress tick and
     * the end and ready handling.
     */
    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        String text = "playWhenReady=" + playWhenReady + ", playbackState= " + String.valueOf(playbackState);
        switch (playbackState) {
            case Player.STATE_BUFFERING:
                text = text + "buffering";
                mSpinner.setVisibility(View.VISIBLE);
                // Stops the progress tick while buffering, so cap duration does not grow and no
                // "playing" events go out. READY posts the tick again.
                mHandler.removeCallbacksAndMessages(null);
                sendEvent("player", "buffering", null, null);
                break;
            case Player.STATE_ENDED:
                text = text + "ended";
                // The end is handled like a stop, so a later suspend skips its stop event and
                // release.
                mBackButtonClicked = true;
                mCapStatus = CAP_STATUS_STOP;
                JSONObject json = createCapData();
                try {
                    // showRelated in the payload simply mirrors cap mode.
                    if (mIsCapMode)
                        json.put("showRelated", true);
                    else
                        json.put("showRelated", false);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                sendEvent("player", "ended", json, null);

                break;
            case Player.STATE_IDLE:
                text = text + "idle";
                break;
            case Player.STATE_READY:
                Log.e("Exo", "STATE_READY");
                mSpinner.setVisibility(View.INVISIBLE);
                mHandler.removeCallbacksAndMessages(null);
                // Each READY restarts the one-second tick and schedules a Miracast check 1 s
                // later.
                mHandler.postDelayed(mUpdateTimerTask, 1000);

                mMiracastHandler.removeCallbacksAndMessages(null);
                mMiracastHandler.postDelayed(mMiracastTimer,1000);
                // Called on every READY; mIsVideoLoaded decides whether it runs the full
                // first-load setup.
                initVideo();
                text = text + "ready";
                break;
            default:
                text = text + "unknown";
                break;
        }
        Log.e(TAG, text);

        // On end, only the debug button row is made visible.
        if(playbackState == Player.STATE_ENDED) {
            showControls();
        }
        updateButtonVisibilities();
    }

    @Override
    public void onPositionDiscontinuity() {
        if (inErrorState) {
            // This will only occur if the user has performed a seek whilst in the error state. Update the
            // resume position so that if the user then retries, playback will resume from the position to
            // which they seeked.
            updateResumePosition();
        }
    }

    /**
     * Rebuilds the player for DRM errors -604 and -605, up to three times, and for streams behind
     * the live window. Every other error is reported as a "player" "error" event with diagnostics.
     */
    @Override
    public void onPlayerError(ExoPlaybackException e) {
        inErrorState = true;
        String errorString = ErrorParser.parse(e);


        // The codes are matched as substrings of the parsed text. The first three matching errors
        // rebuild the player; the fourth falls through to the other branches.
        if ((errorString.contains("-604") || errorString.contains("-605")) && mAttemptRenewDrmCounter < ATTEMPT_RENEW_DRM_COUNTER) {
            mAttemptRenewDrmCounter++;
            // The old player is released and player left null, so initializePlayer takes its build
            // branch, which creates a new track selector, a new DRM session manager and a new
            // player, rather than re-preparing the old one.
            releasePlayer();
            clearResumePosition();
            initializePlayer();
        } else if(ExoPlayer2View.isBehindLiveWindow(e)) {
            releasePlayer();
            clearResumePosition();
            initializePlayer();
        } else {
            // Errors are reported without a rebuild. Playback waits for the retry button, which
            // inErrorState makes visible.
            JSONObject capData = createCapData();
            try {
                capData.put("message", errorString);


                if(errorString != null)
                    capData.put("errorCode", errorString.replaceAll("\\D+",""));
                capData.put("playerType", "EXO");
                capData.put("videoCodec", "DASH");

                capData.put("logcat", CommonUtil.getLogcatString());
                capData.put("stackTrace", CommonUtil.getStackTraceString(e));
                sendEvent("player", "error", capData, null);

                // Saves the position, so a retry prepares from where playback failed.
                updateResumePosition();
                updateButtonVisibilities();
                showControls();
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }
    }

    /**
     * Reads track info only when the player passes a new group array. RetrieveTracks gets the
     * current mapped info from the selector.
     */
    @Override
    @SuppressWarnings("ReferenceEquality")
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
        updateButtonVisibilities();
        // A reference check is enough, because a changed set of tracks arrives as a new array
        // instance.
        if (trackGroups != lastSeenTrackGroupArray) {
            MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();

            exoTrackSelectionHelper.RetrieveTracks(mappedTrackInfo);

            lastSeenTrackGroupArray = trackGroups;
        }
    }

    // User controls

    private void updateButtonVisibilities() {
        // Rebuilds the debug row from scratch each time. The retry button goes in first, and track
        // buttons are inserted before it, so it always ends up last.
        debugRootLayout.removeAllViews();

        retryButton.setVisibility(inErrorState ? VISIBLE : GONE);
        debugRootLayout.addView(retryButton);

        if (player == null) {
            return;
        }

        MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
        if (mappedTrackInfo == null) {
            return;
        }

        // Each renderer with at least one track group gets a button labelled by its type.
        for (int i = 0; i < mappedTrackInfo.length; i++) {
            TrackGroupArray trackGroups = mappedTrackInfo.getTrackGroups(i);
            if (trackGroups.length != 0) {
                Button button = new Button(CoronaEnvironment.getCoronaActivity());
                String label;
                switch (player.getRendererType(i)) {
                    case C.TRACK_TYPE_AUDIO:
                        label = "Audio";
                        break;
                    case C.TRACK_TYPE_VIDEO:
                        label = "Video";
                        break;
                    case C.TRACK_TYPE_TEXT:
                        label = "Text";
                        break;
                    default:
                        // Renderers that are not audio, video or text are skipped; the button
                        // created for them is never added.
                        continue;
                }
                button.setText(label);
                button.setTag(i);
                button.setOnClickListener(this);
                // Inserting at childCount - 1 puts each button just before the retry button while
                // keeping renderer order.
                debugRootLayout.addView(button, debugRootLayout.getChildCount() - 1);
            }
        }
    }

    private void showControls() {
        debugRootLayout.setVisibility(VISIBLE);
    }
    private void showToast(String errorString) {
        Toast.makeText(CoronaEnvironment.getCoronaActivity().getApplication(), errorString, Toast.LENGTH_LONG).show();
    }


    /**
     * Walks the source exception's cause chain and returns true at the first
     * BehindLiveWindowException. Non-source errors return false at once.
     */
    private static boolean isBehindLiveWindow(ExoPlaybackException e) {
        if (e.type != ExoPlaybackException.TYPE_SOURCE) {
            return false;
        }
        Throwable cause = e.getSourceException();
        while (cause != null) {
            if (cause instanceof BehindLiveWindowException) {
                return true;
            }
            cause = cause.getCause();
        }
        return false;
    }

    /**
     * Styles subtitles as white text with transparent background and window, no edge, and the
     * default typeface, since the typeface argument is null.
     */
    private void configureSubtitleView(SubtitleView subtitleView) {
        CaptionStyleCompat style;

        style = new CaptionStyleCompat(Color.WHITE, Color.TRANSPARENT, Color.TRANSPARENT,
                CaptionStyleCompat.EDGE_TYPE_NONE, Color.BLACK, null);

        subtitleView.setStyle(style);
    }

    /**
     * Enlarges a small view's touch area by DIFF on every side, so width and height each grow by
     * twice DIFF. Posting to the parent waits until it has laid out its children.
     */
    private void expandTouch(final View smallView){
        final View parent = (View)smallView.getParent();
        parent.post( new Runnable() {
            @Override
            public void run() {
                // Post in the parent's message queue to make sure the parent
                // lays out its children before you call getHitRect()
                Rect rect = TouchDelegateComposite.locateView(smallView);
                // getHitRect fills the rect with the view's bounds in its parent's coordinates,
                // replacing what locateView returned.
                smallView.getHitRect(rect);
                rect.top -= touchDelegateComposite.DIFF;
                rect.left -= touchDelegateComposite.DIFF;
                rect.right += touchDelegateComposite.DIFF;
                rect.bottom += touchDelegateComposite.DIFF;
                touchDelegateComposite.addDelegate(new TouchDelegate(rect, smallView));
                // Setting the same composite again on each call keeps every delegate added so far.
                parent.setTouchDelegate(touchDelegateComposite);
            }
        });
    }

    /**
     * On API 17 and above, a live-video route with a presentation display means video is going to
     * a secondary display, and a "miracast" event is sent. Runs from play() and 1 s after each
     * READY.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void detectMiracast() {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            MediaRouter mediaRouter = (MediaRouter) mContext.getSystemService(Context.MEDIA_ROUTER_SERVICE);
            MediaRouter.RouteInfo route = mediaRouter.getSelectedRoute(MediaRouter.ROUTE_TYPE_LIVE_VIDEO);
            if(route != null && route.getPresentationDisplay() != null) {
                sendEvent("player", "miracast", null, null);
            }
        }
    }

    /**
     * Replaces any pending hide with one that fires in HIDE_BARS_TIME ms. This keeps one pending
     * hide on mBarsHandler and restarts the countdown on each touch.
     */
    private void hideBarsIfNoTouch() {
        mBarsHandler.removeCallbacksAndMessages(null);

        mBarsHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                // By the time the hide fires the user may have hidden the bars or be dragging the
                // seek bar; in either case it does nothing.
                if (mIsTopBarShowed && !mIsProgressTouched) {
                    toggleControlsVisibility(500);
                }
            }
        }, HIDE_BARS_TIME);
    }

    /**
     * Slides both bars in from their off-screen offsets. For video on demand, the seek bar and
     * settings button are made visible first so they slide in too.
     */
    public void slideToBottom(int duration) {
        //VOD
        if(!mIsLive){
            mProgressBar.setVisibility(View.VISIBLE);
            mSettingsButton.setVisibility(View.VISIBLE);
        }

        // Starts the top bar its own height above, and the bottom bar its own height below, its
        // laid-out place. fillAfter keeps the end position.
        TranslateAnimation animationTopBar = new TranslateAnimation(0, 0,
                -mTopBar.getHeight(), 0);
        TranslateAnimation animationControllerBar = new TranslateAnimation(0, 0,
                mBottomBarContainer.getHeight(), 0);

        animationTopBar.setDuration(duration);
        animationTopBar.setFillAfter(true);

        animationControllerBar.setDuration(duration);
        animationControllerBar.setFillAfter(true);

        mTopBar.startAnimation(animationTopBar);
        mBottomBarContainer.startAnimation(animationControllerBar);

        // Only the bottom-bar animation drives areBarsAnimating, which keeps the settings button
        // inactive while the bars move.
        animationControllerBar.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                areBarsAnimating = true;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                areBarsAnimating = false;
            }
        });
    }

    /**
     * Slides both bars out by their own heights. fillAfter keeps them off screen, though they stay
     * in the layout.
     */
    public void slideToTop(int duration) {

        TranslateAnimation animationTopBar = new TranslateAnimation(0, 0,
                0, -mTopBar.getHeight());
        TranslateAnimation animationControllerBar = new TranslateAnimation(0, 0,
                0, mBottomBarContainer.getHeight());

        animationTopBar.setDuration(duration);
        animationTopBar.setFillAfter(true);

        animationControllerBar.setDuration(duration);
        animationControllerBar.setFillAfter(true);

        mTopBar.startAnimation(animationTopBar);
        mBottomBarContainer.startAnimation(animationControllerBar);

        animationControllerBar.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                areBarsAnimating = true;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                areBarsAnimating = false;
                // For video on demand, the seek bar and settings button are hidden once the slide
                // ends. In live mode the settings button stays VISIBLE, just moved off screen.
                if(!mIsLive){
                    mProgressBar.setVisibility(View.GONE);
                    mSettingsButton.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Resets the inactivity count, then slides the bars in or out. For video on demand it also
     * fades in, or out, whichever of play or pause matches the player state.
     */
    private void toggleControlsVisibility(int duration) {
        mInActivityCounter = 0;
        // mIsTopBarShowed still holds the state before the toggle, so false here means the bars
        // are sliding in.
        if (!mIsTopBarShowed) {
            slideToBottom(duration);

            //For VOD animate play and pause button
            if (!mIsLive && player != null) {
                if (!player.getPlayWhenReady()) {
                    mPlayButton.animate().setDuration(duration)
                            .alpha(1.0f)
                            .setListener(new Animator.AnimatorListener() {

                                @Override
                                public void onAnimationStart(Animator animation) {
                                    // Alpha goes to 0 when the fade starts, so the button fades
                                    // from fully clear even if it was hidden at full alpha.
                                    mPlayButton.setAlpha(0.0f);
                                    mPlayButton.setVisibility(View.VISIBLE);
                                }

                                @Override
                                public void onAnimationRepeat(Animator animation) {

                                }

                                @Override
                                public void onAnimationEnd(Animator animation) {

                                }

                                @Override
                                public void onAnimationCancel(Animator animation) {

                                }
                            });
                }

                if (player.getPlayWhenReady()) {
                    mPauseButton.animate().setDuration(duration)
                            .alpha(1.0f)
                            .setListener(new Animator.AnimatorListener() {

                                @Override
                                public void onAnimationStart(Animator animation) {
                                    mPauseButton.setAlpha(0.0f);
                                    mPauseButton.setVisibility(View.VISIBLE);
                                }

                                @Override
                                public void onAnimationRepeat(Animator animation) {

                                }

                                @Override
                                public void onAnimationEnd(Animator animation) {

                                }

                                @Override
                                public void onAnimationCancel(Animator animation) {

                                }
                            });
                }
            }
        } else {
            slideToTop(duration);
            if (!mIsLive && player != null) {

                if (!player.getPlayWhenReady()) {
                    mPlayButton.animate().setDuration(duration)
                            .alpha(0.0f)
                            .setListener(new Animator.AnimatorListener() {

                                @Override
                                public void onAnimationStart(Animator animation) {

                                }

                                @Override
                                public void onAnimationRepeat(Animator animation) {

                                }

                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    mPlayButton.setVisibility(View.GONE);
                                }

                                @Override
                                public void onAnimationCancel(Animator animation) {

                                }
                            });
                }

                if (player.getPlayWhenReady() && player != null) {
                    mPauseButton.animate().setDuration(duration)
                            .alpha(0.0f)
                            .setListener(new Animator.AnimatorListener() {

                                @Override
                                public void onAnimationStart(Animator animation) {

                                }

                                @Override
                                public void onAnimationRepeat(Animator animation) {

                                }

                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    mPauseButton.setVisibility(View.GONE);
                                }

                                @Override
                                public void onAnimationCancel(Animator animation) {

                                }
                            });
                }
            }
        }
        // Flips the flag at once, before any animation ends; areBarsAnimating tracks the animation
        // itself.
        mIsTopBarShowed = !mIsTopBarShowed;
    }


    /**
     * Cancels every pending timed task so none runs on a detached view. The player is not released
     * here; destroyView does that.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        Log.e(TAG, "ondetachedfromwindow");
        if (mBarsHandler != null) {
            mBarsHandler.removeCallbacksAndMessages(null);
        }
        if (mInActivityHandler != null) {
            mInActivityHandler.removeCallbacksAndMessages(null);
        }
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        if (mCapHandler != null) {
            mCapHandler.removeCallbacksAndMessages(null);
        }
        if (mBlackoutHandler != null) {
            mBlackoutHandler.removeCallbacksAndMessages(null);
        }
        // A blackout still shown is hidden, which unmutes the stream it muted.
        if (mIsBlackout) {
            hideBlackout();
        }
        if (mMiracastHandler != null) {
            mMiracastHandler.removeCallbacksAndMessages(null);
        }
    }


    // state View.GONE = suspend, state View.VISIBLE = resume
    private void onApplicationStateChanged(int state) {
        // Does nothing before the first play(). On suspend it stops and releases the player,
        // unless the user already exited through back, stop or playback end. On resume it only
        // shows the spinner, and the player stays absent until play() runs again.
        if(mUrl == null) {
            Log.i("captest", "mUrl == null - return");
            return;
        }
        if(state == View.GONE) {
            // Once the user has exited, a suspend sends no second stop event and does not release
            // the player.
            if(!mBackButtonClicked) {
                if(player != null) {
                    mInActivityHandler.removeCallbacksAndMessages(null);
                    mCapStatus = CAP_STATUS_STOP;
                    JSONObject capData = createCapData();
                    Log.i("captest", "!!!!!!!!!!!!!!!!!!!!!!!!!send stop on suspend");
                    sendEvent("player", "suspend", capData, null);
                    mCapHandler.removeCallbacksAndMessages(null);
                    releasePlayer();
                    // Live streams drop the saved position so they rejoin at the live edge; video
                    // on demand keeps the position saved by releasePlayer.
                    if (mIsLive) {
                        clearResumePosition();
                    }
                    mIsVideoLoaded = false;
                }
            }

        } else if(state == View.VISIBLE) {
            // Shows the spinner on resume; the next READY hides it.
            mSpinner.setVisibility(View.VISIBLE);
        }
    }

    /**
     * HTTP requests go through the wrapped HTTP factory, and the same meter, or none, is given to
     * both.
     */
    private DataSource.Factory buildDataSourceFactory(DefaultBandwidthMeter bandwidthMeter) {
        return new DefaultDataSourceFactory(mContext, bandwidthMeter,
                buildHttpDataSourceFactory(bandwidthMeter));
    }

    private HttpDataSource.Factory buildHttpDataSourceFactory(DefaultBandwidthMeter bandwidthMeter) {
        // The user agent is built from the app context and APPPLICATION_NAME.
        String userAgent = Util.getUserAgent(mContext, APPPLICATION_NAME);
        return new DefaultHttpDataSourceFactory(userAgent, bandwidthMeter);
    }




    /**
     * Releasing also stores play state and position in fields, though a later play() would rebuild
     * the player.
     */
    public void destroyView() {
        // Stop the player
        releasePlayer();
    }




    // CoronaView Methods
    public void showBlackout(String url) {
        // Covers the video with an image loaded from url, sized to the display and center-cropped.
        // The stream is muted 100 ms later by the blackout task.
        Log.e("blackout", url);
        mIsBlackout = true;

        Display display = CoronaEnvironment.getCoronaActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        int width = size.x;
        int height = size.y;
        mBlackoutImageView.setVisibility(View.VISIBLE);

        // The display size is in pixels, so the image is decoded at about the screen size, not the
        // source size.
        Picasso.with(mContext).load(url).resize(width,height).centerCrop().into(mBlackoutImageView);

        // Muting waits 100 ms. hideBlackout cancels it if it comes first.
        mBlackoutHandler.postDelayed(mBlackoutTimerTask,100);

    }


    /**
     * Clears the flag before running the task, so the direct run unmutes. The pending mute is
     * cancelled first, so it cannot mute again afterwards.
     */
    public void hideBlackout() {
        mIsBlackout = false;
        mBlackoutImageView.setVisibility(View.GONE);
        mBlackoutHandler.removeCallbacksAndMessages(null);
        // Runs on the calling thread rather than through the handler, so the unmute happens at
        // once.
        mBlackoutTimerTask.run();
    }
    /**
     * Only the "applicationSuspend" and "applicationResume" events are handled; any other name is
     * ignored.
     */
    public void onSystemEvent(String event) {
        if(event.equals("applicationSuspend")) {
            // GONE and VISIBLE follow the codes noted above onApplicationStateChanged.
            onApplicationStateChanged(View.GONE);
        } else if(event.equals("applicationResume")) {
            onApplicationStateChanged(View.VISIBLE);
        }
    }


    /**
     * Options apply only when present, so values from an earlier play() stay in effect. "title" is
     * required: if it is missing, getString throws, the catch logs it, and nothing after it runs,
     * including initializePlayer.
     */
    public void play(String url, String licenceUrl, String customData, String paramsStr) {
        try {
            mCapDuration = 0;

            // Invalid JSON also lands in the catch below, which leaves the player unbuilt.
            JSONObject params = new JSONObject(paramsStr);
            mTitle.setText(params.getString("title"));
            if(params.has("isLive")) {
                mIsLive = params.getBoolean("isLive");
            }
            if(params.has("seek")){
                // Seconds become milliseconds, so "seek": 90 gives 90000, used by initVideo.
                mSeekPosition = params.getLong("seek") * 1000;
            }
            if(params.has("capIntervalSeconds")) {
                mCapIntervalMillis = params.getInt("capIntervalSeconds") * 1000;
            }
            if(params.has("inActivitySeconds")){
                mInActivitySeconds = params.getInt("inActivitySeconds");
            }
            if(params.has("isCap")) {
                mIsCapMode = params.getBoolean("isCap");
            }
            // The age badge appears only for video on demand. Ratings of 18 and up use age_18;
            // exactly 16, 12 and 7 use their own images; anything else, such as 15, uses age_0.
            if(params.has("agerating") && !mIsLive) {
                mAgeRatingImageView.setVisibility(VISIBLE);
                int rating = params.getInt("agerating");
                if (rating >= 18) {
                    mAgeRatingImageView.setBackgroundResource(R.drawable.age_18);
                } else if (rating == 16) {
                    mAgeRatingImageView.setBackgroundResource(R.drawable.age_16);
                } else if (rating == 12) {
                    mAgeRatingImageView.setBackgroundResource(R.drawable.age_12);
                } else if (rating == 7) {
                    mAgeRatingImageView.setBackgroundResource(R.drawable.age_7);
                } else {
                    mAgeRatingImageView.setBackgroundResource(R.drawable.age_0);
                }
            }

            if (params.has("subtitlesUrlPrefix")) {
                mSubtitlesUrlPrefix = params.getString("subtitlesUrlPrefix");
            }
            mJSONParams = params;
            mUrl = url;

            mLicenceUrl = licenceUrl;
            mCustomData = customData;

            // After an audio-URL switch, the stored audio URL replaces the url argument on every
            // later play().
            if(audioUrlOverride != null && !audioUrlOverride.isEmpty()) {
                mUrl = audioUrlOverride;
            }

            // Checks for a secondary display before playback starts, as well as after each READY.
            detectMiracast();
            initializePlayer();
        } catch (JSONException e) {

            e.printStackTrace();
        }
    }

    /**
     * Marks the session as exited and reports "stop", but does not pause or release the player.
     */
    public void stopPlayer() {
        if (mSurfaceView != null) {
            mSurfaceView.setBackgroundColor(Color.BLACK);
        }

        // This flag makes a later suspend skip its own stop event and release.
        mBackButtonClicked = true;
        mCapStatus = CAP_STATUS_STOP;
        sendEvent("player", "stop", createCapData(), null);
    }

    public void updateTitle(String title) {
        if(mTitle == null || title == null) {
            return;
        }
        mTitle.setText(title);
    }
    /**
     * Forwards to CoronaUtils on the Corona activity. A JSON failure is only printed, so callers
     * never see it.
     */
    private void sendEvent(String plugin, String event, JSONObject capData, String param) {
        try {
            CoronaUtils.sendEvent(CoronaEnvironment.getCoronaActivity(), plugin, event, capData, param);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Only in cap mode: any pending cap task is replaced, and the first new one fires a full
     * mCapIntervalMillis later.
     */
    private void createCapTimer() {
        if (mIsCapMode) {
            mCapHandler.removeCallbacksAndMessages(null);
            mCapHandler.postDelayed(mCapTimerTask, mCapIntervalMillis);
        }
    }
    /**
     * Sets status to Play, reports "ready" with cap data, and starts the cap timer.
     */
    private void sendVideoInitCap() {
        mCapStatus = CAP_STATUS_PLAY;
        sendEvent("player", "ready", createCapData(), null);
        createCapTimer();
    }
    /**
     * On the first READY after a load, it clears the black surface, schedules the bar hide, and
     * sets up either on-demand time display or the live inactivity timer. It then reports ready
     * and applies the stored track selections. Later READY states handle only restarts after a
     * quality or audio change.
     */
    private void initVideo() {

        if(!mIsVideoLoaded) {
            if(mSurfaceView != null) {
                mSurfaceView.setBackgroundColor(Color.TRANSPARENT);
            }

            hideBarsIfNoTouch();
            if (!mIsLive) {
                mCurrentTimeTextView.setVisibility(View.VISIBLE);
                mSeparator.setVisibility(View.VISIBLE);
                mDurationTextView.setVisibility(View.VISIBLE);
                mPauseButton.setVisibility(View.VISIBLE);
                mProgressBar.setVisibility(View.VISIBLE);
                if(!hasExpandTouchForSettingsButton){
                    // hasExpandTouchForSettingsButton turns true once and stays true, so only the
                    // first load in this view seeks to mSeekPosition. Later loads start from the
                    // resume point set in initializePlayer.
                    player.seekTo(mSeekPosition);

                }
                // The time label shows mSeekPosition even on loads that did not seek to it.
                String currentTime = PlayerUtils.getTimeFormat(mSeekPosition);
                String duration = PlayerUtils.getTimeFormat(player.getDuration());
                mCurrentTimeTextView.setText(currentTime);
                mDurationTextView.setText(duration);
            }else{
                mInActivityCounter = 0;
                mInActivityHandler.postDelayed(mInActivityTimerTask,1000);
            }
            mSettingsButton.setVisibility(View.VISIBLE);
            CoronaApplication coronaApp = (CoronaApplication) CoronaEnvironment.getCoronaActivity().getApplication();



            // Runs once per view: it enlarges the settings button and stores the helper's default
            // audio index as the app-wide audio choice.
            if(!hasExpandTouchForSettingsButton){
                hasExpandTouchForSettingsButton = true;
                expandTouch(mSettingsButton);

                coronaApp.setAudioSelection(exoTrackSelectionHelper.GetPolishAudioTrackIndex());
            }
            mIsVideoLoaded = true;
            sendVideoInitCap();
            // Applies captions, then audio, then quality. The audio call can restart the player
            // with another URL, which brings this method back through its else branch.
            onCaptionSelected(coronaApp.getCaptionSelection());
            onAudioSelected(coronaApp.getAudioSelection());
            onQualitySelected(coronaApp.getQualitySelection());

        } else {
            // This branch handles a READY that follows an audio-URL restart. If the restart
            // happened while paused, ready is reported again.
            if(qualityChangedDuringPause == true) {
                qualityChangedDuringPause = false;
                sendVideoInitCap();
            } else if(shouldSetTracksAfterAudioChange) {
                CoronaApplication coronaApp = (CoronaApplication) CoronaEnvironment.getCoronaActivity().getApplication();
                onCaptionSelected(coronaApp.getCaptionSelection());
                onQualitySelected(coronaApp.getQualitySelection());
                shouldSetTracksAfterAudioChange = false;
            }
        }
    }
    /**
     * Updates the time label and sets the seek bar to the played percentage. For example, 30000 ms
     * of 120000 ms gives 25. Skipped for live streams and with no player.
     */
    private void setProgress() {
        if (player == null || mIsLive) {
            return;
        }

        long position = player.getCurrentPosition();
        long duration = player.getDuration();

		//Set current time
		String time = PlayerUtils.getTimeFormat(position);
		mCurrentTimeTextView.setText(time);

        //Set seek bar
        long pos = position * 100L / duration;
        // pos is a whole percentage, normally 0 to 100, converted to an int for the bar.
        int progress = new BigDecimal(pos).intValueExact();
        mProgressBar.setProgress(progress);
    }
    /**
     * Builds the payload shared by cap and player events. Progress is whole seconds rounded down,
     * so 12345 ms gives 12.0; it is -1 for live or with no player.
     */
    private JSONObject createCapData() {
        JSONObject obj = new JSONObject();
        try {
            double progress = player == null || mIsLive ? -1d : 0.001 * player.getCurrentPosition();
            progress = Math.floor(progress);
            obj.put("progress", progress);
            obj.put("capDuration", mCapDuration);
            obj.put("isLive", mIsLive);
            // While mCapStatus is still null, org.json's put drops the key, so capStatus is absent
            // from the payload.
            obj.put("capStatus", mCapStatus);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }
    /**
     * Compares against the constant by reference, which matches only when the status was assigned
     * from CAP_STATUS_PAUSE. If so, it hides the play button and flags the restart, so the next
     * READY reports ready again.
     */
    private void dissmissPlayButtonDuringRestart() {
        if(mCapStatus == CAP_STATUS_PAUSE) {
            mPlayButton.setVisibility(View.GONE);
            qualityChangedDuringPause = true;
        }
    }
    // ICallInterface

    @Override
    public void onButtonInactivityClick(boolean isReset){
        // The counter restarts from 0 either way. isReset stops playback; otherwise counting
        // starts over with a tick 1 s later.
        mInActivityCounter = 0;
        if(isReset){
            stopPlayer();
        }else {
            mInActivityHandler.removeCallbacksAndMessages(null);
            mInActivityHandler.postDelayed(mInActivityTimerTask,1000);
        }
    }
    /**
     * Index 0 turns captions off; other indexes shift down by one, so 2 selects subtitle track 1.
     */
    @Override
    public void onCaptionSelected(int index) {
        if(index == 0) {
            exoTrackSelectionHelper.HideSubtitles();
        } else {
            exoTrackSelectionHelper.SelectSubtitles(index - 1);
        }
    }

    /**
     * When audio comes from separate URLs and a new index is chosen, the player restarts on that
     * index's URL. It restarts only if the URL is non-empty and differs from the current one.
     * Otherwise the index selects an in-stream audio track.
     */
    @Override
    public void onAudioSelected(int index) {
        if(exoTrackSelectionHelper.GetIsAudioFromUrlEnabled() && selectedAudioUrlIndex != index) {
            String audioUrlForIndex = exoTrackSelectionHelper.GetAudioUrlForIndex(index);
            Log.e(TAG, audioUrlForIndex + " -- " + mUrl);
            // An empty URL, or the one already playing, leaves the player as it is and keeps the
            // old index.
            if(!audioUrlForIndex.isEmpty() && !audioUrlForIndex.equals(mUrl)) {
                releasePlayer();
                dissmissPlayButtonDuringRestart();
                mUrl = audioUrlForIndex;
                audioUrlOverride = audioUrlForIndex;
                selectedAudioUrlIndex = index;
                initializePlayer();
                // Set after initializePlayer returns. Player events reach this view through the
                // main looper afterwards, so the READY from the new player sees the flag.
                shouldSetTracksAfterAudioChange = true;
            }
        } else {
            exoTrackSelectionHelper.SelectAudio(index);
        }
    }

    /**
     * Index 0 selects automatic quality; other indexes shift down by one for the helper.
     */
    @Override
    public void onQualitySelected(int index) {
        if(index == 0) {
            exoTrackSelectionHelper.SelectAutomaticQuality();
        } else {
            exoTrackSelectionHelper.SelectQuality(index - 1);
        }
    }

    /**
     * Sends "closed" to Corona, then hides the bars if they are shown and no seek drag is in
     * progress.
     */
    @Override
    public void onSettingsClosed() {
        sendEvent("settingsView", "closed", null, null);

        if(mIsTopBarShowed && !mIsProgressTouched)
            toggleControlsVisibility(500);
    }

    //OnSeekBarChangeListener
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    /**
     * Stops the progress tick so setProgress does not move the thumb while it is being dragged.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        mHandler.removeCallbacksAndMessages(null);
        mIsProgressTouched = true;
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (player == null) {
            return;
        }

        mIsProgressTouched = false;

        hideBarsIfNoTouch();

        int progress = seekBar.getProgress();

        // Turns the percentage into milliseconds. For example, 25 of a 120000 ms duration gives
        // 30000 ms.
        double value = ((double) progress) * player.getDuration() * 0.01;
        long newPosition = (long)value;

        player.seekTo(newPosition);
        sendEvent("player", "seeking", null, null);
    }

    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest) {

    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

    }
}
