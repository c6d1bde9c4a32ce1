/*
 * Renders read-only rows for dynamically defined form fields, choosing a layout by each field's
 * input type. Types 1 to 5 show a label and text value, or a "暂无" hint when the value is empty.
 * Type 6 shows a file icon that opens a file viewer. Type 7 shows a strip of thumbnails, and each
 * one opens a picture viewer at its own index. getView inflates a new row for every type from 1 to
 * 7, then fills it in a second switch whose case groups must match the first.
 */
package com.zenmeza.cn.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenmeza.cn.R;
import com.zenmeza.cn.activity.common.NetPicShowActivity;
import com.zenmeza.cn.activity.common.NewFileViewerActivity;
import com.zenmeza.cn.entity.DynimacFormBean;
import com.zenmeza.cn.entity.Knowledge;
import com.zenmeza.cn.image.ImageLoaderHelper;
import com.zenmeza.cn.uikit.file.FileIconMapper;
import com.zenmeza.cn.util.FileUtils2;
import com.zenmeza.cn.util.StringUtil;
import com.zenmeza.cn.wukong.screen.DensityUtil;

import java.io.File;
import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

/**
 * 动态详细字段adapter
 */
public class DynamicDetailAdapter extends BaseAdapter {

	/**
	 * Used both to inflate rows and to start the viewer activities from click handlers.
	 */
	private Context context;
	private List<DynimacFormBean> beans;

	public DynamicDetailAdapter(Context context, List<DynimacFormBean> list) {
		this.beans = list;
		this.context = context;
	}

