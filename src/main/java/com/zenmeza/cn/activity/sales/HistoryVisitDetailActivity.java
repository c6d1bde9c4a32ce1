/*
 * Loads one past visit's record by the id passed in the launching Intent and shows its text and
 * photos. The photos sit in five horizontal strips grouped by type "1" to "5". Every network call
 * runs on a new background Thread and posts its result as a Message to messageHandler, which
 * routes it by what: 8 for the detail list, 6 for a finished file upload, and 1 to 5 for a
 * registration reply of that type. Each strip keeps a list of items and a list of their
 * large-image URLs in the same order. A tap on a strip opens a full-screen pager over those URLs
 * at the tapped index.
 */
package com.zenmeza.cn.activity.sales;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zenmeza.cn.R;
import com.zenmeza.cn.adapter.ActivityImageAdapter;
import com.zenmeza.cn.adapter.PhotoPagerAdapter;
import com.zenmeza.cn.config.ApiUrls;
import com.zenmeza.cn.base.BaseActivity;
import com.zenmeza.cn.dialog.LoadingDialog;
import com.zenmeza.cn.entity.ActivityCXXQ;
import com.zenmeza.cn.net.ApiRequests;
import com.zenmeza.cn.net.SessionManager;
import com.zenmeza.cn.upload.FileUploader;
import com.zenmeza.cn.util.DialogManager;
import com.zenmeza.cn.util.NetworkUtil;
import com.zenmeza.cn.util.ToastUtil;
import com.zenmeza.cn.phontoview.HackyViewPager;
import com.zenmeza.cn.widget.HorizontalListView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 
 * 销售工具-历史拜访详细
 */
public class HistoryVisitDetailActivity extends BaseActivity {

	private Intent intent = null;

	/**
	 * Local file handed to FileUploader together with the first entry of uploadPaths.
	 */
	private File imageFile = null;

	/**
	 * Read from the "id" extra in initViews and sent with both the detail request and the upload
	 * registration.
	 */
	private String visitId = null;

	/**
	 * Shared by every request path; it is reassigned to a tip dialog when an upload starts, and
	 * the handler cases dismiss whichever dialog is current.
	 */
	private LoadingDialog loadingDialog = null;

	private ActivityImageAdapter typeOneAdapter = null;

	private PopupWindow popupWindow = null;

	private View popupView = null;

	/**
	 * Chooses both the tag sent with an upload registration and the Message.what its reply arrives
	 * with, so the reply lands in the handler case for that type.
	 */
	private int currentIndex = 0;

	/**
	 * Text taken from the "promote" object of the detail reply and shown in tv_lookwrite.
	 */
	public String execTxt = null;

	/* 类型 1 */
	private HorizontalListView typeOneListView = null;
	/**
	 * Large-image URLs built from typeOneItems by refreshTypeOneList; they must stay index-aligned
	 * with the items, because the strip position of a tap becomes the pager's start page.
	 */
	private List<String> typeOneImages = new ArrayList<String>();
	private List<ActivityCXXQ> typeOneItems = new ArrayList<ActivityCXXQ>();
	/**
	 * Items held back until an upload reply of type 1 succeeds, when moveItems appends them to
	 * typeOneItems.
	 */
	private List<ActivityCXXQ> pendingTypeOneItems = new ArrayList<ActivityCXXQ>();
	/**
	 * Upload runs only when this list holds exactly one entry; uploadPaths gives the path and
	 * uploadedUrls receives the single returned URL.
	 */
	private List<String> uploadNames = new ArrayList<String>();
	private List<String> uploadPaths = new ArrayList<String>();
	private List<String> uploadedUrls = new ArrayList<String>();

	/* 类型 2 */
	private HorizontalListView typeTwoListView = null;
	private List<String> typeTwoImages = new ArrayList<String>();
	private List<ActivityCXXQ> typeTwoItems = new ArrayList<ActivityCXXQ>();
	private List<ActivityCXXQ> pendingTypeTwoItems = new ArrayList<ActivityCXXQ>();
	private ActivityImageAdapter typeTwoAdapter = null;

