/*
 * Drives the overlay of a multi-player dance session: groove icons that slide to the center in
 * time with playback, per-player score, star, combo and status feedback, skeleton previews, and a
 * celebration with colored edge strips. initData reads the current course and derives the score
 * limits from its groove list, then initView builds one user view per player found in both
 * PlayerController maps and caches it by token in userViewMap. handleTimeline is fed the playback
 * position and launches groove icons, while the EventBus subscribers update the cached views and
 * write counts back to PlayerController. Timers and a scheduled executor run repeating work off
 * the main thread and hand their view changes to UIHandler; onStop and onDestroy stop them.
 */
package com.rennorel.android.biz.course.component.justdance;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.rennorel.android.BizApplication;
import com.rennorel.android.R;
import com.rennorel.android.biz.course.accompany.service.YSBSCourseService;
import com.rennorel.android.biz.course.model.CourseModel;
import com.rennorel.android.biz.course.model.YSJDGrooveModel;
import com.rennorel.android.biz.course.view.SkeletonViewV3;
import com.rennorel.android.biz.server.controller.PlayerController;
import com.rennorel.android.biz.server.model.WSGrooveModel;
import com.rennorel.android.biz.server.view.FrameAnimation;
import com.rennorel.android.common.CommonFactory;
import com.rennorel.android.common.EventBusEvents;
import com.rennorel.android.core.BaseFragment;
import com.rennorel.android.core.DisplayUtils;
import com.rennorel.android.core.EventBusManager;
import com.rennorel.android.core.ImageManager;
import com.rennorel.android.core.LogHelper;
import com.rennorel.android.core.MediaPlayerHelper;
import com.rennorel.android.core.UIHandler;
import com.rennorel.android.core.http.BaseModel;
import com.rennorel.android.skeleton.OriginalSkeletonModel;
import com.rennorel.android.thirdparty.growingio.GIOManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import de.hdodenhof.circleimageview.CircleImageView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Fragment whose state lives in plain fields shared by the timeline loop, the EventBus handlers
 * and many animation callbacks; the Timer tasks and executor jobs never touch views directly but
 * post that work through UIHandler.
 */
public class JustDanceIconFragment extends BaseFragment {

    private static final String TAG = "JustDanceIconFragment";

    /**
     * Share of the full score at which a player's progress bar reads 100; with 10 grooves the
     * course is worth 1000 points and the bar fills at 850.
     */
    private static final float DEF_FULL_PROGRESS_PERCENT = 0.85f;
    /**
     * The five stage fractions below are compared against totalScore / fullMarksScore in
     * showStarByPercent; a player at 0.45 sits in the 0.4 to 0.6 band and earns the third star.
     */
    private static final float DEF_STAGE_ONE = 0.1f; // 1星
    private static final float DEF_STAGE_TWO = 0.2f; // 2星
    private static final float DEF_STAGE_THREE = 0.4f; // 3星
    private static final float DEF_STAGE_FOUR = 0.6f; // 4星
    private static final float DEF_STAGE_FIVE = 0.8f; // 5星

    /**
     * Time in ms a groove icon takes to slide from the right edge to the center; handleTimeline
     * also starts each icon this long before its captureTime so it arrives on time.
     */
    private static final int ICON_ANIM_DURATION = 6000;
    /**
     * Used twice: as the pause an icon holds at the center after landing, and as the length of its
     * scale-up-and-fade that follows, 400 ms each.
     */
    private static final int HANDLE_FRAME_DURATION = 400;

    /**
     * Index of the last groove whose icon has been launched; -1 means none yet, and handleTimeline
     * skips every index at or below it so no icon is started twice.
     */
    private int currentGrooveIndex = -1; // 从0开始
    /**
     * Groove list of the current course as read in initData; it stays null when there is no course
     * or the course has no grooves, and then handleTimeline does nothing and the score limits stay
     * 0.
     */
    private List<YSJDGrooveModel> grooveModels;
    private RelativeLayout vIconContainer; // 图标的容器
    private LinearLayout vStatusContainer; // 状态的容器
    private LinearLayout vSkeletonContainer; // 骨骼的容器
    private TextView tvDebugScoreEvent;

    private Map<String, TextView> userTextViewMap = new HashMap<>();
    private Map<String, ImageView> userImageViewMap = new HashMap<>();
    /**
     * Player token to the inflated item_ysxj_user view built in initView; score, skeleton and
     * removal events act only on tokens found here and ignore the rest.
     */
    private Map<String, View> userViewMap = new HashMap<>();
    private Map<Integer, String> userColorMap = new HashMap<>();
    private Map<String, Boolean> skeletonViewDrawingMap = new HashMap<>();

    /**
     * One Gson instance reused to parse every skeleton frame.
     */
    private Gson gson = new Gson();
    private CourseModel courseModel;

    private TextView tvDanceName; // 舞名
    private LinearLayout vUserInfoContainer;
    private ImageView ivFrameTest;
    private LinearLayout vUserContainer; // 用户列表
    private List<String> colorList = new ArrayList<>(); // 环的颜色代码
    private CopyOnWriteArrayList<SkeletonViewV3> skeletonViewV3List = new CopyOnWriteArrayList<>();
    /**
     * Groove icon slide animators that are still running; an entry is added right after start and
     * removed when the slide ends, and VideoPlayerStateEvent pauses or resumes exactly these.
     */
    private List<ObjectAnimator> animatorList = new ArrayList<>();

    private float fullMarksScore; // 满分数值
    private float fullProgressScore; // 进度条的满数值，为0.85的分数

    private RelativeLayout vPerformContainer; // 表现区的容器
    private RelativeLayout vPMDLeft; // 左
    private RelativeLayout vPMDTop; // 上
    private RelativeLayout vPMDRight; // 右
    private RelativeLayout vPMDBottom; // 下
    private ImageView ivWLQKA;
    private ImageView ivWLQKB;
    private View vWLQK;
    private LinearLayout vComboContainer;
    private ImageView ivCombo; // combo
    private ImageView ivComboOne;
    private ImageView ivComboTen;
    private ImageView ivComboHundred;
    /**
     * Groove count plus nine extra for each dancer groove, computed in initData.
     */
    private int totalCombo;
    private boolean isSkeletonViewDrawing; // skeleton是否在绑定数据，防止重叠现象
    private SkeletonViewV3 skeletonViewV3;
    /**
     * Set while the dancer frame animation plays, so a dancer event arriving during playback is
     * ignored rather than restarting it.
     */
    private boolean isDancerShowing;
    private ImageView ivDancer;
    /**
     * Guard for showWLQK; set when the effect starts and cleared in hidePMD.
     */
    private boolean isShowWLQK;
    private int lastWLQKUser; // 第一个获得娃乐乾坤的用户的userId
    /**
     * Token of that same first player, used to look up the color that tints the PMD strips and
     * picks their avatar icons.
     */
    private String lastWLQKUserToken;
    /**
     * False for the first 5 s after showPMD starts; a miss from the first WLQK player hides the
     * strips only once this has turned true.
     */
    private boolean canHidePMD;
    /**
     * Repeating timers that spawn PMD icons; both are created in showPMD and cancelled in hidePMD
     * or onDestroy, whichever comes first.
     */
    private Timer timerLeft; // PMD 左
    private Timer timerTop; // PMD 上

