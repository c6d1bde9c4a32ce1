/*
 * Shows one catalogue level as a paged, scroll-loaded list of sub-catalogues and products, and
 * lets the title switch the screen to a list of competitor products. onCreate reads the catalogue
 * id and name from the intent, builds the filter popup, wires every listener in initView and then
 * starts the first load. LoadProductListTask parses each page into CatalogueAndProduct rows and
 * appends them to the shared catalogueProducts list, which backs the adapter. The title text
 * ("产品信息" or "竞品信息") acts as the mode flag read by the search, barcode and text-watcher handlers.
 * Barcode scans come back through onActivityResult with request code 1 or 2 and open bottom
 * dialogs listing the matches.
 */
package com.zenmeza.cn.activity.product;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenmeza.cn.R;
import com.zenmeza.cn.activity.common.PublishWebViewActivity;
import com.zenmeza.cn.activity.order.CompeteDetailActivity;
import com.zenmeza.cn.adapter.CatalogueProductAdapter;
import com.zenmeza.cn.adapter.CompeteAdapter;
import com.zenmeza.cn.base.BaseActivity;
import com.zenmeza.cn.config.ApiUrls;
import com.zenmeza.cn.config.AppConstants;
import com.zenmeza.cn.dialog.CompeteDialog;
import com.zenmeza.cn.dialog.LoadingDialog;
import com.zenmeza.cn.dialog.ProductSearchDialog2;
import com.zenmeza.cn.entity.CatalogueAndProduct;
import com.zenmeza.cn.entity.Compete;
import com.zenmeza.cn.entity.Product;
import com.zenmeza.cn.net.ApiClient;
import com.zenmeza.cn.net.ApiRequests;
import com.zenmeza.cn.net.SessionManager;
import com.zenmeza.cn.pulltorefresh.PullToRefreshBase;
import com.zenmeza.cn.pulltorefresh.PullToRefreshListView;
import com.zenmeza.cn.util.AppPrefs;
import com.zenmeza.cn.util.DialogManager;
import com.zenmeza.cn.util.NetworkUtil;
import com.zenmeza.cn.util.ToastUtil;
import com.zenmeza.cn.zxing.CaptureActivity;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 当前活动实现
 * 目录产品页面的展示
 *
 */
public class ProductCatalogueActivity extends BaseActivity {

    //搜索的按钮
    Button searchButton;
    //搜索的编辑文本框
    EditText searchInput;
    //搜索的条形码按钮
    ImageButton barcodeButton;
    //产品列表
    ListView productListView;
    //竞品列表
    ListView competeListView;
    //提示加载过程的进度框
    LoadingDialog loadingDialog;
    //产品种类列表数据
    List<CatalogueAndProduct> catalogueProducts;
    /**
     * Backs competeAdapter. startSearch clears this list, and SearchCompeteTask then refills the
     * same object before calling notifyDataSetChanged.
     */
    List<Compete> competeList;
    //目录和产品适配器
    CatalogueProductAdapter catalogueAdapter;
    /**
     * Created once in initView over competeList and only refreshed after that.
     */
    CompeteAdapter competeAdapter;
    /**
     * Its text is the screen mode: "产品信息" for products and "竞品信息" for competitors. The text
     * watcher, the search button and the barcode button all compare against these exact strings.
     */
    private CheckedTextView titleView;
    //刷新目录产品的列表组件
    PullToRefreshListView refreshListView;
    //自定义弹出框中的布局数据
    private View popupView;
    /**
     * Its dismiss listener, set in initView, turns the title arrow back down. onClick turns it up
     * when the popup opens.
     */
    private PopupWindow filterPopup;//过滤弹出框的软件界面
    LinearLayout customLayout//自定义布局
            , customDownLayout;//自定义下拉布局
    LinearLayout contentLayout;//产品界面布局
    LinearLayout competeLayout;//竞品布局
    LinearLayout errorLayout;//错误界面布局
    TextView errorText;//错误文本数据
    //目录产品的目录ID
    String catalogId;
    /**
     * Used as the title. A null or empty value falls back to "产品信息", which also puts the screen in
     * product mode.
     */
    String catalogName;
    private ImageView helpView;
    /**
     * The scan tasks clamp this to at most 50. The result dialogs read it only to build their
     * title.
     */
    int searchTotal;//搜索总数据量
    /**
     * Both result dialogs are created lazily on the first scan and then reused for later scans.
     */
    ProductSearchDialog2 productSearchDialog;
    CompeteDialog competeSearchDialog;

