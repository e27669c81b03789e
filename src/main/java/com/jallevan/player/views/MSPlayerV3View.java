/*
 * Hosts a PlayReady media player on a SurfaceView, with sliding top and bottom bars, play and
 * pause buttons, a seek bar, subtitle text and a blackout image, and reports player and button
 * events to the Corona side through CoronaUtils.sendEvent. play() reads a JSON parameter string
 * into fields, fills or reuses the content entry, replaces any previous MediaPlayerViewModelV3 and
 * starts it. The player's rendering-start info then runs initVideo, which for on-demand content
 * builds the caption and audio lists in CoronaApplication, seeks and shows the on-demand controls.
 * Six Handlers each carry their own delayed or self-repeating task (progress ticks, cap reports,
 * bar auto-hide, inactivity count, miracast check, blackout mute), and onDetachedFromWindow clears
 * all of them. A suspend through onSystemEvent releases the player and remembers the audio
 * selection, while resume only shows the spinner, so playback comes back with the next play().
 */
package com.jallevan.player.views;

import android.animation.Animator;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRouter;
import android.os.Build;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.util.Pair;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TouchDelegate;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ansca.corona.CoronaActivity;
import com.ansca.corona.CoronaEnvironment;
import com.jallevan.helpers.CommonUtil;
import com.jallevan.helpers.ICallInterface;
import com.jallevan.helpers.TouchDelegateComposite;
import com.jallevan.luafunctions.CoronaApplication;
import com.jallevan.luafunctions.CoronaUtils;
import com.jallevan.playreadydrm.ContentCollection;
import com.jallevan.playreadydrm.ContentStreamPairAdapter;
import com.jallevan.playreadydrm.ErrorParser;
import com.jallevan.playreadydrm.MediaDescriptionViewModelV3;
import com.jallevan.playreadydrm.MediaPlayerViewModelV3;
import com.jallevan.playreadydrm.TextStreamViewModelsV3;
import com.microsoft.playready2.MediaStream;
import com.microsoft.playready2.PRMediaPlayer;
import com.squareup.picasso.Picasso;

import java.math.BigDecimal;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.pelvora.ncplusgo.tablet.R;

/**
 * The Handlers are built with new Handler() in the constructor, so their tasks run on the thread
 * that built the view. Calls that touch views or the player should therefore come from that same
 * thread. The SeekBar callbacks drive seeking, and the ICallInterface callbacks come from the
 * settings overlay and the inactivity dialog.
 */
public class MSPlayerV3View extends FrameLayout implements SurfaceHolder.Callback, View.OnClickListener, SeekBar.OnSeekBarChangeListener, ICallInterface {

    private static final String TAG = "MSPlayerV3View";
    /**
     * Starts true because the bars are on screen after inflation. toggleControlsVisibility flips
     * it as soon as an animation is requested, so during a slide it already holds the target
     * state, not what is drawn.
     */
    private boolean mIsTopBarShowed = true;
    /**
     * Defaults to live until play() finds an "isLive" key. A live stream keeps the time labels,
     * play and pause buttons, progress bar and settings hidden, and createCapData reports its
     * progress as -1. A value left by an earlier play() stays if the next call omits the key.
     */
    private boolean mIsLive = true;
    /**
     * Counts one-second inactivity ticks. It is reset by any bar toggle, by initVideo on live
     * content and by onButtonInactivityClick.
     */
    private int mInActivityCounter = 0;
    // One second unless play() is given capIntervalSeconds
    private int mCapIntervalMillis = 1000;
    /**
     * Incremented once per update tick while the player reports isPlaying, so it approximates
     * whole seconds played since the last play() call, which resets it.
     */
    private int mCapDuration = 0;
    /**
     * Zero disables the inactivity check in mInActivityTimerTask even though the ticks keep
     * running.
     */
    private int mInActivitySeconds;
    /**
     * Set by the back button, stopPlayer and completion. Once it is true, a suspend returns before
     * sending its event or releasing the player.
     */
    private boolean mBackButtonClicked = false;
    /**
     * Keeps the "network" "ended" event to one send for the life of this view, since nothing shown
     * here clears it.
     */
    private boolean mNetworkOccurred = false;
    /**
     * Set only by the bottom bar's animation listener. The settings button ignores taps while it
     * is true.
     */
    private boolean areBarsAnimating = false;
    /**
     * True between onStartTrackingTouch and onStopTrackingTouch. Auto-hide and onSettingsClosed
     * check it so the bars do not slide away under a drag.
     */
    private boolean mIsProgressTouched;
    /**
     * Start position in milliseconds: a "seek" of 90 becomes 90000.
     */
    private long mSeekPosition;
    /**
     * Lets initVideo run once per player, because rendering start can be reported more than once.
     * A suspend clears it so the next player initialises again.
     */
    private boolean mIsVideoLoaded;

    /**
     * The one text source this view has enabled. selectCaption disables it before enabling
     * another, and setProgress reads cue text from it.
     */
    private TextStreamViewModelsV3.ITextSource mSubtitleTextModel = null;
    /**
     * Built by updateContentStreams. Positions in both adapters match the indexes of the label
     * lists written to CoronaApplication, so a list position from the settings overlay selects the
     * same stream here.
     */
    ContentStreamPairAdapter<MediaStream> mAudios;
    ContentStreamPairAdapter<TextStreamViewModelsV3.ITextSource> mCaptions;

    /**
     * Makes destroyView act only on its first call.
     */
    private boolean mIsDestroy = false;
    /**
     * Read by mBlackoutTimerTask when it runs, so the mute state follows the flag at that moment,
     * not at posting time.
     */
    private boolean mIsBlackout;
    /**
     * From the "isCap" key. Only when true do createCapTimer schedule cap reports and completion
     * set "showRelated" to true.
     */
    private boolean mIsCapMode = false;
    /**
     * "Play", "Pause" or "Stop", sent by createCapData. It stays null until initVideo or a button
     * sets it.
     */
    private String mCapStatus;
    // corona parameters
    private JSONObject coronaParams;