    /**
     * Runs the repeating light sweeps started by showIntervalLight, one task per user view; onStop
     * calls shutdownNow, which stops all of them at once.
     */
    private ScheduledExecutorService progressLightImageExecutorService = Executors.newScheduledThreadPool(4);

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering here lets the score, skeleton, removal and player-state subscribers below
        // receive events for the whole fragment lifetime; onDestroy unregisters.
        EventBusManager.register(this);
        GIOManager.track("tv_starlord_motion_sw");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Timer threads outlive the view, so both timers are cancelled here as well, covering the
        // case where hidePMD was never reached.
        EventBusManager.unregister(this);
        if (timerLeft != null) {
            timerLeft.cancel();
            timerLeft = null;
        }
        if (timerTop != null) {
            timerTop.cancel();
            timerTop = null;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(getRootLayout(), container, false);
    }

    @Override
    public void initView(@NonNull View rootView, @Nullable Bundle savedInstanceState) {
        super.initView(rootView, savedInstanceState);

        // Binds the views of fragment_justdance_icon to fields; the combo, star, status and
        // skeleton views used during play are looked up inside each user view instead.
        vIconContainer = (RelativeLayout) rootView.findViewById(R.id.v_icon_container);
        vStatusContainer = (LinearLayout) rootView.findViewById(R.id.v_status_container);
        vSkeletonContainer = (LinearLayout) rootView.findViewById(R.id.v_skeleton_container);
        tvDebugScoreEvent = (TextView) rootView.findViewById(R.id.tv_ysjd_score_event);
        vPerformContainer = (RelativeLayout) rootView.findViewById(R.id.v_perform_container);
        vPMDLeft = (RelativeLayout) rootView.findViewById(R.id.pmd_left);
        vPMDTop = (RelativeLayout) rootView.findViewById(R.id.pmd_top);
        vPMDRight = (RelativeLayout) rootView.findViewById(R.id.pmd_right);
        vPMDBottom = (RelativeLayout) rootView.findViewById(R.id.pmd_bottom);
        ivCombo = (ImageView) rootView.findViewById(R.id.iv_combo);
        ivComboOne = (ImageView) rootView.findViewById(R.id.iv_combo_one);
        ivComboTen = (ImageView) rootView.findViewById(R.id.iv_combo_ten);
        ivComboHundred = (ImageView) rootView.findViewById(R.id.iv_combo_hundred);
        vComboContainer = (LinearLayout) rootView.findViewById(R.id.v_combo_container);
        vUserInfoContainer = (LinearLayout) rootView.findViewById(R.id.v_user_info_container);
        ivFrameTest = (ImageView) rootView.findViewById(R.id.iv_frame_test);
        vUserContainer = (LinearLayout) rootView.findViewById(R.id.v_user_container);
        ivWLQKA = (ImageView) rootView.findViewById(R.id.iv_wlqk_1);
        ivWLQKB = (ImageView) rootView.findViewById(R.id.iv_wlqk_2);
        tvDanceName = (TextView) rootView.findViewById(R.id.tv_dance_name);
        vWLQK = rootView.findViewById(R.id.v_wlqk);
        skeletonViewV3 = (SkeletonViewV3) rootView.findViewById(R.id.skeletonViewV3);
        ivDancer = (ImageView) rootView.findViewById(R.id.iv_dancer);

        // Spins the center image one full turn every 10 s at constant speed and restarts the turn
        // indefinitely.
        ImageView ivCenterHorizontalAnim = (ImageView) rootView.findViewById(R.id.iv_center_horizontal);
        ObjectAnimator ivCenterHorizontalAnimator = ObjectAnimator.ofFloat(ivCenterHorizontalAnim, "rotation", 0f, 360f);//旋转360度
        ivCenterHorizontalAnimator.setDuration(10 * 1000);
        ivCenterHorizontalAnimator.setInterpolator(new LinearInterpolator());//匀速转动
        ivCenterHorizontalAnimator.setRepeatCount(ValueAnimator.INFINITE);//一直转动
        ivCenterHorizontalAnimator.setRepeatMode(ValueAnimator.RESTART);//重新开始
        ivCenterHorizontalAnimator.start();

        // Precondition: initData must already have set courseModel to a non-null course, since its
        // name is read here directly.
        tvDanceName.setText(courseModel.courseName);

        // The color map's values are player tokens; a token gets a view only if it also has a
        // PlayerModel, so the on-screen order follows iteration over the color map's values and
        // tokens missing from the model map are just logged.
        Map<String, PlayerController.PlayerModel> playerModelMap = PlayerController.getInstance().getPlayerModelMap(); // 整个用户列表
        Map<Integer, String> playerColorMap = PlayerController.getInstance().getPlayerColorMap(); // 颜色（用户列表，含status）
        LogHelper.i(TAG, "playerModelMap " + playerModelMap);
        LogHelper.i(TAG, "playerColorMap " + playerColorMap);
        // 这里的颜色，必须是参与跳舞的用户的颜色。（在线列表，含status）
        for (String token : playerColorMap.values()) {
            if (playerModelMap.containsKey(token)) {
                PlayerController.PlayerModel playerModel = playerModelMap.get(token);
                //为用户添加布局
                View vUser = LayoutInflater.from(getContext()).inflate(R.layout.item_ysxj_user, null);
                CircleImageView circleImageView = (CircleImageView) vUser.findViewById(R.id.iv_user_avatar);
                ImageView ivIntervalLight = vUser.findViewById(R.id.iv_light);
                // Starts this user's repeating light sweep on the shared executor before the view
                // is added.
                showIntervalLight(ivIntervalLight);
                ImageManager.load(getActivity(), playerModel.loginModel.avatarUrl, circleImageView, R.drawable.avatar_male);

                //为用户添加不同颜色的border，用于区分用户
                try {
                    circleImageView.setBorderColor(Color.parseColor("#" + playerModel.color));
                    circleImageView.setBorderWidth(DisplayUtils.dp2px(getContext(), 1.f));

                    ProgressBar pbUserKcal = vUser.findViewById(R.id.kcal_score_pb);
                    // Drawable name is progress_bg_ plus the lower-cased color, so a color stored
                    // as AB12CD resolves to progress_bg_ab12cd.
                    int bgResId = getResources().getIdentifier("progress_bg_" + playerModel.color.toLowerCase(), "drawable",
                            BizApplication.getInstance().getApplicationContext().getPackageName());
                    pbUserKcal.setProgressDrawable(getResources().getDrawable(bgResId));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                vUserContainer.addView(vUser);

                // Applied again for each user; it casts the container's params to RelativeLayout
                // params, so the container must sit directly in a RelativeLayout.
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) vUserContainer.getLayoutParams();
                layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                vUserContainer.setLayoutParams(layoutParams);

                userViewMap.put(playerModel.loginModel.token, vUser); // 缓存用户view，收到评分时直接取用
                // Posted runnables run after initView returns, when every user view has been
                // added, so with two or more users each view, the first included, gets a 30 dp
                // left margin; a lone user keeps its inflated params.
                vUserContainer.post(new Runnable() {
                    @Override
                    public void run() {
                        if (vUserContainer.getChildCount() <= 1) {
                            return;
                        }
                        LinearLayout.LayoutParams vUserLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        vUserLayoutParams.setMargins(DisplayUtils.dp2px(getContext(), 30), 0, 0, 0);
                        vUser.setLayoutParams(vUserLayoutParams);
                    }
                });
            } else {
                LogHelper.i(TAG, "!playerModelMap.containsKey(token) " + token);
            }
        }
    }

