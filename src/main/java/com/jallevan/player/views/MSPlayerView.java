/*
 * Plays DRM-protected video in a frame layout for a Corona host app and reports what happens to it
 * as events. play() parses a JSON settings string, builds a content entry and a
 * MediaPlayerViewModel on the surface, and the view model's info listener calls initVideo() once
 * the video is ready. Several Handler chains then run: a one-second progress tick that sends
 * playing and pause events, a 200 ms subtitle tick, an optional cap report tick, an inactivity
 * counter for live content, and Miracast checks. Top and bottom bars slide in and out on taps and
 * hide after three seconds without touch. A settings overlay calls back through ICallInterface to
 * choose caption and audio tracks. A suspend releases the player and keeps the audio choice so
 * that the next load can restore it.
 */
package com.jallevan.player.views;

import android.animation.Animator;
import android.animation.Animator.AnimatorListener;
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
import android.view.Display;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TouchDelegate;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.ansca.corona.CoronaEnvironment;
import com.jallevan.helpers.CommonUtil;
import com.jallevan.helpers.ICallInterface;
import com.jallevan.helpers.TouchDelegateComposite;
import com.jallevan.luafunctions.CoronaApplication;
import com.jallevan.luafunctions.CoronaUtils;
import com.jallevan.playreadydrm.ContentCollection.ContentEntry;
import com.jallevan.playreadydrm.ContentCollection.ContentEntry.ContentType;
import com.jallevan.playreadydrm.ContentCollection.ContentEntry.LicenseRequestInformation;
import com.jallevan.playreadydrm.ContentStreamPairAdapter;
import com.jallevan.playreadydrm.ErrorParser;
import com.jallevan.playreadydrm.MediaDescriptionViewModel;
import com.jallevan.playreadydrm.MediaPlayerViewModel;
import com.jallevan.playreadydrm.TextStreamViewModels;
import com.jallevan.playreadydrm.adapters.interfaces.IMediaStreamAdapter;
import com.jallevan.playreadydrm.adapters.interfaces.IPRMediaPlayerAdapter;
import com.jallevan.playreadydrm.adapters.interfaces.IPRMediaPlayerAdapter.OnCompletionListener;
import com.jallevan.playreadydrm.adapters.interfaces.IPRMediaPlayerAdapter.OnErrorListener;
import com.jallevan.playreadydrm.adapters.interfaces.IPRMediaPlayerAdapter.OnInfoListener;
import com.jallevan.playreadydrm.adapters.interfaces.IPRMediaPlayerAdapter.OnSeekCompleteListener;
import com.squareup.picasso.Picasso;

import java.math.BigDecimal;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.pelvora.ncplusgo.tablet.R;

/**
 * Acts as its own surface callback, click listener, seek bar listener and settings callback. Each
 * Handler is created on the thread that constructs the view, so the timer runnables touch views
 * only from that thread's looper.
 */
