/*
 * Image carousel that shows pictures in a ViewPager with a row of indicator dots and advances them
 * on a timer. Pages are built with one extra copy at each end: position 0 holds the last image and
 * position imageCount + 1 the first, so real images sit at 1..imageCount. When a scroll settles on
 * either copy, the pager jumps without animation to the matching real page, which keeps the loop
 * seamless. Auto-play is a self-reposting Runnable on a Handler that pauses while the user drags;
 * it starts from setImagesUrl/setImagesRes and on reattachment, and stops on detach.
 */
package com.zenmeza.cn.widget;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zenmeza.cn.R;
import com.zenmeza.cn.image.ImageLoaderHelper;

import java.util.ArrayList;
import java.util.List;

public class Kanner extends FrameLayout {
    private ViewPager viewPager;
    private int imageCount;
    private List<ImageView> pageViews;
    /**
     * Cleared while the user drags; while false the runnable only waits 5 s and checks again.
     */
    private boolean autoPlayEnabled;
    /**
     * Pager position auto-play last moved to, between 1 and imageCount + 1; resynced to the pager
     * whenever a scroll settles.
     */
    private int currentPage;
    private Handler handler = new Handler();

    /**
     * 底部指示点
     */
    private List<ImageView> dotViews;
    private LinearLayout dotsLayout;
    /**
     * Delay before the first step after a start; later steps use the fixed 3000 ms in the
     * runnable.
     */
    private int autoPlayDelay;
    Context context;

    public Kanner(Context context) {
        this(context, null);
    }

    public Kanner(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Kanner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        this.init();
    }


    private void init() {
        this.pageViews = new ArrayList<ImageView>();
        this.dotViews = new ArrayList<ImageView>();
        this.autoPlayDelay = 2000;
    }

    /**
     * Once posted, this reposts itself for as long as the view is attached. The next page is
     * currentPage % (imageCount + 1) + 1, so with 3 images it goes 1→2→3→4→1. Position 4 shows the
     * first image again, so the step to 1 is a jump without animation, followed straight away by
     * an animated move to 2.
     */
    private final Runnable autoPlayRunnable = new Runnable() {
        @Override
        public void run() {
            if (Kanner.this.autoPlayEnabled) {
                Kanner.this.currentPage = (Kanner.this.currentPage % (Kanner.this.imageCount + 1)) + 1;
                if (Kanner.this.currentPage == 1 && Kanner.this.imageCount > 0) {
                    Kanner.this.viewPager.setCurrentItem(Kanner.this.currentPage, false);
                    Kanner.this.handler.post(Kanner.this.autoPlayRunnable);
                } else {
                    Kanner.this.viewPager.setCurrentItem(Kanner.this.currentPage);
                    Kanner.this.handler.postDelayed(Kanner.this.autoPlayRunnable, 3000);
                }
            } else {
                Kanner.this.handler.postDelayed(Kanner.this.autoPlayRunnable, 5000);
            }
        }
    };

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Only restarts once images have been set, because the runnable drives viewPager.
        if (this.viewPager != null) {
            startAutoPlay();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Removing the callback is what ends the self-reposting loop.
        this.handler.removeCallbacks(this.autoPlayRunnable);
        super.onDetachedFromWindow();
    }

    public void setImagesUrl(String[] urls) {

        // setupViews clears old pages and inflates the layout holding dotsLayout, which the image
        // step fills, and setupPager then needs the complete pageViews list.
        setupViews();

        addImageUrls(urls);

        setupPager();
    }

    public void setImagesRes(int[] ids) {

        setupViews();

        addImageResources(ids);

        setupPager();
    }

    /**
     * Inflating with attachToRoot true adds the layout to this view and returns this view, so the
     * lookups search the new children.
     */
    private void setupViews() {
        this.pageViews.clear();
        this.dotViews.clear();
        removeAllViews();

        View view = LayoutInflater.from(this.context).inflate(
                R.layout.kanner_layout, this, true);
        this.viewPager = (ViewPager) view.findViewById(R.id.vp);
        // 底部指示点容器
        this.dotsLayout = (LinearLayout) view.findViewById(R.id.ll_dot);
        this.dotsLayout.removeAllViews();
    }

    private void addImageResources(int[] ids) {
        // imageCount + 2 pages are built; ids {a, b, c} give pages c, a, b, c, a.
        this.imageCount = ids.length;
        /* 底部点 */
        for (int i = 0; i < this.imageCount; i++) {
            ImageView pointImg = new ImageView(this.context);
            LinearLayout.LayoutParams pointImgParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            pointImgParams.leftMargin = 5;
            pointImgParams.rightMargin = 5;
            pointImg.setImageResource(R.drawable.point_gray);
            this.dotsLayout.addView(pointImg, pointImgParams);
            this.dotViews.add(pointImg);
        }
        // The first dot starts white, matching the pager's start at position 1.
        if (this.dotViews != null && this.dotViews.size() > 0) {
            this.dotViews.get(0).setImageResource(R.drawable.point_white);
        }
        /* 轮播图片，首尾各多一页用于循环 */
        for (int i = 0; i <= this.imageCount + 1; i++) {
            ImageView imageView = new ImageView(this.context);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            if (i == 0) {
                // 首页放最后一张图片
                imageView.setImageResource(ids[this.imageCount - 1]);
            } else if (i == this.imageCount + 1) {
                // 末页放第一张图片
                imageView.setImageResource(ids[0]);
            } else {
                // 其他
                imageView.setImageResource(ids[i - 1]);
            }
            this.pageViews.add(imageView);
        }
    }