    @Override
    public void initData() {
        super.initData();
        colorList.add("f63269");
        colorList.add("76c452");
        colorList.add("ff7700");
        colorList.add("2d81eb");
        // A null course leaves grooveModels null, every score limit at 0 and totalCombo at 0.
        courseModel = YSBSCourseService.getInstance().currentCourse();
        if (courseModel != null) {
            grooveModels = courseModel.danceGroove;
            if (grooveModels != null) {
                int dancerCount = 0;
                // Counts dancer grooves while skipping null entries; null entries still count
                // toward grooveModels.size() in the sums below.
                for (int i = 0; i < grooveModels.size(); i++) {
                    YSJDGrooveModel model = grooveModels.get(i);
                    if (model == null) {
                        continue;
                    }
                    if (model.isDancer) {
                        dancerCount++;
                    }
                }
                // Example: 10 grooves with 2 dancers give totalCombo 10 + 2 × 9 = 28,
                // fullMarksScore 1000 and fullProgressScore 1000 × 0.85 = 850.
                int multiply = 9;
                totalCombo = grooveModels.size() + dancerCount * multiply;
                fullMarksScore = grooveModels.size() * 100;
                fullProgressScore = fullMarksScore * DEF_FULL_PROGRESS_PERCENT;
            }
        }
    }

    /**
     * Resolves 48 frame ids named perfect_00000 to perfect_00047, padding indexes below 10 with a
     * 0 (5 becomes perfect_00005); a name with no drawable yields id 0. Rebuilt on every perfect
     * score event.
     */
    private int[] getPerfectResIds(Context context) {
        int[] ids = new int[48];

        for (int i = 0; i < ids.length; i++) {
            String temp = "";
            if (i < 10) {
                temp = "0" + i;
            } else {
                temp = i + "";
            }
            String key = "perfect_000" + temp;
            ids[i] = context.getResources().getIdentifier(key, "drawable", context.getPackageName());
        }

        return ids;
    }

    /**
     * Resolves 48 frame ids wuli_000 to wuli_047, padding the index to three digits (7 becomes
     * wuli_007, 12 becomes wuli_012); unmatched names give id 0.
     */
    private int[] getWLQKResIds(Context context) {
        int[] ids = new int[48];

        for (int i = 0; i < ids.length; i++) {
            String temp = "";
            if (i < 10) {
                temp = "00" + i;
            } else if (i >= 10 && i <= 99) {
                temp = "0" + i;
            } else {
                temp = i + "";
            }
            String key = "wuli_" + temp;
            ids[i] = context.getResources().getIdentifier(key, "drawable", context.getPackageName());
        }

        return ids;
    }


    /**
     * Resolves 49 frame ids good_00000 to good_00048, padded the same way as the perfect frames.
     */
    private int[] getGoodResIds(Context context) {
        int[] ids = new int[49];

        for (int i = 0; i < ids.length; i++) {
            String temp = "";
            if (i < 10) {
                temp = "0" + i;
            } else {
                temp = i + "";
            }
            String key = "good_000" + temp;
            ids[i] = context.getResources().getIdentifier(key, "drawable", context.getPackageName());
        }

        return ids;
    }

    /**
     * Resolves 89 frame ids star_000 to star_088: the fixed prefix star_0 followed by a two-digit
     * index, so 3 becomes star_003.
     */
    private int[] getStarResIds(Context context) {
        int[] ids = new int[89];

        for (int i = 0; i < ids.length; i++) {
            String temp = "";
            if (i < 10) {
                temp = "0" + i;
            } else {
                temp = i + "";
            }
            String key = "star_0" + temp;
            ids[i] = context.getResources().getIdentifier(key, "drawable", context.getPackageName());
        }

        return ids;
    }

    /**
     * Resolves 47 frame ids dancing_000 to dancing_046 from the prefix dancing_0 and a two-digit
     * index.
     */
    private int[] getDancerResIds(Context context) {
        int[] ids = new int[47];

        for (int i = 0; i < ids.length; i++) {
            String temp = "";
            if (i < 10) {
                temp = "0" + i;
            } else {
                temp = i + "";
            }
            String key = "dancing_0" + temp;
            ids[i] = context.getResources().getIdentifier(key, "drawable", context.getPackageName());
        }

        return ids;
    }

    /**
     * Resolves 49 frame ids miss_00000 to miss_00048; these frames play for any score status other
     * than 1 or 2.
     */
    private int[] getMissResIds(Context context) {
        int[] ids = new int[49];

        for (int i = 0; i < ids.length; i++) {
            String temp = "";
            if (i < 10) {
                temp = "0" + i;
            } else {
                temp = i + "";
            }
            String key = "miss_000" + temp;
            ids[i] = context.getResources().getIdentifier(key, "drawable", context.getPackageName());
        }

        return ids;
    }

