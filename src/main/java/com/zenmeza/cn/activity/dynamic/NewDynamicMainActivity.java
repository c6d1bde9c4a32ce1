/*
 * Hosts the share feed home: a title bar with search, apply and help actions, a drop-down menu
 * under the title, and a tabbed pager of feed fragments. onCreate first sets the layout, then
 * initViews finds the views and builds both popups, then initFragments creates the pages and binds
 * the adapter to the pager and tabs. Clicks go through onClick to the popups or to other screens,
 * and every activity result is passed on over EventBus.
 */
package com.zenmeza.cn.activity.dynamic;

import de.greenrobot.event.EventBus;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;

import com.zenmeza.cn.R;
import com.zenmeza.cn.activity.common.PublishWebViewActivity;
import com.zenmeza.cn.base.BaseActivity;
import com.zenmeza.cn.entity.DialogEvent;
import com.zenmeza.cn.fragment.DynamicSubTypeThreeFragment;
import com.zenmeza.cn.fragment.DynamicSubTypeFiveFragment;
import com.zenmeza.cn.fragment.DynamicSubTypeSevenFragment;
import com.zenmeza.cn.fragment.DynamicSubTypeFourFragment;
import com.zenmeza.cn.fragment.DynamicListFragment;
import com.zenmeza.cn.fragment.DynamicAllFragment;
import com.zenmeza.cn.fragment.DynamicSubTypeSixFragment;
import com.zenmeza.cn.fragment.DynamicSubTypeEightFragment;
import com.zenmeza.cn.util.StringUtil;
import com.zenmeza.cn.util.ToastUtil;
import com.zenmeza.cn.widget.EasySlidingTabs;

import java.util.LinkedList;
import java.util.List;

/**
 * 分享新主页
 * 包括分享上半部分和tab分页下半部分
 *
 */
public class NewDynamicMainActivity extends BaseActivity{

	/**
	 * These titles reach DynamicPagerAdapter by index, so their order must match the order in
	 * which initFragments adds the pages.
	 */
	public static final String[] tabNames = {"全部","分享","工作报告","客户记录","联系人记录","商机记录","拜访总结","知识库"};
	private EasySlidingTabs slidingTabs;
	private ViewPager viewPager;
	private DynamicPagerAdapter pagerAdapter;
	private List<Fragment> fragments;
	
	private View popupView;
	PopupWindow searchPopup;
	View searchView;
	private PopupWindow menuPopup;
	
	EditText searchInput;   // 搜索框搜索
	Button searchButton;
	
	private CheckedTextView titleText; // 分享标题
	private ImageView searchIcon; // 搜索 icon
	private ImageView applyIcon;  // 申请 icon
	private ImageView helpIcon;   // 帮助 icon
	RelativeLayout titleBar;