    private void addImageUrls(String[] urls) {
        // Same page and dot layout as addImageResources; each name is appended to a fixed host
        // prefix and loaded with the banner placeholder.
        this.imageCount = urls.length;
        /* create bottom point&dot begin */
        for (int i = 0; i < this.imageCount; i++) {
            ImageView pointImg = new ImageView(this.context);
            LinearLayout.LayoutParams pointImgParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            pointImgParams.leftMargin = 5;
            pointImgParams.rightMargin = 5;
            pointImg.setImageResource(R.drawable.point_gray);
            this.dotsLayout.addView(pointImg, pointImgParams);
            this.dotViews.add(pointImg);
        }
        if (this.dotViews != null && this.dotViews.size() > 0) {
            this.dotViews.get(0).setImageResource(R.drawable.point_white);
        }
        /* create bottom point&dot end */
        /* 轮播图片，首尾各多一页用于循环 */
        for (int i = 0; i <= this.imageCount + 1; i++) {
            ImageView imageView = new ImageView(this.context);
            // 自动拉伸图片大小
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            // With no names the two edge pages are still created, but left without an image.
            if (urls.length > 0) {
                if (i == 0) {
                    // 首页放最后一张图片
                    ImageLoaderHelper.loadImageWithPlaceholder(context, "https://img.example:8888/" + urls[this.imageCount - 1], imageView, R.drawable.banner_default);
                } else if (i == this.imageCount + 1) {
                    // 末页放第一张图片
                    ImageLoaderHelper.loadImageWithPlaceholder(context, "https://img.example:8888/" + urls[0], imageView, R.drawable.banner_default);
                } else {
                    // 其他
                    ImageLoaderHelper.loadImageWithPlaceholder(context, "https://img.example:8888/" + urls[i - 1], imageView, R.drawable.banner_default);
                }
            }
            this.pageViews.add(imageView);
        }
    }

    private void setupPager() {
        this.viewPager.setAdapter(new BannerPagerAdapter());
        this.viewPager.setFocusable(true);
        // Starts on the first real image, not the leading copy at 0.
        this.viewPager.setCurrentItem(1);
        this.currentPage = 1;

        this.viewPager.setOnPageChangeListener(new PageChangeListener());
        startAutoPlay();
    }

    private void startAutoPlay() {
        this.autoPlayEnabled = true;
        // Removing first keeps repeated calls from posting a second copy, which would advance
        // pages twice as often.
        this.handler.removeCallbacks(this.autoPlayRunnable);
        this.handler.postDelayed(this.autoPlayRunnable, this.autoPlayDelay);
    }

    private OnBannerClickListener clickListener;

    public void setOnBannerClickListener(OnBannerClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public interface OnBannerClickListener {
        void onBannerClick(View v, int index);
    }

    class PageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int arg0) {
            // Values are ViewPager's scroll states: 1 dragging, which pauses auto-play, 2 settling
            // and 0 idle.
            switch (arg0) {
                case 1:
                    Kanner.this.autoPlayEnabled = false;
                    break;
                case 2:
                    Kanner.this.autoPlayEnabled = true;
                    break;
                case 0:
                    // 滚动停止后，首尾的过渡页跳转到对应的真实页
                    if (Kanner.this.viewPager.getCurrentItem() == 0) {
                        // With 3 images, settling on 0 (copy of the third) jumps to 3, and
                        // settling on 4 (copy of the first) jumps to 1.
                        Kanner.this.viewPager.setCurrentItem(Kanner.this.imageCount, false);
                    } else if (Kanner.this.viewPager.getCurrentItem() == Kanner.this.imageCount + 1) {
                        Kanner.this.viewPager.setCurrentItem(1, false);
                    }
                    // Resyncs so auto-play continues from wherever the user left the pager.
                    Kanner.this.currentPage = Kanner.this.viewPager.getCurrentItem();
                    Kanner.this.autoPlayEnabled = true;
                    break;
            }
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(int arg0) {
            // The dot index is position − 1; on an edge copy (0 or imageCount + 1) no dot matches,
            // so all turn gray until the jump selects the real page.
            for (int i = 0; i < Kanner.this.dotViews.size(); i++) {
                if (i == arg0 - 1) {
                    Kanner.this.dotViews.get(i).setImageResource(R.drawable.point_white);
                } else {
                    Kanner.this.dotViews.get(i).setImageResource(R.drawable.point_gray);
                }
            }
        }
    }

    class BannerPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return Kanner.this.pageViews.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // Pages are their own keys, since instantiateItem returns the ImageView itself.
            return arg0 == arg1;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            // Each position has one prebuilt view that is added and removed, never recreated.
            container.addView(Kanner.this.pageViews.get(position));
            ImageView view = Kanner.this.pageViews.get(position);
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // position is the pager position, so the first image reports 1 and the edge
                    // copies report 0 and imageCount + 1.
                    if (Kanner.this.clickListener != null)
                        Kanner.this.clickListener.onBannerClick(v, position);
                }
            });
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(Kanner.this.pageViews.get(position));
        }
    }
}
