/*
 * Dialog for entering a counted quantity for one Product, showing its name, a
 * "specification/model" line and its unit. setProduct fills the views from the product and keeps a
 * reference; getProduct writes the trimmed quantity back into that same object before returning
 * it. The unit label also receives the click listener, so the caller can react to taps on it and
 * replace its text through setMeasureName. All calls need the views created in onCreate.
 */
package com.zenmeza.cn.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zenmeza.cn.R;
import com.zenmeza.cn.entity.MeasureName;
import com.zenmeza.cn.entity.Product;
import com.zenmeza.cn.util.StringUtil;

public class StocktakingProductDialog extends Dialog {

    private Context context;
    private View.OnClickListener clickListener;
    private TextView proNameView, specView;
    /**
     * Public so callers can read or change the unit label directly; it also receives the shared
     * click listener.
     */
    public TextView measureNameView;
    private EditText inputNumEdit;
    private Button doneButton, cancelButton;
    private Product product;

    public StocktakingProductDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.widget_stocktaking_product_dialog);
        getWindow().setLayout(android.view.ViewGroup.LayoutParams.FILL_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
        initViews();
    }

    private void initViews() {
        proNameView = (TextView) findViewById(R.id.dialog_report_name);
        specView = (TextView) findViewById(R.id.dialog_report_format);
        inputNumEdit = (EditText) findViewById(R.id.dialog_report_num_ed);
        measureNameView = (TextView) findViewById(R.id.dialog_report_measure_name);
        doneButton = (Button) findViewById(R.id.dialog_report_done);
        cancelButton = (Button) findViewById(R.id.dialog_report_cancel);
    }

    public void setMeasureName(MeasureName measureName) {
        measureNameView.setText(measureName.getMeasureName());
    }

    public void setClickListener(View.OnClickListener listener) {
        this.clickListener = listener;
        doneButton.setOnClickListener(this.clickListener);
        cancelButton.setOnClickListener(this.clickListener);
        measureNameView.setOnClickListener(this.clickListener);
    }

    public void setProduct(Product product) {
        this.product = product;
        proNameView.setText(product.getProName());
        // Joins the two fields with a slash: specification "500ml" and model "A1" show "500ml/A1".
        specView.setText(product.getSpecification() + "/" + product.getModel());
        inputNumEdit.setText((product.getInputNum()));
        String measureName;
        // The original unit name wins whenever StringUtil reports it non-empty; otherwise the
        // current unit name is shown.
        if (StringUtil.isEmpty((Object) product.getOrigMeasureName())) {
            measureName = product.getMeasureName();
        } else {
            measureName = (product.getOrigMeasureName());
        }
        measureNameView.setText((measureName));
    }

    /**
     * Mutates the stored product in place and returns it; returns null if setProduct was never
     * called.
     */
    public Product getProduct() {
        String inputNum = inputNumEdit.getText().toString().trim();
        if (product != null) {
            product.setInputNum(inputNum);
        }
        return product;
    }

    public String getInputNum() {
        return inputNumEdit.getText().toString().trim();
    }
}
