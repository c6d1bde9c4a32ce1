/*
 * Shows one saved record read-only. onCreate reads a Records object from the launching Intent's
 * "bean" extra, and bindHeader fills in the name, bar code and creation time. buildFormFields then
 * walks the record's field instances in list order and appends one vertical block per field to the
 * main layout, choosing widgets by each field's input type. Choice fields become disabled radio
 * buttons or check boxes, pre-checked by matching item ids against the stored value, and a
 * dropdown shows only the matching label. For image fields, tapping a thumbnail calls
 * showImagePreview, which opens a full-screen popup pager at that image.
 */
package com.zenmeza.cn.activity.custom;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.zenmeza.cn.R;
import com.zenmeza.cn.adapter.HistoryImageAdapter;
import com.zenmeza.cn.adapter.PhotoPagerAdapter;
import com.zenmeza.cn.base.BaseActivity;
import com.zenmeza.cn.entity.FormFieldInstList;
import com.zenmeza.cn.entity.FormFieldItemList;
import com.zenmeza.cn.entity.Records;
import com.zenmeza.cn.util.DateUtils;
import com.zenmeza.cn.phontoview.HackyViewPager;
import com.zenmeza.cn.widget.HorizontalListView;
import com.zenmeza.cn.wukong.screen.DensityUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * @描述：记录详情
 */
public class HitoryRecordDetailActivity extends BaseActivity {
    /**
     * Set once in onCreate from the Intent and then read by bindHeader and buildFormFields without
     * null checks, so the launching Intent must carry a Records under "bean".
     */
    Records record;
    /**
     * Header views, looked up in bindHeader before they are filled.
     */
    TextView nameView,barCodeView,timeView;
    /**
     * Container that every field block is appended to, in the order of the record's field list.
     */
    LinearLayout contentLayout;
    //预览图片
    private PopupWindow popupWindow;
    /**
     * Pager inside the preview popup; showImagePreview replaces it, popupWindow and popupView with
     * new instances on each call.
     */
    private HackyViewPager viewPager;//放大图片
    private View popupView;//放大图片

    /**
     * Order matters here: setContentView must run before bindHeader looks up views by id, and
     * record must be read before bindHeader dereferences it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_record_detail);
        initBackButton();
        record = (Records) getIntent().getSerializableExtra("bean");
        bindHeader();
    }

    /**
     * Looks up the header views and the content container, fills the header from the record's
     * business object, then builds the field blocks. It only appends to contentLayout, so running
     * it a second time would add a second copy of every block.
     */
    private void bindHeader() {
        nameView = (TextView) findViewById(R.id.record_name);
        barCodeView = (TextView) findViewById(R.id.record_barCode);
        timeView = (TextView) findViewById(R.id.record_time);
        contentLayout = (LinearLayout) findViewById(R.id.main_layout);
        nameView.setText(record.getBusinessObject().getCompeteName());
        barCodeView.setText(record.getBusinessObject().getBarCode());
        // TextUtils.isEmpty is true for both null and "", so a missing creation time shows a blank
        // label and is never passed to DateUtils for formatting.
        timeView.setText(TextUtils.isEmpty(record.getCreateTime())? "":DateUtils.formatShortDateMinute(record.getCreateTime()));
        buildFormFields();
    }

