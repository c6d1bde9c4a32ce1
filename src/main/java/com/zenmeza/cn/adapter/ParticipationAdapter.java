/*
 * Renders participants held as string maps, one row each with a head image, the user name, a
 * department and post line and, for state "1", a submitted marker plus a relative submit time.
 * Each row reads its values by key through getParticipant, so the maps carry the keys minPhoto,
 * userName, departName, post, state and submitTime. Views are cached in a holder tagged on the
 * row, and the title view inflated with the row is hidden on every bind.
 */
package com.zenmeza.cn.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenmeza.cn.R;
import com.zenmeza.cn.image.ImageLoaderHelper;
import com.zenmeza.cn.util.DateUtils;
import com.zenmeza.cn.util.StringUtil;

import java.util.List;
import java.util.Map;

public class ParticipationAdapter extends BaseAdapter {
	Context context;
	
	List<Map<String, String>> participants;
	
	
	public ParticipationAdapter(Context context,
			List<Map<String, String>> participants) {
		super();
		this.context = context;
		this.participants = participants;
	}

	@Override
	public int getCount() {
		return participants.size();
	}

	@Override
	public Object getItem(int position) {
		return getParticipant(position);
	}
	
	public Map<String, String> getParticipant(int position) {
		return participants.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Unlike the other adapters, the holder is taken from the tag only in the else branch,
		// because a new row already has it in hand.
		ParticipationViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.participationpeople_item, null);
			holder = new ParticipationViewHolder();
			holder.titleView = (TextView) convertView.findViewById(R.id.contact_title_tv1);
			holder.headView = (ImageView) convertView.findViewById(R.id.participation_head);
			holder.nameView = (TextView) convertView.findViewById(R.id.participation_name);
			holder.companyView = (TextView) convertView.findViewById(R.id.participation_companyName);
			holder.submitView = (TextView) convertView.findViewById(R.id.participation_submit);
			holder.readTimeView = (TextView) convertView.findViewById(R.id.read_time); 
			convertView.setTag(holder);
		} else {
			holder = (ParticipationViewHolder) convertView.getTag();
		}
		holder.titleView.setVisibility(View.GONE);
		
		// The head image address is a fixed server prefix followed by the map's minPhoto value.
		ImageLoaderHelper.loadHeadImage(context, "https://www.server.example:8888/" + getParticipant(position).get("minPhoto"), holder.headView);
		holder.nameView.setText(getParticipant(position).get("userName"));
		// Builds the company line from two optional parts. Both present gives "departName-post",
		// so Sales and Manager become "Sales-Manager". Only one present shows that one, and
		// neither clears the text so a recycled row shows nothing stale. departName and post must
		// be non-null, since equals is called on them and a missing key throws
		// NullPointerException.
		if(!(getParticipant(position).get("departName")).equals("") && !(getParticipant(position).get("post")).equals(""))
						holder.companyView.setText(getParticipant(position).get("departName") + "-" +(getParticipant(position).get("post")));
		else if(!(getParticipant(position).get("departName")).equals("") && (getParticipant(position).get("post")).equals(""))
			holder.companyView.setText(getParticipant(position).get("departName"));
		else if((getParticipant(position).get("departName")).equals("") && !(getParticipant(position).get("post")).equals(""))
			holder.companyView.setText(getParticipant(position).get("post"));
		else
			holder.companyView.setText("");
			
			
		
		// The relative time text is set only when submitTime is non-empty. Whether it is visible
		// at all is decided by state just below.
		if (StringUtil.isNotEmpty(getParticipant(position).get("submitTime"))) {
			holder.readTimeView.setText(DateUtils.formatTimeAgoFromString(getParticipant(position).get("submitTime")));
		}
		// Only state "1" shows the submit marker and the time; any other value hides both. Both
		// branches set visibility, so recycled rows are reset either way. A missing state key
		// throws NullPointerException here.
		if((getParticipant(position).get("state")).equals("1")){
			holder.readTimeView.setVisibility(View.VISIBLE);
			holder.submitView.setVisibility(View.VISIBLE);
		}else{
			holder.readTimeView.setVisibility(View.GONE);
			holder.submitView.setVisibility(View.GONE);
		}
		
		
		return convertView;
	}

	private class ParticipationViewHolder {
		TextView titleView;
		ImageView headView;
		TextView nameView;
		TextView companyView;
		TextView submitView;
		TextView readTimeView; 
	}

}
