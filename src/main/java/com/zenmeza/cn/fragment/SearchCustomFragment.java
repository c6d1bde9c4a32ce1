/*
 * Runs a customer search filter form. The user types a name and address, picks a date range in a
 * popup, and chooses customer types, values, follow-up users and an industry in separate
 * activities. Those results come back through onActivityResult and are shown as removable tags.
 * Pressing OK gathers everything into a SearchParams, joining the selected ids with commas, and
 * posts it on the default EventBus. StageStatistic events drive the rest: 47 wipes the form and
 * the saved search, and 48 rebuilds the form from a search saved as JSON in AppPrefs under the
 * integer "flag" from the fragment arguments, so arguments must be supplied.
 */
package com.zenmeza.cn.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zenmeza.cn.R;
import com.zenmeza.cn.activity.custom.AddCustomFollowPeoActivity;
import com.zenmeza.cn.activity.custom.SelectCustomTypeActivity;
import com.zenmeza.cn.activity.custom.SelectCustomValueActivity;
import com.zenmeza.cn.activity.custom.source.CustomIndustrySelectionActivity;
import com.zenmeza.cn.base.BaseFragment;
import com.zenmeza.cn.entity.Custom;
import com.zenmeza.cn.entity.CustomTypeAndRank;
import com.zenmeza.cn.entity.CustomValueBean;
import com.zenmeza.cn.event.StageStatistic;
import com.zenmeza.cn.timehandler.picker.DateTimePickerPopup;
import com.zenmeza.cn.util.AppPrefs;
import com.zenmeza.cn.util.DateUtils;
import com.zenmeza.cn.util.JsonUtils;
import com.zenmeza.cn.util.KeyboardUtils;
import com.zenmeza.cn.util.Logger;
import com.zenmeza.cn.util.StringUtil;
import com.zenmeza.cn.util.ToastUtil;
import com.zenmeza.cn.widget.TagCloudView;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SearchCustomFragment extends BaseFragment {
    @Bind(R.id.custom_name_et)
    EditText customNameEt;

    @Bind(R.id.tag_custom_types)
    TagCloudView tagCustomTypes;

    @Bind(R.id.cus_address_et)
    EditText cusAddressEt;

    /**
     * tvArrow1 to tvArrow4 belong to the type, value, follow-user and industry rows. Each shows
     * the hint 全部 while its selection is empty and an empty hint once tags are drawn.
     */
    @Bind(R.id.tv_arrow1)
    TextView tvArrow1;

    @Bind(R.id.tv_arrow2)
    TextView tvArrow2;

    @Bind(R.id.tv_arrow3)
    TextView tvArrow3;
    @Bind(R.id.tv_arrow4)
    TextView tvArrow4;

    @Bind(R.id.tag_custom_values)
    TagCloudView tagCustomValues;

    @Bind(R.id.tag_follows)
    TagCloudView tagFollows;

    @Bind(R.id.tag_industys)
    TagCloudView tagIndustys;

    @Bind(R.id.start_time)
    TextView startTime;

    @Bind(R.id.end_time)
    TextView endTime;

    /**
     * These lists hold the selected beans in tag order, and a tag position indexes straight into
     * them, so each list must stay in step with its tag cloud. onActivityResult and restoreParams
     * replace them wholesale, so a reference taken earlier may go stale.
     */
    private List<CustomTypeAndRank> customTypes = new ArrayList<>();
    private List<CustomValueBean> customValues = new ArrayList<CustomValueBean>();

    /**
     * custom is used only as the holder of the selected follow-up users through getFollowUser().
     * It is recreated in onCreateView and replaced by the bean the follow-user picker returns.
     */
    private Custom custom;
    /**
     * These strings keep the last values gathered by search() or set by the pickers and
     * restoreParams. Every check goes through TextUtils.isEmpty, so null and "" both mean not set.
     */
    private String industry = ""; //行业
    private String customName = "";
    private String customAddress = "";
    private String startDate = "";
    private String endDate = "";
    private String customTypeStr = "";
    private String customValueStr = "";
    private String followUserStr = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration spans onCreate to onDestroy rather than the view's lifetime, so events can
        // arrive while the views are unbound. The handlers guard on customNameEt for that reason.
        EventBus.getDefault().register(this);
    }

    /**
     * EventBus calls this on the main thread, so views may be touched directly. Counts other than
     * 47 and 48 are ignored.
     */
    public void onEventMainThread(StageStatistic event) {
        if (47 == event.getCount()) {
            // The saved search is blanked even when the view is gone, so a later 48 finds nothing
            // to restore.
            AppPrefs.setCustomSearchType(mContext, getArguments().getInt("flag"), "");
            if (customNameEt != null)
                clearFilters();
        } else if (48 == event.getCount()) {
            // Reads the JSON saved under this fragment's flag. A search is applied only when it
            // parses to a non-null object and the views are bound.
            SearchParams params = JsonUtils.fromJson(AppPrefs.getCustomSearchType(mContext,
                    getArguments().getInt("flag")), SearchParams.class);
            if (params != null && customNameEt != null) {
                restoreParams(params);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Leaving the fragment discards the saved search for this flag.
        AppPrefs.setCustomSearchType(mContext, getArguments().getInt("flag"), "");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_custom_search, null);
        // A fresh Custom on each view creation means follow-user selections do not survive a view
        // rebuild, while customTypes and customValues do.
        custom = new Custom();
        // This must run before any method touches a bound field. Before it, and after
        // onDestroyView, those fields are null.
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.unbind(this);
    }

    /**
     * The name and address fields are always emptied. The type and value lists are cleared in
     * place, so a SearchParams posted earlier that holds the same list objects is emptied too.
     */
    public void clearFilters() {
        customNameEt.setText("");
        if (!TextUtils.isEmpty(customName))
            customName = "";
        if (customTypes != null) {
            customTypes.clear();
            tagCustomTypes.setTags(null);
            tvArrow1.setHint("全部");
        }
        if (customValues != null) {
            customValues.clear();
            tagCustomValues.setTags(null);
            tvArrow2.setHint("全部");
        }
        // Follow users are cleared inside the current Custom. If that list is null, the tag cloud
        // and hint are left as they are.
        if (custom != null && custom.getFollowUser() != null) {
            custom.getFollowUser().clear();
            tagFollows.setTags(null);
            tvArrow3.setHint("全部");
        }
        cusAddressEt.setText("");
        if (!TextUtils.isEmpty(customAddress))
            customAddress = "";
        // The industry tag, hint and both dates are reset only when a value was set. With nothing
        // set, their views are taken to be blank already.
        if (!TextUtils.isEmpty(industry)) {
            industry = "";
            tagIndustys.setTags(null);
            tvArrow4.setHint("全部");
        }
        if (!TextUtils.isEmpty(startDate)) {
            startTime.setText("");
            startDate = "";
        }
        if (!TextUtils.isEmpty(endDate)) {
            endTime.setText("");
            endDate = "";
        }
    }

    /**
     * The four text values are read fresh from the views, so edits made after the last search
     * count. The date views are filled only by the pickers and restoreParams.
     */
    public void search() {
        customName = customNameEt.getText().toString().trim();
        customAddress = cusAddressEt.getText().toString().trim();
        startDate = startTime.getText().toString().trim();
        endDate = endTime.getText().toString().trim();

        // Each loop appends an id followed by a comma; for example, type keys 3 and 7 give "3,7,",
        // and that string goes through StringUtil.removeLastChar. With nothing selected the
        // builder stays empty and "" is passed on. Values use getCustValueId and follow users use
        // getUserId in the same pattern below.
        StringBuilder sb = new StringBuilder();
        if (customTypes != null && customTypes.size() > 0) {
            for (int i = 0; i < customTypes.size(); i++) {
                sb.append(customTypes.get(i).getKey()).append(",");
            }
        }
        customTypeStr = sb.toString().trim();
        customTypeStr = StringUtil.removeLastChar(customTypeStr);

        StringBuilder sb2 = new StringBuilder();
        if (customValues != null && customValues.size() > 0) {
            for (int i = 0; i < customValues.size(); i++) {
                sb2.append(customValues.get(i).getCustValueId()).append(",");
            }
        }
        customValueStr = sb2.toString().trim();
        customValueStr = StringUtil.removeLastChar(customValueStr);

        StringBuilder sb3 = new StringBuilder();
        if (custom != null && custom.getFollowUser() != null && custom.getFollowUser().size() > 0) {
            for (int i = 0; i < custom.getFollowUser().size(); i++) {
                sb3.append(custom.getFollowUser().get(i).getUserId()).append(",");
            }
        }
        followUserStr = sb3.toString().trim();
        followUserStr = StringUtil.removeLastChar(followUserStr);
        // The params carry this fragment's flag, the same key used for the saved search in
        // AppPrefs.
        SearchParams params = new SearchParams(getArguments().getInt("flag"));
        params.mCustomName = customName;
        params.mCustomAddress = customAddress;
        params.mCustomTypeStr = customTypeStr;
        params.mCustomValueStr = customValueStr;
        params.mStartTime = startDate;
        params.mEndTime = endDate;
        params.mCustomFollowUserStr = followUserStr;
        params.mIndustry = industry;
        // Besides the joined strings, the selected objects themselves go out by reference so the
        // form can be rebuilt from them. Later in-place edits such as tag taps or clearFilters
        // change what the posted params hold.
        params.mCustom = custom;
        params.mCustomTypes = customTypes;
        params.mSelectedValueList = customValues;
        EventBus.getDefault().post(params);
    }

    public void restoreParams(SearchParams params) {
        // Clearing first removes tags and hints left from the current form. The saved objects then
        // become the fragment's own state.
        clearFilters();
        customName = params.mCustomName;
        customAddress = params.mCustomAddress;
        custom = params.mCustom;
        customTypes = params.mCustomTypes;
        customValues = params.mSelectedValueList;
        industry = params.mIndustry;
        startDate = params.mStartTime;
        endDate = params.mEndTime;
        // Each view is filled only when its value is non-empty, and each tag cloud only when its
        // selection has entries. Empty parts of the saved search stay cleared.
        if (!TextUtils.isEmpty(customName))
            customNameEt.setText(customName);
        if (!TextUtils.isEmpty(customAddress))
            cusAddressEt.setText(customAddress);
        if (!TextUtils.isEmpty(startDate))
            startTime.setText(startDate);
        if (!TextUtils.isEmpty(endDate))
            endTime.setText(endDate);
        if (!TextUtils.isEmpty(industry))
            refreshIndustryTags();
        if (customTypes != null && customTypes.size() > 0)
            refreshTypeTags();
        if (customValues != null && customValues.size() > 0)
            refreshValueTags();
        if (custom != null && custom.getFollowUser() != null && custom.getFollowUser().size() > 0)
            refreshFollowTags();
    }

    /**
     * All twelve bound ids arrive here. An id with no case, such as title, does nothing. Request
     * codes 10 to 13 used below must match the cases in onActivityResult.
     */
    @OnClick({R.id.title, R.id.cus_type_layout, R.id.back, R.id.follow_layout,
            R.id.end_time, R.id.bt_ok, R.id.cus_value_layout, R.id.start_time, R.id.bt_clear,
            R.id.industry_layout, R.id.custom_name_layout, R.id.custom_address_layout})
    @Override
    public void onClick(View view) {
        Intent intent;
        switch (view.getId()) {
            case R.id.back: // 返回
                // Back does not navigate by itself. It only posts StageStatistic 46 for a
                // subscriber to act on.
                EventBus.getDefault().post(new StageStatistic(46, "商机客户联系人等多功能搜索 侧滑 返回 事件"));
                break;
            case R.id.start_time: // 开始时间
                // The name field's window token is used only to reach this window's soft keyboard
                // so it does not cover the picker.
                hideKeyboard(customNameEt.getWindowToken());
                // The picker opens on the current startDate, which is empty when none is set. Both
                // pickers use "yyyy-MM-dd", the format dates are stored and shown in.
                DateTimePickerPopup.create(mContext).withDate(startDate, "yyyy-MM-dd")
                        .open("yyyy-MM-dd", new DateTimePickerPopup.DateTimeListener() {
                            @Override
                            public void onDateTimeSelected(String year, String month, String date, String time) {
                                // A new start date is checked only when an end date exists.
                                // isValidDateRange gets the end date first and the candidate start
                                // second, the same order the end picker uses. A rejected date
                                // keeps the previous value and text.
                                if (!TextUtils.isEmpty(endDate) && !DateUtils.isValidDateRange(endDate, date)) {
                                    ToastUtil.showToast("开始时间不能大于结束时间");
                                } else {
                                    startDate = date;
                                    startTime.setText(date);
                                }
                            }
                        });
                break;
            case R.id.end_time: // 结束时间
                hideKeyboard(customNameEt.getWindowToken());
                DateTimePickerPopup.create(mContext).withDate(endDate, "yyyy-MM-dd")
                        .open("yyyy-MM-dd", new DateTimePickerPopup.DateTimeListener() {
                            @Override
                            public void onDateTimeSelected(String year, String month, String date, String time) {
                                // This mirrors the start check, with the candidate end first and
                                // the stored start second.
                                if (!TextUtils.isEmpty(startDate) && !DateUtils.isValidDateRange(date, startDate)) {
                                    ToastUtil.showToast("开始时间不能大于结束时间");
                                } else {
                                    endDate = date;
                                    endTime.setText(date);
                                }
                            }
                        });
                break;
            case R.id.bt_ok: // 确定
                search();
                break;
            case R.id.industry_layout: //行业
                intent = new Intent(mContext, CustomIndustrySelectionActivity.class);
                intent.putExtra("title", "行业选择");
                startActivityForResult(intent, 13);
                break;
            case R.id.bt_clear: // 清空
                clearFilters();
                break;
            case R.id.custom_name_layout://客户名称
                // The name and address rows only bring up the keyboard for their own field.
                KeyboardUtils.showKeyboard(customNameEt);
                break;
            case R.id.custom_address_layout://客户地址
                KeyboardUtils.showKeyboard(cusAddressEt);
                break;
            case R.id.follow_layout://客户跟进人
                intent = new Intent(mContext, AddCustomFollowPeoActivity.class);
                // The follow-user picker receives select_type "0", a maxValue of 5 and the current
                // Custom. The bean it returns replaces custom in onActivityResult.
                intent.putExtra("select_type", "0");
                intent.putExtra("maxValue", 5);
                intent.putExtra("bean", custom);
                startActivityForResult(intent, 12);
                break;
            case R.id.cus_type_layout:  //客户类型
                intent = new Intent(mContext, SelectCustomTypeActivity.class);
                // Each list is passed only when non-null. The Serializable cast relies on the list
                // implementation being serializable, as ArrayList is.
                if (customTypes != null)
                    intent.putExtra("bean", (Serializable) customTypes);
                startActivityForResult(intent, 10);
                break;
            case R.id.cus_value_layout: // 客户价值
                intent = new Intent(mContext, SelectCustomValueActivity.class);
                if (customValues != null)
                    intent.putExtra("bean", (Serializable) customValues);
                startActivityForResult(intent, 11);
                break;
        }
    }

    /**
     * 隐藏键盘
     */
    private void hideKeyboard(IBinder token) {
        // getWindowToken is null when the field is not attached to a window, and then hiding is
        // skipped.
        if (token != null) {
            InputMethodManager im = (InputMethodManager) mContext.getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            // HIDE_NOT_ALWAYS leaves a keyboard that was forced open.
            im.hideSoftInputFromWindow(token,
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker leaves the previous selection untouched.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case 10:
                // Each result replaces the field with a new object from the extras and redraws
                // only its own tag cloud. The casts are unchecked, so a list of the wrong bean
                // type fails only when it is read.
                customTypes = (ArrayList<CustomTypeAndRank>) data.
                        getSerializableExtra("CustomTypes");
                refreshTypeTags();
                break;
            case 11:
                customValues = (List<CustomValueBean>) data.getSerializableExtra("CustomValues");
                refreshValueTags();
                break;
            case 12:
                custom = (Custom) data.getSerializableExtra("bean");
                refreshFollowTags();
                break;
            case 13:
                // With an empty "recordType", refreshIndustryTags draws nothing and the earlier
                // tag stays.
                industry = data.getStringExtra("recordType");
                refreshIndustryTags();
                break;
        }
    }

    /**
     * Industry is a single value, so the cloud holds at most one tag. Tapping it empties both the
     * tag list and industry and puts back the 全部 hint.
     */
    private void refreshIndustryTags() {
        final List<String> tags = new ArrayList<>();
        if (!TextUtils.isEmpty(industry)) {
            tags.add(industry);
            tagIndustys.setTags(tags);
            tvArrow4.setHint("");
            tagIndustys.setOnTagClickListener(new TagCloudView.OnTagClickListener() {
                @Override
                public void onTagClick(int position) {
                    tags.remove(position);
                    industry = "";
                    tagIndustys.setTags(tags);
                    if (TextUtils.isEmpty(industry))
                        tvArrow4.setHint("全部");
                }
            });
        }
    }

    /**
     * tags and finalTags are the same list. It holds user names in follow-list order, so a tap
     * position also indexes the matching user in custom's list. Each refresh replaces the
     * tag-click listener.
     */
    private void refreshFollowTags() {
        List<String> tags = new ArrayList<>();
        final List<String> finalTags = tags;
        Logger.logError(TAG, "" + custom.getFollowUser().size());
        if (custom.getFollowUser() != null) {
            for (int i = 0; i < custom.getFollowUser().size(); i++) {
                tags.add(custom.getFollowUser().get(i).getUserName());
            }
            tagFollows.setTags(tags);
            tvArrow3.setHint("");
            // For example, with users A, B and C, tapping position 1 leaves A and C in both lists
            // and redraws the cloud. The hint returns to 全部 only once the last user is removed.
            tagFollows.setOnTagClickListener(new TagCloudView.OnTagClickListener() {
                @Override
                public void onTagClick(int position) {
                    finalTags.remove(position);
                    custom.getFollowUser().remove(position);
                    tagFollows.setTags(finalTags);
                    if (custom.getFollowUser() != null && custom.getFollowUser().size() == 0) {
                        tvArrow3.setHint("全部");
                    }
                }
            });
            // The hint was cleared above, so an empty returned list has to restore 全部 here.
            if (custom.getFollowUser() != null && custom.getFollowUser().size() == 0) {
                tvArrow3.setHint("全部");
            }
        }
    }

    /**
     * Same pattern as follow users, using value names. A tap removes the bean from customValues in
     * place.
     */
    private void refreshValueTags() {
        List<String> tags = new ArrayList<>();
        final List<String> finalTags = tags;
        if (customValues != null) {
            for (int i = 0; i < customValues.size(); i++) {
                tags.add(customValues.get(i).getCustValueName());
            }
            tagCustomValues.setTags(tags);
            tvArrow2.setHint("");
            tagCustomValues.setOnTagClickListener(new TagCloudView.OnTagClickListener() {
                @Override
                public void onTagClick(int position) {
                    finalTags.remove(position);
                    customValues.remove(position);
                    tagCustomValues.setTags(finalTags);
                    if (customValues != null && customValues.size() == 0) {
                        tvArrow2.setHint("全部");
                    }
                }
            });
            if (customValues != null && customValues.size() == 0) {
                tvArrow2.setHint("全部");
            }
        }
    }

    /**
     * Same pattern again, using each type's getText as the tag and removing from customTypes in
     * place.
     */
    private void refreshTypeTags() {
        List<String> tags = new ArrayList<>();
        final List<String> finalTags = tags;
        if(customTypes!=null){
            for (int i = 0; i < customTypes.size(); i++) {
                tags.add(customTypes.get(i).getText());
            }
            tagCustomTypes.setTags(tags);
            tvArrow1.setHint("");
            tagCustomTypes.setOnTagClickListener(new TagCloudView.OnTagClickListener() {
                @Override
                public void onTagClick(int position) {
                    finalTags.remove(position);
                    customTypes.remove(position);
                    tagCustomTypes.setTags(finalTags);
                    if (customTypes != null && customTypes.size() == 0) {
                        tvArrow1.setHint("全部");
                    }
                }
            });
            if (customTypes != null && customTypes.size() == 0) {
                tvArrow1.setHint("全部");
            }
        }

    }

    /**
     * Holds one search. The string fields hold the query values with ids comma-joined, while
     * mCustom, mCustomTypes and mSelectedValueList hold the selected objects so restoreParams can
     * redraw the form.
     */
    public static class SearchParams implements Serializable {
        public String mCustomName;
        public String mCustomTypeStr;
        public String mCustomAddress;
        public String mIndustry;
        public Custom mCustom;
        public String mStartTime;
        public String mEndTime;
        public String mCustomValueStr;
        public String mCustomFollowUserStr;
        // view
        public List<CustomTypeAndRank> mCustomTypes;
        public List<CustomValueBean> mSelectedValueList;

        /**
         * Copied from the fragment's "flag" argument, the key under which AppPrefs keeps the saved
         * search.
         */
        public int flag;

        public SearchParams(int flag) {
            this.flag = flag;
        }
    }
}
