/*
 * Lets a user count a customer's stock of products and send the counts to the server. Products
 * reach the list in two ways: a keyword search through SearchTask, or a barcode scan through
 * CaptureActivity and then ScanQueryTask. Both tasks parse the JSON reply into Product objects,
 * drop any whose proId is already listed, and show the rest in a reused result dialog. Picking a
 * product opens StocktakingProductDialog, whose Done button adds or replaces the product in the
 * shared products list behind the adapter. Saving sends every listed product through SubmitTask;
 * on success the customer's store count is raised, returned as the activity result and posted on
 * EventBus before the screen closes.
 */
package com.zenmeza.cn.activity.custom;

import de.greenrobot.event.EventBus;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;

import com.zenmeza.cn.R;
import com.zenmeza.cn.adapter.ProductStocktakingAdapter;
import com.zenmeza.cn.base.BaseActivity;
import com.zenmeza.cn.config.ApiUrls;
import com.zenmeza.cn.database.UserLoginDao;
import com.zenmeza.cn.dialog.LoadingDialog;
import com.zenmeza.cn.dialog.MeasureNameDialog;
import com.zenmeza.cn.dialog.ProductSearchResultDialog;
import com.zenmeza.cn.dialog.StocktakingProductDialog;
import com.zenmeza.cn.dialog.VisitSummaryHintDialog;
import com.zenmeza.cn.entity.Custom;
import com.zenmeza.cn.entity.MeasureName;
import com.zenmeza.cn.entity.Product;
import com.zenmeza.cn.entity.User;
import com.zenmeza.cn.net.ApiRequests;
import com.zenmeza.cn.net.SessionManager;
import com.zenmeza.cn.util.DialogManager;
import com.zenmeza.cn.util.NetworkUtil;
import com.zenmeza.cn.util.ToastUtil;
import com.zenmeza.cn.util.WebViewHelper;
import com.zenmeza.cn.zxing.CaptureActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CustomStocktakingActivity extends BaseActivity {

    /**
     * Barcode text returned by the scanner in onActivityResult, kept only until it is handed to
     * ScanQueryTask.
     */
    private String scanResult = null;

    /**
     * Customer id read from the "bean" extra and sent as the last argument of the save request.
     */
    private String custId;

    private EditText searchInput = null;

    private Button searchButton = null;

    private ListView listView = null;

    /**
     * Customer passed in by the caller; after a successful save its store count is raised and it
     * is sent back in the result intent.
     */
    private Custom custom = null;

    /**
     * Same list instance the adapter wraps, so it must be changed in place (set, add, clear)
     * followed by notifyDataSetChanged; replacing the reference would leave the adapter showing
     * the old list.
     */
    List<Product> products;

    /**
     * Holds the launching intent at first, then a new intent carrying the updated customer once a
     * save succeeds.
     */
    private Intent resultIntent = null;

    private User user = null;

    /**
     * Created on first use and reused, so each showExitDialog call only reconfigures and shows it.
     */
    private VisitSummaryHintDialog exitDialog = null;

    private Button saveButton;

    ProductStocktakingAdapter adapter;

    /**
     * Created lazily and reused by both the keyword search and the barcode scan paths.
     */
    ProductSearchResultDialog searchDialog;

    ImageButton scanButton;

    /**
     * Each task's onPreExecute stores its dialog here, so this field refers to the one shown most
     * recently.
     */
    LoadingDialog loadingDialog;

    /**
     * Count shown in the result dialog title; both query tasks set it just before calling
     * showSearchResult.
     */
    int resultCount;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stocktaking);
        initBackButton();
        // The list must exist before initViews, because the adapter is built around this instance.
        products = new ArrayList<>();

        initViews();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int viewId = v.getId();
        if (viewId == R.id.btn_scan) {
            Intent intent = new Intent(this, CaptureActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // Request code 1 is the only one onActivityResult acts on.
            startActivityForResult(intent, 1);
        } else if (v == saveButton) {
            submitStocktaking();
        } else if (v == searchButton) {
            String keyWord = searchInput.getText().toString();
            // An empty box starts no search.
            if (keyWord != null && keyWord.length() > 0) {
                if (NetworkUtil.getInstance().checkNetworkOrToast(this)) {
                    new SearchTask().execute(keyWord);
                } else {
                    ToastUtil.showShortToastNoGravity(this, getString(R.string.net_error));
                }
            }
        }

    }

    private void initViews() {
        user = UserLoginDao.getInstance(this).getUser();
        resultIntent = getIntent();
        // The caller must pass a Custom under "bean"; the next line reads from it at once.
        custom = (Custom) resultIntent.getSerializableExtra("bean");
        custId = custom.getCustId();
        custom.getCompId();

        searchButton = (Button) findViewById(R.id.btn_search);
        searchButton.setOnClickListener(this);
        saveButton = (Button) findViewById(R.id.save_order);
        saveButton.setOnClickListener(this);
        scanButton = (ImageButton) findViewById(R.id.btn_scan);

        listView = (ListView) findViewById(R.id.lv_order_list);

        searchInput = (EditText) findViewById(R.id.search_product);

        adapter = new ProductStocktakingAdapter(this, products);

        listView.setAdapter(adapter);

        // Swaps the two buttons as the user types: any text shows the search button and hides the
        // scanner, and an empty box brings the scanner back.
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String keyWord = searchInput.getText().toString();
                if (keyWord.length() > 0) {
                    scanButton.setVisibility(View.INVISIBLE);
                    searchButton.setVisibility(View.VISIBLE);
                } else {
                    scanButton.setVisibility(View.VISIBLE);
                    searchButton.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Passing the row position makes the Done button replace this entry instead of appending a
        // copy.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> a, View v, int position, long id) {
                Product p = (Product) adapter.getItem(position);
                showProductDialog(position, p);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled scans and other request codes are ignored; an empty barcode starts no query.
        if (resultCode == RESULT_OK) {
            if (requestCode == 1) {
                Bundle extras = data.getExtras();
                scanResult = extras.getString("result");
                if (scanResult != null && scanResult.length() > 0) {
                    // The user id and barcode arrive in ScanQueryTask as params[0] and params[1].
                    new ScanQueryTask().execute(user.getUserId(), scanResult);
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The listener is set again on each call, so a tap always acts on the latest result. For the
     * title, if the server sends 30 rows and 5 are already listed, resultCount is 25 and the title
     * shows 25. If the server sends 50 rows, the title says only the first 50 are shown, even when
     * some rows were filtered out.
     */
    private void showSearchResult(List<Product> products) {
        if (searchDialog == null) {
            searchDialog = new ProductSearchResultDialog(CustomStocktakingActivity.this, R.style.popup_dialog_style);
        }
        Window window = searchDialog.getWindow();
        window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        WindowManager manager = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        window.setWindowManager(manager, null, null);
        searchDialog.setCanceledOnTouchOutside(true);
        window.setWindowAnimations(R.style.ContactAnimationPreview);
        searchDialog.show();
        String title;
        if (resultCount >= 50) {
            title = "搜索结果(数据量过大, 只显示前50条)";
        } else {
            title = "搜索结果(" + resultCount + ")";
        }
        searchDialog.setTitleText(title);
        searchDialog.setProducts(products);
        searchDialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Product p = (Product) ((ListView) parent).getItemAtPosition(position);
                // -1 marks a product that is not yet listed, so Done appends it.
                showProductDialog(-1, p);
                searchDialog.dismiss();
            }
        });
    }

    /**
     * A new dialog is built on every call. Its listeners capture this product object, so a unit
     * picked here changes the product's original measure fields, and submitStocktaking sends those
     * as measureId.
     */
    private void showProductDialog(final int position, final Product product) {
        final StocktakingProductDialog dialog = new StocktakingProductDialog(CustomStocktakingActivity.this, R.style.popup_dialog_style);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER);
        WindowManager manager = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        window.setWindowManager(manager, null, null);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        dialog.setProduct(product);
        showSoftKeyboard();

        dialog.setClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.dialog_report_measure_name:
                        final MeasureNameDialog measureDialog = new MeasureNameDialog(CustomStocktakingActivity.this, R.style.popup_dialog_style);
                        Window window = measureDialog.getWindow();
                        WindowManager manager = (WindowManager) CustomStocktakingActivity.this.getSystemService(Context.WINDOW_SERVICE);
                        window.setGravity(Gravity.BOTTOM);
                        window.setWindowManager(manager, null, null);
                        measureDialog.setCanceledOnTouchOutside(true);
                        window.setWindowAnimations(R.style.ContactAnimationPreview);
                        measureDialog.show();
                        measureDialog.setTitleText("请选择计量单位");
                        // buildMeasureNames puts the product's own unit first, so entry 0 is its
                        // default unit.
                        measureDialog.setMeasureNames(product.getMeasureNames());
                        measureDialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> a, View v, int which, long id) {
                                // `which` indexes the same list passed to setMeasureNames just
                                // above.
                                MeasureName measureName = product.getMeasureNames().get(which);
                                dialog.setMeasureName(measureName);
                                product.setOrigMeasureId(measureName.getMeasureId());
                                product.setOrigMeasureName(measureName.getMeasureName());
                                measureDialog.dismiss();
                            }
                        });
                        break;
                    case R.id.dialog_report_done:
                        // Done checks the count first. An empty or non-numeric value shows a toast
                        // and breaks out early, which leaves the dialog open for a correction.
                        String num = dialog.getInputNum();
                        if (num == null || "".equals(num)) {
                            ToastUtil.showToast(CustomStocktakingActivity.this, "请输入销售数量");
                            break;
                        } else {
                            if (!WebViewHelper.isNumber(num)) {
                                ToastUtil.showShortToastNoGravity(CustomStocktakingActivity.this, "您输入的销售数量不合法");
                                break;
                            }
                            // Takes the product as the dialog holds it, with the entered count,
                            // and stores it at its row or at the end.
                            Product p = dialog.getProduct();
                            if (position >= 0) {
                                products.set(position, p);
                            } else {
                                products.add(p);
                            }
                            adapter.notifyDataSetChanged();
                        }

                        // Reached only after a valid count, so the dialog closes only once the
                        // entry is saved in the list.
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        break;
                    case R.id.dialog_report_cancel:
                        dialog.dismiss();
                        break;
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        handleBack();
    }

    /**
     * Asks for confirmation only while the list holds entries, because leaving would drop counts
     * that have not been saved. With no adapter or an empty list the screen simply closes.
     */
    public void handleBack() {
        int count = adapter == null ? 0 : adapter.getCount();
        if (adapter != null && count > 0) {
            showExitDialog();
        } else {
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A repeat count of 0 means a held back key acts once; returning true consumes the key so
        // the default back handling does not also run.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            handleBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void showExitDialog() {
        if (exitDialog == null)
            exitDialog = new VisitSummaryHintDialog(CustomStocktakingActivity.this, R.style.popup_dialog_style);
        Window window = exitDialog.getWindow();
        window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        WindowManager manager = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        window.setWindowManager(manager, null, null);
        exitDialog.setCanceledOnTouchOutside(true);
        window.setWindowAnimations(R.style.ContactAnimationPreview);
        exitDialog.show();

        // dialog_call confirms leaving and closes the screen; dialog_cancle just hides the prompt.
        exitDialog.setClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.dialog_call:
                        exitDialog.dismiss();
                        CustomStocktakingActivity.this.finish();
                        break;
                    case R.id.dialog_cancle:
                        exitDialog.dismiss();
                        break;
                }
            }
        });
    }

    /**
     * Keyword search. An I/O failure leaves the result null, and onPostExecute hands that to
     * handleResponseCode, which decides whether any parsing happens.
     */
    private class SearchTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            loadingDialog = DialogManager.getInstance().showDialog(CustomStocktakingActivity.this);
        }

        @Override
        protected String doInBackground(String... params) {
            String result = null;
            try {
                result = ApiRequests.searchByKeyword(ApiUrls.productQueryLimitByKey, user.getUserId(), params[0]);
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            // Map of the proIds already in the list; it keeps search results from offering a
            // product that has already been counted.
            Map<String, Product> currentProducts = new HashMap<>();
            for (int i = 0; i < products.size(); i++) {
                currentProducts.put(products.get(i).getProId(), products.get(i));
            }
            try {
                if (SessionManager.getInstance().handleResponseCode(CustomStocktakingActivity.this, result)) {
                    List<Product> list = new ArrayList<>();
                    JSONArray jsonArray = new JSONArray(result);
                    JSONObject obj;
                    for (int i = 0; i < jsonArray.length(); i++) {
                        Product p = new Product();
                        // Each array element is turned back into text and parsed again as its own
                        // object.
                        obj = new JSONObject(jsonArray.get(i).toString());
                        p.setProId(obj.getString("proId"));
                        p.setMeasureId(obj.getString("measureId"));
                        p.setMeasureName(obj.getString("measureName"));
                        p.setModel(obj.getString("model"));
                        p.setInventory(obj.getString("inventory"));
                        p.setPrice(obj.getString("price"));
                        p.setImgPath(obj.getString("imgPath"));
                        p.setShowinventory(obj.getString("showinventory"));
                        p.setSpecification(obj.getString("specification"));
                        // The proId, measureId and measureName that buildMeasureNames reads must
                        // already be set, so this call has to come after those setters.
                        p.setMeasureNames(buildMeasureNames(obj.getJSONArray("measureNames"), p));
                        p.setProName(obj.getString("proName"));
                        // The original measure starts as the product's own unit; picking another
                        // unit in the dialog overwrites these two fields.
                        p.setOrigMeasureId(p.getMeasureId());
                        p.setOrigMeasureName(p.getMeasureName());

                        if (currentProducts.get(p.getProId()) == null) {
                            list.add(p);
                        }
                    }

                    // The cap is checked against the raw reply length, before already-listed
                    // products are removed.
                    if (jsonArray.length() >= 50) {
                        resultCount = 50;
                    } else {
                        resultCount = list.size();
                    }
                    showSearchResult(list);
                }
            } catch (JSONException e1) {
                e1.printStackTrace();
            } finally {
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            }
        }
    }

    /**
     * Barcode lookup, parsed and filtered the same way as SearchTask. When handleResponseCode
     * rejects the reply, it shows a product-not-found toast instead of results. The loading dialog
     * is hidden before the results appear and checked again at the end; the isShowing guard makes
     * the second dismiss harmless.
     */
    private class ScanQueryTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            loadingDialog = DialogManager.getInstance().showDialog(CustomStocktakingActivity.this);
        }

        @Override
        protected String doInBackground(String... params) {
            String result = ApiRequests.queryGoodsByBarCode(params[0], params[1]);
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            Map<String, Product> currentProducts = new HashMap<>();
            for (int i = 0; i < products.size(); i++) {
                currentProducts.put(products.get(i).getProId(), products.get(i));
            }
            try {
                if (SessionManager.getInstance().handleResponseCode(CustomStocktakingActivity.this, result)) {
                    List<Product> list = new ArrayList<>();
                    JSONArray jsonArray = new JSONArray(result);
                    JSONObject obj;
                    for (int i = 0; i < jsonArray.length(); i++) {
                        Product p = new Product();
                        obj = new JSONObject(jsonArray.get(i).toString());
                        p.setProId(obj.getString("proId"));
                        p.setMeasureId(obj.getString("measureId"));
                        p.setMeasureName(obj.getString("measureName"));
                        p.setModel(obj.getString("model"));
                        p.setInventory(obj.getString("inventory"));
                        p.setPrice(obj.getString("price"));
                        p.setImgPath(obj.getString("imgPath"));
                        p.setShowinventory(obj.getString("showinventory"));
                        p.setSpecification(obj.getString("specification"));
                        p.setMeasureNames(buildMeasureNames(obj.getJSONArray("measureNames"), p));
                        p.setProName(obj.getString("proName"));
                        p.setOrigMeasureId(p.getMeasureId());
                        p.setOrigMeasureName(p.getMeasureName());

                        if (currentProducts.get(p.getProId()) == null) {
                            list.add(p);
                        }
                    }

                    if (jsonArray.length() >= 50) {
                        resultCount = 50;
                    } else {
                        resultCount = list.size();
                    }

                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    showSearchResult(list);
                } else {
                    ToastUtil.showShortToastNoGravity(CustomStocktakingActivity.this, "查询产品不存在, 请确认");
                }
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        }
    }

    /**
     * Requires at least one listed product and a user id; otherwise it shows a toast asking the
     * user to count stock first. Each product becomes one object with proId, the entered num, the
     * original measure id and the user's compId. For example, two listed products give a
     * custStoreJson array of two objects.
     */
    private void submitStocktaking() {
        try {
            if (products != null && products.size() > 0 && userId != null) {
                JSONArray jsonArray = new JSONArray();
                for (int i = 0; i < products.size(); i++) {
                    JSONObject productJson = new JSONObject();
                    productJson.put("proId", products.get(i).getProId());
                    productJson.put("num", products.get(i).getInputNum());
                    productJson.put("measureId", products.get(i).getOrigMeasureId());
                    productJson.put("compId", user.getCompId());
                    jsonArray.put(productJson);
                }
                JSONObject resultJson = new JSONObject();
                resultJson.put("custStoreJson", jsonArray);
                String param = resultJson.toString();
                // Argument order (url, payload, user id, customer id) matches params[0] to
                // params[3] in SubmitTask.
                new SubmitTask().execute(ApiUrls.custStoreSave, param, userId, custId);
            } else {
                ToastUtil.showLongToast(CustomStocktakingActivity.this, "请先盘点产品库存");
            }

        } catch (JSONException e) {
            e.printStackTrace();
            ToastUtil.showShortToastNoGravity(CustomStocktakingActivity.this, "库存盘点提交异常, 请重新尝试");
        }
    }

    /**
     * Any exception during the request leaves the result null, and handleResponseCode then decides
     * what the user sees.
     */
    private class SubmitTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            loadingDialog = DialogManager.getInstance().showDialog(CustomStocktakingActivity.this);
        }

        @Override
        protected String doInBackground(String... params) {
            String result = null;
            try {
                result = ApiRequests.saveCustomerStore(params[0], params[1], params[2], params[3]);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            // The reply is expected to carry a boolean "result" and a "msg" text; the message is
            // shown whether the save worked or not.
            if (SessionManager.getInstance().handleResponseCode(CustomStocktakingActivity.this, result)) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    boolean b = jsonObject.getBoolean("result");
                    String msg = jsonObject.getString("msg");
                    ToastUtil.showLongToast(CustomStocktakingActivity.this, msg);
                    if (b) {
                        // Clearing the list first means a later back press finds nothing unsaved
                        // and does not prompt.
                        products.clear();
                        adapter.notifyDataSetChanged();
                        resultIntent = new Intent();
                        // Raises the customer's store count by one, for example from 3 to 4,
                        // before it is returned to the caller.
                        custom.setStoreNum(custom.getStoreNum() + 1);
                        resultIntent.putExtra("bean", custom);
                        resultIntent.putExtra("userId", userId);
                        setResult(RESULT_OK, resultIntent);
                        // Posts the updated customer so other EventBus subscribers can refresh it.
                        EventBus.getDefault().post(custom);
                        finish();
                    }
                    // When the server reports failure the screen stays open, so the entered counts
                    // are kept.
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * Builds the unit choices for one product. The first entry is the product's current unit and
     * has no conversion value; the server's units follow in order, so two server entries give a
     * list of three. The product's proId, measureId and measureName must be set before this is
     * called.
     */
    private List<MeasureName> buildMeasureNames(
            JSONArray jsonArray, Product product) throws JSONException {
        List<MeasureName> list = new ArrayList<>();
        // 需要把当前计量单位加进去
        MeasureName defName = new MeasureName();
        defName.setMeasureId(product.getMeasureId());
        defName.setMeasureName(product.getMeasureName());
        defName.setProId(product.getProId());
        list.add(defName);
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject json = jsonArray.getJSONObject(i);
            MeasureName measureName = new MeasureName();
            measureName.setBaseMeasureConvert(json.getString("baseMeasureConvert"));
            measureName.setMeasureId(json.getString("measureId"));
            measureName.setMeasureName(json.getString("measureName"));
            measureName.setProId(json.getString("proId"));
            list.add(measureName);
        }

        return list;
    }
}
