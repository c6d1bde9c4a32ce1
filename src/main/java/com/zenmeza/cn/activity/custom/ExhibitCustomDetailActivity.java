/*
 * Loads a saved customer form for a user, customer, form definition and date, then draws every
 * field read-only into one vertical container. onCreate reads the ids and creation time from the
 * intent and, when the network check passes, starts FormLoadTask with the time reformatted by
 * DateUtils. The task shows a loading dialog, fetches JSON on a background thread, then on the
 * main thread checks the response, parses a FormField list, stores it and hands it to renderForm.
 * renderForm builds one view group per field according to its input type code, pre-filled and
 * disabled. Photo fields keep their path lists, adapters and list views in maps keyed by field id,
 * which a tap reads to open a full-screen pager in showImagePreview.
 */
package com.zenmeza.cn.activity.custom;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TableLayout;
import android.widget.TextView;

import com.zenmeza.cn.R;
import com.zenmeza.cn.adapter.GalleryVisitAdapter;
import com.zenmeza.cn.adapter.PhotoPagerAdapter;
import com.zenmeza.cn.base.BaseActivity;
import com.zenmeza.cn.dialog.LoadingDialog;
import com.zenmeza.cn.entity.FormField;
import com.zenmeza.cn.entity.FormFieldItem;
import com.zenmeza.cn.net.ApiRequests;
import com.zenmeza.cn.net.SessionManager;
import com.zenmeza.cn.util.DateUtils;
import com.zenmeza.cn.util.DialogManager;
import com.zenmeza.cn.util.JsonParser;
import com.zenmeza.cn.util.NetworkUtil;
import com.zenmeza.cn.phontoview.HackyViewPager;
import com.zenmeza.cn.widget.HorizontalListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class ExhibitCustomDetailActivity extends BaseActivity {
    /**
     * Every rendered field is appended here; it is assigned in initViews, so initViews must run
     * before any rendering.
     */
    LinearLayout contentLayout;
    /**
     * Starts as the intent value and is replaced by the form definition id of the first returned
     * field, when there is one.
     */
    String formDefId;
    /**
     * Set when the load starts; both renderForm and handleResult dismiss it, each only while it is
     * still showing.
     */
    LoadingDialog loadingDialog;
    /**
     * The popup fields below are reassigned on every preview, so they only ever refer to the most
     * recent popup.
     */
    LinearLayout hideLayout;
    private Button deleteButton, cancelButton;
    private HackyViewPager viewPager;
    private PopupWindow popupWindow;
    private View popupView;

    String userId;
    String custId;
    // 查询条件
    String createTime;

    /**
     * One path list per photo field id. The same list instance goes to that field's
     * GalleryVisitAdapter and later to the PhotoPagerAdapter of its preview.
     */
    private Map<String, List<String>> photoPaths;
    /**
     * This map and the next are created lazily, on the first photo field that renderForm meets.
     */
    private Map<String,GalleryVisitAdapter> adapters;
    private Map<String,HorizontalListView> listViews;

    /**
     * Holds the most recently parsed field list, set just before it is rendered.
     */
    List<FormField> formFields;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exhibit_custom_detail);

        initBackButton();
        Intent intent = this.getIntent();
        formDefId = intent.getStringExtra("formDefId");
        userId = intent.getStringExtra("userId");
        custId = intent.getStringExtra("custId");
        createTime = intent.getStringExtra("createTime");

        // Created before any load because photo fields read and fill it during rendering.
        photoPaths = new HashMap<>();

        initViews();

        // If the check fails, the task is never started and the screen stays empty with no dialog.
        if (NetworkUtil.getInstance().checkNetworkOrToast(this)) {
            // The argument order user, customer, form definition, date must match the indexes
            // requestForm passes to queryCustomerFormByDate.
            new FormLoadTask().execute(userId, custId, formDefId, DateUtils.reformatDate(createTime));
        }
    }
    private void initViews() {
        contentLayout = (LinearLayout) findViewById(R.id.exhibit_content_layout);

    }

    /**
     * Views are only appended and never cleared, so a second call would duplicate the form. Input
     * type codes other than -1 to 6 (and 0) add nothing, and every container is tagged with its
     * input type code.
     */
    private void renderForm(List<FormField> formFields) {
        for (int i = 0; i < formFields.size(); i++) {
            final FormField field = formFields.get(i);
            switch (field.getInputType()) {
                // Group header: a centered title strip with a 10 px top margin and no value.
                case -1: {//分组名称
                    LinearLayout groupNameLl = new LinearLayout(this);
                    groupNameLl.setBackgroundResource(R.drawable.ic_exhibit_inputype1_bg);
                    groupNameLl.setTag(field.getInputType());
                    LinearLayout.LayoutParams groupNameParams = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
                    groupNameParams.setMargins(0, 10, 0, 0);
                    groupNameLl.setLayoutParams(groupNameParams);
                    groupNameLl.setOrientation(LinearLayout.HORIZONTAL);
                    groupNameLl.setGravity(Gravity.CENTER_HORIZONTAL);
                    TextView textView = new TextView(this);
                    textView.setPadding(10,5,10,5);
                    textView.setTextAppearance(this, R.style.exhibit_title);
                    textView.setText(field.getLabel());
                    groupNameLl.addView(textView);
                    contentLayout.addView(groupNameLl);
                    break;
                }
                // Single-line field: the label goes at index 0 and the value view at index 1 of a
                // horizontal row at least 50 px high.
                case 1: {//文本输入框
                    LinearLayout linearLayout = new LinearLayout(this);
                    linearLayout.setMinimumHeight(50);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
                    params.setMargins(10, 10, 10, 10);
                    linearLayout.setLayoutParams(params);
                    linearLayout.setOrientation(LinearLayout.HORIZONTAL);
                    linearLayout.setTag(field.getInputType());
                    TextView textView = new TextView(this);
                    textView.setGravity(Gravity.BOTTOM);
                    textView.setTextAppearance(this,R.style.exhibit_title);
                    textView.setText(field.getLabel() + " : ");
                    linearLayout.addView(textView,0);
                    // Data type 4 shows its value in a plain TextView. Any other type uses a
                    // disabled EditText whose input type follows the data type.
                    if(field.getDataType()==4){
                        TextView editText = new TextView(this);
                        // "".equals(null) is false, so a null value still reaches the null test
                        // and nothing is set for a null or empty value.
                        if(!"".equals(field.getFieldVal()) && field.getFieldVal() !=null) {
                            editText.setText(field.getFieldVal());
                        }
                        editText.setTextSize(15);
                        editText.setBackgroundResource(R.drawable.exhibit_input_bg);
                        editText.setGravity(Gravity.CENTER_VERTICAL);
                        editText.setPadding(10, 0, 0, 0);
                        editText.setSingleLine();
                        // TableLayout.LayoutParams extends LinearLayout.LayoutParams, so the row
                        // accepts it; it gives full width and wrapped height.
                        TableLayout.LayoutParams editTextParams = new TableLayout.LayoutParams(
                                TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT);
                        editText.setLayoutParams(editTextParams);
                        linearLayout.addView(editText, 1);
                    }else{
                        EditText editText = new EditText(this);
                        editText.setEnabled(false);
                        switch (field.getDataType()) {
                            case 2://数字
                                editText.setInputType(InputType.TYPE_CLASS_NUMBER);
                                break;
                            case 3://小数
                                editText.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_CLASS_NUMBER);
                                break;
                            default://其他为字符型
                                break;
                        }
                        // The filter is installed before setText, and TextView filters also apply
                        // to setText, so a stored value longer than 100 characters shows cut to
                        // its first 100.
                        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(100)});
                        if (!"".equals(field.getFieldVal()) && field.getFieldVal() !=null) {
                            editText.setText(field.getFieldVal());
                        }
                        editText.setEnabled(false);
                        editText.setTextSize(15);
                        editText.setBackgroundResource(R.drawable.exhibit_input_bg);
                        editText.setPadding(10, 0, 0, 0);
                        editText.setSingleLine();
                        TableLayout.LayoutParams editTextParams = new TableLayout.LayoutParams(
                                TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT);
                        editText.setLayoutParams(editTextParams);
                        linearLayout.addView(editText, 1);
                    }
                    contentLayout.addView(linearLayout);
                    break;
                }
                // Multi-line field: the label sits above a bordered box holding a disabled
                // EditText of at least three lines, with text aligned to the top.
                case 2: {//多文本输入框
                    LinearLayout linearLayout = new LinearLayout(this);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
                    params.setMargins(10, 10, 10, 10);
                    linearLayout.setLayoutParams(params);
                    linearLayout.setOrientation(LinearLayout.VERTICAL);
                    linearLayout.setTag(field.getInputType());

                    TextView textView = new TextView(this);
                    textView.setTextAppearance(this,R.style.exhibit_title);
                    textView.setText(field.getLabel() + " : ");
                    LinearLayout leni = new LinearLayout(this);
                    leni.setOrientation(LinearLayout.VERTICAL);
                    leni.setBackgroundResource(R.drawable.exhibit_input_bg);

                    TableLayout.LayoutParams la = new TableLayout.LayoutParams(
                            TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT);
                    leni.setLayoutParams(la);

                    EditText editText = new EditText(this);
                    editText.setEnabled(false);
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    switch (field.getDataType()) {
                        case 2://数字
                            editText.setInputType(InputType.TYPE_CLASS_NUMBER);
                            break;
                        case 3://小数
                            editText.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_CLASS_NUMBER);
                            break;
                        default://其他为字符型
                            break;
                    }
                    if (!"".equals(field.getFieldVal()) && field.getFieldVal() !=null) {
                        editText.setText(field.getFieldVal());
                    }
                    editText.setLayoutParams(layoutParams);
                    // The 200-character filter is set only after the value, so it does not cut
                    // text that is already shown.
                    editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(200)});
                    editText.setBackgroundResource(R.color.white);
                    editText.setTextSize(15);
                    editText.setPadding(10, 0, 0, 0);
                    editText.setMinLines(3);
                    editText.setMinLines(3);
                    editText.setGravity(Gravity.TOP);

                    leni.addView(editText, 0);
                    linearLayout.addView(textView, 0);
                    linearLayout.addView(leni, 1);
                    contentLayout.addView(linearLayout);
                    break;
                }
                // Single choice: a title strip followed by one disabled RadioButton per item. The
                // button whose item id equals the field value exactly is checked.
                case 3: {//单选
                    LinearLayout linearLayout = new LinearLayout(this);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
                    params.setMargins(0, 10, 0, 0);
                    linearLayout.setLayoutParams(params);
                    linearLayout.setOrientation(LinearLayout.VERTICAL);
                    linearLayout.setTag(field.getInputType());
                    TextView textView = new TextView(this);
                    textView.setBackgroundResource(R.drawable.ic_exhibit_title_bg);
                    textView.setPadding(10,10,10,10);
                    LinearLayout.LayoutParams layoutParams0 = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
                    layoutParams0.setMargins(0,10,0,10);
                    textView.setLayoutParams(layoutParams0);
                    textView.setTextAppearance(this,R.style.exhibit_title);
                    textView.setText(field.getLabel());
                    linearLayout.addView(textView,0);

                    RadioGroup radioGroup = new RadioGroup(this);
                    radioGroup.setPadding(10,0,0,0);
                    // An empty item list yields a title with an empty group.
                    for (int j = 0; j < field.getList().size(); j++) {
                        FormFieldItem item = field.getList().get(j);
                        RadioButton radioButton = new RadioButton(this);
                        radioButton.setEnabled(false);
                        if (!"".equals(field.getFieldVal()) && field.getFieldVal() !=null) {
                            if(field.getFieldVal().equals(item.getItemId())) {
                                radioButton.setChecked(true);
                            }
                        }
                        radioButton.setTextColor(getResources().getColor(R.color.session_title));
                        radioButton.setPadding(10, 5, 5, 10);
                        // An empty BitmapDrawable hides the platform button, leaving the compound
                        // drawable on the left to show the state.
                        radioButton.setButtonDrawable(new BitmapDrawable());
                        Drawable drawable = getResources().getDrawable(R.drawable.exhibit_radiobutton);
                        // setCompoundDrawables draws with the drawable's current bounds, so they
                        // are set to its minimum size or it would not show.
                        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                        radioButton.setCompoundDrawables(drawable, null, null, null);
                        TableLayout.LayoutParams la = new TableLayout.LayoutParams(
                                TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT);
                        radioButton.setLayoutParams(la);
                        radioButton.setCompoundDrawablePadding(5);
                        // Overrides the padding set a few lines above, leaving 5 px on left and
                        // right only.
                        radioButton.setPadding(5,0,5,0);
                        radioButton.setText(item.getItemLabel());
                        radioButton.setEnabled(false);
                        radioGroup.addView(radioButton, j);
                    }
                    linearLayout.addView(radioGroup, 1);
                    contentLayout.addView(linearLayout);
                    break;
                }
                // Multiple choice: the field value is a comma-separated list of item ids. For
                // example "3,7" checks the items with ids 3 and 7; matching is exact, so "3, 7"
                // checks only item 3.
                case 4: {//复选
                    LinearLayout linearLayout = new LinearLayout(this);
                    linearLayout.setOrientation(LinearLayout.VERTICAL);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
                    params.setMargins(0, 10, 0, 0);
                    linearLayout.setLayoutParams(params);
                    linearLayout.setTag(field.getInputType());
                    TextView textView = new TextView(this);
                    textView.setBackgroundResource(R.drawable.ic_exhibit_title_bg);
                    textView.setPadding(10,10,10,10);
                    // The row's params object is reused for the title, so it also gets a 10 px top
                    // margin and weight 1.
                    textView.setLayoutParams(params);
                    textView.setTextAppearance(this,R.style.exhibit_title);
                    textView.setText(field.getLabel());
                    linearLayout.addView(textView,0);
                    LinearLayout linearLayout1 = new LinearLayout(this);
                    linearLayout1.setOrientation(LinearLayout.VERTICAL);
                    linearLayout1.setPadding(10,5,10,0);
                    for (int j = 0; j < field.getList().size(); j++) {

                        FormFieldItem item = field.getList().get(j);
                        CheckBox checkBox = new CheckBox(this);
                        checkBox.setEnabled(false);
                        if (!"".equals(field.getFieldVal()) && field.getFieldVal() !=null) {
                            String[] splits = field.getFieldVal().split(",");
                            for (int k = 0; k < splits.length; k++) {
                                if (splits[k].equals(item.getItemId())) {
                                    checkBox.setChecked(true);
                                }
                            }
                        }
                        checkBox.setTextColor(getResources().getColor(R.color.session_title));
                        checkBox.setPadding(10, 5, 5, 10);
                        checkBox.setButtonDrawable(new BitmapDrawable());
                        Drawable drawable = getResources().getDrawable(R.drawable.exhibit_checkbox);
                        drawable.setBounds(0, 0, drawable.getMinimumWidth(),drawable.getMinimumHeight());
                        checkBox.setCompoundDrawables(drawable, null, null, null);
                        checkBox.setText(item.getItemLabel());
                        checkBox.setEnabled(false);

                        linearLayout1.addView(checkBox, j);
                    }
                    linearLayout.addView(linearLayout1);
                    contentLayout.addView(linearLayout);
                    break;
                }
                // Dropdown shown as text: the visible view gets the label of the item whose id
                // equals the value and stays empty when none matches. A hidden view keeps the raw
                // value.
                case 5: {//下拉
                    LinearLayout layout_spinner = new LinearLayout(this);
                    layout_spinner.setOrientation(LinearLayout.HORIZONTAL);
                    layout_spinner.setGravity(Gravity.CENTER_VERTICAL);
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
                    layoutParams.setMargins(10, 10, 10, 10);
                    layout_spinner.setMinimumHeight(50);
                    layout_spinner.setLayoutParams(layoutParams);
                    layout_spinner.setTag(field.getInputType());

                    TextView textView = new TextView(this);
                    textView.setTextAppearance(this,R.style.exhibit_title);
                    textView.setText(field.getLabel() + " : ");
                    textView.setGravity(Gravity.BOTTOM);

                    layout_spinner.addView(textView, 0);

                    TextView txtView = new TextView(this);
                    TextView txtView1 = new TextView(this);

                    txtView.setPadding(10,0,0,0);

                    // If several items share the matching id, the label of the last one is shown.
                    for (int j = 0; j < field.getList().size(); j++) {

                        FormFieldItem item = field.getList().get(j);
                        if (!"".equals(field.getFieldVal()) && field.getFieldVal() !=null) {
                            if(field.getFieldVal().equals(item.getItemId())) {
                                txtView.setText(item.getItemLabel());
                                txtView1.setText(field.getFieldVal());
                            }

                        }
                    }
                    txtView1.setVisibility(View.GONE);
                    txtView.setTextSize(15);
                    TableLayout.LayoutParams layoutParams1 = new TableLayout.LayoutParams(
                            TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT);
                    txtView.setLayoutParams(layoutParams1);
                    txtView.setBackgroundResource(R.drawable.exhibit_xiala_bg);
                    txtView.setGravity(Gravity.CENTER_VERTICAL);
                    layout_spinner.addView(txtView1, 1);
                    layout_spinner.addView(txtView, 2);
                    contentLayout.addView(layout_spinner);
                    break;
                }
                // Photos: the value is split on commas into paths and appended to this field id's
                // list, which is created when absent. The camera button from the shared layout is
                // hidden because nothing here can be edited.
                case 6: {//相片
                    LinearLayout layout = new LinearLayout(this);
                    layout.setTag(field.getInputType());
                    layout.setOrientation(LinearLayout.VERTICAL);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
                    params.setMargins(10, 10, 10, 10);
                    layout.setLayoutParams(params);
                    layout.setTag(field.getInputType());
                    TextView textView = new TextView(this);

                    textView.setPadding(10,10,10,10);
                    textView.setTextAppearance(this,R.style.exhibit_title);
                    textView.setText(field.getLabel());
                    layout.addView(textView,0);

                    View view = getLayoutInflater().inflate(R.layout.widget_exhibit_camera, null);
                    final HorizontalListView horizontalListView = (HorizontalListView) view.findViewById(R.id.exhibit_photot_lv);

                    final TextView cameraButton = (TextView) view.findViewById(R.id.exhibit_camera_btn);
                    cameraButton.setVisibility(View.GONE);

                    if (!"".equals(field.getFieldVal()) && field.getFieldVal() !=null) {
                        List<String> list = new ArrayList<>();
                        String[] photoV = field.getFieldVal().split(",");
                        for(int j = 0;j < photoV.length;j ++){
                            list.add(photoV[j]);
                        }
                        if(photoPaths.get(field.getFieldId()) == null) {
                            List<String> paths = new ArrayList<String>();
                            paths.addAll(list);
                            photoPaths.put(field.getFieldId(), paths);
                        }else{
                            photoPaths.get(field.getFieldId()).addAll(list);
                        }
                    }

                    // A field with no stored value still gets an empty list, so the adapter and
                    // the preview never receive null.
                    if(photoPaths.get(field.getFieldId()) == null){
                        ArrayList<String> paths = new ArrayList<String>();
                        photoPaths.put(field.getFieldId(),paths);
                    }
                    GalleryVisitAdapter galleryVisitAdapter =  new GalleryVisitAdapter(this,photoPaths.get(field.getFieldId()),true);

                    horizontalListView.setVerticalFadingEdgeEnabled(false);
                    horizontalListView.setHorizontalFadingEdgeEnabled(false);
                    horizontalListView.setAdapter(galleryVisitAdapter);
                    if(adapters==null){
                        adapters = new HashMap<>();
                    }
                    if(listViews==null){
                        listViews = new HashMap<>();
                    }
                    // Registering by field id lets the click handler find this field's list, list
                    // view and adapter when it is tapped. A later field with the same id replaces
                    // these entries.
                    adapters.put(field.getFieldId(),galleryVisitAdapter);
                    listViews.put(field.getFieldId(),horizontalListView);
                    horizontalListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // The lookups run at tap time, so they use whatever is registered for
                            // the field id at that moment.
                            showImagePreview(position,photoPaths.get(field.getFieldId()),listViews.get(field.getFieldId()),adapters.get(field.getFieldId()));
                        }
                    });

                    layout.addView(view,1);
                    contentLayout.addView(layout);
                    break;
                }
                default: {
                    break;
                }
            }
        }

        // Closes the dialog once every field has been added; handleResult then finds it already
        // closed.
        if(loadingDialog != null && loadingDialog.isShowing())
        {
            loadingDialog.dismiss();
        }
    }

    /**
     * Opens a full-screen, focusable popup pager over the photos, starting at the tapped position.
     * Any touch that reaches the popup's root, or the cancel button, closes it. The delete button
     * is hidden, and the pager is built on the same path list and list view as the tapped field.
     */
    private void showImagePreview(int position, final List<String> paths,final HorizontalListView horizontalListView, final GalleryVisitAdapter adapter) {

        LayoutInflater inflater = LayoutInflater.from(this);
        popupView = inflater.inflate(R.layout.item_viewpager, null);

        hideLayout = (LinearLayout) popupView.findViewById(R.id.hide_layout);
        viewPager = (HackyViewPager) popupView.findViewById(R.id.expanded_image);
        viewPager.setVisibility(View.VISIBLE);

        popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        // An alpha-0 colour makes the popup background fully transparent.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
        popupWindow.setAnimationStyle(R.style.popupBottomAnimation);
        popupWindow.showAtLocation(popupView, Gravity.CENTER, 0, -1);
        // A ViewGroup offers a touch to its children first, so only touches that no child consumes
        // reach this listener, which dismisses the popup and consumes them.
        popupWindow.getContentView().setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                popupWindow.setFocusable(false);
                popupWindow.dismiss();
                return true;
            }
        });

        cancelButton = (Button) popupView.findViewById(R.id.hide_btn_cancle);

        // 取消按钮
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.setFocusable(false);
                popupWindow.dismiss();

            }
        });

        deleteButton = (Button) popupView.findViewById(R.id.hide_btn_delete);
        deleteButton.setVisibility(View.GONE);

        PhotoPagerAdapter pagerAdapter = new PhotoPagerAdapter(this, paths, popupWindow, viewPager,horizontalListView);
        pagerAdapter.setMode("0");
        pagerAdapter.setRootView(popupView);
        viewPager.setAdapter(pagerAdapter);
        // The pager opens on the photo that was tapped in the horizontal list.
        viewPager.setCurrentItem(position);
        // Keeps up to two pages on each side of the current one alive.
        viewPager.setOffscreenPageLimit(2);

    }

    /**
     * Takes four strings in the order user id, customer id, form definition id and reformatted
     * date, and returns the raw response text.
     */
    private class FormLoadTask extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... strings) {
            String result = null;
            result = requestForm(strings);
            return result;
        }
        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            handleResult(s);
        }

        protected String requestForm(String... params) {
            // The four arguments are forwarded by position, so their order must stay as onCreate
            // builds it.
            return ApiRequests.queryCustomerFormByDate(params[0],params[1],params[2],params[3]);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the main thread before the request starts, so the dialog is showing for the
            // whole background fetch.
            loadingDialog = DialogManager.getInstance().showDialog(ExhibitCustomDetailActivity.this);
        }

        protected void handleResult(String result) {
            // Parsing and rendering happen only when the session manager accepts the response;
            // otherwise only the dialog is closed.
            if (SessionManager.getInstance().handleResponseCode(ExhibitCustomDetailActivity.this, result)) {
                System.out.println("result= " + result);
                try {
                    // The response must be a JSON array. A parse failure is printed and leaves the
                    // form unrendered.
                    JSONArray jsonArray = new JSONArray(result);
                    List<FormField> formFields = JsonParser.getInstance().parseFormFields(jsonArray);
                    // When any field is returned, the form definition id is taken from the first
                    // one and overrides the one passed in the intent.
                    if (!formFields.isEmpty()) {
                        formDefId = formFields.get(0).getFormDefId();
                    }
                    // Stored on the activity before rendering, so the field holds this list even
                    // if rendering throws.
                    ExhibitCustomDetailActivity.this.formFields = formFields;
                    renderForm(formFields);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
            // Runs on every path, including a rejected response or a parse error, so the dialog
            // never stays open after the request ends.
            if(loadingDialog != null && loadingDialog.isShowing()){
                loadingDialog.dismiss();
            }
        }
    }

}
