/*
 * Shows the products attached to one business opportunity passed as "bean", fetched in a single
 * request with no paging. User pull-down is disabled, so loads start only from doPullRefreshing in
 * initListeners and in onResume, and onResume reloads only while the PRODUCT_CHECK_KEY pref is 0.
 * Tapping a row opens its detail screen. That screen's result updates or removes the row locally
 * and adjusts productCount. The add button sets the pref to 1 and opens the add screen. finish
 * returns productCount as "listNum".
 */
package com.zenmeza.cn.activity.business;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zenmeza.cn.R;
import com.zenmeza.cn.base.BaseActivity;
import com.zenmeza.cn.config.AppConstants;
import com.zenmeza.cn.entity.Business;
import com.zenmeza.cn.entity.ChanceProduct;
import com.zenmeza.cn.entity.MeasureName;
import com.zenmeza.cn.net.ApiRequests;
import com.zenmeza.cn.net.SessionManager;
import com.zenmeza.cn.pulltorefresh.PullToRefreshBase;
import com.zenmeza.cn.pulltorefresh.PullToRefreshListView;
import com.zenmeza.cn.util.AppPrefs;
import com.zenmeza.cn.util.NetworkUtil;
import com.zenmeza.cn.util.NumberFormatUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * 商机详情-商机产品
 */
public class BusinessManageProductActivity extends BaseActivity {
	
	private PullToRefreshListView refreshList;
	private ListView listView;
	private ProductAdapter adapter = null;
	
	private TextView errorText;
	/**
	 * Read directly by ProductAdapter, which holds no copy, so every change here must be followed
	 * by notifyDataSetChanged.
	 */
	private List<ChanceProduct> products = null;
    private Business business = null;
    
