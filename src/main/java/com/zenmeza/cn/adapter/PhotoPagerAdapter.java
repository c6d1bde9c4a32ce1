/*
 * Pages a list of image paths through a ViewPager as zoomable PhotoViews. Paths containing
 * storage, sdcard or mnt load as local files, and all other paths load relative to a fixed remote
 * host. setMode must run before setRootView and before pages are created. In mode "1" the root
 * view shows a panel and a tap only cancels a running animation. In any other mode a tap dismisses
 * the popup and a long press offers to save the image. With a thumbnail list, dismissal first
 * animates the pager toward the thumbnail's rectangle, which needs setRootView.
 */
package com.zenmeza.cn.adapter;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.support.v4.view.PagerAdapter;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.zenmeza.cn.R;
import com.zenmeza.cn.image.ImageLoaderHelper;
import com.zenmeza.cn.phontoview.HackyViewPager;
import com.zenmeza.cn.phontoview.PhotoView;
import com.zenmeza.cn.phontoview.PhotoViewAttacher;
import com.zenmeza.cn.util.ImageUtils2;
import com.zenmeza.cn.util.Logger;
import com.zenmeza.cn.widget.HorizontalListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片浏览
 *
 */

public class PhotoPagerAdapter extends PagerAdapter {
    /**
     * Replaced by the constructor's list; its size is the page count.
     */
    private List<String> imagePaths=new ArrayList<>();
    
