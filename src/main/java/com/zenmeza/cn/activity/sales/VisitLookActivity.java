/*
 * Shows the detail of one promotion visit and sorts its photos into five category rows, where the
 * user can add, preview and delete photos. On start a background thread fetches the visit detail,
 * and messageHandler parses the description and the image list, filing each image by its type "1"
 * to "5" into one of five lists behind the horizontal rows. Adding a photo is a chain: a tap
 * records the category in uploadType, the camera writes to photoFile, and handlePhotoCaptured
 * compresses the file. The handler then runs an image upload, a record submission and a parse of
 * the reply, each step keyed by a message code. Deleting from the full-screen preview sends a
 * delete request, removes the cached file and the list entry, and refreshes the rows. The
 * background threads report to messageHandler, which was created on the main thread and handles
 * its messages there.
 */
package com.zenmeza.cn.activity.sales;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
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
import com.zenmeza.cn.dialog.VisitSummaryDialog;
import com.zenmeza.cn.entity.ActivityCXXQ;
import com.zenmeza.cn.net.ApiRequests;
import com.zenmeza.cn.net.SessionManager;
import com.zenmeza.cn.upload.FileUploader;
import com.zenmeza.cn.util.BitmapUtil;
import com.zenmeza.cn.util.DialogManager;
import com.zenmeza.cn.util.FileOpener;
import com.zenmeza.cn.util.FileUtils2;
import com.zenmeza.cn.util.ImageUtils2;
import com.zenmeza.cn.util.NetworkUtil;
import com.zenmeza.cn.util.StringUtil;
import com.zenmeza.cn.util.ToastUtil;
import com.zenmeza.cn.phontoview.HackyViewPager;
import com.zenmeza.cn.widget.HorizontalListView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 促销详情
 */
public class VisitLookActivity extends BaseActivity {

	/**
	 * The intent that started the screen; its "id" extra supplies visitId.
	 */
	private Intent launchIntent = null;
	/**
	 * The camera target. It is set when the capture option is chosen, read back in
	 * handlePhotoCaptured and then replaced by the compressed file that uploadPhoto sends. Its
	 * path survives recreation through onSaveInstanceState.
	 */
	private File photoFile = null;
	/**
	 * Sent with the detail query, with each submitted photo record and to the write screen.
	 */
	private String visitId = null;						//拜访ID
	/**
	 * Created on first use and reused on later taps.
	 */
	private VisitSummaryDialog photoDialog = null;
	/**
	 * Each new loading or tip dialog replaces this reference, so the handler dismisses whichever
	 * dialog was assigned last.
	 */
	private LoadingDialog loadingDialog = null;
	
	/**
	 * Its row is refreshed with notifyDataSetChanged, while the other four rows use setItems.
	 */
	private ActivityImageAdapter scenePhotoAdapter = null;
	/**
	 * A new popup is built on every item tap, so the delete and cancel listeners close the most
	 * recent preview.
	 */
	private PopupWindow previewPopup = null;			//自定义PopupWindow
	private View previewView = null;					//自定义PopupWindow
	/**
	 * Category of the photo being added, 1 to 5 in the order scene, person, date, grade, pop. It
	 * is also the camera request code and, as text, the name passed with the submitted record. It
	 * is saved across recreation so that a camera result is still filed under the right category.
	 */
	private int uploadType = 0;							//上传类型 
	
	//	现场巡察
	private HorizontalListView sceneListView = null;
	/**
	 * Static, so the value outlives this activity instance. It is set from execTxt in the detail
	 * reply and checked by the write-entry click.
	 */
	public static String salesDescription = null;
	/**
	 * Large-image paths in the same order as scenePhotos, rebuilt by refreshScenePhotos. The
	 * preview pager pages through this list while deletion indexes scenePhotos, so the two must
	 * stay aligned.
	 */
	private List<String> scenePaths = new ArrayList<String>();
	/**
	 * Filled from the detail reply and from each successful type "1" upload reply.
	 */
	private List<ActivityCXXQ> scenePhotos = new ArrayList<ActivityCXXQ>();
	/**
	 * Emptied into scenePhotos by moveAllItems after a successful type 1 upload reply.
	 */
	private List<ActivityCXXQ> pendingScenePhotos = new ArrayList<ActivityCXXQ>();
	/**
	 * Holds the Base64 text of the compressed capture; uploadPhoto proceeds only when exactly one
	 * entry is present.
	 */
	private List<String> photoLocalPaths = new ArrayList<String>(); 
	/**
	 * Holds the compressed file's name; the first entry is passed to FileUploader.
	 */
	private List<String> photoFileNames = new ArrayList<String>(); 
	/**
	 * Cleared before each add, so index 0 is always the id from the latest successful upload,
	 * which submitPhotoInfo sends.
	 */
	private List<String> uploadedImageIds = new ArrayList<String>();
	
