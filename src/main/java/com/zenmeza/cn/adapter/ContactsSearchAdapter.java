package com.zenmeza.cn.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.zenmeza.cn.R;
import com.zenmeza.cn.config.AppConstants;
import com.zenmeza.cn.dialog.ContactDialog2;
import com.zenmeza.cn.entity.User;
import com.zenmeza.cn.image.ImageLoaderHelper;
import com.zenmeza.cn.util.PinyinComparator;
import com.zenmeza.cn.util.PinyinHelper;
import com.zenmeza.cn.wukong.ChatLauncher;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

public class ContactsSearchAdapter extends BaseAdapter implements SectionIndexer {

    Context context;
    /**
     * Rows come only from names, built once in the constructor, so later changes to this list do
     * not reach the rows.
     */
    List<User> users = new ArrayList<>();
    /**
     * Keyed by the user name instances held in names, compared by identity, so two users of the
     * same name keep separate entries.
     */
    Map<String, User> userByName;
    List<String> names ;
    /**
     * Placeholder row for an empty result; it carries no ViewHolder tag.
     */
    View errorView;

    static class ViewHolder {
        @Bind(R.id.tv_pinyin)
        TextView tvPinyin;
        @Bind(R.id.iv_icon)
        ImageView ivIcon;
        @Bind(R.id.tv_name)
        TextView tvName;
        @Bind(R.id.tv_job)
        TextView tvJob;
        @Bind(R.id.iv_call)
        ImageView ivCall;
        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }

    /**
     * context must be an Activity, since its inflater builds the placeholder. The sort runs after
     * addUsers and only moves the same string instances, so every map lookup stays valid.
     */
    public ContactsSearchAdapter(Context context, List<User> contacts) {
        this.context = context;
        this.users = contacts;
        names = new ArrayList<>();
        userByName = new IdentityHashMap<>();
        addUsers(users);
        Collections.sort(names, new PinyinComparator());
        errorView = ((Activity) context).getLayoutInflater().inflate(R.layout.item_contact_search_error, null);
    }

    @Override
    public int getCount() {
        // An empty result still reports one row, the placeholder: 0 names give 1 row, and 4 names
        // give 4.
        return names.size() > 0 ? names.size() : 1;
    }

    @Override
    public Object getItem(int position) {
        return userByName.get(names.get(position));
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if(names.size() == 0 && position == 0) {
            convertView = errorView;
        } else {
            // The placeholder has no ViewHolder tag, so it is never reused for a contact row and
            // the getTag cast below stays valid.
            if (convertView == errorView) {
                convertView = null;
            }
            ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_contact, null);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The key must be the stored instance itself; an equal but distinct string would miss
            // in the identity map.
            String key = names.get(position);
            final User contact = userByName.get(key);
            // The letter comes from the display name, not a stored pinyin field. Row 0 always
            // shows it, and later rows show it only when it differs from the previous name's.
            // Visibility is set on every path for recycled rows.
            String currentLetter = PinyinHelper.getFirstLetter(key);
            if (position == 0) {
                holder.tvPinyin.setVisibility(View.VISIBLE);
                holder.tvPinyin.setText(currentLetter);
            } else {
                if (currentLetter.equals(PinyinHelper.getFirstLetter(names.get(position-1)))) {
                    holder.tvPinyin.setVisibility(View.GONE);
                    holder.tvPinyin.setText(currentLetter);
                } else {
                    holder.tvPinyin.setVisibility(View.VISIBLE);
                    holder.tvPinyin.setText(currentLetter);
                }
            }

            ImageLoaderHelper.loadHeadImage(context, AppConstants.ApiUrlBuilder.buildApiUrl(contact.getMinPhoto()), holder.ivIcon);
            holder.tvName.setText(contact.getUserName());
            // Compared with equals, so department and post must be non-null. Both present give
            // "Sales-Manager", one gives just that one, and neither gives an empty line.
            if (!contact.getDepartName().equals("") && !contact.getPost().equals("")) {
                holder.tvJob.setText(contact.getDepartName() + "-" + contact.getPost());
            } else if (!contact.getDepartName().equals("") && contact.getPost().equals("")) {
                holder.tvJob.setText(contact.getDepartName());
            } else if (contact.getDepartName().equals("") && !contact.getPost().equals("")) {
                holder.tvJob.setText(contact.getPost());
            } else {
                holder.tvJob.setText("");
            }

            holder.ivCall.setVisibility(View.VISIBLE);
            // The listener captures this row's contact, replacing the one a recycled icon held.
            holder.ivCall.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showCallDialog(contact);
                }
            });
        }

        return convertView;
    }

    ContactDialog2 dialog;

    /**
     * The dialog is created on first use and reused. Each call re-applies placement, outside-touch
     * cancel and animation, shows it, then sets the phone and replaces the listener, so every
     * button acts on this contact.
     */
    private void showCallDialog(final User contact) {
        if(dialog == null) {
            dialog = new ContactDialog2(context, R.style.popup_dialog_style);
        }
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        window.setWindowManager((WindowManager) context.getSystemService(Context.WINDOW_SERVICE), null, null);
        dialog.setCanceledOnTouchOutside(true);
        //设置窗口的进入动画
        window.setWindowAnimations(R.style.ContactAnimationPreview);
        dialog.show();
        dialog.setPhone(contact.getPhone());
        dialog.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.contact_dialog_call:
                        Intent intent = new Intent();
                        // ACTION_DIAL opens the dialer with the number filled in and places no
                        // call by itself.
                        intent.setAction(Intent.ACTION_DIAL);
                        intent.setData(Uri.parse("tel:"+contact.getPhone()));
                        context.startActivity(intent);
                        dialog.dismiss();
                        break;

                    case R.id.contact_dialog_message:
                        intent = new Intent();
                        intent.setAction(Intent.ACTION_SENDTO);
                        intent.setData(Uri.parse("smsto:"+contact.getPhone()));
                        context.startActivity(intent);
                        dialog.dismiss();
                        break;

                    case R.id.contact_dialog_wechat:
                        ChatLauncher.launchChat(context, contact);
                        dialog.dismiss();
                        break;

                    case R.id.contact_dialog_user_trend:
                        dialog.dismiss();
                        break;

                    case R.id.contact_dialog_cancel:
                        dialog.dismiss();
                        break;

                    default: break;
                }
            }
        });
    }

    /**
     * Names are added in list order, each as its own instance, so a repeated name keeps a
     * separate map entry for each user.
     */
    private void addUsers(List<User> listData2) {
        for(int i = 0; i < listData2.size(); i++) {
            // getUserName must be non-null, since the String copy constructor throws on null.
            String name = new String(listData2.get(i).getUserName());
            names.add(name);
            userByName.put(name, listData2.get(i));
        }
    }

    @Override
    public int getPositionForSection(int section) {
        // Returns the row of the first name whose upper-cased initial has character code section,
        // for example 90, the code of 'Z'. Because names is in row order, this is the adapter
        // position. Returns -1 when none match.
        for (int i = 0; i < names.size(); i++) {
            if (PinyinHelper.getFirstLetter(userByName.get(names.get(i)).getUserName()).substring(0, 1).toUpperCase().charAt(0) == section) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getSectionForPosition(int position) {
        return 0;
    }

    @Override
    public Object[] getSections() {
        return null;
    }
}