    /**
     * Takes the playback position in ms and starts the slide-in of each groove it has reached, in
     * list order. Several icons can start in one call when the position jumps past several
     * grooves, but the loop returns at the first groove not yet due, so a groove is only
     * considered once every earlier groove has started.
     */
    public void handleTimeline(long progress, long duration) {
        // No course or no grooves means nothing to schedule.
        if (grooveModels == null) return;

        for (int i = 0; i < grooveModels.size(); i++) {
            YSJDGrooveModel grooveModel = grooveModels.get(i);
            if (grooveModel == null) {
                continue;
            }
            // Skips grooves already launched; currentGrooveIndex advances as each one starts.
            if (currentGrooveIndex < i) {
                // Starts the slide ICON_ANIM_DURATION ahead of the capture time so the icon
                // reaches the center at captureTime; captureTime 8.5 s gives 8500 − 6000 + 2 =
                // 2502 ms. Grooves captured earlier than 6 s give a negative start, handled inside
                // the runnable.
                long startTime = (long) (grooveModel.captureTime * 1000) - ICON_ANIM_DURATION + 2/* 误差 */;

                if (progress < startTime) {
                    return;
                }

                LogHelper.i(TAG, "startTime " + startTime + " i " + i);
                // Claimed before posting to the UI thread, so a repeated call with the same
                // position cannot launch this groove a second time.
                currentGrooveIndex = i;

                // View creation and animation are handed to UIHandler, so this method does no view
                // work on the thread that calls it.
                UIHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        final ImageView icon = new ImageView(getContext());
                        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
                        icon.setLayoutParams(layoutParams);
                        // Dancer grooves get their own icon image; the rest share the normal one.
                        if (grooveModel.isDancer) {
                            icon.setImageResource(R.drawable.ysjd_icon_dancer);
                        } else {
                            icon.setImageResource(R.drawable.ysjd_icon_normal);
                        }
                        vIconContainer.addView(icon);

                        // 测量图标宽度
                        icon.measure(0, 0);
                        float iconWidth = icon.getMeasuredWidth();

                        long duration = ICON_ANIM_DURATION;
                        // The icon starts just past the right edge and stops centered; a 1000 px
                        // container with a 100 px icon slides from translationX 1000 to 450.
                        float containerWidth = vIconContainer.getWidth(); // 容器宽度
                        float startX = containerWidth;
                        float endX = containerWidth / 2f - iconWidth / 2/* 让IV中点对齐容器中点 */;

                        // A negative start means the icon should already be partway along: scale
                        // is the elapsed fraction, so the icon begins that far along the path with
                        // only the remaining time. startTime −2998 gives scale ≈ 0.5, startX moves
                        // halfway toward endX and the duration drops to roughly 3000 ms.
                        if (startTime < 0) {
                            float scale = Math.abs(startTime * 1.0f) / ICON_ANIM_DURATION;
                            startX -= (startX - endX) * scale; // 需要走的距离要重新修正

                            duration *= (1 - scale);

                            LogHelper.i(TAG, "scale " + scale + " startX " + startX + " duration " + duration);
                        }

                        // Linear timing keeps position proportional to elapsed time, so the icon
                        // lands exactly when its duration ends.
                        final ObjectAnimator anim = ObjectAnimator.ofFloat(icon, "translationX", startX, endX);
                        anim.setDuration(duration);
                        anim.setInterpolator(new LinearInterpolator());
                        anim.addListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                // Leaves the pausable list once the slide ends; the hold and fade
                                // that follow are not affected by player-state events.
                                animatorList.remove(anim);
                                // Holds the icon at the center for 400 ms, then scales it to 2x
                                // while fading to transparent over 400 ms and removes it from the
                                // container when that finishes.
                                icon.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        AnimatorSet animatorSet = new AnimatorSet();//组合动画
                                        ObjectAnimator scaleX = ObjectAnimator.ofFloat(icon, "scaleX", 1f, 2f);
                                        ObjectAnimator scaleY = ObjectAnimator.ofFloat(icon, "scaleY", 1f, 2f);
                                        ObjectAnimator alpha = ObjectAnimator.ofFloat(icon, "Alpha", 1f, 0f);
                                        animatorSet.setDuration(HANDLE_FRAME_DURATION);
                                        animatorSet.playTogether(scaleX, scaleY, alpha);
                                        animatorSet.start();
                                        animatorSet.addListener(new Animator.AnimatorListener() {
                                            @Override
                                            public void onAnimationStart(Animator animation) {

                                            }

                                            @Override
                                            public void onAnimationEnd(Animator animation) {
                                                vIconContainer.removeView(icon);
                                            }

                                            @Override
                                            public void onAnimationCancel(Animator animation) {

                                            }

                                            @Override
                                            public void onAnimationRepeat(Animator animation) {

                                            }
                                        });
                                    }
                                }, HANDLE_FRAME_DURATION);
                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {

                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {

                            }
                        });
                        // Added to animatorList after start so VideoPlayerStateEvent can pause it
                        // while it is sliding.
                        anim.start();
                        animatorList.add(anim);
                    }
                });
            }
        }
    }

    /**
     * Handles one scoring result for one player: plays a status frame animation, updates combo,
     * score, stars and the WLQK ring, and mirrors the counts into that player's PlayerModel in
     * PlayerController. Events for tokens with no view in userViewMap are dropped.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventBusEvents.YSJDScoreEvent event) {
        // 这个用戶還在线
        if (userViewMap.containsKey(event.loginModel.token)) {
            final View view = userViewMap.get(event.loginModel.token);
            // Local variable that shadows the field of the same name; it is the status container
            // inside this player's own view.
            final RelativeLayout vStatusContainer = (RelativeLayout) view.findViewById(R.id.v_user_status_container);
            final ImageView ivStatus = new ImageView(getContext());
            // The overlay is 197 × 197 raw pixels, not dp, centered vertically in the status
            // container.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(197, 197);
            layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
            ivStatus.setLayoutParams(layoutParams);
            vStatusContainer.addView(ivStatus);

            // PlayerModel may be null; the on-screen feedback still runs, but then no counters are
            // updated.
            final PlayerController.PlayerModel playerModel = PlayerController.getInstance().getPlayerModel(event.loginModel.token);
            FrameAnimation frameAnimation;
            // Status 1 plays perfect frames and counts a perfect, 2 plays good frames and counts a
            // good, and any other value plays miss frames and counts a miss.
            if (event.wsGrooveModel.status == 1) {
                frameAnimation = new FrameAnimation(ivStatus, getPerfectResIds(getContext()), 30, false);
                if (playerModel != null) {
                    playerModel.perfect += 1;
                }
            } else if (event.wsGrooveModel.status == 2) {
                frameAnimation = new FrameAnimation(ivStatus, getGoodResIds(getContext()), 30, false);
                if (playerModel != null) {
                    playerModel.good += 1;
                }
            } else {
                frameAnimation = new FrameAnimation(ivStatus, getMissResIds(getContext()), 30, false);
                if (playerModel != null) {
                    playerModel.miss += 1;
                }
            }


            final FrameAnimation finalFrameAnimation = frameAnimation;
            // When the frames finish, the overlay is removed and the FrameAnimation released, so
            // successive events do not leave views piling up in the container.
            frameAnimation.setAnimationListener(new FrameAnimation.AnimationListener() {
                @Override
                public void onAnimationStart() {

                }

                @Override
                public void onAnimationEnd() {
                    vStatusContainer.removeView(ivStatus);
                    finalFrameAnimation.release();
                }

                @Override
                public void onAnimationRepeat() {

                }
            });

            // combo
            View comboContainer = view.findViewById(R.id.v_combo_container);
            // Combo digits go into the combo container inside this player's view; the stored combo
            // keeps the highest count seen so far, so a reset to a lower count leaves it
            // unchanged.
            showCombo(event.wsGrooveModel.comboCount, comboContainer);
            if (playerModel != null) {
                if (playerModel.combo < event.wsGrooveModel.comboCount) {
                    playerModel.combo = event.wsGrooveModel.comboCount;
                }
            }

            // Updates the score text, progress bar and star row from the cumulative totalScore
            // carried by this event.
            showScore(view, event.wsGrooveModel, event.loginModel.token);

            // 将当前总分传给PlayerController(本地缓存)
            PlayerController.getInstance().updatePlayerTotalScore(event.loginModel.token, event.wsGrooveModel.totalScore);

            // 判断user是否有娃乐乾坤
            ImageView ivUserWLQK = (ImageView) view.findViewById(R.id.iv_user_wlqk);
            // lastWLQKUser 0 means no player has had the effect yet. The first isDanceQueen player
            // gets the ring, the stats call and the full effect; a later, different player gets
            // only the ring and the stats call; further flags from the first player change nothing
            // here.
            if (event.wsGrooveModel.isDanceQueen && lastWLQKUser == 0) {
                lastWLQKUser = event.loginModel.userId;
                lastWLQKUserToken = event.loginModel.token;
                ivUserWLQK.setVisibility(View.VISIBLE); // 司令圈

                PlayerController.getInstance().playerHasWLQK(event.loginModel.token); // 司令圈的统计在这里
                showWLQK(); // 娃乐乾坤效果
            } else if (event.wsGrooveModel.isDanceQueen && lastWLQKUser != event.loginModel.userId) { // 只显示司令圈，娃乐乾坤只显示一次(第一次)
                ivUserWLQK.setVisibility(View.VISIBLE); // 司令圈

                PlayerController.getInstance().playerHasWLQK(event.loginModel.token); // 司令圈的统计在这里
            }

            // Only status 3 is checked here, while the animation branch above treats any status
            // other than 1 or 2 as a miss.
            if (event.wsGrooveModel.status == 3) {
                if (canHidePMD && lastWLQKUser == event.loginModel.userId) { // 跑马灯已显示满5s后，该用户miss时隐藏跑马灯
                    hidePMD();
                }
            }

            // Dancer grooves add to the player's dancer count and trigger the shared dancer
            // animation, which ignores calls while one is already playing.
            if (event.wsGrooveModel.isDancer) {

                if (playerModel != null) {
                    playerModel.dancer += 1;
                }

                showDancer();
            }
        }
    }

    /**
     * Plays the full-screen dancer frames with a sound; the flag and visibility are reset in
     * onAnimationEnd, and that is the point where another run becomes possible.
     */
    private void showDancer() {
        if (isDancerShowing) { // 正在播放时不重复显示
            return;
        }
        isDancerShowing = true;

        ivDancer.setVisibility(View.VISIBLE);
        // Frames come from getDancerResIds; the FrameAnimation is released when it ends.
        final FrameAnimation finalFrameAnimation = new FrameAnimation(ivDancer, getDancerResIds(getContext()), 30, false);
        finalFrameAnimation.setAnimationListener(new FrameAnimation.AnimationListener() {
            @Override
            public void onAnimationStart() {

            }

            @Override
            public void onAnimationEnd() {
                isDancerShowing = false;
                ivDancer.setVisibility(View.GONE);
                finalFrameAnimation.release();
            }

            @Override
            public void onAnimationRepeat() {

            }
        });

        MediaPlayerHelper.getInstance().startByRaw(getContext(), R.raw.ysxj_dancer);
    }

    /**
     * Chains five animator steps, each started from the previous step's onAnimationEnd: A fades in
     * (250 ms) while growing to 1.3x (200 ms); B appears as A grows to 1.5x (200 ms); B bursts to
     * 2x and fades while A shrinks back (200 ms); A grows to 1.5x again (1000 ms); A blows up to
     * 5.5x and fades (150 ms), after which the overlay hides, about 1750 ms in.
     */
    private void showWLQK() {
        if (isShowWLQK) { // 正在显示时不重复显示
            return;
        }
        isShowWLQK = true;

        vWLQK.setVisibility(View.VISIBLE);

        // 第一个动画
        ivWLQKA.setVisibility(View.VISIBLE);
        ObjectAnimator alphaAnim1 = ObjectAnimator.ofFloat(ivWLQKA, "alpha", 0f, 1f);
        alphaAnim1.setDuration(250);
        alphaAnim1.start();

        AnimatorSet scaleAnimator1 = new AnimatorSet();//组合动画
        ObjectAnimator scaleX1 = ObjectAnimator.ofFloat(ivWLQKA, "scaleX", 1f, 1.3f);
        ObjectAnimator scaleY1 = ObjectAnimator.ofFloat(ivWLQKA, "scaleY", 1f, 1.3f);
        scaleAnimator1.setDuration(200);
        scaleAnimator1.playTogether(scaleX1, scaleY1);
        scaleAnimator1.start();
        // Because each step starts the next from its end callback, the steps run strictly in order
        // without overlapping; only the 250 ms fade-in runs alongside the first scale.
        scaleAnimator1.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // 第二个动画
                ivWLQKB.setVisibility(View.VISIBLE);
                AnimatorSet scaleAnimator2 = new AnimatorSet();//组合动画
                ObjectAnimator scaleX2 = ObjectAnimator.ofFloat(ivWLQKA, "scaleX", 1.3f, 1.5f);
                ObjectAnimator scaleY2 = ObjectAnimator.ofFloat(ivWLQKA, "scaleY", 1.3f, 1.5f);
                ObjectAnimator alphaAnim2 = ObjectAnimator.ofFloat(ivWLQKB, "alpha", 0f, 0.2f);
                scaleAnimator2.setDuration(200);
                scaleAnimator2.playTogether(
                        scaleX2,
                        scaleY2,
                        alphaAnim2
                );
                scaleAnimator2.start();
                scaleAnimator2.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // 第三个动画
                        AnimatorSet scaleAnimator3 = new AnimatorSet();//组合动画
                        ObjectAnimator scaleX3 = ObjectAnimator.ofFloat(ivWLQKB, "scaleX", 1f, 2f);
                        ObjectAnimator scaleY3 = ObjectAnimator.ofFloat(ivWLQKB, "scaleY", 1f, 2f);
                        ObjectAnimator alphaAnim3 = ObjectAnimator.ofFloat(ivWLQKB, "alpha", 0.2f, 0f);
                        ObjectAnimator scaleX4 = ObjectAnimator.ofFloat(ivWLQKA, "scaleX", 1.5f, 1f);
                        ObjectAnimator scaleY4 = ObjectAnimator.ofFloat(ivWLQKA, "scaleY", 1.5f, 1f);
                        scaleAnimator3.setDuration(200);
                        scaleAnimator3.playTogether(
                                scaleX3,
                                scaleY3,
                                alphaAnim3,
                                scaleX4,
                                scaleY4
                        );
                        scaleAnimator3.start();
                        scaleAnimator3.addListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {

                                AnimatorSet waitAnimator = new AnimatorSet();
                                ObjectAnimator scaleXWait = ObjectAnimator.ofFloat(ivWLQKA, "scaleX", 1.f, 1.5f);
                                ObjectAnimator scaleYWait = ObjectAnimator.ofFloat(ivWLQKA, "scaleY", 1.f, 1.5f);
                                waitAnimator.playTogether(
                                        scaleXWait,
                                        scaleYWait
                                );
                                waitAnimator.setDuration(1000);
                                waitAnimator.start();
                                waitAnimator.addListener(new Animator.AnimatorListener() {
                                    @Override
                                    public void onAnimationStart(Animator animation) {

                                    }

                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                        AnimatorSet scaleAnimator5 = new AnimatorSet();//组合动画
                                        ObjectAnimator alphaAnim5 = ObjectAnimator.ofFloat(ivWLQKA, "alpha", 1f, 0f);
                                        ObjectAnimator scaleX5 = ObjectAnimator.ofFloat(ivWLQKA, "scaleX", 1.5f, 5.5f);
                                        ObjectAnimator scaleY5 = ObjectAnimator.ofFloat(ivWLQKA, "scaleY", 1.5f, 5.5f);
                                        scaleAnimator5.setDuration(150);
                                        scaleAnimator5.playTogether(
                                                scaleX5,
                                                scaleY5,
                                                alphaAnim5
                                        );
                                        scaleAnimator5.start();
                                        scaleAnimator5.addListener(new Animator.AnimatorListener() {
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

        // Strips start 2 s after the effect begins, about 250 ms after the 1750 ms chain has
        // hidden the overlay.
        vPerformContainer.postDelayed(new Runnable() {
            @Override
            public void run() {
                showPMD(); // 全屏跑马灯
            }
        }, 2000);


        // The sound starts at the same time as the first animator step.
        MediaPlayerHelper.getInstance().startByRaw(getContext(), R.raw.ysxj_wlqk);
    }

    /**
     * Shows the four edge strips tinted with the first WLQK player's color and keeps icons flowing
     * along them with two repeating timers until hidePMD cancels them.
     */
    private void showPMD() {

        vPMDLeft.setVisibility(View.VISIBLE);
        vPMDRight.setVisibility(View.VISIBLE);
        vPMDTop.setVisibility(View.VISIBLE);
        vPMDBottom.setVisibility(View.VISIBLE);

        // The stored color is hex text without a leading '#'; Color.parseColor throws
        // IllegalArgumentException if the result is not a valid color string.
        String mColor = PlayerController.getInstance().getPlayerColor(lastWLQKUserToken);
        vPMDLeft.setBackgroundColor(Color.parseColor("#" + mColor));
        vPMDRight.setBackgroundColor(Color.parseColor("#" + mColor));
        vPMDTop.setBackgroundColor(Color.parseColor("#" + mColor));
        vPMDBottom.setBackgroundColor(Color.parseColor("#" + mColor));

        // timerLeft fires at once and then every 750 ms on its own thread; the task only posts to
        // UIHandler, where the views are created and animated.
        timerLeft = new Timer();
        timerLeft.schedule(new TimerTask() {
            @Override
            public void run() {
                UIHandler.post(new Runnable() {
                    @Override
                    public void run() {

                        if (getContext() == null) { // fragment已脱离activity时不能再使用getResources()
                            return;
                        }

                        final ImageView icon = new ImageView(getContext());
                        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                        icon.setLayoutParams(layoutParams);
                        icon.setImageResource(R.drawable.ysxj_pmd_left);
                        vPMDLeft.addView(icon);

                        icon.measure(0, 0);

                        // Left icons travel down from 200 px above the strip to its bottom edge in
                        // 4 s; with a new one every 750 ms, about five or six are on the strip at
                        // once, and each removes itself when it ends.
                        final ObjectAnimator anim = ObjectAnimator.ofFloat(icon, "translationY", -200, vPMDLeft.getHeight());
                        anim.setDuration(4000);
                        anim.setInterpolator(new LinearInterpolator());
                        anim.addListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                vPMDLeft.removeView(icon);
                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {

                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {

                            }
                        });
                        anim.start();

                        // right
                        final ImageView icon2 = new ImageView(getContext());
                        RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        layoutParams2.addRule(RelativeLayout.CENTER_HORIZONTAL);
                        icon2.setLayoutParams(layoutParams2);
                        icon2.setImageResource(R.drawable.ysxj_pmd_right);
                        vPMDRight.addView(icon2);

                        icon2.measure(0, 0);

                        // Right icons run the opposite way, from the bottom edge up to 200 px
                        // above the top, on the same 4 s timing.
                        final ObjectAnimator anim2 = ObjectAnimator.ofFloat(icon2, "translationY", vPMDRight.getHeight(), -200);
                        anim2.setDuration(4000);
                        anim2.setInterpolator(new LinearInterpolator());
                        anim2.addListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                vPMDRight.removeView(icon2);
                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {
                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {
                            }
                        });
                        anim2.start();
                    }
                });
            }
        }, 0, 750); // 每隔0.75s一个


        // timerTop fires at once and then every 450 ms; with an 8 s run per icon that keeps about
        // 17 or 18 icons moving on each of the top and bottom strips.
        timerTop = new Timer();
        timerTop.schedule(new TimerTask() {
            @Override
            public void run() {
                UIHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (getContext() == null) {
                            return;
                        }

                        final ImageView icon3 = new ImageView(getContext());
                        RelativeLayout.LayoutParams layoutParams3 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        layoutParams3.addRule(RelativeLayout.CENTER_VERTICAL);
                        icon3.setLayoutParams(layoutParams3);
                        // Top and bottom icons share one ysxj_avatar_ drawable for the first WLQK
                        // player's color, resolved once per tick; an unknown name gives id 0 and
                        // an empty image.
                        int resId = getResources().getIdentifier("ysxj_avatar_" + PlayerController.getInstance().getPlayerColor(lastWLQKUserToken),
                                "drawable", BizApplication.getInstance().getApplicationContext().getPackageName());
                        icon3.setImageResource(resId);
                        vPMDTop.addView(icon3);
                        icon3.measure(0, 0);
                        // Top icons move right to left from the strip width to minus a quarter of
                        // it, using integer division; a 1920 px strip gives 1920 to −480.
                        final ObjectAnimator anim3 = ObjectAnimator.ofFloat(icon3, "translationX", vPMDTop.getWidth(), -vPMDTop.getWidth() / 4);
                        anim3.setDuration(8000);
                        anim3.setInterpolator(new LinearInterpolator());
                        anim3.addListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                vPMDTop.removeView(icon3);
                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {

                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {

                            }
                        });
                        anim3.start();

                        // bottom
                        final ImageView icon4 = new ImageView(getContext());
                        RelativeLayout.LayoutParams layoutParams4 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        layoutParams4.addRule(RelativeLayout.CENTER_VERTICAL);
                        icon4.setLayoutParams(layoutParams4);
                        icon4.setImageResource(resId);
                        vPMDBottom.addView(icon4);
                        icon4.measure(0, 0);
                        // Bottom icons follow the mirror path, from minus a quarter width to the
                        // full width.
                        final ObjectAnimator anim4 = ObjectAnimator.ofFloat(icon4, "translationX", -vPMDBottom.getWidth() / 4, vPMDBottom.getWidth());
                        anim4.setDuration(8000);
                        anim4.setInterpolator(new LinearInterpolator());
                        anim4.addListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                vPMDBottom.removeView(icon4);
                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {

                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {

                            }
                        });
                        anim4.start();
                    }
                });
            }
        }, 0, 450);

        // 5s后才允许隐藏跑马灯
        UIHandler.postDelayed(5 * 1000, new Runnable() {
            @Override
            public void run() {
                canHidePMD = true;
            }
        });

        // Cleared right away; the delayed task posted just above runs 5 s later on the UI thread
        // and sets it true, so a miss within those 5 s does not hide the strips.
        canHidePMD = false;
    }

    /**
     * 隐藏跑马灯相关view
     */
    private void hidePMD() {
        LogHelper.i(TAG, "hidePMD start");
        if (vPMDLeft.getVisibility() == View.GONE) { // 调一次就好了
            return;
        }

        // cancel stops future runs and purge drops the cancelled tasks from the timer's queue;
        // nulling the field lets onDestroy skip it.
        if (timerLeft != null) {
            timerLeft.cancel();
            timerLeft.purge();
            timerLeft = null;
        }

        if (timerTop != null) {
            timerTop.cancel();
            timerTop.purge();
            timerTop = null;
        }

        // Hiding the left strip also makes the visibility guard at the top return on later calls.
        vPMDLeft.setVisibility(View.GONE);
        vPMDRight.setVisibility(View.GONE);
        vPMDTop.setVisibility(View.GONE);
        vPMDBottom.setVisibility(View.GONE);

        isShowWLQK = false; // 允许再次显示娃乐乾坤

        LogHelper.i(TAG, "hidePMD end");
    }

    /**
     * Derives the bar and stars from the event's cumulative totalScore; 425 points against
     * fullProgressScore 850 and fullMarksScore 1000 shows 425, sets the bar to 50 and passes 0.425
     * to showStarByPercent.
     */
    private void showScore(View userView, WSGrooveModel wsGrooveModel, String token) {

        TextView tvScore = (TextView) userView.findViewById(R.id.tv_rating_score);
        ProgressBar pbUserKcal = (ProgressBar) userView.findViewById(R.id.kcal_score_pb);

        float score = wsGrooveModel.totalScore;
        // Shown as a rounded integer, so 424.6 displays as 425.
        tvScore.setText(String.valueOf(Math.round(score)));
        tvScore.setTypeface(CommonFactory.getCommonTextTypeface(BizApplication.getInstance()));
        // Clamped at 100, so 900 points against 850 (105) still draws a full bar. When
        // fullProgressScore is 0 the float division gives Infinity for a positive score, which the
        // int cast turns into Integer.MAX_VALUE and the clamp into 100, or NaN for a zero score,
        // which casts to 0.
        int percent = (int) (100.f * score / fullProgressScore);
        pbUserKcal.setProgress(percent > 100 ? 100 : percent);

        float scorePercent = score / fullMarksScore;
        // Capping at 1 keeps a total above fullMarksScore inside the five-star band.
        showStarByPercent(userView, scorePercent > 1.f ? 1.f : scorePercent, token); // 浮点数进度条多了会有误差
    }

    /**
     * Picks one band from scoreProgress and, if that band's star is still GONE, shows it, records
     * the star count in PlayerController, plays a sound and pulses it to 1.5x and back over 1 s.
     * Only the current band's star is touched, so a jump from 0.05 to 0.45 in one update reveals
     * the third star alone.
     */
    public void showStarByPercent(View userView, float scoreProgress, String token) {
        ImageView ivUserStar1 = (ImageView) userView.findViewById(R.id.v_user_star_1);
        ImageView ivUserStar2 = (ImageView) userView.findViewById(R.id.v_user_star_2);
        ImageView ivUserStar3 = (ImageView) userView.findViewById(R.id.v_user_star_3);
        ImageView ivUserStar4 = (ImageView) userView.findViewById(R.id.v_user_star_4);
        ImageView ivUserStar5 = (ImageView) userView.findViewById(R.id.v_user_star_5);

        if (scoreProgress < DEF_STAGE_ONE) { // 0-0.1没有星星

        } else if (scoreProgress >= DEF_STAGE_ONE && scoreProgress < DEF_STAGE_TWO) {
            // The GONE check turns repeated events in the same band into no-ops: the star, sound
            // and stats update happen the first time the band is reached.
            if (ivUserStar1.getVisibility() == View.GONE) {
                ivUserStar1.setVisibility(View.VISIBLE);

                PlayerController.getInstance().updatePlayerStar(token, 1); // 星星数更新
                MediaPlayerHelper.getInstance().startByRaw(getContext(), R.raw.ysca_score_star);
                AnimatorSet scaleAnim = new AnimatorSet();
                ObjectAnimator ivUserStar1ScaleX = ObjectAnimator.ofFloat(ivUserStar1, "scaleX", 1f, 1.5f, 1f);
                ObjectAnimator ivUserStar1ScaleY = ObjectAnimator.ofFloat(ivUserStar1, "scaleY", 1f, 1.5f, 1f);
                scaleAnim.setDuration(1000);
                scaleAnim.playTogether(ivUserStar1ScaleX, ivUserStar1ScaleY);
                scaleAnim.start();
            }
        } else if (scoreProgress >= DEF_STAGE_TWO && scoreProgress < DEF_STAGE_THREE) {
            if (ivUserStar2.getVisibility() == View.GONE) {
                ivUserStar2.setVisibility(View.VISIBLE);

                PlayerController.getInstance().updatePlayerStar(token, 2);
                MediaPlayerHelper.getInstance().startByRaw(getContext(), R.raw.ysca_score_star);
                AnimatorSet scaleAnim = new AnimatorSet();
                ObjectAnimator ivUserStar1ScaleX = ObjectAnimator.ofFloat(ivUserStar2, "scaleX", 1f, 1.5f, 1f);
                ObjectAnimator ivUserStar1ScaleY = ObjectAnimator.ofFloat(ivUserStar2, "scaleY", 1f, 1.5f, 1f);
                scaleAnim.setDuration(1000);
                scaleAnim.playTogether(ivUserStar1ScaleX, ivUserStar1ScaleY);
                scaleAnim.start();
            }
        } else if (scoreProgress >= DEF_STAGE_THREE && scoreProgress < DEF_STAGE_FOUR) {
            if (ivUserStar3.getVisibility() == View.GONE) {
                ivUserStar3.setVisibility(View.VISIBLE);

                PlayerController.getInstance().updatePlayerStar(token, 3);
                MediaPlayerHelper.getInstance().startByRaw(getContext(), R.raw.ysca_score_star);
                AnimatorSet scaleAnim = new AnimatorSet();
                ObjectAnimator ivUserStar1ScaleX = ObjectAnimator.ofFloat(ivUserStar3, "scaleX", 1f, 1.5f, 1f);
                ObjectAnimator ivUserStar1ScaleY = ObjectAnimator.ofFloat(ivUserStar3, "scaleY", 1f, 1.5f, 1f);
                scaleAnim.setDuration(1000);
                scaleAnim.playTogether(ivUserStar1ScaleX, ivUserStar1ScaleY);
                scaleAnim.start();
            }
        } else if (scoreProgress >= DEF_STAGE_FOUR && scoreProgress < DEF_STAGE_FIVE) {
            if (ivUserStar4.getVisibility() == View.GONE) {
                ivUserStar4.setVisibility(View.VISIBLE);

                PlayerController.getInstance().updatePlayerStar(token, 4);
                MediaPlayerHelper.getInstance().startByRaw(getContext(), R.raw.ysca_score_star);
                AnimatorSet scaleAnim = new AnimatorSet();
                ObjectAnimator ivUserStar1ScaleX = ObjectAnimator.ofFloat(ivUserStar4, "scaleX", 1f, 1.5f, 1f);
                ObjectAnimator ivUserStar1ScaleY = ObjectAnimator.ofFloat(ivUserStar4, "scaleY", 1f, 1.5f, 1f);
                scaleAnim.setDuration(1000);
                scaleAnim.playTogether(ivUserStar1ScaleX, ivUserStar1ScaleY);
                scaleAnim.start();
            }
        } else if (scoreProgress >= DEF_STAGE_FIVE) { // 0.8以上为5星
            if (ivUserStar5.getVisibility() == View.GONE) {
                ivUserStar5.setVisibility(View.VISIBLE);

                PlayerController.getInstance().updatePlayerStar(token, 5);
                MediaPlayerHelper.getInstance().startByRaw(getContext(), R.raw.ysca_score_star);
                AnimatorSet scaleAnim = new AnimatorSet();
                ObjectAnimator ivUserStar5ScaleX = ObjectAnimator.ofFloat(ivUserStar5, "scaleX", 1f, 1.5f, 1f);
                ObjectAnimator ivUserStar5ScaleY = ObjectAnimator.ofFloat(ivUserStar5, "scaleY", 1f, 1.5f, 1f);
                scaleAnim.setDuration(1000);
                scaleAnim.playTogether(ivUserStar5ScaleX, ivUserStar5ScaleY);
                scaleAnim.start();
            }
        }
    }

    /**
     * Draws comboCount as up to three digit images read from its decimal string, ones on the
     * right; 57 sets ones to combo7 and tens to combo5 and hides hundreds. Counts of 1 or less,
     * negatives included, hide the whole row, and a count of four or more digits matches no digit
     * branch, so the digit images keep their previous state while the label still shows.
     */
    private void showCombo(int comboCount, View userView) {
        ImageView ivComboOne = (ImageView) userView.findViewById(R.id.iv_combo_one);
        ImageView ivComboTen = (ImageView) userView.findViewById(R.id.iv_combo_ten);
        ImageView ivComboHundred = (ImageView) userView.findViewById(R.id.iv_combo_hundred);
        ImageView ivCombo = (ImageView) userView.findViewById(R.id.iv_combo);

        if (comboCount <= 1) {
            ivComboOne.setVisibility(View.GONE);
            ivComboTen.setVisibility(View.GONE);
            ivComboHundred.setVisibility(View.GONE);
            ivCombo.setVisibility(View.GONE);
        } else {
            ivCombo.setVisibility(View.VISIBLE);
            String key = String.valueOf(comboCount);
            if (key.length() == 1) {
                ivComboOne.setVisibility(View.VISIBLE);
                ivComboTen.setVisibility(View.GONE);
                ivComboHundred.setVisibility(View.GONE);
                ivComboOne.setImageResource(getComboResId(key));
            } else if (key.length() == 2) {
                ivComboOne.setVisibility(View.VISIBLE);
                ivComboTen.setVisibility(View.VISIBLE);
                ivComboHundred.setVisibility(View.GONE);
                ivComboOne.setImageResource(getComboResId(key.substring(1, 2)));
                ivComboTen.setImageResource(getComboResId(key.substring(0, 1)));
            } else if (key.length() == 3) {
                ivComboOne.setVisibility(View.VISIBLE);
                ivComboTen.setVisibility(View.VISIBLE);
                ivComboHundred.setVisibility(View.VISIBLE);
                ivComboOne.setImageResource(getComboResId(key.substring(2, 3)));
                ivComboTen.setImageResource(getComboResId(key.substring(1, 2)));
                ivComboHundred.setImageResource(getComboResId(key.substring(0, 1)));
            }

            // Pulses the passed container to 1.2x over 100 ms on every count above 1.
            AnimatorSet scaleAnim = new AnimatorSet();

            ObjectAnimator ivComboOneScaleX = ObjectAnimator.ofFloat(userView, "scaleX", 1f, 1.2f);
            ObjectAnimator ivComboOneScaleY = ObjectAnimator.ofFloat(userView, "scaleY", 1f, 1.2f);
            scaleAnim.setDuration(100);
            scaleAnim.playTogether(ivComboOneScaleX, ivComboOneScaleY);
            scaleAnim.start();
        }
    }

    /**
     * Maps one digit to the drawable named combo plus that digit; empty text returns 0, and
     * getIdentifier also returns 0 when no drawable has that name.
     */
    private int getComboResId(String text) {
        if (TextUtils.isEmpty(text)) {
            return 0;
        }

        String key = "combo" + text; // combo1等
        return getResources().getIdentifier(key, "drawable",
                BizApplication.getInstance().getApplicationContext().getPackageName());
    }

    /**
     * Draws one skeleton frame for a player. Frames that arrive while isSkeletonViewDrawing is set
     * are dropped, not queued; the flag is cleared again on both the drawn path and the empty-data
     * path.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventBusEvents.WSSkeletonEvent event) {
        if (isSkeletonViewDrawing) {
            return;
        }

        isSkeletonViewDrawing = true;

        // The anonymous TypeToken subclass keeps the generic argument available at runtime, so
        // Gson fills data as an OriginalSkeletonModel instead of a plain map.
        Type type = new TypeToken<BaseModel<OriginalSkeletonModel>>() {
        }.getType();
        BaseModel<OriginalSkeletonModel> baseModel = gson.fromJson(event.data, type);
        if (baseModel != null && baseModel.data != null) {
            // 这个用戶還在线
            if (userViewMap.containsKey(event.loginModel.token)) {
                SkeletonViewV3 skeletonViewV3 = (SkeletonViewV3) userViewMap.get(event.loginModel.token).findViewById(R.id.v_user_skeleton);
                String playerColor = PlayerController.getInstance().getPlayerColor(event.loginModel.token);
                // Head image and body color follow the player's color, matching the skeleton to
                // that player's avatar border and progress bar.
                int resId = getResources().getIdentifier("ysxj_avatar_" + playerColor, "drawable",
                        BizApplication.getInstance().getApplicationContext().getPackageName());
                skeletonViewV3.setBitmapHead(resId);
                skeletonViewV3.setBodyColor("#" + playerColor);

                //V3更新到1080p
                baseModel.data.convertTo1080P();

                skeletonViewV3.update(baseModel.data);
            }
            isSkeletonViewDrawing = false;
        } else {
            isSkeletonViewDrawing = false;
        }
    }

    /**
     * Every 4 s, starting 2 s after the call, posts a 500 ms sweep that moves the light from 10 dp
     * to 160 + 35 − 10 = 185 dp while fading it from opaque to clear. The sizes are computed once
     * per user view, and the task repeats until the executor is shut down in onStop.
     */
    private void showIntervalLight(ImageView ivLight) {
        int ivLightWidth = DisplayUtils.dp2px(getActivity(), 70);
        int mContentWidth = DisplayUtils.dp2px(getActivity(), 160);
        int lightMargin = DisplayUtils.dp2px(getActivity(), 10);
        progressLightImageExecutorService.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                UIHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Each run restarts from translationX 10 dp at full alpha, so the light
                        // flashes across and vanishes once per cycle.
                        ObjectAnimator horizontalAnim = ObjectAnimator.ofFloat(ivLight, "translationX", lightMargin, mContentWidth + ivLightWidth / 2 - lightMargin);
                        ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(ivLight, "Alpha", 1f, 0f);
                        horizontalAnim.setDuration(500);
                        alphaAnim.setDuration(500);
                        AnimatorSet animatorSet = new AnimatorSet();
                        animatorSet.playTogether(horizontalAnim, alphaAnim);
                        animatorSet.start();
                    }
                });

            }
        }, 2000, 4000, TimeUnit.MILLISECONDS);
    }

    /**
     * 其他情况退出直播间，显示断开状态
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventBusEvents.WSRemovePlayerEvent event) {
        // 这个用戶還在线
        if (userViewMap.containsKey(event.token)) {
            // Keeps the player's view in place and overlays an offline label plus a grey-bordered,
            // semi-transparent avatar cover; the token stays in userViewMap, so later score or
            // skeleton events for it still update this view.
            View userView = userViewMap.get(event.token);

            TextView tvOffline = (TextView) userView.findViewById(R.id.tv_user_offline);
            CircleImageView ivAvatarOffline = (CircleImageView) userView.findViewById(R.id.iv_user_avatar_offline);
            tvOffline.setVisibility(View.VISIBLE);
            tvOffline.setTypeface(CommonFactory.getCommonTextTypeface(BizApplication.getInstance()));

            ivAvatarOffline.setVisibility(View.VISIBLE);
            ivAvatarOffline.setBorderColor(Color.parseColor("#666666"));
            ivAvatarOffline.setBorderWidth(DisplayUtils.dp2px(BizApplication.getInstance(), 1));
            ivAvatarOffline.setImageDrawable(new ColorDrawable(Color.parseColor("#66000000")));
        }
    }

    /**
     * Status 3 pauses and status 2 resumes only the groove slide animators held in animatorList;
     * resume is guarded by isPaused so animators that were never paused are left alone, and other
     * status values do nothing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventBusEvents.VideoPlayerStateEvent event) {
        for (ObjectAnimator anim : animatorList) {
            if (event.status == 3) { // 暂停
                anim.pause();
            } else if (event.status == 2) { // 播放
                if (anim.isPaused()) {
                    anim.resume();
                }
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // shutdownNow cancels the pending light sweeps of every user view together; exceptions
        // from it are printed and otherwise ignored.
        if (progressLightImageExecutorService != null) {
            try {
                progressLightImageExecutorService.shutdownNow();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public int getRootLayout() {
        return R.layout.fragment_justdance_icon;
    }
}
