/*
 * Feeds a list with one row per AnalysisUser, showing a head image, the user's name and a combined
 * department/post line. Rows reuse inflated views through a holder stored in the view tag, so
 * inflation and view lookup run only for new rows. Both getView and getItem read users through
 * getUser.
 */
package com.zenmeza.cn.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenmeza.cn.R;
import com.zenmeza.cn.entity.AnalysisUser;
import com.zenmeza.cn.image.ImageLoaderHelper;

import java.util.List;

public class AnalysisPeopleAdapter extends BaseAdapter{

	Context context;
	List<AnalysisUser> users;
	
	public AnalysisPeopleAdapter(Context context, List<AnalysisUser> users){
		this.context = context;
		this.users = users;
	}
	
	@Override
	public Object getItem(int position) {
		return getUser(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AnalysisPeopleHolder holder = null;
		if(convertView==null){
			convertView = LayoutInflater.from(context).inflate(R.layout.analysispeople_item, null);
			holder = new AnalysisPeopleHolder();
			holder.headView = (ImageView) convertView.findViewById(R.id.head);
			holder.nameView = (TextView) convertView.findViewById(R.id.name);
			holder.departView = (TextView) convertView.findViewById(R.id.departName);
			// Storing the holder in the tag lets a recycled convertView skip findViewById in the
			// else branch.
			convertView.setTag(holder);
		}else{
			holder = (AnalysisPeopleHolder) convertView.getTag();
		}
		AnalysisUser user = getUser(position);
		// The user's minphoto path is appended to a fixed server base URL before the image is
		// loaded.
		ImageLoaderHelper.loadHeadImage(context, "https://www.app-server.example:8888/"+user.minphoto, holder.headView);
		holder.nameView.setText(getUser(position).user_name);
		// Both present gives "depart-post", e.g. "Sales" and "Manager" give "Sales-Manager"; one
		// present shows it alone; neither clears the text so a recycled row does not keep the
		// previous user's line.
		if(!TextUtils.isEmpty(user.depart_name) && !TextUtils.isEmpty(user.post)){
			holder.departView.setText((user.depart_name+"-"+user.post));
		}else if(!TextUtils.isEmpty(user.depart_name) 
				&& TextUtils.isEmpty(user.post)){
			holder.departView.setText(user.depart_name);
		}else if(TextUtils.isEmpty(user.depart_name) 
				&& !TextUtils.isEmpty(user.post)){
			holder.departView.setText(user.post);
		} else{
			holder.departView.setText("");
		}
		
		return convertView;
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows.
		return users == null ? 0 : users.size();
	}

	private class AnalysisPeopleHolder{
		ImageView headView;
		TextView nameView;
		TextView departView;
	}
	
	public AnalysisUser getUser(int position){
		return users.get(position);
	}
	
	
}