@SuppressWarnings("deprecation")
public class MSPlayerView extends FrameLayout implements SurfaceHolder.Callback,
		OnClickListener, OnSeekBarChangeListener, ICallInterface {

	private MediaPlayerViewModel mMediaPlayerViewModel;
	private SurfaceView mSurfaceView;
	private TextView mSubtitiles;
	private ImageButton mPlayButton;
	private ImageButton mPauseButton;
	private ProgressBar mSpinner;
	private ImageView mAgeRatingImageView;
	private ContentEntry mContentEntry;
	private SurfaceHolder mSurfaceHolder;
	private TextView mCurrentTimeTextView;
	private TextView mDurationTextView;
	private TextView mTitle;
	private TextView mTextView;
	private View mSeparator;
	private SeekBar mProgressBar;
	/**
	 * True while the seek thumb is being dragged. While it is set, neither the auto-hide timer nor
	 * onSettingsClosed hides the bars.
	 */
	private boolean mIsProgressTouched;
	/**
	 * Set by a suspend and cleared on resume. While it is set, the completion listener sends no
	 * "ended" event.
	 */
	private boolean mIsSuspend;
	/**
	 * Makes initVideo() run once per loaded player. A suspend resets it so the next load
	 * initializes the view again.
	 */
	private boolean mIsVideoLoaded;
	/**
	 * The bars start visible. Back and settings clicks only act while this is true.
	 */
	private boolean mIsTopBarShowed = true;
	/**
	 * Starts true until play() reads "isLive". Live playback skips the seek, time and subtitle
	 * work and uses the inactivity timer instead.
	 */
	private boolean mIsLive = true;
	private RelativeLayout mTopBar;
	private ImageButton mBackButton;
	private ImageButton mSettingsButton;
	private FrameLayout mVideoFrame;
	private FrameLayout mBottomBarContainer;
	private Context mContext;
	private Handler mHandler;
	private Handler mBarsHandler;
	private Handler mInActivityHandler;
	private Handler mCaptionsHandler;
	private Handler mCapHandler;
	private Handler mMiracastHandler;
	private Handler mBlackoutHandler;
	/**
	 * A value of 0 means the inactivity dialog is never shown, because the check in
	 * mInActivityTimerTask requires a non-zero limit.
	 */
	private int mInActivitySeconds;
	/**
	 * Counts one-second inactivity ticks. Toggling the bars and the inactivity dialog button reset
	 * it to 0.
	 */
	private int mInActivityCounter = 0;
	// One second unless play() is given capIntervalSeconds
	private int mCapIntervalMillis = 1000;
	/**
	 * Counts the one-second ticks of mUpdateTimerTask during which the player was playing. It is
	 * reset by each play() and reported as capDuration.
	 */
	private int mCapDuration = 0;
	/**
	 * Set by the back button, stopPlayer() and playback completion. Once it is set, a suspend no
	 * longer releases the player or sends a suspend event.
	 */
	private boolean mBackButtonClicked = false;
	private ImageView mBlackoutImageView;
	private boolean mIsBlackout;
	/**
	 * Makes the network "ended" event go out at most once. Nothing shown here clears it.
	 */
	private boolean mNetworkOccurred = false;
	/**
	 * Null until the first suspend. When it is non-null, updateContentStreams() re-applies this
	 * audio index instead of choosing the first track listed in audioTracksSS.
	 */
	private Integer audioSelectionBeforeSuspend;
	/**
	 * Start position in milliseconds, taken from "seek" in play(). initVideo() overwrites it with
	 * the last known position after a suspend.
	 */
	private long mSeekPosition;
	/**
	 * Last playback position stored by setProgress(). initVideo() seeks back to it when the player
	 * is rebuilt.
	 */
	private long mPreviousPlayerPosition;
	/**
	 * Tracked only by the bottom bar animation's listener. Both bars share the same duration, so
	 * it covers both. The settings button is ignored while it is true.
	 */
	private boolean areBarsAnimating = false;
	private TouchDelegateComposite touchDelegateComposite;
	/**
	 * Built by updateContentStreams(). Index i here matches entry i in the application's audio
	 * list, which the settings overlay shows.
	 */
	ContentStreamPairAdapter<IMediaStreamAdapter> mAudios;
	/**
	 * Index i here matches entry i in the application's caption list. Entry 0 is always labelled
	 * as the disabled choice.
	 */
	ContentStreamPairAdapter<TextStreamViewModels.ITextSource> mCaptions;
	private MediaDescriptionViewModel mMediaDescriptionViewModel;
	/**
	 * The only caption source currently enabled, or null when no source is enabled.
	 * updateSubtitles() reads text from it.
	 */
	private TextStreamViewModels.ITextSource mSubtitleTextModel = null;
	private static final String TAG = MSPlayerView.class.getSimpleName();
	private AudioManager mAudioManager;
	/**
	 * Makes destroyView() release the player only on its first call.
	 */
	private boolean mIsDestroy = false;
	/**
	 * Settings from the latest play(). updateContentStreams() reads its track display-name arrays.
	 */
	private JSONObject coronaParams;
	/**
	 * Set to "Play", "Pause" or "Stop" at each state change. It is sent as capStatus in every
	 * payload built by createCapData().
	 */
	private String mCapStatus;
	private boolean mIsCapMode = false;
	/**
	 * initVideo() can run again after a suspend, and this flag keeps the settings button's
	 * enlarged touch area from being added twice.
	 */
	private boolean hasExpandTouchForSettingsButton = false;

	public MSPlayerView(Context context) {
		super(context);

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// With attachToRoot true, inflate returns this layout itself, so every lookup through v
		// searches the whole inflated tree.
		View v = inflater.inflate(R.layout.view_ms_player, this, true);

		mVideoFrame = (FrameLayout) v.findViewById(R.id.video_frame_ms);
		mSurfaceView = (SurfaceView) mVideoFrame.findViewById(R.id.surface_view_exo);
		mSubtitiles = (TextView) mVideoFrame.findViewById(R.id.subtitle_ms);
		mSpinner = (ProgressBar) mVideoFrame.findViewById(R.id.progressBar1);
		mPlayButton = (ImageButton) mVideoFrame.findViewById(R.id.playButton);
		mPauseButton = (ImageButton) mVideoFrame.findViewById(R.id.pauseButton);
		mAgeRatingImageView = (ImageView) mVideoFrame.findViewById(R.id.ageratingImageView);
		mBlackoutImageView = (ImageView) v.findViewById(R.id.blackoutImageView);

		mBottomBarContainer = (FrameLayout) v.findViewById(R.id.bottomBarContainer);
		RelativeLayout bottomBar = (RelativeLayout) mBottomBarContainer
				.findViewById(R.id.bottomBar);
		mCurrentTimeTextView = (TextView) bottomBar.findViewById(R.id.currentTime);
		mSeparator = bottomBar.findViewById(R.id.separator);
		mDurationTextView = (TextView) bottomBar.findViewById(R.id.durationTime);
		mProgressBar = (SeekBar) mBottomBarContainer.findViewById(R.id.seekBar);
		mTextView = (TextView) mVideoFrame.findViewById(R.id.debugTextView);

		mTopBar = (RelativeLayout) v.findViewById(R.id.topBar);
		mBackButton = (ImageButton) mTopBar.findViewById(R.id.backButton);
		mTitle = (TextView) mTopBar.findViewById(R.id.title);
		mSettingsButton = (ImageButton) mTopBar.findViewById(R.id.settingButton);
		// Collects the enlarged hit rectangles that expandTouch() adds for the back and settings
		// buttons.
		touchDelegateComposite = new TouchDelegateComposite(mTopBar);

		expandTouch(mBackButton);

		mBackButton.setOnClickListener(this);
		mPlayButton.setOnClickListener(this);
		mPauseButton.setOnClickListener(this);
		mSettingsButton.setOnClickListener(this);

		mContext = context;

		// A tap on the video toggles the bars and restarts the three-second auto-hide countdown.
		mSurfaceView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				toggleControlsVisibility(500);
				hideBarsIfNoTouch();
			}
		});

		mSurfaceHolder = mSurfaceView.getHolder();

		// surfaceCreated() keeps mSurfaceHolder pointing at the live surface that
		// createMediaPlayer() hands to the player.
		mSurfaceHolder.addCallback(this);
		mSurfaceView.setBackgroundColor(Color.BLACK);
		mSurfaceView.setZOrderMediaOverlay(true);

		mProgressBar.setOnSeekBarChangeListener(this);
		// Each timer chain has its own Handler, so removeCallbacksAndMessages(null) cancels one
		// chain without touching the others.
		mHandler = new Handler();
		mCaptionsHandler = new Handler();
		mCapHandler = new Handler();
		mBarsHandler = new Handler();
		mInActivityHandler = new Handler();
		mMiracastHandler = new Handler();
		mBlackoutHandler = new Handler();
		mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);

		CoronaApplication coronaApp = (CoronaApplication) CoronaEnvironment.getCoronaActivity()
				.getApplication();

		// Resets the app-wide selections so a new view starts on caption entry 0, the disabled
		// entry, and on audio entry 0.
		coronaApp.setCaptionSelection(0);
		coronaApp.setAudioSelection(0);

	}

	/**
	 * Runs only on API 17 and later. It sends a "miracast" event whenever the selected live-video
	 * route has a presentation display, which happens at play() and one second after each
	 * buffering end; repeated detections send repeated events.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	private void detectMiracast() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			MediaRouter mediaRouter = (MediaRouter) mContext
					.getSystemService(Context.MEDIA_ROUTER_SERVICE);
			MediaRouter.RouteInfo route = mediaRouter
					.getSelectedRoute(android.media.MediaRouter.ROUTE_TYPE_LIVE_VIDEO);

			if (route != null) {
				Display presentationDisplay = route.getPresentationDisplay();

				if (presentationDisplay != null) {

					sendEvent("player", "miracast", null, null);
				}

			}
		}
	}

	/**
	 * Runs after the next layout pass, when the view's hit rect is known. getHitRect() fills the
	 * rect in parent coordinates, overwriting what locateView returned, and the rect then grows by
	 * 30 px on each side. For example, a 48 px button at (10,10) gets a touch area from (-20,-20)
	 * to (88,88). The shared composite is set again as the parent's delegate on each call.
	 */
	private void expandTouch(final View smallView) {
		final View parent = (View) smallView.getParent();
		parent.post(new Runnable() {
			public void run() {
				final Rect rect = TouchDelegateComposite.locateView(smallView);
				smallView.getHitRect(rect);
				rect.top -= 30;
				rect.left -= 30;
				rect.right += 30;
				rect.bottom += 30;
				touchDelegateComposite
						.addDelegate(new TouchDelegate(rect, smallView));
				parent.setTouchDelegate(touchDelegateComposite);
			}
		});
	}

	/**
	 * Clears everything pending on mBarsHandler before posting, so each call restarts a full
	 * three-second countdown. When it fires, the bars are hidden only if they are still shown and
	 * the seek thumb is not held.
	 */
	private void hideBarsIfNoTouch() {
		mBarsHandler.removeCallbacksAndMessages(null);
		mBarsHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				if (mIsTopBarShowed) {
					if (!mIsProgressTouched) {
						toggleControlsVisibility(500);
					}
				}
			}
		}, 3000);
	}

	/**
	 * Slides both bars in from off-screen to their resting place. For on-demand content, the seek
	 * bar and settings button are made visible first so that they slide in with the bars.
	 * fillAfter keeps the final transform.
	 */
	private void slideToBottom(int duration) {
		if (!mIsLive) {
			mProgressBar.setVisibility(View.VISIBLE);
			mSettingsButton.setVisibility(View.VISIBLE);
		}

		TranslateAnimation topAnimation = new TranslateAnimation(0, 0,
				-mTopBar.getHeight(), 0);
		TranslateAnimation bottomAnimation = new TranslateAnimation(0, 0,
				mBottomBarContainer.getHeight(), 0);
		topAnimation.setDuration(duration);
		topAnimation.setFillAfter(true);
		bottomAnimation.setDuration(duration);
		bottomAnimation.setFillAfter(true);
		mTopBar.startAnimation(topAnimation);
		mBottomBarContainer.startAnimation(bottomAnimation);
		bottomAnimation.setAnimationListener(new AnimationListener() {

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
	 * Slides the bars out by their own heights, and fillAfter keeps them drawn off-screen. View
	 * animations do not move touch areas, so for on-demand content the seek bar and settings
	 * button are set to GONE at the end to stop them catching taps where they were laid out.
	 */
	private void slideToTop(int duration) {
		TranslateAnimation topAnimation = new TranslateAnimation(0, 0, 0,
				-mTopBar.getHeight());
		TranslateAnimation bottomAnimation = new TranslateAnimation(0, 0, 0,
				mBottomBarContainer.getHeight());
		topAnimation.setDuration(duration);
		topAnimation.setFillAfter(true);
		bottomAnimation.setDuration(duration);
		bottomAnimation.setFillAfter(true);
		mTopBar.startAnimation(topAnimation);
		mBottomBarContainer.startAnimation(bottomAnimation);
		bottomAnimation.setAnimationListener(new AnimationListener() {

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
				if (!mIsLive) {
					mProgressBar.setVisibility(View.GONE);
					mSettingsButton.setVisibility(View.GONE);
				}
			}
		});
	}

	/**
	 * Any tap counts as activity, so the inactivity counter restarts. For on-demand content with a
	 * player, the play or pause button fades with the bars, chosen by isPlaying(). The flag flips
	 * at the end without waiting for the animations to finish.
	 */
	private void toggleControlsVisibility(int duration) {
		mInActivityCounter = 0;
		if (!mIsTopBarShowed) {
			slideToBottom(duration);
			if (!mIsLive && mMediaPlayerViewModel != null) {
				if (!mMediaPlayerViewModel.isPlaying()) {
					mPlayButton.animate().setDuration(duration).alpha(1.0f)
							.setListener(new AnimatorListener() {

								@Override
								public void onAnimationStart(Animator animation) {
									// Starting from alpha 0 makes a button that an earlier hide
									// left GONE fade in instead of popping up at full opacity.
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
				if (mMediaPlayerViewModel.isPlaying()) {
					mPauseButton.animate().setDuration(duration).alpha(1.0f)
							.setListener(new AnimatorListener() {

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
			if (!mIsLive && mMediaPlayerViewModel != null) {
				if (!mMediaPlayerViewModel.isPlaying()) {
					mPlayButton.animate().setDuration(duration).alpha(0.0f)
							.setListener(new AnimatorListener() {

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
				if (mMediaPlayerViewModel.isPlaying()) {
					mPauseButton.animate().setDuration(500).alpha(0.0f)
							.setListener(new AnimatorListener() {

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
		mIsTopBarShowed = !mIsTopBarShowed;
	}

	/**
	 * Keys the JSON does not contain keep their values from the previous call, because only
	 * mCapDuration is reset here. A JSONException is only printed, so no player is made and no
	 * error event is sent. Any other exception becomes a "player" "error" event.
	 */
	@SuppressWarnings("deprecation")
	public void play(final String url, final String merchantId,
			final String customData, final String coronaParamsJson) {
		mSpinner.setVisibility(View.VISIBLE);
		Log.e(TAG, coronaParamsJson);
		Log.e(TAG, url);

		try {
			mCapDuration = 0;
			JSONObject coronaParamsJSONObject = new JSONObject(coronaParamsJson);
			coronaParams = coronaParamsJSONObject;

			String title = null;
			if (coronaParamsJSONObject.has("title")) {
				title = coronaParamsJSONObject.getString("title");
				mTitle.setText(title);
			}

			if (coronaParamsJSONObject.has("isLive")) {
				mIsLive = coronaParamsJSONObject.getBoolean("isLive");
			}
			if (coronaParamsJSONObject.has("seek")) {
				// The value is in seconds and is stored in milliseconds; for example, 90 becomes
				// 90000.
				mSeekPosition = (coronaParamsJSONObject.getLong("seek")) * 1000;
			}
			if (coronaParamsJSONObject.has("capIntervalSeconds")) {
				// The seconds are stored as milliseconds. For example, 30 becomes 30000, the
				// delay used by createCapTimer() and mCapTimerTask.
				mCapIntervalMillis = (coronaParamsJSONObject
						.getInt("capIntervalSeconds")) * 1000;
			}
			if (coronaParamsJSONObject.has("inActivitySeconds")) {
				mInActivitySeconds = coronaParamsJSONObject
						.getInt("inActivitySeconds");
			}
			if (coronaParamsJSONObject.has("isCap")) {
				mIsCapMode = coronaParamsJSONObject.getBoolean("isCap");
			}
			// Shown only for on-demand content. A rating of 18 or more uses the 18 badge, and 16,
			// 12 and 7 use their own badges. Any other value, such as 15, falls through to the 0
			// badge.
			if (coronaParamsJSONObject.has("agerating") && mIsLive == false) {
				mAgeRatingImageView.setVisibility(View.VISIBLE);
				int ageRating = coronaParamsJSONObject.getInt("agerating");

				if (ageRating >= 18) {
					mAgeRatingImageView.setBackgroundResource(R.drawable.age_18);
				} else if (ageRating == 16) {
					mAgeRatingImageView.setBackgroundResource(R.drawable.age_16);
				} else if(ageRating == 12) {
					mAgeRatingImageView.setBackgroundResource(R.drawable.age_12);
				} else if(ageRating == 7) {
					mAgeRatingImageView.setBackgroundResource(R.drawable.age_7);
				} else {
					mAgeRatingImageView.setBackgroundResource(R.drawable.age_0);
				}
			}

			detectMiracast();

			// The entry has to exist before createMediaPlayer() reads it. play() only starts
			// playback; initVideo() runs later, when onInfo reports the ready code.
			setContentEntry(title, url, merchantId, customData);
			createMediaPlayer(mContentEntry);
			mMediaPlayerViewModel.play();

		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			// errorCode keeps only the digits of the parsed message; for example, "code 12-34"
			// gives "1234".
			JSONObject jsonCapData = createCapData();

			try {
				String message = ErrorParser.parseException(e);
				jsonCapData.put("message", message);

				if (message != null)
					jsonCapData.put("errorCode", message.replaceAll("\\D+",""));

				jsonCapData.put("playerType", "MS2");
				jsonCapData.put("videoCodec", "SS");
				jsonCapData.put("logcat", CommonUtil.getLogcatString());
				jsonCapData.put("stackTrace", CommonUtil.getStackTraceString(e));
			} catch (JSONException e1) {
				e1.printStackTrace();
			}

			sendEvent("player", "error", jsonCapData, null);

			e.printStackTrace();
		}
	}

	public void destroyView() {
		if (!mIsDestroy) {
			mIsDestroy = true;
			releasePlayer();
		}
	}

	private void resumeView() {
		if(mMediaPlayerViewModel != null) {
			mMediaPlayerViewModel.play();
		}
	}

	private void pauseView() {
		if(mMediaPlayerViewModel != null) {
			mMediaPlayerViewModel.pause();
		}
	}

	/**
	 * A JSONException raised while sending is printed and dropped, so callers never see it.
	 */
	private void sendEvent(String type, String event,
			JSONObject jsonObject, String extra) {
		try {
			CoronaUtils.sendEvent(CoronaEnvironment.getCoronaActivity(), type, event,
					jsonObject, extra);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Does nothing unless cap mode is on. Otherwise it cancels any pending report, so the interval
	 * starts again from this call, whether that is the first load or a play or pause press.
	 */
	private void createCapTimer() {
		if (mIsCapMode) {
			mCapHandler.removeCallbacksAndMessages(null);
			mCapHandler.postDelayed(mCapTimerTask, mCapIntervalMillis);
		}
	}

	/**
	 * Runs once per player load and starts the progress and subtitle chains and the auto-hide
	 * timer. On-demand content loads the track lists, restores the caption choice, shows the
	 * timeline controls and seeks. Live content starts the inactivity counter instead. The "ready"
	 * event and the cap timer follow in both cases.
	 */
	private void initVideo() {
		if (!mIsVideoLoaded) {
			mSurfaceView.setBackgroundColor(Color.TRANSPARENT);
			mHandler.postDelayed(mUpdateTimerTask, 1000);
			mCaptionsHandler.postDelayed(mUpdateSubtitlesTask, 200);
			hideBarsIfNoTouch();

			if (!mIsLive) {
				mMediaDescriptionViewModel = mMediaPlayerViewModel.getMPDViewModel();
				updateContentStreams();

				CoronaApplication coronaApp = (CoronaApplication) CoronaEnvironment
						.getCoronaActivity().getApplication();

				selectCaption(coronaApp.getCaptionSelection());
				mCurrentTimeTextView.setVisibility(View.VISIBLE);
				mSeparator.setVisibility(View.VISIBLE);
				mDurationTextView.setVisibility(View.VISIBLE);
				mPauseButton.setVisibility(View.VISIBLE);
				mProgressBar.setVisibility(View.VISIBLE);
				mSettingsButton.setVisibility(View.VISIBLE);
				if (!hasExpandTouchForSettingsButton) {
					hasExpandTouchForSettingsButton = true;
					expandTouch(mSettingsButton);
				}
				// After a suspend, playback resumes from the last recorded position rather than
				// from the "seek" value.
				if (mPreviousPlayerPosition > 0) {
					mSeekPosition = mPreviousPlayerPosition;
				}
				try {
					mMediaPlayerViewModel.seekTo((int) mSeekPosition);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The current-time label shows the seek target, because the player may not have
				// reached it yet.
				String current_time = PlayerUtils.getTimeFormat(mSeekPosition);
				String duration = PlayerUtils.getTimeFormat(mMediaPlayerViewModel.getDuration());
				mCurrentTimeTextView.setText(current_time);
				mDurationTextView.setText(duration);

			} else {
				mInActivityCounter = 0;
				mInActivityHandler.postDelayed(mInActivityTimerTask, 1000);
			}

			mTextView.setText("ONREADY");
			mCapStatus = "Play";
			JSONObject jsonCapData = createCapData();

			sendEvent("player", "ready", jsonCapData, null);

			createCapTimer();
			mIsVideoLoaded = true;
		}
	}

	/**
	 * The previous source is disabled before the new one is enabled, so at most one caption source
	 * is active. A failure, such as an index past the list or no caption list yet, posts a
	 * "nativeAlert" with a fixed message. Because the lookup comes first, the old caption stays on
	 * when it fails.
	 */
	private void selectCaption(int index) {
		if (mCaptions == null)
			return;

		Log.e("selectCaption", "selectCaption");

		try {
			TextStreamViewModels.ITextSource textSource = mCaptions.getContent().get(index).second;

			if (mSubtitleTextModel != null) {
				mSubtitleTextModel.DisableSource();
				mSubtitleTextModel = null;
			}

			if (textSource != null) {
				textSource.EnableSource();
				mSubtitleTextModel = textSource;
			}
		} catch (Exception e) {
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("message", "Wystąpił problem podczas wczytywania napisów");
			} catch (JSONException e1) {
				e1.printStackTrace();
			}

			sendEvent("nativeAlert", null, jsonObject, null);
		}
	}

	/**
	 * If the chosen track is not already selected, only that index is flagged to be selected and
	 * the change is committed once. An error, such as no audio list yet or a bad index, posts a
	 * "nativeAlert" instead.
	 */
	private void selectAudioTrack(int index) {
		try {
			boolean currentlySelected = mAudios.getContent().get(index).second.isCurrentlySelected();

			if (!currentlySelected) {
				for (int i = 0; i < mAudios.getContent().size(); i++) {
					if (i == index)
						mAudios.getContent().get(i).second.setShouldBeSelected(true);
					else
						mAudios.getContent().get(i).second.setShouldBeSelected(false);
				}

				mMediaDescriptionViewModel.commitAVStreamChanges();
			}
		} catch (Exception e) {
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("message", "Wystąpił problem podczas wczytywania ścieżki audio");
			} catch (JSONException e1) {
				e1.printStackTrace();
			}

			sendEvent("nativeAlert", null, jsonObject, null);
		}
	}

	/**
	 * Rebuilds both adapters and clears and refills the application's lists, so that list
	 * positions match adapter indices. Display names come from the "captionsTracksSS" and
	 * "audioTracksSS" arrays by matching "name". A track with no match falls back to
	 * getCaptionsTrackName() or getAudioTrackName().
	 */
	private void updateContentStreams() {
		boolean foundAudio;
		Log.e(TAG, "updatecontentstream");
        MediaDescriptionViewModel.ContentStreams contentStreams = mMediaDescriptionViewModel.getContentStreams();

        mCaptions  = new ContentStreamPairAdapter<>(contentStreams.textStreams);
        mAudios    = new ContentStreamPairAdapter<>(contentStreams.audioStreams);

        CoronaApplication coronaApp = (CoronaApplication) CoronaEnvironment
        		.getCoronaActivity().getApplication();

        coronaApp.getCaptionList().clear();
		coronaApp.getAudioList().clear();

		for (int i = 0; i < mCaptions.getContent().size(); i++) {
			// Caption entry 0 always gets the disabled label, whatever the stream is called.
			if (i == 0) {
				coronaApp.getCaptionList().add(mContext.getString(R.string.disabled));
			} else {
				String name = mCaptions.getContent().get(i).first;

				try {
					boolean foundCaption = false;

					if (coronaParams.has("captionsTracksSS")) {
						JSONArray captionsJsonArray = coronaParams.getJSONArray("captionsTracksSS");

						for (int j = 0; j < captionsJsonArray.length(); j++) {
							JSONObject captionJsonObject = captionsJsonArray.getJSONObject(j);

							String nameJson = captionJsonObject.getString("name");

							if (nameJson.equals(name)) {
								String displayNameJson = captionJsonObject.getString("displayName");
								coronaApp.getCaptionList().add(displayNameJson);
								foundCaption = true;
								break;
							}
						}

						if (!foundCaption) {
							coronaApp.getCaptionList().add(getCaptionsTrackName(name));
						}
					} else {
						coronaApp.getCaptionList().add(getCaptionsTrackName(name));
					}
				} catch(JSONException e) {
					e.printStackTrace();
				}
			}
		}
		foundAudio = false;
		for (int i = 0; i < mAudios.getContent().size(); i++) {
			String name = mAudios.getContent().get(i).first;

			try {
				boolean foundAudioJson = false;

				if (coronaParams.has("audioTracksSS")) {
					JSONArray audiosJsonArray = coronaParams.getJSONArray("audioTracksSS");

					for (int j = 0; j < audiosJsonArray.length(); j++) {
						JSONObject audioJsonObject = audiosJsonArray.getJSONObject(j);
						String nameJson = audioJsonObject.getString("name");

						// On a first load, the first entry of audioTracksSS names the preferred
						// track, and its position k among the streams is applied when k is not 0.
						// foundAudio limits this to one try per call, even when nothing matches.
						// For example, with the first JSON name "pol" and streams ["eng","pol"], k
						// is 1 and track 1 is selected.
						if (audioSelectionBeforeSuspend == null && !foundAudio) {
							if (j == 0) {
								foundAudio = true;
								for (int k = 0; k < mAudios.getContent().size(); k++) {
									String nameMediaTracks = mAudios.getContent().get(k).first;
									Log.i("mag", "iteracja "+k+", szukane name: "+nameJson+", name dla tej iteracji: "+nameMediaTracks);
									if (nameJson.equals(nameMediaTracks)) {
										Log.i("mag", "pierwsza sciezka z media track ma w manifescie index: "+k);
										if (k != 0) {
											coronaApp.setAudioSelection(k);
											selectAudioTrack(k);
										}
										break;
									}
								}
							}
						}

						if (nameJson.equals(name)) {
							String displayNameJson = audioJsonObject.getString("displayName");
							coronaApp.getAudioList().add(displayNameJson);
							foundAudioJson = true;
							break;
						}
					}

					if (!foundAudioJson) {
						coronaApp.getAudioList().add(getAudioTrackName(name));
					}
				} else {
					coronaApp.getAudioList().add(getAudioTrackName(name));
				}

				// After a suspend, the saved index is applied again on every pass of this loop.
				if (audioSelectionBeforeSuspend != null) {
					Log.e(TAG, Integer.toString(audioSelectionBeforeSuspend));
					coronaApp.setAudioSelection(audioSelectionBeforeSuspend);
					selectAudioTrack(audioSelectionBeforeSuspend);

				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Checks substrings in a fixed order and the first match wins. A name containing both "eng"
	 * and "es" takes the "eng" branch. Names with none of them keep the default label.
	 */
	private String getAudioTrackName(String audioName) {
		String name = "Oryginalny";

		if (audioName.contains("eng")) {
			name = "Angielski";
		} else if (audioName.contains("pol")) {
			name = "Polski";
		} else if (audioName.contains("es")) {
			name = "Hiszpański";
		}

		return name;
	}

	/**
	 * The order is "pld" or "pol", then "qad", "eng" and "es", so a name with several of these
	 * takes the earliest branch.
	 */
	private String getCaptionsTrackName(String captionName) {
		String name = "Napisy";

		if (captionName.contains("pld") || captionName.contains("pol")) {
			name = "Polski";
		} else if (captionName.contains("qad")) {
			name = "Dla Niesłyszących";
		}else if (captionName.contains("eng")) {
			name = "Angielski";
		} else if (captionName.contains("es")) {
			name = "Hiszpański";
		}

		return name;
	}

	/**
	 * Asks the enabled source for the text at the current position in milliseconds. Empty or null
	 * text hides the subtitle view. Text starting with "http" is rendered with Html.fromHtml, and
	 * any other text is trimmed and shown as plain text.
	 */
	private void updateSubtitles() {
		long currentPosition = mMediaPlayerViewModel.getCurrentPosition();

		if (mSubtitleTextModel != null && mSubtitiles != null) {
			Log.e("setProgress", "setProgress");
			String subtitle = mSubtitleTextModel.GetTextForTime(currentPosition);

			if (subtitle == null || subtitle.isEmpty()) {
				mSubtitiles.setVisibility(View.INVISIBLE);
				return;
			}

			if (subtitle.startsWith("http")) {
				Log.e("setProgress", "setProgress1");
				mSubtitiles.setVisibility(View.VISIBLE);
				mSubtitiles.setText(Html.fromHtml(subtitle));
			} else {
				Log.e("setProgress", "setProgress2    " + subtitle);
				mSubtitiles.setVisibility(View.VISIBLE);
				mSubtitiles.setText(subtitle.trim());
			}
		} else if(mSubtitiles != null) {
			Log.e("setProgress", "setProgress3");
			mSubtitiles.setVisibility(View.INVISIBLE);
		} else {
			Log.e("setProgress", "setProgress null subtitiles");
		}
	}

	/**
	 * The seek bar is used as a 0 to 100 percent scale here and in onStopTrackingTouch(). Integer
	 * division gives the percentage; for example, 45000 ms of 180000 ms gives 25. The position is
	 * also stored so that a rebuilt player can resume from it.
	 */
	private void setProgress() {
		if (mMediaPlayerViewModel == null || mIsLive)
			return;

		long currentPosition = mMediaPlayerViewModel.getCurrentPosition();
		mPreviousPlayerPosition = mMediaPlayerViewModel.getCurrentPosition();
		long totalDuration = mMediaPlayerViewModel.getDuration();
		String current_time = PlayerUtils.getTimeFormat(currentPosition);

		mCurrentTimeTextView.setText(current_time);
		int progress = new BigDecimal((currentPosition * 100L)
				/ totalDuration).intValueExact();
		mProgressBar.setProgress(progress);
	}

	/**
	 * progress is -1 for live content, 0 when there is no player, and otherwise whole seconds
	 * rounded down; for example, 61999 ms gives 61.0.
	 */
	private JSONObject createCapData() {
		JSONObject jsonCapData = new JSONObject();
		try {
			double progress;
			if (mIsLive) {
				progress = -1.0;
			} else {
				if (mMediaPlayerViewModel == null) {
					progress = 0.0;
				} else {
					progress = Math
							.floor(mMediaPlayerViewModel.getCurrentPosition() * 0.001);
				}
			}
			jsonCapData.put("progress", progress);
			jsonCapData.put("capDuration", mCapDuration);
			jsonCapData.put("isLive", mIsLive);
			jsonCapData.put("capStatus", mCapStatus);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return jsonCapData;
	}

	/**
	 * Clears the surface before releasing the player. Setting the field to null makes every later
	 * player check in this class treat the view as stopped.
	 */
	private void releasePlayer() {
		if (mMediaPlayerViewModel != null) {
			mMediaPlayerViewModel.clearSurface();
			mMediaPlayerViewModel.release();
			mMediaPlayerViewModel = null;
		}
	}

	/**
	 * Loads the image at the default display's size with a center crop. Muting waits 100 ms in
	 * mBlackoutTimerTask.
	 */
	public void showBlackout(String imageUrl) {
		Log.e("blackout", imageUrl);

		mIsBlackout = true;
		Display display = CoronaEnvironment.getCoronaActivity().getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		int width = size.x;
		int height = size.y;

		mBlackoutImageView.setVisibility(View.VISIBLE);

		Picasso
				.with(mContext)
				.load(imageUrl)
				.resize(width, height)
				.centerCrop()
				.into(mBlackoutImageView);

		mBlackoutHandler.postDelayed(mBlackoutTimerTask, 100);
	}

	/**
	 * Cancels a pending mute, then runs the task directly with the flag already false so that it
	 * unmutes the music stream.
	 */
	public void hideBlackout() {
		mIsBlackout = false;
		mBlackoutImageView.setVisibility(View.GONE);
		mBlackoutHandler.removeCallbacksAndMessages(null);
		mBlackoutTimerTask.run();
	}

	/**
	 * Does not release the player. It marks the view as stopped, so a later suspend leaves the
	 * player alone, and sends a "stop" event.
	 */
	public void stopPlayer() {
		if(mSurfaceView != null) {
			mSurfaceView.setBackgroundColor(Color.BLACK);
		}
		mBackButtonClicked = true;
		mCapStatus = "Stop";

		JSONObject jsonCapData = createCapData();
		sendEvent("player", "stop", jsonCapData, null);
	}

	public void updateTitle(String name) {
		if(mTitle != null && name != null) {
			mTitle.setText(name);
		}
	}

	/**
	 * Reuses an existing entry by replacing its title, URL and license request details. The title
	 * is null when the JSON had no "title".
	 */
	private void setContentEntry(String title, String url,
			String merchantId, String customData) {
		if (mContentEntry != null) {
			mContentEntry.setTitle(title);
			mContentEntry.setUrl(url);

			LicenseRequestInformation licenseRequestInfo = new ContentEntry.LicenseRequestInformation( merchantId, customData);
			mContentEntry.setLicenseRequestInfo(licenseRequestInfo);

		} else {
			LicenseRequestInformation licenseRequestInfo = new ContentEntry.LicenseRequestInformation( merchantId, customData);
			mContentEntry = new ContentEntry(title, url, ContentType.VIDEO,licenseRequestInfo);
		}
	}

	/**
	 * Any previous player is released first. The surface is hidden for audio-only entries.
	 */
	private void createMediaPlayer(ContentEntry entry) throws Exception {
		Log.e("createMediaPlayer", "createMediaPlayer");

		releasePlayer();

		mSurfaceView
				.setVisibility(entry.getContentType() == ContentType.AUDIO ? View.GONE : View.VISIBLE);

		mMediaPlayerViewModel = new MediaPlayerViewModel( CoronaEnvironment.getCoronaActivity(),entry,
												 mSurfaceHolder,
					new OnErrorListener() {

						@Override
						public boolean onError(IPRMediaPlayerAdapter player,
											   int what, int extra) {

							// With no network, a single "network" "ended" event is sent for the
							// life of this view. With a network, a "player" "error" event carries
							// the parsed message, its digits as errorCode, the log output, and
							// what and extra in place of a stack trace.
							JSONObject jsonCapData = new JSONObject();

							try {
								if (!PlayerUtils.isNetworkConnection(mContext)) {
									if(!mNetworkOccurred) {
										jsonCapData.put("connectivity", false);
										sendEvent("network", "ended", jsonCapData, null);
										mNetworkOccurred = true;
									}
								} else {
									String message = ErrorParser.parse(extra);
									jsonCapData.put("message", message);

									if (message != null)
										jsonCapData.put("errorCode", message.replaceAll("\\D+",""));

									jsonCapData.put("playerType", "MS2");
									jsonCapData.put("videoCodec", "SS");
									jsonCapData.put("logcat", CommonUtil.getLogcatString());
									jsonCapData.put("stackTrace", "what: " + Integer.toString(what) + "\n" + "extra: " + Integer.toString(extra));
									sendEvent("player", "error", jsonCapData, null);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}

							return false;
						}
					},
					new OnCompletionListener() {

						@Override
						public void onCompletion(
								IPRMediaPlayerAdapter player) {
							// Completion always marks the view as stopped. The "ended" event is
							// sent only with a player, no suspend, on-demand content and a
							// network. showRelated is added only when the position has reached the
							// duration, so playback that ends early sends no such key.
							mTextView.setText("ONENDED");

							mBackButtonClicked = true;
							mCapStatus = "Stop";

							JSONObject jsonCapData = createCapData();

							try {
								if (mMediaPlayerViewModel != null
										&& !mIsSuspend && !mIsLive && PlayerUtils
										.isNetworkConnection(mContext)) {

									long currentPos = mMediaPlayerViewModel.getCurrentPosition();
									long duration = mMediaPlayerViewModel.getDuration();

									if(currentPos >= duration) {
										if (mIsCapMode) {
											jsonCapData.put("showRelated", true);
										} else {
											jsonCapData.put("showRelated", false);
										}
									}
									sendEvent("player", "ended", jsonCapData, null);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					},
					new OnSeekCompleteListener() {

						@Override
						public void onSeekComplete(IPRMediaPlayerAdapter player) {

						}
					},
					new OnInfoListener() {

						@Override
						public boolean onInfo(IPRMediaPlayerAdapter player,
								int what, int extra) {
							Log.e(TAG, "ONINFOLISTENER " + String.valueOf(what));

							// Buffering end removes the pending progress, subtitle and Miracast
							// tasks before posting them again, so at most one of each is queued.
							switch (what) {
							case MediaPlayer.MEDIA_INFO_BUFFERING_START:
								mSpinner.setVisibility(View.VISIBLE);
								break;
							case MediaPlayer.MEDIA_INFO_BUFFERING_END:
								mSpinner.setVisibility(View.GONE);
								mHandler.removeCallbacksAndMessages(null);
								mHandler.postDelayed(mUpdateTimerTask, 1000);
								mCaptionsHandler.removeCallbacksAndMessages(null);
								mCaptionsHandler.postDelayed(mUpdateSubtitlesTask, 200);
								mMiracastHandler.removeCallbacksAndMessages(null);
								mMiracastHandler.postDelayed(mMiracastTimer, 1000);
								break;
							case 900: // player reports the video as ready
								mSpinner.setVisibility(View.GONE);
								initVideo();
								break;
							case MediaPlayer.MEDIA_INFO_UNKNOWN:
							default:
								break;
							}

							return false;
						}
					});
	}

	/**
	 * Ticks every second. While playing it counts cap time, updates progress and sends "playing".
	 * While paused it sends "pause" each second. The chain stops for good once the player is null,
	 * and removing callbacks before reposting keeps only one instance pending.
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

			mHandler.removeCallbacksAndMessages(null);
			mHandler.postDelayed(this, 1000);
		}
	};

	private Runnable mUpdateSubtitlesTask = new Runnable() {
		public void run() {
			if (mMediaPlayerViewModel == null || mIsLive) {
				return;
			}

			if (mMediaPlayerViewModel.isPlaying()) {
				updateSubtitles();
			}

			// This runs every 200 ms. The chain stops for good once the player is null or the
			// content is live. BUFFERING_END, initVideo() and the seek bar start it again.
			mCaptionsHandler.postDelayed(this, 200);
		}
	};

	/**
	 * Sends a cap report each interval until a suspend or detach cancels it, or createCapTimer()
	 * restarts it.
	 */
	private Runnable mCapTimerTask = new Runnable() {
		public void run() {
			JSONObject jsonCapData = createCapData();

			sendEvent("cap", "ended", jsonCapData, null);
			Log.e("captimer", "captimer");
			mCapHandler.postDelayed(this, mCapIntervalMillis);
		}
	};

	/**
	 * Counts seconds without activity. When the limit is reached it shows the dialog and stops
	 * posting; onButtonInactivityClick() then stops the player or restarts the count. For example,
	 * with 300 the dialog appears after 300 ticks. With 0 it keeps ticking and never shows the
	 * dialog.
	 */
	private Runnable mInActivityTimerTask = new Runnable() {
		public void run() {
			mInActivityCounter++;
			Log.e("mInActivitySeconds", String.valueOf(mInActivitySeconds) + "       " + String.valueOf(mInActivityCounter));
			if (mInActivityCounter >= mInActivitySeconds && mInActivitySeconds != 0) {
				PlayerUtils.createInActivityDialog(MSPlayerView.this, mInActivitySeconds);
			} else {
				mInActivityHandler.postDelayed(this, 1000);
			}
		}
	};

	private Runnable mBlackoutTimerTask = new Runnable() {
		public void run() {
			// This runs 100 ms after showBlackout(), and from hideBlackout(), which unmutes the
			// stream. If hideBlackout() runs first, the pending run is removed.
			if(mIsBlackout) {
				mAudioManager.setStreamMute(AudioManager.STREAM_MUSIC, true);
			} else {
				mAudioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
			}
		}
	};

	/**
	 * Checks once per post; buffering end posts it again.
	 */
	private Runnable mMiracastTimer = new Runnable() {
		public void run() {
			detectMiracast();
		}
	};

	/**
	 * Cancels every timer chain but does not release the player, which destroyView() does.
	 */
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();

		if(mBarsHandler != null) mBarsHandler.removeCallbacksAndMessages(null);
		if(mInActivityHandler != null) mInActivityHandler.removeCallbacksAndMessages(null);
		if(mHandler != null) mHandler.removeCallbacksAndMessages(null);
		if(mCaptionsHandler != null) mCaptionsHandler.removeCallbacksAndMessages(null);
		if(mCapHandler != null) mCapHandler.removeCallbacksAndMessages(null);
		if(mBlackoutHandler != null) mBlackoutHandler.removeCallbacksAndMessages(null);
		// A blackout still shown is hidden, which unmutes the stream it muted.
		if(mIsBlackout) hideBlackout();
		if(mMiracastHandler != null) mMiracastHandler.removeCallbacksAndMessages(null);

	}

	/**
	 * On a suspend, unless the user already stopped playback: stops the inactivity and cap timers,
	 * sends "suspend", keeps the audio choice, switches to caption entry 0, releases the player
	 * and drops the holder. On a resume after a suspend, only the spinner is shown, until a new
	 * player is created.
	 */
	private void onApplicationStateChanged(int stateVisibility) {
		if (stateVisibility == View.GONE) {
			if(!mBackButtonClicked && mMediaPlayerViewModel != null) {
				mInActivityHandler.removeCallbacksAndMessages(null);
				mCapStatus = "Stop";

				JSONObject jsonCapData = createCapData();
				Log.i("captest", "!!!!!!!!!!!!!!!send stop on suspend");
				sendEvent("player", "suspend", jsonCapData, null);
				mCapHandler.removeCallbacksAndMessages(null);

				CoronaApplication coronaApp = (CoronaApplication) CoronaEnvironment.getCoronaActivity()
						.getApplication();

				audioSelectionBeforeSuspend = coronaApp.getAudioSelection();
				if (mMediaPlayerViewModel != null) {
					selectCaption(0);
					releasePlayer();
				}
				mSurfaceHolder = null;
				mIsSuspend = true;
				mIsVideoLoaded = false;
			}
		} else if (stateVisibility == View.VISIBLE && mIsSuspend) {
			mSpinner.setVisibility(View.VISIBLE);
			mIsSuspend = false;
		}
	}

	/**
	 * On resume, the holder is fetched again from the surface view, since a suspend set it to
	 * null.
	 */
	public void onSystemEvent(String eventName) {
		if (eventName.equals("applicationSuspend")) {
			onApplicationStateChanged(View.GONE);
		} else if (eventName.equals("applicationResume")) {
			if (mSurfaceHolder == null) {
				mSurfaceHolder = mSurfaceView.getHolder();
			}
			onApplicationStateChanged(View.VISIBLE);
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		Log.e("surfacecreated", "surfacecreated");
		mSurfaceHolder = holder;

	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		Log.e("surfaceDestroyed", "surfaceDestroyed");
	}

	/**
	 * Back acts only while the bars are shown, because the hidden back button still takes taps at
	 * its laid-out position. Play and pause swap the two buttons, send a button event and restart
	 * the cap interval. Settings opens the overlay only when the bars are fully shown, and it
	 * cancels auto-hide so the bars stay up until onSettingsClosed().
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backButton:
			if (mIsTopBarShowed) {
				if(mSurfaceView != null) {
					mSurfaceView.setBackgroundColor(Color.BLACK);
				}
				mBackButtonClicked = true;
				mCapStatus = "Stop";

				JSONObject jsonCapData = createCapData();
				sendEvent("btn_exit", "ended", jsonCapData, null);
			}
			break;
		case R.id.pauseButton:
			mPauseButton.setVisibility(View.GONE);
			mPlayButton.setVisibility(View.VISIBLE);
			// pauseView and resumeView allow for no player, as after a suspend
			pauseView();
			mCapStatus = "Pause";

			JSONObject jsonCapDataPause = createCapData();
			sendEvent("btn_pause", "ended", jsonCapDataPause, null);

			createCapTimer();
			break;
		case R.id.playButton:
			Log.e("button play", "button");
			mPlayButton.setVisibility(View.GONE);
			mPauseButton.setVisibility(View.VISIBLE);
			resumeView();
			mCapStatus = "Play";

			JSONObject jsonCapDataPlay = createCapData();
			sendEvent("btn_play", "ended", jsonCapDataPlay, null);

			createCapTimer();
			break;
		case R.id.settingButton:
			if (!areBarsAnimating && mIsTopBarShowed) {
				mBarsHandler.removeCallbacksAndMessages(null);
				CaptionAudioView captionAudioView = new CaptionAudioView(
						mContext, mTitle.getText().toString(), MSPlayerView.this);
				MSPlayerView.this.addView(captionAudioView);
			}
			break;
		}

	}

	/**
	 * true stops the player. false restarts the inactivity count from zero, one second later.
	 */
	@Override
	public void onButtonInactivityClick(boolean show) {
		Log.e("aaaaaaa", "Aaaaaaaa");
		mInActivityCounter = 0;
		if (show) {
			stopPlayer();
		} else {
			mInActivityHandler.removeCallbacksAndMessages(null);
			mInActivityHandler.postDelayed(mInActivityTimerTask, 1000);
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		// The progress and subtitle timers stop while the thumb is dragged, so they cannot
		// overwrite it; releasing it starts them again. The flag also blocks the bars from
		// auto-hiding.
		mHandler.removeCallbacksAndMessages(null);
		mCaptionsHandler.removeCallbacksAndMessages(null);
		mIsProgressTouched = true;
	}

	/**
	 * The target is the duration times the percentage over 100; for example, 40 of 200000 ms gives
	 * 80000 ms. The one-second and subtitle chains are then posted again.
	 */
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		mIsProgressTouched = false;
		hideBarsIfNoTouch();
		// A suspend leaves no player until the next play()
		if (mMediaPlayerViewModel == null) {
			return;
		}

		int currentProgress = seekBar.getProgress();
		int seekPosition = (int) ((mMediaPlayerViewModel.getDuration() * currentProgress) * 0.01);

		try {
			mMediaPlayerViewModel.seekTo(seekPosition);
		} catch (Exception e) {
			e.printStackTrace();
		}

		mTextView.setText("ONSEEKING");
		sendEvent("player", "seeking", null, null);
		mHandler.postDelayed(mUpdateTimerTask, 1000);
		mCaptionsHandler.removeCallbacksAndMessages(null);
		mCaptionsHandler.postDelayed(mUpdateSubtitlesTask, 200);
	}

	/**
	 * The index is a position in the caption list shown by the settings overlay, which matches
	 * mCaptions.
	 */
	@Override
	public void onCaptionSelected(int index) {
		selectCaption(index);

	}

	/**
	 * The index is a position in the audio list, which matches mAudios.
	 */
	@Override
	public void onAudioSelected(int index) {
		selectAudioTrack(index);
	}

	/**
	 * Hides the bars unless the seek thumb is held, since opening settings cancelled the auto-hide
	 * timer.
	 */
	@Override
	public void onSettingsClosed() {
		sendEvent("settingsView", "closed", null, null);

		if (mIsTopBarShowed && !mIsProgressTouched) {
			toggleControlsVisibility(500);
		}
	}

	@Override
	public void onQualitySelected(int index) {

	}

	/**
	 * Progress changes are read only when the drag ends, in onStopTrackingTouch().
	 */
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {

	}

}
