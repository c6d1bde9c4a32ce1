/*
 * Shows one dictionary category, chosen by the code and name extras, as a drag-and-drop grid where
 * the user can add, edit, delete and reorder items and set or clear a default value. LoadListTask
 * fetches the list for dictCode, and populateList parses it into items, fills the default-value
 * row and sets a new adapter. A tap on an item copies its fields into activity fields (dictId,
 * key, text, base measure, dictCode), and the action sheet, the edit screens and submitChange read
 * them afterwards. Adds and edits for custscale, chancestage, scheduleType and measure open
 * AddSysdictlistActivity; other codes use EditInputActivity and then submitChange. resultHandler
 * reloads the list after a change, or undoes the local move after a failed reorder.
 */
package com.zenmeza.cn.activity.setting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zenmeza.cn.R;
import com.zenmeza.cn.activity.common.EditInputActivity;
import com.zenmeza.cn.activity.custom.AddSysdictlistActivity;
import com.zenmeza.cn.adapter.SysdictAdapter2;
import com.zenmeza.cn.adapter.SysdictGridAdapter;
import com.zenmeza.cn.base.BaseActivity;
import com.zenmeza.cn.dialog.ProductSearchDialog;
import com.zenmeza.cn.dialog.SysdictListHintDialog;
import com.zenmeza.cn.entity.SysdictList;
import com.zenmeza.cn.menu.CoolDragAndDropGridView;
import com.zenmeza.cn.menu.GridScrollStrategy;
import com.zenmeza.cn.net.ApiRequests;
import com.zenmeza.cn.net.SessionManager;
import com.zenmeza.cn.util.BroadcastUtils;
import com.zenmeza.cn.util.NetworkUtil;
import com.zenmeza.cn.util.ToastUtil;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The click, long-click and drag callbacks are implemented here, but taps are handled by the
 * anonymous listener set in onCreate, which replaces this class as the grid's item click listener.
 */