	private View myDynamicItem;
	private View atMyDynamicItem;
	private View atMyReplyItem;
	private View myReceiveUpItem;
	private View myRepeatDynamicItem;
	private View favoriteDynamicItem;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_dynamic_main);
        initBackButton();
        initViews();
        // initFragments uses viewPager and slidingTabs, so it has to run after initViews has found
        // them.
        initFragments();
    }
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	
        if(fragments != null){
        	// This is the same List object that was given to the adapter, so clearing it also
        	// empties the adapter's pages.
        	fragments.clear();
        	fragments = null;
        }
    }
    
	/**
	 * 初始化控件
	 */
	private void initViews() {
		slidingTabs = (EasySlidingTabs) findViewById(R.id.easy_sliding_tabs);
		viewPager = (ViewPager) findViewById(R.id.easy_vp);
		// Keeps one page on each side of the current one alive.
		viewPager.setOffscreenPageLimit(1);
		titleBar = (RelativeLayout) findViewById(R.id.title_bar);
		titleText = (CheckedTextView) findViewById(R.id.tv_dynamic_title);
		titleText.setOnClickListener(this);
		searchIcon = (ImageView) findViewById(R.id.search);
		applyIcon = (ImageView) findViewById(R.id.apply);
		searchIcon.setOnClickListener(this);
		applyIcon.setOnClickListener(this);
		helpIcon = (ImageView) findViewById(R.id.title_help);
		helpIcon.setOnClickListener(this);
		
		// The menu view is inflated once and reused by every showTitleMenu call, which sets the
		// item listeners.
		popupView = LayoutInflater.from(this).inflate(R.layout.mydynamic_pop, null);
		
		myDynamicItem = popupView.findViewById(R.id.my_dynamic);
		atMyDynamicItem = popupView.findViewById(R.id.at_my_dynamic);
		atMyReplyItem = popupView.findViewById(R.id.at_my_reply);
		myReceiveUpItem = popupView.findViewById(R.id.my_receive_up);
		myRepeatDynamicItem = popupView.findViewById(R.id.my_repeat_dynamic);
		favoriteDynamicItem = popupView.findViewById(R.id.favorite_dynamic);
		
		menuPopup = new PopupWindow(popupView,LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		
		// searchView is built once and handed to a new PopupWindow on each showSearchPopup call.
		searchView = getLayoutInflater().inflate(R.layout.widget_business_search, null);
        searchInput = (EditText) searchView.findViewById(R.id.business_search_input);
        searchInput.setHint("按分享内容搜索");
        searchButton = (Button) searchView.findViewById(R.id.business_search);
        
        menuPopup.setOnDismissListener(new OnDismissListener() {
        	
			@Override
			public void onDismiss() {
				// Puts the down arrow back whenever the menu closes, undoing the up arrow set in
				// onClick.
				titleText.setCheckMarkDrawable(R.drawable.ic_angle_down);
			}
		});
        
        searchButton.setOnClickListener(new OnClickListener() {
        	
			@Override
			public void onClick(View v) {
				String searchStr = searchInput.getText().toString().trim();
				
				// A blank query only shows a toast. A non-blank one closes the search popup if its
				// view is on screen, then opens DynamicMainSearchActivity with the trimmed text as
				// "queryStr".
				if(StringUtil.isNotEmpty((Object) searchStr)){
					if(searchPopup != null && searchView.isShown()){
						searchPopup.dismiss();
					}
					
	                Intent intent = new Intent(NewDynamicMainActivity.this,DynamicMainSearchActivity.class);
	                intent.putExtra("queryStr", searchStr);
	                startActivity(intent);
				}else{
					ToastUtil.showToast(NewDynamicMainActivity.this, "请输入搜索条件");
				}
			}
		});
     }

	
	/**
	 * 初始化fragment数据
	 */
	private void initFragments() {
		fragments = new LinkedList<Fragment>();
		
		DynamicListFragment dynamicList = new DynamicListFragment();
		Bundle bd = new Bundle();
		// The launching intent's dynUpdateFlag, 1 when absent, goes into one Bundle shared by the
		// list and all-feed fragments.
		bd.putInt("dynUpdateFlag", getIntent().getIntExtra("dynUpdateFlag", 1));
		dynamicList.setArguments(bd);
		
		DynamicAllFragment allFrag = new DynamicAllFragment();
		allFrag.setArguments(bd);
		DynamicSubTypeEightFragment knowledgeBase = new DynamicSubTypeEightFragment();
		DynamicSubTypeSevenFragment businessRecord = new DynamicSubTypeSevenFragment();
		DynamicSubTypeFiveFragment clientRecord = new DynamicSubTypeFiveFragment();
		DynamicSubTypeThreeFragment workReport = new DynamicSubTypeThreeFragment();
		DynamicSubTypeSixFragment cardcase = new DynamicSubTypeSixFragment();
		DynamicSubTypeFourFragment tripRecord = new DynamicSubTypeFourFragment();
	
		// 顺序与tabNames一一对应
		fragments.add(dynamicList);
		fragments.add(allFrag);
		fragments.add(knowledgeBase);	
		fragments.add(businessRecord);
		fragments.add(clientRecord);
		fragments.add(workReport);
		fragments.add(cardcase);
		fragments.add(tripRecord);

		pagerAdapter = new DynamicPagerAdapter(getSupportFragmentManager(), tabNames, fragments);
		viewPager.setAdapter(pagerAdapter);
		slidingTabs.setViewPager(viewPager);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.title_help:
			PublishWebViewActivity.start(context, "工作圈", getResources().getString(R.string.help_workshare));
			break;
		case R.id.search:// 显示模糊搜索pop
			showSearchPopup();
			break;
		case R.id.tv_dynamic_title:// 显示titlemenu
			// The arrow flips up before the menu shows; the menu's dismiss listener flips it back.
			this.titleText.setCheckMarkDrawable(R.drawable.ic_angle_up);
			showTitleMenu();
			break;
		case R.id.apply:// 申请
			// Request code 100 comes back through onActivityResult, which posts it as a
			// DialogEvent like any other result.
			startActivityForResult(new Intent(this, DynamicApplyActivity.class), 100);
			break;
		}
	}

	private void showTitleMenu() {
		// The background drawable and focus let the menu take touches and the back key, so it can
		// be dismissed from outside.
		menuPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		menuPopup.setFocusable(true);
		// The menu drops below the title, offset 75 pixels to the left.
		menuPopup.showAsDropDown(titleText, -75, 0);
		// 我的分享
		myDynamicItem.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				menuPopup.dismiss();
				startActivity(new Intent(NewDynamicMainActivity.this,MyDynamicActivity.class));
			}
		});
		
		//@我的分享
		atMyDynamicItem.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				menuPopup.dismiss();
				startActivity(new Intent(NewDynamicMainActivity.this,AtMyDynamicActivity.class)); 
			}
		});
		
		//@我的评论
		atMyReplyItem.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				menuPopup.dismiss();
				startActivity(new Intent(NewDynamicMainActivity.this,AtMyReplyActivity.class)); 
			}
		});
		
		//我收到的赞
		myReceiveUpItem.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				menuPopup.dismiss();
				startActivity(new Intent(NewDynamicMainActivity.this,MyReceiveUpActivity.class)); 
			}
		});
		
		//我收到的转发
		myRepeatDynamicItem.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				menuPopup.dismiss();
				startActivity(new Intent(NewDynamicMainActivity.this,MyForwardDynamicActivity.class)); 
			}
		});
		
		//我的收藏
		favoriteDynamicItem.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				menuPopup.dismiss();
				startActivity(new Intent(NewDynamicMainActivity.this,DynamicFavouriteActivity.class));
			}
		});
	}

	/**
	 * 弹出搜索框
	 */
	private void showSearchPopup() {
		// A fresh PopupWindow is built on each tap, so searchPopup always refers to the latest
		// one, and that is the one the search button dismisses.
		searchPopup = new PopupWindow(searchView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		searchPopup.setFocusable(true);
		searchPopup.setBackgroundDrawable(new BitmapDrawable());
		searchPopup.setAnimationStyle(R.style.SearchAnimationPopupview);
		searchPopup.showAsDropDown(titleBar, 10, 0);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 将结果通过event对象发送
		DialogEvent dialogEvent = new DialogEvent(requestCode, resultCode, data);
		EventBus.getDefault().post(dialogEvent);
	}
	
}
