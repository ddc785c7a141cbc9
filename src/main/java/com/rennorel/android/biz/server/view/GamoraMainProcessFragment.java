/*
 * Runs the live dance-session screen: it plays the course video, mirrors playback progress, and
 * turns event-bus score and skeleton messages into on-screen feedback such as score, stars, combo,
 * a combo bar with a full-bar burst, dancer markers, hit labels, a no-body tip and a kcal wave.
 * onCreate registers for events and onDestroy unregisters, while onViewCreated binds views,
 * derives the combo and score targets from the current course, starts the video and starts a 500
 * ms kcal ticker. Score events run showScore, showStatus, showWLQK, showDancer and showCombo in
 * that order, and these share counters such as curStar, lastComboCount and curDancerIndex that
 * only move forward. onDestroyView stops the ticker and releases the player before the views go
 * away.
 */
package com.rennorel.android.biz.server.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.IntEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.rennorel.android.BizApplication;
import com.rennorel.android.R;
import com.rennorel.android.biz.course.accompany.page.YSBSMainFragment;
import com.rennorel.android.biz.course.accompany.service.YSBSCourseService;
import com.rennorel.android.biz.course.discipline.KcalCalculateManager;
import com.rennorel.android.biz.course.model.CourseModel;
import com.rennorel.android.biz.course.model.YSJDGrooveModel;
import com.rennorel.android.biz.course.view.SkeletonViewV3;
import com.rennorel.android.biz.login.LoginController;
import com.rennorel.android.biz.server.LocalHttpServer;
import com.rennorel.android.biz.server.controller.PlayerController;
import com.rennorel.android.biz.server.model.WSGrooveModel;
import com.rennorel.android.common.CommonFactory;
import com.rennorel.android.common.EventBusEvents;
import com.rennorel.android.core.DateHelper;
import com.rennorel.android.core.DisplayUtils;
import com.rennorel.android.core.EventBusManager;
import com.rennorel.android.core.ImageManager;
import com.rennorel.android.core.MediaPlayerHelper;
import com.rennorel.android.core.NetworkManager;
import com.rennorel.android.core.ObjectHelper;
import com.rennorel.android.core.UIHandler;
import com.rennorel.android.core.http.BaseModel;
import com.rennorel.android.core.http.RequestListener;
import com.rennorel.android.http.BizCommonFieldMap;
import com.rennorel.android.http.BizRequest;
import com.rennorel.android.skeleton.OriginalSkeletonModel;
import com.rennorel.android.thirdparty.gsy.BizGSYVideoPlayer;
import com.rennorel.android.thirdparty.gsy.GSYManager;
import com.rennorel.android.thirdparty.log.AliLogManager;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.shuyu.gsyvideoplayer.GSYVideoManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import me.xfans.lib.voicewaveview.VoiceWaveView;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Extends YSBSMainFragment, supplying the layout through getLayoutId and overriding handleTimeline
 * so each accepted playback position also reaches LocalHttpServer and the progress views.
 */
public class GamoraMainProcessFragment extends YSBSMainFragment {

	private static final String TAG = "GamoraMainProcessFragment";

	/**
	 * Lower bounds, as fractions of fullMarksScore, of the five star bands used by
	 * showStarByPercent; for example 0.45 lies in [0.4, 0.6) and earns star 3, and anything below
	 * 0.1 earns none.
	 */
	private static final float DEF_STAGE_ONE = 0.1f;
	private static final float DEF_STAGE_TWO = 0.2f;
	private static final float DEF_STAGE_THREE = 0.4f;
	private static final float DEF_STAGE_FOUR = 0.6f;
	private static final float DEF_STAGE_FIVE = 0.8f;

	private View rootView;

	private BizGSYVideoPlayer bizGSYVideoPlayer;

	private ProgressBar pbDance;
	private TextView tvCountDown;
	private ImageView ivDancer;
	private TextView tvScore;
	private TextView tvKcal;
	private ImageView ivNoBody;

	private View vScore;
	private TextView tvScoreTitle;
	private TextView tvKcalTitle;

	private View vScoreContainer;

	private ImageView ivStar0;
	private ImageView ivStar1;
    private ImageView ivStar2;
    private ImageView ivStar3;
    private ImageView ivStar4;

	private TextView tvCombo;
	private ProgressBar pbWLQK;
	private View vSkeletonWLQKBg;

	private ImageView ivWLQKA;
	private ImageView ivWLQKB;
	private View vWLQK;

	/**
	 * Last position passed on to handleTimeline; only strictly larger positions are forwarded, so
	 * the progress bar never moves backwards.
	 */
	private long lastCurrentPos = 0;

	private LoadingVideoView loadingView;
	private GSYManager gsyManager;
	/**
	 * Makes the completion handler run once even if the player reports completion more than once.
	 */
	private boolean isVideoCompleted;
	/**
	 * Wall-clock milliseconds of the last frame with a complete body; 0 means no body seen yet,
	 * which keeps the no-body tip hidden at the start.
	 */
	private long lastHasBodyTime;
	private RelativeLayout vStatusContainer;
	private CountDownTimer countDownText;
	private SkeletonViewV3 skeletonView;
	/**
	 * When true, skeleton events are dropped as soon as they arrive.
	 */
	private boolean isHandleSkeletonEvent;
	/**
	 * Set while the no-body tip is fading out, so hideTips does not stack a second fade on the
	 * same view.
	 */
	private boolean isNoBodyHiding;
	/**
	 * Kcal total seen at the previous ticker run; each tick measures its gain against this value.
	 */
	private double lastTotalKcal;

	/**
	 * Marker views on the progress track, in the same order as dancerIndexList; curDancerIndex
	 * points at the next one to recolor.
	 */
	private List<ImageView> ivDancerIconList = new ArrayList<>();
	private ScheduledExecutorService scheduledExecutorService;
	private int timeoutScheduledCount;
	private Gson gson = new Gson();
	/**
	 * Single-thread scheduler for the kcal ticker; stopExecutorService shuts it down and nulls it,
	 * and onViewCreated rebuilds it when it finds null.
	 */
	private ScheduledExecutorService kcalThreadPool = Executors.newScheduledThreadPool(1);
	private Random random = new Random();
	/**
	 * Groove indices flagged isDancer, in course order, filled once in onViewCreated.
	 */
	private List<Integer> dancerIndexList = new ArrayList<>();
	/**
	 * True while the dancer pop animation plays; during that time showDancer returns at once, so
	 * marker updates for those events are skipped too.
	 */
	private boolean isDancerShowing;
	private int curDancerIndex;

