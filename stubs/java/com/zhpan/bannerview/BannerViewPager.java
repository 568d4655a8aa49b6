// Stand-in for BannerViewPager (io.github.zhpanvip, not served by the registry): a ViewPager2 that
// pages its adapter's data, turning pages by itself while auto play is on. No page indicator is drawn.
package com.zhpan.bannerview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import androidx.viewpager2.widget.ViewPager2;
import java.util.List;

public class BannerViewPager<T> extends RelativeLayout {
    private static final long INTERVAL = 3000;

    public interface OnPageClickListener {
        void onPageClick(View clickedView, int position);
    }

    private final ViewPager2 viewPager;
    private BaseBannerAdapter<T> adapter;
    private OnPageClickListener pageClickListener;
    private boolean autoPlay;
    private boolean canLoop;

    private final Runnable turnPage = new Runnable() {
        @Override
        public void run() {
            int count = adapter == null ? 0 : adapter.getItemCount();
            if (count > 1) {
                int next = viewPager.getCurrentItem() + 1;
                if (next < count) viewPager.setCurrentItem(next, true);
                else if (canLoop) viewPager.setCurrentItem(0, false);
            }
            schedule();
        }
    };

    public BannerViewPager(Context context) {
        this(context, null);
    }

    public BannerViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewPager = new ViewPager2(context);
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public BannerViewPager<T> setAdapter(BaseBannerAdapter<T> adapter) {
        this.adapter = adapter;
        return this;
    }

    public BannerViewPager<T> setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
        return this;
    }

    public BannerViewPager<T> setCanLoop(boolean canLoop) {
        this.canLoop = canLoop;
        return this;
    }

    /** Accepted for the caller's sake; this stand-in draws no indicator. */
    public BannerViewPager<T> setIndicatorVisibility(int visibility) {
        return this;
    }

    /** Accepted for the caller's sake; ViewPager2 keeps its own page-turn speed. */
    public BannerViewPager<T> setScrollDuration(int duration) {
        return this;
    }

    public BannerViewPager<T> setOnPageClickListener(OnPageClickListener listener) {
        pageClickListener = listener;
        if (adapter != null) adapter.setPageClickListener(listener);
        return this;
    }

    /** Shows the pages for data and starts turning them when auto play is on. */
    public void create(List<? extends T> data) {
        adapter.setPageClickListener(pageClickListener);
        adapter.setData(data);
        viewPager.setAdapter(adapter);
        schedule();
    }

    public int getCurrentItem() {
        return viewPager.getCurrentItem();
    }

    public List<T> getData() {
        return adapter == null ? null : adapter.getData();
    }

    private void schedule() {
        removeCallbacks(turnPage);
        if (autoPlay && isAttachedToWindow()) postDelayed(turnPage, INTERVAL);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        schedule();
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(turnPage);
        super.onDetachedFromWindow();
    }
}
