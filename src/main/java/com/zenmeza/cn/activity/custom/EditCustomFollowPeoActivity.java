/*
 * Shows one customer's head image, name and a grid of follow users, all taken from a Custom passed
 * in the intent under "bean". onCreate reads the logged-in user and the Custom, and only when the
 * Custom is present does it fill the header, find the grid, choose whether the delete area shows
 * and attach a CustomFollowAdapter. A result for request code 1 replaces the held Custom and
 * rebuilds the adapter. finish then hands whichever Custom is held back to the caller.
 */
package com.zenmeza.cn.activity.custom;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenmeza.cn.R;
import com.zenmeza.cn.adapter.CustomFollowAdapter;
import com.zenmeza.cn.base.BaseActivity;
import com.zenmeza.cn.config.AppConstants;
import com.zenmeza.cn.database.UserLoginDao;
import com.zenmeza.cn.entity.Custom;
import com.zenmeza.cn.entity.User;
import com.zenmeza.cn.image.ImageLoaderHelper;
import com.zenmeza.cn.widget.MyGridView;

public class EditCustomFollowPeoActivity extends BaseActivity {
    MyGridView gridView;
    CustomFollowAdapter adapter;
    LinearLayout deleteLayout;
    LinearLayout contentLayout;
    /**
     * Replaced by a result for request code 1 and returned from finish, so the caller sees the
     * latest copy.
     */
    public Custom custom = null;
    private User currentUser = null;
    private boolean hasFlag = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_user_detail);
        initBackButton();
        Intent intent = this.getIntent();
        currentUser = UserLoginDao.getInstance(this).getUser();
        custom = (Custom) intent.getSerializableExtra("bean");
        // Stays false when the intent carries no "flag" extra.
        hasFlag = intent.getBooleanExtra("flag", hasFlag);
        deleteLayout = (LinearLayout) findViewById(R.id.group_delete_gv_layout);
        contentLayout = (LinearLayout) findViewById(R.id.linearLayout);
        if (custom != null) {
            ImageView imageView = (ImageView) findViewById(R.id.ic_userHead);
            String path = AppConstants.ApiUrlBuilder.buildApiUrl(custom.getMinPhoto());
            ImageLoaderHelper.loadHeadImage(this, path, imageView);
            TextView textView = (TextView) findViewById(R.id.user_name);
            textView.setText(custom.getUserName());
            // Must run before the adapter is set below, because it is where gridView is first
            // assigned.
            initViews();

            // The customer's id is turned into a string to compare with the current user's id. The
            // delete area shows for the user's own customer, or for any customer with at least one
            // follow user.
            if (String.valueOf(custom.getUserId()).equals(currentUser.getUserId())) {
                deleteLayout.setVisibility(View.VISIBLE);
            } else {
                if(custom!=null && custom.getFollowUser()!=null && custom.getFollowUser().size()>0){
                    deleteLayout.setVisibility(View.VISIBLE);
                }else {
                    deleteLayout.setVisibility(View.GONE);
                }
            }

            adapter = new CustomFollowAdapter(this, custom);
            gridView.setAdapter(adapter);
        }
    }

    private void initViews() {
        gridView = (MyGridView) findViewById(R.id.groupdetail_user_gv);
        contentLayout = (LinearLayout) findViewById(R.id.linearLayout);
        contentLayout.setFocusable(true);
        // The container takes initial focus, so no other view in the layout gets it on open.
        contentLayout.setFocusableInTouchMode(true);
        contentLayout.requestFocus();
    }

    @Override
    public void finish() {
        // Every finish, whatever path leads here, reports RESULT_OK with the held custom, which is
        // still null if none came in the intent.
        Intent intent = new Intent();
        intent.putExtra("bean",custom);
        setResult(RESULT_OK, intent);
        super.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        if (resultCode == RESULT_OK) {
            // A null "bean" in the result leaves the current custom and adapter untouched; the
            // local custom shadows the field until it is assigned.
            if (requestCode == 1) {
                Custom custom = (Custom) data.getSerializableExtra("bean");
                if (custom != null) {
                    this.custom = custom;
                    adapter = new CustomFollowAdapter(EditCustomFollowPeoActivity.this, custom);
                    gridView.setAdapter(adapter);
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