    private ProgressBar mSpinner;
    private FrameLayout mVideoFrame;
    private SurfaceView mSurfaceView;
    /**
     * Carries mUpdateTimerTask. Several places call removeCallbacksAndMessages(null) on it before
     * posting, which keeps a single tick chain alive.
     */
    private Handler mHandler;
    private Handler mCapHandler;
    private Handler mBarsHandler;
    private Handler mInActivityHandler;
    private ImageButton mPlayButton;
    private ImageButton mPauseButton;
    private ImageView mAgeRatingImageView;
    private ImageView mBlackoutImageView;
    private ImageButton mBackButton;
    private TextView mCurrentTimeTextView;
    private View mSeparator;
    private TextView mDurationTextView;
    private SeekBar mProgressBar;
    private ImageButton mSettingsButton;
    private RelativeLayout mTopBar;
    private Context mContext;
    private TextView mTitle;
    private FrameLayout mBottomBarContainer;
    /**
     * Shows the player state as text ("ONREADY", "ONPLAYING", "ONPAUSE", "ONSEEKING", "ONENDED").
     */
    private TextView mTextView;
    /**
     * Handed to the player in createMediaPlayer. A suspend nulls it, and it is restored by
     * onSystemEvent's resume branch or by surfaceCreated.
     */
    private SurfaceHolder mSurfaceHolder;
    /**
     * Null until the first suspend. After that, updateContentStreams reapplies this index instead
     * of picking the first track listed in "audioTracksSS".
     */
    private Integer audioSelectionBeforeSuspend;

    /**
     * Last position seen by setProgress, in milliseconds. When it is above zero, initVideo seeks
     * there instead of to mSeekPosition, so a player rebuilt after a suspend continues where the
     * old one stopped.
     */
    private long mPreviousPlayerPosition;
    private AudioManager mAudioManager;

    // ms playready
    private MediaPlayerViewModelV3 mMediaPlayerViewModel;
    private MediaDescriptionViewModelV3 mMediaDescriptionViewModel;
    private ContentCollection.ContentEntry mContentEntry;

    // touch
    private TouchDelegateComposite touchDelegateComposite;
    // caption
    private TextView mSubtitiles;

    private Handler mMiracastHandler;
    private Handler mBlackoutHandler;