    /** 默认0 位置 */
    public static int currentIndex = 0;
    /**
     * Duration of the dismiss animation set, in milliseconds.
     */
    private int animDuration = 300;// 时长
    private Context context = null;
    private LinearLayout hideLayout = null;
    /**
     * The pager holding these pages; the dismiss animations move, scale or fade it.
     */
    HackyViewPager viewPager;
    private PopupWindow popupWindow = null;
    private String mode = null;
    /**
     * When null, a tap closes the popup at once; otherwise the child at the tapped page's position
     * gives the rectangle the pager shrinks toward.
     */
    private HorizontalListView listView = null;
    private View rootView = null;

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        return createPage(container, position);
    }
    
    public PhotoPagerAdapter(Context context, List<String> imagePaths, PopupWindow popupWindow, HackyViewPager viewPager, HorizontalListView listView) {
        super();
        this.context = context;
        this.popupWindow = popupWindow;
        this.viewPager = viewPager;
        this.imagePaths=imagePaths;
        this.listView = listView;
    }
    
    public void setMode(String mode) {
        this.mode = mode;
    }
    
    /**
     *浏览的图片位置
     */
    public void setCurrentIndex(int currentIndex) {
        // The field is static, so this index is shared by every instance of the adapter.
        PhotoPagerAdapter.currentIndex = currentIndex;
    }
    
    public void setRootView(View rootView) {
        this.rootView = rootView;
        // The root view must contain hide_layout. The panel is only ever made visible here, so any
        // mode other than "1" leaves the layout's own visibility as it is.
        hideLayout = (LinearLayout) this.rootView.findViewById(R.id.hide_layout);
        // 模式为"1"时显示功能按钮面板
        if (mode != null && mode.equals("1"))
            hideLayout.setVisibility(View.VISIBLE);
    }
    
    @Override
    public int getCount() {// 页面个数
        return imagePaths.size();
    }
    
    /**
     * 创建页面
     *
     * @param container ViewPager控件
     * @param position  新页面在ViewPager控件中的位置
     * @return 新页面对象
     */
    public View createPage(ViewGroup container, final int position) {
        PhotoView photoView = new PhotoView(container.getContext());// 图片展示区域
        String url = imagePaths.get(position);
        if (url.contains("storage/") || url.contains("sdcard/") || url.contains("mnt/")) {
            url = "file://" + url;
            //加载本地图片
            ImageLoaderHelper.loadImageWithDefaultPlaceholder(context, url, photoView);
        } else {
            //加载网络图片
            ImageLoaderHelper.loadImageWithDefaultPlaceholder(context, "https://app.example:8888/" + url, photoView);
        }

        // The page fills the container; instantiateItem returns this same view, which destroyItem
        // later removes.
        container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);// 添加页面
        if (mode != null && mode.equals("1")) {
            //点击后
            photoView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
                @Override
                public void onPhotoTap(View view, float v, float v1) {
                    // In mode "1" a tap only stops a dismiss animation in progress and never
                    // closes the popup.
                    if (runningAnimator != null) {
                        runningAnimator.cancel();
                    }
                }
            });
            Logger.logError("Asdasd", url);
        } else {
            //点击后
            photoView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
                @Override
                public void onPhotoTap(View view, float v, float v1) {
                    if (runningAnimator != null) {
                        runningAnimator.cancel();
                    }
                    // Without a thumbnail list there is nothing to animate toward, so the popup
                    // closes immediately.
                    if (listView == null) {
                        popupWindow.setFocusable(false);
                        popupWindow.dismiss();
                    } else {
                        // computeStartRect fills startRect and targetScale. It returns false when
                        // the thumbnail cannot be measured, and then the pager only fades out.
                        boolean fromList = computeStartRect(position);
                        AnimatorSet set = new AnimatorSet();
                        // The list fades in from transparent alongside either animation.
                        ObjectAnimator anim = ObjectAnimator.ofFloat(listView, "alpha", 0f, 1f);
                        if (fromList) {
                            //start point.x which is relative to the container
                            ObjectAnimator anim1 = ObjectAnimator.ofFloat(viewPager, "x", startRect.left);
                            //start point.y which is relative to the container
                            ObjectAnimator anim2 = ObjectAnimator.ofFloat(viewPager, "y", startRect.top);
                            //scale to the target size/scale
                            ObjectAnimator anim3 = ObjectAnimator.ofFloat(viewPager, "scaleX", targetScale);
                            ObjectAnimator anim4 = ObjectAnimator.ofFloat(viewPager, "scaleY", targetScale);
                            //making animation set
                            set.play(anim).with(anim1).with(anim2).with(anim3).with(anim4);
                        } else {
                            //just fast disappear from the user visual
                            ObjectAnimator anim1 = ObjectAnimator.ofFloat(viewPager, "alpha", 0.1f);
                            set.play(anim1).with(anim);
                        }
                        set.setDuration(animDuration);
                        set.setInterpolator(new DecelerateInterpolator());
                        // Both end and cancel close the popup, so a second tap that cancels the
                        // set still dismisses it. Clearing runningAnimator keeps later taps from
                        // cancelling a finished set.
                        set.addListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                viewPager.clearAnimation();
                                runningAnimator = null;
                                popupWindow.setFocusable(false);
                                popupWindow.dismiss();
                            }
                            
                            @Override
                            public void onAnimationCancel(Animator animation) {
                                viewPager.clearAnimation();
                                runningAnimator = null;
                                popupWindow.setFocusable(false);
                                popupWindow.dismiss();
                            }
                        });
                        set.start();
                        // Stored once started so that a tap during the animation can cancel it.
                        runningAnimator = set;
                    }
                }
            });
            final String originUrl = url.startsWith("file://") ? url : "https://app.example:8888/" + url;
            //长按后
            photoView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    showSaveDialog(originUrl);
                    // Returning false leaves the long press unconsumed, so the view may still run
                    // its default long-click handling.
                    return false;
                }
            });
        }
        return photoView;
    }
    
    /**
     * 显示保存图片对话框
     */
    public void showSaveDialog(final String imagePath) {
        // A new dialog is built on every long press. Save starts an asynchronous save and closes
        // the dialog, and cancel only closes it.
        final Dialog dialog = new Dialog(context, R.style.popup_dialog_style);
        View dialogView = View.inflate(context, R.layout.layout_sava_image_dialog, null);
        dialog.setContentView(dialogView);
        Window window = dialog.getWindow();
        // 设置宽度
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.CENTER | Gravity.BOTTOM);
        window.setWindowManager((WindowManager) context.getSystemService(Context.WINDOW_SERVICE), null, null);
        // 设置点击外围解散
        dialog.setCanceledOnTouchOutside(true);
        // 设置显示动画
        window.setWindowAnimations(R.style.ContactAnimationPreview);
        View saveImageView = dialogView.findViewById(R.id.dialog_save);
        saveImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ImageUtils2.saveImageAsync(context,imagePath);
                dialog.dismiss();
            }
        });
        View cancleView = dialogView.findViewById(R.id.dialog_cancle);
        cancleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }
    
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {// 销毁页面
        container.removeView((View) object);
    }
    
    @Override
    public boolean isViewFromObject(View view, Object object) {// 判断页面是否来源于对象
        // Identity comparison works because createPage returns the page view itself as its key.
        return view == object;// 当前页面即为对象
    }
    
    /**
     * After computeStartRect these hold container-relative coordinates, padded to the container's
     * aspect ratio.
     */
    Rect startRect;//记录传入view的左上点（x,y）和view自己的宽高（width,height）
    float scaleRatio;//缩放比例
    float targetScale;//缩放尺寸
    /**
     * The dismiss animation now running, or null; both end and cancel callbacks clear it.
     */
    private Animator runningAnimator;
    
    
    /**
     * 根据view的起始坐标点和缩放比例来计算缩放动画的相对属性
     */
    public boolean computeStartRect(int position) {
        // Needs listView and rootView to be set, and rootView must contain a view with id
        // container. If no child exists at this index getChildAt returns null, and the next call
        // throws.
        View view = listView.getChildAt(position);
        //设置view的起始坐标点
        startRect = new Rect();
        Rect realRect = new Rect();
        Point containerOffset = new Point();
        try {
            // Any exception while measuring the thumbnail makes the method return false, with
            // startRect left empty.
            view.getGlobalVisibleRect(startRect);
        } catch (Exception e) {
            return false;
        }
        //获取最外层容器的可显示坐标点
        rootView.findViewById(R.id.container).getGlobalVisibleRect(realRect, containerOffset);
        //将两个矩形转换为相对容器的坐标
        startRect.offset(-containerOffset.x, -containerOffset.y);
        // Both rects are shifted by the container's screen offset, so they match the
        // container-relative x and y that the animators set.
        realRect.offset(-containerOffset.x, -containerOffset.y);
        
        // Compares aspect ratios to pick the dimension to match. Example: a 1080x1920 container
        // (ratio 0.5625) and a 200x200 thumbnail (ratio 1) take the else branch. The scale is
        // 200/1080, about 0.185, and the rect is padded by (0.185*1920 - 200)/2, about 78 pixels
        // top and bottom, with the results truncated to int.
        if ((float) realRect.width() / realRect.height() > (float) startRect.width() / startRect.height()) {
            // The container is wider than the thumbnail, so heights are matched and the rect is
            // padded left and right instead.
            scaleRatio = (float) startRect.height() / realRect.height();
            float vOffset = (scaleRatio * realRect.width() - startRect.width()) / 2;
            startRect.left -= vOffset;
            startRect.right += vOffset;
        } else {
            scaleRatio = (float) startRect.width() / realRect.width();
            float hOffset = (scaleRatio * realRect.height() - startRect.height()) / 2;
            startRect.top -= hOffset;
            startRect.bottom += hOffset;
        }
        // The pager's scaleX and scaleY animate to this value.
        targetScale = scaleRatio;
        return true;
        
    }
    
}
