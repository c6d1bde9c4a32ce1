/*
 * Edits the quantity, price and unit that a product is reported with, in a full-width dialog.
 * setProduct fills the fields, and applyMeasureName rewrites the price when the caller picks
 * another unit. collectProduct copies the entries into the product's input fields and leaves its
 * own price alone. Done, cancel and the unit label share one click listener. Views are bound in
 * onCreate, so the public methods need the dialog shown or created first.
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
import com.zenmeza.cn.entity.MeasureName;
import com.zenmeza.cn.entity.Product;
import com.zenmeza.cn.util.NumberFormatUtils;
import com.zenmeza.cn.util.StringUtil;

public class ReportProductDialog extends Dialog {

	private Context context;
	private Button doneButton;
	private Button cancelButton;
	
	private TextView nameView;
	private TextView formatView;
	private TextView priceView;
	private EditText numEdit;
	private EditText priceEdit;
	private TextView measureNameView;

	private Product product;
	
	private View.OnClickListener onClickListener;

	public ReportProductDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.widget_report_product_dialog);
		getWindow().setLayout( ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
		initViews();
	}

	private void initViews() {
		nameView = (TextView) findViewById(R.id.dialog_report_name);
		formatView = (TextView) findViewById(R.id.dialog_report_format);
		numEdit = (EditText) findViewById(R.id.dialog_report_num_ed);
		measureNameView = (TextView) findViewById(R.id.dialog_report_measure_name);
		priceEdit = (EditText) findViewById(R.id.dialog_report_price_ed);
		doneButton = (Button) findViewById(R.id.dialog_report_done);
		cancelButton = (Button) findViewById(R.id.dialog_report_cancel);
		priceView = (TextView) findViewById(R.id.dialog_product_price);
	}

	public void setButtonClickListener(View.OnClickListener clickListener) {
		this.onClickListener = clickListener;
		doneButton.setOnClickListener(onClickListener);
		cancelButton.setOnClickListener(onClickListener);
		measureNameView.setOnClickListener(onClickListener);
	}

	/**
	 * Stores the entries only as inputNum and inputPrice and returns the same product, or null if
	 * none was set. The price and measure fields stay as they were, so they remain the base for
	 * applyMeasureName and setProduct.
	 */
	public Product collectProduct() {
		String num = numEdit.getText().toString().trim();
		String price = priceEdit.getText().toString().trim();
		if (product != null) {
			product.setInputNum(num);
			product.setInputPrice(price);
		}
		return product;
	}

	/**
	 * The price field shows a saved inputPrice if there is one, else the list price. The unit
	 * label prefers origMeasureName and falls back to measureName.
	 */
	public void setProduct(Product product) {
		this.product = product;
		nameView.setText(product.getProName());
		formatView.setText(product.getSpecification() + "/" + product.getModel());
		priceView.setText(product.getPrice() + "元");
		numEdit.setText(product.getInputNum());
		priceEdit.setText(StringUtil.isEmpty((Object) product.getInputPrice()) ? product.getPrice() : product.getInputPrice());
		measureNameView.setText(StringUtil.isEmpty((Object) product.getOrigMeasureName()) ? product.getMeasureName() : product.getOrigMeasureName());
	}

	public String getNum() {
		return numEdit.getText().toString().trim();
	}

	public String getPrice() {
		return priceEdit.getText().toString().trim();
	}

	/**
	 * Needs setProduct first. Choosing the product's own measureId restores its price. Another
	 * unit scales that price: 8 with a factor of 12 gives 96. An empty price counts as 0, an empty
	 * factor counts as 1, and a null choice changes nothing.
	 */
	public void applyMeasureName(MeasureName measureName) {
		if (measureName != null) {
			measureNameView.setText(measureName.getMeasureName());
			if (measureName.getMeasureId().equals(product.getMeasureId())) {
				priceEdit.setText(product.getPrice());
			}
			else {
				// price in the selected unit = base price * conversion factor
				Double basePrice = Double.parseDouble((StringUtil.isEmpty((Object) product.getPrice()) ? "0" : product.getPrice()));
				Double convert = Double.parseDouble((StringUtil.isEmpty((Object) measureName.getBaseMeasureConvert()) ? "1" : measureName.getBaseMeasureConvert()));
				priceEdit.setText(NumberFormatUtils.formatTrimmedNumber(basePrice * convert));
			}
		}
	}
}
