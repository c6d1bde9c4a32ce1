/*
 * Shows a saved field-check record as a read-only form rebuilt from the server. onCreate reads the
 * Records and customer id from the launching intent. Each onResume with a network connection
 * starts FormLoadTask, which queries the form by user, customer, form definition and reformatted
 * creation time. The JSON array it gets back is parsed into FormField objects, and
 * renderFormFields builds one row per recognised input type with every input disabled. Photo
 * fields keep their picture names in fieldPhotos, with adapters and list views in maps keyed by
 * field id; tapping a thumbnail opens a full-screen paging popup.
 */
package com.zenmeza.cn.activity.custom;

import android.content.Intent;
import android.graphics.BitmapFactory;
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
import com.zenmeza.cn.entity.Records;
import com.zenmeza.cn.net.ApiRequests;
import com.zenmeza.cn.net.SessionManager;
import com.zenmeza.cn.util.BitmapUtil;
import com.zenmeza.cn.util.DateUtils;
import com.zenmeza.cn.util.DialogManager;
import com.zenmeza.cn.util.FileUtils2;
import com.zenmeza.cn.util.ImageUtils2;
import com.zenmeza.cn.util.JsonParser;
import com.zenmeza.cn.util.NetworkUtil;
import com.zenmeza.cn.phontoview.HackyViewPager;
import com.zenmeza.cn.timehandler.picker.DateTimePickerPopup;
import com.zenmeza.cn.widget.HorizontalListView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 实地核查历史档案
 */
public class HistoryExhibitCheckDetailActivity extends BaseActivity {

    /**
     * Hidden in initViews, because this screen only displays a record and never submits one.
     */
    Button doneButton;
    /**
     * Set in handleResponse from the first parsed field; formFields keeps the whole parsed list
     * from the latest successful load.
     */
    String formDefId;
    List<FormField> formFields;
    LinearLayout contentLayout;
    /**
     * Created in FormLoadTask.onPreExecute and dismissed by renderFormFields and again in
     * handleResponse; the isShowing checks make the second dismiss do nothing.
     */
    LoadingDialog loadingDialog;

    //拍照的图片
    private File photoFile;
    // 记录各个字段拍照
    private Map<String, List<String>> fieldPhotos;
    /**
     * Field id to the adapter of that field's thumbnail strip. Created lazily when the first photo
     * field is rendered; onActivityResult uses it to refresh a strip after a photo is added.
     */
    private Map<String, GalleryVisitAdapter> photoAdapters;
    // 弹出的大图
    private PopupWindow popupWindow;
    /**
     * viewPager, popupView and popupWindow are replaced on every showExpandedImage call, so they
     * always refer to the most recently opened popup.
     */
    private HackyViewPager viewPager;
    // 记录各个字段相对应的的horizontallistview
    private Map<String, HorizontalListView> photoListViews;
    private View popupView;
    // 实地核查的数据
    private Records records = null;
    // 客户编号
    private String custId = null;
    // 日期格式
    SimpleDateFormat dateFormat;

