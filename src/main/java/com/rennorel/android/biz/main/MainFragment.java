/*
 * Hosts the app's main four-page pager with a bottom TabLayout, keeps a "new" badge and a red-dot
 * badge in step with the user's account info, and switches pages on EventBus events. On every
 * resume it asks the server for the logged-in user's info. The response callback stores novice and
 * coach fields through LoginController, decides whether the "new" badge on tab 1 shows, and calls
 * showRedDot. The fragment must be hosted by MainActivity. It stays registered on EventBus from
 * onCreate to onDestroy so payment and navigation events can reach it.
 */
package com.rennorel.android.biz.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import com.rennorel.android.R;
import com.rennorel.android.biz.login.LoginController;
import com.rennorel.android.biz.login.model.LoginModel;
import com.rennorel.android.common.EventBusEvents;
import com.rennorel.android.core.BaseFragment;
import com.rennorel.android.core.EventBusManager;
import com.rennorel.android.core.ObjectHelper;
import com.rennorel.android.core.SPManager;
import com.rennorel.android.core.http.BaseModel;
import com.rennorel.android.core.http.RequestListener;
import com.rennorel.android.http.BizCommonFieldMap;
import com.rennorel.android.http.BizRequest;
import com.rennorel.android.thirdparty.deeplink.DeeplinkManager;
import com.rennorel.android.thirdparty.growingio.GIOManager;
import com.google.android.material.tabs.TabLayout;
import com.growingio.android.sdk.collection.GrowingIO;

