/*
 * Edits the quantity and price of one promoted good in a full-width dialog. The caller passes the
 * good in with setPromoteGood, which fills the name, the type and both fields. After the done
 * button, the caller reads the edits back with collectPromoteGood, or with getNum and getPrice.
 * Done and cancel share one click listener. All views are bound in onCreate, so these calls work
 * only after the dialog has been shown or created.
 */
package com.zenmeza.cn.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zenmeza.cn.R;
import com.zenmeza.cn.entity.PromoteGood;

public class PromotionGoodDetailDialog extends Dialog {
    private Context context;
    private Button doneButton;
    private Button cancelButton;

    /**
     * These labels are public so callers can write to them directly; this class itself sets only
     * the name and type.
     */
    public TextView goodNameView;
    public TextView goodTypeView;
    public TextView priceSumView;
    private EditText numEdit;
    private EditText priceEdit;

    private View.OnClickListener onClickListener;
    private PromoteGood promoteGood;

    public PromotionGoodDetailDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.widget_promotion_good_detail_dialog);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        initViews();
    }

    private void initViews() {
        goodNameView = (TextView) findViewById(R.id.dialog_promotion_good_name);
        goodTypeView = (TextView) findViewById(R.id.dialog_promotion_good_type);
        numEdit = (EditText) findViewById(R.id.dialog_promotion_good_num_ed);
        priceEdit = (EditText) findViewById(R.id.dialog_promotion_good_price_ed);
        doneButton = (Button) findViewById(R.id.dialog_promotion_good_done);
        cancelButton = (Button) findViewById(R.id.dialog_promotion_good_cancel);
        priceSumView = (TextView) findViewById(R.id.dialog_promotion_good_price_sum);
    }

    public void setButtonClickListener(View.OnClickListener clickListener) {
        this.onClickListener = clickListener;
        doneButton.setOnClickListener(onClickListener);
        cancelButton.setOnClickListener(onClickListener);
    }

    /**
     * Writes the trimmed field text into the held good and returns that same object, or null if
     * setPromoteGood was never called. Empty fields are stored as empty strings.
     */
    public PromoteGood collectPromoteGood() {
        String num = numEdit.getText().toString().trim();
        String price = priceEdit.getText().toString().trim();
        if (promoteGood != null) {
            promoteGood.setNum(num);
            promoteGood.setPrice(price);
        }
        return promoteGood;
    }

    /**
     * The good must not be null, since its fields are read at once.
     */
    public void setPromoteGood(PromoteGood promoteGood) {
        this.promoteGood = promoteGood;
        goodNameView.setText(promoteGood.getGoodName());
        goodTypeView.setText(promoteGood.getGoodTypeDisplay());
        numEdit.setText(promoteGood.getNum());
        priceEdit.setText(promoteGood.getPrice());
    }

    /**
     * These two getters read the trimmed field text without touching the held good.
     */
    public String getNum() {
        return numEdit.getText().toString().trim();
    }

    public String getPrice() {
        return priceEdit.getText().toString().trim();
    }
}
