/*
 * Lets the user pick recipients and returns them to the caller. onCreate reads the preselected
 * users and department IDs from the launching Intent, then shows the user-picking fragment in the
 * shared container. setUserSelected adds or removes single users in selectedUsers, which is also
 * passed to each new user fragment. The confirm button checks that list and, while the user
 * fragment is visible, finishes with it as the result; while the department fragment is visible it
 * posts an event on the default EventBus instead. Pressing back from any other fragment returns to
 * a freshly created user fragment.
 */
package com.zenmeza.cn.activity;

import de.greenrobot.event.EventBus;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.zenmeza.cn.R;
import com.zenmeza.cn.base.BaseActivity;
import com.zenmeza.cn.event.StageStatistic;
import com.zenmeza.cn.entity.User;
import com.zenmeza.cn.fragment.DepartSelectFragment2;
import com.zenmeza.cn.fragment.UserSelectFragment;
import com.zenmeza.cn.util.ToastUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class UserSelectActivity extends BaseActivity{
    UserSelectFragment userFragment;
    /**
     * Assigned only by showDepartFragment; the confirm button checks its visibility.
     */
    DepartSelectFragment2 departFragment;
    TextView  confirmButton;
    /**
     * Current selection: it starts as the caller's list or empty, is changed by setUserSelected,
     * and becomes the result's userList.
     */
    List<User> selectedUsers;
    /**
     * Department IDs from the caller, passed unchanged to each department fragment; null when the
     * extra is absent.
     */
    ArrayList<String> departIds;

    int signType = 0;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_user_select);
        initBackButton();
        Intent intent = getIntent();
        // Defaults to 0 when the caller sent no "sign" extra.
        signType = intent.getIntExtra("sign",0);
        selectedUsers = new ArrayList<>();
        // Replaces the empty list from the line above with the caller's "userList" when that
        // extra is present.
        List<User> passedUsers = (List<User>)intent.getSerializableExtra("userList");
        if (passedUsers != null) selectedUsers = passedUsers;
        departIds =intent.getStringArrayListExtra("departIdList");
        initConfirmButton();
        showUserFragment();
    }

    private void initConfirmButton() {
        confirmButton = (TextView)findViewById(R.id.group_user_select_btn);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (userFragment.isVisible()) {
                        // Each failed check only shows a toast and keeps the screen open.
                        if (selectedUsers == null || selectedUsers.size() <= 0){
                            ToastUtil.showShortToastNoGravity(UserSelectActivity.this,
                                    "没有选择用户, 请选择");
                        }else{
                            // Up to 100 users pass; 101 or more are rejected.
                            if(selectedUsers !=null && selectedUsers.size() > 100){
                                ToastUtil.showShortToastNoGravity(UserSelectActivity.this,
                                        "密令接收人数不能大于100人");
                            }else{
                                String users = "";
                                for (int i=0;i<selectedUsers.size();i++){
                                    String str = selectedUsers.get(i).getUserId() + ",";
                                    users+=str;
                                }
                                 // Drops the trailing comma. The earlier size check guarantees at
                                 // least one id, so the string is never empty here. For ids 7 and
                                 // 9 the loop builds "7,9," and this leaves "7,9".
                                 users = users.substring(0,users.length()-1);
                                Intent intent = new Intent();
                                Bundle bundle = new Bundle();
                                // The result carries type 1, the selected User list and the
                                // comma-joined ids.
                                bundle.putInt("type",1);
                                bundle.putSerializable("userList", (Serializable) selectedUsers);
                                bundle.putString("users",users);
                                intent.putExtras(bundle);
                                setResult(RESULT_OK,intent);
                                finish();
                        }
                    }

                } else if (departFragment.isVisible()) {
                    // let the department fragment handle the confirmation
                    EventBus.getDefault().post(new StageStatistic(44));
                }
            }
        });
    }

    public void showUserFragment() {
        setTitleText("选择用户");
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // A new fragment is made on each call, so it starts from the current selectedUsers and not
        // from any earlier fragment's state.
        userFragment = new UserSelectFragment();
        Bundle args = new Bundle();
        args.putSerializable("userList", (Serializable) selectedUsers);
        userFragment.setArguments(args);
        // The arguments are enter, exit, popEnter and popExit: the new fragment slides in with
        // left_translate_anim, and a popped one leaves with right_translate_anim.
        ft.setCustomAnimations(R.anim.left_translate_anim, R.anim.null_translate_anim,
                R.anim.null_translate_anim, R.anim.right_translate_anim);
        ft.replace(R.id.group_select_content, userFragment);
        // Each call pushes a back-stack entry, which onBackPressed pops before returning to the
        // user list.
        ft.addToBackStack(null);
        ft.commit();
    }

    public void showDepartFragment() {
        setTitleText("选择部门");
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        departFragment = new DepartSelectFragment2();
        Bundle args = new Bundle();
        args.putStringArrayList("departIdList", departIds);
        departFragment.setArguments(args);
        ft.setCustomAnimations(R.anim.left_translate_anim, R.anim.null_translate_anim,
                R.anim.null_translate_anim, R.anim.right_translate_anim);
        ft.replace(R.id.group_select_content, departFragment);
        ft.addToBackStack(null);
        ft.commit();
    }

    /**
     * Removal uses List.remove(Object), so it drops the first element equal to u under User.equals
     * and does nothing when none matches. Adding the same user twice keeps two entries.
     */
    public void setUserSelected(User u, boolean selected){
        if(selected) {
            selectedUsers.add(u);
        } else {
            selectedUsers.remove(u);
        }
    }

    @Override
    public void onBackPressed() {
        // Decides by the fragment now in the container, not by the depth of the back stack.
        Fragment f = getSupportFragmentManager().findFragmentById(R.id.group_select_content);
        if (f instanceof UserSelectFragment) {
            finish();
        } else {
            confirmButton.setVisibility(View.VISIBLE);
            // popBackStack is asynchronous; showUserFragment then replaces the container content
            // with a new user fragment.
            getSupportFragmentManager().popBackStack();
            showUserFragment();
        }
    }
}