    /**
     * Wires every control in the constructor, but no player exists until play(). It also resets
     * the application's caption and audio selections to index 0 so a new view does not inherit
     * choices from a previous one.
     */
    public MSPlayerV3View(Context context) {
        super(context);
        LayoutInflater layoutInflater =
                (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With attachToRoot set, inflate returns this FrameLayout itself, so view.findViewById
        // searches the whole inflated tree.
        View view = layoutInflater.inflate(R.layout.view_ms_player, this, true);
        mVideoFrame = (FrameLayout) view.findViewById(R.id.video_frame_ms);
        mSurfaceView = (SurfaceView) mVideoFrame.findViewById(R.id.surface_view_exo);
        mSubtitiles = (TextView) mVideoFrame.findViewById(R.id.subtitle_ms);
        mSpinner = (ProgressBar) mVideoFrame.findViewById(R.id.progressBar1);
        mPlayButton = (ImageButton) mVideoFrame.findViewById(R.id.playButton);
        mPauseButton = (ImageButton) mVideoFrame.findViewById(R.id.pauseButton);
        mAgeRatingImageView = (ImageView) mVideoFrame.findViewById(R.id.ageratingImageView);
        mBlackoutImageView = (ImageView) view.findViewById(R.id.blackoutImageView);
        mBottomBarContainer = (FrameLayout) view.findViewById(R.id.bottomBarContainer);
        RelativeLayout bottomBar = (RelativeLayout) mBottomBarContainer.findViewById(R.id.bottomBar);
        mCurrentTimeTextView = (TextView) bottomBar.findViewById(R.id.currentTime);
        mSeparator = bottomBar.findViewById(R.id.separator);
        mDurationTextView = (TextView) bottomBar.findViewById(R.id.durationTime);
        mProgressBar = (SeekBar) mBottomBarContainer.findViewById(R.id.seekBar);

        mTextView = (TextView) mVideoFrame.findViewById(R.id.debugTextView);
        mTopBar = (RelativeLayout) view.findViewById(R.id.topBar);
        mBackButton = (ImageButton) mTopBar.findViewById(R.id.backButton);
        mTitle = (TextView) mTopBar.findViewById(R.id.title);
        mSettingsButton = (ImageButton) mTopBar.findViewById(R.id.settingButton);

        // The composite is installed on the top bar, where several enlarged hit areas can coexist.
        // Only the back button is enlarged here.
        touchDelegateComposite = new TouchDelegateComposite(mTopBar);
        expandTouch(mBackButton);

        mBackButton.setOnClickListener(this);

        mPlayButton.setOnClickListener(this);
        mPauseButton.setOnClickListener(this);
        mSettingsButton.setOnClickListener(this);
        // Stays hidden for live content. initVideo shows it only for on-demand streams.
        mSettingsButton.setVisibility(GONE);

        mContext = context;

        mSurfaceView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toggle resets the inactivity counter. The auto-hide posted next does nothing
                // if this tap just hid the bars, because its check finds mIsTopBarShowed false.
                toggleControlsVisibility(500);
                hideBarsIfNoTouch();
            }
        });

        mSurfaceHolder = mSurfaceView.getHolder();
        mSurfaceHolder.addCallback(this);
        // A SurfaceView's background is drawn over its surface, so black covers the video until
        // initVideo sets it transparent. stopPlayer and the back button make it black again.
        mSurfaceView.setBackgroundColor(Color.BLACK);
        mSurfaceView.setZOrderMediaOverlay(true);
        mProgressBar.setOnSeekBarChangeListener(this);

        mHandler = new Handler();
        mCapHandler = new Handler();
        mBarsHandler = new Handler();
        mInActivityHandler = new Handler();
        mMiracastHandler = new Handler();
        mBlackoutHandler = new Handler();
        mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

        CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
        CoronaApplication application = (CoronaApplication) activity.getApplication();
        // Index 0 of the caption list is the disabled entry, so new playback starts without
        // subtitles unless the selection is changed before initVideo.
        application.setCaptionSelection(0);
        application.setAudioSelection(0);
    }


    /**
     * Runs a single check; the task does not repost itself. Rendering start schedules it one
     * second later.
     */
    private Runnable mMiracastTimer = new Runnable() {
        @Override
        public void run() {
            detectMiracast();
        }
    };


    /**
     * Sends a "player" "miracast" event when the selected live-video route has a presentation
     * display. TargetApi only silences the lint check, so the runtime version test is what keeps
     * older systems from calling these API 17 methods.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void detectMiracast() {

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return;
        }

        MediaRouter mediaRouter = (MediaRouter) mContext.getSystemService(Context.MEDIA_ROUTER_SERVICE);
        MediaRouter.RouteInfo routeInfo = mediaRouter.getSelectedRoute(MediaRouter.ROUTE_TYPE_LIVE_VIDEO);

        if (routeInfo != null) {
            Display presentationDisplay = routeInfo.getPresentationDisplay();
            if (presentationDisplay != null) {
                sendEvent("player", "miracast", null, null);
            }
        }
    }


    // rozszerzamy obrzar przycisku
    private void expandTouch(final View smallView) {
        // Posting to the parent delays the work until after layout, when the hit rectangle has
        // real bounds.
        final View parentView = (View) smallView.getParent();
        parentView.post(new Runnable() {
            @Override
            public void run() {
                Rect rect = TouchDelegateComposite.locateView(smallView);
                // The Rect from locateView only serves as storage here: getHitRect overwrites all
                // four edges with the button's bounds in its parent's coordinates.
                smallView.getHitRect(rect); //this is hit bounding box of the ImageView
                int deltaTouchExtension = touchDelegateComposite.DIFF;
                // Each edge moves out by DIFF, so the touch area grows by 2×DIFF in both width and
                // height while staying centred on the button.
                rect.top -= deltaTouchExtension;
                rect.left -= deltaTouchExtension;
                rect.right += deltaTouchExtension;
                rect.bottom += deltaTouchExtension;
                TouchDelegate touchDelegate = new TouchDelegate(rect, smallView);
                touchDelegateComposite.addDelegate(touchDelegate);
                // Setting the same composite again on each call is harmless and keeps every
                // delegate added so far.
                parentView.setTouchDelegate(touchDelegateComposite);
            }
        });
    }

    private void hideBarsIfNoTouch() {
        // Clearing everything on mBarsHandler first means each call restarts the three-second
        // countdown instead of stacking hides.
        mBarsHandler.removeCallbacksAndMessages(null);
        mBarsHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Hides only if the bars are still shown and the seek bar is not being dragged, so
                // a tap that already hid them is not undone.
                if (mIsTopBarShowed && !mIsProgressTouched) {
                    toggleControlsVisibility(500);
                }
            }
        }, 3000);

    }

    /**
     * Shows the bars by animating from one bar height off-screen back to their laid-out place.
     * fillAfter keeps the end transform, and on-demand content shows the progress bar before the
     * slide so it slides in with the bar.
     */
    private void slideToBottom(int duration) {
        if (!mIsLive) {
            mProgressBar.setVisibility(VISIBLE);
        }
        TranslateAnimation topMove = new TranslateAnimation(0,0,-mTopBar.getHeight(),0);
        TranslateAnimation bottomMove = new TranslateAnimation(0, 0, mBottomBarContainer.getHeight(),0);
        topMove.setDuration(duration);
        topMove.setFillAfter(true);
        bottomMove.setDuration(duration);
        bottomMove.setFillAfter(true);
        mTopBar.startAnimation(topMove);
        mBottomBarContainer.startAnimation(bottomMove);
        // Only the bottom animation tracks areBarsAnimating. Both use the same duration, so they
        // finish together. Adding the listener after startAnimation still catches the start,
        // because a view animation begins on the next draw.
        bottomMove.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                areBarsAnimating = true;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                areBarsAnimating = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {}
        });
    }

    /**
     * Hides the bars by translating each by its own height off screen. The views stay laid out in
     * place, and view animations do not move hit areas, so hidden buttons still get taps in their
     * original bounds. onClick therefore checks mIsTopBarShowed.
     */
    private void slideToTop(int duration) {
        TranslateAnimation topMove = new TranslateAnimation(0,0,0,-mTopBar.getHeight());
        TranslateAnimation bottomMove = new TranslateAnimation(0, 0, 0, mBottomBarContainer.getHeight());
        topMove.setDuration(duration);
        topMove.setFillAfter(true);
        bottomMove.setDuration(duration);
        bottomMove.setFillAfter(true);
        mTopBar.startAnimation(topMove);
        mBottomBarContainer.startAnimation(bottomMove);
        bottomMove.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                areBarsAnimating = true;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                areBarsAnimating = false;
                // The on-demand progress bar becomes GONE only after the slide ends, so it leaves
                // with the bar instead of vanishing first.
                if (!mIsLive) {
                    mProgressBar.setVisibility(GONE);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {}
        });
    }

    /**
     * Slides the bars the other way from mIsTopBarShowed, then flips the flag. For on-demand
     * content, whichever of play or pause matches the current isPlaying state fades along with
     * them. Example: bars shown and video playing gives slideToTop, and the pause button fades to
     * 0 and then becomes GONE.
     */
    private void toggleControlsVisibility(final int duration) {
        // resetuj czas bezczynnosci
        mInActivityCounter = 0;
        if (!mIsTopBarShowed) {
            slideToBottom(duration);
            if (!mIsLive && mMediaPlayerViewModel != null) {
                if (!mMediaPlayerViewModel.isPlaying()) {
                    // The fade-in sets alpha 0 and VISIBLE at the animation start, so a button
                    // that was GONE appears from fully transparent instead of popping in.
                    mPlayButton.animate().setDuration(duration).alpha(1).setListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            mPlayButton.setAlpha(0);
                            mPlayButton.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {

                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    });
                }
                if (mMediaPlayerViewModel.isPlaying()) {
                    mPauseButton.animate().setDuration(duration).alpha(1).setListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            mPauseButton.setAlpha(0);
                            mPauseButton.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {

                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    });
                }
            }
        } else {
            slideToTop(duration);
            if (!mIsLive && mMediaPlayerViewModel != null) {
                if (!mMediaPlayerViewModel.isPlaying()) {
                    mPlayButton.animate().setDuration(duration).alpha(0).setListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            mPlayButton.setVisibility(GONE);
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    });
                }
                if (mMediaPlayerViewModel.isPlaying()) {
                    mPauseButton.animate().setDuration(500).alpha(0).setListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            mPauseButton.setVisibility(GONE);
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    });
                }
            }
        }
        // Flipped even when no player exists, so bars on live content and before the first player
        // still toggle.
        mIsTopBarShowed = !mIsTopBarShowed;
    }

    // publiczne
    public void play(String url, String drm, String custom, String params) {
        mSpinner.setVisibility(View.VISIBLE);
        Log.e(TAG, params);
        Log.e(TAG, url);

        try {
            // play time zerowy odkad playback
            mCapDuration = 0;
            coronaParams = new JSONObject(params);
            String title = null;

            if (coronaParams.has("title")) {
                title = coronaParams.getString("title");
                mTitle.setText(title);
            }

            // Read before "agerating" so the badge decision uses this call's live flag.
            if (coronaParams.has("isLive")) {
                mIsLive = coronaParams.getBoolean("isLive");
            }

            if (coronaParams.has("seek")) {
                mSeekPosition = coronaParams.getLong("seek") * 1000;
            }

            if (coronaParams.has("capIntervalSeconds")) {
                // Sets the cap report period: 60 gives 60000 ms between "cap" events.
                mCapIntervalMillis = coronaParams.getInt("capIntervalSeconds") * 1000;
            }

            if (coronaParams.has("inActivitySeconds")) {
                mInActivitySeconds = coronaParams.getInt("inActivitySeconds");
            }

            if (coronaParams.has("isCap")) {
                mIsCapMode = coronaParams.getBoolean("isCap");
            }

            if (coronaParams.has("agerating")) {
                if (!mIsLive) {
                    mAgeRatingImageView.setVisibility(VISIBLE);
                    int ageRating = coronaParams.getInt("agerating");
                    // Ratings of 18 or more get the 18 badge, and 16, 12 and 7 only on exact
                    // match. Any other value, such as 15 or 3, shows the 0 badge.
                    if (ageRating >= 18) mAgeRatingImageView.setBackgroundResource(R.drawable.age_18);
                    else if (ageRating == 16) mAgeRatingImageView.setBackgroundResource(R.drawable.age_16);
                    else if (ageRating == 12) mAgeRatingImageView.setBackgroundResource(R.drawable.age_12);
                    else if (ageRating == 7) mAgeRatingImageView.setBackgroundResource(R.drawable.age_7);
                    else mAgeRatingImageView.setBackgroundResource(R.drawable.age_0);
                }
            }

            // detekcja miracast
            detectMiracast();

            // The entry must be filled before createMediaPlayer reads it. createMediaPlayer also
            // releases any earlier player, so calling play() again swaps content on the same view.
            setContentEntry(title, url, drm, custom);

            createMediaPlayer(mContentEntry);

            mMediaPlayerViewModel.play();

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            JSONObject data = createCapData();
            try {
                String message = ErrorParser.parseException(e);
                data.put("message", message);
                if (message != null) {
                    // Strips every run of non-digits, so a message such as "Code 1234: failed"
                    // yields "1234" and one with no digits yields "".
                    data.put("errorCode", message.replaceAll("\\D+", ""));
                }
                data.put("playerType", "MS3");
                if (mIsLive) {
                    // The codec label follows mIsLive only: live is reported as SS, on-demand as
                    // DASH.
                    data.put("videoCodec", "SS");
                } else {
                    data.put("videoCodec", "DASH");
                }
                data.put("logcat", CommonUtil.getLogcatString());
                data.put("stackTrace", CommonUtil.getStackTraceString(e));
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            sendEvent("player", "error", data, null);
            e.printStackTrace();
        }
    }

    /**
     * Releases the player once. The Handlers are not touched here; their tasks are cleared in
     * onDetachedFromWindow.
     */
    public void destroyView() {
        if (!mIsDestroy) {
            mIsDestroy = true;
            releasePlayer();
        }
    }

    private void resumeView() {
    }

    private void pauseView() {
    }

    /**
     * Every event goes out as a name, an outcome, optional JSON data and an optional error string.
     * A JSONException from the bridge is printed and dropped.
     */
    private void sendEvent(String singleEventName, String outcome, JSONObject data, String errorString) {
        try {
            CoronaUtils.sendEvent(CoronaEnvironment.getCoronaActivity(), singleEventName, outcome, data, errorString);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears any pending cap report and starts a new full interval. With a 60000 ms period,
     * pressing pause 45 s after the last report moves the next one to 60 s after the press.
     */
    private void createCapTimer() {
        if (mIsCapMode) {
            mCapHandler.removeCallbacksAndMessages(null);
            mCapHandler.postDelayed(mCapTimerTask, mCapIntervalMillis);
        }
    }

    /**
     * Ticks once a second. While playing, it counts cap time, refreshes progress and subtitles and
     * sends "playing"; otherwise it sends "pause". It returns without reposting once the player is
     * released, which ends the chain after a suspend or destroyView.
     */
    private Runnable mUpdateTimerTask = new Runnable() {
        public void run() {
            if (mMediaPlayerViewModel == null) {
                return;
            }

            if (mMediaPlayerViewModel.isPlaying()) {
                mCapDuration++;
                mTextView.setText("ONPLAYING");
                setProgress();
                sendEvent("player", "playing", null, null);
            } else {
                mTextView.setText("ONPAUSE");
                sendEvent("player", "pause", null, null);
            }
            // Rendering start and initVideo each post this task, so two can be pending. Clearing
            // the handler before reposting leaves one chain running.
            mHandler.removeCallbacksAndMessages(null);
            mHandler.postDelayed(this, 1000);
        }
    };

    /**
     * Sends a "cap" "ended" report with the current createCapData, then reposts itself every
     * mCapIntervalMillis. Restarting it goes through createCapTimer, which clears the old chain
     * first.
     */
    private Runnable mCapTimerTask = new Runnable() {
        public void run() {
            JSONObject data = createCapData();
            sendEvent("cap", "ended", data, null);
            Log.e("captimer", "captimer");
            mCapHandler.postDelayed(this, mCapIntervalMillis);
        }
    };

    private Runnable mInActivityTimerTask = new Runnable() {
        public void run() {
            mInActivityCounter++;
            Log.e("mInActivitySeconds", String.valueOf(mInActivitySeconds) + "       " + String.valueOf(mInActivityCounter));
            // With inActivitySeconds 300, the dialog is requested after the 300th untouched tick,
            // about five minutes. The chain then stops, and onButtonInactivityClick restarts it.
            if (mInActivityCounter >= mInActivitySeconds && mInActivitySeconds != 0) {
                PlayerUtils.createInActivityDialog(MSPlayerV3View.this, mInActivitySeconds);
            } else {
                mInActivityHandler.postDelayed(this, 1000);
            }
        }
    };

    /**
     * Mutes or unmutes the music stream from mIsBlackout. showBlackout posts it with a 100 ms
     * delay, and hideBlackout runs it directly.
     */
    private Runnable mBlackoutTimerTask = new Runnable() {
        @Override
        public void run() {
            if (mIsBlackout) {
                mAudioManager.setStreamMute(AudioManager.STREAM_MUSIC, true);
            } else {
                mAudioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
            }
        }
    };

    /**
     * Runs once per player, from the rendering-start info. On-demand content gets the stream
     * lists, caption restore, visible controls and an initial seek. Live content starts the
     * inactivity count instead. Both then send "ready" with "Play" cap data and start cap reports.
     */
    private void initVideo() {
        if (!mIsVideoLoaded){
            mSurfaceView.setBackgroundColor(Color.TRANSPARENT);
            mHandler.postDelayed(mUpdateTimerTask, 1000);
            hideBarsIfNoTouch();
            if (!mIsLive) {
                // The media description only exists once a player has started rendering, which is
                // why stream lists are built here and not in play().
                mMediaDescriptionViewModel = mMediaPlayerViewModel.getMPDViewModel();

                updateContentStreams();
                // The caption chosen before a suspend comes back with the new player
                selectCaption(((CoronaApplication) CoronaEnvironment.getCoronaActivity().getApplication()).getCaptionSelection());

                mCurrentTimeTextView.setVisibility(VISIBLE);
                mSeparator.setVisibility(VISIBLE);
                mDurationTextView.setVisibility(VISIBLE);
                mPauseButton.setVisibility(VISIBLE);
                mProgressBar.setVisibility(VISIBLE);
                mSettingsButton.setVisibility(VISIBLE);

                // Example: "seek" gave 90000 but the last tick before a suspend saw 125000, so the
                // new player seeks to 125000.
                if(mPreviousPlayerPosition > 0) {
                    mSeekPosition = mPreviousPlayerPosition;
                }
                try {
                    // The cast keeps positions below about 24.8 days of milliseconds, the int
                    // limit.
                    mMediaPlayerViewModel.seekTo((int) mSeekPosition);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The labels show the target position right away, before the next tick reads the
                // real one.
                String currentTime = PlayerUtils.getTimeFormat(mSeekPosition);
                String totalTime = PlayerUtils.getTimeFormat(mMediaPlayerViewModel.getDuration());
                mCurrentTimeTextView.setText(currentTime);
                mDurationTextView.setText(totalTime);
            } else {
                mInActivityCounter = 0;
                mInActivityHandler.postDelayed(mInActivityTimerTask, 1000);
            }
            mTextView.setText("ONREADY");
            mCapStatus = "Play";
            sendEvent("player", "ready", createCapData(), null);
            createCapTimer();
            mIsVideoLoaded = true;
        }
    }

    /**
     * The old source is disabled only after the new position is read, so an invalid position
     * leaves the current subtitles as they were. A null source at the chosen position leaves
     * subtitles off. Any failure becomes a "nativeAlert" event with a fixed message.
     */
    private void selectCaption(int position) {
        if (mCaptions == null) {
            return;
        }
        Log.e("selectCaption", "selectCaption");
        try {
            TextStreamViewModelsV3.ITextSource item = mCaptions.getContent().get(position).second;
            if (mSubtitleTextModel != null) {
                mSubtitleTextModel.DisableSource();
                mSubtitleTextModel = null;
            }
            if (item != null) {
                item.EnableSource();
                mSubtitleTextModel = item;
            }
        } catch (Exception e) {
            JSONObject data = new JSONObject();
            try {
                data.put("message", "Wystąpił problem podczas wczytywania napisów");
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            sendEvent("nativeAlert", null, data, null);
        }
    }

    /**
     * Does nothing if the chosen stream is already selected. Otherwise it marks only that stream
     * to be selected, clears the rest and commits them in one call. Example: three streams and
     * position 2 give false, false, true. A null adapter or bad index becomes a "nativeAlert".
     */
    private void selectAudioTrack(int position) {
        try {
            MediaStream item = mAudios.getContent().get(position).second;
            if (!item.isCurrentlySelected()) {
                for (int index = 0; index < mAudios.getContent().size(); index++) {
                    if (index == position) {
                        mAudios.getContent().get(index).second.setShouldBeSelected(true);
                    } else {
                        mAudios.getContent().get(index).second.setShouldBeSelected(false);
                    }
                }
                mMediaDescriptionViewModel.commitAVStreamChanges();
            }
        } catch (Exception e) {
            JSONObject data = new JSONObject();
            try {
                data.put("message", "Wystąpił problem podczas wczytywania ścieżki audio");
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            sendEvent("nativeAlert", null, data, null);
        }
    }

    /**
     * Rebuilds both adapters from the description, then clears and refills the application's
     * caption and audio label lists in the same order, so list indexes match adapter positions.
     */
    private void updateContentStreams() {
        Log.e("updatecontentsctream", "updatecontentstream");
        MediaDescriptionViewModelV3.ContentStreams contentStreams = mMediaDescriptionViewModel.getContentStreams();
        mCaptions = new ContentStreamPairAdapter<>(
                contentStreams.textStreams);
        mAudios = new ContentStreamPairAdapter<>(
                contentStreams.audioStreams);
        CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
        CoronaApplication application = (CoronaApplication)activity.getApplication();

        application.getCaptionList().clear();
        application.getAudioList().clear();
        for (int index = 0; index < mCaptions.getContent().size(); index++) {
            String textStreamName = mCaptions.getContent().get(index).first;
            // Position 0 always gets the disabled label whatever its stream name is, which is why
            // caption selection 0 means subtitles off.
            if (index == 0) {
                application.getCaptionList().add(mContext.getString(R.string.disabled));
            } else {
                try {
                    if (coronaParams.has("captionsTracksSS")) {
                        boolean foundCaptionInList = false;
                        // A stream whose name matches a "name" in captionsTracksSS takes that
                        // entry's "displayName". A stream with no match falls back to
                        // getCaptionsTrackName.
                        JSONArray captionsTracksSS = coronaParams.getJSONArray("captionsTracksSS");
                        for (int i = 0; i < captionsTracksSS.length(); i++) {
                            JSONObject trackObject = captionsTracksSS.getJSONObject(i);
                            String captionName = trackObject.getString("name");
                            if (captionName.equals(textStreamName)) {
                                String captionDisplayName = trackObject.getString("displayName");
                                application.getCaptionList().add(captionDisplayName);
                                foundCaptionInList = true;
                                break;

                            }
                        }
                        if (!foundCaptionInList) {
                            application.getCaptionList().add(getCaptionsTrackName(textStreamName));
                        }
                    } else {
                        application.getCaptionList().add(getCaptionsTrackName(textStreamName));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        // Keeps the default-track choice below to one run per call, on the first JSON entry only.
        boolean audioPositionHasAlreadyChanged = false;
        for (int index = 0; index < mAudios.getContent().size(); index++) {
            String audioStreamName = mAudios.getContent().get(index).first;
            try {
                if (coronaParams.has("audioTracksSS")) {
                    boolean foundAudioInList = false;
                    JSONArray audioTracksSS = coronaParams.getJSONArray("audioTracksSS");
                    for (int i = 0; i < audioTracksSS.length(); i++) {
                        JSONObject trackObject = audioTracksSS.getJSONObject(i);
                        String audioName = trackObject.getString("name");
                        // With no pre-suspend choice, it finds where the first track in
                        // "audioTracksSS" sits in the stream list and selects it. Example: JSON
                        // order pol, eng and stream order eng, pol give j = 1, so audio selection
                        // 1 is stored and stream 1 selected. Index 0 needs no change.
                        if (audioSelectionBeforeSuspend == null && !audioPositionHasAlreadyChanged && i == 0) {
                            audioPositionHasAlreadyChanged = true;
                            //czytamy pierwsza wybrana sciezke w manifescie i szukamy indexu w mediatracku
                            int selectedStreamSSIndex = 0;
                            for (int j = 0; j < mAudios.getContent().size(); j++) {
                                String trackName = mAudios.getContent().get(j).first;
                                Log.i("mag", "iteracja " + j + ", szukane name: " + audioName + ", name dla tej iteracji: " + trackName);
                                if (audioName.equals(trackName))
                                {
                                    selectedStreamSSIndex = j;
                                    Log.i("mag", "pierwsza sciezka z media track ma w manifescie index: " + selectedStreamSSIndex);
                                    if (selectedStreamSSIndex != 0) {
                                        application.setAudioSelection(selectedStreamSSIndex);
                                        selectAudioTrack(selectedStreamSSIndex);
                                    }
                                    break;

                                }
                            }
                        }
                        // The label search stops at the first JSON entry whose "name" matches this
                        // stream. A stream with no match gets getAudioTrackName's label.
                        if (audioName.equals(audioStreamName)) {
                            String audioDisplayName = trackObject.getString("displayName");
                            application.getAudioList().add(audioDisplayName);
                            foundAudioInList = true;
                            break;
                        }
                    }
                    if (!foundAudioInList) {
                        application.getAudioList().add(getAudioTrackName(audioStreamName));
                    }
                } else {
                    application.getAudioList().add(getAudioTrackName(audioStreamName));
                }

                // After a suspend, the remembered index is stored and selected inside the loop,
                // once per stream. selectAudioTrack returns early when the stream already reports
                // itself selected.
                if (audioSelectionBeforeSuspend != null) {

                    Log.e(TAG, Integer.toString(audioSelectionBeforeSuspend));
                    application.setAudioSelection(audioSelectionBeforeSuspend);

                    selectAudioTrack(audioSelectionBeforeSuspend);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Substring tests run in order, so the first match wins. "audio_eng" gives "Angielski", and a
     * name matching none of the codes gets "Oryginalny".
     */
    private String getAudioTrackName(String language) {
        String result;
        if (language.contains("eng")) {
            result = "Angielski";
        } else if (language.contains("pol")) {
            result = "Polski";
        } else if (language.contains("es")) {
            result = "Hiszpański";
        } else {
            result = "Oryginalny";
        }
        return result;
    }

    /**
     * Same first-match order as the audio names: "pld" or "pol" first, then "qad", "eng" and "es".
     * A name matching none keeps the generic "Napisy".
     */
    private String getCaptionsTrackName(String textStream) {
        String result = "Napisy";
        if (textStream.contains("pld") || textStream.contains("pol")) {
            result = "Polski";
        } else if (textStream.contains("qad")) {
            result = "Dla Niesłyszących";
        } else if (textStream.contains("eng")) {
            result = "Angielski";
        } else if (textStream.contains("es")) {
            result = "Hiszpański";
        }

        return result;
    }

    /**
     * Runs on each update tick while playing, for on-demand content only. It stores the position
     * for resume, writes the time label and seek bar, and shows the subtitle cue for the current
     * position.
     */
    private void setProgress() {
        if (mMediaPlayerViewModel == null || mIsLive) {
            return;
        } else {

            long currentPosition = mMediaPlayerViewModel.getCurrentPosition();
            mPreviousPlayerPosition = mMediaPlayerViewModel.getCurrentPosition();
            long duration = mMediaPlayerViewModel.getDuration();
            String current = PlayerUtils.getTimeFormat(currentPosition);
            mCurrentTimeTextView.setText(current);
            // Multiplying before dividing keeps the percentage exact in integer arithmetic. 30000
            // ms of 120000 gives 25, and 59999 gives 49 because division truncates.
            long progress = (100 * currentPosition) / duration;
            int progressCurrent = new BigDecimal(progress).intValueExact();
            mProgressBar.setProgress(progressCurrent);
            if (mSubtitleTextModel != null && mSubtitiles != null) {
                //subtitiles
                Log.e("setProgress", "setProgress");

                // Looked up by the same millisecond position shown in the time label, so subtitles
                // move in one-second steps with the tick.
                String text = mSubtitleTextModel.GetTextForTime(currentPosition);
                // An empty cue hides the subtitle view. Text starting with "http" is rendered as
                // HTML and shown. Plain text is trimmed and shown.
                if (text == null || text.isEmpty()) {
                    mSubtitiles.setVisibility(INVISIBLE);
                } else if (text.startsWith("http")) {
                    Log.e("setProgress", "setProgress1");
                    mSubtitiles.setVisibility(VISIBLE);
                    mSubtitiles.setText(Html.fromHtml(text));
                } else {
                    Log.e("setProgress", "setProgress2" + "    " + text);
                    mSubtitiles.setVisibility(VISIBLE);
                    mSubtitiles.setText(text.trim());
                }
            } else {
                if (mSubtitiles != null) {
                    Log.e("setProgress", "setProgress3");
                    mSubtitiles.setVisibility(INVISIBLE);
                } else {
                    Log.e("setProgress", "setProgress null subtitiles");
                }
            }
        }
    }

    // tworzymy obiekt z danymi cap
    private JSONObject createCapData() {
        // "progress" is whole seconds: -1 for live, 0 with no player, or floor(ms × 0.001), so
        // 125700 ms gives 125.0. JSONObject.put with a null value removes the key, so "capStatus"
        // is absent until a status is set.
        JSONObject data = new JSONObject();
        try {
            data.put("progress", mIsLive ? -1 : mMediaPlayerViewModel == null ? 0 : Math.floor(mMediaPlayerViewModel.getCurrentPosition() * 0.001));
            data.put("capDuration", mCapDuration);
            data.put("isLive", mIsLive);
            data.put("capStatus", mCapStatus);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return data;
    }
    /**
     * The surface is cleared before release. Nulling the field is what makes the update task, the
     * buttons, seeking and the suspend path see that no player exists.
     */
    private void releasePlayer() {
        if (mMediaPlayerViewModel != null) {
            mMediaPlayerViewModel.clearSurface();
            mMediaPlayerViewModel.release();
            mMediaPlayerViewModel = null;
        }
    }

    /**
     * Sets the flag first so the delayed task mutes. The image is scaled to the full display size
     * with centre-crop, and the mute follows 100 ms later on mBlackoutHandler, where hideBlackout
     * can still cancel it.
     */
    public void showBlackout(String imgurl) {
        Log.e("blackout", imgurl);

        mIsBlackout = true;
        Display display = CoronaEnvironment.getCoronaActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int height = size.y;
        mBlackoutImageView.setVisibility(VISIBLE);
        Picasso.with(mContext)
                .load(imgurl)
                .resize(width, height)
                .centerCrop()
                .into(mBlackoutImageView);
        mBlackoutHandler.postDelayed(mBlackoutTimerTask, 100);
    }

    public void hideBlackout() {
        // Cleared before the task runs so it takes the unmute branch.
        mIsBlackout = false;
        mBlackoutImageView.setVisibility(GONE);
        // This drops a pending mute task, and the task run now unmutes the stream.
        mBlackoutHandler.removeCallbacksAndMessages(null);
        mBlackoutTimerTask.run();
    }

    /**
     * Reports a stop without releasing the player. Setting mBackButtonClicked keeps a later
     * suspend from sending its own event or releasing the player.
     */
    public void stopPlayer() {
        if (mSurfaceView != null) {
            mSurfaceView.setBackgroundColor(Color.BLACK);
        }
        mBackButtonClicked = true;
        mCapStatus = "Stop";
        sendEvent("player", "stop", createCapData(), null);
    }

    /**
     * A null title leaves the current text, so an update cannot blank it.
     */
    public void updateTitle(String title) {
        if (mTitle != null && title != null) {
            mTitle.setText(title);
        }
    }

    /**
     * The first call creates a VIDEO entry, and later calls update the same object's title, URL
     * and license data. The title is null when params had no "title".
     */
    private void setContentEntry(String title, String url, String drm, String custom) {
        if (mContentEntry != null) {
            mContentEntry.setTitle(title);
            mContentEntry.setUrl(url);
            ContentCollection.ContentEntry.LicenseRequestInformation licenseRequestInfo =
                    new ContentCollection.ContentEntry.LicenseRequestInformation(
                            drm, custom);
            mContentEntry.setLicenseRequestInfo(licenseRequestInfo);
        } else {
            ContentCollection.ContentEntry.LicenseRequestInformation licenseRequestInfo =
                    new ContentCollection.ContentEntry.LicenseRequestInformation(
                            drm, custom);
            mContentEntry = new ContentCollection.ContentEntry(title, url, ContentCollection.ContentEntry.ContentType.VIDEO, licenseRequestInfo);
        }
    }

    // helper do tworzenia nowego playera
    private void createMediaPlayer(ContentCollection.ContentEntry contentEntry) throws Exception {
        // Releasing first means one player at a time holds the surface holder.
        releasePlayer();

        mSurfaceView.setVisibility(contentEntry.getContentType() == ContentCollection.ContentEntry.ContentType.AUDIO ? View.GONE : View.VISIBLE);

        // Receives whatever mSurfaceHolder holds now. After a suspend that is null until resume or
        // surfaceCreated restores it.
        mMediaPlayerViewModel = new MediaPlayerViewModelV3(CoronaEnvironment.getCoronaActivity(),
                contentEntry,
                mSurfaceHolder,
                new PRMediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(PRMediaPlayer player, int what, int extra) {
                        JSONObject data = new JSONObject();
                        try {
                            if (!(PlayerUtils.isNetworkConnection(mContext))) {
                                if (!mNetworkOccurred) {
                                    data.put("connectivity", false);
                                    sendEvent("network", "ended", data, null);
                                    mNetworkOccurred = true;
                                }
                            } else {
                                String message = ErrorParser.parse(extra);
                                data.put("message", message);
                                if (message != null) {
                                    data.put("errorCode", message.replaceAll("\\D+", ""));
                                }
                                data.put("playerType", "MS3");
                                if (mIsLive) {
                                    data.put("videoCodec","SS");
                                } else {
                                    data.put("videoCodec","DASH");
                                }
                                data.put("logcat", CommonUtil.getLogcatString());
                                data.put("stackTrace", "what: " + Integer.toString(what) + "\nextra: " + Integer.toString(extra));
                                sendEvent("player", "error", data, null);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        return false;
                    }
                },
                new PRMediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(PRMediaPlayer mediaPlayer) {
                        mTextView.setText("ONENDED");
                        mBackButtonClicked = true;
                        mCapStatus = "Stop";

                        JSONObject data = createCapData();
                        try {
                            if (mMediaPlayerViewModel != null && !mIsSuspend && !mIsLive && PlayerUtils.isNetworkConnection(mContext)){
                                if (mMediaPlayerViewModel.getCurrentPosition() >= mMediaPlayerViewModel.getDuration()) {
                                    if (mIsCapMode) {
                                        data.put("showRelated", true);
                                    } else {
                                        data.put("showRelated", false);
                                    }
                                }
                                sendEvent("player", "ended", data, null);

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new PRMediaPlayer.OnSeekCompleteListener() {
                    @Override
                    public void onSeekComplete(PRMediaPlayer mediaPlayer) {

                    }
                },
                new PRMediaPlayer.OnInfoListener() {
                    @Override
                    public boolean onInfo(PRMediaPlayer mediaPlayer, int what, int extra) {
                        Log.e(TAG, "ONINFOLISTENER " + String.valueOf(what));
                        switch (what) {
                            // poczatek buforowania
                            case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                                mSpinner.setVisibility(VISIBLE);
                                break;
                            // koniec buforowania
                            case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                                mSpinner.setVisibility(GONE);
                                break;
                            case 900:
                                break;
                            // start renderowania video
                            case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                                mSpinner.setVisibility(View.GONE);
                                mHandler.removeCallbacksAndMessages(null);
                                mHandler.postDelayed(mUpdateTimerTask, 1000);
                                mMiracastHandler.removeCallbacksAndMessages(null);
                                mMiracastHandler.postDelayed(mMiracastTimer, 1000);
                                initVideo();
                                break;
                        }
                        return false;
                    }
                }, new PRMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(PRMediaPlayer mediaPlayer) {
                Log.e("onprepared", "onprepared");
            }
        });
    }

    /**
     * Stops every Handler chain so no task runs against a detached view. It does not release the
     * player; destroyView does that.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mBarsHandler != null) {
            mBarsHandler.removeCallbacksAndMessages(null);
        }
        if (mInActivityHandler != null) {
            mInActivityHandler.removeCallbacksAndMessages(null);
        }
        if(mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        if(mCapHandler != null) {
            mCapHandler.removeCallbacksAndMessages(null);
        }
        if(mBlackoutHandler != null) {
            mBlackoutHandler.removeCallbacksAndMessages(null);
        }
        // A blackout still shown is hidden, which unmutes the stream it muted.
        if (mIsBlackout) {
            hideBlackout();
        }
        if(mMiracastHandler != null) {
            mMiracastHandler.removeCallbacksAndMessages(null);
        }
    }


    /**
     * Set by a suspend and cleared by the following resume. The completion listener checks it so
     * releasing the player during a suspend sends no "ended" event.
     */
    private boolean mIsSuspend;
    // View.GONE - suspend, View.VISIBLE - resume
    private void onApplicationStateChanged(int state) {
        switch (state) {
            case View.GONE: {
                if (mBackButtonClicked || mMediaPlayerViewModel == null) {
                    return;
                }
                mInActivityHandler.removeCallbacksAndMessages(null);
                mCapStatus = "Stop";
                JSONObject data = createCapData();
                Log.i("captest", "!!!!!!!!!!!!!!!send stop on suspend");
                sendEvent("player", "suspend", data, null);
                mCapHandler.removeCallbacksAndMessages(null);
                CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
                CoronaApplication application = (CoronaApplication)activity.getApplication();
                audioSelectionBeforeSuspend = application.getAudioSelection();
                if (mMediaPlayerViewModel != null) {
                    // Index 0 is the disabled caption entry, so this disables the active text
                    // source before its player is released.
                    selectCaption(0);
                    releasePlayer();
                }

                mSurfaceHolder = null;
                mIsSuspend = true;
                mIsVideoLoaded = false;
                break;
            }
            case View.VISIBLE: {
                // A resume with no suspend before it does nothing. Otherwise it only shows the
                // spinner, since no player is rebuilt here.
                if (!mIsSuspend) {
                    return;
                }
                mSpinner.setVisibility(View.VISIBLE);
                mIsSuspend = false;
                break;
            }
            default:
                break;
        }
    }

    /**
     * Only "applicationSuspend" and "applicationResume" act; other strings are ignored. The holder
     * is fetched again from the SurfaceView so the next createMediaPlayer gets a non-null one.
     */
    public void onSystemEvent(String state) {
        if (state.equals("applicationSuspend")) {
            onApplicationStateChanged(View.GONE);
        } else if (state.equals("applicationResume")) {
            if (mSurfaceHolder == null) {
                mSurfaceHolder = mSurfaceView.getHolder();
            }
            onApplicationStateChanged(View.VISIBLE);
        }
    }

    // implementacje
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Log.e("surfacecreated", "surfacecreated");
        // Keeps the newest holder for the next player. surfaceDestroyed does not clear it.
        mSurfaceHolder = holder;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

    }

    // implementacje button listener
    @Override
    public void onClick(View view) {
        // Back only acts while the bars are shown, because hidden bars still receive taps in their
        // laid-out bounds. Play and pause swap the two buttons, call the player if one exists,
        // send a button event and restart the cap interval. Settings opens only when the bars are
        // shown and not sliding.
        switch (view.getId()) {
            case R.id.backButton:
                if (mIsTopBarShowed) {
                    if (mSurfaceView != null) {
                        mSurfaceView.setBackgroundColor(Color.BLACK);
                    }
                    mBackButtonClicked = true;
                    mCapStatus = "Stop";
                    sendEvent("btn_exit", "ended", createCapData(), null);
                }
                break;
            case R.id.pauseButton:
                mPauseButton.setVisibility(GONE);
                mPlayButton.setVisibility(VISIBLE);
                // A suspend leaves no player until the next play()
                if (mMediaPlayerViewModel != null) {
                    mMediaPlayerViewModel.pause();
                }
                mCapStatus = "Pause";
                sendEvent("btn_pause", "ended", createCapData(), null);
                createCapTimer();
                break;
            case R.id.playButton:
                Log.e("button play", "button");
                mPlayButton.setVisibility(GONE);
                mPauseButton.setVisibility(VISIBLE);
                if (mMediaPlayerViewModel != null) {
                    mMediaPlayerViewModel.play();
                }
                mCapStatus = "Play";
                sendEvent("btn_play", "ended", createCapData(), null);
                createCapTimer();
                break;
            case R.id.settingButton: {
                if (!areBarsAnimating && mIsTopBarShowed) {
                    // Cancelling the pending auto-hide keeps the bars up while the overlay is
                    // open; onSettingsClosed hides them afterwards.
                    mBarsHandler.removeCallbacksAndMessages(null);
                    CaptionAudioView captionAudioView = new CaptionAudioView(mContext, mTitle.getText().toString(), this);
                    addView(captionAudioView);
                }
                break;
            }
        }
    }

    @Override
    public void onButtonInactivityClick(boolean stop) {
        Log.e("aaaaaaa", "Aaaaaaaa");
        mInActivityCounter = 0;
        if (stop) {
            stopPlayer();
        } else {
            mInActivityHandler.removeCallbacksAndMessages(null);
            mInActivityHandler.postDelayed(mInActivityTimerTask, 1000);
        }
    }

    //============================================  seekbar implement =================================================/
    @Override
    public void onProgressChanged(final SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(final SeekBar seekBar) {
        // Progress ticks stop while dragging, so they cannot move the thumb under the finger. They
        // resume when the thumb is released.
        mHandler.removeCallbacksAndMessages(null);
        mIsProgressTouched = true;
    }

    @Override
    public void onStopTrackingTouch(final SeekBar seekBar) {
        mIsProgressTouched = false;
        hideBarsIfNoTouch();
        // A suspend leaves no player until the next play()
        if (mMediaPlayerViewModel == null) {
            return;
        }
        int progress = seekBar.getProgress();
        // Converts the 0–100 seek bar value to milliseconds: duration 120000 and progress 25 give
        // 30000. The double is truncated toward zero by the int cast.
        int seek = (int)(mMediaPlayerViewModel.getDuration() * progress * 0.01);
        try {
            mMediaPlayerViewModel.seekTo(seek);
        } catch (Exception e) {
            e.printStackTrace();
        }

        mTextView.setText("ONSEEKING");
        sendEvent("player", "seeking", null, null);
        mHandler.postDelayed(mUpdateTimerTask, 1000);
    }

    //============================================  caption audio view listener =================================================/
    @Override
    public void onCaptionSelected(int position) {
        selectCaption(position);
    }

    @Override
    public void onAudioSelected(int position) {
        selectAudioTrack(position);
    }

    @Override
    public void onSettingsClosed() {
        sendEvent("settingsView", "closed", null, null);
        if (mIsTopBarShowed && !mIsProgressTouched) {
            toggleControlsVisibility(500);
        }
    }

    @Override
    public void onQualitySelected(int position) {
    }
}
