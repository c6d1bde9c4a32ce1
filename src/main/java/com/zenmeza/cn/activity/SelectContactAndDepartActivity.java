/*
 * Lets the user pick colleagues on one tab and departments on the other, and hands both picks back
 * to the caller as an activity result. onCreate seeds selectedUsers and selectedDeparts from the
 * "userList" and "departList" extras, and initViews passes those lists to the two fragments as
 * "checkList" arguments. It also links a two-page ViewPager with a RadioGroup so that swiping and
 * tapping stay in step. The public add, remove, set and clear methods change the two lists in
 * place. Save returns whichever lists are non-empty inside a Bundle under "bundleObj".
 */
package com.zenmeza.cn.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.zenmeza.cn.R;
import com.zenmeza.cn.adapter.FragmentListPagerAdapter;
import com.zenmeza.cn.base.BaseActivity;
import com.zenmeza.cn.entity.Depart;
import com.zenmeza.cn.entity.User;
import com.zenmeza.cn.fragment.DepartSelectFragment;
import com.zenmeza.cn.fragment.SelectContactFragment;
import com.zenmeza.cn.interfaces.OnMyOrderCallBack;
import com.zenmeza.cn.util.NetworkUtil;
import com.zenmeza.cn.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class SelectContactAndDepartActivity extends BaseActivity implements
        RadioGroup.OnCheckedChangeListener, OnMyOrderCallBack {

    private ViewPager pager = null;
    private RadioGroup radioGroup = null;
    private Button saveButton;
    private String title;
    /**
     * Order matters: index 0 is the contact page and index 1 the department page, matching
     * btn1/btn2 in onCheckedChanged and the positions in PageChangeListener.
     */
    private ArrayList<Fragment> fragments = new ArrayList();
    /**
     * The list handed to the contact fragment as its "checkList" argument, and what save returns
     * under "userList".
     */
    ArrayList<User> selectedUsers = new ArrayList();
    ArrayList<Depart> selectedDeparts = new ArrayList();

    private RadioButton contactRadio;

    private RadioButton departRadio;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_contact_depart);
        initBackButton();
        Intent i = getIntent();
        // A missing extra gives null, and an empty list is skipped, so in both cases the selection
        // starts empty.
        ArrayList<User> arrayList = (ArrayList<User>) i.getSerializableExtra("userList");
        if(arrayList != null && arrayList.size() > 0){
            selectedUsers.addAll(arrayList);
        }
        ArrayList<Depart> arrayDepart = (ArrayList<Depart>) i.getSerializableExtra("departList");
        if(arrayDepart!=null && arrayDepart.size()>0){
            selectedDeparts.addAll(arrayDepart);
        }
        title = i.getStringExtra("title");
        if(!TextUtils.isEmpty(title)){
            setTitleText(title);
        }
        initViews();
    }

    void initViews() {
        radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
        saveButton = (Button) findViewById(R.id.tv_save);
        saveButton.setOnClickListener(this);
        radioGroup.setOnCheckedChangeListener(this);
        contactRadio = (RadioButton) findViewById(R.id.btn1);
        departRadio = (RadioButton) findViewById(R.id.btn2);
        pager = (ViewPager) findViewById(R.id.pager);
        
        Intent i = getIntent();
        // Forwarded only to the department fragment; the contact fragment never receives it.
        final String departtype = i.getStringExtra("departtype");
        NetworkUtil networkUtil = NetworkUtil.getInstance();
        // Without a network nothing is built, so the fragments list stays empty and the pager gets
        // no adapter.
        if(networkUtil.checkNetworkOrToast(this)){
            SelectContactFragment selectContactFragment = new SelectContactFragment();
            DepartSelectFragment departSelectFragment = new DepartSelectFragment();
            Bundle bundle = new Bundle();
            bundle.putSerializable("checkList", selectedUsers);
            Bundle bundle1 = new Bundle();
            bundle1.putSerializable("checkList", selectedDeparts);
            bundle1.putString("departtype", departtype);
            selectContactFragment.setArguments(bundle);
            departSelectFragment.setArguments(bundle1);
            fragments.add(selectContactFragment);
            fragments.add(departSelectFragment);
            pager.setAdapter(new FragmentListPagerAdapter(getSupportFragmentManager(), fragments));
            pager.setOnPageChangeListener(new PageChangeListener());
            // With only two pages, a limit of one keeps both fragments alive while either is
            // shown.
            pager.setOffscreenPageLimit(1);
            pager.setCurrentItem(0);
        }

        
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int vId = v.getId();
        if(vId == R.id.tv_save){
            // At least one user or one department is required; otherwise a toast is shown and the
            // activity stays open.
            if(selectedUsers.size()<=0 && selectedDeparts.size() <= 0){
                ToastUtil.showShortToastNoGravity(this, "请选择用户或者部门");
            }else {
                Bundle bundle = new Bundle();
                // Only non-empty lists are written, so the caller finds a missing key rather than
                // an empty list. For example, two users and no departments give a Bundle with just
                // "userList".
                if(selectedUsers!=null && selectedUsers.size()>0){
                    bundle.putSerializable("userList", selectedUsers);
                }
                if(selectedDeparts!=null&&selectedDeparts.size()>0){
                    bundle.putSerializable("departList", selectedDeparts);
                }
                Intent data = new Intent();
                data.putExtra("bundleObj", bundle);
                this.setResult(RESULT_OK, data);
                this.finish();
            }
        }
    }

    /**
     * Mirrors swipes onto the radio tabs. performClick checks the matching RadioButton, which
     * fires onCheckedChanged and points the pager at the page it is already on.
     */
    private class PageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageSelected(int position) {
            if (position == 0) {
                contactRadio.performClick();
            } else if (position == 1) {
                departRadio.performClick();
            }
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // btn1 shows page 0 and btn2 shows page 1; any other id is ignored.
        switch (checkedId) {
            case R.id.btn1:
                pager.setCurrentItem(0);
                break;
            case R.id.btn2:
                pager.setCurrentItem(1);
                break;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                bundle.getInt("result_type");
            }
        }

        super.onNewIntent(intent);
    }

    /**
     * Relabels a tab. "1" puts type on the contact tab and "2" puts it on the department tab; any
     * other name, including null, restores both default labels.
     */
    @Override
    public void onArticleSelected(String name, String type) {
        if (name != null && name.equals("1")) {
            contactRadio.setText(type);
        } else if (name != null && name.equals("2")) {
            departRadio.setText(type);
        } else {
            contactRadio.setText("选同事");
            departRadio.setText("选部门");
        }
    }

    public void addUser(User user) {
        selectedUsers.add(user);
    }

    /**
     * Removes only the first user whose id equals id, so duplicates after it stay. A null id
     * matches nothing and leaves the list unchanged.
     */
    public void removeUserById(String id){
        for(int i=0;i<selectedUsers.size();i++){
            User user = selectedUsers.get(i);
            if(user.getUserId().equals(id)){
                selectedUsers.remove(i);
                break;
            }
        }
    }
    public void addDepart(Depart depart) {
        selectedDeparts.add(depart);
    }
    /**
     * Replaces the contents but keeps the same list object. A null argument throws only after the
     * list has already been cleared.
     */
    public void setDeparts(List<Depart> departs) {
        selectedDeparts.clear();
        selectedDeparts.addAll(departs);
    }
    public void clearDeparts(){
        selectedDeparts.clear();
    }
    /**
     * Same first-match removal as removeUserById, keyed on Depart.getId().
     */
    public void removeDepartById(String id){
        for(int i=0;i<selectedDeparts.size();i++){
            Depart depart = selectedDeparts.get(i);
            if(depart.getId().equals(id)){
                selectedDeparts.remove(i);
                break;
            }
        }
    }

}
