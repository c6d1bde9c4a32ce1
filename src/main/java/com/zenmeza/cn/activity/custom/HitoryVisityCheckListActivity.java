/*
 * Loads and lists the products recorded in one customer's stock check for a given date. onCreate
 * binds an adapter to the products list and starts ProductLoadTask only if the network check
 * passes. The task shows a loading dialog, posts the customer id, date and user id from the
 * intent, and on the UI thread dismisses the dialog. It then parses the JSON array reply into
 * Product objects, refreshes the list and puts the count in the title.
 */
package com.zenmeza.cn.activity.custom;

import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zenmeza.cn.R;
import com.zenmeza.cn.adapter.ProductOrderAdapter;
import com.zenmeza.cn.base.BaseActivity;
import com.zenmeza.cn.config.ApiUrls;
import com.zenmeza.cn.dialog.LoadingDialog;
import com.zenmeza.cn.entity.Product;
import com.zenmeza.cn.net.ApiClient;
import com.zenmeza.cn.net.SessionManager;
import com.zenmeza.cn.util.DialogManager;
import com.zenmeza.cn.util.NetworkUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 历史盘点列表
 */
public class HitoryVisityCheckListActivity extends BaseActivity {
    
    ProductOrderAdapter productAdapter;//产品适配器
    List<Product> products;//产品集合
    ListView productListView;//产品列表
    LoadingDialog loadingDialog;//加载动画控件
    LinearLayout contentLayout;
    LinearLayout errorLayout;	// 错误信息显示layout
    TextView errorText;			// 错误信息
    private String customId;
    /**
     * Sent to the server as the dateStr parameter.
     */
    private String outTime;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_see_history_stoking);
        initBackButton();
        products = new ArrayList<Product>();
        initViews();
    }

    /**
     * 初始化
     */
    private void initViews() {
    	customId = getIntent().getStringExtra("customId");
    	outTime = getIntent().getStringExtra("outTime");
    	productListView = (ListView)findViewById(R.id.product_content_lv);
    	errorLayout = (LinearLayout)findViewById(R.id.contact_content_error);
    	errorText = (TextView)findViewById(R.id.tv_error);
    	contentLayout = (LinearLayout)findViewById(R.id.contact_content);
    	setTitleText("历史盘点");
    	productAdapter = new ProductOrderAdapter(HitoryVisityCheckListActivity.this, products);
    	productListView.setAdapter(productAdapter);
    	// Without a network no request is made and the list stays empty.
    	if(NetworkUtil.getInstance().checkNetworkOrToast(HitoryVisityCheckListActivity.this)){
        	new ProductLoadTask().execute();
        }
    }
    
    /**
     * 查询历史盘点列表
     */
    private class ProductLoadTask extends AsyncTask<String, Void, String>{

		@Override
		protected String doInBackground(String... params) {
			String selectProductResult = requestProducts(params);
			return selectProductResult;
		}

		@Override
		protected void onPostExecute(String result) {
			showProducts(result);
		}
		
		protected String requestProducts(String... params) {
			String selectProductResult = null;
			try {
				List<NameValuePair> paramList=new ArrayList<NameValuePair>();  
	            NameValuePair param=new BasicNameValuePair("custId",customId);
	            NameValuePair param1=new BasicNameValuePair("dateStr",outTime);
	            // The user id is read from the intent at request time rather than stored in a
	            // field.
	            NameValuePair param2=new BasicNameValuePair("userId",getIntent().getStringExtra("userId"));
	            paramList.add(param);
	            paramList.add(param1);
	            paramList.add(param2);
	            // Any exception leaves the result null, which is then passed to showProducts.
	            selectProductResult = ApiClient.postRequest(ApiUrls.visitSummaryCustStoreList, paramList);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return selectProductResult;
		}
		
		@Override
		protected void onPreExecute() {
			loadingDialog = DialogManager.getInstance().showDialog(HitoryVisityCheckListActivity.this);
		}
		
		/**
		 * 加载所有产品库存的信息
		 * @param result
		 */
		protected void showProducts(String result){
			if(loadingDialog != null && loadingDialog.isShowing()){
				loadingDialog.dismiss();
			}
			// Cleared before parsing so each load replaces the previous rows rather than adding to
			// them.
			products.clear();
			try {
				if(SessionManager.getInstance().handleResponseCode(HitoryVisityCheckListActivity.this, result)){
					// 把json数据转化为javabean
					JSONArray jsonArray = new JSONArray(result);
					for(int i = 0; i < jsonArray.length(); i++){
						Product product = new Product();
						JSONObject object = new JSONObject(jsonArray.get(i).toString());
						// getString throws on a missing key. The loop then stops, the rows parsed
						// so far stay in products, and the title and adapter are not updated.
						product.setProId(object.getString("proId"));
						product.setMeasureId(object.getString("measureId"));
						product.setMeasureName(object.getString("measureName"));
						product.setModel(object.getString("model"));
						product.setPrice(object.getString("price"));
						// The server's "num" field becomes the product's input number.
						product.setInputNum(object.getString("num"));
						product.setSpecification(object.getString("specification"));
						product.setBarCode(object.getString("barCode"));
						product.setProName(object.getString("proName"));
						product.setCreateTime(object.getString("createtime"));
						products.add(product);
					}
					// The title shows the row count, e.g. three products give "历史盘点(3)".
					setTitleText("历史盘点("+products.size()+")");
					productAdapter.notifyDataSetChanged();
				} 
			} catch (Exception e) {
				e.printStackTrace();
			}			
		}
    	
    }
    
}