    /**
     * -1 means unknown, in which case finish sets no result; otherwise it is the count handed back
     * to the caller.
     */
    private int productCount = -1;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_businessmanage_product_list);
        initBackButton();
        products = new ArrayList<ChanceProduct>();
        if(getIntent().hasExtra("bean")) {
			business = (Business) getIntent().getSerializableExtra("bean");
		}
        initViews();
        initListeners();
    }
    
    private void initViews() {
    	errorText = (TextView) findViewById(R.id.bussniess_product_tv_error);
    	// With no user id on the opportunity, the add button is hidden.
    	if (TextUtils.isEmpty(business.getUserId())) {
    		findViewById(R.id.bussniess_product_save).setVisibility(View.GONE);
		}
    	refreshList = (PullToRefreshListView) findViewById(R.id.bussniess_product_list);
    	// Pull-down by the user is turned off; scroll-load is on, but its handler below is empty
    	// because one request returns every product.
    	refreshList.setPullRefreshEnabled(false);
    	refreshList.setPullLoadEnabled(false);
    	refreshList.setScrollLoadEnabled(true);
    	listView = refreshList.getRefreshableView();
    	setTitleText("商机产品("+business.getProductCounts()+")");
    	// The bean's product count must be a decimal integer string, or parseInt throws and
    	// onCreate fails.
    	productCount = Integer.parseInt(business.getProductCounts());
    }
    
    @Override
    public void finish() {
    	if(productCount != -1){
	    	Intent intent = new Intent();
	    	intent.putExtra("listNum", productCount);
	    	setResult(RESULT_OK, intent);
    	}
    	super.finish();
    }

    private void initListeners() {
    	// The activity itself handles this click in onClick.
    	findViewById(R.id.bussniess_product_save).setOnClickListener(this);
    	refreshList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
    		@Override
    		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
    			if (NetworkUtil.getInstance().checkNetworkOrToast(BusinessManageProductActivity.this)) {
    				new ProductLoadTask().execute();
    			} else {
    				refreshList.setVisibility(View.GONE);
    				errorText.setText(R.string.net_error);
    				setTitleText("商机产品(0)");
    				errorText.setVisibility(View.VISIBLE);
    			}
    		}

    		@Override
    		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
    			
    		}
    	});
    	listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if(products != null && products.size() > 0) {
					Intent intent = new Intent(BusinessManageProductActivity.this,BusinessManageProductDetailActivity.class);
					intent.putExtra("bean", business);
					// The position travels to the detail screen and back, so the result can name
					// which row to replace or drop.
					intent.putExtra("position", position);
					intent.putExtra("product", adapter.getProduct(position));
					startActivityForResult(intent, 0);
				}
			}
		});
    	refreshList.doPullRefreshing(true, 500);
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    	// Reloads on each resume while the pref is 0; onClick sets it to 1 before opening the add
    	// screen, which skips the reload on return.
    	if (AppPrefs.getLongValue(this,AppConstants.PRODUCT_CHECK_KEY)==0) {
			refreshList.doPullRefreshing(true, 500);
		} 
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	if(resultCode == RESULT_OK){
    		if (0 == requestCode) {
    			ChanceProduct product = (ChanceProduct)data.getSerializableExtra("chanceProduct");
    			String flag = data.getStringExtra("flag");
    			// -1 is the default when no position comes back; together with the size check it
    			// skips any row outside the list.
    			int position = data.getIntExtra("position", -1);
    			if(products.size() > position && position != -1){
    				// Flag "update" replaces the row with the returned product; any other flag
    				// removes it.
    				if("update".equals(flag)){
    					products.set(position, product);
    				}else{
    					products.remove(position);
    				}
    			}
    			AppPrefs.saveLongValue(this,AppConstants.LIST_PAGE_NO_KEY, 1);
				AppPrefs.saveLongValue(this,AppConstants.LIST_COUNT_KEY, products.size());
				// The count drops by one unless the flag is "update", whether or not a row was
				// removed: with 5 products, a removal shows 4 and an update keeps 5.
				productCount = "update".equals(flag) ? productCount : productCount - 1;
		    	setTitleText("商机产品("+ productCount+")");
				adapter.notifyDataSetChanged();
			}else if (1 == requestCode) {
				// Returning from the add screen only bumps the count; the list itself is not
				// reloaded here.
				productCount = productCount + 1;
			}
    	}
    }
    @Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.bussniess_product_save:
			AppPrefs.saveLongValue(this,AppConstants.PRODUCT_CHECK_KEY, 1);
			Intent intent = new Intent(BusinessManageProductActivity.this,AddBusinessProductActivity.class);
			intent.putExtra("bean", business);
			startActivityForResult(intent, 1);
			break;
		}
	}
	
	public class ProductLoadTask extends AsyncTask<String, Void, List<ChanceProduct>> {

    	@Override
    	protected void onPostExecute(List<ChanceProduct> result) {
    		showProducts(result);
    	}

    	@Override
    	protected List<ChanceProduct> doInBackground(String... params) {
    		return loadProducts(params);
    	}

    	protected List<ChanceProduct> loadProducts(String... params) {
    		List<ChanceProduct> objArr = null;
    		try {
    			objArr = new ArrayList<ChanceProduct>();
    			ChanceProduct product = null;
    			// The response is a JSON array holding every product of this opportunity.
    			String result = ApiRequests.queryChanceStatus(userId, String.valueOf(business.getChanceId()));
    			if (SessionManager.getInstance().handleResponseCode(BusinessManageProductActivity.this, result)) {
    				JSONArray ja = new JSONArray(result);
    				for(int i = 0;i < ja.length(); i++){
    					// Each product gets a MeasureName built from its old measure id, name and
    					// product id, inserted at the front of its own measure list.
    					product = new Gson().fromJson(ja.getJSONObject(i).toString(), ChanceProduct.class);
	    				MeasureName measureName = new MeasureName();
						measureName.setMeasureId(product.getOldProMeasure()+"");
						measureName.setMeasureName(product.getOldProMeasureName());
						measureName.setProId(product.getProId()+"");
						product.getMeasureNames().add(0, measureName);
						objArr.add(product);
    				}
    				
    			}
    		} catch (Exception e) {
    			e.printStackTrace();
    		}
    		return objArr;
    	}

    	protected void showProducts(List<ChanceProduct> productList) {
    		try {
    			if (productList != null) {
    				// Each load replaces the whole list, and the title and count then follow its
    				// size rather than the bean's count.
    				products.clear();
    				products.addAll(productList);
    				if (adapter == null) {
    					adapter = new ProductAdapter(BusinessManageProductActivity.this);
    					listView.setAdapter(adapter);
    				} else {
    					adapter.notifyDataSetChanged();
    				}
    				setTitleText("商机产品("+products.size()+")");
    				productCount = products.size();
    			}
    		} catch (Exception e) {
    			e.printStackTrace();
    		} finally {
    			AppPrefs.saveLongValue(BusinessManageProductActivity.this,AppConstants.LIST_PAGE_NO_KEY, 1);
    			AppPrefs.saveLongValue(BusinessManageProductActivity.this,AppConstants.LIST_COUNT_KEY, products.size());
    			refreshList.onPullDownRefreshComplete();
    			refreshList.onPullUpRefreshComplete();
    			// There is never another page, so the scroll-load footer is always marked as
    			// finished.
    			refreshList.setHasMoreData(false);
    		}
    	}
    }
	
	private class ProductAdapter extends BaseAdapter {
		private Context context;

		public ProductAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			return products.size();
		}

		@Override
		public Object getItem(int position) {
			return getProduct(position);
		}
		
		public ChanceProduct getProduct(int position){
			return products.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A row is inflated only when none is recycled; its four text views are cached in a
			// ViewHolder tag and reused on later calls.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.item_business_product, null);
				ViewHolder holder = new ViewHolder();
				holder.nameText = (TextView)convertView.findViewById(R.id.item_business_product_name);
				holder.countText = (TextView)convertView.findViewById(R.id.item_business_product_shuliang);
				holder.priceText = (TextView)convertView.findViewById(R.id.item_business_product_jiage);
				holder.totalText = (TextView)convertView.findViewById(R.id.item_business_product_total);
				convertView.setTag(holder);
			}
			ViewHolder holder = (ViewHolder) convertView.getTag();
			ChanceProduct product = products.get(position);
			holder.nameText.setText(product.getProName());
			// The quantity is shown as the count followed by the final measure name, and the price
			// as the final price, "元/" and that same measure name.
			holder.countText.setText(product.getProCount()+product.getFinalProMeasureName());
			holder.priceText.setText(product.getFinalProPrice()+"元/"+product.getFinalProMeasureName());
			// The money string is parsed as a double before currency formatting, so a non-numeric
			// value throws here.
			holder.totalText.setText(NumberFormatUtils.formatCurrency(Double.parseDouble(product.getMoney())));
			return convertView;
		}

		private class ViewHolder {
            TextView nameText;
            TextView countText;
            TextView priceText;
            TextView totalText;
        }

	}
}
