/*
 * Shows one business opportunity's owner and its joint followers in a grid, taking the Business
 * from the "bean" extra. The delete area is shown when the current user owns the opportunity or it
 * has at least one follower. Every finish, including back, hands the current business back with
 * RESULT_OK. A result for request code 1 replaces that business and rebuilds the grid and the
 * count.
 */
package com.zenmeza.cn.activity.business;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenmeza.cn.R;
import com.zenmeza.cn.adapter.FollowPeopleAdapter;
import com.zenmeza.cn.config.AppConstants;
import com.zenmeza.cn.base.BaseActivity;
import com.zenmeza.cn.entity.Business;
import com.zenmeza.cn.image.ImageLoaderHelper;
import com.zenmeza.cn.widget.MyGridView;

public class EditFollowPeoActivity extends BaseActivity {

    public Business business = null;
    private TextView followCountText;
    MyGridView followGrid;
    private boolean editable = false;
    LinearLayout deleteLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_business_user_detail);
        initBackButton();

        Intent intent = getIntent();
        business = (Business) intent.getSerializableExtra("bean");
        // editable stays false when the "flag" extra is absent.
        editable = intent.getBooleanExtra("flag", editable);
        deleteLayout = (LinearLayout) findViewById(R.id.group_delete_gv_layout);
        LinearLayout charge = (LinearLayout) findViewById(R.id.layout_charge);
        if (business != null) {
            // With no owner id the owner row is hidden; otherwise its avatar and name are filled
            // in.
            if (TextUtils.isEmpty(business.getUserId())) {
                charge.setVisibility(View.GONE);
            } else {
                ImageLoaderHelper.loadHeadImage(this, AppConstants.ApiUrlBuilder.buildApiUrl(business.getMinIcon()), (ImageView) findViewById(R.id.ic_userHead));
                TextView nameText = (TextView) findViewById(R.id.user_name);
                nameText.setText(business.getUserName());
            }
            // Must run before updateFollowCount and the adapter setup, which use the views it
            // looks up.
            initViews();
			// String.valueOf turns a null owner id into "null", so comparing it with the inherited
			// userId cannot throw.
			if (String.valueOf(business.getUserId()).equals(userId)) {
				deleteLayout.setVisibility(View.VISIBLE);
			}
			else if(business.getFollowUser()!=null && business.getFollowUser().size()>0)
			{
				deleteLayout.setVisibility(View.VISIBLE);
			}
			else
			{
				deleteLayout.setVisibility(View.GONE);
			}
            updateFollowCount();

            adapter = new FollowPeopleAdapter(this, business);
            followGrid.setAdapter(adapter);
        }

	}
    public void updateFollowCount() {
        // A null follower list counts as 0; business and followCountText must already be set.
        int count = business.getFollowUser() == null ? 0 : business.getFollowUser().size();

        followCountText.setText("联合跟进人(" + count + ")");
    }

    FollowPeopleAdapter adapter;

    private void initViews()
    {
    	followGrid = (MyGridView) findViewById(R.id.groupdetail_user_gv);
        followCountText = (TextView) findViewById(R.id.text_people);
        focusLayout = (LinearLayout) findViewById(R.id.linearLayout);
        // The container takes focus at start, so no other view in the layout holds it.
        focusLayout.setFocusable(true);
        focusLayout.setFocusableInTouchMode(true);
        focusLayout.requestFocus();
    }

    LinearLayout focusLayout;
    @Override
    public void finish() {
    	// Overriding finish rather than onBackPressed makes every exit return the possibly updated
    	// business.
    	Intent mIntent = new Intent();
        mIntent.putExtra("bean", business);
        setResult(RESULT_OK, mIntent);
        super.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK && requestCode == 1) {
            Business newBusiness = (Business) data.getSerializableExtra("bean");
            if (newBusiness != null) {
                // A new adapter is built because the old one was created around the previous
                // Business object.
                business = newBusiness;

                adapter = new FollowPeopleAdapter(EditFollowPeoActivity.this,newBusiness);
                followGrid.setAdapter(adapter);

                updateFollowCount();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

}
