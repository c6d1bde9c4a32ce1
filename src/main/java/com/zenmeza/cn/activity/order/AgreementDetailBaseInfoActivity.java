/*
 * Shows a contract's basic details and offers an edit button. onCreate takes the serialized bean
 * from the Intent and, when it is present, hands it to an AgreementDetailFragment and sets the
 * edit button's visibility and click target. A posted AgreementBean replaces the held bean and
 * recomputes that visibility, with bus registration lasting from onCreate to onDestroy.
 */
package com.zenmeza.cn.activity.order;

import de.greenrobot.event.EventBus;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.View.OnClickListener;

import com.zenmeza.cn.R;
import com.zenmeza.cn.base.BaseActivity;
import com.zenmeza.cn.entity.AgreementBean;
import com.zenmeza.cn.fragment.AgreementDetailFragment;
import com.zenmeza.cn.util.Logger;

public class AgreementDetailBaseInfoActivity extends BaseActivity {

	AgreementBean agreement;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fragment_base);
		initBackButton();
		EventBus.getDefault().register(this);
		
		agreement = (AgreementBean) getIntent().getSerializableExtra("bean");
		// With no bean, no fragment is attached and the edit button keeps its layout default.
		if(agreement != null) {
			Bundle bundle = new Bundle();
			bundle.putSerializable("bean",agreement);
			FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
			AgreementDetailFragment fragment = new AgreementDetailFragment();
			fragment.setArguments(bundle);
			fragmentTransaction.replace(R.id.fagment_container, fragment);
			updateEditVisibility(agreement);
			findViewById(R.id.title_edit).setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(AgreementDetailBaseInfoActivity.this, EditAgreementActivity.class);
					intent.putExtra("beanDetail", agreement);
					intent.putExtra("flag", "2");//从合同详情进编辑合同页面
					startActivityForResult(intent, editRequestCode );
				}
			});
			// Commit the transaction
			fragmentTransaction.commit();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}
	
	public void onEventMainThread(AgreementBean bean) {
		Logger.logError("AgreementDetailBaseInfoActivity", "AgreementDetailBaseInfoActivity");
		// The edit click reads this field, so a posted bean is what the next edit opens with.
		agreement = bean;
		updateEditVisibility(agreement);
	}
	
	/**
	 * Request code passed when the edit screen is opened; nothing here changes it from 0.
	 */
	private int editRequestCode = 0;// 页面跳转标志
	
	public void updateEditVisibility(AgreementBean bean) {
		// The edit button is shown only when updateAuthority equals 1 and hidden for every other
		// value.
		if(1 == bean.getUpdateAuthority()) {//1：显示编辑按钮
			findViewById(R.id.title_edit).setVisibility(View.VISIBLE);
		}else {
			findViewById(R.id.title_edit).setVisibility(View.GONE);
		}
	}
}