	/* 类型 3 */
	private HorizontalListView typeThreeListView = null;
	private List<String> typeThreeImages = new ArrayList<String>();
	private List<ActivityCXXQ> typeThreeItems = new ArrayList<ActivityCXXQ>();
	private List<ActivityCXXQ> pendingTypeThreeItems = new ArrayList<ActivityCXXQ>();
	private ActivityImageAdapter typeThreeAdapter = null;

	/* 类型 4 */
	private HorizontalListView typeFourListView = null;
	private List<String> typeFourImages = new ArrayList<String>();
	private List<ActivityCXXQ> typeFourItems = new ArrayList<ActivityCXXQ>();
	private List<ActivityCXXQ> pendingTypeFourItems = new ArrayList<ActivityCXXQ>();
	private ActivityImageAdapter typeFourAdapter = null;

	/* 类型 5 */
	private HorizontalListView typeFiveListView = null;
	private List<String> typeFiveImages = new ArrayList<String>();
	private List<ActivityCXXQ> typeFiveItems = new ArrayList<ActivityCXXQ>();
	private List<ActivityCXXQ> pendingTypeFiveItems = new ArrayList<ActivityCXXQ>();
	private ActivityImageAdapter typeFiveAdapter = null;

	List<ActivityCXXQ> allItems = new ArrayList<ActivityCXXQ>();

	private LinearLayout hideLayout = null;

	private Button deleteButton = null;

	private Button cancelButton = null;

