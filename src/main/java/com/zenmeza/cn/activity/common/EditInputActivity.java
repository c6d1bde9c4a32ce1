/*
 * Shows one text field for editing a single value passed in through the intent, and returns the
 * edited text under the same "flag" extra. initViews reads the extras and picks a length limit and
 * key listener from keywords in the title, where the first matching branch wins; onlyNumMode then
 * overrides them, and the limit is applied last as the only input filter. The save click runs
 * checks chosen by canBeNull, maxNumLimit, the title and inputType before returnResult finishes
 * with RESULT_OK. Touches outside the focused field hide the keyboard, and inputType 1 adds
 * DecimalWatcher to tidy decimal input as it is typed.
 */
package com.zenmeza.cn.activity.common;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zenmeza.cn.R;
import com.zenmeza.cn.base.BaseActivity;
import com.zenmeza.cn.util.StringUtil;
import com.zenmeza.cn.util.ToastUtil;
import com.zenmeza.cn.util.WebViewHelper;

public class EditInputActivity extends BaseActivity {

    private Intent intent = null;
    private EditText contactEdit = null;
    TextView countView;
    private Handler keyboardHandler = new Handler();
    private Button saveButton;
    int selectionStart = 0;
    int selectionEnd = 0;
    /**
     * 1:内容不能为空
     */
    int canBeNull = 0;
    /**
     * 2:只能输整数 3:可输小数，最长12位
     */
    int onlyNumMode = 0;
    /**
     * Upper bound for the saved value read as an integer; 0 turns the check off.
     */
    int maxNumLimit = 0;
    /**
     * 1:工作项比重
     */
    int inputType = 0;
    private String initialText; // 初始文本
    private String title;
    /**
     * Maximum length as decimal text; the title branches may replace it, and the counter shows it
     * after the slash.
     */
    private String limit;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_edit_contact);
        initBackButton();
        initViews();
    }

    void initViews() {
        intent = getIntent();

        // Neither listener accepts a sign; the first also accepts a decimal point, the second only
        // digits.
        DigitsKeyListener digits = new DigitsKeyListener(false, true);
        DigitsKeyListener digits2 = new DigitsKeyListener(false, false);

        InputFilter[] phoneLengthFilters = {new InputFilter.LengthFilter(20)};
        initialText = intent.getStringExtra("flag");
        title = intent.getStringExtra("title");
        limit = intent.getStringExtra("limit"); // 设置限制文本长度
        inputType = intent.getIntExtra("type", 0);
        onlyNumMode = intent.getIntExtra("flag_onlyNum", 0);
        canBeNull = intent.getIntExtra("canBeNull", 0);
        maxNumLimit = intent.getIntExtra("maxNumLimit", 0);

        contactEdit = (EditText) findViewById(R.id.contact_edit);
        countView = (TextView) findViewById(R.id.publish_content_input_num);

        saveButton = (Button) findViewById(R.id.save);
        saveButton.setOnClickListener(this);
        // Branch order matters: a title with the contact-phone keyword also contains the plain
        // phone keyword, and one with the delivery-quantity keyword also contains the quantity
        // keyword, so the more specific checks must come first.
        if (!TextUtils.isEmpty(title) && title.contains("联系电话")) {
            limit = "20";
            // The final setFilters call replaces this whole array; limit is now "20", so the
            // length still ends up 20.
            contactEdit.setFilters(phoneLengthFilters);
            contactEdit.setInputType(InputType.TYPE_CLASS_PHONE);
        } else if (!TextUtils.isEmpty(title) && title.contains("电话")) {
            limit = "20";
            contactEdit.setKeyListener(digits);
            contactEdit.setFilters(phoneLengthFilters);
        } else if (!TextUtils.isEmpty(title) && title.contains("手机")) {
            limit = "11";
            contactEdit.setInputType(InputType.TYPE_CLASS_PHONE);
            // limit "11" wins over this 20-character filter because the final setFilters replaces
            // it, so typing stops at 11 characters.
            contactEdit.setFilters(phoneLengthFilters);
        } else if (!TextUtils.isEmpty(title) && title.contains("QQ")) {
            limit = "20";
            contactEdit.setKeyListener(digits);
        } else if (!TextUtils.isEmpty(title) && (title.contains("金额")
                || title.contains("价格")
                || title.contains("换算率")
                || (title.contains("交付数量")))) {
            limit = "12";// 金额
            contactEdit.setKeyListener(digits);
        } else if (!TextUtils.isEmpty(title) && title.contains("邮编")) {
            limit = "6";// 邮编
            contactEdit.setKeyListener(digits);
        } else if ((!TextUtils.isEmpty(title) && (title.contains("说明") || title.contains("备注") || title.contains("描述")))
                || "expandField".equals(getIntent().getStringExtra("expandField"))
                || (!TextUtils.isEmpty(limit) && Integer.parseInt(limit) > 100)) {// 说明、备注
            countView.setVisibility(View.VISIBLE);
            int providedTextLength = TextUtils.isEmpty(initialText) ? 0 : initialText.length();
            countView.setText(providedTextLength + "/" + limit);
            ViewGroup.LayoutParams lp = contactEdit.getLayoutParams();
            lp.height = 300;
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            contactEdit.setLayoutParams(lp);
        } else if (!TextUtils.isEmpty(title) && (title.contains("数量")
                || title.contains("年龄"))) {
            limit = "9";// 年龄
            contactEdit.setKeyListener(digits2);
        } else if (!TextUtils.isEmpty(title) && title.contains("%")) {
            limit = "3";// 百分比
            contactEdit.setKeyListener(digits2);
        } else {
            if (inputType == 1) {
                limit = "4";// 工作项比重
                contactEdit.setKeyListener(digits);
            }

        }
        // This runs after the title branches, so it overrides their key listener; mode 3 also
        // forces a 12-character limit.
        if (onlyNumMode == 2) {// 只能输整数
            contactEdit.setKeyListener(digits2);
        } else if (onlyNumMode == 3) {
            limit = "12";// 金额
            contactEdit.setKeyListener(digits);
        }
        // The limit becomes the only filter and replaces any set above; with no limit, the field
        // keeps whatever filters the branches set.
        if (null != limit && limit.length() > 0) {
            contactEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(Integer.parseInt(limit))});
        }
        setTitleText(title); // 设置控制器标题
        // 设置初始字符串
        contactEdit.setText(initialText);
        selectionStart = contactEdit.getSelectionStart();
        selectionEnd = contactEdit.getSelectionEnd();
        // Moves the cursor after the initial text so typing appends.
        contactEdit.setSelection(contactEdit.getText().toString().length());
        showSoftKeyboard();
        // inputType 1 uses DecimalWatcher instead of the counter listener, so the counter is not
        // updated in that mode.
        if (inputType == 1) {
            contactEdit.addTextChangedListener(new DecimalWatcher());
        } else {
            contactEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before,
                                          int count) {
                    // Recomputes the counter from the whole current text on every change, e.g.
                    // "34/200".
                    int count2 = s.toString().length();
                    countView.setText(count2 + "/" + limit);

                }

                @Override
                public void beforeTextChanged(CharSequence s, int start,
                                              int count, int after) {

                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
        }
    }

    @Override
    public void showSoftKeyboard() {

        // Focus and keyboard are requested 100 ms later on the handler, not during onCreate;
        // toggleSoftInput flips the keyboard between shown and hidden.
        keyboardHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                contactEdit.setFocusable(true);
                contactEdit.setFocusableInTouchMode(true);
                ((InputMethodManager) contactEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE))
                        .toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }, 100);

    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.save:
                // Leading and trailing spaces are dropped before the checks and before the value
                // is returned.
                String trim = ((EditText) findViewById(R.id.contact_edit)).getText().toString().trim();
                // An empty value is refused only when canBeNull is 1; otherwise an empty string
                // can be returned.
                if (TextUtils.isEmpty(trim) && canBeNull == 1) {
                    ToastUtil.showLongToast(this, "内容不能为空");
                    return;
                }
                // With maxNumLimit 50, "60" is refused and the screen stays open.
                if (maxNumLimit > 0 && StringUtil.parseIntSafe(trim) > maxNumLimit) {
                    ToastUtil.showLongToast(context, "请输入正确的格式");
                    return;
                }
                // 如果是邮箱
                if (null != title && title.contains("邮箱")) {
                    if (!"".equals(trim)) {
                        if (WebViewHelper.isValidEmail(trim)) {
                            returnResult(trim);
                        } else {
                            ToastUtil.showLongToast(this, "请输入正确的邮箱");
                        }
                    } else {
                        returnResult(trim);
                    }
                } else if (null != title && title.contains("手机")) {
                    if (!"".equals(trim)) {
                        returnResult(trim);
                    } else {
                        returnResult(trim);
                    }
                } else if (null != title && title.contains("%")) {
                    if (StringUtil.parseIntSafe(trim) > 100) {
                        ToastUtil.showLongToast(this, "进度(%)不能超过100");
                    } else {
                        returnResult(trim);
                    }
                } else if (inputType == 1) {
                    // Empty text and a lone "." skip the float parse, which would throw on ".";
                    // "100.5" is refused and "99.5" returned.
                    if (!TextUtils.isEmpty(trim) && !".".equals(trim) && (Float.valueOf(Float.parseFloat(trim))) > 100) {
                        ToastUtil.showLongToast(this, "工作项比重不能超过100");
                        return;
                    } else {

                        returnResult(trim);
                    }
                } else {
                    returnResult(trim);
                }


                break;
        }
    }

    /**
     * Hands the trimmed text back under "flag", the same key the caller used for the initial text,
     * and closes the screen.
     */
    private void returnResult(String trim) {
        Intent mIntent = new Intent();
        mIntent.putExtra("flag", trim);
        setResult(RESULT_OK, mIntent);
        finish();
    }

    //点击输入框以外的区域时隐藏软键盘
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only the start of a touch is checked, and the event always goes on to super, so views
        // still receive it.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isTouchOutsideEditText(v, ev)) {
                hideKeyboard(v.getWindowToken());
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    //判断触摸点是否落在当前输入框之外
    private boolean isTouchOutsideEditText(View v, MotionEvent evt) {
        // Only a focused EditText counts; with no focus, or another kind of view focused, this
        // returns false and the keyboard stays up.
        if (v != null && (v instanceof EditText)) {
            int[] l = {0, 0};
            v.getLocationInWindow(l);
            int left = l[0],
                    top = l[1],
                    bottom = top + v.getHeight(),
                    right = left + v.getWidth();

            // The comparisons are strict, so a touch exactly on an edge counts as outside.
            if (evt.getX() > left && evt.getX() < right
                    && evt.getY() > top && evt.getY() < bottom) {
                // 点击了编辑区
                return false;
            } else {
                // 点击了非编辑区
                return true;
            }
        }
        return false;
    }

    //隐藏键盘
    private void hideKeyboard(IBinder token) {
        if (token != null) {
            InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }


    /**
     * Tidies decimal input as it is typed. Each setText inside onTextChanged fires this watcher
     * again with the new text, so the rules run again on the result.
     */
    public class DecimalWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // When more than one character follows the point, the text is cut back to end at the
            // point: "12.34" becomes "12.", while "12.3" is kept.
            if (s.toString().contains(".") && s.length() - 1 - s.toString().indexOf(".") > 1) {
                s = s.toString().subSequence(0, s.toString().indexOf(".") + 1);
                contactEdit.setText(s);
                contactEdit.setSelection(s.length());
            }
            // A lone point becomes "0.", with the cursor after it.
            if (".".equals(s.toString().trim().substring(0))) {
                s = "0" + s;
                contactEdit.setText(s);
                contactEdit.setSelection(2);
            }
            //删除首位为0的情况
            if (s.toString().startsWith("0") && s.toString().trim().length() > 1) {
                if (!".".equals(s.toString().substring(1, 2))) {
                    contactEdit.setText(s.subSequence(0, 1));
                    contactEdit.setSelection(1);
                }
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }
}