	/**
	 * Combo needed to fire the full-bar burst, also used as the maximum of pbWLQK; set from the
	 * groove counts in onViewCreated.
	 */
	private int maxCombo;
	/**
	 * Once the burst has played this stays true and showWLQK returns immediately for the rest of
	 * the session.
	 */
	private boolean isShowWLQK;

    /**
     * Score that maps to 100 percent in showScore, 100 points per groove.
     */
    private float fullMarksScore;
	/**
	 * Highest star awarded so far; a band is only acted on when it is above this value, so stars
	 * never go back down.
	 */
	private int curStar;
	private VoiceWaveView vwvKcalStatus;
	/**
	 * Combo value the bar last finished animating to; the next bar animation starts from it.
	 */
	private int lastComboCount;

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EventBusManager.register(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBusManager.unregister(this);
	}

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		rootView = view;
		bizGSYVideoPlayer = view.findViewById(R.id.bizGSYVideoPlayer);
		loadingView = view.findViewById(R.id.view_loading_video);
		tvScore = view.findViewById(R.id.tv_score);
		tvKcal = view.findViewById(R.id.tv_kcal);
		vwvKcalStatus = view.findViewById(R.id.vwv_kcal_status);
		skeletonView = view.findViewById(R.id.skeletonView);
		tvCountDown = view.findViewById(R.id.tv_count_down);
		pbDance = view.findViewById(R.id.pb_dance);
		vStatusContainer = view.findViewById(R.id.v_status_container);
		pbWLQK = view.findViewById(R.id.pb_wlqk);
		ivDancer = view.findViewById(R.id.iv_dancer);
		tvCombo = view.findViewById(R.id.tv_combo);
		ivStar0 = view.findViewById(R.id.iv_star_0);
		ivStar1 = view.findViewById(R.id.iv_star_1);
		ivStar2 = view.findViewById(R.id.iv_star_2);
		ivStar3 = view.findViewById(R.id.iv_star_3);
		ivStar4 = view.findViewById(R.id.iv_star_4);
		vScore = view.findViewById(R.id.v_score);
		ivNoBody = view.findViewById(R.id.iv_nobody);
		tvScoreTitle = rootView.findViewById(R.id.tv_score_title);
		tvKcalTitle = rootView.findViewById(R.id.tv_kcal_title);
		vScoreContainer = rootView.findViewById(R.id.v_score_container);
		ivWLQKA = view.findViewById(R.id.iv_wlqk_1);
		ivWLQKB = view.findViewById(R.id.iv_wlqk_2);
		vWLQK = view.findViewById(R.id.v_wlqk);
		vSkeletonWLQKBg = view.findViewById(R.id.v_skeleton_wlqk_bg);
		TextView tvDanceName = view.findViewById(R.id.tv_dance_name);
		View vProgress = view.findViewById(R.id.v_progress);
		RelativeLayout vDancerIcons = view.findViewById(R.id.v_dancer_icons);
		ImageView ivAvatar = view.findViewById(R.id.iv_avatar);
		TextView tvComboTitle = view.findViewById(R.id.tv_combo_title);

		View vGamoraMusic = view.findViewById(R.id.v_gamora_music);
		// Spins the music icon one full turn every 10 seconds, restarting forever.
		ObjectAnimator anim = ObjectAnimator.ofFloat(vGamoraMusic, "rotation", 0f, 360f);
		anim.setDuration(10 * 1000);
		anim.setInterpolator(new LinearInterpolator());
		anim.setRepeatCount(ValueAnimator.INFINITE);
		anim.setRepeatMode(ValueAnimator.RESTART);
		anim.start();

		ImageManager.load(getActivity(), LoginController.getAvatar(), ivAvatar, R.drawable.avatar_male);

		Typeface scoreTypeface = CommonFactory.getTextTypeface(BizApplication.getInstance(), "KeepCalm-Medium.ttf");
		Typeface comboTypeface = CommonFactory.getTextTypeface(BizApplication.getInstance(), "voyagefant.ttf");
		tvScore.setTypeface(scoreTypeface);
		tvKcal.setTypeface(scoreTypeface);
		tvCombo.setTypeface(comboTypeface);
		tvScoreTitle.setTypeface(scoreTypeface);
		tvKcalTitle.setTypeface(scoreTypeface);
		tvComboTitle.setTypeface(comboTypeface);

		// Without a current course or groove list, maxCombo and fullMarksScore stay 0 and no
		// markers are placed.
		final CourseModel courseModel = YSBSCourseService.getInstance().currentCourse();
		if (courseModel != null) {
            tvDanceName.setText(courseModel.courseName);
			final List<YSJDGrooveModel> danceGroove = courseModel.danceGroove;
			if (danceGroove != null) {
                final List<Float> dancerTimeList = new ArrayList<>();
                int dancerCount = 0;
                // Collects the capture time and index of each non-null groove flagged isDancer, in
                // order, for marker placement and later matching in showDancer.
                for (int i = 0; i < danceGroove.size(); i++) {
                    YSJDGrooveModel model = danceGroove.get(i);
                    if (model != null && model.isDancer) {
                        dancerCount++;
                        dancerTimeList.add(model.captureTime);
                        dancerIndexList.add(i);
                    }
                }
                // Dancer grooves weigh 10 each (1 plus 9) and others 1, and 40 percent of that is
                // the combo target; for 50 grooves with 5 dancers, (50 + 45) * 0.4 = 38.
                maxCombo = (int) ((danceGroove.size() + dancerCount * 9) * 0.4f);
                // For example 50 grooves give a full-marks score of 5000.
                fullMarksScore = danceGroove.size() * 100;
                pbWLQK.setMax(maxCombo);

                // Deferred one second so vProgress has been measured; before layout getWidth
                // returns 0 and every marker would sit at the left edge.
                UIHandler.postDelayed(1000, new Runnable() {
                    @Override
                    public void run() {
                        final int width = vProgress.getWidth();
                        AliLogManager.loge(TAG, "vProgress width " + width);
                        for (Float time : dancerTimeList) {
                            // A marker's left margin is its share of the dance duration times the
                            // track width; captureTime 30 in a 120 duration on an 800 px track
                            // gives a 200 px margin.
                            final float percent = time / courseModel.danceDuration;
                            AliLogManager.loge(TAG, "percent " + percent);
                            ImageView ivDancer = new ImageView(getContext());
                            ivDancer.setImageResource(R.drawable.shape_dancer_default);
                            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            params.setMargins((int) (percent * width), 0, 0 ,0);
                            params.addRule(RelativeLayout.CENTER_VERTICAL);
                            ivDancer.setLayoutParams(params);
                            vDancerIcons.addView(ivDancer);
                            ivDancerIconList.add(ivDancer);
                        }
                    }
                });

            }
        }

