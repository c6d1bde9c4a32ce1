/*
 * Lets the user pick which optional contact fields to add and sends the choices back to the
 * activity that opened it. The starting intent carries one boolean per field under the keys
 * "type1" to "type9", and these seed the flag fields. onCreate hides the row of each field that is
 * already chosen and ticks its checkbox. onCheckedChanged keeps the flags in step with the
 * checkboxes, and the save button returns every flag in a result intent.
 */
package com.zenmeza.cn.activity.contact;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenmeza.cn.R;
import com.zenmeza.cn.base.BaseActivity;

/**
 * Serves as the checked-change listener for all ten checkboxes, so one switch on the view id
 * decides which flag to update.
 */
public class ContactAddMore extends BaseActivity implements CompoundButton.OnCheckedChangeListener{

	/**
	 * Rows for the nine optional fields; their visibility is set once in onCreate and not changed
	 * later.
	 */
	LinearLayout sexLayout,birthdayLayout,provinceLayout,addrLayout,
			microblogLayout,emailLayout,postcodeLayout,qqLayout,memoLayout;
	/**
	 * The phone checkbox has no row of its own, unlike the other nine.
	 */
	CheckBox phoneCheck,sexCheck,birthdayCheck,provinceCheck,addrCheck,
			microblogCheck,emailCheck,postcodeCheck,qqCheck,memoCheck;
	