	@Override
	public int getCount() {
		// A null field list counts as zero rows.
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
		// Only the holder for the bean's type is created and the others stay null, so a fill case
		// that differed from the inflate case would throw NullPointerException.
		TextDetailHolder textHolder = null;
		FileDetailHolder imageHolder = null;
		ImageDetailHolder imageLayoutHolder = null;

		final DynimacFormBean bean = beans.get(position);
		// The recycled convertView is always replaced for types 1 to 7. For any other type, the
		// second switch does nothing and the incoming convertView is returned as it is, even if it
		// is null.
		switch (bean.getInputType()) {
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
			textHolder = new TextDetailHolder();
			convertView = View.inflate(context, R.layout.item_expand_field_detail_layout, null);
			textHolder.label = (TextView) convertView.findViewById(R.id.item_expand_lable);
			textHolder.desc = (TextView) convertView.findViewById(R.id.item_expand_dec);
			convertView.setTag(textHolder);
			break;
		case 6: // 附件
			imageHolder = new FileDetailHolder();
			convertView = View.inflate(context, R.layout.item_expand_field_detail_file_layout, null);
			imageHolder.label = (TextView) convertView.findViewById(R.id.item_expand_lable);
			imageHolder.desc = (TextView) convertView.findViewById(R.id.item_expand_tv);
			imageHolder.image = (ImageView) convertView.findViewById(R.id.item_expand_img);
			convertView.setTag(imageHolder);
			break;
		case 7: // 照片
			imageLayoutHolder = new ImageDetailHolder();
			convertView = View.inflate(context, R.layout.item_expand_field_detail_image_layout, null);
			imageLayoutHolder.label = (TextView) convertView.findViewById(R.id.item_expand_lable);
			imageLayoutHolder.desc = (TextView) convertView.findViewById(R.id.item_expand_tv);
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
				textHolder.desc.setHint("暂无");
			} else {
				textHolder.desc.setText(bean.getFieldNameVal());
			}
			break;
		case 6: // 附件
			imageHolder.label.setText(bean.getLabel());
			// With no attachment, the description text shows and the icon is hidden.
			if (TextUtils.isEmpty(bean.getFieldNameVal())) {
				imageHolder.desc.setVisibility(View.VISIBLE);
				imageHolder.image.setVisibility(View.GONE);
			} else {
				String url = bean.getFieldNameVal();
				// The File is built only to get an absolute path string, which FileIconMapper uses
				// to pick an icon resource.
				File file = new File(url);
				imageHolder.image.setBackgroundResource(FileIconMapper.getIconResId(file.getAbsolutePath()));
				imageHolder.image.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context, NewFileViewerActivity.class);
						// Wraps the attachment in a Knowledge so the viewer can open it. The file
						// size is set to "-1", and the file name is the field label plus the
						// extension that FileUtils2 takes from the value.
						Knowledge knowledge = new Knowledge();
						knowledge.setFilesize("-1");
						knowledge.setFilepath(bean.getFieldNameVal());
						knowledge.setFileName(bean.getLabel() + FileUtils2.getFileExtension(bean.getFieldNameVal()));
						knowledge.setCreateTime("");
						knowledge.setUserName("");
						intent.putExtra("bean", knowledge);
						context.startActivity(intent);
					}
				});
			}
			break;

		case 7: // 照片
			imageLayoutHolder.label.setText(bean.getLabel());
			if (TextUtils.isEmpty(bean.getFieldNameVal())) {
				imageLayoutHolder.desc.setVisibility(View.VISIBLE);
			} else {
				imageLayoutHolder.desc.setVisibility(View.GONE);
				// The value holds one or more comma-separated image paths, local or remote.
				String[] paths = StringUtil.splitByComma(bean.getFieldNameVal());
				int count = paths.length;
				if (count > 0) {
					for (int i = 0; i < count; i++) {

						ImageView imageView = new ImageView(context);

						// Each thumbnail is a 48 dp square. setMargins takes pixels, so the 10 px
						// left gap is not scaled by density.
						LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(DensityUtil.dip2px(48.0F),
								DensityUtil.dip2px(48.0F));
						layoutParams.setMargins(10, 0, 0, 0);

						imageView.setLayoutParams(layoutParams);
						imageView.setScaleType(ScaleType.FIT_XY);

						if (FileUtils2.isLocalFilePath(paths[i])) {
							File file = new File(paths[i]);

							BitmapFactory.Options opt = new BitmapFactory.Options();
							// An inSampleSize of 4 decodes at a quarter of the width and height,
							// so a 4000x3000 photo becomes 1000x750, which keeps memory low for
							// thumbnails.
							opt.inSampleSize = 4;

							Bitmap mbp = BitmapFactory.decodeFile(file.getPath().toString(), opt);
							imageView.setImageBitmap(mbp);
						} else {
							// Paths that FileUtils2 does not treat as local are resolved against
							// the file server address and loaded with a placeholder.
							ImageLoaderHelper.loadImageWithDefaultPlaceholder(context,
									"https://files.example:8888/" + paths[i], imageView);
						}
						// Each listener gets the whole path list and its own index, so the viewer
						// can open at the tapped picture.
						imageView.setOnClickListener(new PicClickListener(context, Arrays.asList(paths), i));
						// Inserting at index i keeps the thumbnails in path order. The layout is
						// freshly inflated on each call, so no old thumbnails remain in it.
						imageLayoutHolder.imageLayout.addView(imageView, i);
					}
				}
			}

			break;

		}
		return convertView;
	}

	public class TextDetailHolder {
		public TextView label;
		public TextView desc;
	}

	public class FileDetailHolder {
		public TextView label;
		public TextView desc;
		public ImageView image;
	}

	public class ImageDetailHolder {
		public TextView label;
		public TextView desc;
		public LinearLayout imageLayout;
	}

	/**
	 * Opens the picture viewer with the path list under "listPath" and the start index under
	 * "item". A null or empty list does nothing.
	 */
	public class PicClickListener implements View.OnClickListener {
		public List<String> paths;
		public Context context;
		public int index;

		public PicClickListener(Context context, List<String> mpath, int index) {
			this.context = context;
			this.paths = mpath;
			this.index = index;
		}

		@Override
		public void onClick(View v) {
			if (this.paths != null && this.paths.size() > 0) {
				Intent intent = new Intent(this.context, NetPicShowActivity.class);
				Bundle bundle = new Bundle();
				// The cast to Serializable holds for the Arrays.asList list this adapter passes
				// in.
				bundle.putSerializable("listPath", (Serializable) paths);
				bundle.putSerializable("item", index);
				intent.putExtras(bundle);
				this.context.startActivity(intent);
			}
		}
	}
}