		// The loading overlay is shown before playback is requested; the player callbacks hide it
		// once playing, and any exception from the setup is only logged.
		try {
			loadingView.setVisibility(View.VISIBLE);
			loadingView.setStatus(LoadingVideoView.STATUS_LOADING, 0);
			handleCourseVideo();
		} catch (Exception e) {
			AliLogManager.loge(TAG, "startWithMute Exception " + e.getMessage());
			e.printStackTrace();
		}
		// stopExecutorService nulls the pool when the view is destroyed, so a recreated view needs
		// a fresh one here.
		if (kcalThreadPool == null) {
			kcalThreadPool = Executors.newScheduledThreadPool(1);
		}
		// Runs first after 1 s, then every 500 ms; the work is posted to the UI thread so
		// lastTotalKcal and the kcal views are only touched on the main thread.
		kcalThreadPool.scheduleAtFixedRate(new Runnable() {
			@Override
			public void run() {
				try {
				    UIHandler.post(new Runnable() {
                        @Override
                        public void run() {
							final double totalKcal = KcalCalculateManager.getInstance().getTotalKcal();

							// Map the kcal gained since the last tick onto the wave amplitude (0-100)
							double outline = 0.132f;
							// A gain of 0.066 kcal since the last tick gives 50; a gain of 0.132
							// or more rounds above 90 and is replaced by a random value from 91 to
							// 100.
							double percent = (totalKcal - lastTotalKcal) / outline * 100;
							int roundPercent = (int) Math.round(percent);
							if (roundPercent > 90) {
								roundPercent = 90 + random.nextInt(10) + 1;
							}
							if (roundPercent > 100) {
								roundPercent = 100;
							}
							vwvKcalStatus.addBodyDynamic(roundPercent, 13);

							// The number only changes when the whole-kcal part grows; going from
							// 4.9 to 5.1 shows "5", while 5.1 to 5.8 leaves it alone.
							final int cur = (int) Math.floor(totalKcal);
							final int last = (int) Math.floor(lastTotalKcal);
							if (cur > last) {
								tvKcal.setText(String.valueOf(cur));
							}
							lastTotalKcal = totalKcal;
                        }
                    });
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, 1000, 500, TimeUnit.MILLISECONDS);
	}

	@Override
	public void handleTimeline(final long currentPosition, final long totalDuration) {
		super.handleTimeline(currentPosition, totalDuration);

		LocalHttpServer.getInstance().handleTimeline(currentPosition, totalDuration);

		try {
			UIHandler.post(new Runnable() {
				@Override
				public void run() {
					// The maximum is reset on each call because the total comes with every
					// progress report; both values are cast from long to int.
					pbDance.setMax((int) totalDuration);
					pbDance.setProgress((int) currentPosition);
					tvCountDown.setText(DateHelper.getTimeBySecond(totalDuration - currentPosition));
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Plays the current course's video; with no course, no video or an empty URL it returns
	 * without starting playback, leaving the loading overlay in view.
	 */
	private void handleCourseVideo() {
		CourseModel currentCourse = YSBSCourseService.getInstance().currentCourse();
		if (currentCourse == null) {
			return;
		}
		if (currentCourse.courseVideo == null) {
			return;
		}
		final String url = currentCourse.courseVideo.url;
		if (TextUtils.isEmpty(url)) {
			return;
		}

		// URLs on one specific host are played directly with one subdomain fragment removed; every
		// other URL is first sent to the presign request and playback waits for its answer.
		if (url.contains("resource.coachview.cn")) {
			startVideo(url.replace("coachview-online.", ""));
		} else {
			Map<String, String> fieldMap = BizCommonFieldMap.buildCommonFieldMap();
			fieldMap.put("urlNotSigned", url);
			// Playback starts only when the response is valid and its data is a JSON object with a
			// non-null "url"; getAsJsonObject throws if data is not an object, and a failed
			// request is only logged.
			BizRequest.getInstance().presignUrl(fieldMap, new RequestListener<BaseModel<JsonElement>>() {
				@Override
				public void onResponse(BaseModel<JsonElement> model) {
					AliLogManager.loge(TAG, "presignUrl onResponse");
					if (ObjectHelper.isIllegal(model) || model.isIllegal()) {
						return;
					}
					if (ObjectHelper.isIllegal(model.data) || model.data.isJsonNull()) {
						return;
					}
					JsonObject jsonObject = model.data.getAsJsonObject();
					if (!ObjectHelper.isIllegal(jsonObject)) {
						JsonElement dataElement = jsonObject.get("url");
						if (dataElement != null && !dataElement.isJsonNull()) {
							String url = dataElement.getAsString();
							startVideo(url);
						}
					}
				}

				@Override
				public void onFailure(Throwable throwable) {
					AliLogManager.loge(TAG, "presignUrl onFailure " + throwable.toString());
				}
			});
		}


	}

	/**
	 * Attaches the playback callbacks to the current gsyManager, so it must run after startVideo
	 * creates that manager and before play starts.
	 */
	private void setGSYListener() {
		gsyManager.setGSYListener(new GSYManager.GSYListener() {
			@Override
			public void onProgress(long currentPosition, long duration, String speed) {
				// Reports with zero duration or position are ignored, and only positions beyond
				// the last forwarded one reach handleTimeline.
				if (duration == 0 || currentPosition == 0) {
					return;
				}
				if (lastCurrentPos == 0 || currentPosition > lastCurrentPos) {
					handleTimeline(currentPosition, duration);
					lastCurrentPos = currentPosition;
				}

				// While the overlay is visible, each progress report refreshes its text with the
				// current load speed.
				if (loadingView.getVisibility() == View.VISIBLE) {
					loadingView.updateLoadingText(speed);
				}
			}

			@Override
			public void onComplete() {
				// Tells the course service the video is done, releases the player, closes the
				// activity and posts WSFinishedEvent, once per fragment.
				if (!isVideoCompleted) {
					isVideoCompleted = true;
					AliLogManager.loge(TAG, "onCompletion");
					YSBSCourseService.getInstance().videoComplete();
					gsyManager.release();
					getActivity().finish();
					EventBusManager.post(new EventBusEvents.WSFinishedEvent());
				}
			}

			@Override
			public void onPlaying() {
				AliLogManager.loge(TAG, "GSYManager onBuffering");
				EventBusEvents.VideoPlayerStateEvent event = new EventBusEvents.VideoPlayerStateEvent();
				event.status = 2;
				EventBusManager.post(event);
				loadingView.setVisibility(View.GONE);

				if (!NetworkManager.isAvailable(BizApplication.getInstance())) {
					loadingView.setStatus(LoadingVideoView.STATUS_FAILED, 0);
				}
			}

			@Override
			public void onBuffering() {
				AliLogManager.loge(TAG, "GSYManager onBuffering");
				EventBusEvents.VideoPlayerStateEvent event = new EventBusEvents.VideoPlayerStateEvent();
				event.status = 3;
				EventBusManager.post(event);
				loadingView.setVisibility(View.VISIBLE);
				loadingView.setStatus(LoadingVideoView.STATUS_LOADING, 0);

				if (!NetworkManager.isAvailable(BizApplication.getInstance())) {
					loadingView.setStatus(LoadingVideoView.STATUS_FAILED, 0);
				}
			}
		});
	}

	/**
	 * Each call builds a new GSYManager and wires its listener before playing, so the first
	 * callbacks are not missed.
	 */
	private void startVideo(final String url) {
		gsyManager = new GSYManager();
		setGSYListener();
		gsyManager.startPlay(bizGSYVideoPlayer, url, false, false);

		if (!NetworkManager.isAvailable(BizApplication.getInstance())) {
			loadingView.setStatus(LoadingVideoView.STATUS_FAILED, 0);
		}

		// A retry is ignored while offline; otherwise the old manager's listener is cleared before
		// release so its callbacks stop reaching this fragment, and startVideo runs again with the
		// same URL and sets a new retry listener.
		loadingView.setOnRefreshListener(new LoadingVideoView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				if (!NetworkManager.isAvailable(BizApplication.getInstance())) {
					return;
				}
				gsyManager.setGSYListener(null);
				gsyManager.release();
				startVideo(url);
			}
		});
	}

	@Override
	public void onPause() {
		super.onPause();
		GSYVideoManager.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		GSYVideoManager.onResume();
	}

	@Override
	public int getLayoutId() {
		return R.layout.fragment_gamora_main_process;
	}

	@Override
	public void onStop() {
		super.onStop();
		AliLogManager.loge(TAG, "onStop");
	}

	/**
	 * Timers are stopped first so the kcal tick no longer posts into views being torn down; then
	 * the player is detached, released, and all GSY videos are released.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		stopExecutorService();

		if (gsyManager != null) {
			gsyManager.setGSYListener(null);
			gsyManager.release();
		}
		GSYVideoManager.releaseAllVideos();
	}

	/**
	 * Shuts down each scheduler and the countdown that exists and nulls it, so a later
	 * onViewCreated creates a new kcal pool; any exception is only printed.
	 */
	private void stopExecutorService() {
		try {
			if (scheduledExecutorService != null) {
				scheduledExecutorService.shutdownNow();
				scheduledExecutorService = null;
			}
			if (kcalThreadPool != null) {
				kcalThreadPool.shutdownNow();
				kcalThreadPool = null;
			}
			if (countDownText != null) {
				countDownText.cancel();
				countDownText = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(EventBusEvents.YSJDScoreEvent event) {
		try {
			showScore(event.loginModel.token, event.wsGrooveModel);
			showStatus(event.loginModel.token, event.wsGrooveModel);
			showWLQK(event.wsGrooveModel);
			showDancer(event.loginModel.token, event.wsGrooveModel);
			showCombo(event.wsGrooveModel);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void showCombo(WSGrooveModel model) {
		// A combo of 12 is shown as "×12".
		tvCombo.setText(String.format(Locale.getDefault(), "×%d", model.comboCount));
	}

	/**
	 * Updates the next dancer marker when the groove is a dancer groove and, if the player matched
	 * it, plays the dancer pop, a sound and counts the hit for the player.
	 */
	private void showDancer(String token, WSGrooveModel model) {
		if (isDancerShowing) {
			return;
		}
		// On a groove index found in dancerIndexList, the marker at curDancerIndex is recolored,
		// match style when model.isDancer is true and plain style otherwise, and the pointer
		// advances by one.
		for (Integer index : dancerIndexList) {
            if (index == model.grooveIndex) {
            	ImageView ivDancer = ivDancerIconList.get(curDancerIndex);
                if (model.isDancer) {
                    ivDancer.setImageResource(R.drawable.shape_dancer_match);
				} else {
                    ivDancer.setImageResource(R.drawable.shape_dancer);
				}
				curDancerIndex++;
                break;
            }
        }

		// Only a matched dancer groove goes on to the pop animation, sound and counter.
		if (!model.isDancer) {
			return;
		}
		isDancerShowing = true;

		// Three stages run one after another: 200 ms fade in while growing to 1.5x, 200 ms shrink
		// to 0.6x, then 1000 ms back to 1x while fading out; the end listener hides the view and
		// clears isDancerShowing.
		AnimatorSet animSet = new AnimatorSet();

		AnimatorSet animSetIn = new AnimatorSet();
		ObjectAnimator scaleXA = ObjectAnimator
				.ofFloat(ivDancer, "scaleX", 1, 1.5f);
		ObjectAnimator scaleYA = ObjectAnimator
				.ofFloat(ivDancer, "scaleY", 1, 1.5f);
		ObjectAnimator alphaA = ObjectAnimator
				.ofFloat(ivDancer, "alpha", 0, 1);
		animSetIn.setDuration(200);
		animSetIn.playTogether(scaleXA, scaleYA, alphaA);

		AnimatorSet animSetPulse = new AnimatorSet();
		ObjectAnimator scaleXA1 = ObjectAnimator
				.ofFloat(ivDancer, "scaleX", 1.5f, 0.6f);
		ObjectAnimator scaleYA1 = ObjectAnimator
				.ofFloat(ivDancer, "scaleY", 1.5f, 0.6f);
		animSetPulse.setDuration(200);
		animSetPulse.playTogether(scaleXA1, scaleYA1);

		AnimatorSet animSetOut = new AnimatorSet();
		ObjectAnimator scaleXA2 = ObjectAnimator
				.ofFloat(ivDancer, "scaleX", 0.6f, 1);
		ObjectAnimator scaleYA2 = ObjectAnimator
				.ofFloat(ivDancer, "scaleY", 0.6f, 1);
		ObjectAnimator alphaA2 = ObjectAnimator
				.ofFloat(ivDancer, "alpha", 1, 0);
		animSetOut.setDuration(1000);
		animSetOut.playTogether(scaleXA2, scaleYA2, alphaA2);

		animSet.playSequentially(animSetIn, animSetPulse, animSetOut);
		animSet.start();
		ivDancer.setVisibility(View.VISIBLE);

		animSet.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {

			}

			@Override
			public void onAnimationEnd(Animator animation) {
				isDancerShowing = false;
				ivDancer.setVisibility(View.GONE);
			}

			@Override
			public void onAnimationCancel(Animator animation) {

			}

			@Override
			public void onAnimationRepeat(Animator animation) {

			}
		});

		MediaPlayerHelper.getInstance().startByRaw(getContext(), R.raw.ysxj_dancer);

		// The dancer count goes up only when PlayerController knows the token.
		PlayerController.PlayerModel playerModel = PlayerController.getInstance().getPlayerModel(token);
		if (playerModel != null) {
			playerModel.dancer++;
		}
	}

	/**
	 * Animates the combo bar toward the new combo and, when the combo reaches maxCombo, plays the
	 * one-time full-bar burst.
	 */
	private void showWLQK(final WSGrooveModel model) {
		if (isShowWLQK) {
			return;
		}
		// Until the bar has moved once, combos under 20 are ignored; with lastComboCount 0, a
		// combo of 15 returns here and a combo of 20 animates the bar from 0 to 20.
		if (model.comboCount < 20 && lastComboCount == 0) {
			return;
		}

        // The bar eases from the last value to the new one over 200 ms; lastComboCount is only
        // updated when this ends, so two events within 200 ms both start from the old value.
        ValueAnimator valueAnimator = ValueAnimator.ofObject(new IntEvaluator(), lastComboCount, model.comboCount);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int currentValue = (Integer) animation.getAnimatedValue();
                pbWLQK.setProgress(currentValue);
            }
        });
        valueAnimator.setDuration(200);
        valueAnimator.start();
        valueAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                lastComboCount = model.comboCount;
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

		// For example, with maxCombo 38 the burst fires on the first event whose combo is 38 or
		// more.
		if (model.comboCount < maxCombo) {
			return;
		}

		isShowWLQK = true;

		// The burst crossfades the score panels: the full background fades in over 1.5 s, while in
		// 500 ms the score and kcal backgrounds and the combo bar fade out and the titles and
		// skeleton background and logo fade in; the titles turn white when it ends.
		final View vWLQKBg = rootView.findViewById(R.id.v_wlqk_bg);
		final View vScoreBgTop = rootView.findViewById(R.id.v_score_bg_top);
		final View vScoreBgBottom = rootView.findViewById(R.id.v_score_bg_bottom);
		final View vKcalTop = rootView.findViewById(R.id.v_kcal_top);
		final View vKcalBottom = rootView.findViewById(R.id.v_kcal_bottom);
		final View ivSkeletonWlqkLogo = rootView.findViewById(R.id.iv_skeleton_wlqk_logo);
		vWLQKBg.setVisibility(View.VISIBLE);
		vSkeletonWLQKBg.setVisibility(View.VISIBLE);
		ivSkeletonWlqkLogo.setVisibility(View.VISIBLE);

		AnimatorSet animatorSet = new AnimatorSet();
		ObjectAnimator vWLQKBgAlpha = ObjectAnimator.ofFloat(vWLQKBg, "alpha", 0f, 1f);
		vWLQKBgAlpha.setDuration(1500);
		ObjectAnimator vScoreTopAlpha = ObjectAnimator.ofFloat(vScoreBgTop, "alpha", 1f, 0f);
		vScoreTopAlpha.setDuration(500);
		ObjectAnimator vScoreBottomAlpha = ObjectAnimator.ofFloat(vScoreBgBottom, "alpha", 1f, 0f);
		vScoreBottomAlpha.setDuration(500);
		ObjectAnimator vKcalTopAlpha = ObjectAnimator.ofFloat(vKcalTop, "alpha", 1f, 0f);
		vKcalTopAlpha.setDuration(500);
		ObjectAnimator vKcalBottomAlpha = ObjectAnimator.ofFloat(vKcalBottom, "alpha", 1f, 0f);
		vKcalBottomAlpha.setDuration(500);
		ObjectAnimator tvScoreTitleAlpha = ObjectAnimator.ofFloat(tvScoreTitle, "alpha", 0f, 1f);
		tvScoreTitleAlpha.setDuration(500);
		ObjectAnimator tvKcalTitleAlpha = ObjectAnimator.ofFloat(tvKcalTitle, "alpha", 0f, 1f);
		tvKcalTitleAlpha.setDuration(500);
		ObjectAnimator vSkeletonWLQKBgAlpha = ObjectAnimator.ofFloat(vSkeletonWLQKBg, "alpha", 0f, 1f);
		vSkeletonWLQKBgAlpha.setDuration(500);
		ObjectAnimator pbWLQKAlpha = ObjectAnimator.ofFloat(pbWLQK, "alpha", 1f, 0f);
		pbWLQKAlpha.setDuration(500);
		ObjectAnimator ivSkeletonWlqkLogoAlpha = ObjectAnimator.ofFloat(ivSkeletonWlqkLogo, "alpha", 0f, 1f);
		ivSkeletonWlqkLogoAlpha.setDuration(500);
		animatorSet.playTogether(vWLQKBgAlpha, vScoreTopAlpha, vScoreBottomAlpha,
				vKcalTopAlpha, vKcalBottomAlpha, tvScoreTitleAlpha, tvKcalTitleAlpha,
				vSkeletonWLQKBgAlpha, pbWLQKAlpha, ivSkeletonWlqkLogoAlpha);
		animatorSet.start();
		animatorSet.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {

			}

			@Override
			public void onAnimationEnd(Animator animation) {
				tvScoreTitle.setTextColor(Color.WHITE);
				tvKcalTitle.setTextColor(Color.WHITE);
			}

			@Override
			public void onAnimationCancel(Animator animation) {

			}

			@Override
			public void onAnimationRepeat(Animator animation) {

			}
		});
		handleWLQKAnim();
		MediaPlayerHelper.getInstance().startByRaw(getContext(), R.raw.ysxj_wlqk);
	}

	/**
	 * Counts the hit grade for the player and flashes a matching label: status 1 is perfect, 2 is
	 * good, and any other value is miss.
	 */
	private void showStatus(String token, WSGrooveModel model) {
		final ImageView ivStatus = new ImageView(getContext());

		PlayerController.PlayerModel playerModel = PlayerController.getInstance().getPlayerModel(token);
		if (model.status == 1) {
			if (playerModel != null) {
				playerModel.perfect++;
			}
			ivStatus.setImageResource(R.drawable.perfect);
		} else if (model.status == 2) {
			if (playerModel != null) {
				playerModel.good++;
			}
			ivStatus.setImageResource(R.drawable.good);
		} else {
			if (playerModel != null) {
				playerModel.miss++;
			}
			ivStatus.setImageResource(R.drawable.miss);
		}
		// Each event adds a new 21.33 dp label centred in the container that fades out over 1.2 s
		// and then removes itself, so quick events overlap rather than replace each other.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, DisplayUtils.dp2px(BizApplication.getInstance(), 21.33f));
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		ivStatus.setLayoutParams(params);
		vStatusContainer.addView(ivStatus);

		ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(ivStatus, "alpha", 1f, 0f);
		objectAnimator.setDuration(1200);
		objectAnimator.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {

			}

			@Override
			public void onAnimationEnd(Animator animation) {
				vStatusContainer.removeView(ivStatus);
			}

			@Override
			public void onAnimationCancel(Animator animation) {

			}

			@Override
			public void onAnimationRepeat(Animator animation) {

			}
		});
		objectAnimator.start();
	}

	private void showScore(String token, WSGrooveModel model) {
	    // Shows the rounded total, pops it to 1.2x in 200 ms, and its end listener shrinks it back
	    // over 300 ms.
	    final float totalScore = model.totalScore;
		tvScore.setText(String.valueOf(Math.round(totalScore)));
		AnimatorSet animatorSet = new AnimatorSet();
		final ObjectAnimator objectAnimatorX = ObjectAnimator.ofFloat(tvScore, "scaleX", 1f, 1.2f);
		final ObjectAnimator objectAnimatorY = ObjectAnimator.ofFloat(tvScore, "scaleY", 1f, 1.2f);
		animatorSet.setDuration(200);
		animatorSet.playTogether(objectAnimatorX, objectAnimatorY);
		animatorSet.start();
		animatorSet.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {

			}

			@Override
			public void onAnimationEnd(Animator animation) {
				AnimatorSet animatorSet = new AnimatorSet();
				final ObjectAnimator objectAnimatorX = ObjectAnimator.ofFloat(tvScore, "scaleX", 1.2f, 1f);
				final ObjectAnimator objectAnimatorY = ObjectAnimator.ofFloat(tvScore, "scaleY", 1.2f, 1f);
				animatorSet.setDuration(300);
				animatorSet.playTogether(objectAnimatorX, objectAnimatorY);
				animatorSet.start();
			}

			@Override
			public void onAnimationCancel(Animator animation) {

			}

			@Override
			public void onAnimationRepeat(Animator animation) {

			}
		});

