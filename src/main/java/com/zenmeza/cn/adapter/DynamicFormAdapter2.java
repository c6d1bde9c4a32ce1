/*
 * Renders a read-only detail view of dynamic form fields, picking one of three row layouts from
 * each bean's input type. Types 1 to 5 show a label and text, 6 shows an attachment icon that
 * opens a file viewer, and 7 shows a strip of thumbnails that open a full-screen picture viewer.
 * getView runs the same type switch twice: first it inflates a fresh layout and holder, then it
 * binds the bean's label and fieldNameVal into it. Click handlers build their intents from the
 * bean captured at bind time.
 */
package com.zenmeza.cn.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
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

public class DynamicFormAdapter2 extends BaseAdapter{

	private List<DynimacFormBean> formBeans;
	private Context context;
	@Override
	public Object getItem(int position) {
		return getFormBean(position);
	}
	
	public DynamicFormAdapter2(Context context,List<DynimacFormBean> formBeans){
		this.formBeans = formBeans;
		this.context = context;
	}

	@Override
	public int getCount() {
		return formBeans == null ? 0 : formBeans.size();
	}
	
	public DynimacFormBean getFormBean(int position){
		return formBeans.get(position);
	}

	/**
	 * Row ids come from the bean's field id, not from the position, so two beans with the same
	 * field id share an id.
	 */
	@Override
	public long getItemId(int position) {
		return formBeans.get(position).getFieldId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final DynimacFormBean bean = formBeans.get(position);
		TextFieldHolder textHolder = null;
		FileFieldHolder fileHolder = null;
		ImageFieldHolder imageHolder = null;
		// A new layout is inflated on every call and convertView is overwritten, so rows are never
		// recycled and the thumbnails added for type 7 always go into an empty strip.
		switch (bean.getInputType()) {
		// 文本类字段
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
			textHolder = new TextFieldHolder();
			convertView = View.inflate(context, R.layout.item_work_report_expand_field_detail_layout, null);
			textHolder.labelView = (TextView)convertView.findViewById(R.id.item_expand_lable);
			textHolder.labelView.setTextColor(context.getResources().getColor(R.color.gray_666666));
			textHolder.labelView.setTextSize(14);
			textHolder.valueView = (TextView)convertView.findViewById(R.id.item_expand_dec);
			convertView.setTag(textHolder);
			break;
		// 附件
		case 6:
			fileHolder = new FileFieldHolder();
			convertView = View.inflate(context, R.layout.item_expand_field_detail_file_layout, null);
			fileHolder.labelView = (TextView)convertView.findViewById(R.id.item_expand_lable);
			fileHolder.valueView = (TextView)convertView.findViewById(R.id.item_expand_tv);
			fileHolder.labelView.setTextColor(context.getResources().getColor(R.color.gray_666666));
			fileHolder.labelView.setTextSize(14);
			fileHolder.imageView = (ImageView)convertView.findViewById(R.id.item_expand_img);
			convertView.setTag(fileHolder);
			break;
		// 图片
		case 7:
			imageHolder = new ImageFieldHolder();
			convertView = View.inflate(context, R.layout.item_expand_field_detail_image_layout, null);
			imageHolder.labelView = (TextView)convertView.findViewById(R.id.item_expand_lable);
			imageHolder.valueView = (TextView)convertView.findViewById(R.id.item_expand_tv);
			imageHolder.labelView.setTextColor(context.getResources().getColor(R.color.gray_666666));
			imageHolder.labelView.setTextSize(14);
			imageHolder.imageLayout = (LinearLayout) convertView.findViewById(R.id.image_layout);
			convertView.setTag(imageHolder);
			break;
		// Input types outside 1 to 7 match no case in either switch, so the convertView passed in
		// is returned unchanged.
		default:
			break;
		}
		
		switch (bean.getInputType()) {
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
			textHolder.labelView.setText(bean.getLabel());
			// A null or empty value leaves the text blank and shows the hint instead.
			if(!TextUtils.isEmpty(bean.getFieldNameVal())){
				textHolder.valueView.setText(bean.getFieldNameVal());
			}
			else{
				textHolder.valueView.setText("");
				textHolder.valueView.setHint("暂无");
				
			}
			break;
		case 6:
			fileHolder.labelView.setText(bean.getLabel());
			if(!TextUtils.isEmpty(bean.getFieldNameVal())){
				// The File is built only to hand an absolute path to FileIconMapper, which picks
				// the icon drawable from it. Nothing here checks that the file exists.
				File file = new File(bean.getFieldNameVal());
				fileHolder.valueView.setVisibility(View.GONE);
				fileHolder.imageView.setVisibility(View.VISIBLE);
				fileHolder.imageView.setBackgroundResource(FileIconMapper.getIconResId(file.getAbsolutePath()));
				fileHolder.imageView.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context, NewFileViewerActivity.class);
						// The viewer receives a Knowledge built on the spot. filepath is the raw
						// field value, the display name is the label joined to the last path
						// component, the local name is that component alone, and filesize is set
						// to "-1".
						Knowledge knowledge = new Knowledge();
						knowledge.setFilesize("-1");
						knowledge.setFilepath(bean.getFieldNameVal());
						knowledge.setFileName(bean.getLabel()+FileUtils2.stripDirectory(bean.getFieldNameVal()));
						knowledge.setCreateTime("");
						knowledge.setUserName("");
						knowledge.setLocalFileName(FileUtils2.stripDirectory(bean.getFieldNameVal()));
						intent.putExtra("bean", knowledge);
						context.startActivity(intent);
					}
				});
			}
			else{
				// With no attachment value, the value text view is shown in place of the icon.
				fileHolder.valueView.setVisibility(View.VISIBLE);
				fileHolder.imageView.setVisibility(View.GONE);
			}
			break;
		case 7:
			imageHolder.labelView.setText(bean.getLabel());
			if(!TextUtils.isEmpty(bean.getFieldNameVal())){
				imageHolder.valueView.setVisibility(View.GONE);
				// The value holds comma-separated paths, which may mix local files and
				// server-relative paths. One ImageView is created per path.
				String[] paths = StringUtil.splitByComma(bean.getFieldNameVal());
				int size = paths.length;
				if(size > 0){
		        	for(int x =  0; x < size; x++){
		        		ImageView imageView = new ImageView(context);
		        		// Each thumbnail is 48dp square with a 10px left margin and is stretched
		        		// with FIT_XY. It is inserted at index x so the strip keeps the order of
		        		// the paths.
		        		LayoutParams params = new LayoutParams(DensityUtil.dp2px(48), DensityUtil.dp2px(48));
		        		params.setMargins(10, 0, 0, 0);
		        		imageView.setLayoutParams(params);
		        		imageView.setScaleType(ScaleType.FIT_XY);
		        		if(FileUtils2.isLocalFilePath(paths[x])){
		    				final File file = new File(paths[x]);
		    				// inSampleSize 4 decodes local images at a quarter of their width and
		    				// height, one sixteenth of the pixels.
		    				BitmapFactory.Options options=new BitmapFactory.Options();
		    				options.inSampleSize=4;
		    				imageView.setImageBitmap(BitmapFactory.decodeFile(file.getPath().toString(),options));
		        		}
		        		else{
		        			ImageLoaderHelper.loadImageWithDefaultPlaceholder(context, "https://www.crm-host.example:8888/" + paths[x], imageView);
		        		}
		        		// Every thumbnail gets the full path list plus its own index, so the
		        		// viewer can open on the tapped image and page through the rest.
		        		imageView.setOnClickListener(new ImagePreviewClickListener(context,Arrays.asList(paths), x));
		        		imageHolder.imageLayout.addView(imageView, x);
					}
				}
			}
			else{
				imageHolder.valueView.setVisibility(View.VISIBLE);
			}
			break;
		default:
			break;
		}
		
		return convertView;
	}
	
	public class TextFieldHolder{
		
		public TextView labelView;
		public TextView valueView;
		
	}
	
	public class FileFieldHolder{
		
		public TextView labelView;
		public TextView valueView;
		public ImageView imageView;
		
	}
	
	public class ImageFieldHolder{
		public TextView labelView;
		public TextView valueView;
		public LinearLayout imageLayout;
	}
	
	/**
	 * Opens NetPicShowActivity with the whole path list under "listPath" and the start index under
	 * "item". Nothing happens for a null or empty list.
	 */
	public class ImagePreviewClickListener implements OnClickListener{
		//file paths;  
	    public List<String> paths;  
	    public Context context;  
	    public int position ;
	      
	    public ImagePreviewClickListener(Context context,List<String> paths, int pos){  
	        this.context = context;  
	        this.paths=paths;  
	        this.position = pos;
	    }  
	  
	    @Override  
	    public void onClick(View arg0) {  
	        if (paths != null && paths.size() > 0) {
				// 打开新的界面，查看原图
				Intent picIntent = new Intent(context,
						NetPicShowActivity.class);
				Bundle pictureBundle = new Bundle();
				// The cast needs a Serializable list, which holds for the list Arrays.asList
				// returns in getView.
				pictureBundle.putSerializable("listPath",
						(Serializable) paths);
				pictureBundle.putSerializable("item", this.position);
				picIntent.putExtras(pictureBundle);
				context.startActivity(picIntent);
			}  
	        
	    }  
		
	}

}
