/*
 * Edits a promoted product's expected quantity, price and unit in a full-width dialog and keeps a
 * live total below them. setProduct loads the product into the fields. Text watchers on both
 * fields recompute the total as quantity times price on every change. applyMeasureName rewrites
 * the price when the caller picks another unit, and collectProduct writes the fields back into the
 * product. Done, cancel and the unit label all report to one click listener, and views are bound
 * in onCreate, so every public method needs the dialog shown or created first.
 */
package com.zenmeza.cn.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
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
import com.zenmeza.cn.util.ToastUtil;
import com.zenmeza.cn.util.WebViewHelper;

public class PromotionProductDetailDialog extends Dialog {
	
	private Context context;
	private Button doneButton;
	private Button cancelButton;
	
	public TextView nameView;
	public TextView formatView;
	public TextView priceView;
	private EditText numEdit;
	private EditText priceEdit;
	public TextView measureNameView;
	public TextView orderSumView;
	
	private Product product;
	
	private View.OnClickListener onClickListener;

	public PromotionProductDetailDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.widget_promotion_product_detail_dialog);
		getWindow().setLayout( ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
		initViews();
	}

	private void initViews() {
		nameView = (TextView) findViewById(R.id.dialog_promotion_product_name);
		formatView = (TextView) findViewById(R.id.dialog_promotion_product_format);
		priceView = (TextView) findViewById(R.id.dialog_promotion_product_price);
		numEdit = (EditText) findViewById(R.id.dialog_promotion_product_num_ed);
		measureNameView = (TextView) findViewById(R.id.dialog_promotion_product_measure_name);
		priceEdit = (EditText) findViewById(R.id.dialog_promotion_product_price_ed);
		doneButton = (Button) findViewById(R.id.dialog_promotion_product_done);
		cancelButton = (Button) findViewById(R.id.dialog_promotion_product_cancel);
		orderSumView = (TextView) findViewById(R.id.dialog_promotion_product_order_sum);
		// onTextChanged also fires for setText, so loading a product or changing its unit
		// recomputes the total too.
		numEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
				// A non-empty entry whose first character fails the numeric check is refused: it
				// shows an invalid-number toast and leaves the old total on screen.
				String incrTarget = s.toString().trim();
				// only the first character is validated before recalculating
				if (!StringUtil.isEmpty((Object) incrTarget)) {
					if (!WebViewHelper.isNumericChar(incrTarget.substring(0, 1))) {
						ToastUtil.showShortToastNoGravity(context,"您输入的数字不合法");
						return;
					}
				}
				updateOrderSum();
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		priceEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
			                          int count) {
				// The price field follows the same rule as the quantity watcher.
				String incrTarget = s.toString().trim();
				if (!StringUtil.isEmpty((Object) incrTarget)) {
					if (!WebViewHelper.isNumericChar(incrTarget.substring(0, 1))) {
						ToastUtil.showShortToastNoGravity(context, "您输入的数字不合法");
						return;
					}
				}
				updateOrderSum();
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	/**
	 * The unit label shares the listener with the two buttons, so the listener has to tell the
	 * three apart by view id.
	 */
	public void setButtonClickListener(View.OnClickListener clickListener) {
		this.onClickListener = clickListener;
		doneButton.setOnClickListener(onClickListener);
		cancelButton.setOnClickListener(onClickListener);
		measureNameView.setOnClickListener(onClickListener);
	}

	/**
	 * Stores the quantity as expected sales and overwrites the product's own price. The first
	 * overwrite keeps the list price as origPrice, which applyMeasureName uses as the base price.
	 */
	public Product collectProduct() {
		String num = numEdit.getText().toString().trim();
		String price = priceEdit.getText().toString().trim();
		if (product != null) {
			product.setExpectedSales(num);
			if (StringUtil.isEmpty((Object) product.getOrigPrice())) {
				product.setOrigPrice(product.getPrice());
			}
			product.setPrice(price);
		}
		return product;
	}

	/**
	 * Field order matters here. Setting the quantity first recomputes the total against the price
	 * field's old text, and the price line then corrects it. The price field prefers an earlier
	 * inputPrice over price, and the unit label prefers measureName over origMeasureName. The
	 * price label shows getPrice, which collectProduct overwrites with the entered price.
	 */
	public void setProduct(Product product) {
		this.product = product;
		nameView.setText(product.getProName());
		formatView.setText(product.getSpecification() + "/" + product.getModel());
		priceView.setText(product.getPrice() + "元");
		numEdit.setText(product.getExpectedSales());
		priceEdit.setText(StringUtil.isEmpty((Object) product.getInputPrice()) ? product.getPrice() : product.getInputPrice());
		measureNameView.setText(StringUtil.isEmpty((Object) product.getMeasureName()) ? product.getOrigMeasureName() : product.getMeasureName());
	}

	/**
	 * These two getters read the trimmed field text without touching the product.
	 */
	public String getNum() {
		return numEdit.getText().toString().trim();
	}

	public String getPrice() {
		return priceEdit.getText().toString().trim();
	}

	/**
	 * Call only after setProduct. Choosing the original unit restores the base price (origPrice once
	 * collectProduct has kept it, else the product price); any other unit scales it, e.g. a price
	 * of 12.5 with a factor of 6 gives 75. An empty price counts as 0 and an empty factor as 1. A
	 * null choice changes nothing.
	 */
	public void applyMeasureName(MeasureName measureName) {
		if (measureName != null) {
			String price = StringUtil.isEmpty((Object) product.getOrigPrice()) ? product.getPrice() : product.getOrigPrice();
			measureNameView.setText(measureName.getMeasureName());
			// The choice is matched against origMeasureId, so picking the original unit always
			// returns to the base price, whatever unit was chosen before.
			if (measureName.getMeasureId().equals(product.getOrigMeasureId())) {
				priceEdit.setText(price);
			}
			else {
				// price in the selected unit = base price * conversion factor
				Double basePrice = Double.parseDouble((StringUtil.isEmpty((Object) price) ? "0" : price));
				Double convert = Double.parseDouble((StringUtil.isEmpty((Object) measureName.getBaseMeasureConvert()) ? "1" : measureName.getBaseMeasureConvert()));
				priceEdit.setText(NumberFormatUtils.formatTrimmedNumber(basePrice * convert));
			}
		}
	}

	/**
	 * Recomputes the total from both fields. An empty field or a literal "0" shows a total of 0
	 * without parsing. Text that Double.parseDouble rejects shows the toast and keeps the old
	 * total. Otherwise the fields are multiplied: 3 times 12.5 gives 37.5. A product at or below
	 * zero, such as -2 times 5, is shown as 0.
	 */
	private void updateOrderSum() {
		String count = numEdit.getText().toString().trim();
		String price = priceEdit.getText().toString().trim();
		if (StringUtil.isEmpty((Object) count) || "0".equals(count) ||
				StringUtil.isEmpty((Object) price) || "0".equals(price)) {
			orderSumView.setText("总金额: " + NumberFormatUtils.formatCurrency(0.0));
			return;
		}
		double orderSum;
		double countD;
		double priceD;
		try {
			countD = Double.parseDouble(count);
			priceD = Double.parseDouble(price);
		} catch (NumberFormatException e) {
			ToastUtil.showShortToastNoGravity(context, "您输入的数字不合法");
			return;
		}
		orderSum = countD * priceD;
		if (orderSum <= 0) {
			orderSum = 0;
		}
		orderSumView.setText("总金额: " + NumberFormatUtils.formatCurrency(orderSum));
	}
}
