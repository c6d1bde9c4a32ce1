/*
 * Dialog listing SysdictList entries in a ListView under a settable title. After the dialog is
 * shown, setSysdictList builds a fresh SysdictAdapter2 and binds it, and setItemListener hands the
 * item listener to that adapter, so it must follow setSysdictList.
 */
package com.zenmeza.cn.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import com.zenmeza.cn.R;
import com.zenmeza.cn.adapter.SysdictAdapter2;
import com.zenmeza.cn.entity.SysdictList;

import java.util.List;

public class ProductSearchDialog extends Dialog{
	Context context;
	ListView listView;
	TextView titleView;
	/**
	 * Null until setSysdictList runs. Each call creates a new adapter, so setItemListener has to
	 * be called again after it.
	 */
	private SysdictAdapter2 adapter;
	public ProductSearchDialog(Context context, int theme) {
		super(context,theme );
		this.context = context;
	}
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.widget_companyproduct);
		getWindow().setLayout(android.view.ViewGroup.LayoutParams.FILL_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		initViews();
	}
	
	private void initViews(){
		listView = (ListView) findViewById(R.id.product_search_dialog_lv);
		titleView = (TextView) findViewById(R.id.product_search_dialog_title);
	}
	
	public void setItemListener(SysdictAdapter2.OnSysdictClickListener listener){
		adapter.setListener(listener);
	}
	
	public void setSysdictList(List<SysdictList> list){
		adapter = new SysdictAdapter2(context, list);
		listView.setAdapter(adapter);
	}
	
	public void setTitleText(String titleText){
		titleView.setText(titleText);
	}
}
