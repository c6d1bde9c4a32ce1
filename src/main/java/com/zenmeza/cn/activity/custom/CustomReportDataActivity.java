/*
 * Builds one sales report for a customer passed in as "bean". Products are found either by typed
 * keyword (BarcodeProductTask) or by a scanned code (SearchProductTask), then picked from a result
 * dialog. Each product gets a quantity, price and unit in ReportProductDialog and is kept in
 * `products`, whose running total onListChanged shows. Up to five camera photos are compressed and
 * kept in parallel lists that a horizontal strip and a full-screen pager display. submitReport
 * uploads each photo and then posts the product lines with the server image paths on background
 * threads; every result comes back to the UI through resultHandler messages.
 */
package com.zenmeza.cn.activity.custom;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.nineoldandroids.animation.Animator;
import com.zenmeza.cn.R;
import com.zenmeza.cn.adapter.GalleryImageAdapter;
import com.zenmeza.cn.adapter.ProductReportAdapter;
import com.zenmeza.cn.base.BaseActivity;
import com.zenmeza.cn.config.ApiUrls;
import com.zenmeza.cn.config.AppConstants;
import com.zenmeza.cn.dialog.LoadingDialog;
import com.zenmeza.cn.dialog.MeasureNameDialog;
import com.zenmeza.cn.dialog.ProductSearchResultDialog;
import com.zenmeza.cn.dialog.ReportProductDialog;
import com.zenmeza.cn.dialog.VisitSummaryHintDialog;
import com.zenmeza.cn.entity.Custom;
import com.zenmeza.cn.entity.MeasureName;
import com.zenmeza.cn.entity.Product;
import com.zenmeza.cn.event.StageStatistic;
import com.zenmeza.cn.image.ImageLoaderHelper;
import com.zenmeza.cn.net.ApiRequests;
import com.zenmeza.cn.net.SessionManager;
import com.zenmeza.cn.phontoview.HackyViewPager;
import com.zenmeza.cn.phontoview.PhotoView;
import com.zenmeza.cn.phontoview.PhotoViewAttacher;
import com.zenmeza.cn.upload.FileUploader;
import com.zenmeza.cn.util.FileOpener;
import com.zenmeza.cn.util.AppPrefs;
import com.zenmeza.cn.util.BitmapUtil;
import com.zenmeza.cn.util.DialogManager;
import com.zenmeza.cn.util.FileUtils2;
import com.zenmeza.cn.util.ImageUtils2;
import com.zenmeza.cn.util.Logger;
import com.zenmeza.cn.util.ToastUtil;
import com.zenmeza.cn.util.NetworkUtil;
import com.zenmeza.cn.util.NumberFormatUtils;
import com.zenmeza.cn.util.WebViewHelper;
import com.zenmeza.cn.widget.HorizontalListView;
import com.zenmeza.cn.zxing.CaptureActivity;
import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the adapter's listener so that changes made inside list rows reach onListChanged and
 * the total is recomputed.
 */
public class CustomReportDataActivity extends BaseActivity implements ProductReportAdapter.OnReportListChangedListener {

	private Button saveButton;
    /**
     * Read from the Custom in the "bean" extra and sent with the save request.
     */
    private String custId;
    ProductReportAdapter productAdapter;
    ProductSearchResultDialog searchResultDialog;
    /**
     * Text the scanner returns under the "result" extra; it is only searched when non-empty.
     */
    private String scanResult = null;
    private EditText searchEditText = null;
    private Button searchButton = null;
    private ListView orderListView = null;
    
   
    private Custom custom = null;
    LoadingDialog loadingDialog;
    private Intent intent = null;
    /**
     * File the camera writes into, kept across recreation by onSaveInstanceState; after a capture
     * it is replaced by the compressed file.
     */
    private File photoFile = null;
    
    /**
     * Static, so one reference is shared by all instances; initViews reassigns it each time the
     * activity is created.
     */
    private static TextView totalPriceView;
    
    /**
     * Report lines shown by productAdapter; onListChanged replaces this reference with the list
     * the adapter reports.
     */
    List<Product> products ;
    
	/**
	 * Number shown in the search result title, capped at 50 by the parse methods.
	 */
	int searchCount;

	HorizontalListView horizontalList;
    
	/**
	 * Paths shown in the thumbnail strip. Its size enforces the five-photo cap, and message 6
	 * replaces entries with server paths.
	 */
	private List<String> thumbnailPaths = new ArrayList<String>();
	/**
	 * Scratch list that holds only the newest capture; message 4 appends it to thumbnailPaths.
	 */
	private List<String> capturedPaths = new ArrayList<String>();
	// 照片真实路径   进行压缩后的图片路径
	private List<String> photoPaths = new ArrayList<String>();
	// 照片名称，上传时使用
	private List<String> photoNames = new ArrayList<String>();
	// 服务器返回的图片路径
	private List<String> uploadedImages = new ArrayList<String>();

