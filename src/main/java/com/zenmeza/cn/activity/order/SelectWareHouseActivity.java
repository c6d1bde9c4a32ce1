/*
 * Lets the user pick one storehouse. onCreate binds views with ButterKnife, then initData loads
 * the list in the background when the network is available and shows the "暂无记录" text otherwise.
 * The response is parsed by Gson into Storehouse objects shown through SelecteAdapter. The adapter
 * checks the row whose id equals the "selectDate" extra. Tapping a row returns that Storehouse to
 * the caller under "bean" with RESULT_OK and closes the screen.
 */
package com.zenmeza.cn.activity.order;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnItemClick;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenmeza.cn.R;
import com.zenmeza.cn.upload.UserCache;
import com.zenmeza.cn.base.BaseActivity;
import com.zenmeza.cn.dialog.LoadingDialog;
import com.zenmeza.cn.entity.Storehouse;
import com.zenmeza.cn.net.ApiRequests;
import com.zenmeza.cn.net.SessionManager;
import com.zenmeza.cn.util.DialogManager;
import com.zenmeza.cn.util.NetworkUtil;
import com.zenmeza.cn.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Description:单选
 */
public class SelectWareHouseActivity extends BaseActivity {

	@Bind(R.id.listview) ListView listview;
	@Bind(R.id.empty) TextView empty;
	private SelecteAdapter adapter;
	private List<Storehouse> storehouses = null;
	/**
	 * The id of the storehouse to show as checked, taken from the intent extra "selectDate".
	 */
	private String selectDate;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_single_slection);
		initBackButton();
		// Must come after setContentView so the bound views exist, and before initData, which uses
		// empty.
		ButterKnife.bind(this);
		initData();
	}

	private void initData() {
		selectDate = this.getIntent().getStringExtra("selectDate");
		storehouses = new ArrayList<Storehouse>();
		setTitleText("选择出货仓库");
		if (NetworkUtil.getInstance().checkNetworkOrToast(this)) {
			// The current user's id is the only request parameter; ApiRequests.queryAfficheList
			// returns the raw response.
			new StorehouseLoadTask().execute(UserCache.getUser(context).getUserId());
		} else {
			empty.setVisibility(View.VISIBLE);
			empty.setText("暂无记录");
		}
	}
	
	@OnItemClick(R.id.listview)
	void onItemClick(int position) {
		// position indexes the activity's list, which after a load is the same list the adapter
		// shows. Before a load there is no adapter, so no row can be tapped.
		Storehouse storehouse = storehouses.get(position);
		adapter.selectItem(position);
		Intent intent = new Intent();
		// putExtra accepts this only because Storehouse is Serializable or Parcelable.
		intent.putExtra("bean", storehouse);
		setResult(RESULT_OK, intent);
		finish();
	}

    public class SelecteAdapter extends BaseAdapter {
    	/**
    	 * One flag per storehouse, in list order, built once in the constructor.
    	 */
    	List<Boolean> checkedStates;
    	
    	private Context context;//上下文对象
    	private List<Storehouse> storehouses;

		public SelecteAdapter(Context context, List<Storehouse> storehouses, String selectedId) {
    		super();
    		this.context = context;
    		this.storehouses = storehouses;
    		checkedStates = new ArrayList<Boolean>();
    		initChecked(storehouses, selectedId);
    	}
		
		/**
		 * For example, ids A, B, C with selectedId B give [false, true, false]. An id that matches
		 * nothing leaves every flag false.
		 */
		private void initChecked(List<Storehouse> storehouses, String selectedId){
			for(int i=0; i<storehouses.size(); i++){
				if(storehouses.get(i).getStorehouseId().equals(selectedId)){
					checkedStates.add(i, true);
				} else {
					checkedStates.add(i, false);
				}
			}
		}
		
		/**
		 * After the reset every flag is false, so the branch always sets which to true, leaving
		 * exactly one row checked.
		 */
		public void selectItem(int which) {
			for(int i=0; i<checkedStates.size(); i++){
				checkedStates.set(i, false);
			}
			if(checkedStates.get(which)){
				checkedStates.set(which, false);
			} else {
				checkedStates.set(which, true);
			}
			this.notifyDataSetChanged();
		}
		
        @Override
        public int getCount() {
            // A null list yields zero rows.
            return storehouses ==null?0:storehouses.size();
        }

        @Override
        public Object getItem(int position) {
            return getStorehouse(position);
        }

        public Storehouse getStorehouse(int position){
            return storehouses.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // Each inflated row gets one holder, stored as its tag, so recycled rows skip the
            // findViewById work.
            if(convertView==null){
                convertView = LayoutInflater.from(context).inflate(R.layout.layout_expand_muti_form_item, null);
                viewHolder=new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            }else {
                viewHolder= (ViewHolder) convertView.getTag();
            }
            viewHolder.tv_text.setText(storehouses.get(position).getStorehouseName());
            // Flags are set for every row, so a recycled row never keeps the previous row's check
            // state.
            if(checkedStates.size() > 0){
            	if(checkedStates.get(position)){
            		viewHolder.checkBox_muti.setChecked(true);
            	} else {
            		viewHolder.checkBox_muti.setChecked(false);
            	}
            }
            return convertView;
        }

		class ViewHolder {
			@Bind(R.id.checkBox_muti) CheckBox checkBox_muti;
			@Bind(R.id.tv_text) TextView tv_text;

			ViewHolder(View v) {
				ButterKnife.bind(this, v);
			}
		}
    }
	
	/**--------------- Task ---------------*/
	private class StorehouseLoadTask extends AsyncTask<String, Void, String> {

		/**
		 * Each task owns its dialog, which is shown in onPreExecute and closed when the result
		 * arrives.
		 */
		private LoadingDialog progressDialog = null;

		@Override
		protected String doInBackground(String... arg0) {
			return fetchStorehouses(arg0);
		}

		@Override
		protected void onPostExecute(String result) {
			showStorehouses(result);
		}
		
		protected String fetchStorehouses(String... params) {
			String result = ApiRequests.queryAfficheList(params[0]);
			return result;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = DialogManager.getInstance().showDialog(context);
		}

		protected void showStorehouses(String res) {
			// Closes the dialog first, so it goes away whatever the response holds.
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			boolean isOK = SessionManager.getInstance().handleResponseCode(context, res);
			if (isOK) {
				Gson gson = new Gson();
				java.lang.reflect.Type type = new TypeToken<List<Storehouse>>() {}.getType();
				// Expects a JSON array of storehouse objects. A null result shows the empty view
				// without setting its text.
				storehouses = gson.fromJson(res, type);
				if (storehouses != null) {
					// An absent or empty "selectDate" is passed as "", so the adapter never
					// receives null.
					adapter = new SelecteAdapter(context, storehouses, StringUtil.isNotEmpty(selectDate) ? selectDate : "");
					listview.setAdapter(adapter);
					empty.setVisibility(View.GONE);
					listview.setVisibility(View.VISIBLE);
				} else {
					empty.setVisibility(View.VISIBLE);
					listview.setVisibility(View.GONE);
				}				
			}

			super.onPostExecute(res);
		}

	}
	
}