	TextView saveView;
	/**
	 * Not read from the intent, so it starts false on every launch and only becomes true if the
	 * user ticks the phone box.
	 */
	boolean phoneSelected = false;
	boolean sexSelected = false;
	boolean birthdaySelected = false;
	boolean provinceSelected = false;
	boolean addrSelected = false;
	boolean microblogSelected = false;
	boolean emailSelected = false;
	boolean postcodeSelected = false;
	boolean qqSelected = false;
	boolean memoSelected = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contact_add_more_activity);
		initBackButton();
		
		// The caller's current choices; a key that is absent reads as false, so that field is
		// treated as not yet chosen.
		sexSelected = getIntent().getBooleanExtra("type1", false);
		birthdaySelected = getIntent().getBooleanExtra("type2", false);
		provinceSelected = getIntent().getBooleanExtra("type3", false);
		addrSelected = getIntent().getBooleanExtra("type4", false);
		microblogSelected = getIntent().getBooleanExtra("type5", false);
		emailSelected = getIntent().getBooleanExtra("type6", false);
		postcodeSelected = getIntent().getBooleanExtra("type7", false);
		qqSelected = getIntent().getBooleanExtra("type8", false);
		memoSelected = getIntent().getBooleanExtra("type9", false);
		
		saveView = (TextView) findViewById(R.id.add_save);
		
		sexLayout = (LinearLayout) findViewById(R.id.l_sex);
		birthdayLayout = (LinearLayout) findViewById(R.id.l_birthday);
		provinceLayout = (LinearLayout) findViewById(R.id.l_province);
		addrLayout = (LinearLayout) findViewById(R.id.l_addr);
		microblogLayout = (LinearLayout) findViewById(R.id.l_microblog);
		emailLayout = (LinearLayout) findViewById(R.id.l_email);
		postcodeLayout = (LinearLayout) findViewById(R.id.l_postcode);
		qqLayout = (LinearLayout) findViewById(R.id.l_qq);
		memoLayout = (LinearLayout) findViewById(R.id.l_memo);
		
		phoneCheck = (CheckBox) findViewById(R.id.cb_phone);
		sexCheck = (CheckBox) findViewById(R.id.cb_sex);
		birthdayCheck = (CheckBox) findViewById(R.id.cb_birthday);
		provinceCheck = (CheckBox) findViewById(R.id.cb_province);
		addrCheck = (CheckBox) findViewById(R.id.cb_addr);
		microblogCheck = (CheckBox) findViewById(R.id.cb_microblog);
		emailCheck = (CheckBox) findViewById(R.id.cb_email);
		postcodeCheck = (CheckBox) findViewById(R.id.cb_postcode);
		qqCheck = (CheckBox) findViewById(R.id.cb_qq);
		memoCheck = (CheckBox) findViewById(R.id.cb_memo);
		
		phoneCheck.setOnCheckedChangeListener(this);
		sexCheck.setOnCheckedChangeListener(this);
		birthdayCheck.setOnCheckedChangeListener(this);
		provinceCheck.setOnCheckedChangeListener(this);
		addrCheck.setOnCheckedChangeListener(this);
		microblogCheck.setOnCheckedChangeListener(this);
		emailCheck.setOnCheckedChangeListener(this);
		postcodeCheck.setOnCheckedChangeListener(this);
		qqCheck.setOnCheckedChangeListener(this);
		memoCheck.setOnCheckedChangeListener(this);
		
		// A chosen field's row is removed with GONE, so it takes no space, and an unchosen row
		// stays on screen; for example, passing "type3" as true hides the province row.
		if(!sexSelected){
			sexLayout.setVisibility(View.VISIBLE);
		}
		else{
			sexLayout.setVisibility(View.GONE);
		}
		
		if(!birthdaySelected){
			birthdayLayout.setVisibility(View.VISIBLE);
		}
		else{
			birthdayLayout.setVisibility(View.GONE);
		}
		
		if(!provinceSelected){
			provinceLayout.setVisibility(View.VISIBLE);
		}
		else{
			provinceLayout.setVisibility(View.GONE);
		}
		
		if(!addrSelected){
			addrLayout.setVisibility(View.VISIBLE);
		}
		else{
			addrLayout.setVisibility(View.GONE);
		}
		
		if(!microblogSelected){
			microblogLayout.setVisibility(View.VISIBLE);
		}
		else{
			microblogLayout.setVisibility(View.GONE);
		}
		
		if(!emailSelected){
			emailLayout.setVisibility(View.VISIBLE);
		}
		else{
			emailLayout.setVisibility(View.GONE);
		}
		
		if(!postcodeSelected){
			postcodeLayout.setVisibility(View.VISIBLE);
		}
		else{
			postcodeLayout.setVisibility(View.GONE);
		}
		
		if(!qqSelected){
			qqLayout.setVisibility(View.VISIBLE);
		}
		else{
			qqLayout.setVisibility(View.GONE);
		}
		
		if(!memoSelected){
			memoLayout.setVisibility(View.VISIBLE);
		}
		else{
			memoLayout.setVisibility(View.GONE);
		}
		
		sexCheck.setOnCheckedChangeListener(this);
		birthdayCheck.setOnCheckedChangeListener(this);
		provinceCheck.setOnCheckedChangeListener(this);
		addrCheck.setOnCheckedChangeListener(this);
		microblogCheck.setOnCheckedChangeListener(this);
		emailCheck.setOnCheckedChangeListener(this);
		postcodeCheck.setOnCheckedChangeListener(this);
		qqCheck.setOnCheckedChangeListener(this);
		memoCheck.setOnCheckedChangeListener(this);
		
		// Runs after the listeners are attached, but each flag already holds the value being set,
		// so any callback writes back the same value.
		sexCheck.setChecked(sexSelected);
		birthdayCheck.setChecked(birthdaySelected);
		provinceCheck.setChecked(provinceSelected);
		addrCheck.setChecked(addrSelected);
		microblogCheck.setChecked(microblogSelected);
		emailCheck.setChecked(emailSelected);
		postcodeCheck.setChecked(postcodeSelected);
		qqCheck.setChecked(qqSelected);
		memoCheck.setChecked(memoSelected);
		
		// Saving is the only path here that returns RESULT_OK with the flags; the activity closes
		// straight afterwards.
		saveView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				
				// The phone flag goes under the plain key "type", while the nine other flags reuse
				// the same "type1" to "type9" keys the caller sent, so the caller can read them
				// back the same way it wrote them.
				intent.putExtra("type", phoneSelected);
				intent.putExtra("type1", sexSelected);
				intent.putExtra("type2", birthdaySelected);
				intent.putExtra("type3", provinceSelected);
				intent.putExtra("type4", addrSelected);
				intent.putExtra("type5", microblogSelected);
				intent.putExtra("type5", microblogSelected);
				intent.putExtra("type6", emailSelected);
				intent.putExtra("type7", postcodeSelected);
				intent.putExtra("type8", qqSelected);
				intent.putExtra("type9", memoSelected);
				// The result must be set before finish() so that it reaches the caller.
				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}
	
	/**
	 * Only hands off to the base class, so no result is set here and the caller gets the
	 * activity's default cancelled result with no flags.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch(buttonView.getId()){
		case R.id.cb_phone:
			phoneSelected = isChecked;
			break;
		case R.id.cb_sex:
			sexSelected = isChecked;
			break;
		case R.id.cb_birthday:
			birthdaySelected = isChecked;
			break;
		case R.id.cb_province:
			provinceSelected = isChecked;
			break;
		case R.id.cb_addr:
			addrSelected = isChecked;
			break;
		case R.id.cb_microblog:
			microblogSelected = isChecked;
			break;
		case R.id.cb_email:
			emailSelected = isChecked;
			break;
		case R.id.cb_postcode:
			postcodeSelected = isChecked;
			break;
		case R.id.cb_qq:
			qqSelected = isChecked;
			break;
		case R.id.cb_memo:
			memoSelected = isChecked;
			break;
		default:break;
		}
	}

}