public class SettingSysdictListActivity extends BaseActivity implements
        AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener,
        CoolDragAndDropGridView.DragAndDropListener {
    /**
     * Backing list for the grid, the default picker and the reorder code; populateList refills
     * this same object and passes it to each new adapter, and onItemMoved and resultHandler
     * reorder it in place.
     */
    List<SysdictList> items = new LinkedList<SysdictList>();

    CoolDragAndDropGridView gridView;
    SysdictGridAdapter adapter;

    ScrollView scrollView;
    /**
     * dictCode selects the API calls and JSON field names everywhere; the item tap handler and
     * SelectDefaultTask both overwrite it with an item's own code, so it is not fixed to the value
     * from the intent.
     */
    String dictCode, dictName;
    /**
     * Text of the last tapped item, passed as the current value to the edit screens and to
     * updateDictItem.
     */
    String text;

    /**
     * Loading view; LoadListTask hides it and shows scrollView once a reply passes the session
     * check, and reloads show it again.
     */
    LinearLayout layoutView;

    /**
     * Clear-default button; it is set to INVISIBLE rather than GONE when no default exists, so it
     * keeps its space in the row.
     */
    Button cancelButton;

    ProductSearchDialog defaultValueDialog;// 默认值选择
    SysdictList defaultItem;// 默认值item
    private RelativeLayout chooseDefaultLayout;// 选择默认值布局
    private TextView defaultValueText;// 默认值
    private ImageView colorImage;// 颜色图片值

    /**
     * Built once and reused for every tap, so each open resets the delete button and replaces the
     * click listener.
     */
    SysdictListHintDialog itemActionDialog;
    /**
     * dictId and key come from the last tapped item; action picks both the request in submitChange
     * and the reply handling in resultHandler, and holds add, edit, delete or updatelist.
     */
    String dictId, key, action;

    /**
     * Name typed in EditInputActivity; submitChange reads it for add and edit.
     */
    String inputValue;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.layout_setting_sysdict_list);
        initBackButton();

        // The intent must carry a non-null code extra, because dictCode is compared with equals in
        // the listeners and tasks that follow.
        Bundle bundle = getIntent().getExtras();
        dictCode = bundle.getString("code");
        dictName = bundle.getString("name");

        scrollView = (ScrollView) findViewById(R.id.scrollView);
        gridView = (CoolDragAndDropGridView) findViewById(R.id.coolDragAndDropGridView);
        cancelButton = (Button) findViewById(R.id.cancel_btn);
        // This listener is replaced further down by the clear-default listener, which is the one
        // that takes effect.
        cancelButton.setOnClickListener(this);
        layoutView = (LinearLayout) findViewById(R.id.layout_view);

        // 选择默认值
        chooseDefaultLayout = (RelativeLayout) findViewById(R.id.setting_choose_default_layout);
        defaultValueText = (TextView) findViewById(R.id.setting_default_value);
        colorImage = (ImageView) findViewById(R.id.imagecolor);

        setTitleText(dictName);

        gridView.setScrollingStrategy(new GridScrollStrategy(scrollView));
        gridView.setDragAndDropListener(this);
        // A long press enters drag mode, and the grid then reports the drop through onItemMoved.
        gridView.setOnItemLongClickListener(this);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Copies the tapped item's fields so the action sheet, the edit screens and
                // submitChange can use them after the dialog closes; baseMeasureName and
                // baseMeasureId are only passed on when a measure item is edited.
                dictId = items.get(position).getDictId();
                key = items.get(position).getKey();
                text = items.get(position).getText();
                baseMeasureName = items.get(position).getDictName();
                baseMeasureId = items.get(position).getMbaseid();//单位换算基准id
                // From here on, branching uses the item's own code rather than the code the screen
                // was opened with.
                dictCode=items.get(position).getCode();

                showItemActions();
            }
        });

        ImageView imageView = (ImageView) findViewById(R.id.add);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // These four codes have their own add screen. It is started for a result, and a
                // result code of 2 makes onActivityResult reload the list. text, dictId and key
                // are whatever the last tap left, or null before any tap.
                if (dictCode.equals("custscale") || dictCode.equals("chancestage") ||dictCode.equals("scheduleType") ||dictCode.equals("measure")) {
                    Intent intent = new Intent();
                    intent.setClass(SettingSysdictListActivity.this,
                            AddSysdictlistActivity.class);
                    intent.putExtra("name", dictName);
                    intent.putExtra("code", dictCode);
                    intent.putExtra("text", text);
                    intent.putExtra("dictId", dictId);
                    intent.putExtra("key", key);
                    intent.putExtra("type", "add");
                    startActivityForResult(intent, 2);
                } else {
                    // Other codes use the plain name input, and the typed value returns to
                    // onActivityResult with request code 0.
                    action = "add";
                    showAddDialog();
                }
            }
        });

        // 单位管理 和 销售阶段 不显示默认值布局
        if ("measure".equals(dictCode) || "chancestage".equals(dictCode)) {
            // The default row is hidden for measure and chancestage; populateList also hides it
            // for chancestage when one of its items is marked default.
            chooseDefaultLayout.setVisibility(View.GONE);
        }

        // 选择默认值
        chooseDefaultLayout.setOnClickListener(new View.OnClickListener() {

            // The picker lists every currently loaded item, so it reflects the state of the last
            // load.
            @Override
            public void onClick(View v) {
                showDefaultPicker(items,"选择默认值");
            }
        });

        // 取消默认值
        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // There are three clear endpoints: custscale and scheduleType take only the user
                // id, and every other code also sends the dict code.
                if ("custscale".equals(dictCode)) {
                    ClearCustscaleDefaultTask clearCustscaleDefaultTask = new ClearCustscaleDefaultTask();
                    clearCustscaleDefaultTask.execute(userId);
                }else if ("scheduleType".equals(dictCode)) {
                    ClearScheduleTypeDefaultTask clearScheduleTypeDefaultTask = new ClearScheduleTypeDefaultTask();
                    clearScheduleTypeDefaultTask.execute(userId);
                }else{
                    ClearDefaultTask clearDefaultTask = new ClearDefaultTask();
                    clearDefaultTask.execute(userId,dictCode);
                }

            }
        });

        // First load; the grid is filled only when the task's onPostExecute runs on the main
        // thread.
        LoadListTask loadListTask = new LoadListTask();
        loadListTask.execute();
    }


    /**
     * Opens a bottom sheet of the given items. Choosing one updates the default row at once and
     * then sends SelectDefaultTask, so the row shows the new default before the server answers.
     */
    private void showDefaultPicker(final List<SysdictList> items,String title) {
        if (null == defaultValueDialog) {
            defaultValueDialog = new ProductSearchDialog(
                    this, R.style.popup_dialog_style);
        }
        Window window = defaultValueDialog.getWindow();
        window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        WindowManager wm = (WindowManager) this
                .getSystemService(Context.WINDOW_SERVICE);

        window.setWindowManager(wm, null, null);
        defaultValueDialog.setCanceledOnTouchOutside(true);
        window.setWindowAnimations(R.style.ContactAnimationPreview);
        defaultValueDialog.show();
        // List and title are set after show on every call, so the reused dialog always shows the
        // items passed in this time.
        defaultValueDialog.setSysdictList(items);
        defaultValueDialog.setTitleText(title);
        // Replaced on each call; it captures the items argument, so the position indexes that
        // list.
        defaultValueDialog.setItemListener(new SysdictAdapter2.OnSysdictClickListener() {
            @Override
            public void onClick(int position) {
                SysdictList item = items.get(position);
                // chancestage shows the percentage from key after the name, e.g. text Negotiation
                // with key 60 shows Negotiation60%; this branch does not make the cancel button
                // visible.
                if ("chancestage".equals(item.getCode())) {
                    defaultValueText.setText(item.getText() + item.getKey() + "%");
                } else if (dictCode.equals("scheduleType")) {
                    colorImage.setImageResource(item.getIcon());
                    colorImage.setVisibility(View.VISIBLE);
                    cancelButton.setVisibility(View.VISIBLE);
                    defaultValueText.setText(item.getText());
                } else {
                    cancelButton.setVisibility(View.VISIBLE);
                    defaultValueText.setText(item.getText());
                }
                defaultValueDialog.dismiss();
                // SelectDefaultTask only toasts the server's message and leaves the row as set
                // above.
                try {
                    //执行选择默认值的请求
                    SelectDefaultTask selectDefaultTask=new SelectDefaultTask(item);
                    selectDefaultTask.execute();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Parses the reply as a JSON array and picks field names and icons by dictCode for each
     * element, then fills the default row and sets a new adapter. A JSONException stops parsing at
     * that element and keeps the items already added, and the rest of the method still runs.
     */
    private void populateList(String respond) {
        // items is cleared only when an adapter already exists, which means on reloads; on the
        // first load the list is still empty.
        if (null != adapter) {
            adapter = null;
            items.clear();
        }

        try {
            JSONArray array = new JSONArray(respond);

            for (int i = 0; i < array.length(); i++) {
                JSONObject jo = array.getJSONObject(i);
                //自定义字段管理的数据解析
                if (dictCode.equals("custscale")) {
                    // custscale rows: the scale string becomes the key and also picks one of ten
                    // star icons; any value outside 1 to 10 leaves avatar at 0.
                    String compId = jo.getString("compId");
                    String dictId = jo.getString("custValueId");
                    String name = jo.getString("custValueName");
                    String valueCode = jo.getString("scale");
                    int isDefault = jo.getInt("isDefault");//判断是否默认
                    int avatar = 0;

                    // Example: scale "3" gives ic_custom_value_xing_3, and "11" leaves avatar 0.
                    if (valueCode.equals("1")) {
                        avatar = R.drawable.ic_custom_value_xing_1;
                    } else if (valueCode.equals("2")) {
                        avatar = R.drawable.ic_custom_value_xing_2;
                    } else if (valueCode.equals("3")) {
                        avatar = R.drawable.ic_custom_value_xing_3;
                    } else if (valueCode.equals("4")) {
                        avatar = R.drawable.ic_custom_value_xing_4;
                    } else if (valueCode.equals("5")) {
                        avatar = R.drawable.ic_custom_value_xing_5;
                    } else if (valueCode.equals("6")) {
                        avatar = R.drawable.ic_custom_value_xing_6;
                    } else if (valueCode.equals("7")) {
                        avatar = R.drawable.ic_custom_value_xing_7;
                    } else if (valueCode.equals("8")) {
                        avatar = R.drawable.ic_custom_value_xing_8;
                    } else if (valueCode.equals("9")) {
                        avatar = R.drawable.ic_custom_value_xing_9;
                    } else if (valueCode.equals("10")) {
                        avatar = R.drawable.ic_custom_value_xing_10;
                    }
                    SysdictList item = new SysdictList(avatar, 1, compId,
                            name, dictCode, dictId, valueCode, "",isDefault);

                    items.add(item);
                    //销售阶段管理的数据解析
                } else if (dictCode.equals("chancestage")) {//销售阶段

                    // chancestage rows have no icon drawable, so the literal 1 goes in the icon
                    // slot, and the percentage string becomes the key that showItemActions and the
                    // picker read.
                    String compId = jo.getString("compId");
                    String dictId = jo.getString("chanceStageId");
                    String name = jo.getString("chanceStageName");
                    String valueCode = jo.getString("percentage");
                    int isDefault = jo.getInt("isDefault");//判断是否默认

                    SysdictList item = new SysdictList(1, 1, compId, name, dictCode, dictId, valueCode, "",isDefault);
                    items.add(item);
                    //团队类别管理的数据解析
                } else if (dictCode.equals("scheduleType")) {//团队类别

                    // scheduleType rows: the color string becomes the key and picks one of seven
                    // color images, e.g. "4" gives image_orange; any other value leaves avatar at
                    // 0.
                    String compId = jo.getString("compId");
                    String dictId = jo.getString("scheduleTypeId");
                    String name = jo.getString("scheduleTypeName");
                    String valueCode = jo.getString("color");
                    int isDefault = jo.getInt("isDefault");//判断是否默认

                    int avatar = 0;

                    if (valueCode.equals("1")) {
                        avatar = R.drawable.image_blue;
                    } else if (valueCode.equals("2")) {
                        avatar = R.drawable.image_gray;
                    } else if (valueCode.equals("3")) {
                        avatar = R.drawable.image_green;
                    } else if (valueCode.equals("4")) {
                        avatar = R.drawable.image_orange;
                    } else if (valueCode.equals("5")) {
                        avatar = R.drawable.image_purple;
                    } else if (valueCode.equals("6")) {
                        avatar = R.drawable.image_red;
                    } else if (valueCode.equals("7")) {
                        avatar = R.drawable.image_yellow;
                    }

                    SysdictList item = new SysdictList(avatar, 1, compId, name, dictCode, dictId, valueCode, "",isDefault);
                    items.add(item);
                } else if (dictCode.equals("measure")) {//单位管理类别

                    // measure rows have no isDefault field, so 0 is passed; the base measure name
                    // goes in the slot the other branches fill with compId or dictName, the
                    // conversion value is the key, and baseMeasureId fills the last string slot,
                    // which is empty in every other branch.
                    String measureName = jo.getString("measureName");
                    String baseMeasureConvert = jo.getString("baseMeasureConvert");
                    String baseMeasureName = jo.getString("baseMeasureName");
                    String measureId = jo.getString("measureId");
                    String baseMeasureId = jo.getString("baseMeasureId");

                    SysdictList item = new SysdictList(R.mipmap.ic_launcher, 1, baseMeasureName, measureName, dictCode, measureId, baseMeasureConvert, baseMeasureId, 0);
                    items.add(item);
                } else {//字典类别

                    // Generic dictionary rows: the local dictName holds the JSON text field and
                    // hides the activity's dictName inside this block, and the row's code comes
                    // from the JSON rather than from dictCode.
                    String comName = jo.getString("dictName");
                    String dictName = jo.getString("text");
                    String code = jo.getString("code");
                    String dictId = jo.getString("dictId");
                    String key = jo.getString("key");
                    int isDefault = jo.getInt("isDefault");//判断是否默认

                    SysdictList item = new SysdictList(R.mipmap.ic_launcher,
                            1, comName, dictName, code, dictId, key, "",isDefault);
                    items.add(item);
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        //如果存在默认值就找到默认值item
        if (hasDefaultItem(items)) {
            // Every item is checked rather than stopping at the first default, so if several are
            // marked default the last one sets defaultItem and the shown text.
            for (SysdictList item : items) {
                if (1 == item.getIsDefault()) {
                    // For chancestage the whole default row is hidden when a default exists, so no
                    // default text is written.
                    if ("chancestage".equals(item.getCode())) {
                        chooseDefaultLayout.setVisibility(View.GONE);
                    } else if (dictCode.equals("scheduleType")) {
                        colorImage.setImageResource(item.getIcon());
                        colorImage.setVisibility(View.VISIBLE);
                        defaultValueText.setText(item.getText());
                    } else {
                        defaultValueText.setText(item.getText());
                    }
                    defaultItem = item;
                }
            }
        } else {
            // No default: the row goes back to the placeholder hint, and the cancel button and
            // color image are hidden.
            colorImage.setVisibility(View.GONE);
            cancelButton.setVisibility(View.INVISIBLE);
            defaultValueText.setText("");
            defaultValueText.setHint("暂无");
        }

        // A new adapter over the same items list on every load.
        adapter = new SysdictGridAdapter(this, items);
        gridView.setAdapter(adapter);
    }

    /**
     * 判断是否存在默认值
     */
    public boolean hasDefaultItem(List<SysdictList> items) {
        // Returns true at the first item with isDefault 1; an empty list returns false.
        for (SysdictList item : items) {
            if (1 == item.getIsDefault()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Request code 0 marks an add in onActivityResult. The flag extra carries the starting text
     * in, and onActivityResult reads the typed text back from flag; empty means the input starts
     * blank.
     */
    private void showAddDialog() {
        Intent intent = new Intent(this, EditInputActivity.class);
        intent.putExtra("title", "新增" + dictName);
        intent.putExtra("back", "");
        intent.putExtra("limit", "40");
        intent.putExtra("flag", "");
        intent.putExtra("canBeNull", 1);

        startActivityForResult(intent, 0);
    }

    /**
     * Request code 1 marks an edit, and the tapped item's text is the starting value.
     */
    private void showEditDialog() {
        Intent intent = new Intent(this, EditInputActivity.class);
        intent.putExtra("title", "修改" + dictName);
        intent.putExtra("back", "");
        intent.putExtra("limit", "40");
        intent.putExtra("flag", text);
        intent.putExtra("canBeNull", 1);

        startActivityForResult(intent, 1);
    }

    /**
     * RESULT_OK with request code 0 (add) or 1 (edit) submits the typed name if it is non-empty
     * and the network check passes. A result code of 2, returned from AddSysdictlistActivity,
     * reloads the list. Any other result does nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 0) {
                inputValue = data.getStringExtra("flag");
                // A null or empty name only shows a toast and sends no request.
                if (null == inputValue || "".equals(inputValue)) {
                    ToastUtil.showLongToast(this, dictName + "名称不能为空");
                } else {
                    if (NetworkUtil.getInstance().checkNetworkOrToast(this)) {
                        action = "add";
                        submitChange();
                    }
                }
            } else if (requestCode == 1) {
                inputValue = data.getStringExtra("flag");
                if (null == inputValue || "".equals(inputValue)) {
                    ToastUtil.showLongToast(this, dictName + "名称不能为空");
                } else {
                    if (NetworkUtil.getInstance().checkNetworkOrToast(this)) {
                        action = "edit";
                        submitChange();
                    }
                }
            }
        } else if (resultCode == 2) {
            // The loading view replaces the grid until the reload's reply arrives.
            layoutView.setVisibility(View.VISIBLE);
            scrollView.setVisibility(View.GONE);
            LoadListTask loadListTask = new LoadListTask();
            loadListTask.execute();

        }
    }

    /**
     * Shows the edit, delete and cancel sheet for the tapped item, using the dictCode, key and
     * other fields the tap handler just stored.
     */
    private void showItemActions() {
        if (null == itemActionDialog) {
            itemActionDialog = new SysdictListHintDialog(this,
                    R.style.popup_dialog_style);
        }

        Window window = itemActionDialog.getWindow();
        window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        WindowManager wm = (WindowManager) this
                .getSystemService(Context.WINDOW_SERVICE);
        window.setWindowManager(wm, null, null);
        itemActionDialog.setCanceledOnTouchOutside(true);
        window.setWindowAnimations(R.style.ContactAnimationPreview);
        itemActionDialog.show();
        // Delete is shown again on each open, because the reused dialog may have hidden it for a
        // previous item.
        itemActionDialog.showDelete();

        // chancestage items whose key, the percentage, is 100 or 0 get no delete option; e.g. a
        // stage with key 60 can be deleted and one with key 100 cannot.
        if ("chancestage".equals(dictCode)) {
            if ("100".equals(key) || "0".equals(key)) {
                itemActionDialog.hideDelete();
            }
        }

        itemActionDialog.setClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.dialog_edit:
                        itemActionDialog.dismiss();
                        // The same four codes as the add button go to AddSysdictlistActivity, now
                        // with type update and the base measure fields, and reply with result code
                        // 2 to reload.
                        if (dictCode.equals("custscale") || dictCode.equals("chancestage") ||dictCode.equals("scheduleType") ||dictCode.equals("measure")) {
                            Intent intent = new Intent();
                            intent.setClass(SettingSysdictListActivity.this,
                                    AddSysdictlistActivity.class);
                            intent.putExtra("name", dictName);
                            intent.putExtra("code", dictCode);
                            intent.putExtra("text", text);
                            intent.putExtra("dictId", dictId);
                            intent.putExtra("key", key);
                            intent.putExtra("type", "update");
                            intent.putExtra("baseMeasureId", baseMeasureId);            //传单位换算基准 id
                            intent.putExtra("baseMeasureName", baseMeasureName);//传单位换算基准 name
                            startActivityForResult(intent, 2);
                        } else {
                            action = "edit";
                            showEditDialog();
                        }

                        break;
                    case R.id.dialog_delete:
                        itemActionDialog.dismiss();
                        // Delete is sent at once with no confirmation, and submitChange picks the
                        // endpoint by dictCode.
                        action = "delete";
                        if (NetworkUtil.getInstance().checkNetworkOrToast(SettingSysdictListActivity.this)) {
                            submitChange();
                        }

                        break;
                    case R.id.dialog_cancle:
                        itemActionDialog.dismiss();
                        break;
                }
            }
        });
    }

    /**
     * Runs the request for the current action on a background thread and posts the outcome to
     * resultHandler. It reads action, inputValue, dictId, key, text and orderJson from fields, so
     * callers must set them first.
     */
    private void submitChange() {
        showProgressDialog("正在提交，请稍候...");
        new Thread() {
            public void run() {
                // The message is obtained before the request, so it is always sent. If anything
                // throws, what stays 0, and resultHandler then only closes the progress dialog.
                Message msg = resultHandler.obtainMessage();
                String respond = null;
                try {
                    if (action.equals("add")) {
                        respond = ApiRequests.saveDictName(
                                userId, dictCode, dictName, inputValue);
                    } else if (action.equals("edit")) {
                        respond = ApiRequests.updateDictItem(
                                dictId, inputValue, text);
                    } else if (action.equals("delete")) {
                        if (dictCode.equals("custscale")) {
                            respond = ApiRequests.queryCustValue(dictId,userId);
                        } else if (dictCode.equals("chancestage")) {
                            respond = ApiRequests.queryChanceStage(dictId,userId);
                        } else if (dictCode.equals("scheduleType")) {
                            respond = ApiRequests.queryScheduleType(dictId,userId);
                        }else if(dictCode.equals("measure")){
                            respond = ApiRequests.queryMeasure(dictId,userId);
                        } else{
                            respond = ApiRequests.saveDictItem(
                                    dictId, userId, key, dictCode);
                        }
                    } else if (action.equals("updatelist")) {
                        if (dictCode.equals("custscale")) {
                            respond = ApiRequests.saveCustValueJson(orderJson);
                        } else if (dictCode.equals("chancestage")) {
                            respond = ApiRequests.saveChanceStageJson(orderJson);
                        } else {
                            respond = ApiRequests.saveDictJson(orderJson);
                        }

                    }
                    // handleResponseCode decides whether the reply is usable; when it returns
                    // false, what becomes 5, which also undoes a pending reorder.
                    if (SessionManager.getInstance().handleResponseCode(SettingSysdictListActivity.this, respond)) {
                        JSONObject object = new JSONObject(respond);
                        String message = object.getString("msg");
                        // A true result gives 1 and a false one gives 4, and both carry the
                        // server's msg text for the toast.
                        if (object.getBoolean("result")) {
                            msg.what = 1; // 提交成功
                            msg.obj = message;
                        } else {
                            msg.obj = message;
                            msg.what = 4; // 失败
                        }
                    } else {
                        msg.what = 5; // 获取数据失败
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                msg.sendToTarget();
            }
        }.start();
    }

    /**
     * Created with the no-argument Handler constructor while the activity is built, so
     * handleMessage runs on the main thread and may touch views. It reads action when the message
     * arrives, so action must still hold the value submitChange used.
     */
    private Handler resultHandler = new Handler() {

        public void handleMessage(Message msg) {
            dismissProgressDialog();
            // Success: a reorder only toasts, and every other change reloads the list.
            if (msg.what == 1) { // 提交或删除成功
                dismissProgressDialog();

                // A saved reorder needs no reload, because items already holds the new order.
                if (action.equals("updatelist")) {
                    ToastUtil.showLongToast(SettingSysdictListActivity.this,
                            msg.obj.toString());
                } else {
                    // Other successful changes show the loading view, toast the server message and
                    // load the list again.
                    layoutView.setVisibility(View.VISIBLE);
                    scrollView.setVisibility(View.GONE);
                    ToastUtil.showLongToast(SettingSysdictListActivity.this,
                            msg.obj.toString());
                    LoadListTask loadListTask = new LoadListTask();
                    loadListTask.execute();
                }
            } else if (msg.what == 2) {
                dismissProgressDialog();

                layoutView.setVisibility(View.VISIBLE);
                scrollView.setVisibility(View.GONE);
                ToastUtil.showLongToast(SettingSysdictListActivity.this,
                        msg.obj.toString());
                LoadListTask loadListTask = new LoadListTask();
                loadListTask.execute();
            } else if (msg.what == 4) {
                String object = (String) msg.obj;
                ToastUtil.showLongToast(SettingSysdictListActivity.this, object);
                if (action.equals("updatelist")) {
                    // Undoes the local move from onItemMoved with the saved positions, e.g. [B, C,
                    // A] after a move from 0 to 2 becomes [A, B, C].
                    items.add(oldPosition, items.remove(newPosition));
                    adapter.notifyDataSetChanged();
                }
            } else if (msg.what == 5) {
                if (action.equals("updatelist")) {
                    items.add(oldPosition, items.remove(newPosition));
                    adapter.notifyDataSetChanged();
                }

                ToastUtil.showLongToast(SettingSysdictListActivity.this,
                        "服务器获取数据失败,请重试");
            }
        }
    };

    @Override
    protected void onResume() {
        // The connection broadcast goes out each time the screen returns to the foreground, before
        // the base class resumes.
        BroadcastUtils.sendBroadcast((Context) this,
                "com.zenmeza.cn.connection.RECEIVED", (Map) null);
        super.onResume();
    }

    /**
     * Fetches the list for dictCode off the main thread: each special code has its own query, and
     * the generic branch sends the code itself. The reply is parsed only if handleResponseCode
     * accepts it; otherwise the views are left as they are.
     */
    public class LoadListTask extends AsyncTask<String, Integer, String> {

        /**
         * dictCode is read when the background work runs, so the query matches whatever the last
         * item tap or default choice left in it.
         */
        protected String request(String... params) {
            String respond = null;
            if (dictCode.equals("custscale")) {
                respond = ApiRequests.queryUserRecordsAll(userId);
            } else if (dictCode.equals("chancestage")) {
                respond = ApiRequests.queryDictItems(userId);
            } else if (dictCode.equals("scheduleType")) {//团队类别 
                respond = ApiRequests.queryDictGroup(userId);
            } else if (dictCode.equals("measure")) {//单位管理
                respond = ApiRequests.queryDictOption(userId);
            } else {
                respond = ApiRequests.queryByCode(userId, dictCode);
            }
            return respond;
        }

        @Override
        protected String doInBackground(String... params) {
            return request(params);
        }

        @Override
        protected void onPostExecute(String respond) {
            handleResult(respond);
        }

        protected void handleResult(String respond) {
            if (SessionManager.getInstance().handleResponseCode(SettingSysdictListActivity.this, respond)) {
                layoutView.setVisibility(View.GONE);
                scrollView.setVisibility(View.VISIBLE);
                populateList(respond);
            }
        }
    }

    // 清除默认值的请求
    public class ClearDefaultTask extends AsyncTask<String, Integer, String> {

        /**
         * Clears the default for a generic dictionary; execute must get the user id and then the
         * dict code. A true result resets the row the same way populateList does when no default
         * exists.
         */
        protected String request(String... params) {
            return ApiRequests.clearSysDictDefault(params[0], params[1]);
        }

        @Override
        protected String doInBackground(String... params) {
            return request(params);
        }

        @Override
        protected void onPostExecute(String respond) {
            handleResult(respond);
        }

        protected void handleResult(String respond) {
            super.onPostExecute(respond);
            if (SessionManager.getInstance().handleResponseCode(
                    SettingSysdictListActivity.this, respond)) {
                try {
                    JSONObject object = new JSONObject(respond);
                    // getString returns a JSON boolean as its text, so both true and "true" match
                    // here.
                    if ("true".equals(object.getString("result"))) {
                        ToastUtil.showToast(object.getString("msg"));
                        colorImage.setVisibility(View.GONE);
                        cancelButton.setVisibility(View.INVISIBLE);
                        defaultValueText.setText("");
                        defaultValueText.setHint("暂无");
                    } else {
                        ToastUtil.showToast(object.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    // 选择默认值的请求
    public class SelectDefaultTask extends AsyncTask<String, Integer, String> {
        /**
         * The chosen item comes in through the constructor, and execute takes no arguments; the
         * reply's message is only shown in a toast.
         */
        SysdictList item;
        public SelectDefaultTask(SysdictList item) {
            this.item = item;
        }
        protected String request(String... params) {
            String respond=null;
            // Writes the item's code back into the activity's dictCode from the background thread
            // before choosing the endpoint.
            dictCode=item.getCode();
            if (dictCode.equals("custscale")) {// 客户等级
               respond=ApiRequests.queryCustValueDetail(userId,item.getDictId());
            }else if(dictCode.equals("chancestage")){               // 销售阶段
                respond=ApiRequests.queryChanceStageDetail(userId,item.getDictId());
            }else if(dictCode.equals("scheduleType")){              // 团队类别
                respond=ApiRequests.queryScheduleTypeDetail(userId,item.getDictId());
            }else if(dictCode.equals("measure")){              // 单位管理
            }else{                                                  // 其他
                respond=ApiRequests.queryDictDetail(userId,item.getDictId());
            }
            // measure makes no request, so null comes back here and goes to handleResult; the
            // default row is hidden for measure, so the picker is not opened for it from the row.
            return respond;
        }

        @Override
        protected String doInBackground(String... params) {

            return request(params);
        }

        @Override
        protected void onPostExecute(String respond) {
            handleResult(respond);
        }

        protected void handleResult(String respond) {
            if (SessionManager.getInstance().handleResponseCode(
                    SettingSysdictListActivity.this, respond)) {
                try {
                    JSONObject object = new JSONObject(respond);
                    ToastUtil.showToast(SettingSysdictListActivity.this,object.getString("msg"));

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }
    }

    // 清除自定义字段默认值的请求
    public class ClearCustscaleDefaultTask extends
            AsyncTask<String, Integer, String> {

        /**
         * Clears the custscale default and takes only the user id; a true result resets the row
         * just as ClearDefaultTask does.
         */
        protected String request(String... params) {
            return ApiRequests.clearCustValueDefault(params[0]);
        }

        @Override
        protected String doInBackground(String... params) {
            return request(params);
        }

        @Override
        protected void onPostExecute(String respond) {
            handleResult(respond);
        }

        protected void handleResult(String respond) {
            super.onPostExecute(respond);
            if (SessionManager.getInstance().handleResponseCode(
                    SettingSysdictListActivity.this, respond)) {
                try {
                    JSONObject object = new JSONObject(respond);
                    if ("true".equals(object.getString("result"))) {
                        ToastUtil.showToast(object.getString("msg"));
                        colorImage.setVisibility(View.GONE);
                        cancelButton.setVisibility(View.INVISIBLE);
                        defaultValueText.setText("");
                        defaultValueText.setHint("暂无");
                    } else {
                        ToastUtil.showToast(object.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }
    // 清除团队类别默认值的请求
    public class ClearScheduleTypeDefaultTask extends
            AsyncTask<String, Integer, String> {

        /**
         * Clears the scheduleType default and takes only the user id; since only scheduleType
         * shows a color image, hiding colorImage below matters most here.
         */
        protected String request(String... params) {
            return ApiRequests.clearScheduleTypeDefault(params[0]);
        }

        @Override
        protected String doInBackground(String... params) {
            return request(params);
        }

        @Override
        protected void onPostExecute(String respond) {
            handleResult(respond);
        }

        protected void handleResult(String respond) {
            super.onPostExecute(respond);
            if (SessionManager.getInstance().handleResponseCode(
                    SettingSysdictListActivity.this, respond)) {
                try {
                    JSONObject object = new JSONObject(respond);
                    if ("true".equals(object.getString("result"))) {
                        ToastUtil.showToast(object.getString("msg"));
                        colorImage.setVisibility(View.GONE);
                        cancelButton.setVisibility(View.INVISIBLE);
                        defaultValueText.setText("");
                        defaultValueText.setHint("暂无");
                    } else {
                        ToastUtil.showToast(object.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Starts drag mode and reports the long click as not consumed.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        gridView.enterDragMode();
        return false;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public void onDragCancelled(int position) {

    }

    @Override
    public void onDragMoving(int startPosition, int endPosition) {

    }

    /**
     * Positions of the latest move, kept so resultHandler can undo it; each move overwrites them,
     * so they only describe the most recent one.
     */
    int newPosition = 0;
    int oldPosition = 0;
    /**
     * orderJson is built by onItemMoved and sent by submitChange for updatelist; baseMeasureId and
     * baseMeasureName come from the last tapped item.
     */
    String orderJson, baseMeasureId, baseMeasureName;

    /**
     * Moves the item locally first so the grid updates at once, then sends the whole new order to
     * the server. Both positions are kept so resultHandler can undo the move if the save fails or the
     * response is rejected.
     */
    @Override
    public void onItemMoved(int oldPosition, int newPosition) {
        // A drop on the item's own place changes nothing and sends no request.
        if (oldPosition != newPosition) {
            this.newPosition = newPosition;
            this.oldPosition = oldPosition;

            // Example: with items [A, B, C], a move from 0 to 2 gives [B, C, A]. resultHandler
            // reverses it with add(oldPosition, remove(newPosition)), which gives [A, B, C] again.
            items.add(newPosition, items.remove(oldPosition));
            adapter.notifyDataSetChanged();

            JSONArray array = new JSONArray();
            // Each item gets its 1-based position, e.g. [B, C, A] gives B orderby 1, C 2 and A 3.
            // The id key depends on dictCode, and scheduleType and measure use dictId like the
            // generic dictionaries.
            for (int i = 0; i < items.size(); i++) {
                String dictId1 = items.get(i).getDictId();
                try {
                    JSONObject object = new JSONObject();
                    if (dictCode.equals("custscale")) {
                        object.put("custvalueId", dictId1);
                    } else if (dictCode.equals("chancestage")) {
                        object.put("chancestageId", dictId1);
                    } else {
                        object.put("dictId", dictId1);
                    }
                    object.put("orderby", i + 1);
                    array.put(object);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            orderJson = array.toString();

            // Set before submitChange because both the worker thread and resultHandler branch on
            // action. It must not change until the reply has been handled.
            action = "updatelist";

            submitChange();
        }
    }

    /**
     * Allows a drag to start at any position.
     */
    public boolean onDragStart(int position) {
        return true;
    }
}