	private HackyViewPager imagePager = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_khistoryvisitdetail);

		initBackButton();

		// Builds the view before any request, so the adapters exist when the detail reply arrives.
		initViews();
	}

	private void initViews() {
		intent = getIntent();
		visitId = intent.getStringExtra("id");

		/* 类型 1 */
		typeOneAdapter = new ActivityImageAdapter(this, typeOneItems, true);
		// Each adapter wraps the same list object that parsing later fills, so refreshing that
		// adapter shows the new items without passing a new list.
		setupListView(typeOneListView, typeOneAdapter, R.id.hl_cxxc,
				typeOneItemClickListener, typeOneItems);

		/* 类型 2 */
		typeTwoAdapter = new ActivityImageAdapter(this, typeTwoItems, true);
		setupListView(typeTwoListView, typeTwoAdapter, R.id.hl_cxry,
				typeTwoItemClickListener, typeTwoItems);

		/* 类型 3 */
		typeThreeAdapter = new ActivityImageAdapter(this, typeThreeItems, true);
		setupListView(typeThreeListView, typeThreeAdapter, R.id.hl_cxdt,
				typeThreeItemClickListener, typeThreeItems);

		/* 类型 4 */
		typeFourAdapter = new ActivityImageAdapter(this, typeFourItems, true);
		setupListView(typeFourListView, typeFourAdapter, R.id.hl_cxdj,
				typeFourItemClickListener, typeFourItems);

		/* 类型 5 */
		typeFiveAdapter = new ActivityImageAdapter(this, typeFiveItems, true);
		setupListView(typeFiveListView, typeFiveAdapter, R.id.hl_cxpop,
				typeFiveItemClickListener, typeFiveItems);

		/* 图片列表 */
		if (NetworkUtil.getInstance().checkNetworkOrToast(this)) {
			loadingDialog = DialogManager.getInstance().showDialog(this);
			requestDetail(messageHandler);
		}
	}

	/**
	 * The empty check makes a tap do nothing before the detail reply has filled the list; the same
	 * pattern repeats for the other four types.
	 */
	AdapterView.OnItemClickListener typeOneItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			if (typeOneItems != null && typeOneItems.size() > 0) {
				showImagePopup(typeOneImages, typeOneItems, typeOneAdapter,
						position, typeOneListView);
			}
		}
	};

	AdapterView.OnItemClickListener typeTwoItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			if (typeTwoItems != null && typeTwoItems.size() > 0) {
				showImagePopup(typeTwoImages, typeTwoItems, typeTwoAdapter,
						position, typeTwoListView);
			}
		}
	};

	AdapterView.OnItemClickListener typeThreeItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			if (typeThreeItems != null && typeThreeItems.size() > 0) {
				showImagePopup(typeThreeImages, typeThreeItems, typeThreeAdapter,
						position, typeThreeListView);
			}
		}
	};

	AdapterView.OnItemClickListener typeFourItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			if (typeFourItems != null && typeFourItems.size() > 0) {
				showImagePopup(typeFourImages, typeFourItems, typeFourAdapter,
						position, typeFourListView);
			}
		}
	};

	AdapterView.OnItemClickListener typeFiveItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			if (typeFiveItems != null && typeFiveItems.size() > 0) {
				showImagePopup(typeFiveImages, typeFiveItems, typeFiveAdapter,
						position, typeFiveListView);
			}
		}
	};

	@SuppressLint("InflateParams")
	private void showImagePopup(List<String> typeItems,
			List<ActivityCXXQ> items, ActivityImageAdapter adapter,
			int position, HorizontalListView listView) {

		// A new view and PopupWindow are built on each tap, and the fields below are replaced each
		// time.
		popupView = LayoutInflater.from(this).inflate(R.layout.item_viewpager,
				null);

		hideLayout = (LinearLayout) popupView.findViewById(R.id.hide_layout);
		imagePager = (HackyViewPager) popupView.findViewById(R.id.expanded_image);
		imagePager.setVisibility(View.VISIBLE);

		// Full-screen in both directions and focusable, so the pager covers the screen and takes
		// the touches.
		popupWindow = new PopupWindow(popupView,
				android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				android.view.ViewGroup.LayoutParams.MATCH_PARENT, true);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		// A transparent background drawable gives the window a background, which outside-touch
		// handling in PopupWindow relies on.
		popupWindow.setBackgroundDrawable(new ColorDrawable(0));
		popupWindow.setAnimationStyle(R.style.popupBottomAnimation);
		popupWindow.showAtLocation(popupView, Gravity.CENTER, 0, -1);

		// Any touch that reaches the content view itself dismisses the popup and is consumed by
		// returning true.
		popupWindow.getContentView().setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				popupWindow.setFocusable(false);
				popupWindow.dismiss();
				return true;
			}
		});

		cancelButton = (Button) popupView.findViewById(R.id.hide_btn_cancle);

		cancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				popupWindow.setFocusable(false);
				popupWindow.dismiss();
			}
		});

		deleteButton = (Button) popupView.findViewById(R.id.hide_btn_delete);
		// The delete button is hidden, so this screen can only view the photos.
		deleteButton.setVisibility(View.GONE);

		// The pager reads the URL list, not the items, so refreshTypeXList must have run for that
		// type first.
		PhotoPagerAdapter photoPager = new PhotoPagerAdapter(
				HistoryVisitDetailActivity.this, typeItems, popupWindow,
				imagePager, listView);
		photoPager.setMode("1");
		photoPager.setRootView(popupView);
		imagePager.setAdapter(photoPager);
		// 当前页面两侧预先加载的页面数
		imagePager.setOffscreenPageLimit(2);
		// Opens the pager at the image that was tapped; for example, a tap on the third thumbnail
		// gives position 2 and page 2.
		imagePager.setCurrentItem(position);
	}

	private void setupListView(HorizontalListView typeListView,
			ActivityImageAdapter typeAdapter, int resId,
			AdapterView.OnItemClickListener onItemListener, List<ActivityCXXQ> items) {
		// The found view is assigned to the parameter, so the field that the caller passed is not
		// changed by this call.
		typeListView = (HorizontalListView) findViewById(resId);
		typeListView.setVerticalFadingEdgeEnabled(false);
		typeListView.setHorizontalFadingEdgeEnabled(false);
		typeListView.setOnItemClickListener(onItemListener);
		typeListView.setAdapter(typeAdapter);
	}

	private void moveItems(List<ActivityCXXQ> fromItems,
			List<ActivityCXXQ> toItems, Message msg) {
		// Appends all pending items and then empties the source, so running it twice for one reply
		// cannot add them twice; an empty or null source does nothing.
		if (fromItems != null && fromItems.size() > 0) {
			toItems.addAll(fromItems);
			fromItems.clear();
		}
	}

	/**
	 * Registers the uploaded file with the visit on a background thread and posts the raw reply
	 * with the given what. It reads uploadedUrls.get(0), so uploadPendingImage must have stored a
	 * URL first. If the call throws, no message is posted.
	 */
	private void requestAsync(final Handler handler, final String tag,
			final int what) {
		new Thread() {

			@Override
			public void run() {
				try {
					Message msg = handler.obtainMessage();
					msg.what = what;
					String result = ApiRequests.uploadPromoteFile(
							ApiUrls.promateImgUpload, userId, visitId,
							uploadedUrls.get(0).toString().trim(), tag);
					msg.obj = result;
					msg.sendToTarget();
				} catch (Exception ex) {
				}
			}
		}.start();
	}

	private void uploadPendingImage() {

		// Runs only when exactly one upload name is queued; with zero or several entries nothing
		// happens and no dialog is shown.
		if (uploadNames != null && uploadNames.size() == 1) {
			loadingDialog = DialogManager.getInstance().showTipDialog(this,
					"正在提交，请稍候...");

			try {
				new Thread() {
					@Override
					public void run() {
						try {
							String url = FileUploader.uploadImageWithHandler(
									uploadPaths.get(0).toString().trim(),
									imageFile, messageHandler);

							// A result of five characters or fewer counts as failure; on success
							// uploadedUrls is replaced, not appended to, so get(0) in requestAsync
							// reads this URL.
							if (url != null && url.length() > 5) {
								uploadedUrls.clear();
								uploadedUrls.add(url);
								Message message = messageHandler
										.obtainMessage(6);
								message.arg1 = 1;
								message.sendToTarget();
							} else {
								Message message = messageHandler
										.obtainMessage(6);
								message.arg1 = 0;
								message.sendToTarget();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}.start();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Created with the no-argument constructor on the thread that builds the activity, so
	 * handleMessage runs there and may touch views and the item lists.
	 */
	Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			String imgUrl = null;

			switch (msg.what) {

			case 6:
				if (msg.arg1 == 1) {
					// Passing currentIndex as both tag and what routes the reply by type; for
					// example, currentIndex 3 sends tag "3" and the reply is handled by case 3.
					requestAsync(messageHandler, String.valueOf(currentIndex),
							currentIndex);
				} else {
					ToastUtil.showLongToast(HistoryVisitDetailActivity.this,
							"上传图片失败");
				}
				break;
			// parseImageItem has already appended the returned item to typeOneItems; a non-empty
			// URL also merges the pending items and refreshes the strip.
			case 1:
				String result = (String) msg.obj;
				imgUrl = parseImageItem(result);
				if (imgUrl != null && !"".equals(imgUrl)) {
					moveItems(pendingTypeOneItems, typeOneItems, msg);
					refreshTypeOneList();
					loadingDialog.dismiss();
				} else {
					// When no URL could be parsed, the upload is started again from
					// uploadPendingImage, which repeats while the reply keeps failing.
					uploadPendingImage();
				}
				break;
			case 2:

				String result1 = (String) msg.obj;
				imgUrl = parseImageItem(result1);
				// Unlike the other types, this case decides by passing the parsed URL, not the raw
				// reply, to handleResponseCode.
				if (SessionManager.getInstance().handleResponseCode(
						HistoryVisitDetailActivity.this, imgUrl)) {
					moveItems(pendingTypeTwoItems, typeTwoItems, msg);
					refreshTypeTwoList();
					loadingDialog.dismiss();
				} else {
					uploadPendingImage();
				}
				break;
			case 3:
				String result2 = (String) msg.obj;
				imgUrl = parseImageItem(result2);
				if (imgUrl != null && !"".equals(imgUrl)) {
					moveItems(pendingTypeThreeItems, typeThreeItems, msg);
					refreshTypeThreeList();
					loadingDialog.dismiss();
				} else {
					uploadPendingImage();
				}
				break;
			case 4:
				String result3 = (String) msg.obj;
				imgUrl = parseImageItem(result3);
				if (imgUrl != null && !"".equals(imgUrl)) {
					moveItems(pendingTypeFourItems, typeFourItems, msg);
					refreshTypeFourList();
					loadingDialog.dismiss();
				} else {
					uploadPendingImage();
				}
				break;
			case 5:
				String result4 = (String) msg.obj;
				imgUrl = parseImageItem(result4);
				if (imgUrl != null && !"".equals(imgUrl)) {
					moveItems(pendingTypeFiveItems, typeFiveItems, msg);
					refreshTypeFiveList();
					loadingDialog.dismiss();
				} else {
					uploadPendingImage();
				}
				break;
			case 8:
				// 解析列表
				String result5 = (String) msg.obj;
				// parseImageList fills the five item lists; the strips are refreshed only for
				// types that received items.
				parseImageList(result5);
				if (execTxt != null && !"".equals(execTxt)) {
					TextView tvLookwrite = (TextView) findViewById(R.id.tv_lookwrite);
					tvLookwrite.setText(execTxt);
				}

				if (typeOneItems.size() > 0)
					refreshTypeOneList();
				if (typeTwoItems.size() > 0)
					refreshTypeTwoList();
				if (typeThreeItems.size() > 0)
					refreshTypeThreeList();
				if (typeFourItems.size() > 0)
					refreshTypeFourList();
				if (typeFiveItems.size() > 0)
					refreshTypeFiveList();

				loadingDialog.dismiss();
				System.out.println("--onCreate--" + execTxt);
				break;
			// Cases 9 and 10 only close the loading dialog.
			case 9:
				loadingDialog.dismiss();
				break;
			case 10:
				loadingDialog.dismiss();
				break;
			}
		}
	};

	/**
	 * Parses one upload reply and files the item under its type. It returns the "maximg" URL, or
	 * null when the response-code check fails or parsing throws before that key is read. The URL
	 * is read before "minimg" and "promoteId", so a reply missing either one still returns the URL
	 * while the item is not added.
	 */
	private String parseImageItem(String msg) {
		String imgUrl = null;

		try {
			if (SessionManager.getInstance().handleResponseCode(
					HistoryVisitDetailActivity.this, msg)) {
				JSONObject json = new JSONObject(msg);
				ActivityCXXQ item = new ActivityCXXQ();
				String type = json.getString("type");
				item.setType(type);
				item.setCreateDate(json.getString("createDate"));
				item.setImgId(json.getString("imgId"));
				imgUrl = json.getString("maximg");
				item.setMaximg(imgUrl);
				item.setMining(json.getString("minimg"));
				item.setPromoteId(json.getString("promoteId"));

				// Types other than "1" to "5" are parsed but not added to any list.
				if (type != null && type.equals("1"))
					typeOneItems.add(item);
				else if (type != null && type.equals("2"))
					typeTwoItems.add(item);
				else if (type != null && type.equals("3"))
					typeThreeItems.add(item);
				else if (type != null && type.equals("4"))
					typeFourItems.add(item);
				else if (type != null && type.equals("5"))
					typeFiveItems.add(item);
			}
		} catch (Exception ex) {

		}

		return imgUrl;
	}

	/**
	 * Fills execTxt and the type lists from the detail reply. All exceptions are caught, so items
	 * appended before a bad entry stay in their lists, and execTxt stays set even if "imglist"
	 * fails to parse.
	 */
	private void parseImageList(String msg) {
		try {

			// A length of two or less, such as "{}" or "[]", is treated as empty, and nothing is
			// parsed.
			if (msg != null && msg.length() > 2) {
				JSONObject jsonAll = new JSONObject(msg);
				String promote = jsonAll.getString("promote");

				JSONObject jsonProm = new JSONObject(promote);
				execTxt = jsonProm.getString("execTxt");

				// 照片列表
				String imglist = jsonAll.getString("imglist");
				if (imglist != null && imglist.length() > 2) {
					JSONArray array = new JSONArray(imglist);
					// Entries are appended in array order, which is the order their thumbnails and
					// pager pages appear in.
					for (int index = 0; index < array.length(); index++) {
						JSONObject json = array.getJSONObject(index);
						String type = json.getString("type");

						ActivityCXXQ item = new ActivityCXXQ();
						item.setType(type);
						item.setCreateDate(json.getString("createDate"));
						item.setImgId(json.getString("imgId"));
						item.setMaximg(json.getString("maximg"));
						item.setMining(json.getString("minimg"));
						item.setPromoteId(json.getString("promoteId"));

						if (type != null && type.equals("1"))
							typeOneItems.add(item);
						else if (type != null && type.equals("2"))
							typeTwoItems.add(item);
						else if (type != null && type.equals("3"))
							typeThreeItems.add(item);
						else if (type != null && type.equals("4"))
							typeFourItems.add(item);
						else if (type != null && type.equals("5"))
							typeFiveItems.add(item);
					}
				}
			}

		} catch (Exception ex) {

		}
	}

	/**
	 * Fetches the visit detail on a background thread with the image-list URL and the visit id,
	 * and posts the raw reply as what 8. If the call throws, nothing is posted and the dialog
	 * stays open.
	 */
	private void requestDetail(final Handler handler) {
		new Thread() {

			@Override
			public void run() {
				try {
					Message msg = handler.obtainMessage();
					msg.what = 8;
					String result = ApiRequests.deletePromote(
							ApiUrls.promateImgList, userId, visitId);
					msg.obj = result;
					msg.sendToTarget();
				} catch (Exception ex) {
				}
			}
		}.start();
	}

	/* 类型 1 */
	private void refreshTypeOneList() {
		// Rebuilds the URL list from scratch so it matches typeOneItems index for index; a null
		// maximg on any item would throw here.
		typeOneImages.clear();
		for (int i = 0; i < typeOneItems.size(); i++) {
			String maximg = typeOneItems.get(i).getMaximg().toString().trim();
			typeOneImages.add(maximg);
		}
		typeOneAdapter.notifyDataSetChanged();
	}

	/* 类型 2 */
	private void refreshTypeTwoList() {
		typeTwoImages.clear();
		for (int i = 0; i < typeTwoItems.size(); i++) {
			String maximg = typeTwoItems.get(i).getMaximg().toString().trim();
			typeTwoImages.add(maximg);
		}
		// Types 2 to 5 pass their list back through setItems, while type 1 only calls
		// notifyDataSetChanged.
		typeTwoAdapter.setItems(typeTwoItems);
	}

	/* 类型 3 */
	private void refreshTypeThreeList() {
		typeThreeImages.clear();
		for (int i = 0; i < typeThreeItems.size(); i++) {
			String maximg = typeThreeItems.get(i).getMaximg().toString().trim();
			typeThreeImages.add(maximg);
		}
		typeThreeAdapter.setItems(typeThreeItems);
	}

	/* 类型 4 */
	private void refreshTypeFourList() {
		typeFourImages.clear();
		for (int i = 0; i < typeFourItems.size(); i++) {
			String maximg = typeFourItems.get(i).getMaximg().toString().trim();
			typeFourImages.add(maximg);
		}
		typeFourAdapter.setItems(typeFourItems);
	}

	/* 类型 5 */
	private void refreshTypeFiveList() {
		typeFiveImages.clear();
		for (int i = 0; i < typeFiveItems.size(); i++) {
			String maximg = typeFiveItems.get(i).getMaximg().toString().trim();
			typeFiveImages.add(maximg);
		}
		typeFiveAdapter.setItems(typeFiveItems);
	}

}