    /**
     * Set per photo inside the upload loop of submitReport.
     */
    String currentFileName = null;
    String currentFilePath = null;
	
    ImageButton btnScan;
    
    GalleryImageAdapter thumbnailAdapter;
    
    HackyViewPager photoViewPager;
    
    /**
     * Guide overlay shown while AppPrefs.isReportData is true; tapping it clears the flag for
     * good.
     */
    View noviceAimView;

    private LinearLayout hideLayout = null;
    private Button cancelButton;
	private Button deleteButton;
    
    private PopupWindow popupWindow;
    private View popupView;
	private Animator animator;
    
	/**
	 * Created on first use and reused by later back presses.
	 */
	private VisitSummaryHintDialog exitDialog = null;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Recreated while the camera was open: the file the camera writes to comes back.
        if (savedInstanceState != null && savedInstanceState.getString("photoFile") != null) {
            photoFile = new File(savedInstanceState.getString("photoFile"));
        }
        // The layout must be set before initViews, which looks up every view in it.
        setContentView(R.layout.activity_report_data);
        initBackButton();
        // Created before initViews because the product adapter is built over this same list
        // instance.
        products = new ArrayList<Product>();
        initViews();
        
        // The guide appears only until the user dismisses it once, as that click stores false in
        // AppPrefs.
        if (AppPrefs.isReportData(this)) {
        	noviceAimView.setVisibility(View.VISIBLE);
		} else {
			noviceAimView.setVisibility(View.GONE);
		}
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Without this the path of the pending camera output would be lost if the activity were
        // recreated while the camera app was in front, and onActivityResult could not find the
        // photo.
        if (photoFile != null) {
            outState.putString("photoFile", photoFile.getAbsolutePath());
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // The scan and capture buttons are matched by id, while save and search are matched by the
        // view references kept in fields.
        final int id = v.getId();
        if (id == R.id.btn_scan) {
            final Intent intent = new Intent(this,
                    CaptureActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivityForResult(intent, 1);
        } else if (v == saveButton) {
        	submitReport();
        } else if (v == searchButton) {
            String barcode = searchEditText.getText().toString();
            // Empty text does nothing; otherwise the text is sent as the only parameter of a
            // keyword search when the network check passes.
            if (barcode != null && barcode.length() > 0) {
                if (NetworkUtil.getInstance().checkNetworkOrToast(this)) {
                    new BarcodeProductTask().execute(barcode);
                } else {
                	ToastUtil.showShortToastNoGravity(this, getString(R.string.net_error));
                }
            }
        } else if (id == R.id.tv_capture) {
            // Capture stops at five photos. thumbnailPaths grows by one per capture and shrinks on
            // delete, so with five entries the camera is not opened.
            if (thumbnailPaths != null && thumbnailPaths.size() == 5) {
                ToastUtil.showLongToast(CustomReportDataActivity.this, "最多可添加五张图片");
            } else {
                // The file name comes from ImageUtils2 with the current time plus ".jpg", placed
                // in the cache directory. It is stored in a field so the result callback knows
                // where the camera wrote.
                photoFile = new File(FileUtils2.cacheDir + "/"
                        + ImageUtils2.generateRandomFileName(System.currentTimeMillis() + ".jpg"));
                final Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.putExtra("orientation", 0);
                // The camera gets a FileProvider content URI for photoFile and is asked to write
                // its output there.
                Uri uri = FileProvider.getUriForFile(this, FileOpener.AUTHORITY, photoFile);
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivityForResult(intent, 3);
            }
        }
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        // initViews expects the launching intent to carry a Custom under "bean"; custId is read
        // from it at once.
        totalPriceView = (TextView)findViewById(R.id.report_price_count_tv);
		intent = getIntent();
		custom = (Custom) intent.getSerializableExtra("bean");
		custId = custom.getCustId();
		custom.getCompId();

        searchButton = (Button)findViewById(R.id.btn_search);
        searchButton.setOnClickListener(this);
        saveButton = (Button) findViewById(R.id.save_order);
        saveButton.setOnClickListener(this);
        btnScan = (ImageButton)findViewById(R.id.btn_scan);
        noviceAimView = findViewById(R.id.novice_aim_dialog);
        orderListView = (ListView)findViewById(R.id.lv_order_list);
        searchEditText = (EditText)findViewById(R.id.search_product);

        // The adapter shares the products list and gets this activity as its change listener.
        productAdapter = new ProductReportAdapter(this,products, this);
        orderListView.setAdapter(productAdapter);

        horizontalList = (HorizontalListView) findViewById(R.id.report_hl_cxxc);
		// The strip adapter wraps thumbnailPaths directly, so changes to that list show after
		// notifyDataSetChanged.
		thumbnailAdapter = new GalleryImageAdapter(this, thumbnailPaths);
		// bind the list with thumbnail adapter
		bindHorizontalList(horizontalList, thumbnailAdapter,
				R.id.report_hl_cxxc, measureItemClickListener,
				thumbnailPaths);

        // While the search box is empty the scan button shows; once it holds text the search
        // button replaces it.
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (searchEditText.getText().toString().length() > 0) {
                    btnScan.setVisibility(View.INVISIBLE);
                    searchButton.setVisibility(View.VISIBLE);
                } else {
                    btnScan.setVisibility(View.VISIBLE);
                    searchButton.setVisibility(View.GONE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Passing the row position makes the edit dialog replace that entry instead of appending a
        // new one.
        orderListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ListView listView = (ListView) parent;
                Product product = (Product) listView.getItemAtPosition(position);
                showMeasureEditDialog(position, product);
            }
        });

        // Hides the guide and stores false, so later openings skip it.
        noviceAimView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AppPrefs.setReportData(CustomReportDataActivity.this, false);
				noviceAimView.setVisibility(View.GONE);
			}
		});
    }

    /**
     * Opens the full-screen pager at the tapped thumbnail; with no thumbnails nothing happens.
     */
    AdapterView.OnItemClickListener measureItemClickListener = new AdapterView.OnItemClickListener() {
		
		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int position,
				long id) {
			if (thumbnailPaths != null && thumbnailPaths.size() > 0) {
				showPhotoPopup(position);
			} 
		}
	};
	
    /*================
     * horizontal View
     ===============*/
	private void showPhotoPopup(final int position) {

		popupView = LayoutInflater.from(this).inflate(
				R.layout.item_viewpager, null);
		hideLayout = (LinearLayout) popupView.findViewById(R.id.hide_layout);
		hideLayout.setVisibility(View.VISIBLE);
		photoViewPager = (HackyViewPager) popupView
				.findViewById(R.id.expanded_image);
		photoViewPager.setVisibility(View.VISIBLE);
		// 根据popupView早建PopupWindow实例
		popupWindow = new PopupWindow(popupView, WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.MATCH_PARENT, true);
		// popWindow显示的相关参数设置
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new ColorDrawable(0));
		popupWindow.setAnimationStyle(R.style.popupBottomAnimation);
		popupWindow.showAtLocation(popupView, Gravity.CENTER, 0, -1);

		// 在背景中设置触屏事件监听，处理点击屏幕取消图片放大的效果
		popupWindow.getContentView().setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Focus is dropped before dismissing so the popup stops taking key events as it
				// closes.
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
		deleteButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The same index is removed from all three lists so they stay aligned. Removing it
				// from only one list would shift every later photo onto the wrong name or preview.
				// It is the page shown, which a swipe may have moved away from the tapped one.
				int current = photoViewPager.getCurrentItem();
				photoPaths.remove(current);
				thumbnailPaths.remove(current);
				photoNames.remove(current);
				// Only the strip adapter is refreshed; the pager goes away with the popup right
				// after.
				thumbnailAdapter.notifyDataSetChanged();
				
				popupWindow.setFocusable(false);
				popupWindow.dismiss();
			}
		});
		
		// The pager is fed photoPaths, the compressed files, not the thumbnail paths.
		photoViewPager.setAdapter(new ImagePagerAdapter(this, photoPaths));
		// The current item is set after the adapter so the tapped index exists; two pages on each
		// side stay loaded.
		photoViewPager.setCurrentItem(position);
		photoViewPager.setOffscreenPageLimit(2);
		
	}

    /**
     * The dialog is reused between searches; only its title, items and click listener change. For
     * example, searchCount 12 gives the title with (12), and 50 gives the fixed "first 50" title.
     */
    private void showSearchResultDialog(List<Product> products) {
        if (searchResultDialog == null) {
            searchResultDialog = new ProductSearchResultDialog(this, R.style.popup_dialog_style);
        }
        final Window window = searchResultDialog.getWindow();
        window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        window.setWindowManager(
                (WindowManager) getSystemService(Context.WINDOW_SERVICE),
                null,
                null);
        searchResultDialog.setCanceledOnTouchOutside(true);
        window.setWindowAnimations(R.style.ContactAnimationPreview);
        searchResultDialog.show();
        String title;
        if (searchCount >= 50) {
            title = "搜索结果(数据量过大, 只显示前50条)";
        } else {
            title = "搜索结果(" + searchCount + ")";
        }
        searchResultDialog.setTitleText(title);
        searchResultDialog.setProducts(products);
        searchResultDialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ListView listView = (ListView)parent;
                Product product = (Product)listView.getItemAtPosition(position);
                // Position -1 tells the edit dialog's Done branch to append the chosen product
                // rather than replace a row.
                showMeasureEditDialog(-1, product);
                searchResultDialog.dismiss();
            }
        });
    }

    /**
     * 添加、修改商品销量时弹出的dialog管理方法
     * @param position 修改商品时的商品位置
     * @param product  选择要添加/修改的商品
     */
    private void showMeasureEditDialog(final int position, final Product product) {
        // A fresh dialog is built per call. The final position and product are captured by the
        // listener, so Done knows whether to replace or append.
        final ReportProductDialog dialog = new ReportProductDialog(this, R.style.popup_dialog_style);
        final Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER);
        window.setWindowManager(
                (WindowManager) getSystemService(Context.WINDOW_SERVICE),
                null,
                null);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        dialog.setProduct(product);
        showSoftKeyboard();

        dialog.setButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    // Opens a unit picker over product.getMeasureNames(), whose first entry is the
                    // product's own default unit as built by buildMeasureNames.
                    case R.id.dialog_report_measure_name:{
                        final MeasureNameDialog measureNameDialog = new MeasureNameDialog(CustomReportDataActivity.this, R.style.popup_dialog_style);
                        final Window measureNameDialogWindow = measureNameDialog.getWindow();
                        measureNameDialogWindow.setGravity(Gravity.BOTTOM);
                        measureNameDialogWindow.setWindowManager(
                                (WindowManager) getSystemService(Context.WINDOW_SERVICE),
                                null,
                                null);
                        measureNameDialog.setCanceledOnTouchOutside(true);
                        measureNameDialogWindow.setWindowAnimations(R.style.ContactAnimationPreview);
                        measureNameDialog.show();
                        measureNameDialog.setTitleText("请选择计量单位");
                        measureNameDialog.setMeasureNames(product.getMeasureNames());
                        measureNameDialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int p, long id) {
                                // The picker index p maps into the same list the picker was given.
                                // The chosen unit is applied to the open dialog and stored as the
                                // product's orig measure, which the save request later sends as
                                // measureId.
                                MeasureName measureName = product.getMeasureNames().get(p);
                                dialog.applyMeasureName(measureName);
                                product.setOrigMeasureId(measureName.getMeasureId());
                                product.setOrigMeasureName(measureName.getMeasureName());
                                measureNameDialog.dismiss();
                            }
                        });
                        break;
                    }
                    case R.id.dialog_report_cancel:
                        dialog.dismiss();
                        break;
                    case R.id.dialog_report_done:{
                        String num = dialog.getNum();
                        String price = dialog.getPrice();
                        // Checks run in order: empty quantity, empty price, non-numeric quantity,
                        // non-numeric price. The first failure shows a toast and leaves the dialog
                        // open.
                        if (num == null || num.equals("")) {
                            ToastUtil.showToast(CustomReportDataActivity.this,
                                    "请输入销售数量");
                        } else if (price == null || price.equals("")) {
                            ToastUtil.showToast(CustomReportDataActivity.this,
                                    "请输入销售价格");
                        } else if (!WebViewHelper.isNumber(num)) {
                            ToastUtil.showShortToastNoGravity(CustomReportDataActivity.this,
                                    "您输入的销售数量不合法");
                        } else if (!WebViewHelper.isNumber(price)) {
                            ToastUtil.showShortToastNoGravity(CustomReportDataActivity.this,
                                    "您输入的销售价格不合法");
                        } else {
                            // collectProduct supplies the entry that goes in: it replaces index
                            // position when position is 0 or more, otherwise it is appended.
                            Product product = dialog.collectProduct();
                            if (position >= 0) {
                                products.set(position, product);
                            } else {
                                products.add(product);
                            }
                            productAdapter.notifyDataSetChanged();
                            // The list was changed here rather than inside the adapter, so the
                            // total is recomputed by hand.
                            onListChanged(products);
                            dialog.dismiss();
                        }
                        break;
                    }
                    default:
                        break;
                }
            }
        });
    }

    @Override
    public void onListChanged(List<Product> products) {
        // Keeps the activity's reference pointing at whichever list the caller passes, so later
        // searches and saves use the adapter's list.
        this.products = products;
        double totalPrice = 0d;
        for (int i = 0; i < products.size(); i++) {
            Product item = products.get(i);
            double price = Double.parseDouble(item.getInputNum())
                    * Double.parseDouble(item.getInputPrice());

            if (price <= 0) {
                totalPrice += 0;
            } else {
                totalPrice += price;
            }
        }
        totalPriceView.setText("总金额: " +
                NumberFormatUtils.formatCurrency(totalPrice));
    }

    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results are ignored for both the camera and the scanner.
		if (resultCode == RESULT_OK) {
            switch (requestCode) {
            	case 3:
                    // capturedPaths is cleared and refilled with the single new path, then handed
                    // to resultHandler as message 4, which appends it to the thumbnails.
                    capturedPaths.clear();
		            BitmapFactory.Options options = new BitmapFactory.Options();
		            options.inSampleSize = 4;
		            BitmapUtil.readExifRotation(photoFile.getAbsolutePath());
		            System.out.println("---file path==" + photoFile.getAbsolutePath());
		            // The thumbnail gets the uncompressed camera file, while photoPaths and
		            // photoNames get the compressed file that is uploaded. All three lists grow by
		            // one here, which keeps their indexes aligned.
		            capturedPaths.add(photoFile.getAbsolutePath());
		            // photoFile now points at the compressed file; its name is what submitReport
		            // later looks up in the cache directory.
		            photoFile = ImageUtils2.compressImageFile(photoFile);
		            photoPaths.add(photoFile.getAbsolutePath());
		            photoNames.add(photoFile.getName());
		            Message selectMsgPhoto = resultHandler.obtainMessage();
		            selectMsgPhoto.what = 4;
		            selectMsgPhoto.obj = capturedPaths;
		            selectMsgPhoto.sendToTarget();
                	break;
                // The scanned code is sent with userId as the two parameters of SearchProductTask.
                case 1:
                    scanResult = data.getExtras().getString("result");
                    if (scanResult != null && scanResult.length() > 0) {
                        new SearchProductTask().execute(userId, scanResult);
                    }
                    break;
                default:
                    break;
            }
        }
	}
	
    /**
     * 绑定横向图片列表的监听和adapter
     */
    private void bindHorizontalList(HorizontalListView gridView, GalleryImageAdapter adapter,
    		final int gridViewId, AdapterView.OnItemClickListener onItemClickListener, List<String> sourceList) {
        HorizontalListView listView = (HorizontalListView)this.findViewById(gridViewId);
        listView.setVerticalFadingEdgeEnabled(false);
        listView.setHorizontalFadingEdgeEnabled(false);
        listView.setOnItemClickListener(onItemClickListener);
        listView.setAdapter(adapter);
    }

    /**
     * Keyword search: the request runs in doInBackground and parsing happens in onPostExecute on
     * the main thread.
     */
    private class BarcodeProductTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            return fetchByBarcode(params);
        }

        @Override
        protected void onPostExecute(String resultContent) {
            parseBarcodeResult(resultContent);
        }

        /**
         * Returns null when the request throws a protocol or IO error, and the parser then handles
         * that null.
         */
        protected String fetchByBarcode(String... params) {
            String resultContent = null;
            try {
                resultContent = ApiRequests.searchByKeyword(
                        ApiUrls.productQueryLimitByKey,
                        userId,
                        params[0]);
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return resultContent;
        }

        @Override
        protected void onPreExecute() {
            // The loading dialog is shown on the main thread before the request and closed in
            // parseBarcodeResult's finally block.
            loadingDialog = DialogManager.getInstance().showDialog(CustomReportDataActivity.this);
        }

        protected void parseBarcodeResult(String result) {
            // Maps the proIds already in the report so that search results leave out products the
            // user has already added.
            Map<String, Product> cacheProducts = new HashMap<String, Product>();
            for (int i = 0; i < products.size(); i++) {
                cacheProducts.put(products.get(i).getProId(), products.get(i));
            }
            try {
                // The body is parsed only when SessionManager accepts the response; otherwise no
                // result dialog appears.
                if (SessionManager.getInstance().handleResponseCode(CustomReportDataActivity.this, result)) {
                    List<Product> productTemps = new ArrayList<Product>();
                    Product product;
                    JSONObject jsonObject;
                    JSONArray jsonArray = new JSONArray(result);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        jsonObject = new JSONObject(jsonArray.get(i).toString());
                        product = new Product();
                        product.setProId(jsonObject.getString("proId"));
                        product.setMeasureId(jsonObject.getString("measureId"));
                        product.setMeasureName(jsonObject.getString("measureName"));
                        product.setModel(jsonObject.getString("model"));
                        product.setPrice(jsonObject.getString("price"));
                        product.setSpecification(jsonObject.getString("specification"));
                        // Each product's unit list starts with its default unit, followed by the
                        // "measureNames" array from the response.
                        product.setMeasureNames(buildMeasureNames(jsonObject.getJSONArray("measureNames"),
                                product));
                        product.setProName(jsonObject.getString("proName"));
                        // The selected unit starts out as the default; the unit picker may change
                        // it later.
                        product.setOrigMeasureId(product.getMeasureId());
                        product.setOrigMeasureName(product.getMeasureName());
                        if (cacheProducts.get(product.getProId())== null) {
                            productTemps.add(product);
                        }
                    }
                    // The cap is judged on the raw row count before filtering. For example, 8 rows
                    // with 3 already in the report give 5, while 60 rows give 50.
                    if (jsonArray.length() >= 50) {
                        searchCount = 50;
                    } else {
                        searchCount = productTemps.size();
                    }
                    showSearchResultDialog(productTemps);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } finally {
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            }
        }
    }

    /**
     * Barcode lookup with params[0] as userId and params[1] as the code. It parses more fields
     * than the keyword search, and it reads units from "productMeasureList".
     */
    private class SearchProductTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            return fetchProducts(params);
        }

        @Override
        protected void onPostExecute(String resultContent) {
            parseProducts(resultContent);
        }

        protected String fetchProducts(String... params) {
            String resultContent = ApiRequests.queryGoodsByBarCode(params[0], params[1]);
            return resultContent;
        }

        @Override
        protected void onPreExecute() {
            loadingDialog = DialogManager.getInstance().showDialog(CustomReportDataActivity.this);
        }

        protected void parseProducts(String result) {
            Map<String, Product> cacheProducts = new HashMap<String, Product>();
            for (int i = 0; i < products.size(); i++) {
                cacheProducts.put(products.get(i).getProId(), products.get(i));
            }
            try {
                if (SessionManager.getInstance().handleResponseCode(CustomReportDataActivity.this, result)) {
                    List<Product> productTemps = new ArrayList<Product>();
                    Product product;
                    JSONObject jsonObject;
                    JSONArray jsonArray = new JSONArray(result);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        jsonObject = new JSONObject(jsonArray.get(i).toString());
                        product = new Product();
                        product.setProId(jsonObject.getString("proId"));
                        product.setCatalogId(jsonObject.getString("catalogId"));
                        product.setCatalogName(jsonObject.getString("catalogName"));
                        product.setMeasureId(jsonObject.getString("measureId"));
                        product.setMeasureName(jsonObject.getString("measureName"));
                        product.setModel(jsonObject.getString("model"));
                        product.setPrice(jsonObject.getString("price"));
                        product.setSpecification(jsonObject.getString("specification"));
                        product.setBarCode(jsonObject.getString("barCode"));
                        product.setMeasureNames(buildMeasureNames(jsonObject.getJSONArray("productMeasureList"),
                                product));
                        product.setProMemo(jsonObject.getString("proMemo"));
                        product.setProName(jsonObject.getString("proName"));
                        product.setCompId(jsonObject.getString("compId"));
                        product.setOrigMeasureId(product.getMeasureId());
                        product.setOrigMeasureName(product.getMeasureName());
                        if (cacheProducts.get(product.getProId())== null) {
                            productTemps.add(product);
                        }
                    }
                    if (jsonArray.length() >= 50) {
                        searchCount = 50;
                    } else {
                        searchCount = productTemps.size();
                    }
                    // Closed before the result dialog appears; the finally block repeats the
                    // check, which is harmless once the dialog is gone.
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    showSearchResultDialog(productTemps);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } finally {
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            }
        }
    }

    /**
     * 上传销量
     */
    private void submitReport() {
    	// A report needs at least one product line and at least one photo; otherwise a toast
    	// explains which is missing and nothing is sent.
    	if (products == null || products.size() <= 0) {
			ToastUtil.showLongToast(this, "请添加产品销量");
		} else if (photoPaths == null || photoPaths.size() <= 0) {
			ToastUtil.showLongToast(this, "请添加凭证照片");
		} else {
			loadingDialog = DialogManager.getInstance().showDialog(this);
			// Uploads and the save request run off the main thread; results come back to the UI
			// only through resultHandler.
			new Thread() {
				public void run() {
					try {
						// Photos are uploaded only when the path and name lists are the same size,
						// because each upload pairs index i of both.
						if (photoPaths.size() == photoNames.size()) {

							// The thumbnail of each photo that went up is pointed at its server
							// path (the local file is renamed to it) through message 6, so the
							// strip's list changes on the main thread and keeps one entry per
							// photo.
							for (int i = 0; i < photoPaths.size(); i++) {
								currentFileName = photoNames.get(i);
								currentFilePath = photoPaths.get(i);
								// The upload reads the file by its name in the cache directory,
								// not by currentFilePath.
								File file = new File(FileUtils2.cacheDir
										+ File.separator + currentFileName);
								String imagePath = FileUploader.uploadImage(
										currentFileName, file);
								// A returned path counts as an upload only when it has more than
								// five characters; other photos are left out of uploadedImages and
								// keep their local thumbnail.
								if (imagePath != null
										&& imagePath.length() > 5) {
									uploadedImages.add(imagePath);
									FileUtils2.renameFile(file, imagePath);
									resultHandler.obtainMessage(6, i, 0, imagePath).sendToTarget();
								}
							}
						}

					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						// Being in finally, the save step runs even if an upload threw. It runs
						// only when AppConstants.NONE_VALUE equals "1"; otherwise message 5
						// reports failure and closes the loading dialog.
						if (AppConstants.NONE_VALUE != null
								&& AppConstants.NONE_VALUE.equals("1")) {

							try {
								// One object per product line, holding proId, entered quantity,
								// entered price, the selected unit id and the current user's
								// compId.
								JSONArray jsonArray = new JSONArray();

								for (int i = 0; i < products.size(); i++) {

									JSONObject jsonObject = new JSONObject();
									jsonObject.put("proId", products.get(i)
											.getProId());
									jsonObject.put("num", products.get(i)
											.getInputNum());
									jsonObject.put("price", products.get(i)
											.getInputPrice());
									jsonObject.put("measureId", products.get(i)
											.getOrigMeasureId());
									jsonObject.put("compId", currentUser
											.getCompId());
									jsonArray.put(jsonObject);
								}

								JSONArray images = new JSONArray();
								if (uploadedImages != null
										&& uploadedImages.size() > 0) {

									for (int i = 0; i < uploadedImages.size(); i++) {
										images.put(uploadedImages.get(i));
									}
								}

								Logger.logError("CustomReportDataActivity",
										jsonArray.length() + "--"
												+ jsonArray.toString());

								// The request body has two keys: SaleDetailJson holds the product
								// lines and ImageString holds the uploaded server paths in upload
								// order.
								JSONObject imageObject = new JSONObject();
								imageObject.put("SaleDetailJson", jsonArray);
								imageObject.put("ImageString", images);
								final String jsonString = imageObject
										.toString();

								// The save request runs on its own thread and always reports
								// through message 3.
								new Thread() {
									public void run() {
										Message saveOrderMsg = resultHandler
												.obtainMessage(3);
										String resultContent = null;
										boolean result = false;
										try {
											if (jsonString != null) {
												resultContent = ApiRequests
														.saveCustomerExtra(
																ApiUrls.saleSave,
																jsonString,
																userId, custId);
											}
											// Only a response longer than five characters is
											// parsed for its boolean "result"; anything else
											// leaves result false.
											if (resultContent != null
													&& resultContent.length() > 5) {
												JSONObject jsonObject = new JSONObject(
														resultContent);
												result = jsonObject
														.getBoolean("result");
											}
										} catch (ClientProtocolException e) {
											e.printStackTrace();
										} catch (Exception e) {
											e.printStackTrace();
										}
										// result is set on every path, including exceptions, so
										// the handler always gets a Boolean to unbox.
										saveOrderMsg.obj = result;
										saveOrderMsg.sendToTarget();
									}
								}.start();

							} catch (Exception e) {
								e.printStackTrace();
							}
						} else {
							resultHandler.obtainMessage(5).sendToTarget();
						}
					}
				}
			}.start();
		}
	}

	/**
	 * Message 3 carries the save result as a Boolean, 4 carries new thumbnail paths, 5 reports
	 * that the save step was not run, and 6 carries an uploaded photo's index (arg1) and server
	 * path. The handler is created along with the activity, so it runs on the main thread.
	 */
	private Handler resultHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 5:
				ToastUtil.showLongToast(CustomReportDataActivity.this, "文件服务器获取数据失败,请重试");
				if (loadingDialog != null && loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				break;
			case 3:
				Boolean isSuccess = (Boolean) msg.obj;
				// Success shows a toast, returns the customer with its sale count raised by one
				// under "bean", posts a StageStatistic event and closes the screen. Failure only
				// shows a toast.
				if (isSuccess) {
					ToastUtil.showLongToast(CustomReportDataActivity.this, "上报销量成功");
					Intent intent = new Intent();
					if (custom != null) {
						custom.setSaleNum(custom.getSaleNum() + 1);
						intent.putExtra("bean", custom);
					}
					setResult(RESULT_OK, intent);
					EventBus.getDefault().post(new StageStatistic(45));
					finish();
				} else {
					ToastUtil.showLongToast(CustomReportDataActivity.this, "上报销量失败");
				}
				if (loadingDialog != null && loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				break;
			case 4:
				// msg.obj is the same capturedPaths list sent in onActivityResult, so this
				// reassignment keeps the same instance.
				capturedPaths = (List<String>) msg.obj;
				if (capturedPaths != null && capturedPaths.size() > 0) {
					thumbnailPaths.addAll(capturedPaths);
					thumbnailAdapter.notifyDataSetChanged();
				}
				break;
			case 6:
				// arg1 is the photo index from the upload loop; it addresses thumbnailPaths
				// correctly only while that list stays aligned with photoPaths.
				thumbnailPaths.set(msg.arg1, (String) msg.obj);
				thumbnailAdapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 点击退出时提示
	 */
	public void handleBackPress() {
		// Since && binds tighter than ||, confirmation is asked when the adapter has rows or when
		// any photo was taken; an empty report just finishes.
		if (productAdapter != null && productAdapter.getCount() > 0 || photoNames.size() > 0) {
			showExitDialog();
		} else {
			finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back key event is handled, so holding the key does not reopen the dialog;
		// returning true keeps the default back action from running.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			handleBackPress();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void showExitDialog() {
		// Built once and reused; the click listener is set again on each show.
		if (exitDialog == null) {
			exitDialog = new VisitSummaryHintDialog(this, R.style.popup_dialog_style);
		}
		final Window window = exitDialog.getWindow();
		window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		window.setWindowManager(
				(WindowManager) getSystemService(Context.WINDOW_SERVICE), null,
				null);
		exitDialog.setCanceledOnTouchOutside(true);
		window.setWindowAnimations(R.style.ContactAnimationPreview);
		exitDialog.show();
		exitDialog.setClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.dialog_call:
					// dialog_call confirms leaving through onBackPressed, and dialog_cancle only
					// closes the dialog.
					onBackPressed();
					exitDialog.dismiss();
					break;
				case R.id.dialog_cancle:
					exitDialog.dismiss();
					break;
				default:
					break;
				}
			}
		});
	}
    
    /*===========================
     * photo pager adapter
     ===========================*/
	 class ImagePagerAdapter extends PagerAdapter {

	        private List<String> imageUrls = new ArrayList<String>();

	        public ImagePagerAdapter(final Context ctx, List<String> imageUrls) {
	            this.imageUrls = imageUrls;
	        }

	        @Override
	        public int getCount() {
	            return imageUrls.size();
	        }

	        @Override
	        public Object instantiateItem(ViewGroup view, int position) {
	            return createPageView(view, position);
	        }

	        public View createPageView(ViewGroup view, final int position) {
	            // create a PhotoView
	            PhotoView photoView = new PhotoView(view.getContext());
	            String url = photoPaths.get(position);
	            if (url.contains("storage/") || url.contains("sdcard/") || url.contains("mnt/")) {
	            	url = "file://"+ url;
	            	ImageLoaderHelper.loadImageWithDefaultPlaceholder(CustomReportDataActivity.this, 
	            			url, photoView);
				} else{
					url = "https://images.example:8888/" + photoNames.get(position);
					ImageLoaderHelper.loadImageWithDefaultPlaceholder(CustomReportDataActivity.this, 
							url, photoView);				
				}
	            
	            // The page is added to the container and returned as its own key object, which
	            // isViewFromObject compares by identity.
	            view.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
	            photoView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {

	                @Override
	                public void onPhotoTap(View tappedView, float x, float y) {
	                    // A tap cancels a running animator when one is set.
	                    if (null != animator)
	                        animator.cancel();

	                }
	            });

	            return photoView;
	        }

	        @Override
	        public boolean isViewFromObject(View view, Object object) {
	            return view == object;
	        }

	        @Override
	        public void destroyItem(ViewGroup container, int position, Object object) {
	            // Removes the page view that instantiateItem returned as the key object.
	            container.removeView((View)object);
	        }
	    }

	/**
	 * The list always starts with the product's default unit, without a conversion value, followed
	 * by each entry of the array. An empty array gives one entry, and two server units give three;
	 * the unit picker relies on this order.
	 */
	private List<MeasureName> buildMeasureNames(JSONArray measureJsonArray, Product product) throws
            JSONException {
        List<MeasureName> measureNames = new ArrayList<MeasureName>();
        MeasureName measureName = new MeasureName();
        measureName.setMeasureId(product.getMeasureId());
        measureName.setMeasureName(product.getMeasureName());
        measureName.setProId(product.getProId());
        measureNames.add(measureName);

        JSONObject measureNamesJsonObject;
        for (int i = 0; i < measureJsonArray.length(); i++) {
            measureNamesJsonObject = measureJsonArray.getJSONObject(i);
            measureName = new MeasureName();
            measureName.setBaseMeasureConvert(measureNamesJsonObject.getString("baseMeasureConvert"));
            measureName.setMeasureId(measureNamesJsonObject.getString("measureId"));
            measureName.setMeasureName(measureNamesJsonObject.getString("measureName"));
            measureName.setProId(measureNamesJsonObject.getString("proId"));
            measureNames.add(measureName);
        }

        return measureNames;
    }
}
