/*
 * Lists knowledge-base entries as folder or file rows in one shared layout, picking the branch by
 * knowledgeType, where "0" means a folder. Folder rows show a name, a child count and a folder
 * icon. File rows show a name, an icon looked up from the extension and a formatted size. Both
 * kinds show an optional color tag and, while edit mode is on, an action icon.
 */
package com.zenmeza.cn.adapter;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenmeza.cn.R;
import com.zenmeza.cn.entity.Knowledge;
import com.zenmeza.cn.util.FileIconHelper;
import com.zenmeza.cn.util.FileUtils2;

import java.util.List;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class KnowledgeAdapter extends BaseAdapter {

	/**
	 * Must be an Activity, since getView casts it to get the layout inflater.
	 */
	Context context;
	List<Knowledge> knowledges;
	/**
	 * Read only when a row is bound, so a change shows up when rows are next drawn.
	 */
	boolean editMode = false;

	public KnowledgeAdapter(Context context, List<Knowledge> knowledges) {
		this.context = context;
		this.knowledges = knowledges;
	}

	@Override
	public int getCount() {
		return knowledges.size();
	}

	@Override
	public Object getItem(int position) {
		return getKnowledge(position);
	}

	public Knowledge getKnowledge(int position) {
		return knowledges.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// 定义viewholder
		ViewHolder2 holder = null;
		if (convertView == null) {
			convertView = ((Activity) context).getLayoutInflater().inflate(
					R.layout.item_product_catalogue, null);
			holder = new ViewHolder2();
			holder.nameText = (TextView) convertView
					.findViewById(R.id.item_catalogue_name);
			holder.countText = (TextView) convertView
					.findViewById(R.id.item_catalogue_num);
			holder.iconView = (ImageView) convertView.findViewById(R.id.iv_logo);
			holder.actionView = (ImageView) convertView.findViewById(R.id.iv_caozuo);
			holder.colorView = (ImageView) convertView.findViewById(R.id.iv_color);
			holder.sizeText = (TextView) convertView.findViewById(R.id.item_catalogue_kb);
			convertView.setTag(holder);
		}
		// Each branch sets the visibility of every view it uses because a recycled row may have
		// held the other kind of entry.
		Knowledge knowledge = knowledges.get(position);
		holder = (ViewHolder2) convertView.getTag();

		if (knowledge.getKnowledgeType().equals("0")) {//文件夹
			holder.iconView.setVisibility(View.VISIBLE);
			holder.sizeText.setVisibility(View.GONE);
			holder.nameText.setText(knowledge.getTypeName());
			holder.colorView.setVisibility(View.VISIBLE);
			holder.countText.setVisibility(View.VISIBLE);
			holder.countText.setText(knowledge.getChildTypeCount());
			holder.iconView.setImageResource(R.drawable.icon_product_manage);
			if (editMode) {
				holder.actionView.setVisibility(View.VISIBLE);
			} else {
				holder.actionView.setVisibility(View.GONE);
			}

			// Folder rows call equals on the color directly, so a folder's color must not be null;
			// an unrecognized name clears the image with resource 0.
			if (knowledge.getNewColor().equals("red")) {
				holder.colorView.setImageResource(R.drawable.image_red);
			} else if (knowledge.getNewColor().equals("orange")) {
				holder.colorView.setImageResource(R.drawable.image_orange);
			} else if (knowledge.getNewColor().equals("yellow")) {
				holder.colorView.setImageResource(R.drawable.image_yellow);
			} else if (knowledge.getNewColor().equals("green")) {
				holder.colorView.setImageResource(R.drawable.image_green);
			} else if (knowledge.getNewColor().equals("blue")) {
				holder.colorView.setImageResource(R.drawable.image_blue);
			} else if (knowledge.getNewColor().equals("purple")) {
				holder.colorView.setImageResource(R.drawable.image_purple);
			} else if (knowledge.getNewColor().equals("gray")) {
				holder.colorView.setImageResource(R.drawable.image_gray);
			} else {
				holder.colorView.setImageResource(0);
			}
		} else {//文件
			String fileType;
			String fileName = knowledge.getFileName();
			String filepath = knowledge.getFilepath();
			// The extension is the text after the last dot, so "docs/report.pdf" gives "pdf"; a
			// path with no dot gives the whole path, because lastIndexOf returns -1.
			fileType = filepath.substring(filepath.lastIndexOf(".") + 1,
					filepath.length());
			holder.iconView.setVisibility(View.VISIBLE);
			holder.colorView.setVisibility(View.VISIBLE);
			holder.sizeText.setVisibility(View.VISIBLE);
			holder.iconView.setImageResource(
					FileIconHelper.getInstance(context).getFileIconResByExtension(fileType,false));
			holder.nameText.setText(fileName);
			holder.countText.setVisibility(View.GONE);
			// filesize must be a decimal number string or parseLong throws, and a size of zero or
			// less leaves sizeText as it was. Both inner branches format the same way, so the 5 MB
			// test does not change the output.
			if (Long.parseLong(knowledge.getFilesize()) > 0) {
				if(Long.parseLong(knowledge.getFilesize()) > 1024*1024*5){
					holder.sizeText.setText(FileUtils2.formatSize(Long.parseLong(knowledge.getFilesize())));
				}else{
					holder.sizeText.setText(FileUtils2.formatSize(Long.parseLong(knowledge.getFilesize())));
				}
			}
			if (editMode) {
				holder.actionView.setVisibility(View.VISIBLE);
			} else {
				holder.actionView.setVisibility(View.GONE);
			}

			String color = knowledge.getNewColor();
			// Files may have no color. A null color skips the lookup and clears colorView's
			// image with resource 0.
			if (null != color) {

				if (color.equals("red")) {
					holder.colorView.setImageResource(R.drawable.image_red);
				} else if (color.equals("orange")) {
					holder.colorView.setImageResource(R.drawable.image_orange);
				} else if (color.equals("yellow")) {
					holder.colorView.setImageResource(R.drawable.image_yellow);
				} else if (color.equals("green")) {
					holder.colorView.setImageResource(R.drawable.image_green);
				} else if (color.equals("blue")) {
					holder.colorView.setImageResource(R.drawable.image_blue);
				} else if (color.equals("purple")) {
					holder.colorView.setImageResource(R.drawable.image_purple);
				} else if (color.equals("gray")) {
					holder.colorView.setImageResource(R.drawable.image_gray);
				} else {
					holder.colorView.setImageResource(0);
				}
			} else {
				holder.colorView.setImageResource(0);
			}
		}
		return convertView;
	}

	/**
	 * 是否以编辑模式
	 */
	public void setEditMode(boolean editMode) {
		// Does not refresh the list; the caller has to request a redraw for the new mode to show.
		this.editMode = editMode;
	}

	private class ViewHolder2 {
		TextView nameText; // 文件/目录名
		TextView countText; // 目录项数目
		TextView sizeText; //文件大小
		ImageView iconView; // 图标
		ImageView actionView; // 操作图标
		ImageView colorView;
	}
}
