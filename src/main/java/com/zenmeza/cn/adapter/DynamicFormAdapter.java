/*
 * Renders the input rows of a dynamically defined form, choosing a layout by each field's input
 * type. Types 1 to 5 show a label and value, with a hint of "必填项" or "选填项" depending on whether
 * the field is required. Type 6 shows a file icon only when a value is set. Type 7 shows
 * thumbnails for the comma-separated image paths, local or remote. A new row is inflated for every
 * type from 1 to 7, and a second switch with the same case groups fills it. setBeans swaps the
 * whole field list and redraws.
 */
package com.zenmeza.cn.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenmeza.cn.R;
import com.zenmeza.cn.entity.DynimacFormBean;
import com.zenmeza.cn.image.ImageLoaderHelper;
import com.zenmeza.cn.uikit.file.FileIconMapper;
import com.zenmeza.cn.util.FileUtils2;
import com.zenmeza.cn.util.StringUtil;
import com.zenmeza.cn.wukong.screen.DensityUtil;

import java.io.File;
import java.util.List;

/**
 * 动态扩展字段adapter
 */
public class DynamicFormAdapter extends BaseAdapter {

	/**
	 * May be null; getCount then reports no rows.
	 */
	private List<DynimacFormBean> beans;
	private Context context;

	public DynamicFormAdapter(Context context, List<DynimacFormBean> list) {
		this.beans = list;
		this.context = context;

	}

	/**
	 * Takes the new list as it is and redraws every row.
	 */
	public void setBeans(List<DynimacFormBean> list) {
		this.beans = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return beans == null ? 0 : beans.size();
	}

	@Override
	public Object getItem(int position) {
		return getBean(position);
	}

	public DynimacFormBean getBean(int position) {
		return this.beans.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is the field's own id, not its position.
		return this.beans.get(position).getFieldId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextHolder textHolder = null;
		ImageHolder imageHolder = null;
		ImageLayoutHolder imageLayoutHolder = null;

		final DynimacFormBean bean = beans.get(position);
		// Only the holder for this type is created and the rest stay null, so the fill switch
		// below must use the same case groups. For a type outside 1 to 7, the incoming convertView
		// is returned unchanged, even if it is null.
		switch (bean.getInputType()) {
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
			textHolder = new TextHolder();
			convertView = View.inflate(context, R.layout.item_expand_field_layout, null);
			textHolder.label = (TextView) convertView.findViewById(R.id.item_expand_lable);
			textHolder.desc = (TextView) convertView.findViewById(R.id.item_expand_dec);
			convertView.setTag(textHolder);
			break;
		case 6: // 附件
			imageHolder = new ImageHolder();
			convertView = View.inflate(context, R.layout.item_expand_field_image_layout, null);
			imageHolder.label = (TextView) convertView.findViewById(R.id.item_expand_lable);
			imageHolder.image = (ImageView) convertView.findViewById(R.id.item_expand_img);
			convertView.setTag(imageHolder);
			break;

		case 7: // 照片
			imageLayoutHolder = new ImageLayoutHolder();
			convertView = View.inflate(context, R.layout.item_expand_field_mut_image_layout, null);
			imageLayoutHolder.label = (TextView) convertView.findViewById(R.id.item_expand_lable);
			imageLayoutHolder.imageLayout = (LinearLayout) convertView.findViewById(R.id.image_layout);
			convertView.setTag(imageLayoutHolder);
			break;
		}

		switch (bean.getInputType()) {

		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
			textHolder.label.setText(bean.getLabel());

			if (TextUtils.isEmpty(bean.getFieldNameVal())) {
				textHolder.desc.setText("");
				// A getRequired value of exactly 1 marks the field as required, and any other
				// value counts as optional.
				textHolder.desc.setHint(bean.getRequired() == 1 ? "必填项" : "选填项");
			} else {
				textHolder.desc.setText(bean.getFieldNameVal());
			}

			break;

		case 6: // 文件
			imageHolder.label.setText(bean.getLabel());

			// An empty value leaves the icon as the layout defines it.
			if (!TextUtils.isEmpty(bean.getFieldNameVal())) {

				String url = bean.getFieldNameVal();

				File file = new File(url);
				imageHolder.image.setBackgroundResource(FileIconMapper.getIconResId(file.getAbsolutePath()));
			}
			break;

		case 7: // 照片
			imageLayoutHolder.label.setText(bean.getLabel());

			if (!TextUtils.isEmpty(bean.getFieldNameVal())) {
				String[] paths = StringUtil.splitByComma(bean.getFieldNameVal());

				int count = paths.length;
				if (count > 0) {

					for (int i = 0; i < count; i++) {

						ImageView imageView = new ImageView(context);

						// Each thumbnail is a 48 dp square with a 10 px left gap, which is not
						// scaled by density.
						LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(DensityUtil.dip2px(48.0F),
								DensityUtil.dip2px(48.0F));
						layoutParams.setMargins(10, 0, 0, 0);

						imageView.setLayoutParams(layoutParams);
						imageView.setScaleType(ScaleType.FIT_XY);

						if (FileUtils2.isLocalFilePath(paths[i])) {
							File file = new File(paths[i]);

							BitmapFactory.Options opt = new BitmapFactory.Options();
							// Local images decode at a quarter of the width and height, so a
							// 4000x3000 photo becomes 1000x750.
							opt.inSampleSize = 4;

							Bitmap mbp = BitmapFactory.decodeFile(file.getPath().toString(), opt);
							imageView.setImageBitmap(mbp);
						} else {
							// Paths that FileUtils2 does not treat as local are loaded from the
							// file server with a placeholder.
							ImageLoaderHelper.loadImageWithDefaultPlaceholder(context,
									"https://files.example:8888/" + paths[i], imageView);
						}

						// Index i keeps path order. The layout is freshly inflated on each call,
						// so thumbnails do not pile up across redraws.
						imageLayoutHolder.imageLayout.addView(imageView, i);
					}
				}

			}

			break;

		}
		return convertView;
	}

	public class TextHolder {
		public TextView label;
		public TextView desc;

	}

	public class ImageHolder {
		public TextView label;
		public ImageView image;
	}

	public class ImageLayoutHolder {
		public TextView label;
		public LinearLayout imageLayout;
	}

}
