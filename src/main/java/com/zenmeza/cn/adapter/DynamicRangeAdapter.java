/*
 * Lists the receivers a dynamic is visible to, each row showing either a department or a single
 * person. The row type comes from the numeric departId and userId strings. A departId of -1, or a
 * non-zero departId with userId 0, selects the department layout with a company-logo placeholder.
 * A non-zero userId with an empty or zero departId selects the person layout with a name and a
 * department-post line. Views are kept in a RangeHolder and reused through the row's tag.
 */
package com.zenmeza.cn.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenmeza.cn.R;
import com.zenmeza.cn.config.AppConstants;
import com.zenmeza.cn.entity.DynamicRange;
import com.zenmeza.cn.image.ImageLoaderHelper;
import com.zenmeza.cn.util.StringUtil;

import java.util.List;

public class DynamicRangeAdapter extends BaseAdapter {

    private Activity activity;
    private List<DynamicRange> ranges;

    public DynamicRangeAdapter(Activity activity, List<DynamicRange> ranges) {
        this.activity = activity;
        this.ranges = ranges;
    }

    @Override
    public int getCount() {
        return ranges.size();
    }

    @Override
    public Object getItem(int position) {
        return ranges.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RangeHolder holder;
        if (convertView == null) {
            holder = new RangeHolder();
            convertView = activity.getLayoutInflater().inflate(R.layout.item_dynamic_range, null);
            holder.iconImage = (ImageView) convertView.findViewById(R.id.range_icon);
            holder.userLayout = (LinearLayout) convertView.findViewById(R.id.user_range);
            holder.departLayout = (LinearLayout) convertView.findViewById(R.id.depart_range);
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_range_username);
            holder.departNameView = (TextView) convertView.findViewById(R.id.tv_range_depart);
            holder.infoView = (TextView) convertView.findViewById(R.id.tv_range_person_info);
            holder.departIdView = (TextView) convertView.findViewById(R.id.tv_range_depart);
            convertView.setTag(holder);
        } else {
            holder = (RangeHolder) convertView.getTag();
        }

        // A null entry, or ids that match none of the three cases, leaves the row untouched, so a
        // recycled view keeps what it showed for its previous row.
        DynamicRange range = ranges.get(position);
        if (range != null) {
            // The emptiness check runs first so an empty departId is never parsed here; a departId
            // of "-1" selects the department layout whatever the userId is.
            if ((!TextUtils.isEmpty(range.getDepartId())) && (Long.parseLong(range.getDepartId()) == -1)) {
                holder.userLayout.setVisibility(View.GONE);
                holder.departLayout.setVisibility(View.VISIBLE);

                ImageLoaderHelper.loadImageWithPlaceholder(activity, AppConstants.ApiUrlBuilder.buildApiUrl(range
                        .getReceiverPhoto()), holder.iconImage, R.drawable.icon_companylogo);
                holder.departNameView.setText(range.getReceiverDepartName());
            } else if ((Long.parseLong(range.getUserId()) != 0) && (TextUtils.isEmpty(range.getDepartId())
                    || Long.parseLong(range.getDepartId()) == 0)) {
                // Person case: userId parses to non-zero and departId is empty or "0". A userId
                // that is not a number makes Long.parseLong throw NumberFormatException.
                holder.userLayout.setVisibility(View.VISIBLE);
                holder.departLayout.setVisibility(View.GONE);
                ImageLoaderHelper.loadHeadImage(activity, AppConstants.ApiUrlBuilder.buildApiUrl(range
                        .getReceiverPhoto()), holder.iconImage);
                holder.nameView.setText(range.getReceiverName());
                String departName = range.getReceiverDepartName();
                String post = range.getReceiverPost();

                // Emptiness is judged by StringUtil. "Sales" and "Manager" give "Sales-Manager",
                // one empty value leaves only the other, and both empty clear the line.
                if (StringUtil.isNotEmpty(departName) && StringUtil.isNotEmpty(post)) {
                    holder.infoView.setText(range.getReceiverDepartName() + "-" + range.getReceiverPost());
                } else if (StringUtil.isNotEmpty(departName) && StringUtil.isEmpty(post)) {
                    holder.infoView.setText(departName);
                } else if (StringUtil.isEmpty(departName) && StringUtil.isNotEmpty(post)) {
                    holder.infoView.setText(post);
                } else {
                    holder.infoView.setText("");
                }

            } else if ((Long.parseLong(range.getDepartId()) != 0) && (Long.parseLong(range.getUserId()) == 0)) {
                // Reached when departId parses to non-zero and userId to zero; the row is drawn
                // like the -1 case, with the department's name.
                holder.userLayout.setVisibility(View.GONE);
                holder.departLayout.setVisibility(View.VISIBLE);
                ImageLoaderHelper.loadImageWithPlaceholder(activity, AppConstants.ApiUrlBuilder.buildApiUrl(range
                        .getReceiverPhoto()), holder.iconImage, R.drawable.icon_companylogo);
                holder.departNameView.setText(range.getReceiverDepartName());
            }
        }
        return convertView;
    }

    private class RangeHolder {
        ImageView iconImage;
        LinearLayout userLayout;
        LinearLayout departLayout;
        TextView nameView;
        TextView departIdView;
        TextView departNameView;
        TextView infoView;
    }
}