	//	促销人员
	private HorizontalListView personListView = null;
	/**
	 * Same roles as the scene fields above, for type 2 photos.
	 */
	private List<String> personPaths = new ArrayList<String>();
	private List<ActivityCXXQ> personPhotos = new ArrayList<ActivityCXXQ>();
	private List<ActivityCXXQ> pendingPersonPhotos = new ArrayList<ActivityCXXQ>();
	private ActivityImageAdapter personPhotoAdapter = null;

	//	促销地堆
	private HorizontalListView dateListView = null;
	/**
	 * Same roles as the scene fields above, for type 3 photos.
	 */
	private List<String> datePaths = new ArrayList<String>();
	private List<ActivityCXXQ> datePhotos = new ArrayList<ActivityCXXQ>();
	private List<ActivityCXXQ> pendingDatePhotos = new ArrayList<ActivityCXXQ>();
	private ActivityImageAdapter datePhotoAdapter = null;

	//	促销价格
	private HorizontalListView gradeListView = null;
	/**
	 * Same roles as the scene fields above, for type 4 photos.
	 */
	private List<String> gradePaths = new ArrayList<String>();
	private List<ActivityCXXQ> gradePhotos = new ArrayList<ActivityCXXQ>();
	private List<ActivityCXXQ> pendingGradePhotos = new ArrayList<ActivityCXXQ>();
	private ActivityImageAdapter gradePhotoAdapter = null;

	//	促销陈列
	private HorizontalListView popListView = null;
	/**
	 * Same roles as the scene fields above, for type 5 photos.
	 */
	private List<String> popPaths = new ArrayList<String>();
	private List<ActivityCXXQ> popPhotos = new ArrayList<ActivityCXXQ>();
	private List<ActivityCXXQ> pendingPopPhotos = new ArrayList<ActivityCXXQ>();
	private ActivityImageAdapter popPhotoAdapter = null;

	//图片缓存
    List<ActivityCXXQ> photoBuffer = new ArrayList<ActivityCXXQ>();
    
