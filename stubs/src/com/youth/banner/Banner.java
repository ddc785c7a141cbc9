// Stand-in for youth banner 1.x (com.youth.banner:banner, a locally modified androidx copy with sub titles; not served
// here): an auto-playing image pager with a title, a sub title and a dot indicator. Only the members the app calls.
package com.youth.banner;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.loader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * An image pager that, once start() has run, posts playTask on the main looper every delayTime ms,
 * while showPage keeps the dots and the title texts in step with the current page. Unlike youth
 * banner 1.x, bannerStyle here only hides or shows the title texts and never gives the library's
 * number indicators for its numbered styles.
 */
public class Banner extends FrameLayout {
    /** BannerConfig.CIRCLE_INDICATOR_TITLE_INSIDE: dots and titles inside the title bar */
    public static final int CIRCLE_INDICATOR_TITLE_INSIDE = 5;
    /** BannerConfig.LEFT / CENTER / RIGHT */
    public static final int LEFT = 5;
    public static final int CENTER = 6;
    public static final int RIGHT = 7;

    private final ViewPager viewPager;
    private final LinearLayout titleBar;
    private final LinearLayout titleArea;
    private final TextView tvTitle;
    private final TextView tvSubTitle;
    private final LinearLayout indicator;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private List<?> images = new ArrayList<>();
    private List<String> titles = new ArrayList<>();
    private List<String> subTitles = new ArrayList<>();
    private ImageLoader imageLoader;
    private OnBannerListener listener;
    private int delayTime = 2000;
    private int bannerStyle = CIRCLE_INDICATOR_TITLE_INSIDE;
    private int indicatorGravity = CENTER;
    private boolean playing;

    private final Runnable playTask = new Runnable() {
        @Override
        public void run() {
            int count = images.size();
            if (count > 1 && playing) {
                // From the last page this smooth-scrolls back across every page to the first,
                // whereas youth banner 1.x pads its pager with extra pages so that auto play keeps
                // moving forward in a loop without that jump.
                viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % count, true);
                handler.postDelayed(this, delayTime);
            }
        }
    };

    public Banner(Context context) {
        this(context, null);
    }

    public Banner(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Banner(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        viewPager = new ViewPager(context);
        viewPager.setId(View.generateViewId());
        addView(viewPager, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        int pad = dp(8);
        titleBar = new LinearLayout(context);
        titleBar.setOrientation(LinearLayout.HORIZONTAL);
        titleBar.setGravity(Gravity.CENTER_VERTICAL);
        titleBar.setPadding(pad, pad / 2, pad, pad / 2);
        titleBar.setBackgroundColor(0x44000000);
        titleArea = new LinearLayout(context);
        titleArea.setOrientation(LinearLayout.VERTICAL);
        tvTitle = new TextView(context);
        tvTitle.setTextColor(Color.WHITE);
        tvTitle.setSingleLine(true);
        tvSubTitle = new TextView(context);
        tvSubTitle.setTextColor(Color.WHITE);
        tvSubTitle.setTextSize(12);
        tvSubTitle.setSingleLine(true);
        titleArea.addView(tvTitle);
        titleArea.addView(tvSubTitle);
        titleBar.addView(titleArea, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        indicator = new LinearLayout(context);
        indicator.setOrientation(LinearLayout.HORIZONTAL);
        indicator.setGravity(Gravity.CENTER_VERTICAL);
        titleBar.addView(indicator, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        addView(titleBar, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM));

        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showPage(position);
            }
        });
    }

    public Banner setBannerTitles(List<String> titles) {
        this.titles = titles == null ? new ArrayList<>() : titles;
        return this;
    }

    public Banner setBannerSubTitles(List<String> subTitles) {
        this.subTitles = subTitles == null ? new ArrayList<>() : subTitles;
        return this;
    }

    public Banner setDelayTime(int delayTime) {
        this.delayTime = delayTime;
        return this;
    }

    public Banner setImageLoader(ImageLoader imageLoader) {
        this.imageLoader = imageLoader;
        return this;
    }

    public Banner setImages(List<?> images) {
        this.images = images == null ? new ArrayList<>() : images;
        return this;
    }

    public Banner setIndicatorGravity(int indicatorGravity) {
        this.indicatorGravity = indicatorGravity;
        return this;
    }

    public Banner setBannerStyle(int bannerStyle) {
        this.bannerStyle = bannerStyle;
        return this;
    }

    public Banner setOnBannerListener(OnBannerListener listener) {
        this.listener = listener;
        return this;
    }

    /** builds the pages, the dots and the titles from what was set, then starts the auto play */
    public Banner start() {
        handler.removeCallbacks(playTask);
        viewPager.setAdapter(new BannerPagerAdapter());
        indicator.removeAllViews();
        int dot = dp(6);
        for (int i = 0; i < images.size(); i++) {
            View v = new View(getContext());
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dot, dot);
            lp.leftMargin = dot / 2;
            lp.rightMargin = dot / 2;
            indicator.addView(v, lp);
        }
        indicator.setVisibility(images.size() > 1 ? View.VISIBLE : View.GONE);
        if (indicatorGravity == LEFT) {
            titleBar.removeView(indicator);
            titleBar.addView(indicator, 0);
        }
        boolean titleInside = bannerStyle == CIRCLE_INDICATOR_TITLE_INSIDE;
        titleArea.setVisibility(titleInside ? View.VISIBLE : View.GONE);
        showPage(0);
        playing = true;
        if (images.size() > 1) {
            handler.postDelayed(playTask, delayTime);
        }
        return this;
    }

    public void stopAutoPlay() {
        playing = false;
        handler.removeCallbacks(playTask);
    }

    @Override
    protected void onDetachedFromWindow() {
        stopAutoPlay();
        super.onDetachedFromWindow();
    }

    private void showPage(int position) {
        for (int i = 0; i < indicator.getChildCount(); i++) {
            GradientDrawable d = new GradientDrawable();
            d.setShape(GradientDrawable.OVAL);
            d.setColor(i == position ? Color.WHITE : 0x88FFFFFF);
            indicator.getChildAt(i).setBackground(d);
        }
        String title = position < titles.size() ? titles.get(position) : null;
        String subTitle = position < subTitles.size() ? subTitles.get(position) : null;
        tvTitle.setText(title);
        tvTitle.setVisibility(title == null || title.isEmpty() ? View.GONE : View.VISIBLE);
        tvSubTitle.setText(subTitle);
        tvSubTitle.setVisibility(subTitle == null || subTitle.isEmpty() ? View.GONE : View.VISIBLE);
        boolean hasText = tvTitle.getVisibility() == View.VISIBLE || tvSubTitle.getVisibility() == View.VISIBLE;
        titleBar.setVisibility(hasText || images.size() > 1 ? View.VISIBLE : View.GONE);
    }

    private int dp(int dp) {
        return Math.round(dp * getResources().getDisplayMetrics().density);
    }

    private class BannerPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, final int position) {
            ImageView imageView = imageLoader != null ? imageLoader.createImageView(getContext()) : new ImageView(getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            container.addView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            if (imageLoader != null) {
                imageLoader.displayImage(getContext(), images.get(position), imageView);
            }
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.OnBannerClick(position);
                    }
                }
            });
            return imageView;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }
    }
}
