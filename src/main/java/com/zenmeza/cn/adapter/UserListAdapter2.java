/*
 * Shows a list of users as avatar and name, and opens a user's profile screen when their avatar is
 * tapped. A null list counts as empty, and rows are recycled through the UserHolder stored in each
 * view's tag.
 */
package com.zenmeza.cn.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenmeza.cn.R;
import com.zenmeza.cn.activity.dynamic.DynamicRangePersonActivity;
import com.zenmeza.cn.entity.User;
import com.zenmeza.cn.image.ImageLoaderHelper;

import java.util.ArrayList;
import java.util.List;

public class UserListAdapter2 extends BaseAdapter {

    private List<User> users = new ArrayList<User>();

    /**
     * Reassigned on each getView, so it only refers to the row being bound.
     */
    UserHolder holder = null;

    Context context;

    public UserListAdapter2(Context context, List<User> users) {
        this.context = context;
        this.users = users;
    }

    @Override
    public int getCount() {
        if (users != null && users.size() > 0) {
            return users.size();
        } else {
            return 0;
        }
    }

    @Override
    public Object getItem(int position) {
        return users.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.dynamic_gallery_uplist_item, null);
            holder = new UserHolder();
            holder.avatarImage = (ImageView) convertView.findViewById(R.id.web_pic);
            holder.nameView = (TextView) convertView.findViewById(R.id.userName);
            convertView.setTag(holder);
        } else {
            holder = (UserHolder) convertView.getTag();
        }

        if (users != null && users.size() > 0) {
            User user = users.get(position);
            holder.nameView.setText(user.getUserName());
            // Loads the avatar with the default head icon as its placeholder.
            ImageLoaderHelper.loadImageWithPlaceholder(context, "https://server.example:8888/" + user.getMinPhoto(), holder.avatarImage, R.drawable.default_head_icon);
        }

        // Replaced on every bind so a recycled view opens the user now at its position; the user
        // is read from the list at tap time, so it reflects the list's contents at that moment.
        holder.avatarImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, DynamicRangePersonActivity.class);
                intent.putExtra("user", users.get(position));
                context.startActivity(intent);
            }
        });
        return convertView;
    }

    private class UserHolder {
        ImageView avatarImage;
        TextView nameView;
    }
}