	/**
	 * popwindow中的元素
	 */
	private LinearLayout hideLayout = null;
	private Button deleteButton = null;
	private Button cancelButton = null;
	/**
	 * Read by the delete listener to find which photo is on screen.
	 */
	private HackyViewPager previewPager = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cx);
		// Restores the camera target and category when the activity is recreated while the camera
		// app was in front. Without them handlePhotoCaptured would have no file to read.
		if (savedInstanceState != null) {
			String savedPhoto = savedInstanceState.getString("photoFile");
			if (savedPhoto != null) {
				photoFile = new File(savedPhoto);
			}
			// If the key is missing, the current value 0 is kept.
			uploadType = savedInstanceState.getInt("uploadType", uploadType);
		}
		initBackButton();
		initViews();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Only the capture target and category are saved; the photo lists are reloaded from the
		// server by initViews.
		if (photoFile != null) {
			outState.putString("photoFile", photoFile.getAbsolutePath());
		}
		outState.putInt("uploadType", uploadType);
	}
	
	private void initViews() {
		launchIntent = this.getIntent();
		visitId = launchIntent.getStringExtra("id");
		// Each adapter is created over its own category list, which the refresh methods later
		// rebuild paths from.
		scenePhotoAdapter = new ActivityImageAdapter(VisitLookActivity.this, scenePhotos);
		setupListView(sceneListView, scenePhotoAdapter, R.id.hl_cxxc, sceneItemClick, scenePhotos);
		
		personPhotoAdapter = new ActivityImageAdapter(VisitLookActivity.this, personPhotos);
		setupListView(personListView, personPhotoAdapter, R.id.hl_cxry, personItemClick, personPhotos);
		
		datePhotoAdapter = new ActivityImageAdapter(VisitLookActivity.this, datePhotos);
		setupListView(dateListView, datePhotoAdapter, R.id.hl_cxdt, dateItemClick, datePhotos);
		
		gradePhotoAdapter = new ActivityImageAdapter(VisitLookActivity.this, gradePhotos);
		setupListView(gradeListView, gradePhotoAdapter, R.id.hl_cxdj, gradeItemClick, gradePhotos);
		
		popPhotoAdapter = new ActivityImageAdapter(VisitLookActivity.this, popPhotos);
		setupListView(popListView, popPhotoAdapter, R.id.hl_cxpop, popItemClick, popPhotos);
		
		// Without a network the detail is not requested and the rows stay empty. With one, the
		// loading dialog opens and handler code 8 dismisses it.
		if (NetworkUtil.getInstance().checkNetworkOrToast(this)) {
			loadingDialog = DialogManager.getInstance().showDialog(this);
			loadVisitDetail(messageHandler);
		}
		
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
			// Each add button stores its category in uploadType before the dialog opens, so the
			// camera result and the upload are filed under it. A row holding exactly five photos
			// shows a limit toast instead.
			case  R.id.tv_capture:	
				uploadType = 1;
				if (scenePhotos.size() == 5) {
					ToastUtil.showLongToast(this, "最多可添加五张图片");
				} else {
					showPhotoDialog();
				}
				break;
			// When a description is loaded, the write screen gets flag "1" and the text under key
			// "cotent"; otherwise it gets flag "0" and no text.
			case  R.id.ll_look_write:
				if (salesDescription != null && !"".equals(salesDescription)) {
					Intent lookData = new Intent(this, SalesWriteActivity.class);
					lookData.putExtra("id", visitId);
					lookData.putExtra("cotent", salesDescription);
					lookData.putExtra("flag", "1");
					startActivity(lookData);
				} else {
					Intent writeData = new Intent(this, SalesWriteActivity.class);
					writeData.putExtra("id", visitId);
					writeData.putExtra("flag", "0");
					startActivity(writeData);
				}
				break;
			case R.id.tv_person:
				uploadType = 2;
				if (personPhotos.size() == 5) {
					ToastUtil.showLongToast(this, "最多可添加五张图片");
				} else {
					showPhotoDialog();
				}
				break;
			case R.id.tv_cxdt:
				uploadType = 3;
				if (datePhotos.size() == 5) {
					ToastUtil.showLongToast(this, "最多可添加五张图片");
				} else {
					showPhotoDialog();
				}
				break;
			case R.id.tv_cxdj:
				uploadType = 4;
				if (gradePhotos.size() == 5) {
					ToastUtil.showLongToast(this, "最多可添加五张图片");
				} else {
					showPhotoDialog();
				}
				break;
			case R.id.tv_cxpop:
				uploadType = 5;
				if (popPhotos.size() == 5) {
					ToastUtil.showLongToast(this, "最多可添加五张图片");
				} else {
					showPhotoDialog();
				}
				break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled captures are ignored. A request code of 1 to 5 equals the uploadType at launch
		// and selects that category's pending list.
		if (resultCode  == Activity.RESULT_OK) {
			if (requestCode == 1) {			//现场巡察
				handlePhotoCaptured(pendingScenePhotos, 1);
			} else if (requestCode == 2) { 	//促销人员
				handlePhotoCaptured(pendingPersonPhotos, 2);
			} else if (requestCode == 3) { 	//促销地堆
				handlePhotoCaptured(pendingDatePhotos, 3);
			} else if (requestCode == 4) {	//促销价格
				handlePhotoCaptured(pendingGradePhotos, 4);
			} else if (requestCode == 5) {	//促销陈列
				handlePhotoCaptured(pendingPopPhotos, 5);
			}
		}
		super.onActivityResult(resultCode, requestCode, data);
	}
	
	/*
	 *选择显示、隐藏Dialog
	 */
	private void showPhotoDialog(){
		if (photoDialog == null) {
			photoDialog = new VisitSummaryDialog(this, R.style.popup_dialog_style); 
		}
		Window window = photoDialog.getWindow();
		// The dialog is anchored to the bottom centre and closes on an outside touch.
		window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		window.setWindowManager((WindowManager) getSystemService(WINDOW_SERVICE), null,null);
		photoDialog.setCanceledOnTouchOutside(true);
		window.setWindowAnimations(R.style.ContactAnimationPreview);
		photoDialog.show();
		photoDialog.showSingleOption();
		photoDialog.setClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
					// Creates the cache directory if needed and names the file by passing the
					// current millisecond time plus ".jpg" to ImageUtils2.generateRandomFileName.
					// A FileProvider URI with write permission lets the camera app write the
					// image, and uploadType serves as the request code.
					case R.id.ll_pz:
						File myCache = new File(FileUtils2.cacheDir);
						if (!myCache.exists()) {
							myCache.mkdir();
						}
	        			String photoName = FileUtils2.cacheDir + "/" + ImageUtils2.generateRandomFileName(System.currentTimeMillis() + ".jpg");
	        			photoFile = new File(photoName);
	        			Intent photoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
	        			photoIntent.putExtra("orientation", 0);
	        			photoIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(VisitLookActivity.this, FileOpener.AUTHORITY, photoFile));
	        			photoIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
	        			startActivityForResult(photoIntent, uploadType);
	        			photoDialog.dismiss();
					case R.id.contact_dialog_cancel:
						photoDialog.dismiss();
					break;
				}
			}
		});
	}
	
    /**
     * 展示自定义滑动大图对话框
     * 
     * @param paths 大图路径
     * @param photos 图片数据
     * @param adapter 列表适配器
     * @param position 选中的位置
     * @param listView 图片列表
     */
	private void showPreviewPopup(final List<String> paths, final List<ActivityCXXQ> photos, 
							final ActivityImageAdapter adapter, final int position, HorizontalListView listView) {
		// Builds a new full-screen popup on each call, inflating the pager layout and showing it
		// over the decor view.
		previewView = LayoutInflater.from(this).inflate(R.layout.item_viewpager, null);
		hideLayout = (LinearLayout) previewView.findViewById(R.id.hide_layout);
		previewPager = (HackyViewPager) previewView.findViewById(R.id.expanded_image);
		previewPager.setVisibility(View.VISIBLE);
		previewPopup = new PopupWindow(previewView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
		previewPopup.setFocusable(true);
		previewPopup.setOutsideTouchable(true);
		// A fully transparent background is set together with outside touch, so the popup can be
		// closed by touches outside its content.
		previewPopup.setBackgroundDrawable(new ColorDrawable(0));
		previewPopup.setAnimationStyle(R.style.popupBottomAnimation);
		previewPopup.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, -1);
		// Any touch that reaches the content view closes the preview.
		previewPopup.getContentView().setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				previewPopup.setFocusable(false);
				previewPopup.dismiss();
				return true;
			}
		});
		
		cancelButton = (Button) previewView.findViewById(R.id.hide_btn_cancle);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				previewPopup.setFocusable(false);
				previewPopup.dismiss();
			}
		});
		
		deleteButton = (Button) previewView.findViewById(R.id.hide_btn_delete);
		deleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				previewPopup.setFocusable(false);
				previewPopup.dismiss();
				// Both values are read before photos.remove(current), which shifts later items
				// down by one.
				int current = previewPager.getCurrentItem();
				String promoteId = (photos.get(current)).getImgId().toString().trim();
				String pathNow = (photos.get(current)).getMaximg().toString().trim();

				// The server delete runs off the main thread and the cached large image is removed
				// here. The delete reply arrives as code 9, which only dismisses the dialog.
				deletePhoto(messageHandler, promoteId);
				FileUtils2.deleteCacheFile(pathNow);
				
				// Code 8 with no reply skips parsing: it re-runs the refresh of every non-empty
				// row and dismisses the loading dialog. It is handled after this listener returns,
				// so it sees the list with the item already removed.
				Message msg = messageHandler.obtainMessage(8);
		        msg.obj = null;
		        msg.sendToTarget();
				photos.remove(current);
				adapter.notifyDataSetChanged();
			}
		});
		// The pager pages through the path list, which must match the order of photos for deletion
		// to remove the photo that is shown.
		PhotoPagerAdapter pagerAdapter = new PhotoPagerAdapter(this, paths, previewPopup, previewPager, listView);
		pagerAdapter.setMode("1");
		pagerAdapter.setRootView(previewView);
		
		previewPager.setAdapter(pagerAdapter);
		// Keeps two pages on each side of the current one alive.
		previewPager.setOffscreenPageLimit(2);
		// Opens on the tapped photo.
		previewPager.setCurrentItem(position);		
	}
    
	private void handlePhotoCaptured(List<ActivityCXXQ> photos, int handlerNum) {
		// Both lists are cleared first so they end with exactly one entry, which uploadPhoto
		// requires.
		photoLocalPaths.clear();
		photoFileNames.clear();
		
		BitmapFactory.Options opt = new BitmapFactory.Options();
		// Decodes at a quarter of the width and height; for example, a 4000x3000 image becomes
		// 1000x750, one sixteenth of the pixels.
		opt.inSampleSize = 4;
		
		// Rebuilt from the cache directory and the file name, which matches the path chosen in the
		// capture dialog.
		File path = new File(FileUtils2.cacheDir + File.separator + photoFile.getName());
		int degree = BitmapUtil.readExifRotation(path.getAbsolutePath());
		
        Bitmap photoBitmap = BitmapFactory.decodeFile(path.getPath().toString(), opt);
        System.out.println("---path---" + path.getPath());
        ActivityCXXQ photo = new ActivityCXXQ();
        photo.setMaximg(path.getPath());
        BitmapUtil.rotateBitmap(degree, photoBitmap);
        
		// From here photoFile is the compressed file, and that is the one uploaded.
		photoFile = ImageUtils2.compressImageFile(photoFile);
		photoLocalPaths.add(ImageUtils2.imageFileToBase64(photoFile));
		photoFileNames.add(photoFile.getName());
        
        // Posts the category code with no reply attached; the handler reads the missing reply as
        // the signal to start uploadPhoto.
        Message msg = messageHandler.obtainMessage();
        msg.what = handlerNum;
        msg.obj = null;
        msg.sendToTarget();
	}
	
    /**
     * 初始化横向图片列表
     * 
     * @param listView 列表控件
     * @param adapter 适配器
     * @param id 列表控件的id
     * @param listener item点击监听
     * @param photos 图片数据
     */
	private void setupListView(HorizontalListView listView, ActivityImageAdapter adapter, int id, 
			AdapterView.OnItemClickListener listener, List<ActivityCXXQ> photos) {
		// Looks up the row by id, turns off its fading edges and attaches the listener and
		// adapter.
		listView = (HorizontalListView) this.findViewById(id);
		listView.setVerticalFadingEdgeEnabled(false);
		listView.setHorizontalFadingEdgeEnabled(false);
		listView.setOnItemClickListener(listener);
		listView.setAdapter(adapter);
	}
	
	/**
	 * 将photos中的数据移到storePhotos中
	 */
	private void moveAllItems(List<ActivityCXXQ> photos, List<ActivityCXXQ> storePhotos, Message msg) {
		// A null or empty source list leaves the target unchanged.
		if (photos != null && photos.size() > 0) {
			storePhotos.addAll(photos);
			photos.clear();
		}
	}
	
	/**
	 * 横向列表的item点击(现场巡察)
	 */
	AdapterView.OnItemClickListener sceneItemClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// An empty row opens no preview; the tapped position becomes the first page shown.
			if (scenePhotos != null && scenePhotos.size() > 0) {
		    	//弹出预览对话框
		    	showPreviewPopup(scenePaths, scenePhotos, scenePhotoAdapter, position, sceneListView);
			}
		}
	};
	
	/**
	 * 横向列表的item点击(促销人员)
	 */
	AdapterView.OnItemClickListener personItemClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Same as the scene listener, for type 2 photos.
			if (personPhotos != null && personPhotos.size() > 0) {
		    	//弹出预览对话框
		    	showPreviewPopup(personPaths, personPhotos, personPhotoAdapter, position, personListView);
			}
		}
	};
	
	/**
	 * 横向列表的item点击(促销地堆)
	 */
	AdapterView.OnItemClickListener dateItemClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if (datePhotos != null && datePhotos.size() > 0) {
		    	//弹出预览对话框
		    	showPreviewPopup(datePaths, datePhotos, datePhotoAdapter, position, dateListView);
			}
		}
	};
	
	/**
	 * 横向列表的item点击(促销价格)
	 */
	AdapterView.OnItemClickListener gradeItemClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if (gradePhotos != null && gradePhotos.size() > 0) {
		    	//弹出预览对话框
		    	showPreviewPopup(gradePaths, gradePhotos, gradePhotoAdapter, position, gradeListView);
			}
		}
	};
	
	/**
	 * 横向列表的item点击(促销陈列)
	 */
	AdapterView.OnItemClickListener popItemClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if (popPhotos != null && popPhotos.size() > 0) {
		    	//弹出预览对话框
		    	showPreviewPopup(popPaths, popPhotos, popPhotoAdapter, position, popListView);
			}
		}
	};
	
	/**
	 * Posts the photo record for the latest uploaded image id on a background thread and returns
	 * the reply under handlerNum, the category code. A null reply or an exception becomes "",
	 * which the handler treats as a failed upload, not as a fresh capture.
	 */
	private void submitPhotoInfo(final Handler handler, final String photoName, final int handlerNum) {
		new Thread() {
			public void run() {
			try {
				Message msg = handler.obtainMessage();
				msg.what = handlerNum;
				String result = ApiRequests.uploadPromoteFile(ApiUrls.promateImgUpload, userId, visitId, uploadedImageIds.get(0).toString().trim(), photoName);
				msg.obj = result == null ? "" : result;
				msg.sendToTarget();
			} catch (Exception e) {
				handler.obtainMessage(handlerNum, "").sendToTarget();
			}
		}}.start();
	}
    
	/*
	 * 上传图片
	 */
	private void uploadPhoto() {
		// Runs only when handlePhotoCaptured left exactly one encoded image.
		if (photoLocalPaths != null  && photoLocalPaths.size() == 1) {
			loadingDialog = DialogManager.getInstance().showTipDialog(this, "正在提交，请稍候...");
			try {
				new Thread() {
					public void run() {
					try {
						// Sends the compressed file under its name. A returned id longer than five
						// characters counts as success, so a null, empty or shorter reply is
						// reported through code 6 with arg1 0.
						String imageId = FileUploader.uploadImageWithHandler(photoFileNames.get(0).toString().trim(), photoFile, messageHandler);
						if (imageId != null  && imageId.length() > 5) {
							uploadedImageIds.clear();
							uploadedImageIds.add(imageId);
							Message msg = messageHandler.obtainMessage(6);
							msg.arg1 = 1;
							msg.sendToTarget();
						} else {
							Message msg = messageHandler.obtainMessage(6);
							msg.arg1 = 0;
							msg.sendToTarget();
						}
					} catch (Exception e) {
						e.printStackTrace();
						Message msg = messageHandler.obtainMessage(6);
						msg.arg1 = 0;
						msg.sendToTarget();
						// After an exception, code 10 also dismisses the loading dialog.
						messageHandler.sendEmptyMessage(10);
					}}
				}.start();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
    
	/**
	 * 处理后台线程返回的消息
	 */
	Handler messageHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Codes 1 to 5 are the categories, each used twice: first with no reply, posted by
			// handlePhotoCaptured to start the upload, then with the server reply from
			// submitPhotoInfo. Example for type 2: the capture gives code 2 with null and
			// uploadPhoto runs. Success gives code 6 with arg1 1, then submitPhotoInfo posts code
			// 2 with the reply, and parsePhotoJson adds the new photo to personPhotos before the
			// row is refreshed.
			switch (msg.what) {
				//上传图片
				case 1:
					String str = (String) msg.obj;
					// parsePhotoJson both parses the reply and files the new photo by the reply's
					// own type field, which picks the list it lands in.
					String info = parsePhotoJson(str);
					if (info != null && !"".equals(info)) {
						moveAllItems(pendingScenePhotos, scenePhotos, msg);
						refreshScenePhotos();
						loadingDialog.dismiss();
					} else if (msg.obj == null) {
						uploadPhoto();
					} else {
						loadingDialog.dismiss();
						ToastUtil.showLongToast(VisitLookActivity.this, "上传图片失败");
					}
					break;
				// Same handling as code 1, for the type 2 row.
				case 2:
					String per = (String) msg.obj;
					String perPath = parsePhotoJson(per);
					if (perPath != null && !"".equals(perPath)) {
						moveAllItems(pendingPersonPhotos, personPhotos, msg);
						refreshPersonPhotos();
						loadingDialog.dismiss();
					} else if (msg.obj == null) {
						uploadPhoto();
					} else {
						loadingDialog.dismiss();
						ToastUtil.showLongToast(VisitLookActivity.this, "上传图片失败");
					}
					break;
				case 3:
					String date = (String) msg.obj;
					String datePath = parsePhotoJson(date);
					if (datePath != null && !"".equals(datePath)) {
						moveAllItems(pendingDatePhotos, datePhotos, msg);
						refreshDatePhotos();
						loadingDialog.dismiss();
					} else if (msg.obj == null) {
						uploadPhoto();
					} else {
						loadingDialog.dismiss();
						ToastUtil.showLongToast(VisitLookActivity.this, "上传图片失败");
					}
					break;
				case 4:
					String grade = (String) msg.obj;
					String gradePath = parsePhotoJson(grade);
					if (gradePath != null && !"".equals(gradePath)) {
						moveAllItems(pendingGradePhotos, gradePhotos, msg);
						refreshGradePhotos();
						loadingDialog.dismiss();
					} else if (msg.obj == null) {
						uploadPhoto();
					} else {
						loadingDialog.dismiss();
						ToastUtil.showLongToast(VisitLookActivity.this, "上传图片失败");
					}
					break;
				case 5:
					String pop = (String) msg.obj;
					String popPath = parsePhotoJson(pop);
					if (popPath != null && !"".equals(popPath)) {
						moveAllItems(pendingPopPhotos, popPhotos, msg);
						refreshPopPhotos();
						loadingDialog.dismiss();
					} else if (msg.obj == null) {
						uploadPhoto();
					} else {
						loadingDialog.dismiss();
						ToastUtil.showLongToast(VisitLookActivity.this, "上传图片失败");
					}
					break;
				// Result of the image upload. On success the record is submitted with uploadType
				// as both name and reply code, so the reply returns to the category that started
				// the capture.
				case 6:
					if (msg.arg1 == 1) {
						//提交上传信息
						submitPhotoInfo(messageHandler, String.valueOf(uploadType), uploadType);
					} else {
						ToastUtil.showLongToast(VisitLookActivity.this, "上传图片失败");
					}
					break;
				// The detail reply, or no reply after a delete or a failed request. Parsing
				// appends to the lists, then the path list of each non-empty row is rebuilt.
				case 8:
					String description = (String) msg.obj;
					parseSalesJson(description);
					if (salesDescription != null && !"".equals(salesDescription)) {
						TextView writeInfo = (TextView) findViewById(R.id.tv_lookwrite);
						writeInfo.setText("(促销说明已录入)");
					}
					if (scenePhotos.size() > 0) {
						refreshScenePhotos();
					}
					if (personPhotos.size() > 0) {
						refreshPersonPhotos();
					}
					if (datePhotos.size() > 0) {
						refreshDatePhotos();
					}
					if (gradePhotos.size() > 0) {
						refreshGradePhotos();
					}
					if (popPhotos.size() > 0) {
						refreshPopPhotos();
					}
					
					loadingDialog.dismiss();
					System.out.println("--onCreate--" + salesDescription);
					break;
				// Delete reply; its content is not read.
				case 9:
					loadingDialog.dismiss();
					break;
				case 10:
					loadingDialog.dismiss();
					break;
				default:
					break;
			}
		}};

	/**
	 *	解析照片Json
	 */
	private String parsePhotoJson(String photoJson) {
		String photoMaxPath = null;
    	if (!StringUtil.isEmpty(photoJson)) {
    		try {
				// Fields are read only when handleResponseCode accepts the reply.
				if (SessionManager.getInstance().handleResponseCode(VisitLookActivity.this,photoJson)) {
    				JSONObject jsonobject = new JSONObject(photoJson);
    				ActivityCXXQ photo1 = new ActivityCXXQ();
    				
    				String photoType = jsonobject.getString("type");
    				photo1.setType(photoType);
    				photo1.setCreateDate(jsonobject.getString("createDate"));
    				photo1.setImgId(jsonobject.getString("imgId"));
    				photoMaxPath = jsonobject.getString("maximg");
    				photo1.setMaximg(photoMaxPath);
    				photo1.setMining(jsonobject.getString("minimg"));
    				photo1.setPromoteId(jsonobject.getString("promoteId"));
    				// Types other than "1" to "5" are parsed but not stored, though their
    				// large-image path is still returned.
    				if (photoType != null  && photoType.equals("1")) {
    					scenePhotos.add(photo1);
    				} else if (photoType != null  && photoType.equals("2")) {
    					personPhotos.add(photo1);
    				} else if (photoType != null  && photoType.equals("3")) {
    					datePhotos.add(photo1);
    				} else if (photoType != null  && photoType.equals("4")) {
    					gradePhotos.add(photo1);
    				} else if (photoType != null  && photoType.equals("5")) {
    					popPhotos.add(photo1);
    				}
				}
    		} catch (Exception e) {}
    	}
    	// Null when the reply is empty, fails the response check, or cannot be parsed. The caller
    	// treats null as "not yet uploaded" when no reply was passed, and as a failed upload
    	// otherwise.
    	return photoMaxPath;
	}
	
	/**
	 *	解析SalesJson
	 */
	private void parseSalesJson(String salesJson) {
		
		// Empty input, including the null sent after a delete or a failed request, changes
		// nothing.
		if (!StringUtil.isEmpty(salesJson)) {
			// Any parse error ends parsing without a message; photos filed before the error stay
			// in their lists.
			try {
				if (SessionManager.getInstance().handleResponseCode(VisitLookActivity.this,salesJson)) {
					JSONObject jsonobject = new JSONObject(salesJson);
					
					// The description sits in the nested "promote" object under "execTxt".
					String promote = jsonobject.getString("promote");
					JSONObject json = new JSONObject(promote);
					salesDescription = json.getString("execTxt");
					
					String imglist = jsonobject.getString("imglist");
					// A text of two characters or fewer, such as "[]", is skipped.
					if (imglist != null && imglist.length() > 2) {
						JSONArray jsonArray = new JSONArray(imglist);
						// Photos are appended, so the lists keep any entries already present.
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jsonobject1 = jsonArray.getJSONObject(i);
							String photoType = jsonobject1.getString("type");
							ActivityCXXQ photo = new ActivityCXXQ();
	        				photo.setType(photoType);
	        				photo.setCreateDate(jsonobject1.getString("createDate"));
	        				photo.setImgId(jsonobject1.getString("imgId"));
	        				photo.setMaximg(jsonobject1.getString("maximg"));
	        				photo.setMining(jsonobject1.getString("minimg"));
	        				photo.setPromoteId(jsonobject1.getString("promoteId"));
	        				
	        				if (photoType != null  && photoType.equals("1")) {
	        					scenePhotos.add(photo);
	        				} else if (photoType != null  && photoType.equals("2")) {
	        					personPhotos.add(photo);
	        				} else if (photoType != null  && photoType.equals("3")) {
	        					datePhotos.add(photo);
	        				} else if (photoType != null  && photoType.equals("4")) {
	        					gradePhotos.add(photo);
	        				} else if (photoType != null  && photoType.equals("5")) {
	        					popPhotos.add(photo);
	        				}
	        			}
					}
				}
			} catch (Exception e) {}
		}
	}
	
	/*
	 * 加载拜访详情信息
	 */
	private void loadVisitDetail(final Handler handler) {
		new Thread() {
			public void run() {
			try {
				// Code 8 is sent even when the request returns null, so the loading dialog is
				// still dismissed.
				Message msg = handler.obtainMessage();
				// Code 8 parses the description and image list. An exception in the request sends
				// code 8 with no reply, which still dismisses the loading dialog.
				msg.what = 8;
				String result = ApiRequests.queryPromoteDetail(visitId);
				msg.obj = result;
				msg.sendToTarget();
			} catch (Exception e) {
				handler.obtainMessage(8).sendToTarget();
			}
		}}.start();
	}
	
	/*
	 * 删除图片
	 */
	private void deletePhoto(final Handler handler, final String promoteId) {
		// Replaces loadingDialog with a tip dialog. An exception in the request sends no message,
		// so dismissal then depends on the code 8 the caller posts.
		loadingDialog = DialogManager.getInstance().showTipDialog(this, "正在删除, 请稍候...");
		new Thread() {
			public void run() {
			try {
				Message msg = handler.obtainMessage();
				msg.what = 9;
				String result = ApiRequests.deletePromoteImage(ApiUrls.promateImgDelete, userId, promoteId);
				msg.obj = result;
				msg.sendToTarget();
			} catch (Exception e) {
			}
		}}.start();
	}

	/**
	 * Rebuilds scenePaths from each photo's large-image path in list order, keeping pager index
	 * and list index aligned, then notifies the adapter.
	 */
	private void refreshScenePhotos() {
		scenePaths.clear();
		for (int i = 0; i < scenePhotos.size(); i++ ) {
			String path = (scenePhotos.get(i)).getMaximg().toString().trim();
			scenePaths.add(path);
			System.out.println("--picName----" + FileUtils2.cacheDir + path);
		}
		scenePhotoAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Same rebuild for type 2; the adapter receives the list through setItems.
	 */
	private void refreshPersonPhotos() {
		personPaths.clear();
		for (int i = 0; i < personPhotos.size(); i++ ) {
			String path = (personPhotos.get(i)).getMaximg().toString().trim();
			personPaths.add(path);
			System.out.println("--picName----" + FileUtils2.cacheDir + path);
		}
		personPhotoAdapter.setItems(personPhotos);
	}
	
	/**
	 * Same rebuild for type 3.
	 */
	private void refreshDatePhotos() {
		datePaths.clear();
		for (int i = 0; i < datePhotos.size(); i++ ) {
			String path = (datePhotos.get(i)).getMaximg().toString().trim();
			datePaths.add(path);
			System.out.println("--picName----" + FileUtils2.cacheDir + path);
		}
		datePhotoAdapter.setItems(datePhotos);
	}
	
	/**
	 * Same rebuild for type 4, without the debug print.
	 */
	private void refreshGradePhotos() {
		gradePaths.clear();
		for (int i = 0; i < gradePhotos.size(); i++ ) {
			String path = (gradePhotos.get(i)).getMaximg().toString().trim();
			gradePaths.add(path);
		}
		gradePhotoAdapter.setItems(gradePhotos);
	}
	
	/**
	 * Same rebuild for type 5.
	 */
	private void refreshPopPhotos() {
		popPaths.clear();
		for (int i = 0; i < popPhotos.size(); i++ ) {
			String path = (popPhotos.get(i)).getMaximg().toString().trim();
			popPaths.add(path);
			System.out.println("--picName----" + FileUtils2.cacheDir + path);
		}
		popPhotoAdapter.setItems(popPhotos);
	}

}