		// The ratio is capped at 1; if fullMarksScore is 0, a positive score gives Infinity, which
		// is capped to 1 and reaches the top band, while 0/0 gives NaN, which fails every band
		// test and awards nothing.
		float percent = totalScore / fullMarksScore;
		if (percent > 1) {
			percent = 1;
		}
		showStarByPercent(token, percent);
	}

	/**
	 * Finds the band holding percent and awards that band's star only when it is higher than
	 * curStar; only the star image for that band is lit, so jumping from band 1 straight to band 3
	 * lights ivStar2 and leaves ivStar1 as it was.
	 */
	public void showStarByPercent(String token, float percent) {
        if (percent >= DEF_STAGE_ONE && percent < DEF_STAGE_TWO) {
            if (curStar < 1) {
				PlayerController.getInstance().updatePlayerStar(token, 1);
                handleStarAnim(ivStar0);
				curStar = 1;
            }
        } else if (percent >= DEF_STAGE_TWO && percent < DEF_STAGE_THREE) {
            if (curStar < 2) {
                PlayerController.getInstance().updatePlayerStar(token, 2);
                handleStarAnim(ivStar1);
				curStar = 2;
            }
        } else if (percent >= DEF_STAGE_THREE && percent < DEF_STAGE_FOUR) {
            if (curStar < 3) {
                PlayerController.getInstance().updatePlayerStar(token, 3);
                handleStarAnim(ivStar2);
				curStar = 3;
            }
        } else if (percent >= DEF_STAGE_FOUR && percent < DEF_STAGE_FIVE) {
            if (curStar < 4) {
                PlayerController.getInstance().updatePlayerStar(token, 4);
                handleStarAnim(ivStar3);
				curStar = 4;
            }
        } else if (percent >= DEF_STAGE_FIVE) {
            if (curStar < 5) {
				PlayerController.getInstance().updatePlayerStar(token, 5);
                handleStarAnim(ivStar4);
				curStar = 5;
            }
        }
    }

    /**
     * Lights the star and plays the star sound, then runs two animations at once: the star pops in
     * 200 ms, shrinks in 200 ms and settles in 500 ms, while the score container pulses to 1.05x
     * and back in 500 ms.
     */
    private void handleStarAnim(ImageView ivStar) {
        ivStar.setImageResource(R.drawable.gamora_star);
        MediaPlayerHelper.getInstance().startByRaw(getContext(), R.raw.ysca_score_star);

        AnimatorSet animSet = new AnimatorSet();

        AnimatorSet animSetIn = new AnimatorSet();
        ObjectAnimator scaleXAA = ObjectAnimator.ofFloat(ivStar, "scaleX", 1, 1.5f);
        ObjectAnimator scaleYAA = ObjectAnimator.ofFloat(ivStar, "scaleY", 1, 1.5f);
        ObjectAnimator alphaAA = ObjectAnimator.ofFloat(ivStar, "alpha", 0, 1);
        animSetIn.setDuration(200);
        animSetIn.playTogether(scaleXAA, scaleYAA, alphaAA);

        AnimatorSet animSetPulse = new AnimatorSet();
        ObjectAnimator scaleXA1 = ObjectAnimator.ofFloat(ivStar, "scaleX", 1.5f, 0.6f);
        ObjectAnimator scaleYA1 = ObjectAnimator.ofFloat(ivStar, "scaleY", 1.5f, 0.6f);
        animSetPulse.setDuration(200);
        animSetPulse.playTogether(scaleXA1, scaleYA1);

        AnimatorSet animSetOut = new AnimatorSet();
        ObjectAnimator scaleXA2 = ObjectAnimator.ofFloat(ivStar, "scaleX", 0.6f, 1);
        ObjectAnimator scaleYA2 = ObjectAnimator.ofFloat(ivStar, "scaleY", 0.6f, 1);
        animSetOut.setDuration(500);
        animSetOut.playTogether(scaleXA2, scaleYA2);

        animSet.playSequentially(animSetIn, animSetPulse, animSetOut);
        animSet.start();

        AnimatorSet animSetScore = new AnimatorSet();

        AnimatorSet animSetScoreIn = new AnimatorSet();
        ObjectAnimator scoreScaleXAA = ObjectAnimator.ofFloat(vScoreContainer, "scaleX", 1, 1.05f);
        ObjectAnimator scoreScaleYAA = ObjectAnimator.ofFloat(vScoreContainer, "scaleY", 1, 1.05f);
        animSetScoreIn.setDuration(200);
        animSetScoreIn.playTogether(scoreScaleXAA, scoreScaleYAA);

        AnimatorSet animSetScoreOut = new AnimatorSet();
        ObjectAnimator scoreScaleXA2 = ObjectAnimator.ofFloat(vScoreContainer, "scaleX", 1.05f, 1);
        ObjectAnimator scoreScaleYA2 = ObjectAnimator.ofFloat(vScoreContainer, "scaleY", 1.05f, 1);
        animSetScoreOut.setDuration(300);
        animSetScoreOut.playTogether(scoreScaleXA2, scoreScaleYA2);

        animSetScore.playSequentially(animSetScoreIn, animSetScoreOut);
        animSetScore.start();
    }

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(EventBusEvents.WSExitDanceEvent event) {
		handleDropOut();
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(final EventBusEvents.WSSkeletonEvent event) {
		try {
			if (isHandleSkeletonEvent) {
				return;
			}
			BaseModel<OriginalSkeletonModel> baseModel = gson.fromJson(event.data, new TypeToken<BaseModel<OriginalSkeletonModel>>(){}.getType());
			// Only a legal, complete body is converted to 1080p coordinates, paired with the
			// current motion for the kcal calculation, clears the tip and refreshes
			// lastHasBodyTime.
			if (baseModel != null && baseModel.data != null && !baseModel.data.isIllegal()
					&& baseModel.data.isCompleteBody()) {
				baseModel.data.convertTo1080P();
				KcalCalculateManager.KcalCalculateModel model = new KcalCalculateManager.KcalCalculateModel();
				model.originalSkeletonModel = baseModel.data;
				model.currentMotionModel = YSBSCourseService.getInstance().currentMotion();
				KcalCalculateManager.getInstance().calculate(model);
				hideTips();
				lastHasBodyTime = System.currentTimeMillis();
			} else {
				long time = System.currentTimeMillis();
				// The tip appears only after a body has been seen and has then been missing for
				// over a second; last body at 10000 ms and now 11200 ms shows it, and later frames
				// return early in showTips while it is visible.
				boolean bodyLost = lastHasBodyTime != 0 && (time - lastHasBodyTime) > 1000;
				if (bodyLost) {
					showTips();
				}
			}
			// The skeleton is drawn whenever parsing gave a model, even one without a complete
			// body; the head drawable is looked up by the name "ysxj_avatar_" plus the color, and
			// the same color with "#" added is the body color.
			if (baseModel != null && skeletonView != null) {
				final String token = event.loginModel.token;
				final String color = PlayerController.getInstance().getPlayerColor(token);
				skeletonView.setBitmapHead(getResources().getIdentifier("ysxj_avatar_" + color, "drawable",
						BizApplication.getInstance().getApplicationContext().getPackageName()));
				skeletonView.setBodyColor("#" + color);
				skeletonView.update(baseModel.data);
				if (baseModel.data.isCompleteBody()) {
					skeletonView.setVisibility(View.VISIBLE);
				} else {
					skeletonView.setVisibility(View.GONE);
				}
			}
			isHandleSkeletonEvent = false;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Slides the tip in from 15 dp to the right while fading it in over 500 ms and plays the miss
	 * sound; it returns when the tip is already visible, which includes while it is fading out.
	 */
	private void showTips() {
		if (ivNoBody == null) {
			return;
		}
		if (ivNoBody.getVisibility() == View.VISIBLE) {
			return;
		}
		ivNoBody.setVisibility(View.VISIBLE);
		ivNoBody.setAlpha(0f);
		AnimatorSet animatorSet = new AnimatorSet();
		ObjectAnimator translationX = ObjectAnimator.ofFloat(ivNoBody, "translationX", DisplayUtils.dp2px(BizApplication.getInstance(), 15f), 0F);
		ObjectAnimator alpha = ObjectAnimator.ofFloat(ivNoBody, "alpha", 0f, 1f);
		animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
		animatorSet.setDuration(500);
		animatorSet.playTogether(translationX, alpha);
		animatorSet.start();
		MediaPlayerHelper.getInstance().startByRaw(getContext(), R.raw.ysca_audio_miss);
	}

	/**
	 * Slides the tip out 15 dp while fading it over 500 ms; it returns when the tip is already
	 * gone or already hiding, and the view is set to GONE and the flag cleared only when the fade
	 * ends.
	 */
	private void hideTips() {
		if (ivNoBody == null) {
			return;
		}
		if (ivNoBody.getVisibility() == View.GONE) {
			return;
		}
		if (isNoBodyHiding) {
			return;
		}
		isNoBodyHiding = true;
		AnimatorSet animatorSet = new AnimatorSet();
		ObjectAnimator translationX = ObjectAnimator.ofFloat(ivNoBody, "translationX", 0F, DisplayUtils.dp2px(BizApplication.getInstance(), 15f));
		ObjectAnimator alpha = ObjectAnimator.ofFloat(ivNoBody, "alpha", 1f, 0f);
		animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
		animatorSet.setDuration(500);
		animatorSet.playTogether(translationX, alpha);
		animatorSet.start();
		animatorSet.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {

			}

			@Override
			public void onAnimationEnd(Animator animation) {
				ivNoBody.setVisibility(View.GONE);
				isNoBodyHiding = false;
			}

			@Override
			public void onAnimationCancel(Animator animation) {

			}

			@Override
			public void onAnimationRepeat(Animator animation) {

			}
		});
	}

	/**
	 * Plays the burst as a chain, each stage started from the previous one's end: A fades in over
	 * 250 ms while growing to 1.3x in 200 ms, then grows to 1.5x as B appears at 0.2 alpha, then B
	 * doubles and fades while A returns to 1x, then A grows to 1.5x over 1 s, then A blows up to
	 * 5.5x and fades in 150 ms, and the container is hidden, about 1.75 s in all.
	 */
	private void handleWLQKAnim() {
		vWLQK.setVisibility(View.VISIBLE);
		ivWLQKA.setVisibility(View.VISIBLE);

		ObjectAnimator alphaA = ObjectAnimator.ofFloat(ivWLQKA, "alpha", 0f, 1f);
		alphaA.setDuration(250);
		alphaA.start();

		AnimatorSet animSetA1 = new AnimatorSet();
		ObjectAnimator scaleXA = ObjectAnimator.ofFloat(ivWLQKA, "scaleX", 1f, 1.3f);
		ObjectAnimator scaleYA = ObjectAnimator.ofFloat(ivWLQKA, "scaleY", 1f, 1.3f);
		animSetA1.setDuration(200);
		animSetA1.playTogether(scaleXA, scaleYA);
		animSetA1.start();
		animSetA1.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {

			}

			@Override
			public void onAnimationEnd(Animator animation) {
				ivWLQKB.setVisibility(View.VISIBLE);

				AnimatorSet animSetA2 = new AnimatorSet();
				ObjectAnimator scaleXA2 = ObjectAnimator.ofFloat(ivWLQKA, "scaleX", 1.3f, 1.5f);
				ObjectAnimator scaleYA2 = ObjectAnimator.ofFloat(ivWLQKA, "scaleY", 1.3f, 1.5f);

				ObjectAnimator alphaB = ObjectAnimator.ofFloat(ivWLQKB, "alpha", 0f, 0.2f);

				animSetA2.setDuration(200);
				animSetA2.playTogether(scaleXA2, scaleYA2, alphaB);
				animSetA2.start();

				animSetA2.addListener(new Animator.AnimatorListener() {
					@Override
					public void onAnimationStart(Animator animation) {

					}

					@Override
					public void onAnimationEnd(Animator animation) {
						AnimatorSet animSetB = new AnimatorSet();
						ObjectAnimator scaleXB = ObjectAnimator.ofFloat(ivWLQKB, "scaleX", 1f, 2f);
						ObjectAnimator scaleYB = ObjectAnimator.ofFloat(ivWLQKB, "scaleY", 1f, 2f);
						ObjectAnimator alphaB = ObjectAnimator.ofFloat(ivWLQKB, "alpha", 0.2f, 0f);
						ObjectAnimator scaleXA3 = ObjectAnimator.ofFloat(ivWLQKA, "scaleX", 1.5f, 1f);
						ObjectAnimator scaleYA3 = ObjectAnimator.ofFloat(ivWLQKA, "scaleY", 1.5f, 1f);

						animSetB.setDuration(200);
						animSetB.playTogether(scaleXB, scaleYB, alphaB, scaleXA3, scaleYA3);
						animSetB.start();
						animSetB.addListener(new Animator.AnimatorListener() {
							@Override
							public void onAnimationStart(Animator animation) {

							}

							@Override
							public void onAnimationEnd(Animator animation) {
								AnimatorSet animSetA3 = new AnimatorSet();
								ObjectAnimator scaleXA4 = ObjectAnimator.ofFloat(ivWLQKA, "scaleX", 1f, 1.5f);
								ObjectAnimator scaleYA4 = ObjectAnimator.ofFloat(ivWLQKA, "scaleY", 1f, 1.5f);
								animSetA3.playTogether(scaleXA4, scaleYA4);
								animSetA3.setDuration(1000);
								animSetA3.start();
								animSetA3.addListener(new Animator.AnimatorListener() {
									@Override
									public void onAnimationStart(Animator animation) {

									}

									@Override
									public void onAnimationEnd(Animator animation) {
										AnimatorSet animSetA4 = new AnimatorSet();
										ObjectAnimator alphaAA = ObjectAnimator.ofFloat(ivWLQKA, "alpha", 1f, 0f);
										ObjectAnimator scaleXAA = ObjectAnimator.ofFloat(ivWLQKA, "scaleX", 1.5f, 5.5f);
										ObjectAnimator scaleYAA = ObjectAnimator.ofFloat(ivWLQKA, "scaleY", 1.5f, 5.5f);
										animSetA4.setDuration(150);
										animSetA4.playTogether(scaleXAA, scaleYAA, alphaAA);
										animSetA4.start();
										animSetA4.addListener(new Animator.AnimatorListener() {
											@Override
											public void onAnimationStart(Animator animation) {

											}

											@Override
											public void onAnimationEnd(Animator animation) {
												vWLQK.setVisibility(View.GONE);
											}

											@Override
											public void onAnimationCancel(Animator animation) {

											}

											@Override
											public void onAnimationRepeat(Animator animation) {

											}
										});
									}

									@Override
									public void onAnimationCancel(Animator animation) {

									}

									@Override
									public void onAnimationRepeat(Animator animation) {

									}
								});
							}

							@Override
							public void onAnimationCancel(Animator animation) {

							}

							@Override
							public void onAnimationRepeat(Animator animation) {

							}
						});

					}

					@Override
					public void onAnimationCancel(Animator animation) {

					}

					@Override
					public void onAnimationRepeat(Animator animation) {

					}
				});

			}

			@Override
			public void onAnimationCancel(Animator animation) {

			}

			@Override
			public void onAnimationRepeat(Animator animation) {

			}
		});

	}

	/**
	 * Reports the exit to the course service with code 3, releases every GSY video and closes the
	 * activity if the fragment is still attached.
	 */
	private void handleDropOut() {
		YSBSCourseService.getInstance().exitCourse(3);
		GSYVideoManager.releaseAllVideos();
		if (getActivity() != null) {
			getActivity().finish();
		}
	}

}
