// Stand-in for the youth Banner library's carousel (not served by any registry): a ViewPager with
// one page per image (made by the ImageLoaderInterface), an optional title line at the bottom and
// timed page turns. Indicator gravity and banner style are accepted; no indicator is drawn.
package com.youth.banner;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.loader.ImageLoaderInterface;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Banner extends FrameLayout {

    private final ViewPager pager;
    private final TextView titleView;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private ImageLoaderInterface<? extends View> imageLoader;
    private List<?> images = Collections.emptyList();
    private List<String> titles;
    private final List<View> pages = new ArrayList<>();
    private boolean autoPlay = true;
    private int delayTime = 2000;
    private OnBannerListener bannerListener;
    private ViewPager.OnPageChangeListener pageChangeListener;

    private final Runnable turnPage = new Runnable() {
        @Override
        public void run() {
            // With a plain setCurrentItem, the turn from the last page back to page 0 scrolls the
            // pager back across every page. The youth Banner library instead loops through added
            // edge pages, so its turns always move forward.
            pager.setCurrentItem((pager.getCurrentItem() + 1) % pages.size());
            handler.postDelayed(this, delayTime);
        }
    };

    public Banner(Context context) {
        this(context, null);
    }

    public Banner(Context context, AttributeSet attrs) {
        super(context, attrs);
        pager = new ViewPager(context);
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        titleView = new TextView(context);
        titleView.setTextColor(Color.WHITE);
        titleView.setBackgroundColor(0x66000000);
        titleView.setVisibility(GONE);
        addView(titleView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                pageSelected(position);
            }
        });
    }

    public Banner setImageLoader(ImageLoaderInterface<? extends View> imageLoader) {
        this.imageLoader = imageLoader;
        return this;
    }

    public Banner isAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
        return this;
    }

    public Banner setDelayTime(int delayTime) {
        this.delayTime = delayTime;
        return this;
    }

    public Banner setIndicatorGravity(int gravity) {
        return this;
    }

    public Banner setBannerTitles(List<String> titles) {
        this.titles = titles;
        return this;
    }

    /** Keeps the list itself: start() builds the pages from its contents at that time. */
    public Banner setImages(List<?> images) {
        this.images = images;
        return this;
    }

    /**
     * The style is ignored here, so the title line shows whenever titles are set. In the youth
     * Banner library, only the title styles show it.
     */
    public Banner setBannerStyle(int bannerStyle) {
        return this;
    }

    public Banner setOnBannerListener(OnBannerListener listener) {
        this.bannerListener = listener;
        return this;
    }

    public Banner setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.pageChangeListener = listener;
        return this;
    }

    /** (Re)builds one page per image, shows the first one and starts auto play when it is on. */
    public Banner start() {
        pages.clear();
        for (int i = 0; i < images.size(); i++) {
            final int position = i;
            View page = createPage(imageLoader, getContext(), images.get(i));
            page.setOnClickListener(v -> {
                if (bannerListener != null) bannerListener.OnBannerClick(position);
            });
            pages.add(page);
        }
        pager.setAdapter(new PageAdapter());
        titleView.setVisibility(titles != null && !pages.isEmpty() ? VISIBLE : GONE);
        if (!pages.isEmpty()) pageSelected(0);
        if (autoPlay) startAutoPlay();
        return this;
    }

    /**
     * Touching the banner does not pause auto play here, unlike the youth Banner library, which
     * stops it while a touch lasts.
     */
    public void startAutoPlay() {
        stopAutoPlay();
        if (pages.size() > 1) handler.postDelayed(turnPage, delayTime);
    }

    public void stopAutoPlay() {
        handler.removeCallbacks(turnPage);
    }

    private void pageSelected(int position) {
        if (titles != null && position < titles.size()) titleView.setText(titles.get(position));
        if (pageChangeListener != null) pageChangeListener.onPageSelected(position);
    }

    private static <V extends View> View createPage(ImageLoaderInterface<V> loader, Context context, Object image) {
        V view = loader.createImageView(context);
        loader.displayImage(context, image, view);
        return view;
    }

    private final class PageAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            container.addView(pages.get(position));
            return pages.get(position);
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }
    }
}
