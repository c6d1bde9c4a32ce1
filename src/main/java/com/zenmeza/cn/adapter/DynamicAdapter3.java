/*
 * Shows a list of received share interactions. Each row has the first user's avatar and name, a
 * quoted preview of the content, a relative time and the channel it came from. Rows are recycled
 * through a view holder kept in the row's tag. The user, content, time and channel fields are
 * rewritten on each bind so that a recycled row does not keep its earlier values.
 */
package com.zenmeza.cn.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenmeza.cn.R;
import com.zenmeza.cn.config.AppConstants;
import com.zenmeza.cn.emoji.EmojiTextView;
import com.zenmeza.cn.entity.Dynamic;
import com.zenmeza.cn.image.ImageLoaderHelper;
import com.zenmeza.cn.util.DateUtils;

import java.util.List;

/**
 * 动态适配器
 *
 */
public class DynamicAdapter3 extends BaseAdapter {

    private Activity activity;

    /**
     * Read by position on each bind, and getCount follows its current size.
     */
    private List<Dynamic> dynamics;

    public DynamicAdapter3(Activity activity, List<Dynamic> dynamics) {
        this.activity = activity;
        this.dynamics = dynamics;
    }

    @Override
    public int getCount() {
        return dynamics.size();
    }

    @Override
    public Object getItem(int position) {
        return dynamics.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Local to each call, so each bind uses the holder of the view it returns.
        DynamicViewHolder holder = null;

        if (convertView == null) {
            holder = new DynamicViewHolder();

            convertView = activity.getLayoutInflater().inflate(R.layout.item_my_receive_up_list, null);
            holder.avatarView = (ImageView) convertView.findViewById(R.id.item_up_userHead);
            holder.userNameView = (TextView) convertView.findViewById(R.id.item_up_username);
            holder.titleView = (TextView) convertView.findViewById(R.id.text_title_sub);
            holder.contentView = (EmojiTextView) convertView.findViewById(R.id.item_dynamic_content);
            holder.timeView = (TextView) convertView.findViewById(R.id.item_up_time);
            holder.fromView = (TextView) convertView.findViewById(R.id.item_up_from);

            convertView.setTag(holder);
        } else {
            holder = (DynamicViewHolder) convertView.getTag();
        }

        Dynamic dynamic = dynamics.get(position);

        // Only the first user in the list is shown. When users is null, the avatar and name are
        // cleared so that a recycled row does not show someone else.
        if (dynamic.getUsers() != null) {
            // The stored photo path is turned into a full API URL before the image is loaded.
            ImageLoaderHelper.loadHeadImage(activity,AppConstants.ApiUrlBuilder.buildApiUrl(dynamic.getUsers().get(0).getMinPhoto()), holder.avatarView);
            holder.userNameView.setText(dynamic.getUsers().get(0).getUserName());
        } else {
            holder.avatarView.setImageDrawable(null);
            holder.userNameView.setText("");
        }

        String content = dynamic.getContent();
        // Content longer than 20 characters is cut to its first 20 plus "...". A 25-character text
        // therefore shows 20 characters and the ellipsis inside the quotes.
        if(content.length()>20){
            holder.contentView.setText("对我的分享：“"+content.substring(0,20)+"...”");
        } else {
            holder.contentView.setText("对我的分享：“"+content+"”");
        }        holder.timeView.setText(DateUtils.formatTimeAgoFromString(dynamic.getCreateTime()));
        // Prefixes the channel name with "来自" ("from").
        holder.fromView.setText("来自" + dynamic.getChannel());

        return convertView;
    }

    /**
     * Child views of one row, looked up once when the row is inflated.
     */
    private class DynamicViewHolder {
        ImageView avatarView;
        TextView userNameView;
        TextView titleView;
        EmojiTextView contentView;
        TextView timeView;
        TextView fromView;
    }
}
