/*
 * Shows a five-page swipeable tutorial with a row of dot indicators. The button on the last page
 * records that the tutorial was seen and moves on. The signed-in user is read once in onCreate;
 * with a user, MainActivity opens if both loading flags in AppPrefs equal "1", otherwise
 * LoadingDataActivity. With no user, LoginActivity opens. PageChangeListener keeps the highlighted
 * dot in step with the current page.
 */
package com.zenmeza.cn.activity.login;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenmeza.cn.R;
import com.zenmeza.cn.adapter.ViewPagerAdapter;
import com.zenmeza.cn.base.BaseNoSwipeBackActivity;
import com.zenmeza.cn.database.UserLoginDao;
import com.zenmeza.cn.entity.User;
import com.zenmeza.cn.util.AppPrefs;
import com.zenmeza.cn.util.WebViewHelper;
import com.zenmeza.cn.main.MainActivity;

import java.util.ArrayList;

/**
 * 教程
 */

public class GuideActivity extends BaseNoSwipeBackActivity {
    private ViewPager viewPager;
    private ArrayList<View> pages;
    private LayoutInflater inflater;
    /**
     * Reused for each 10×10 gap view added after every dot; it holds only the last one created.
     */
    private TextView spacer = null;
    private ImageView indicatorImage;
    private ViewGroup indicatorGroup;
    /**
     * One dot per page, indexed by page position.
     */
    private ImageView[] indicators;
    private ImageView startButton;
    private View guideFiveView;
    /**
     * Backed by the "dpi" preferences file; only dpi_type is read from it, to size the dots.
     */
    private SharedPreferences prefs = null;
    /**
     * Read once at creation, so a sign-in or sign-out after that is not seen when the button is
     * pressed.
     */
    private User user = null;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.welcome_viewpager);
        initBackButton();

        // 获得当前登录用户
        user = UserLoginDao.getInstance(this).getUser();

        prefs = this.getSharedPreferences("dpi", Context.MODE_PRIVATE);
        pages = new ArrayList<View>();
        inflater = LayoutInflater.from(this);

        // 初始化 guide_five.xml 页面
        guideFiveView = inflater.inflate(R.layout.guide_five, null);
        // The listener is attached before this page joins the pager, so it is ready when the last
        // page first appears.
        startButton = (ImageView) guideFiveView.findViewById(R.id.viewpager_button);
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The guide flag and version code are saved before navigating, whichever screen comes next.
                AppPrefs.saveGuideFlag(GuideActivity.this, 1);
                AppPrefs.saveVCode(GuideActivity.this, WebViewHelper.getVersionCode(GuideActivity.this));
                AppPrefs.saveLoadingYbp(GuideActivity.this, WebViewHelper.getYbp(GuideActivity.this));
                // A user counts as signed in when UserLoginDao returned non-null.
                if (user != null) {
                    // Both flags must be exactly the string "1"; equals on the literal treats null
                    // or any other value as false, sending the user through LoadingDataActivity.
                    if ("1".equals(AppPrefs.getLoading(GuideActivity.this))
                            && "1".equals(AppPrefs.getLoadingOffice(GuideActivity.this))) {
                        Intent intent = new Intent(GuideActivity.this, MainActivity.class);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(GuideActivity.this, LoadingDataActivity.class);
                        startActivity(intent);
                    }
                    finish();
                } else {
                    Intent intent = new Intent(GuideActivity.this, LoginActivity.class);
                    startActivity(intent);
                    finish();
                }
            }
        });

        // 将页面加入到数组中
        pages.add(inflater.inflate(R.layout.guide_one, null));
        pages.add(inflater.inflate(R.layout.guide_two, null));
        pages.add(inflater.inflate(R.layout.guide_three, null));
        pages.add(inflater.inflate(R.layout.guide_four, null));
        // Insertion order fixes page positions 0 to 4, with the button page last.
        pages.add(guideFiveView);

        // 初始化页面指示器
        indicators = new ImageView[pages.size()];
        indicatorGroup = (ViewGroup) findViewById(R.id.viewGroup_id);

        // 初始化 viewpager
        viewPager = (ViewPager) findViewById(R.id.guidePages_id);
        // Keeps up to two pages on each side of the current one, so from the middle page all five
        // stay attached.
        viewPager.setOffscreenPageLimit(2);
        for (int i = 0; i < pages.size(); i++) {
            indicatorImage = new ImageView(this);
            spacer = new TextView(this);

            // Sizes are raw pixels: dpi_type 1 gives 32×32 dots, anything else, including a
            // missing key, gives 23×23; the spacer is 10×10 either way.
            if (prefs.getInt("dpi_type", 0) == 1) {
                spacer.setLayoutParams(new ViewGroup.LayoutParams(10, 10));
                indicatorImage.setLayoutParams(new ViewGroup.LayoutParams(32, 32));
            } else {
                spacer.setLayoutParams(new ViewGroup.LayoutParams(10, 10));
                indicatorImage.setLayoutParams(new ViewGroup.LayoutParams(23, 23));
            }
            indicators[i] = indicatorImage;
            if (i == 0) {
                indicators[i].setImageResource(R.drawable.indicator_select);
            } else {
                indicators[i].setImageResource(R.drawable.indicator_normal);
            }
            // Each dot is followed by a spacer, so five pages add ten children to the group.
            indicatorGroup.addView(indicators[i]);
            indicatorGroup.addView(spacer);
        }
        viewPager.setAdapter(new ViewPagerAdapter(GuideActivity.this, pages));
        viewPager.setOnPageChangeListener(new PageChangeListener());
    }

    @Override
    public void onBackPressed() {
        // Plays the in_leftright and out_leftright transition when leaving.
        finish();
        overridePendingTransition(R.anim.in_leftright, R.anim.out_leftright);
        super.onBackPressed();
    }

    private class PageChangeListener implements ViewPager.OnPageChangeListener {
        /**
         * Highlights the dot for the new position and resets every other dot to the normal image.
         */
        public void onPageSelected(int position) {
            for (int i = 0; i < indicators.length; i++) {
                indicators[position].setImageResource(R.drawable.indicator_select);
                if (position != i) {
                    indicators[i].setImageResource(R.drawable.indicator_normal);
                }
                if (position == 5) {
                    indicatorGroup.setVisibility(View.GONE);
                } else {
                    indicatorGroup.setVisibility(View.VISIBLE);
                }
            }
        }

        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        public void onPageScrollStateChanged(int arg0) {
        }
    }

}