import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainFragment extends BaseFragment {
    private static final String TAG = MainFragment.class.getSimpleName();
    /**
     * Tab labels in page order; they must line up with the four fragments MainFragmentAdapter
     * creates, since both getPageTitle and getTabView index this array by position.
     */
    private static final String[] titles = {"首页", "课程", "舞", "我的"};
    /**
     * White and red parts of the red-dot badge; every code path shows or hides them together.
     */
    private ImageView badgeWhite;
    private ImageView badgeRed;
    private ViewPager viewPager;
    private MainActivity mainActivity;
    /**
     * "New" badge for tab 1, made visible by fetchData and hidden when that tab is selected.
     */
    private ImageView tvBadgeNew;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast fails if the fragment is attached to any other activity; the reference is kept
        // for the status bar changes made on tab switches.
        mainActivity = ((MainActivity) getActivity());
        mainActivity.hideStatusBarMode(false, getResources().getColor(R.color.gray_f7f7f7));
        // Paired with the unregister in onDestroy so the subscriber methods below receive events
        // for the whole fragment lifetime.
        EventBusManager.register(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        //进入app检验是否绑定教练
        DeeplinkManager.getInstance().bindCoachPlus();
        // Refreshes on every resume, with false so the order badge and the red dot are also
        // re-evaluated.
        fetchData(false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBusManager.unregister(this);
    }

    @Override
    public int getRootLayout() {
        return R.layout.fragment_main;
    }

    @Override
    public void initView(@NonNull View rootView, @Nullable Bundle savedInstanceState) {
        super.initView(rootView, savedInstanceState);
        viewPager = rootView.findViewById(R.id.vp_main);
        MainFragmentAdapter adapter = new MainFragmentAdapter(getChildFragmentManager(), titles);
        viewPager.setAdapter(adapter);
        // Keeps up to two pages on each side of the current one alive while swiping.
        viewPager.setOffscreenPageLimit(2);

        badgeWhite = (ImageView) rootView.findViewById(R.id.badge_white);
        badgeRed = (ImageView) rootView.findViewById(R.id.badge_red);
        tvBadgeNew = (ImageView) rootView.findViewById(R.id.tv_badge_new);

        TabLayout tl = (TabLayout) rootView.findViewById(R.id.tl_main);

        tl.addTab(tl.newTab());
        tl.addTab(tl.newTab());
        tl.addTab(tl.newTab());
        tl.setupWithViewPager(viewPager);
        // After setupWithViewPager the tabs mirror the adapter's four pages, so indices 0 to 3 are
        // valid here.
        tl.getTabAt(0).setCustomView(getTabView(0));
        tl.getTabAt(1).setCustomView(getTabView(1));
        tl.getTabAt(2).setCustomView(getTabView(2));
        tl.getTabAt(3).setCustomView(getTabView(3));

        tl.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                //设置new图标隐藏
                if (tab.getPosition() == 1) {
                    if (tvBadgeNew.getVisibility() == View.VISIBLE) {
                        tvBadgeNew.setVisibility(View.GONE);
                    }
                    SPManager.getInstance().putBoolean(getContext(), "novice_new_icon_has_show", true);
                }


                // Each page sets its own status bar color; selecting tab 1 leaves the current
                // color unchanged.
                if (tab.getPosition() == 0) {
                    mainActivity.hideStatusBarMode(false, getResources().getColor(R.color.gray_f7f7f7));
                } else if (tab.getPosition() == 3) {
                    mainActivity.hideStatusBarMode(false, getResources().getColor(R.color.white));
                } else if (tab.getPosition() == 2) {
                    mainActivity.hideStatusBarMode(false, getResources().getColor(R.color.white));
                    GIOManager.track("client_justdance_tab_ck");
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });


    }

    private void fetchData(boolean refreshCoachInfo) {
        // Without a logged-in user nothing is requested and the badges keep their current state.
        if (!LoginController.verify()) {
            return;
        }
        Map<String, String> params = BizCommonFieldMap.buildCommonFieldMap();
        BizRequest.getInstance().getInfo(params, new RequestListener<BaseModel<LoginModel>>() {
            @Override
            public void onResponse(BaseModel<LoginModel> response) {
                // An empty or malformed response is ignored without touching any state.
                if (ObjectHelper.isIllegal(response) || ObjectHelper.isIllegal(response.data)) {
                    return;
                }
                //bind growingio
                GrowingIO.getInstance().setUserId(response.data.uuid);
                //设置新用户标记
                LoginController.setNovice(response.data.novice);
                //设置新手课程完成标记
                LoginController.setNoviceCourseComplete(response.data.noviceCourseComplete);

                //显示new标签
                if (!SPManager.getInstance().getBoolean(getContext(), "novice_new_icon_has_show", false)) {
                    //不是新用户不显示
                    if (response.data.novice && !response.data.noviceCourseComplete) {
                        // Reached only while the seen flag is unset and the user is a novice whose
                        // novice course is not yet complete.
                        tvBadgeNew.setVisibility(View.VISIBLE);
                    }
                }

                // Coach name and image are stored only when the coach has a portrait, so a coach
                // without one leaves the previously stored values.
                if (response.data.vipCoach != null && response.data.vipCoach.portraitImage != null) {
                    LoginController.setVipCoachName(response.data.vipCoach.coachName);
                    LoginController.setCoachImageUrl(response.data.vipCoach.portraitImage.url);
                }

                // 支付成功后刷新(refreshCoachInfo=true)时不处理新订单的new标签和红点
                if (!refreshCoachInfo) {
                    //最近的订单
                    long latestOrderId = response.data.latestOrderId;
                    //有新订单且新手课程未完成时显示new标签
                    if (latestOrderId != 0 && latestOrderId != SPManager.getInstance().getLong(getActivity(), "lastestOrderId", 0L)) {
                        // A new order means a nonzero latestOrderId that differs from the stored
                        // one. With 0 stored, server 42 and a novice with an incomplete course,
                        // the badge shows and 42 is stored, so the next resume with 42 skips it.
                        // For any other user 42 is not stored and is checked again next time. This
                        // path ignores the seen flag.
                        if (response.data.novice && !response.data.noviceCourseComplete) {
                            tvBadgeNew.setVisibility(View.VISIBLE);
                            SPManager.getInstance().putLong(getActivity(), "lastestOrderId", latestOrderId);
                        }
                    }
                    // Evaluated from the same response and, through the event it posts, also
                    // updates every other subscriber.
                    showRedDot(response.data);
                }

            }

            // Failures are ignored, so the badges keep whatever they showed before.
            @Override
            public void onFailure(Throwable e) {

            }
        });
    }

    /**
     * 根据排课状态和用户状态显示或隐藏红点，并发布红点状态
     */
    public void showRedDot(LoginModel model) {
        boolean showDot;
        // The dot shows only when scheduling is true and userState is anything but 1: scheduling
        // true with userState 0 shows it, while userState 1 hides it.
        if (model.scheduling && model.userState != 1) {

            badgeWhite.setVisibility(View.VISIBLE);
            badgeRed.setVisibility(View.VISIBLE);
            showDot = true;
        } else {
            badgeWhite.setVisibility(View.GONE);
            badgeRed.setVisibility(View.GONE);
            showDot = false;
        }
        // This fragment also subscribes to WhetherBindCoach, so it receives its own event and
        // applies the same visibility again.
        EventBusEvents.WhetherBindCoach event = new EventBusEvents.WhetherBindCoach();
        event.showDot = showDot;
        //通知订阅者红点状态
        EventBusManager.post(event);
    }

    public View getTabView(int position) {
        // Each call inflates a fresh tab view with no parent; the label text is set only if the
        // layout leaves the text view visible.
        View v = LayoutInflater.from(getActivity()).inflate(R.layout.item_tab, null);

        TextView tvTab = (TextView) v.findViewById(R.id.tv_tab);
        if (tvTab.getVisibility() == View.VISIBLE) {
            tvTab.setText(titles[position]);
        }

        ImageView ivTab = (ImageView) v.findViewById(R.id.iv_tab);
        return v;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventBusEvents.PaySuccessEvent event) {
        // Passing true refreshes user and coach info after payment without touching the order
        // badge or the red dot; the pager then jumps to page 1.
        fetchData(true);
        viewPager.setCurrentItem(1);
    }

    /**
     * No thread mode is given, so EventBus delivers this on the posting thread and setCurrentItem
     * runs there.
     */
    @Subscribe
    public void onEvent(EventBusEvents.GoChooseCourse event) {
        viewPager.setCurrentItem(0);
    }

    @Subscribe
    public void onEvent(EventBusEvents.WhetherBindCoach event) {
        // Mirrors showRedDot, letting other components drive the badge by posting the same event.
        if (event.showDot) {
            badgeWhite.setVisibility(View.VISIBLE);
            badgeRed.setVisibility(View.VISIBLE);
        } else {
            badgeWhite.setVisibility(View.GONE);
            badgeRed.setVisibility(View.GONE);
        }
    }
}