    /**
     * Precondition: the intent must carry a Records under "bean", because onResume calls
     * records.getUserId() and getFormDefId() without a null check.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_exhibit_check);
        initBackButton();

        Intent intent = getIntent();
        records = (Records) intent.getSerializableExtra("bean");
        custId = intent.getStringExtra("custId");

        // Created before the first onResume so renderFormFields can clear it and onActivityResult
        // can read it.
        fieldPhotos = new HashMap<>();
        dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        initViews();
    }

    /**
     * Runs on first show and on every return to this screen, so the form is fetched again and all
     * rows are rebuilt from scratch each time.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // 按记录日期加载表单
        if(NetworkUtil.getInstance().checkNetworkOrToast(this)) {
            // The four strings must stay in this order (user id, customer id, form definition id,
            // reformatted create time), because requestForm passes them by index 0 to 3.
            new FormLoadTask().execute(new String[]{records.getUserId(), custId, records.getFormDefId(), DateUtils.reformatDate(records.getCreateTime())});
        }
    }

    // 按日期查询表单
    private class FormLoadTask extends AsyncTask {
        @Override
        protected Object doInBackground(Object[] param) {
            // Runs off the UI thread; the network call happens inside requestForm.
            return this.requestForm((String[]) param);
        }

        @Override
        protected void onPostExecute(Object result) {
            // Runs on the UI thread, so building views in handleResponse is allowed here.
            this.handleResponse((String) result);
        }

        protected String requestForm(String... param) {
            return ApiRequests.queryCustomerFormByDate(param[0], param[1], param[2], param[3]);
        }


        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before doInBackground, so the dialog is up for the whole
            // request.
            loadingDialog = DialogManager.getInstance().showDialog(HistoryExhibitCheckDetailActivity.this);
        }
        // 处理返回结果
        protected void handleResponse(String result){

            // The body is parsed and rendered only when handleResponseCode returns true; otherwise
            // the current rows stay and only the dialog is closed.
            if(SessionManager.getInstance().handleResponseCode(HistoryExhibitCheckDetailActivity.this, result )){
                try {
                    // The response must be a top-level JSON array. A JSONException is printed and
                    // leaves the previously rendered form in place.
                    JSONArray response = new JSONArray(result);
                    List<FormField> list = JsonParser.getInstance().parseFormFields(response);
                    // Reads the form definition id from the first field, so the parsed list is
                    // expected to hold at least one element.
                    formDefId = list.get(0).getFormDefId();
                    formFields = list;
                    renderFormFields(list);
                }catch (JSONException e){
                    e.printStackTrace();
                }
            }
            // Dismisses the dialog whether or not parsing succeeded. After a successful render,
            // renderFormFields has usually closed it already.
            if ( loadingDialog != null && loadingDialog.isShowing() ){
                loadingDialog.dismiss();
            }
        }
    }


    private void initViews() {
        doneButton = (Button)findViewById(R.id.exhibit_done_btn);
        // The done button comes from the shared exhibit-check layout and is hidden here so no edit
        // can be sent.
        doneButton.setVisibility(View.GONE);
        contentLayout = (LinearLayout) findViewById(R.id.exhibit_content_layout);
    }

    /**
     * Called on every load. It removes the old rows and clears fieldPhotos so a repeated onResume
     * does not duplicate rows or photos. photoAdapters and photoListViews are not cleared; their
     * entries are overwritten per field id.
     */
    private void renderFormFields(List<FormField> list) {
        contentLayout.removeAllViews();
        fieldPhotos.clear();
        for (int i = 0; i < list.size(); i++) {
            final FormField field = list.get(i);
            LinearLayout.LayoutParams layoutParams;
            // Chooses the widget by input type. Only -1 and 1 to 6 are handled; a field with any
            // other input type adds no row.
            switch (field.getInputType()) {

                //标题栏
                case -1:
                    LinearLayout one = new LinearLayout(this);
                    one.setBackgroundResource(R.drawable.ic_exhibit_inputype1_bg);
                    // Each row is tagged with its input type as an Integer; nothing in this class
                    // reads the tag back.
                    one.setTag(Integer.valueOf(field.getInputType()));
                    layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0F);
                    layoutParams.setMargins(0, 10, 0, 0);
                    one.setLayoutParams(layoutParams);
                    one.setOrientation(LinearLayout.HORIZONTAL);
                    one.setGravity(Gravity.CENTER_HORIZONTAL);
                    TextView title = new TextView(this);
                    title.setPadding(10, 5, 10, 5);
                    title.setTextAppearance(this, R.style.exhibit_title);
                    title.setText(field.getLabel());
                    one.addView(title);
                    contentLayout.addView(one);
                    break;

                //输入框
                case 1:
                    LinearLayout two = new LinearLayout(this);
                    two.setMinimumHeight(50);
                    LinearLayout.LayoutParams inputRowParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0F);
                    inputRowParams.setMargins(10, 10, 10, 10);
                    two.setLayoutParams(inputRowParams);
                    two.setOrientation(LinearLayout.HORIZONTAL);
                    two.setTag(Integer.valueOf(field.getInputType()));
                    // label
                    TextView label2 = new TextView(this);
                    label2.setGravity(Gravity.BOTTOM);
                    label2.setTextAppearance(this, R.style.exhibit_title);
                    label2.setText(field.getLabel() + " : ");
                    two.addView(label2, 0);

                    // Data type 4 is shown as a date in a TextView rather than an editable text
                    // box.
                    if (field.getDataType() == 4) {
                        // 日期

                        final TextView valueText = new TextView(this);
                        // "".equals(null) is false, so a null value goes past the first test
                        // without an exception and is then stopped by the null check; only
                        // non-empty values are shown.
                        if (!"".equals(field.getFieldVal()) && field.getFieldVal() != null) {
                            valueText.setText(field.getFieldVal());
                        }
                        valueText.setTextSize(15.0f);
                        valueText.setBackgroundResource(R.drawable.exhibit_input_bg);
                        valueText.setGravity(Gravity.CENTER_VERTICAL);
                        valueText.setPadding(10, 0, 0, 0);
                        valueText.setSingleLine();
                        valueText.setLayoutParams(new TableLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                        // Disabled together with every other input in this form, so the record is
                        // shown as it was saved.
                        valueText.setEnabled(false);
                        valueText.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                // Opens a picker with pattern yyyy-MM-dd; on selection the text
                                // becomes the days argument of the callback.
                                DateTimePickerPopup.create(HistoryExhibitCheckDetailActivity.this.context)
                                        .open("yyyy-MM-dd", new DateTimePickerPopup.DateTimeListener() {
                                            @Override
                                            public void onDateTimeSelected(String years, String months, String days, String time) {
                                                valueText.setText(days);
                                            }
                                        });
                            }
                        });
                        two.addView(valueText, 1);
                    } else {

                        EditText valueEdit = new EditText(this);
                        // Data type 2 gets a whole-number keyboard and 3 a decimal keyboard; every
                        // other data type keeps the default EditText input type.
                        switch (field.getDataType()) {
                            case 2:
                                valueEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
                                break;
                            case 3:
                                valueEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                                break;
                        }
                        // Filters are set before setText, and setText also runs them, so a stored
                        // value longer than 100 characters appears cut to its first 100.
                        valueEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(100)});
                        if (!"".equals(field.getFieldVal()) && field.getFieldVal() != null) {
                            valueEdit.setText(field.getFieldVal());
                        }
                        valueEdit.setTextSize(15.0f);
                        valueEdit.setBackgroundResource(R.drawable.exhibit_input_bg);
                        valueEdit.setPadding(10, 0, 0, 0);
                        valueEdit.setSingleLine();
                        valueEdit.setLayoutParams(new TableLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                        valueEdit.setEnabled(false);
                        two.addView(valueEdit, 1);
                    }
                    contentLayout.addView(two);
                    break;

                //多行输入框
                case 2:
                    LinearLayout three = new LinearLayout(this);
                    LinearLayout.LayoutParams multiLineRowParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0F);
                    multiLineRowParams.setMargins(10, 10, 10, 10);
                    three.setLayoutParams(multiLineRowParams);
                    three.setOrientation(LinearLayout.VERTICAL);
                    three.setTag(Integer.valueOf(field.getInputType()));

                    TextView twoLabel = new TextView(this);
                    twoLabel.setTextAppearance(this, R.style.exhibit_title);
                    twoLabel.setText(field.getLabel() + " : ");

                    LinearLayout layoutBg = new LinearLayout(this);
                    layoutBg.setOrientation(LinearLayout.VERTICAL);
                    layoutBg.setBackgroundResource(R.drawable.exhibit_input_bg);
                    layoutBg.setLayoutParams(new TableLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT));

                    final EditText valueEdit = new EditText(this);
                    LinearLayout.LayoutParams paramsTv3 = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT);
                    final TextView tv221 = new TextView(this);
                    tv221.setText("0/200");
                    android.view.ViewGroup.LayoutParams counterParams = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    tv221.setLayoutParams(counterParams);
                    tv221.setGravity(Gravity.RIGHT);
                    switch (field.getDataType()){

                        case 2:
                            valueEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
                            break;
                        case 3:
                            valueEdit.setInputType(InputType.TYPE_CLASS_NUMBER|InputType.TYPE_NUMBER_FLAG_DECIMAL);
                            break;
                    }
                    // Here setText runs before setFilters, so the 200-character limit does not
                    // shorten the loaded value; it would only apply to later edits.
                    if(!"".equals(field.getFieldVal()) && field.getFieldVal() != null ){
                        valueEdit.setText(field.getFieldVal());
                    }
                    valueEdit.setLayoutParams(paramsTv3);
                    valueEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(200)});
                    // A white background on the text box lets the bordered drawable of layoutBg
                    // show around it.
                    valueEdit.setBackgroundResource(R.color.white);
                    valueEdit.setTextSize(15.0f);
                    valueEdit.setPadding(10, 0, 0, 0);
                    valueEdit.setMinLines(3);
                    valueEdit.setMinLines(3);
                    valueEdit.setEnabled(false);
                    // Top gravity starts the text at the first line of the three-line box instead
                    // of the vertical centre.
                    valueEdit.setGravity(Gravity.TOP);
                    layoutBg.addView(valueEdit,0);

                    // 添加控件
                    three.addView(twoLabel, 0);
                    three.addView(layoutBg, 1);
                    contentLayout.addView(three);
                    break;

                //单选
                case 3:
                    LinearLayout four = new LinearLayout(this);
                    LinearLayout.LayoutParams radioRowParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT,1.0F);
                    radioRowParams.setMargins(0, 10, 0, 0);
                    four.setLayoutParams(radioRowParams);
                    four.setOrientation(LinearLayout.VERTICAL);
                    four.setTag(Integer.valueOf(field.getInputType()));

                    TextView title3 = new TextView(this);
                    title3.setBackgroundResource(R.drawable.ic_exhibit_title_bg);
                    title3.setPadding(10,10,10,10);
                    LinearLayout.LayoutParams radioTitleParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT,1.0F);
                    radioTitleParams.setMargins(0, 10, 0, 10);
                    title3.setLayoutParams(radioTitleParams);
                    title3.setTextAppearance(this, R.style.exhibit_title);
                    title3.setText(field.getLabel());
                    four.addView(title3, 0);

                    RadioGroup group = new RadioGroup(this);
                    group.setPadding(10,0,0,0);
                    for (int a = 0; a < field.getList().size(); a++) {
                        FormFieldItem item = field.getList().get(a);
                        RadioButton radioButton = new RadioButton(this);
                        // An option is checked only when the stored value equals its item id
                        // exactly; for example, a value of "2" checks just the item whose id is
                        // "2".
                        if(!"".equals(field.getFieldVal()) && field.getFieldVal() != null && field.getFieldVal().equals(item.getItemId())){
                            radioButton.setChecked(true);
                        }
                        radioButton.setTextColor(getResources().getColor(R.color.session_title));
                        radioButton.setPadding(10, 5, 5, 10);
                        //取消自身btn
                        radioButton.setButtonDrawable(new BitmapDrawable());
                        //修改左侧样式
                        Drawable drawable_checked = getResources().getDrawable(R.drawable.exhibit_radiobutton);
                        // setCompoundDrawables draws a drawable using its current bounds, so they
                        // are set to its minimum size first; with empty bounds the indicator would
                        // not appear.
                        drawable_checked.setBounds(0, 0, drawable_checked.getMinimumWidth(), drawable_checked.getMinimumHeight());
                        radioButton.setCompoundDrawables(drawable_checked, null, null, null);
                        radioButton.setLayoutParams(new TableLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                        radioButton.setCompoundDrawablePadding(5); //设置文字 图片间隙
                        // Replaces the padding set a few lines above; only this last call takes
                        // effect.
                        radioButton.setPadding(5,0,5,0);
                        radioButton.setEnabled(false);
                        radioButton.setText(item.getItemLabel());
                        group.addView(radioButton, a);
                    }
                    four.addView(group, 1);
                    contentLayout.addView(four);
                    break;
                //复选
                case 4:
                    LinearLayout five = new LinearLayout(this);
                    five.setOrientation(LinearLayout.VERTICAL);
                    LinearLayout.LayoutParams checkRowParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT,1.0F);
                    checkRowParams.setMargins(0, 10, 0, 0);
                    five.setLayoutParams(checkRowParams);
                    five.setTag(Integer.valueOf(field.getInputType()));
                    TextView title4 = new TextView(this);
                    title4.setBackgroundResource(R.drawable.ic_exhibit_title_bg);
                    title4.setPadding(10,10,10,10);
                    // The title reuses checkRowParams, the same LayoutParams object as its container, so
                    // a margin change on one applies to both.
                    title4.setLayoutParams(checkRowParams);
                    title4.setTextAppearance(this, R.style.exhibit_title);
                    title4.setText(field.getLabel());
                    five.addView(title4, 0);

                    LinearLayout group2 = new LinearLayout(this);
                    group2.setOrientation(LinearLayout.VERTICAL);
                    group2.setPadding(10,5,10,0);

                    for (int b = 0; b < field.getList().size(); b++) {
                        FormFieldItem item = field.getList().get(b);
                        // A CheckBox despite the variable name; the default box is removed and
                        // exhibit_checkbox is drawn on the left instead.
                        CheckBox radioButton = new CheckBox(this);
                        if(!"".equals(field.getFieldVal()) && field.getFieldVal() != null){
                            String[] ids =  field.getFieldVal().split(",");
                            for(int c = 0;c < ids.length;c++){
                                if(ids[c].equals(item.getItemId())){
                                    radioButton.setChecked(true);
                                }
                            }
                        }
                        radioButton.setTextColor(getResources().getColor(R.color.session_title));
                        radioButton.setPadding(10, 5, 5, 10);
                        // An empty BitmapDrawable as the button drawable removes the platform
                        // check box, leaving only the compound drawable set below.
                        radioButton.setButtonDrawable(new BitmapDrawable());
                        Drawable drawable_checked = getResources().getDrawable(R.drawable.exhibit_checkbox);
                        drawable_checked.setBounds(0, 0, drawable_checked.getMinimumWidth(), drawable_checked.getMinimumHeight());
                        radioButton.setCompoundDrawables(drawable_checked, null, null, null);
                        radioButton.setText(item.getItemLabel());
                        radioButton.setEnabled(false);
                        group2.addView(radioButton,b);

                    }
                    five.addView(group2);
                    contentLayout.addView(five);
                    break;
                //下拉
                case 5:
                    LinearLayout six = new LinearLayout(this);
                    six.setOrientation(LinearLayout.HORIZONTAL);
                    six.setGravity(Gravity.CENTER_VERTICAL);
                    LinearLayout.LayoutParams dropDownRowParams = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1.0F);
                    dropDownRowParams.setMargins(10, 10, 10, 10);
                    six.setMinimumHeight(50);
                    six.setLayoutParams(dropDownRowParams);
                    six.setTag(Integer.valueOf(field.getInputType()));
                    TextView label5 = new TextView(this);
                    label5.setTextAppearance(this, R.style.exhibit_title);
                    label5.setText(field.getLabel() + " : ");
                    label5.setGravity(Gravity.BOTTOM);
                    six.addView(label5, 0);

                    final TextView valueText_i = new TextView(this);
                    final TextView valueText_j = new TextView(this);
                    valueText_i.setPadding(10, 0, 0, 0);
                    // All items are scanned without stopping. If two items share the matching id,
                    // the last one's label is the one shown.
                    for (int z = 0; z < field.getList().size(); z++) {
                        FormFieldItem item = field.getList().get(z);
                        if(!"".equals(field.getFieldVal()) && field.getFieldVal() != null ){
                            if(field.getFieldVal().equals(item.getItemId())){
                                valueText_i.setText(item.getItemLabel());
                                // 隐藏的控件保存选中项的值
                                valueText_j.setText(field.getFieldVal());
                            }
                        }

                    }
                    valueText_j.setVisibility(View.GONE);
                    valueText_i.setTextSize(15.0f);
                    valueText_i.setLayoutParams(new TableLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    valueText_i.setBackgroundResource(R.drawable.exhibit_xiala_bg);
                    valueText_i.setGravity(Gravity.CENTER_VERTICAL);

                    valueText_j.setEnabled(false);
                    // The hidden id view goes at index 1 and the visible label at index 2, after
                    // the row label at index 0.
                    six.addView(valueText_j, 1);

                    six.addView(valueText_i, 2);
                    contentLayout.addView(six);
                    break;
                //照片
                case 6:
                    LinearLayout seven = new LinearLayout(this);
                    seven.setTag ( Integer.valueOf ( field.getInputType ( ) ) );
                    seven.setOrientation ( LinearLayout.VERTICAL );
                    LinearLayout.LayoutParams photoRowParams = new LinearLayout.LayoutParams ( LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT,1.0F );
                    photoRowParams.setMargins ( 10 , 10 , 10 , 10 );
                    seven.setLayoutParams ( photoRowParams );
                    seven.setTag ( Integer.valueOf ( field.getInputType ( ) ) );
                    TextView title6 = new TextView ( this );
                    title6.setPadding ( 10 , 10 , 10 , 10 );
                    title6.setTextAppearance ( this , R.style.exhibit_title );
                    title6.setText ( field.getLabel ( ) );
                    seven.addView ( title6 , 0 );

                    // Inflated with a null parent, so the widget's root layout parameters are not
                    // applied; the row's own layout decides its size.
                    View view = getLayoutInflater ().inflate ( R.layout.widget_exhibit_camera , null );
                    HorizontalListView exhibitPhotoListView = ( HorizontalListView ) view.findViewById ( R.id.exhibit_photot_lv );
                    TextView exhibitCameraButton = ( TextView ) view.findViewById ( R.id.exhibit_camera_btn );
                    exhibitCameraButton.setVisibility(View.GONE);
                    // 字段中已有的照片
                    if ( ! "".equals ( field.getFieldVal ( ) ) && null != field.getFieldVal ( ) ){
                        List<String> photos  = new ArrayList <> ();
                        String[] photoIds = field.getFieldVal ().split ( "," );
                        for (int c = 0; c < photoIds.length; c++) {
                            photos.add ( photoIds[c] );
                        }
                        // If two fields share an id, their photos go into the same list instead of
                        // replacing each other.
                        if(fieldPhotos.get ( field.getFieldId ( ) )  == null){
                            List<String> photoss = new ArrayList <> ();
                            photoss.addAll ( photos );
                            fieldPhotos.put ( field.getFieldId ( ) ,  photoss );
                        }else{
                            fieldPhotos.get ( field.getFieldId ( ) ).addAll ( photos );
                        }
                    }

                    // 没有照片时放入空列表
                    if(fieldPhotos.get ( field.getFieldId ( ) )  == null){
                        ArrayList<String> photos = new ArrayList <> ();
                        fieldPhotos.put ( field.getFieldId ( ) , photos );
                    }

                    // The list passed here is the same object kept in fieldPhotos.
                    // onActivityResult adds to that object and then calls notifyDataSetChanged on
                    // this adapter.
                    GalleryVisitAdapter adapter = new GalleryVisitAdapter ( HistoryExhibitCheckDetailActivity.this , fieldPhotos.get ( field.getFieldId ( ) ) , true );
                    exhibitPhotoListView.setVerticalFadingEdgeEnabled ( false );
                    exhibitPhotoListView.setHorizontalFadingEdgeEnabled ( false );
                    exhibitPhotoListView.setAdapter ( adapter );

                    if(photoAdapters == null) {
                        photoAdapters = new HashMap <> ();
                    }
                    if(photoListViews == null) {
                        photoListViews = new HashMap <> ();
                    }

                    // Both maps are keyed by field id so the click handler and onActivityResult
                    // can find this field's strip later.
                    photoAdapters.put ( field.getFieldId ( ) , adapter );
                    photoListViews.put ( field.getFieldId ( ) , exhibitPhotoListView );

                    exhibitPhotoListView.setOnItemClickListener ( new AdapterView.OnItemClickListener ( ) {
                        @Override
                        public void onItemClick ( AdapterView <?> parent , View view , int position , long id ) {
                            // The list, strip and adapter are looked up when the click happens, so
                            // entries replaced by a later render are the ones used.
                            showExpandedImage ( position , fieldPhotos.get ( field.getFieldId ( ) ) , photoListViews.get ( field.getFieldId ( ) ) , photoAdapters.get ( field.getFieldId ( ) ));
                        }
                    } );
                    seven.addView ( view , 1 );
                    contentLayout.addView(seven);
                    break;
            }
        }

        // Closes the loading dialog once rows exist. handleResponse checks isShowing before its
        // own dismiss, so the dialog is not closed twice.
        if ( loadingDialog != null && loadingDialog.isShowing()){

                loadingDialog.dismiss();
        }
    }
    //请求拍照

    @Override
    protected void onActivityResult ( int requestCode , int resultCode , Intent data ) {
        if ( resultCode == RESULT_OK ){
            // Creates a list when none exists for the key, so the add below always has a list to
            // add to.
            if(fieldPhotos.get ( String.valueOf ( requestCode ) ) == null) {
                ArrayList<String> list4 = new ArrayList <> ();
                fieldPhotos.put ( String.valueOf ( requestCode ) , list4 );
            }
            List<String> list12 = fieldPhotos.get ( String.valueOf ( requestCode ) );
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 4;
            BitmapUtil.readExifRotation ( new File ( FileUtils2.cacheDir+"/"+photoFile.getName() ).getAbsolutePath() );
            // photoFile is replaced by the result of compressImageFile, and the name of that
            // returned file is the one added to the list.
            photoFile = ImageUtils2.compressImageFile(photoFile);
            list12.add ( photoFile.getName() );
            photoAdapters.get ( String.valueOf ( requestCode ) ).notifyDataSetChanged ();
        }
        // The superclass is called for every result, including cancelled ones that add nothing.
        super.onActivityResult ( requestCode , resultCode , data );
    }


    /**
     * Builds a new full-screen popup on each call and pages through the images of one field,
     * starting at the tapped position. The thumbnail list view is passed to the pager adapter
     * along with the popup and pager.
     */
    private void showExpandedImage ( int position , final List<String> images,
                                     final HorizontalListView listView , GalleryVisitAdapter adapterPhoto) {
        // 点击后，图片显示在弹出窗口的中间
        popupView = LayoutInflater.from ( this ).inflate ( R.layout.item_viewpager , null );
        viewPager = ( HackyViewPager ) popupView.findViewById ( R.id.expanded_image );
        viewPager.setVisibility ( View.VISIBLE );
        popupWindow = new PopupWindow ( popupView , ViewGroup.LayoutParams.MATCH_PARENT , ViewGroup.LayoutParams.MATCH_PARENT ,
                true );
        popupWindow.setFocusable ( true );
        popupWindow.setOutsideTouchable ( true );
        // A transparent background drawable is set together with outside-touchable, so the popup's
        // full-screen content shows over the form.
        popupWindow.setBackgroundDrawable ( new ColorDrawable ( android.graphics.Color.TRANSPARENT ) );
        popupWindow.setAnimationStyle ( R.style.popupBottomAnimation );
        // Anchored to the form layout and centred on screen, with a vertical offset of -1 pixel.
        popupWindow.showAtLocation ( contentLayout , Gravity.CENTER , 0 , -1 );
        popupWindow.getContentView ().setOnTouchListener ( new View.OnTouchListener ( ) {
            @Override
            public boolean onTouch ( View v , MotionEvent event ) {
                // Any touch on the popup's content closes it; focus is dropped first, then the
                // window is dismissed, and returning true consumes the touch.
                popupWindow.setFocusable ( false );
                popupWindow.dismiss ();
                return true;
            }
        } );
        PhotoPagerAdapter pagerAdapter = new PhotoPagerAdapter ( this , images , popupWindow , viewPager ,listView );
        // The pager adapter gets the inflated popup view as its root view, along with the popup
        // and pager passed to its constructor.
        pagerAdapter.setRootView ( popupView );
        viewPager.setAdapter ( pagerAdapter );
        // Called after setAdapter, because a pager with no adapter has no pages to move to.
        viewPager.setCurrentItem ( position );
        // Keeps up to two pages on each side of the current one loaded, so nearby photos are ready
        // when the user swipes.
        viewPager.setOffscreenPageLimit ( 2 ); // 设置要预加载的页面数量的个数
    }
}