    /**
     * Builds one LinearLayout block per field instance, keyed on the field definition's input
     * type: -1 separator, 1 text, 2 number, 3 single choice, 4 multiple choice, 5 dropdown, 6
     * images. Each block except the separator is a title label with ":" appended at index 0 and a
     * value area at index 1. Any other type matches default and adds nothing.
     */
    private void buildFormFields() {
        for (int i = 0; i < record.getFormFieldInstList().size(); i++) {
            LinearLayout fieldLayout = null;
            FormFieldInstList formFieldInstList = record.getFormFieldInstList().get(i);
            switch (formFieldInstList.getFormField().getInputType()) {
                // A separator is a block with its own background and a 10 px top margin, holding a
                // padded TextView styled as a title whose text is never set.
                case -1: //分割线
                    fieldLayout = new LinearLayout(this);
                    fieldLayout.setBackgroundResource(R.drawable.ic_exhibit_inputype1_bg);
                    LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
                    // These margins are raw pixels, while most paddings below go through
                    // DensityUtil.dp2px and scale with screen density.
                    lp2.setMargins(0, 10, 0, 0);
                    fieldLayout.setLayoutParams(lp2);
                    fieldLayout.setOrientation(LinearLayout.VERTICAL);
                    TextView lineTv = new TextView(this);
                    lineTv.setPadding(10, 5, 10, 5);
                    lineTv.setTextAppearance(this, R.style.exhibit_title);
                    fieldLayout.addView(lineTv);

                    contentLayout.addView(fieldLayout);
                    break;
                // Text fields show the stored field value verbatim under the label.
                case 1://文本
                    fieldLayout = new LinearLayout(this);
                    fieldLayout.setOrientation(LinearLayout.VERTICAL);
                    TextView titleTv = new TextView(this);
                    titleTv.setTextAppearance(this, R.style.exhibit_title);
                    titleTv.setText(formFieldInstList.getFormField().getLabel()+":");
                    titleTv.setBackgroundResource(R.drawable.ic_exhibit_title_bg);
                    // Left padding of 10 dp against 4 dp on the other sides indents the label;
                    // dp2px turns each dp value into pixels for this screen.
                    titleTv.setPadding(DensityUtil.dp2px(10f), DensityUtil.dp2px(4f),
                            DensityUtil.dp2px(4f), DensityUtil.dp2px(4f));
                    titleTv.setTextSize(16);
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
                    lp.setMargins(0, 10, 0, 10);
                    titleTv.setLayoutParams(lp);
                    TextView contentTv = new TextView(this);
                    ViewGroup.LayoutParams lp1 = new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    contentTv.setLayoutParams(lp1);
                    contentTv.setText(formFieldInstList.getFieldVal());
                    contentTv.setPadding(DensityUtil.dp2px(10f), DensityUtil.dp2px(4f),
                            DensityUtil.dp2px(4f), DensityUtil.dp2px(4f));
                    contentTv.setTextSize(14);
                    // Explicit indexes 0 and 1 keep the title above the value whatever order the
                    // views are created in.
                    fieldLayout.addView(titleTv,0);
                    fieldLayout.addView(contentTv,1);

                    contentLayout.addView(fieldLayout);
                    break;
                // Number fields are built like text fields and also show the raw stored value; the
                // only difference is 4 dp left padding on the title and value.
                case 2://数字
                    fieldLayout = new LinearLayout(this);
                    fieldLayout.setOrientation(LinearLayout.VERTICAL);
                    TextView titleTv2 = new TextView(this);
                    titleTv2.setTextAppearance(this, R.style.exhibit_title);
                    titleTv2.setText(formFieldInstList.getFormField().getLabel()+":");
                    titleTv2.setBackgroundResource(R.drawable.ic_exhibit_title_bg);
                    titleTv2.setPadding(DensityUtil.dp2px(4f), DensityUtil.dp2px(4f),
                            DensityUtil.dp2px(4f), DensityUtil.dp2px(4f));
                    titleTv2.setTextSize(16);
                    LinearLayout.LayoutParams lp20 = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
                    lp20.setMargins(0, 10, 0, 10);
                    titleTv2.setLayoutParams(lp20);
                    TextView contentTv2 = new TextView(this);
                    ViewGroup.LayoutParams lp2a = new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    contentTv2.setLayoutParams(lp2a);
                    contentTv2.setText(formFieldInstList.getFieldVal());
                    contentTv2.setPadding(DensityUtil.dp2px(4f), DensityUtil.dp2px(4f),
                            DensityUtil.dp2px(4f), DensityUtil.dp2px(4f));
                    contentTv2.setTextSize(14);
                    fieldLayout.addView(titleTv2,0);
                    fieldLayout.addView(contentTv2,1);

                    contentLayout.addView(fieldLayout);
                    break;
                // Single choice shows every item of the field's definition as a RadioButton in a
                // plain vertical LinearLayout, not a RadioGroup, so each button's checked state is
                // set on its own.
                case 3://单选
                    fieldLayout = new LinearLayout(this);
                    fieldLayout.setOrientation(LinearLayout.VERTICAL);
                    TextView titleTextView = new TextView(this);
                    titleTextView.setTextAppearance(this, R.style.exhibit_title);
                    titleTextView.setText(formFieldInstList.getFormField().getLabel() +":");
                    titleTextView.setBackgroundResource(R.drawable.ic_exhibit_title_bg);
                    titleTextView.setPadding(DensityUtil.dp2px(10f), DensityUtil.dp2px(4f),
                            DensityUtil.dp2px(4f), DensityUtil.dp2px(4f));
                    titleTextView.setTextSize(16);
                    LinearLayout.LayoutParams lp0 = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
                    lp0.setMargins(0, 10, 0, 10);
                    titleTextView.setLayoutParams(lp0);
                    fieldLayout.addView(titleTextView,0);

                    LinearLayout itemLayout0 = new LinearLayout(this);
                    itemLayout0.setOrientation(LinearLayout.VERTICAL);
                    for (int b = 0; b < record.getFormFieldInstList().get(i).getFormField().getFormFieldItemList().size(); b++) {
                        RadioButton radioButton = new RadioButton(this);
                        ViewGroup.LayoutParams lp11 = new ViewGroup.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT);
                        radioButton.setLayoutParams(lp11);
                        FormFieldItemList item = record.getFormFieldInstList().get(i).getFormField().getFormFieldItemList().get(b);
                        radioButton.setText(item.getItemLabel());
                        radioButton.setTextColor(getResources().getColor(R.color.black));
                        radioButton.setPadding(DensityUtil.dp2px(10f), DensityUtil.dp2px(2f),
                                DensityUtil.dp2px(2f), DensityUtil.dp2px(4f));
                        radioButton.setTextSize(14);
                        // An empty BitmapDrawable replaces the default radio circle, and the
                        // exhibit_radiobutton drawable is drawn on the left instead;
                        // setCompoundDrawables needs explicit bounds, hence setBounds with the
                        // drawable's minimum size.
                        radioButton.setButtonDrawable(new BitmapDrawable());
                        Drawable rightDrawable = getResources().getDrawable(R.drawable.exhibit_radiobutton);
                        rightDrawable.setBounds(0, 0, rightDrawable.getMinimumWidth(), rightDrawable.getMinimumHeight());
                        radioButton.setCompoundDrawables(rightDrawable, null, null, null);
                        // The item id is compared as a string with the whole stored value. For
                        // example, an item id "3" and a stored value "3" check that button, while
                        // a stored value "3,4" matches no item.
                        if (String.valueOf(record.getFormFieldInstList().get(i).getFormField().getFormFieldItemList().get(b).getItemId())
                                .equals(formFieldInstList.getFieldVal())) {
                            radioButton.setChecked(true);
                        }
                        // Disabling after setChecked keeps the checked state visible but stops the
                        // user from changing it.
                        radioButton.setEnabled(false);
                        itemLayout0.addView(radioButton);
                    }
                    fieldLayout.addView(itemLayout0,1);

                    contentLayout.addView(fieldLayout);
                    break;
                // Multiple choice stores a comma-separated list of item ids. For example, "2,,5"
                // splits into "2", "" and "5"; the empty piece is skipped, and the items with ids
                // "2" and "5" get checked.
                case 4://多选

                    fieldLayout = new LinearLayout(this);
                    fieldLayout.setOrientation(LinearLayout.VERTICAL);
                    LinearLayout.LayoutParams lp_bt2 = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
                    lp_bt2.setMargins(0, 10, 0, 0);
                    TextView queTextView = new TextView(this);
                    queTextView.setBackgroundResource(R.drawable.ic_exhibit_title_bg);
                    queTextView.setPadding(DensityUtil.dp2px(10f), 10, 10, 10);
                    queTextView.setTextSize(16);
                    queTextView.setText(formFieldInstList.getFormField().getLabel() +":");
                    queTextView.setTextAppearance(this, R.style.exhibit_title);
                    queTextView.setLayoutParams(lp_bt2);
                    fieldLayout.addView(queTextView, 0);
                    LinearLayout itemLayout = new LinearLayout(this);
                    itemLayout.setOrientation(LinearLayout.VERTICAL);
                    itemLayout.setPadding(DensityUtil.dp2px(10f), 5, 10, 0);
                    for (int c = 0; c < formFieldInstList.getFormField().getFormFieldItemList().size(); c++) {
                        FormFieldItemList itemList = formFieldInstList.getFormField().getFormFieldItemList().get(c);
                        CheckBox checkBox = new CheckBox(this);
                        checkBox.setTextColor(getResources().getColor(R.color.gray_666666));
                        checkBox.setPadding(DensityUtil.dp2px(10f), 5, 5, 10);
                        checkBox.setButtonDrawable(new BitmapDrawable());
                        Drawable rightDrawable = getResources().getDrawable(R.drawable.exhibit_checkbox);
                        rightDrawable.setBounds(0, 0, rightDrawable.getMinimumWidth(), rightDrawable.getMinimumHeight());
                        checkBox.setCompoundDrawables(rightDrawable, null, null, null);
                        checkBox.setText(itemList.getItemLabel());
                        String itemId = formFieldInstList.getFormField().getFormFieldItemList().get(c).getItemId();
                        String fieldVal = formFieldInstList.getFieldVal();
                        // The stored value is re-split for every item; each item is checked if any
                        // piece equals its id exactly.
                        String[] fieldString = fieldVal.split(",");
                        for(String temp:fieldString) {
                            if(!TextUtils.isEmpty(temp) && temp.equals(itemId)){
                                checkBox.setChecked(true);
                            }
                        }
                        checkBox.setEnabled(false);
                        // Index c equals the number of check boxes already added, so each one is
                        // appended in item order.
                        itemLayout.addView(checkBox,c);
                    }
                    fieldLayout.addView(itemLayout);
                    contentLayout.addView(fieldLayout);
                    break;
                // The dropdown value area holds a TextView only for items whose id equals the
                // whole stored value. No match leaves it empty, and several items sharing the
                // matching id each get a line.
                case 5://下拉
                    fieldLayout = new LinearLayout(this);
                    fieldLayout.setOrientation(LinearLayout.VERTICAL);
                    TextView titleTexView = new TextView(this);
                    titleTexView.setTextAppearance(this, R.style.exhibit_title);
                    titleTexView.setBackgroundResource(R.drawable.ic_exhibit_title_bg);
                    titleTexView.setPadding(DensityUtil.dp2px(10f), DensityUtil.dp2px(4f),
                            DensityUtil.dp2px(4f), DensityUtil.dp2px(4f));
                    LinearLayout.LayoutParams lp_bt = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
                    lp_bt.setMargins(0, 10, 0, 10);
                    titleTexView.setTextSize(16);
                    titleTexView.setText(formFieldInstList.getFormField().getLabel() +":");
                    titleTexView.setLayoutParams(lp_bt);
                    fieldLayout.addView(titleTexView, 0);

                    LinearLayout bottomItemLayout = new LinearLayout(this);
                    bottomItemLayout.setOrientation(LinearLayout.VERTICAL);
                    for (int d = 0; d < formFieldInstList.getFormField().getFormFieldItemList().size(); d++) {
                        // equals is called on the item id, so the match is an exact,
                        // case-sensitive string comparison.
                        if(formFieldInstList.getFormField().getFormFieldItemList().get(d).getItemId().equals(formFieldInstList.getFieldVal())){
                            TextView itemTextView = new TextView(this);
                            itemTextView.setText(formFieldInstList.getFormField().getFormFieldItemList().get(d).getItemLabel());
                            itemTextView.setPadding(DensityUtil.dp2px(10f), DensityUtil.dp2px(4f),
                                    DensityUtil.dp2px(4f), DensityUtil.dp2px(4f));
                            itemTextView.setTextSize(14);
                            bottomItemLayout.addView(itemTextView);
                        }

                    }
                    fieldLayout.addView(bottomItemLayout, 1);
                    contentLayout.addView(fieldLayout);
                    break;
                // Image fields reuse the camera widget layout with its capture button hidden, so
                // they only display the stored pictures.
                case 6://图片
                    fieldLayout = new LinearLayout(this);
                    fieldLayout.setOrientation(LinearLayout.VERTICAL);
                    TextView atitleTextView = new TextView(this);
                    atitleTextView.setTextAppearance(this, R.style.exhibit_title);
                    atitleTextView.setText(formFieldInstList.getFormField().getLabel() + ":");
                    atitleTextView.setBackgroundResource(R.drawable.ic_exhibit_title_bg);
                    atitleTextView.setPadding(DensityUtil.dp2px(10f), DensityUtil.dp2px(4f),
                            DensityUtil.dp2px(4f), DensityUtil.dp2px(4f));
                    atitleTextView.setTextSize(16);
                    LinearLayout.LayoutParams lpb = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
                    lpb.setMargins(0, 10, 0, 10);
                    atitleTextView.setLayoutParams(lpb);
                    fieldLayout.addView(atitleTextView, 0);

                    View view = getLayoutInflater().inflate(R.layout.widget_exhibit_camera, null);
                    final HorizontalListView exhibit_photot_lv = (HorizontalListView) view.findViewById(R.id.exhibit_photot_lv);
                    TextView pic_btn = (TextView) view.findViewById(R.id.exhibit_camera_btn);
                    pic_btn.setVisibility(View.GONE);
                    //初始化历史图片
                    String fieldVal = formFieldInstList.getFieldVal();
                    // The stored value is a comma-separated list of image paths with empty pieces
                    // dropped. For example, "a.jpg,,b.jpg" gives two paths, so list positions line
                    // up with indexes in imagePaths.
                    String[] form = fieldVal.split(",");
                    final List<String> imagePaths = new ArrayList<>();
                    for (String string : form) {
                        if (!TextUtils.isEmpty(string)) {
                            imagePaths.add(string);
                        }
                    }
                    // The adapter and list get this field's own imagePaths, so several image
                    // fields in one record each keep their own pictures.
                    final HistoryImageAdapter historyImageAdapter = new HistoryImageAdapter(this, imagePaths, exhibit_photot_lv);
                    exhibit_photot_lv.setVerticalFadingEdgeEnabled(false);
                    exhibit_photot_lv.setHorizontalFadingEdgeEnabled(false);
                    exhibit_photot_lv.setAdapter(historyImageAdapter);
                    // The listener captures this field's final imagePaths and list, and passes the
                    // clicked position straight through as an index into that list.
                    exhibit_photot_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
                            showImagePreview(position, imagePaths, exhibit_photot_lv);
                        }
                    });
                    // Index 1 puts the thumbnail row under the title added at index 0.
                    fieldLayout.addView(view, 1);
                    contentLayout.addView(fieldLayout);
                    break;
                // Input types not listed above are skipped without adding a block.
                default:
                    break;
            }
        }
    }

    /**
     * 放大图片显示
     * @param position 点击的图片位置
     * @param imagePaths 图片地址列表
     * @param photot_lv 图片列表控件
     */
    private void showImagePreview(int position, List<String> imagePaths, HorizontalListView photot_lv) {
        popupView = LayoutInflater.from(this).inflate(R.layout.item_viewpager, null);
        viewPager = (HackyViewPager) popupView.findViewById(R.id.expanded_image);
        viewPager.setVisibility(View.VISIBLE);
        popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        // A background drawable is set, here a ColorDrawable with alpha 0 that is fully
        // transparent, together with outside-touchable, so touches outside the popup can dismiss
        // it.
        ColorDrawable dw = new ColorDrawable(0x0000000);
        popupWindow.setBackgroundDrawable(dw);
        popupWindow.setAnimationStyle(R.style.popupBottomAnimation);
        // Shown centred on screen, with the anchor view used only to reach a window.
        popupWindow.showAtLocation(popupView, Gravity.CENTER, 0, -1);
        popupWindow.getContentView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Clears focus, then dismisses; returning true marks the touch as handled.
                popupWindow.setFocusable(false);
                popupWindow.dismiss();
                return true;
            }
        });
        // The adapter receives the popup, the pager and the thumbnail list along with the paths,
        // and setRootView hands it the popup's root view.
        PhotoPagerAdapter photoPagerAdapter = new PhotoPagerAdapter(this, imagePaths, popupWindow, viewPager, photot_lv);
        photoPagerAdapter.setRootView(popupView);
        viewPager.setAdapter(photoPagerAdapter);
        // Set after the adapter so the pager already knows the page count, which makes the tapped
        // position valid.
        viewPager.setCurrentItem(position);
        // Keeps two pages on each side of the current one loaded while swiping.
        viewPager.setOffscreenPageLimit(2);
    }
}