    // 请求次数
    int requestCount = 0;
    //判断是否在刷新
    private boolean isRefreshing = true;
    //当对数据没有更多的时候
    private boolean hasMoreData = true;
    //分页查询的每一页的大小
    private final int PAGE_SIZE = 10;


    /**
     * 实现活动开始的时候
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_catalogue);
        initBackButton();
        //产品目录集合
        catalogueProducts = new ArrayList<CatalogueAndProduct>();
        // Either extra may be null when the starting intent does not set it. catalogId is passed
        // unchanged to the page request and to the product search screen.
        Intent intent = getIntent();
        catalogId = intent.getStringExtra("catalogId");
        catalogName = intent.getStringExtra("catalogName");
        //设置弹出框布局
        popupView = LayoutInflater.from(this).inflate(R.layout.product_pop,
                null);
        // These two rows live inside popupView, not in the activity layout, so they have to be
        // looked up on popupView. showFilterPopup attaches their click handlers.
        customLayout = (LinearLayout) popupView.findViewById(R.id.my_custom);
        customDownLayout = (LinearLayout) popupView
                .findViewById(R.id.my_customdown);

        // The error layout is shared by the offline, empty-list, server-error and no-search-result
        // cases. Only errorText changes between them.
        errorLayout = (LinearLayout) findViewById(R.id.contact_content_error);
        errorText = (TextView) findViewById(R.id.tv_error);

        contentLayout = (LinearLayout) findViewById(R.id.contact_content);//产品列表页面
        competeLayout = (LinearLayout) findViewById(R.id.contact_content1);//竞品列表页面
        helpView = (ImageView) findViewById(R.id.title_help);//帮助按钮
        helpView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                PublishWebViewActivity.start(context, "产品",
                        getResources().getString(R.string.help_product));
            }
        });
        // The screen opens in product mode, so the competitor layout starts hidden.
        contentLayout.setVisibility(View.VISIBLE);
        competeLayout.setVisibility(View.GONE);
        // The popup must exist before initView runs, because initView sets its dismiss listener.
        filterPopup = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);//过滤弹出框
        // initView assigns refreshListView and its refresh listener. It must run before the load
        // is started on the next line.
        initView();//初始化布局
        // Requests the initial load from the list view, with a 300 ms delay argument.
        refreshListView.doPullRefreshing(true, 300);
    }

    /**
     * 实现布局控件的监听事件
     */
    private void initView() {
        // Created before the adapter below, which is constructed with this list.
        competeList = new ArrayList<Compete>();
        //搜索按钮
        searchButton = (Button) findViewById(R.id.catalogue_search_btn);
        //搜索文本框
        searchInput = (EditText) findViewById(R.id.catalogue_search_input);
        //搜索的条形码按钮
        barcodeButton = (ImageButton) findViewById(R.id.catalogue_barcode_btn);
        titleView = (CheckedTextView) findViewById(R.id.title);
        //自定义头部标题
        titleView.setText(catalogName != null && !catalogName.equals("") ? catalogName
                : "产品信息");
        // Routes title taps to this activity's onClick, which opens the filter popup.
        titleView.setOnClickListener(this);
        //产品目录的刷新列表数据视图
        refreshListView = (PullToRefreshListView) findViewById(R.id.listview1);
        //设置能不能下拉刷新
        refreshListView.setPullRefreshEnabled(false);
        //这是能不能上拉加载更多
        refreshListView.setPullLoadEnabled(false);
        //设置滚动加载
        refreshListView.setScrollLoadEnabled(true);

        // The inner ListView receives the adapter and the item clicks. The wrapper handles the
        // scroll-loading indicator.
        productListView = refreshListView.getRefreshableView();
        // Pull-down reloads the list from page 1. Scroll-to-end appends the next page. Both paths
        // go through LoadProductListTask.
        refreshListView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
                    @Override
                    public void onPullDownToRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        // isRefreshing makes the request ask for page 1 and makes the handler
                        // replace the held rows instead of appending to them. Resetting
                        // hasMoreData lets scroll loading start again after an earlier short page.
                        isRefreshing = true;
                        hasMoreData = true;
                        //判断手机是否联网
                        if (NetworkUtil.getInstance().checkNetworkOrToast(
                                ProductCatalogueActivity.this)) {
                            new LoadProductListTask().execute();
                        } else {
                            // Both completion calls are made because only one of the two
                            // indicators may be active. The offline message then replaces all
                            // content.
                            refreshListView.onPullDownRefreshComplete();
                            refreshListView.onPullUpRefreshComplete();
                            errorText.setText(R.string.net_error);
                            contentLayout.setVisibility(View.GONE);
                            competeLayout.setVisibility(View.GONE);
                            errorLayout.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onPullUpToRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        // With isRefreshing false, the page number is derived from the rows
                        // already held, and the new rows are appended.
                        isRefreshing = false;
                        if (NetworkUtil.getInstance().checkNetworkOrToast(
                                ProductCatalogueActivity.this)) {
                            new LoadProductListTask().execute();
                        } else {
                            // When offline, the indicators are only stopped. The rows already
                            // loaded stay on screen.
                            refreshListView.onPullDownRefreshComplete();
                            refreshListView.onPullUpRefreshComplete();
                        }
                    }
                });
        // Rows are told apart by the type tag set in handleProductList: "1" marks a catalogue and
        // anything else marks a product.
        productListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position
                    , long id) {
                ListView listView = (ListView) parent;
                CatalogueAndProduct catalogPro = (CatalogueAndProduct) listView
                        .getItemAtPosition(position);
                if (catalogPro.getType().equals("1")) {
                    // A parent catalogue opens the child-catalogue screen. A leaf catalogue with a
                    // non-zero count opens its product list. A leaf with a count of 0 only shows a
                    // toast. Both titles append the count, so a catalogue named "Drinks" with
                    // allcount "12" arrives as "Drinks(12)".
                    if (catalogPro
                            .getIsParent().equals(
                                    "Y")) {
                        Intent intent = new Intent(
                                ProductCatalogueActivity.this,
                                ProductChildActivity.class);
                        intent.putExtra("catalogId", catalogPro
                                .getCatalogId());
                        intent.putExtra("catalogName", catalogPro
                                .getCatalogName()
                                + "("
                                + catalogPro
                                .getAllCount() + ")");
                        intent.putExtra("title", "产品");
                        startActivity(intent);
                    } else if (catalogPro
                            .getIsParent().equals(
                                    "N") && Integer.parseInt(catalogPro
                            .getAllCount()) != 0) {
                        Intent intent = new Intent(
                                ProductCatalogueActivity.this,
                                ProductListActivity.class);
                        intent.putExtra("catalogId", catalogPro
                                .getCatalogId());
                        intent.putExtra("catalogName", catalogPro
                                .getCatalogName()
                                + "("
                                + catalogPro
                                .getAllCount() + ")");
                        startActivity(intent);
                    } else {
                        ToastUtil
                                .showShortToastNoGravity(
                                        ProductCatalogueActivity.this,
                                        "该目录没有产品");
                    }
                } else {
                    // Product rows pass only the proId, so the detail screen receives an id here.
                    // The scan dialog passes a full Product object instead.
                    Intent intent = new Intent(
                            ProductCatalogueActivity.this,
                            ProductDetailActivity.class);
                    intent.putExtra("proId", catalogPro
                            .getProId());
                    startActivity(intent);
                }
            }
        });

        // Only onTextChanged does work. It swaps the search and barcode buttons and reloads the
        // current mode's list when the field becomes empty.
        searchInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Any text shows the search button and hides the barcode button. An empty field
                // does the reverse.
                if (searchInput.getText().toString().length() > 0) {
                    barcodeButton.setVisibility(View.INVISIBLE);
                    searchButton.setVisibility(View.VISIBLE);
                } else {
                    barcodeButton.setVisibility(View.VISIBLE);
                    searchButton.setVisibility(View.GONE);
                    // On clearing in product mode, the page requested and whether the held rows
                    // are replaced both depend on the isRefreshing value left by the last pull or
                    // scroll load.
                    if (titleView.getText().equals("产品信息")) {
                        if (NetworkUtil.getInstance().checkNetworkOrToast(
                                ProductCatalogueActivity.this)) {
                            new LoadProductListTask().execute(userId,
                                    catalogId);
                        } else {
                            errorText.setText(R.string.net_error);
                            contentLayout.setVisibility(View.GONE);
                            competeLayout.setVisibility(View.GONE);
                            errorLayout.setVisibility(View.VISIBLE);
                        }
                    } else if (titleView.getText().equals("竞品信息")) {
                        // Type 0 fetches the full competitor list with no keyword.
                        startSearch("", 0);
                    }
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

        // The competitor list is a plain ListView with no scroll loading. Each search replaces its
        // whole contents.
        competeListView = (ListView) findViewById(R.id.listview2);
        competeAdapter = new CompeteAdapter(ProductCatalogueActivity.this,
                competeList);
        competeListView.setAdapter(competeAdapter);
        contentLayout.setVisibility(View.VISIBLE);
        competeLayout.setVisibility(View.GONE);
        competeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent,
                                    View view, int position, long id) {
                Compete compete = competeAdapter
                        .getCompete(position);
                Intent intent = new Intent(
                        ProductCatalogueActivity.this,
                        CompeteDetailActivity.class);
                // The Compete object is passed under the "product" key, the same key the scan
                // dialog uses.
                intent.putExtra("product", compete);
                startActivity(intent);
            }
        });
        searchButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String keyword = searchInput.getText().toString();
                if (titleView.getText().equals("竞品信息")) {
                    // In competitor mode the button doubles as a cancel button. SearchCompeteTask
                    // labels it "取消" after a keyword search. Tapping it then clears the input, and
                    // the text watcher reloads the full list.
                    if (searchButton.getText().toString().equals("搜索")) {
                        startSearch(keyword, 1);
                    } else {
                        searchInput.setText("");
                    }

                } else {
                    // In product mode no request is made here. The keyword and the current
                    // catalogId are handed to ProductSearchActivity, and only when the network
                    // check passes.
                    if (NetworkUtil.getInstance().checkNetworkOrToast(
                            ProductCatalogueActivity.this)) {
                        Intent intent = new Intent(
                                ProductCatalogueActivity.this,
                                ProductSearchActivity.class);
                        intent.putExtra("catalogId", catalogId);
                        intent.putExtra("searchKey", keyword);
                        startActivity(intent);
                    }
                }
            }
        });

        barcodeButton
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The request code tells onActivityResult which lookup to run: 1 searches
                        // products by barcode and 2 searches competitors.
                        if (titleView.getText().equals("产品信息")) {
                            Intent intent = new Intent(
                                    ProductCatalogueActivity.this,
                                    CaptureActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivityForResult(intent, 1);
                        } else if (titleView.getText().equals("竞品信息")) {
                            Intent intent = new Intent(
                                    ProductCatalogueActivity.this,
                                    CaptureActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivityForResult(intent, 2);
                        }
                    }
                });

        //改变过滤菜单栏数据
        filterPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                titleView.setCheckMarkDrawable(R.drawable.ic_angle_down);
            }
        });
    }

    /**
     * 展示产品列表
     */
    private void showProductResults(List<CatalogueAndProduct> products) {
        // The window gravity, manager, animation and outside-touch setting are applied again on
        // every call, even when the dialog is reused.
        if (productSearchDialog == null) {
            productSearchDialog = new ProductSearchDialog2(
                    ProductCatalogueActivity.this,
                    R.style.popup_dialog_style);
        }
        Window window = productSearchDialog.getWindow();
        window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        window.setWindowManager(windowManager, null, null);
        productSearchDialog.setCanceledOnTouchOutside(true);// 设置点击Dialog外部任意区域关闭Dialog
        window.setWindowAnimations(R.style.ContactAnimationPreview);
        productSearchDialog.show();

        // searchTotal has been clamped to 50, so reaching 50 shows the "too many results" title.
        // For example, 7 matches gives "搜索结果(7)".
        String titleText = searchTotal>=50 ? "搜索结果(数据量过大, 只显示前50条)"
        		: "搜索结果(" + searchTotal + ")";
        productSearchDialog.setTitleText(titleText);
        productSearchDialog.setProducts(products);
        // Copies the row's fields into a Product, so the detail screen receives a full object
        // rather than an id. The dialog is dismissed after the detail screen starts.
        productSearchDialog.setItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ListView listView = (ListView) parent;
                CatalogueAndProduct catalogPro = (CatalogueAndProduct) listView.getItemAtPosition(position);
                Product product = new Product();
                product.setProId(catalogPro.getProId());
                product.setCatalogId(catalogPro.getCatalogId());
                product.setCatalogName(catalogPro.getCatalogName());
                product.setMeasureId(catalogPro.getMeasureId());
                product.setMeasureName(catalogPro.getMeasureName());
                product.setModel(catalogPro.getModel());
                product.setPrice(catalogPro.getPrice());
                product.setSpecification(catalogPro.getSpecification());
                product.setBarCode(catalogPro.getBarCode());
                product.setProMemo(catalogPro.getProMemo());
                product.setProName(catalogPro.getProName());
                product.setCompId(catalogPro.getCompId());
                product.setMeasureNames(catalogPro.getMeasureNames());
                product.setImgPath(catalogPro.getImgPath());
                Intent intent = new Intent(ProductCatalogueActivity.this,
                        ProductDetailActivity.class);
                intent.putExtra("product", product);
                startActivity(intent);
                productSearchDialog.dismiss();
            }
        });
    }

    /**
     * Same layout and title rules as showProductResults, but with Compete rows, which open the
     * competitor detail screen.
     */
    private void showCompeteResults(List<Compete> competes) {
        if (competeSearchDialog == null) {
            competeSearchDialog = new CompeteDialog(
                    ProductCatalogueActivity.this,
                    R.style.popup_dialog_style);
        }
        Window window = competeSearchDialog.getWindow();
        window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        window.setWindowManager(windowManager, null, null);
        competeSearchDialog.setCanceledOnTouchOutside(true);// 设置点击Dialog外部任意区域关闭Dialog
        window.setWindowAnimations(R.style.ContactAnimationPreview);
        competeSearchDialog.show();

        String titleText = searchTotal>=50 ? "搜索结果(数据量过大, 只显示前50条)"
        		: "搜索结果(" + searchTotal + ")";
        competeSearchDialog.setTitleText(titleText);
        competeSearchDialog.setCompetes(competes);
        competeSearchDialog.setItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Compete compete = (Compete) ((ListView) parent).getItemAtPosition(position);
                Intent intent = new Intent(ProductCatalogueActivity.this,
                        CompeteDetailActivity.class);
                intent.putExtra("product", compete);
                startActivity(intent);
                competeSearchDialog.dismiss();
            }
        });
    }

    /**
     * Only RESULT_OK is handled. The scanned text is read from the "result" extra, and an empty or
     * missing value shows a rescan toast.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        //处理扫描结果（在界面上显示）
        if (resultCode == RESULT_OK) {
            if (requestCode == 1) {
                Bundle bundle = data.getExtras();
                String scanResult = bundle.getString("result");
                if (scanResult != null && !scanResult.equals("")) {
                    if (NetworkUtil.getInstance().checkNetworkOrToast(ProductCatalogueActivity.this)) {
                        // The arguments are read as params[0] for the user and params[1] for the
                        // barcode.
                        new ScanProductTask().execute(userId,scanResult);
                    }
                } else {
                    ToastUtil.showShortToastNoGravity(this, "扫描信息加载出错, 请重新扫描");
                }
            } else if (requestCode == 2) {
                Bundle bundle = data.getExtras();
                String scanResult = bundle.getString("result");
                if (scanResult != null && !scanResult.equals("")) {
                    new CompeteResultTask().execute(userId, scanResult);
                } else {
                    ToastUtil.showShortToastNoGravity(this, "扫描信息加载出错, 请重新扫描");
                }
            }
        }
    }

    /**
     * Looks up competitors by barcode. The loading dialog is shown before the request and
     * dismissed in handleCompeteList.
     */
    private class CompeteResultTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            return requestCompeteList(params);
        }

        @Override
        protected void onPostExecute(String result) {
            handleCompeteList(result);
        }

        protected String requestCompeteList(String... params) {
            return ApiRequests.queryStockByBarCode(params[0], params[1]);
        }

        protected void onPreExecute() {
            loadingDialog = DialogManager.getInstance().showDialog(
                    ProductCatalogueActivity.this);
        }

        /**
         * handleResponseCode gates parsing. When it returns false, no dialog opens, but the
         * finally block still dismisses the loading dialog.
         */
        protected void handleCompeteList(String result) {
            try {
                if (SessionManager.getInstance().handleResponseCode(ProductCatalogueActivity.this, result)) {
                    Gson gson = new Gson();
                    // The response is expected to be a bare JSON array of Compete objects.
                    List<Compete> competes = gson.fromJson(result, new TypeToken<List<Compete>>() {
                    }.getType());
                    // Clamps the count used in the title. For example, 73 results gives 50 and 12
                    // gives 12. The full parsed list is still passed to the dialog.
                    if(competes.size()>=50){
                    	searchTotal = 50;
                    }else{
                    	searchTotal = competes.size();
                    }
                    showCompeteResults(competes);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            }
        }
    }

    /**
     * 扫描产品的结果并显示
     */
    private class ScanProductTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            return requestCatalogueList(params);
        }

        @Override
        protected void onPostExecute(String result) {
            handleCatalogueList(result);
        }

        protected String requestCatalogueList(String... params) {
            return ApiRequests.queryGoodsByBarCode(params[0], params[1]);
        }

        protected void onPreExecute() {
            loadingDialog = DialogManager.getInstance().showDialog(
                    ProductCatalogueActivity.this);
        }

        protected void handleCatalogueList(String result) {
            try {
                if (SessionManager.getInstance().handleResponseCode(ProductCatalogueActivity.this, result)) {
                    Gson gson = new Gson();
                    // This local list shadows the catalogueProducts field. Scan results are
                    // therefore kept apart from the paged list. Gson fills the rows directly, so
                    // they carry no type tag.
                    List<CatalogueAndProduct> catalogueProducts = gson.fromJson(result, new TypeToken<List<CatalogueAndProduct>>() {
                    }.getType());
                    if(catalogueProducts.size()>=50){
                    	searchTotal = 50;
                    }else{
                    	searchTotal = catalogueProducts.size();
                    }
                    showProductResults(catalogueProducts);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            }
        }
    }

    /**
     * 加载产品列表任务
     */
    private class LoadProductListTask extends AsyncTask<String, Void, String> {

        /**
         * The params passed to execute are not read. requestProductList builds the page from the
         * activity's fields.
         */
        @Override
        protected String doInBackground(String... params) {
            return requestProductList(params);
        }

        @Override
        protected void onPostExecute(String result) {
            handleProductList(result);
        }

        protected String requestProductList(String... params) {
            // A refresh always asks for page 1. Otherwise the page number comes from how many rows
            // are already held: 0 rows gives page 1, 20 rows gives page 3, and 25 rows also gives
            // page 3. Catalogue rows and product rows both count toward that total. The held list
            // is cleared only after a response arrives, so the value reflects the list as it
            // stands when the request starts.
            return ApiRequests.queryCatalogPage(userId, catalogId,
                    String.valueOf((isRefreshing ? 0 : catalogueProducts.size()) / PAGE_SIZE + 1));
        }

        /**
         * Expects a JSON object whose "catalogList" and "productList" entries are themselves JSON
         * arrays. Each page lists its catalogue rows before its product rows.
         */
        protected void handleProductList(String result) {
            try {
                if (SessionManager.getInstance().handleResponseCode(ProductCatalogueActivity.this, result)) {
                    // This local list also shadows the field. It holds only this page until it is
                    // merged below.
                    List<CatalogueAndProduct> catalogueProducts = new ArrayList<CatalogueAndProduct>();
                    JSONObject json = new JSONObject(result);
                    JSONArray catalogueArray = new JSONArray(json
                            .getString("catalogList"));
                    JSONArray productArray = new JSONArray(json
                            .getString("productList"));
                    // Every key is read with getString, so a missing key throws JSONException.
                    // That skips the merge entirely, leaves the held rows unchanged, and still
                    // runs the finally block.
                    for (int i = 0; i < catalogueArray.length(); i++) {
                        CatalogueAndProduct catalogue = new CatalogueAndProduct();
                        JSONObject jsonObject = catalogueArray.getJSONObject(i);
                        catalogue.setCatalogId(jsonObject.getString("catalogId"));
                        catalogue.setCatalogName(jsonObject.getString("catalogName"));
                        catalogue.setAllCount(jsonObject.getString("allcount"));
                        catalogue.setIsParent(jsonObject.getString("isParent"));
                        // Tagged "1" so the item click opens a catalogue screen.
                        catalogue.setType("1");
                        catalogueProducts.add(catalogue);
                    }

                    for (int i = 0; i < productArray.length(); i++) {
                        CatalogueAndProduct product = new CatalogueAndProduct();
                        JSONObject jsonObject = productArray.getJSONObject(i);
                        product.setProId(jsonObject.getString("proId"));
                        product.setProName(jsonObject.getString("proName"));
                        product.setSpecification(jsonObject
                                .getString("specification"));
                        product.setModel(jsonObject.getString("model"));
                        product.setPrice(jsonObject.getString("price"));
                        product.setMeasureName(jsonObject
                                .getString("measureName"));
                        product.setImgPath(jsonObject.getString("imgPath"));
                        product.setInventory(jsonObject.getString("inventory"));
                        product.setShowinventory(jsonObject.getString("showinventory"));
                        // Tagged "0" so the item click opens the product detail.
                        product.setType("0");
                        catalogueProducts.add(product);
                    }

                    if (catalogueProducts != null) {
                        // Catalogue and product rows are counted together. For example, 3
                        // catalogues plus 4 products gives 7, which is below 10, so scroll loading
                        // stops. A full page of exactly 10 keeps it on.
                        if (catalogueProducts.size() < PAGE_SIZE) {
                            hasMoreData = false;
                        }

                        // The old rows are cleared only now, after a response arrives, so the list
                        // stays visible while a refresh is in flight.
                        if (isRefreshing) {
                            ProductCatalogueActivity.this.catalogueProducts.clear();
                        }
                        ProductCatalogueActivity.this.catalogueProducts
                                .addAll(catalogueProducts);
                    }
                    // The adapter is built once over the field list. Later pages only mutate that
                    // list and notify.
                    if (catalogueAdapter == null) {
                        catalogueAdapter = new CatalogueProductAdapter(
                                ProductCatalogueActivity.this,
                                ProductCatalogueActivity.this.catalogueProducts);
                        productListView.setAdapter(catalogueAdapter);
                    } else {
                        catalogueAdapter.notifyDataSetChanged();
                    }

                    // Checked after the merge, so an empty later page does not trigger this while
                    // earlier rows are still held.
                    if (ProductCatalogueActivity.this.catalogueProducts
                            .size() == 0) {
                        errorText.setText("暂无产品数据，通过后台录入产品信息");
                        contentLayout.setVisibility(View.GONE);
                        errorLayout.setVisibility(View.VISIBLE);
                    }

                    // Uses the size after appending. After a refresh it is always 1. After scroll
                    // loads it follows the held count, so 20 rows gives 3.
                    int requestPage = (isRefreshing ? 0
                            : ProductCatalogueActivity.this.catalogueProducts
                            .size())
                            / PAGE_SIZE
                            + 1;
                    // The page number and row count are saved to preferences under shared keys
                    // after every successful load.
                    AppPrefs.saveLongValue(ProductCatalogueActivity.this,
                            AppConstants.LIST_PAGE_NO_KEY, requestPage);
                    AppPrefs.saveLongValue(ProductCatalogueActivity.this,
                            AppConstants.LIST_COUNT_KEY,
                            ProductCatalogueActivity.this.catalogueProducts
                                    .size());
                } else {
                    // A response rejected by handleResponseCode replaces the list with the
                    // server-error message.
                    contentLayout.setVisibility(View.GONE);
                    errorLayout.setVisibility(View.VISIBLE);
                    errorText.setText(R.string.connect_server_error);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } finally {
                // The finally block stops both indicators and applies hasMoreData whether parsing
                // succeeded or threw a JSONException.
                refreshListView.onPullDownRefreshComplete();
                refreshListView.onPullUpRefreshComplete();
                refreshListView.setHasMoreData(hasMoreData);
            }
        }
    }

    private void showFilterPopup() {
        // A non-null background together with focusability lets the popup close on an outside
        // touch or the back key, which then fires the dismiss listener.
        filterPopup
                .setBackgroundDrawable(new ColorDrawable(0x00000000));
        filterPopup.setFocusable(true);
        // Anchored under the title, shifted 30 px to the left.
        filterPopup.showAsDropDown(titleView, -30, 0);

        // The listeners are reassigned each time the popup opens, replacing the previous ones.
        customLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filterPopup.dismiss();
                // The title is set before the input is cleared because the text watcher reads the
                // title to decide which list to reload.
                titleView.setText("产品信息");
                searchInput.setHint("按产品名称搜索");
                searchInput.setText("");
                contentLayout.setVisibility(View.VISIBLE);
                competeLayout.setVisibility(View.GONE);
                errorLayout.setVisibility(View.GONE);
            }
        });

        customDownLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filterPopup.dismiss();
                // The same order applies here. The mode changes first, and clearing the input last
                // lets the watcher fetch the competitor list.
                titleView.setText("竞品信息");
                searchInput.setHint("按竞品名称搜索");
                competeLayout.setVisibility(View.VISIBLE);
                contentLayout.setVisibility(View.GONE);
                errorLayout.setVisibility(View.GONE);
                searchInput.setText("");
            }
        });
    }

    /**
     * type 0 lists all competitors and type 1 searches by keyword. competeList is cleared before
     * the task starts, so the results replace the earlier ones rather than adding to them.
     */
    void startSearch(String keyword, int type) {
        if (NetworkUtil.getInstance().checkNetworkOrToast(ProductCatalogueActivity.this)) {
            requestCount = 0;
            competeList.clear();
            new SearchCompeteTask(keyword, type).execute();
        } else {
            errorText.setText(R.string.net_error);
            contentLayout.setVisibility(View.GONE);
            competeLayout.setVisibility(View.GONE);
            errorLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        // The base class handles its shared views first. Only the title is handled here.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.title:
                titleView
                        .setCheckMarkDrawable(R.drawable.ic_angle_up);
                showFilterPopup();
                break;
        }
    }

    /**
     * The keyword and search type are captured in the constructor. execute() is called with no
     * arguments, so params stays empty.
     */
    private class SearchCompeteTask extends AsyncTask<String, Void, String> {
        int searchType = -1;
        String keyword;

        public SearchCompeteTask(String keyword, int type) {
            this.searchType = type;
            this.keyword = keyword;
        }

        @Override
        protected String doInBackground(String... params) {
            return requestSearch(params);
        }

        @Override
        protected void onPostExecute(String result) {
            handleSearchResult(result);
        }

        /**
         * Type 0 posts only the user id to the list endpoint. Type 1 adds the keyword and an empty
         * exclusion list. Any other type, or an exception from the post, returns null to the
         * handler.
         */
        protected String requestSearch(String... params) {
            requestCount++;
            List<NameValuePair> requestParams = new ArrayList<NameValuePair>();
            requestParams.add(new BasicNameValuePair("userId", userId));
            String api = null;
            try {
                if (searchType == 0) {
                    api = ApiClient.postRequest(ApiUrls.competeList, requestParams);
                } else if (searchType == 1) {
                    requestParams.add(new BasicNameValuePair("queryString", keyword));
                    requestParams.add(new BasicNameValuePair("exclCompeteIds", ""));
                    api = ApiClient.postRequest(ApiUrls.competeQueryByKey, requestParams);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            return api;
        }

        @Override
        protected void onPreExecute() {
            loadingDialog = DialogManager.getInstance().showDialog(ProductCatalogueActivity.this);
        }

        protected void handleSearchResult(String result) {
            // The button label is set before the response is checked. After a keyword search it
            // reads "取消", so the next tap clears the input. After the full list it reads "搜索"
            // again.
            if (searchType == 1) {
                searchButton.setText("取消");
            } else {
                searchButton.setText("搜索");
            }
            if (SessionManager.getInstance().handleResponseCode(ProductCatalogueActivity.this, result)) {
                try {
                    // Parsed once as a JSONArray only to test for emptiness, then again with Gson
                    // to build the objects.
                    JSONArray array = new JSONArray(result);
                    if (array.length() != 0) {
                        Gson gson = new Gson();
                        List<Compete> competes = gson.fromJson(result, new TypeToken<List<Compete>>() {
                        }.getType());
                        // Appends to competeList, which startSearch cleared.
                        competeList.addAll(competes);
                        competeAdapter.notifyDataSetChanged();
                        competeLayout.setVisibility(View.VISIBLE);
                        errorLayout.setVisibility(View.GONE);
                        contentLayout.setVisibility(View.GONE);
                    } else {
                        // An empty array hides both lists and shows the no-data message.
                        errorText.setText(R.string.search_no_data);
                        contentLayout.setVisibility(View.GONE);
                        competeLayout.setVisibility(View.GONE);
                        errorLayout.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {

                    if (ProductCatalogueActivity.this.loadingDialog != null && ProductCatalogueActivity.this.loadingDialog.isShowing()) {
                        ProductCatalogueActivity.this.loadingDialog.dismiss();
                    }
                }
            } else if (ProductCatalogueActivity.this.loadingDialog != null && ProductCatalogueActivity.this.loadingDialog.isShowing()) {
                ProductCatalogueActivity.this.loadingDialog.dismiss();
            }
        }
    }
}
