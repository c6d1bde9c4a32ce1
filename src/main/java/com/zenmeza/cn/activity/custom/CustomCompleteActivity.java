/*
 * Lets a user report on competitors for one customer, who arrives as the "bean" extra. On start, a
 * background task loads two form definitions into formFieldsMap: a basic one and a promotion one.
 * The title dropdown picks which one formMode uses. Each competitor chosen in
 * CompleteSelectActivity gets a section in mainLayout built from that form. Photo fields are tied
 * to camera captures through numeric photo keys, shared by photoPaths, photoAdapters,
 * photoListViews and the request code. On submit the sections are read back from fixed child
 * positions, each section's photos go up on a joined worker thread, and all section JSON is sent
 * by a second task.
 */
package com.zenmeza.cn.activity.custom;

import de.greenrobot.event.EventBus;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.zenmeza.cn.R;
import com.zenmeza.cn.activity.order.CompleteSelectActivity;
import com.zenmeza.cn.adapter.GalleryVisitAdapter;
import com.zenmeza.cn.adapter.PhotoPagerAdapter;
import com.zenmeza.cn.base.BaseActivity;
import com.zenmeza.cn.dialog.FormFieldSelectDialog;
import com.zenmeza.cn.dialog.LoadingDialog;
import com.zenmeza.cn.dialog.VisitSummaryCompleteHintDialog;
import com.zenmeza.cn.dialog.VisitSummaryHintDialog;
import com.zenmeza.cn.entity.Compete;
import com.zenmeza.cn.entity.Custom;
import com.zenmeza.cn.entity.FormField;
import com.zenmeza.cn.entity.FormFieldItem;
import com.zenmeza.cn.event.StageStatistic;
import com.zenmeza.cn.net.ApiRequests;
import com.zenmeza.cn.net.SessionManager;
import com.zenmeza.cn.phontoview.HackyViewPager;
import com.zenmeza.cn.timehandler.picker.DateTimePickerPopup;
import com.zenmeza.cn.upload.FileUploader;
import com.zenmeza.cn.util.FileOpener;
import com.zenmeza.cn.util.BitmapUtil;
import com.zenmeza.cn.util.DialogManager;
import com.zenmeza.cn.util.FileUtils2;
import com.zenmeza.cn.util.ImageUtils2;
import com.zenmeza.cn.util.JsonParser;
import com.zenmeza.cn.util.NetworkUtil;
import com.zenmeza.cn.util.StringUtil;
import com.zenmeza.cn.util.ToastUtil;
import com.zenmeza.cn.widget.HorizontalListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CustomCompleteActivity extends BaseActivity {
    /**
     * Key of the promotion form. It names both the JSON array in the form response and the entry
     * in formFieldsMap, and is used whenever formMode is 2.
     */
    private  static  String competeActiveKey="competeActive";
    /**
     * Key of the basic form, used the same way for the JSON array and the map entry whenever
     * formMode is 1.
     */
    private  static  String competeKey="compete";

    /**
     * 1 selects the basic form and 2 the promotion form. submitForm, onActivityResult and the
     * formDefId choice all branch on it, and only the dropdown panels and the mode dialog change
     * it.
     */
    int formMode = 1;
    /**
     * Incremented before each photo field takes it, so the first photo field gets key 2, the next
     * 3, and so on. It is never reset, so keys stay distinct across mode switches and always stay
     * above 0, which request code 0 of the competitor picker needs.
     */
    int photoFieldCounter = 1;//!!!!!最开始为1

    /**
     * Competitors that currently have a section. A non-empty list allows submit and makes back and
     * mode changes ask for confirmation first.
     */
    List<Compete> selectedCompetes=new ArrayList<Compete>();
    Custom customBean;

    /**
     * Comma-joined ids of one photo field's uploaded files, built by FieldUploadThread and reset
     * before each section and before each field.
     */
    String fieldValueJoined = "";

    RelativeLayout selectLayout;
    TextView selectText;
    LinearLayout mainLayout;
    LoadingDialog loadingDialog;
    View popupContentView;
    View activityPanel;
    View normalPanel;
    PopupWindow titlePopup;

    /**
     * Filled by LoadFormTask. While an entry is missing the forms have not loaded, and submitForm
     * checks for that before anything else.
     */
    Map<String,List<FormField>> formFieldsMap;
    VisitSummaryCompleteHintDialog modeSelectDialog;
    ImageView emptyImageView;
    Button doneButton;
    /**
     * One JSON object string per section, cleared at the start of each submit. Its List string
     * form becomes the body sent by SubmitTask.
     */
    List<String> submitJsonList = new ArrayList<String>();
    /**
     * Entries of the section currently being built. It is shared with FieldUploadThread, which
     * writes the photo ids into the photo entries' fieldVal.
     */
    JSONArray fieldValues = null;
    /**
     * fieldId to the local files of the section being built; FieldUploadThread looks each entry's
     * fieldId up here to find what to upload.
     */
    Map<String, List<File>> photosIdMap;
    /**
     * All photo files of the section being built. submitForm only checks whether it is empty, to
     * decide whether the upload thread is needed.
     */
    List<File> uploadFiles;

    /**
     * Form definition ids taken from the first field of each loaded form and written into each
     * section's JSON as formDefId, chosen by formMode.
     */
    String activeFormDefId;
    String competeFormDefId;
    //-----------拍照相关变量-----------
    /**存放拍照图片路径*/
    private Map<String, List<String>> photoPaths;
    /**
     * Keyed by the same photo-key string as photoPaths, so onActivityResult can refresh the strip
     * of the field a capture belongs to.
     */
    private Map<String, GalleryVisitAdapter> photoAdapters;
    /**
     * Photo strips by photo key, handed to the preview popup together with the matching list and
     * adapter.
     */
    private Map<String, HorizontalListView> photoListViews;

    /**
     * Target file of the pending camera capture. It is saved in onSaveInstanceState and restored
     * in onCreate so the capture result can still find the file after recreation.
     */
    private File captureFile;
    private View imageViewerView;
    private PopupWindow imagePopup;
    private HackyViewPager imagePager;
    private Button cancelImageButton;
    private Button deleteImageButton;

    private VisitSummaryHintDialog backConfirmDialog=null;
    private CheckedTextView titleCheckedText;

    /**
     * Sets up the maps before initViews, whose listeners use them. The form request goes out only
     * when the network check passes; otherwise formFieldsMap stays empty and submitForm shows its
     * data error toast.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Recreated while the camera was open: the file the camera writes to comes back.
        if (savedInstanceState != null && savedInstanceState.getString("captureFile") != null) {
            captureFile = new File(savedInstanceState.getString("captureFile"));
        }
        setContentView(R.layout.activity_custom_complete);
        initBackButton();
        formFieldsMap=new HashMap<String, List<FormField>>();
        // The customer whose custId is sent with the submitted report.
        customBean=(Custom)getIntent().getSerializableExtra("bean");
        this.photoPaths=new HashMap<String, List<String>>();
        if (photoAdapters==null){
            photoAdapters=new HashMap<String, GalleryVisitAdapter>();
        }
        if (photoListViews==null){
            photoListViews=new HashMap<String, HorizontalListView>();
        }
        initViews();
        if (NetworkUtil.getInstance().checkNetworkOrToast(this)){
            new LoadFormTask().execute(userId);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the capture target is kept; sections, selections and photo lists are rebuilt from
        // scratch in onCreate.
        if (captureFile != null) {
            outState.putString("captureFile", captureFile.getAbsolutePath());
        }
    }

    /**
     * Finds the views and wires the done button, the competitor picker and the title dropdown. The
     * two dropdown panels get their listeners later, in showTitleDropdown, each time the popup
     * opens.
     */
    private void initViews(){
        titleCheckedText = (CheckedTextView) findViewById(R.id.complete_title_name);
        selectLayout=(RelativeLayout)findViewById(R.id.complete_select_layout);
        selectText=(TextView)findViewById(R.id.complete_select_text);
        mainLayout=(LinearLayout)findViewById(R.id.complete_main_layout);
        //------------mode dialog----------
        popupContentView = getLayoutInflater().inflate(R.layout.popup_window_middle_view, null);
        // The two panels of the title popup: normalPanel switches to the basic form, activityPanel
        // to the promotion form.
        activityPanel = popupContentView.findViewById(R.id.complete_activity_dialog_layout);
        normalPanel =  popupContentView.findViewById(R.id.complete_normal_dialog_layout);
        titlePopup = new PopupWindow(popupContentView,
                android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
                android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
        doneButton=(Button)findViewById(R.id.complete_done_btn);
        emptyImageView=(ImageView)findViewById(R.id.image);
        doneButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Submit needs at least one competitor section. The button is disabled first so a
                // second tap cannot start another submit while one runs; submitForm and SubmitTask
                // enable it again on their failure paths.
                if (selectedCompetes.size()!=0){
                    try {
                        doneButton.setEnabled(false);
                        submitForm();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }else{
                    ToastUtil.showShortToastNoGravity(CustomCompleteActivity.this,"请选择竞品信息");
                }
            }
        });
        selectLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes the ids already selected, comma-joined, so the picker can leave them out.
                // For competes "c1" and "c2" ids becomes "c1,c2", and with none it stays empty.
                // Request code 0 marks this result in onActivityResult, which is why photo keys
                // start above 0.
                Intent intent=new Intent(CustomCompleteActivity.this,CompleteSelectActivity.class);
                String ids="";
                for (int i=0;i<selectedCompetes.size();i++){
                    if (i==0){
                        ids=selectedCompetes.get(i).getCompeteId();
                    }else{
                        ids+=","+selectedCompetes.get(i).getCompeteId();
                    }
                }
                intent.putExtra("type",0);
                intent.putExtra("exclCompeteIds",ids);
                startActivityForResult(intent,0);
            }
        });
        titleCheckedText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The arrow points up while the popup is open; the dismiss listener below turns it
                // back down however the popup closes.
                titleCheckedText.setCheckMarkDrawable(R.drawable.ic_angle_up);
                showTitleDropdown();
            }
        });
        titlePopup.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                titleCheckedText.setCheckMarkDrawable(R.drawable.ic_angle_down);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // With no competitor chosen there is nothing to lose, so the screen closes at once;
        // otherwise the user must confirm first.
        if (selectedCompetes.size()==0){
            finish();
        }else{
            showBackConfirmDialog();
        }
    }
    /**
     * 显示 title 的dropdown的picker
     */
    private void showTitleDropdown() {

        titlePopup.setBackgroundDrawable(new ColorDrawable(0)); // 为了点击 pop 以外的地方 pop 能消失
        // Focusable so the popup takes touches and the back key while it is open.
        titlePopup.setFocusable(true);
        titlePopup.showAsDropDown(titleCheckedText, -20, 0);
        // The panel listeners are set again on each show. Switching with competitors selected asks
        // first through showModeSelectDialog, whose 0 and 1 stand for formMode 1 and 2; with none
        // selected the switch happens at once.
        normalPanel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedCompetes.size()!=0){
                    showModeSelectDialog(0);
                }else{
                    // The reset clears selections, all photo maps and the sections. Sections built
                    // from one form cannot be read back against the other form's field list in
                    // submitForm, so none may survive a mode change.
                    formMode = 1;
                    selectedCompetes.clear();
                    titleCheckedText.setText("");
                    photoPaths.clear();
                    photoAdapters.clear();
                    photoListViews.clear();
                    titleCheckedText.setText("竞品基本上报");
                    mainLayout.removeAllViews();
                    titlePopup.dismiss();
                    emptyImageView.setVisibility(View.VISIBLE);
                }
            }
        });
        activityPanel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedCompetes.size()!=0){
                    showModeSelectDialog(1);
                }else{
                    // Same reset as the basic panel, ending with the promotion form selected.
                    formMode = 2;
                    selectedCompetes.clear();
                    titleCheckedText.setText("");
                    photoPaths.clear();
                    photoAdapters.clear();
                    photoListViews.clear();
                    titleCheckedText.setText("竞品促销上报");
                    mainLayout.removeAllViews();
                    titlePopup.dismiss();
                    emptyImageView.setVisibility(View.VISIBLE);
                }
            }
        });
    }
    /**
     * Builds one competitor's section and appends it to mainLayout. submitForm reads it back by
     * position. Container child 0 is the header, whose title row holds the delete button, the name
     * and, at index 2, the hidden competeId. Child 1 is the body, with one row per field in list
     * order, each tagged with the field's input type. Any change to this child order must be
     * matched in submitForm.
     */
    private  void  addCompeteSection(List<FormField> list, final String competeId, String competeName){
        final LinearLayout container=new LinearLayout(this);
        LinearLayout.LayoutParams params =new  LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
        container.setLayoutParams(params);
        container.setOrientation(LinearLayout.VERTICAL);
        LinearLayout headerLayout=new LinearLayout(this);
        LinearLayout.LayoutParams headerparams =new  LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
        headerLayout.setLayoutParams(headerparams);
        headerLayout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout bodyLayout=new LinearLayout(this);
        LinearLayout.LayoutParams bodyParams =new  LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
        bodyLayout.setLayoutParams(bodyParams);
        bodyLayout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout titleRow=new LinearLayout(this);
        TableLayout.LayoutParams rowParams=new TableLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        titleRow.setLayoutParams(rowParams);
        titleRow.setOrientation(LinearLayout.HORIZONTAL);
        final TextView title=new TextView(this);
        final TextView tvCompeteId=new TextView(this);
        Button deleteButton=new Button(this);
        deleteButton.setBackgroundResource(R.drawable.list_item_delete_bg);
        // Removes the section from the screen and the matching compete from selectedCompetes, then
        // shows the empty image again when no compete is left.
        deleteButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mainLayout.removeView(container);
                for (int i=0;i<selectedCompetes.size();i++){
                    if (selectedCompetes.get(i).getCompeteId().equals(competeId)) {
                        selectedCompetes.remove(i);
                    }
                }
                if (selectedCompetes.size()!=0){
                    emptyImageView.setVisibility(View.GONE);
                }else{
                    emptyImageView.setVisibility(View.VISIBLE);
                }
            }
        });
        // Hidden; it only carries the id for submitForm to read from index 2 of the title row.
        tvCompeteId.setText(competeId);
        tvCompeteId.setVisibility(View.GONE);
        title.setTextAppearance(this,R.style.exhibit_title);
        title.setText(competeName);
        TableLayout.LayoutParams titleParams=new TableLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        title.setLayoutParams(titleParams);
        title.setGravity(Gravity.CENTER);
        deleteButton.setGravity(Gravity.LEFT);
        titleRow.addView(deleteButton,0);
        titleRow.addView(title,1);
        titleRow.addView(tvCompeteId,2);
        titleRow.setBackgroundResource(R.drawable.ic_contact_item_title_bg);
        headerLayout.addView(titleRow);
        for (int i=0;i<list.size();i++){
            final FormField field= list.get(i);
            switch (field.getInputType()){
                // Input type -1 is a label-only row. submitForm has no case for its tag and adds
                // nothing for it, but the row still takes a position, so the body rows keep lining
                // up with the field list.
                case -1:
                    LinearLayout infoRow=new LinearLayout(this);
                    infoRow.setBackgroundResource(R.drawable.ic_exhibit_inputype1_bg);
                    infoRow.setTag(field.getInputType());
                    LinearLayout.LayoutParams infoParams=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
                    infoParams.setMargins(0, 10, 0, 0);
                    infoRow.setLayoutParams(infoParams);
                    infoRow.setOrientation(LinearLayout.VERTICAL);
                    TextView infoTitle=new TextView(this);
                    infoTitle.setPadding(10,5,10,5);
                    infoTitle.setTextAppearance(this,R.style.exhibit_title);
                    infoTitle.setText(field.getLabel());
                    infoRow.addView(infoTitle);
                    bodyLayout.addView(infoRow);
                    break;
                // Input type 1: label at child 0 and the value view at child 1, where submitForm
                // reads it.
                case 1:
                    LinearLayout textRow=new LinearLayout(this);
                    LinearLayout.LayoutParams textParams=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
                    textParams.setMargins(10,10,0,10);
                    textRow.setLayoutParams(textParams);
                    textRow.setOrientation(LinearLayout.HORIZONTAL);//水平排列 第一个textview 第二个edittext
                    textRow.setTag(field.getInputType());


                    TextView textTitle=new TextView(this);
                    textTitle.setGravity(Gravity.BOTTOM);
                    textTitle.setTextAppearance(this,R.style.exhibit_title);
                    textTitle.setText(field.getLabel()+" : ");
                    textRow.addView(textTitle,0);

                    //-----------日期选择----------------
                    if (field.getDataType()==4){
                        // Data type 4 uses a TextView filled by the date picker instead of an
                        // EditText. submitForm checks the same data type to cast child 1
                        // correctly.
                        final TextView dateText=new TextView(this);
                        dateText.setGravity(Gravity.CENTER_VERTICAL);
                        textRow.setMinimumHeight(50);
                        dateText.setTextSize(15f);
                        dateText.setBackgroundResource(R.drawable.exhibit_input_bg);
                        dateText.setPadding(20,20,20,20);
                        dateText.setSingleLine();
                        TableLayout.LayoutParams inputLayout=new TableLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        dateText.setLayoutParams(inputLayout);
                        dateText.setHint(field.getLabel());
                        dateText.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                DateTimePickerPopup.create(context).open("yyyy-MM-dd", new DateTimePickerPopup.DateTimeListener() {
                                    @Override
                                    public void onDateTimeSelected(String year, String month, String day, String time) {
                                        // Shows whatever the picker passes as its day argument for
                                        // the yyyy-MM-dd format.
                                        dateText.setText(day);
                                    }
                                });
                            }
                        });
                        textRow.addView(dateText,1);
                    }else{
                        EditText inputText=new EditText(this);
                        // Data type 2 allows whole numbers only and 3 adds a decimal point; any
                        // other data type keeps the default text keyboard.
                        switch (field.getDataType()){
                            case 2:
                                inputText.setInputType(InputType.TYPE_CLASS_NUMBER);
                                break;
                            case 3:
                                inputText.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL| InputType.TYPE_CLASS_NUMBER);
                                break;
                            default:
                                break;
                        }
                        // Single-line values are capped at 100 characters.
                        inputText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(100)});
                        inputText.setTextSize(15f);
                        inputText.setBackgroundResource(R.drawable.exhibit_input_bg);
                        inputText.setPadding(20, 20, 20, 20);
                        inputText.setSingleLine();
                        TableLayout.LayoutParams inputLayout=new TableLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        inputText.setLayoutParams(inputLayout);
                        inputText.setHint(field.getLabel());
                        textRow.addView(inputText,1);
                    }
                    bodyLayout.addView(textRow);
                    break;
                // Input type 2: the label at child 0 and a boxed layout at child 1 that wraps the
                // EditText at index 0 and a counter at index 1. submitForm reaches the EditText
                // through that wrapper.
                case 2:
                    LinearLayout longTextRow=new LinearLayout(this);
                    LinearLayout.LayoutParams lconTextParams=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
                    lconTextParams.setMargins(10, 10, 10, 10);
                    longTextRow.setLayoutParams(lconTextParams);
                    longTextRow.setOrientation(LinearLayout.VERTICAL);
                    longTextRow.setTag(field.getInputType());

                    TextView longTextTitle=new TextView(this);
                    longTextTitle.setTextAppearance(this, R.style.exhibit_title);
                    longTextTitle.setText(field.getLabel()+" : ");

                    LinearLayout editLayout=new LinearLayout(this);
                    editLayout.setOrientation(LinearLayout.VERTICAL);
                    editLayout.setBackgroundResource(R.drawable.exhibit_input_bg);
                    TableLayout.LayoutParams editParams=new TableLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
                    editLayout.setLayoutParams(editParams);
                    editLayout.setPadding(10, 10, 10, 10);
                    final EditText longText=new EditText(this);
                    final TextView showNum=new TextView(this);
                    showNum.setText("0/200");
                    LinearLayout.LayoutParams showParams=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                    showNum.setLayoutParams(showParams);
                    showNum.setGravity(Gravity.RIGHT);
                    // The counter shows the current length out of 200; for example, 37 typed
                    // characters read "37/200". The length filter below keeps it from going past
                    // 200.
                    longText.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                            int n=s.toString().length();
                            showNum.setText(n+"/200");
                        }
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count,
                                int after) {
                        }
                        @Override
                        public void afterTextChanged(Editable s) {
                        }
                    });
                    // Same keyboard choice as the single-line field: 2 for whole numbers, 3 for
                    // decimals.
                    switch (field.getDataType()){
                        case 2:
                            longText.setInputType(InputType.TYPE_CLASS_NUMBER);
                            break;
                        case 3:
                            longText.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_CLASS_NUMBER);
                        default:
                            break;
                    }
                    longText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(200)});
                    longText.setGravity(Gravity.TOP);
                    longText.setBackgroundResource(R.color.white);
                    longText.setTextSize(15f);
                    longText.setPadding(20, 20, 20, 20);
                    longText.setMinLines(5);
                    longText.setHint(field.getLabel());
                    editLayout.addView(longText, 0);
                    editLayout.addView(showNum, 1);

                    longTextRow.addView(longTextTitle,0);
                    longTextRow.addView(editLayout,1);
                    bodyLayout.addView(longTextRow);
                    break;
                // Input type 3: a RadioGroup at child 1 whose buttons are added in the field's
                // item order. This lets submitForm map the checked button's index k to item k's
                // id.
                case 3:
                    LinearLayout radioRow=new LinearLayout(this);
                    LinearLayout.LayoutParams radioParams =new  LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
                    radioParams.setMargins(10, 10, 10, 10);
                    radioRow.setLayoutParams(radioParams);
                    radioRow.setOrientation(LinearLayout.VERTICAL);
                    radioRow.setTag(field.getInputType());
                    TextView radioTitle=new TextView(this);
                    radioTitle.setBackgroundResource(R.drawable.ic_exhibit_title_bg);
                    radioTitle.setPadding(10, 10, 10, 10);
                    LinearLayout.LayoutParams countParams=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
                    countParams.setMargins(10, 10, 10, 10);
                    radioTitle.setLayoutParams(countParams);
                    radioTitle.setTextAppearance(this,R.style.exhibit_title);
                    radioTitle.setText(field.getLabel());
                    radioRow.addView(radioTitle,0);
                    RadioGroup radioGroup=new RadioGroup(this);
                    radioGroup.setPadding(10, 10, 10, 10);
                    for(int j=0;j<field.getList().size();j++){
                        FormFieldItem item= field.getList().get(j);
                        RadioButton radioButton=new RadioButton(this);
                        radioButton.setTextColor(getResources().getColor(R.color.gray_666666));
                        radioButton.setPadding(10, 10, 10, 10);
                        // An empty BitmapDrawable hides the standard radio circle and the
                        // exhibit_radiobutton drawable is drawn on the left instead. Its bounds
                        // are set first because setCompoundDrawables does not size drawables
                        // itself.
                        radioButton.setButtonDrawable(new BitmapDrawable());
                        Drawable drawable=getResources().getDrawable(R.drawable.exhibit_radiobutton);
                        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                        radioButton.setCompoundDrawables(drawable, null, null, null);
                        TableLayout.LayoutParams radioBTParams=new TableLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        radioButton.setLayoutParams(radioBTParams);
                        radioButton.setText(item.getItemLabel());
                        radioGroup.addView(radioButton, j);
                    }
                    radioRow.addView(radioGroup,1);
                    bodyLayout.addView(radioRow);
                    break;
                // Input type 4: the title at child 0 and a column of CheckBoxes at child 1, in
                // item order. submitForm joins the ids of all checked boxes.
                case 4:
                    LinearLayout checkRow=new LinearLayout(this);
                    checkRow.setOrientation(LinearLayout.VERTICAL);
                    LinearLayout.LayoutParams checkParams =new  LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
                    checkParams.setMargins(10, 10, 10, 10);
                    checkRow.setLayoutParams(checkParams);
                    checkRow.setTag(field.getInputType());
                    TextView checkTitle=new TextView(this);
                    checkTitle.setBackgroundResource(R.drawable.ic_exhibit_title_bg);
                    checkTitle.setPadding(10,10,10,10);
                    checkTitle.setTextAppearance(this,R.style.exhibit_title);
                    checkTitle.setLayoutParams(checkParams);
                    checkTitle.setText(field.getLabel());
                    checkRow.addView(checkTitle, 0);
                    LinearLayout checkGroup=new LinearLayout(this);
                    checkGroup.setOrientation(LinearLayout.VERTICAL);
                    checkGroup.setPadding(10, 10, 10, 10);
                    for(int j=0;j<field.getList().size();j++){
                        FormFieldItem item= field.getList().get(j);
                        CheckBox checkBox=new CheckBox(this);
                        checkBox.setTextColor(getResources().getColor(R.color.gray_666666));
                        checkBox.setPadding(10, 10, 10, 10);
                        checkBox.setButtonDrawable(new BitmapDrawable());
                        Drawable drawable=getResources().getDrawable(R.drawable.exhibit_checkbox);
                        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                        checkBox.setCompoundDrawables(drawable, null, null, null);
                        checkBox.setText(item.getItemLabel());
                        checkGroup.addView(checkBox, j);
                    }
                    checkRow.addView(checkGroup);
                    bodyLayout.addView(checkRow);
                    break;
                // Input type 5: the label at child 0, a hidden TextView at child 1 for the chosen
                // item id and the visible label at child 2. submitForm reads child 1, so the
                // report carries the item id, not the label.
                case 5:
                    LinearLayout dropdownRow=new LinearLayout(this);
                    dropdownRow.setOrientation(LinearLayout.HORIZONTAL);
                    dropdownRow.setGravity(Gravity.CENTER_VERTICAL);
                    LinearLayout.LayoutParams dropdownRowParams=new  LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1);
                    dropdownRowParams.setMargins(10, 10, 10, 10);
                    dropdownRow.setMinimumHeight(50);
                    dropdownRow.setLayoutParams(dropdownRowParams);
                    dropdownRow.setTag(field.getInputType());
                    TextView dropdownTitle=new TextView(this);
                    dropdownTitle.setTextAppearance(this,R.style.exhibit_title);
                    dropdownTitle.setText(field.getLabel()+" : ");
                    dropdownTitle.setGravity(Gravity.BOTTOM);
                    dropdownRow.addView(dropdownTitle, 0);

                    final TextView dropdownValue=new TextView(this);
                    final TextView dropdownId=new TextView(this);
                    dropdownValue.setPadding(10, 0, 0, 0);
                    dropdownId.setVisibility(View.GONE);
                    dropdownValue.setTextSize(15f);
                    TableLayout.LayoutParams dropdownValueParams=new TableLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    dropdownValue.setLayoutParams(dropdownValueParams);
                    dropdownValue.setBackgroundResource(R.drawable.exhibit_xiala_bg);
                    dropdownValue.setHint("点击下拉选择!");
                    dropdownValue.setGravity(Gravity.CENTER_VERTICAL);
                    dropdownValue.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The picker writes the item label into the visible view and the item
                            // id into the hidden one.
                            showOptionPicker(field.getList(),dropdownValue,dropdownId);
                        }
                    });

                    dropdownRow.addView(dropdownId, 1);
                    dropdownRow.addView(dropdownValue, 2);
                    bodyLayout.addView(dropdownRow);
                    break;
                // Input type 6: the title at child 0 carries the field's photo key as its tag, and
                // a camera widget with a horizontal photo strip sits at child 1.
                case 6:
                    LinearLayout photoRow=new LinearLayout(this);
                    photoRow.setTag(field.getInputType());
                    photoRow.setOrientation(LinearLayout.VERTICAL);
                    LinearLayout.LayoutParams photoParams=new  LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
                    photoParams.setMargins(10, 10, 10, 10);
                    photoRow.setLayoutParams(photoParams);
                    photoRow.setTag(field.getInputType());
                    final TextView photoTitle=new TextView(this);
                    photoTitle.setPadding(10, 10, 10, 10);
                    photoTitle.setTextAppearance(this, R.style.exhibit_title);
                    photoTitle.setText(field.getLabel());
                    // The counter is bumped before use, so this key is never shared with an
                    // earlier photo field and is never 0.
                    photoFieldCounter=photoFieldCounter+1;
                    photoTitle.setTag(photoFieldCounter);//计数器
                    // Same value as photoFieldCounter, read back from the tag that submitForm and
                    // the listeners below also use.
                    final int photoKey=Integer.parseInt(String.valueOf(photoTitle.getTag()));
                    photoRow.addView(photoTitle, 0);

                    final View cameraView=getLayoutInflater().inflate(R.layout.widget_exhibit_camera, null);
                    final HorizontalListView photoListView=(HorizontalListView) cameraView.findViewById(R.id.exhibit_photot_lv);
                    TextView captureButton=(TextView) cameraView.findViewById(R.id.exhibit_camera_btn);
                    if(photoPaths.get(photoKey)==null){
                        List<String> paths=new ArrayList<String>();
                        photoPaths.put(String.valueOf(photoKey), paths);
                    }
                    // The adapter wraps the list stored in photoPaths under this key. Paths added
                    // to that list in onActivityResult, or removed in the preview, show up after
                    // notifyDataSetChanged.
                    final GalleryVisitAdapter photoGalleryAdapter=new GalleryVisitAdapter(this,photoPaths.get(String.valueOf(photoKey)));
                    photoListView.setVerticalFadingEdgeEnabled(false);
                    photoListView.setHorizontalFadingEdgeEnabled(false);
                    photoListView.setAdapter(photoGalleryAdapter);
                    if(photoAdapters==null){
                        photoAdapters=new HashMap<String, GalleryVisitAdapter>();
                    }
                    if(photoListViews==null){
                        photoListViews=new HashMap<String, HorizontalListView>();
                    }
                    // Stored under the same string key, so onActivityResult and the preview find
                    // this field's adapter and strip.
                    photoAdapters.put(String.valueOf(photoKey), photoGalleryAdapter);
                    photoListViews.put(String.valueOf(photoKey), photoListView);
                    photoListView.setOnItemClickListener(new OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // Opens the preview at the tapped photo, with this field's list, strip
                            // and adapter looked up by the title's tag.
                            showImagePreview(position,photoPaths.get(String.valueOf(photoTitle.getTag())),
                                    photoListViews.get(String.valueOf(photoTitle.getTag())),
                                    photoAdapters.get(String.valueOf(photoTitle.getTag())));
                        }
                    });
                    //0表示 CompleteSelectActivity请求 大于0  代表唯一的fieldId下的照片photoKey

                    captureButton.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // At most five photos per field; a sixth tap only shows a toast.
                            if(photoPaths.get(String.valueOf(photoKey)).size()>=5){
                                ToastUtil.showShortToastNoGravity(CustomCompleteActivity.this, "最多上传5张图片");
                            }else{
                            // A new file in the cache directory for each capture, named from the
                            // current time. It is kept in captureFile so onActivityResult knows
                            // which file the camera filled.
                            captureFile = new File(FileUtils2.cacheDir+"/"+ImageUtils2.generateRandomFileName(""+System.currentTimeMillis()+".jpg"));
                            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            intent.putExtra("orientation",0);
                            //保存到指定的文件中
                            intent.putExtra(MediaStore.EXTRA_OUTPUT,FileProvider.getUriForFile(CustomCompleteActivity.this, FileOpener.AUTHORITY, captureFile));
                            // The camera app writes through the FileProvider content URI, so it
                            // must be granted write permission on it.
                            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                                // The request code is this field's photo key in both branches,
                                // since the tag holds photoKey. onActivityResult uses it to find
                                // the field's list and adapter.
                                startActivityForResult(intent, StringUtil.isEmpty(photoTitle.getTag()) ? photoKey: Integer.parseInt(photoTitle.getTag().toString()));
                            }

                        }
                    });
                    photoRow.addView(cameraView, 1);
                    bodyLayout.addView(photoRow);
                    break;
                default:
                    break;
            }
        }
        // Header at index 0 and body at index 1, the positions submitForm reads.
        container.addView(headerLayout,0);
        container.addView(bodyLayout,1);
        mainLayout.addView(container);
    }

    /**
     * Reads every section back into JSON and sends them all together. Each section becomes an
     * object with competeId, formDefId and a content array of fieldId, inputType and fieldVal
     * entries. It stops with a toast at the first required field left empty, uploads the section's
     * photos, and only then adds the section's string. Sections are read in mainLayout order.
     */
    private void submitForm() throws InterruptedException {
        // The field list for the current mode must be loaded, because each body row is paired with
        // an entry of it.
        if(formMode==1?(formFieldsMap.get(competeKey)==null):(formFieldsMap.get(competeActiveKey)==null)){
            doneButton.setEnabled(true);
            ToastUtil.showShortToastNoGravity(CustomCompleteActivity.this, "数据异常请重新尝试");
            return;
        }
        // Cleared so a retry after a failed attempt does not send sections twice.
        submitJsonList.clear();

        try {
            for (int i = 0; i < mainLayout.getChildCount(); i++) {
                // A new array for each section. FieldUploadThread fills in entries of this same
                // field, so it must not be replaced while an upload runs.
                fieldValues = new JSONArray();
                LinearLayout bigGroup = (LinearLayout) mainLayout.getChildAt(i);
                JSONObject bigJson = new JSONObject();
                // Header, then title row, then child 2: the hidden competeId view.
                TextView tvCompeteId = (TextView) ((LinearLayout) ((LinearLayout) bigGroup.getChildAt(0)).getChildAt(0)).getChildAt(2);
                bigJson.put("competeId",tvCompeteId.getText().toString());
                if (formMode == 1) {
                    bigJson.put("formDefId", competeFormDefId);
                } else {
                    bigJson.put("formDefId", activeFormDefId);
                }
                LinearLayout fieldGroup = (LinearLayout) bigGroup.getChildAt(1);
                // The photo maps and file list are made anew for each section, so one section's
                // files are never uploaded with another's.
                photosIdMap = new HashMap<String, List<File>>();
                photosIdMap.clear();
                uploadFiles = new ArrayList<File>();
                uploadFiles.clear();
                fieldValueJoined = "";
                for (int j = 0; j < fieldGroup.getChildCount(); j++) {
                    JSONObject fieldJson = new JSONObject();
                    LinearLayout fieldOp = (LinearLayout) fieldGroup.getChildAt(j);
                    FormField fieldBean;
                    if (formMode == 1) {
                        // Row j is paired with field j of the current mode's list. The pairing
                        // relies on addCompeteSection adding body rows in list order, one for each
                        // field of input type -1 through 6, and on a mode switch clearing all
                        // sections.
                        fieldBean = formFieldsMap.get(competeKey).get(j);
                    } else {
                        fieldBean = formFieldsMap.get(competeActiveKey).get(j);
                    }
                    // The tag is the input type set when the row was built. Info rows tagged -1,
                    // and any other value, fall to default and add no entry.
                    switch ((Integer) fieldOp.getTag()) {
                        case 1:
                            String result ;
                            // The same data-type test as in addCompeteSection decides whether
                            // child 1 is the date TextView or an EditText.
                            if (fieldBean.getDataType() == 4) {
                                TextView textView = (TextView) fieldOp.getChildAt(1);
                                result = textView.getText().toString().trim();
                            }else{
                                EditText editText = (EditText) fieldOp.getChildAt(1);
                                result = editText.getText().toString().trim();
                            }
                            // getRequired above 0 marks a required field. An empty trimmed value
                            // stops the whole submit with a toast naming the field.
                            if (fieldBean.getRequired() > 0 && StringUtil.isEmpty(result)) {
                                dismissProgressDialog();
                                doneButton.setEnabled(true);
                                ToastUtil.showToast(this, fieldBean.getLabel() + "不能为空!");
                                return;
                            }
                            fieldJson.put("fieldId", fieldBean.getFieldId());
                            fieldJson.put("inputType", fieldBean.getInputType());
                            fieldJson.put("fieldVal", result);
                            fieldValues.put(fieldJson);
                            break;
                        case 2:
                            LinearLayout lconTextGroup = (LinearLayout) fieldOp.getChildAt(1);
                            EditText editText1 = (EditText) lconTextGroup.getChildAt(0);
                            String result1 = editText1.getText().toString().trim();
                            if (fieldBean.getRequired() > 0 && StringUtil.isEmpty(result1)) {
                                dismissProgressDialog();
                                doneButton.setEnabled(true);
                                ToastUtil.showToast(this, fieldBean.getLabel() + "不能为空!");
                                return;
                            }
                            fieldJson.put("fieldId", fieldBean.getFieldId());
                            fieldJson.put("inputType", fieldBean.getInputType());
                            fieldJson.put("fieldVal", result1);
                            fieldValues.put(fieldJson);
                            break;
                        case 3:
                            RadioGroup radioGroup = (RadioGroup) fieldOp.getChildAt(1);
                            String itemIds1;
                            boolean isFilledIn=false;
                            // Only the first checked button is used before the loop stops. With
                            // none checked no entry is added, which is accepted only for optional
                            // fields.
                            for (int k = 0; k < radioGroup.getChildCount(); k++) {
                                RadioButton radioButton = (RadioButton) radioGroup.getChildAt(k);
                                if (radioButton.isChecked()) {
                                    isFilledIn=true;
                                    itemIds1 =fieldBean.getList().get(k).getItemId();
                                    fieldJson.put("fieldId", fieldBean.getFieldId());
                                    fieldJson.put("inputType", fieldBean.getInputType());
                                    fieldJson.put("fieldVal",itemIds1);
                                    fieldValues.put(fieldJson);
                                    break;
                                }
                            }
                            if (fieldBean.getRequired() > 0 && !isFilledIn) {
                                dismissProgressDialog();
                                doneButton.setEnabled(true);
                                ToastUtil.showToast(this, fieldBean.getLabel() + "不能为空!");
                                return;
                            }
                            break;
                        case 4:
                            LinearLayout wrapGroup = (LinearLayout) fieldOp.getChildAt(1);
                            String itemIds="";
                            for (int k = 0; k < wrapGroup.getChildCount(); k++) {
                                CheckBox checkBox = (CheckBox) wrapGroup.getChildAt(k);
                                if (checkBox.isChecked()) {
                                    // Each checked item's id gets a trailing comma that is cut off
                                    // below; for example, checked items with ids a and c give
                                    // "a,c," and then "a,c". With none checked the value stays
                                    // empty.
                                    itemIds+=fieldBean.getList().get(k).getItemId()+",";
                                }
                            }
                            if (itemIds.length()>0){
                                itemIds=itemIds.substring(0, itemIds.length() - 1);
                            }
                            if (fieldBean.getRequired() > 0 && StringUtil.isEmpty(itemIds)) {
                                dismissProgressDialog();
                                doneButton.setEnabled(true);
                                ToastUtil.showToast(this, fieldBean.getLabel() + "不能为空!");
                                return;
                            }
                            fieldJson.put("fieldId", fieldBean.getFieldId());
                            fieldJson.put("inputType", fieldBean.getInputType());
                            fieldJson.put("fieldVal", itemIds);
                            fieldValues.put(fieldJson);
                            break;
                        case 5:
                            // Child 1 is the hidden id view, so fieldVal is the chosen item's id.
                            TextView textView2 = (TextView) fieldOp.getChildAt(1);
                            String result2 =  textView2.getText().toString().trim();
                            if (fieldBean.getRequired() > 0 && StringUtil.isEmpty(result2)) {
                                dismissProgressDialog();
                                doneButton.setEnabled(true);
                                ToastUtil.showToast(this, fieldBean.getLabel() + "不能为空!");
                                return;
                            }
                            fieldJson.put("fieldId", fieldBean.getFieldId());
                            fieldJson.put("inputType", fieldBean.getInputType());
                            fieldJson.put("fieldVal", result2);
                            fieldValues.put(fieldJson);
                            break;
                        case 6:
                            TextView textView3 = (TextView) fieldOp.getChildAt(0);
                            // The title's tag is the photo key, and its string form is the key
                            // into photoPaths.
                            String photoId = textView3.getTag().toString();
                            if (fieldBean.getRequired() > 0 && (photoPaths.get(photoId)==null || photoPaths.get(photoId).size()<=0)) {
                                dismissProgressDialog();
                                doneButton.setEnabled(true);
                                ToastUtil.showToast(this, fieldBean.getLabel() + "不能为空!");
                                return;
                            }
                            // Each path becomes a File listed both in uploadFiles and under the
                            // field's id in photosIdMap, which FieldUploadThread reads.
                            for(int p=0;p<photoPaths.get(photoId).size();p++){
                                File upFile =new File(photoPaths.get(photoId).get(p));
                                uploadFiles.add(upFile);
                                if(photosIdMap.get(fieldBean.getFieldId())==null){
                                    List<File> files=new ArrayList<File>();
                                    photosIdMap.put(fieldBean.getFieldId(), files);
                                }
                                photosIdMap.get(fieldBean.getFieldId()).add(upFile);
                            }
                            // A photo field with pictures gets its own entry with an empty
                            // fieldVal. FieldUploadThread fills in the ids of that field's
                            // uploaded files.
                            fieldJson.put("fieldId", fieldBean.getFieldId());
                            fieldJson.put("inputType", fieldBean.getInputType());
                            fieldJson.put("fieldVal", "");
                            // The entry is added only when the field has files, so a photo field
                            // without photos is left out of the content.
                            if (photosIdMap.get(fieldBean.getFieldId()) != null) {
                                fieldValues.put(fieldJson);
                            }
                            break;
                        default:
                            break;
                    }
                }
                // join() blocks the calling thread until every upload finishes. That way the photo
                // entries hold their ids before this section's JSON is finalized below.
                if(uploadFiles.size()!=0){
                    FieldUploadThread uploadThread = new FieldUploadThread();
                    uploadThread.start();
                    uploadThread.join();
                    // A photo did not go up: the report is not sent without it.
                    if (uploadThread.failed) {
                        doneButton.setEnabled(true);
                        ToastUtil.showShortToastNoGravity(this, "图片上传失败");
                        return;
                    }
                }
                // By now FieldUploadThread has put the photo ids into the photo entries, so
                // content holds their final values.
                bigJson.put("content", fieldValues);
                submitJsonList.add(bigJson.toString());
            }
            if (NetworkUtil.getInstance().checkNetworkOrToast(this)) {
                // submitJsonList.toString() joins the section strings as "[s1, s2]", which reads
                // as a JSON array of the section objects. userId and the customer's custId are
                // sent with it.
                new SubmitTask().execute(userId, customBean.getCustId(),submitJsonList.toString());
            }
        }catch (Exception e){
            e.printStackTrace();
            doneButton.setEnabled(true);
        }
    }

    /**
     * Uploads the files of each photo field of the section in turn. A response longer than 5
     * characters is taken as the stored file id: the local file is renamed to it (its path in
     * photoPaths follows) and the id is appended with a comma. The trailing comma is then dropped; for example, ids "x1" and "y2"
     * become "x1,y2", the fieldVal of that field's entry. When an upload gives no id (when none of
     * a field does, the substring also throws) or an upload throws, the thread only sets failed, as it may not
     * touch views; submitForm reads it after join().
     */
    private class FieldUploadThread extends Thread {
        /**
         * Written only by the upload thread and read by submitForm after join(), which makes the
         * write visible to it.
         */
        boolean failed;

        public FieldUploadThread() {
            super("THREAD");
        }

        @Override
        public void run() {
            try {
                // Walks the section's entries and handles only those whose fieldId has files in
                // photosIdMap.
                for (int i = 0; i < fieldValues.length(); i++) {
                    JSONObject photoFieldValue = fieldValues.getJSONObject(i);
                    List<File> files = photosIdMap.get(photoFieldValue.getString("fieldId"));
                    if (files == null) {
                        continue;
                    }
                    // Reset for each field so one field's ids do not carry into the next.
                    fieldValueJoined = "";
                    for(File f : files){
                        // The network upload runs here, on this thread, while submitForm waits in
                        // join().
                        String response = FileUploader.uploadImageFile(f);
                        if(response != null && response.length()>5){
                            FileUtils2.renameFile(f, response);
                            if (!f.exists()) { // renamed: the photo's list takes the new path, so a report sent again finds the file
                                for (List<String> paths : photoPaths.values()) {
                                    Collections.replaceAll(paths, f.getPath(), new File(f.getParent(), FileUtils2.getFileNameFromPath(response)).getPath());
                                }
                            }
                            fieldValueJoined +=response+",";
                        }
                        if (response == null || response.length() <= 5) {
                            failed = true; // a photo that did not go up holds the report back too
                        }
                    }
                    fieldValueJoined =fieldValueJoined.substring(0, fieldValueJoined.length()-1).toString().trim();
                    // Overwrites the empty fieldVal that submitForm put in the entry.
                    photoFieldValue.put("fieldVal",fieldValueJoined);
                }
            } catch (Exception e) {
                e.printStackTrace();
                failed = true;
            }
        }
    }

    /**
     * Full-screen preview of one field's photos, opened at the tapped index. A touch anywhere
     * dismisses it. Delete removes the path of the page shown from the field's list and
     * refreshes that field's strip.
     */
    private void showImagePreview(final int index, final List<String> paths,
                                  final HorizontalListView listView,
                                  final GalleryVisitAdapter adapter){

        // The views and popup are built anew on each call and stored in the fields, replacing
        // those of any earlier preview.
        imageViewerView = LayoutInflater.from(this).inflate(R.layout.item_viewpager, null);
        imagePager = (HackyViewPager)imageViewerView.findViewById(R.id.expanded_image);
        imagePager.setVisibility(View.VISIBLE);

        imagePopup = new PopupWindow(imageViewerView,LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT,true);
        imagePopup.setFocusable(true);
        imagePopup.setOutsideTouchable(true);
        imagePopup.setBackgroundDrawable(new ColorDrawable(0)); //点外部隐藏
        imagePopup.setAnimationStyle(R.style.popupBottomAnimation); //设置动画


        imagePopup.showAtLocation(imageViewerView, Gravity.CENTER, 0, -1);

        imagePopup.getContentView().setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View arg0, MotionEvent arg1) {
                imagePopup.setFocusable(false);
                imagePopup.dismiss();
                return true;
            }
        });
        cancelImageButton = (Button)imageViewerView.findViewById(R.id.hide_btn_cancle);
        cancelImageButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                imagePopup.setFocusable(false);
                imagePopup.dismiss();
            }
        });

        deleteImageButton = (Button)imageViewerView.findViewById(R.id.hide_btn_delete);
        deleteImageButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Removes the photo of the page currently shown in the pager, which a swipe may
                // have moved away from the index it was opened at.
                paths.remove(imagePager.getCurrentItem());
                adapter.notifyDataSetChanged();
                imagePopup.setFocusable(false);
                imagePopup.dismiss();
            }
        });

        // The pager adapter gets the field's path list, the popup, the pager and the strip.
        PhotoPagerAdapter pageAdapter = new PhotoPagerAdapter(this, paths,imagePopup,imagePager,listView);
        pageAdapter.setMode("1");
        pageAdapter.setRootView(imageViewerView);

        // The adapter is set before setCurrentItem so the index refers to a loaded page; up to two
        // pages on each side stay built.
        imagePager.setAdapter(pageAdapter);
        imagePager.setCurrentItem(index);
        imagePager.setOffscreenPageLimit(2);
    }

    /**选择下拉选项*/
    private void showOptionPicker(final List<FormFieldItem> list,final TextView valueView, final TextView idView) {
        final  FormFieldSelectDialog dialog=new FormFieldSelectDialog(this,R.style.popup_dialog_style);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        window.setWindowManager((WindowManager)getSystemService(Context.WINDOW_SERVICE), null, null);
        dialog.setCanceledOnTouchOutside(true);
        window.setWindowAnimations(R.style.ContactAnimationPreview);
        dialog.show();
        // Items are set after show(). The listener gets the tapped FormFieldItem from the list and
        // fills both views before closing the dialog.
        dialog.setItems(list);
        dialog.setItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                FormFieldItem bean=(FormFieldItem)((ListView)parent).getItemAtPosition(position);
                valueView.setText(bean.getItemLabel());
                idView.setText(bean.getItemId());
                dialog.dismiss();
            }
        });

    }
    /**
     * Tells the two kinds of result apart by request code: 0 is the competitor picker, and
     * anything above 0 is a photo for the field with that photo key. Results that are not
     * RESULT_OK, such as a cancelled capture, change nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            if(requestCode == 0){
                // The new competes are appended to the existing selection. A section is built only
                // for each of them, using the current mode's field list.
                List<Compete> checkList=(List)data.getSerializableExtra("checkList");
                selectedCompetes.addAll(checkList);
                if (selectedCompetes.size()!=0){
                    emptyImageView.setVisibility(View.GONE);
                }else{
                    emptyImageView.setVisibility(View.VISIBLE);
                }
                if(formMode==1){
                    for(int i=0;i<checkList.size();i++){
                        addCompeteSection(formFieldsMap.get(competeKey), checkList.get(i).getCompeteId(),checkList.get(i).getCompeteName());
                    }
                }else{
                    for(int i=0;i<checkList.size();i++){
                        addCompeteSection(formFieldsMap.get(competeActiveKey), checkList.get(i).getCompeteId(),checkList.get(i).getCompeteName());
                    }
                }
            }else if (requestCode > 0){
                //请求photo 拍照
                if(photoPaths.get(String.valueOf(requestCode))==null){
                    List<String> paths=new ArrayList<String>();
                    photoPaths.put(String.valueOf(requestCode), paths);
                }
                // This is the same list registered with the field's adapter, so after adding the
                // new path the adapter only needs notifyDataSetChanged. A screen recreated while
                // the camera was open has no such field, as its sections are not kept.
                List<String> paths = photoPaths.get(String.valueOf(requestCode));
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = 4;
                BitmapUtil.readExifRotation(captureFile.getAbsolutePath());
                // captureFile now names the compressed file, and that path is the one added to the
                // list, shown in the strip and later uploaded.
                captureFile = ImageUtils2.compressImageFile(captureFile);
                paths.add(captureFile.getPath());
                //通知adapter 刷新数据
                if (photoAdapters.get(String.valueOf(requestCode)) != null) {
                    photoAdapters.get(String.valueOf(requestCode)).notifyDataSetChanged();
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
    
    /**
     * Fetches both form definitions in the background with the id passed to execute, then parses
     * them on the main thread. The loading dialog opened in onPreExecute is closed in
     * handleFormsResult.
     */
    private class LoadFormTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... param) {
            return requestForms(param);
        }

        @Override
        protected void onPostExecute(String result) {
            handleFormsResult(result);
        }

        protected String requestForms(String... param) {
            // param[0] is the userId that onCreate passes to execute.
            return ApiRequests.queryCompeteList(param[0]);
        }

        @Override
        protected void onPreExecute() {
            // Kept in loadingDialog, the same field SubmitTask uses for its own dialog.
            loadingDialog = DialogManager.getInstance().showDialog(CustomCompleteActivity.this);
        }

        /**
         * The response must hold field arrays under "competeActive" and "compete". Each mode's
         * formDefId is taken from the first field of its array, when it has one. Existing
         * sections are removed after a successful load. The loading dialog is dismissed whether
         * or not parsing succeeds.
         */
        protected void handleFormsResult(String result) {
            // Parsing runs only when SessionManager.handleResponseCode accepts the response. A
            // missing array throws JSONException, which is caught before anything is put, leaving
            // formFieldsMap as it was.
            if (SessionManager.getInstance().handleResponseCode(CustomCompleteActivity.this, result)) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    List<FormField> activeFields = JsonParser.getInstance().parseFormFields(jsonObject.getJSONArray(competeActiveKey));
                    if (!activeFields.isEmpty()) {
                        activeFormDefId =activeFields.get(0).getFormDefId();
                    }
                    List<FormField> competeFields = JsonParser.getInstance().parseFormFields(jsonObject.getJSONArray(competeKey));
                    if (!competeFields.isEmpty()) {
                        competeFormDefId =competeFields.get(0).getFormDefId();
                    }
                    // Both lists are stored only after both arrays have parsed.
                    formFieldsMap.put(competeActiveKey,activeFields);
                    formFieldsMap.put(competeKey,competeFields);
                    mainLayout.removeAllViews();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        }
    }

    /**
     * Sends the report with execute's three arguments in order: userId, the customer's custId and
     * the joined section JSON. The result is handled on the main thread.
     */
    private class SubmitTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... param) {
            return sendSubmit(param);
        }

        @Override
        protected void onPostExecute(String result) {
            handleSubmitResult(result);
        }

        protected String sendSubmit(String... param) {
            // The three values are passed through in the order submitForm gave them.
            return ApiRequests.saveCustomerFieldList(param[0], param[1],param[2]);
        }

        @Override
        protected void onPreExecute() {
            loadingDialog = DialogManager.getInstance().showTipDialog(CustomCompleteActivity.this, "正在提交，请稍候...");
            super.onPreExecute();
        }

        protected void handleSubmitResult(String result) {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            // Success needs an accepted response whose "result" is true; then the server's msg is
            // shown, the screen closes and a StageStatistic event is posted. Every other outcome,
            // including a JSONException, enables the done button again so the user can retry.
            if (SessionManager.getInstance().handleResponseCode(CustomCompleteActivity.this, result)) {

                try {
                    JSONObject jsonObject = new JSONObject(result);
                    System.out.println("result = " + result);

                    boolean res = jsonObject.getBoolean("result");
                    if (res) {
                        ToastUtil.showShortToastNoGravity(CustomCompleteActivity.this, jsonObject.getString("msg"));
                        finish();
                        EventBus.getDefault().post(new StageStatistic(45));
                    } else {
                        doneButton.setEnabled(true);
                        ToastUtil.showShortToastNoGravity(CustomCompleteActivity.this, "提交失败!");
                    }
                } catch (JSONException e) {
                    doneButton.setEnabled(true);
                    e.printStackTrace();
                }
            } else {
                doneButton.setEnabled(true);
                ToastUtil.showShortToastNoGravity(CustomCompleteActivity.this, "提交失败!");
            }
        }
    }

    /**
     * 选择模式的dialog
     */
    private void showModeSelectDialog(final int mode){
        // Confirms a mode switch while competitors are selected: mode 0 means the basic form
        // (formMode 1) and mode 1 the promotion form (formMode 2). The dialog is created once, and
        // its click listener is replaced on each call so it acts on the latest mode.
        if(modeSelectDialog==null){
            modeSelectDialog = new VisitSummaryCompleteHintDialog(this, R.style.popup_dialog_style);
        }
        Window window = modeSelectDialog.getWindow();
        window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        window.setWindowManager((WindowManager)getSystemService(Context.WINDOW_SERVICE), null, null);
        modeSelectDialog.setCanceledOnTouchOutside(true);
        window.setWindowAnimations(R.style.ContactAnimationPreview);
        modeSelectDialog.show();
        modeSelectDialog.setClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                switch(v.getId()){
                    // Confirming applies the same reset as the dropdown panels: selections, photo
                    // maps and sections are cleared along with the mode change.
                    case R.id.dialog_call:
                        if(mode==0){
                            formMode = 1;
                            selectedCompetes.clear();
                            titleCheckedText.setText("");
                            photoPaths.clear();
                            photoAdapters.clear();
                            photoListViews.clear();
                            titleCheckedText.setText("竞品基本上报");
                            mainLayout.removeAllViews();
                            titlePopup.dismiss();
                            emptyImageView.setVisibility(View.VISIBLE);
                        }else if(mode==1){
                            formMode = 2;
                            selectedCompetes.clear();
                            titleCheckedText.setText("");
                            photoPaths.clear();
                            photoAdapters.clear();
                            photoListViews.clear();
                            titleCheckedText.setText("竞品促销上报");
                            mainLayout.removeAllViews();
                            titlePopup.dismiss();
                            emptyImageView.setVisibility(View.VISIBLE);
                        }
                        modeSelectDialog.dismiss();
                        break;
                    case R.id.dialog_cancle:
                        modeSelectDialog.dismiss();
                        break;
                }
            }
        });
    }

    /**
     * The confirm dialog is created once and reused. Confirming finishes the screen.
     */
    private void showBackConfirmDialog(){
        if(backConfirmDialog==null){
            backConfirmDialog = new VisitSummaryHintDialog(this,R.style.popup_dialog_style);
        }
        Window window = backConfirmDialog.getWindow();
        window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        window.setWindowManager((WindowManager)getSystemService(Context.WINDOW_SERVICE), null, null);
        backConfirmDialog.setCanceledOnTouchOutside(true);
        window.setWindowAnimations(R.style.ContactAnimationPreview);
        backConfirmDialog.show();
        // The listener is set again on every show; Cancel only closes the dialog.
        backConfirmDialog.setClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                switch(v.getId()){
                    case R.id.dialog_call:
                        backConfirmDialog.dismiss();
                        finish();
                        break;
                    case R.id.dialog_cancle:
                        backConfirmDialog.dismiss();
                        break;
                }
            }
        });
    }


    /**
     * Handles the first back key event itself, with the same check as onBackPressed, and returns
     * true so the key counts as handled. Held-key repeats and all other keys go to the default
     * handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean res = false;
        if( (keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount()==0) ){
            if(selectedCompetes.size()!=0){
                showBackConfirmDialog();
            }else{
                finish();
            }
            res = true;
        }else {
            res = super.onKeyDown(keyCode, event);
        }
        return res;
    }
}
