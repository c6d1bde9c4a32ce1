package com.zenmeza.cn.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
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
import com.zenmeza.cn.activity.common.DepartActivity;
import com.zenmeza.cn.activity.dynamic.DynamicRangePersonActivity;
import com.zenmeza.cn.config.AppConstants;
import com.zenmeza.cn.database.UserLoginDao;
import com.zenmeza.cn.dialog.ContactDialog2;
import com.zenmeza.cn.entity.User;
import com.zenmeza.cn.image.ImageLoaderHelper;
import com.zenmeza.cn.util.PinyinHelper;
import com.zenmeza.cn.wukong.ChatLauncher;

import java.util.ArrayList;
import java.util.List;

public class ContactsAdapter extends BaseAdapter implements SectionIndexer {

    Context context;
    /**
     * Holds the caller's list itself, not a copy, so the rows reflect later changes to it once the
     * view refreshes.
     */
    List<User> users = new ArrayList<>();
    /**
     * Offsets every position: 0 reserves position 0 for the own-user header, and 1 drops that row
     * and shifts every user up by one.
     */
    int headerCount = 0;


    static class ViewHolder {
        @Bind(R.id.tv_pinyin)
        TextView tvPinyin;
        @Bind(R.id.iv_call)
        ImageView ivCall;
        @Bind(R.id.iv_icon)
        ImageView ivIcon;
        @Bind(R.id.tv_name)
        TextView tvName;
        @Bind(R.id.tv_job)
        TextView tvJob;

        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }

    /**
     * context must be an Activity, because its layout inflater builds the header and footer here,
     * once, for the adapter's whole life.
     */
    public ContactsAdapter(Context context, List<User> contacts, int headerCount) {
        this.context = context;
        this.users = contacts;
        this.headerCount = headerCount;
        headerView = ((Activity) context).getLayoutInflater().inflate(R.layout.item_contacts_hearview, null);
        footerView = ((Activity) context).getLayoutInflater().inflate(R.layout.item_contacts_footview, null);
    }

    @Override
    public int getCount() {
        // One row per user plus header and footer, minus headerCount. For example, 3 users give 5
        // rows (header, 3 users, footer) with headerCount 0, and 4 rows with headerCount 1.
        return users.size() + 2 - headerCount;
    }

    @Override
    public Object getItem(int position) {
        return users.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * getView hands back these same two instances for their rows instead of recycling them, which
     * is why a convertView equal to either is discarded before a contact row is bound.
     */
    View headerView;
    View footerView;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The header branch needs headerCount 0; with 1, position 0 falls through and is bound as
        // a contact.
        if(position == 0 && headerCount == 0 && headerView != null) {
            UserLoginDao userLoginDao = UserLoginDao.getInstance(context);
            User myUser = userLoginDao.getUser();

            TextView tvName = (TextView) headerView.findViewById(R.id.tv_my_name);
            TextView tvJob = (TextView) headerView.findViewById(R.id.tv_my_job);
            ImageView ivIcon = (ImageView) headerView.findViewById(R.id.iv_my_icon);
            ImageLoaderHelper.loadHeadImage(context, AppConstants.ApiUrlBuilder.buildApiUrl(myUser.getMinPhoto()), ivIcon);
            tvName.setText(myUser.getUserName());
            // Job line: both department and post give "Sales-Manager" for Sales and Manager, one
            // present gives just that one, and neither gives an empty line.
            if (!TextUtils.isEmpty(myUser.getDepartName()) && !TextUtils.isEmpty(myUser.getPost())) {
                tvJob.setText(myUser.getDepartName() + "-" + myUser.getPost());
            } else if (!TextUtils.isEmpty(myUser.getDepartName()) && TextUtils.isEmpty(myUser.getPost())) {
                tvJob.setText(myUser.getDepartName());
            } else if (TextUtils.isEmpty(myUser.getDepartName()) && !TextUtils.isEmpty(myUser.getPost())) {
                tvJob.setText(myUser.getPost());
            } else {
                tvJob.setText("");
            }
            // Listeners are set again on every header render. The click reads UserLoginDao again
            // instead of using myUser, so it passes whoever it holds at tap time.
            headerView.findViewById(R.id.layout_myuser).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, DynamicRangePersonActivity.class);
                    UserLoginDao userLoginDao = UserLoginDao.getInstance(context);
                    intent.putExtra("user", userLoginDao.getUser());
                    context.startActivity(intent);
                }
            });

            headerView.findViewById(R.id.layout_depart).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, DepartActivity.class);
                    context.startActivity(intent);
                }
            });

            convertView = headerView;
        } else {
            // Header and footer carry no ViewHolder tag, so reusing either for a contact row would
            // break the getTag cast. Nulling forces a fresh inflation.
            if(convertView == headerView || convertView == footerView) {
                convertView = null;
            }
            // The footer sits one past the last user. With 3 users it is position 4 when
            // headerCount is 0 and position 3 when it is 1.
            if(users.size() + 1 - headerCount == position) {
                TextView tvTotal = (TextView) footerView.findViewById(R.id.tv_total);
                // With no users the count line is hidden rather than showing zero.
                if(users.size() > 0) {
                    tvTotal.setVisibility(View.VISIBLE);
                    tvTotal.setText(users.size()+"位联系人");
                } else {
                    tvTotal.setVisibility(View.GONE);
                }
                convertView = footerView;
            } else {
                ViewHolder holder;
                if (convertView == null) {
                    convertView = LayoutInflater.from(context).inflate(R.layout.item_contact, null);
                    holder = new ViewHolder(convertView);
                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }
                // Row to user index: position 1 is user 0 with headerCount 0, and position 0 is
                // user 0 with headerCount 1.
                final User contact = users.get(position - 1 + headerCount);
                String currentLetter = PinyinHelper.getFirstLetter(contact.getPinyin());
                // The first contact row always shows its letter. A later row hides it when
                // getFirstLetter gives the same result as for the previous user, so a second
                // contact under one letter shows none. Visibility is set on every path because a
                // recycled row keeps what the last item left.
                if (position == 1 - headerCount) {
                    holder.tvPinyin.setVisibility(View.VISIBLE);
                    holder.tvPinyin.setText(currentLetter);
                } else {
                    if (currentLetter.equals(PinyinHelper.getFirstLetter(users.get(position - 2 + headerCount).getPinyin()) + "")) {
                        holder.tvPinyin.setVisibility(View.GONE);
                        holder.tvPinyin.setText(currentLetter);
                    } else {
                        holder.tvPinyin.setVisibility(View.VISIBLE);
                        holder.tvPinyin.setText(currentLetter);
                    }
                }

                holder.ivCall.setVisibility(View.VISIBLE);
                // The listener captures this row's contact, replacing whatever a recycled icon
                // held.
                holder.ivCall.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showCallDialog(contact);
                    }
                });

                ImageLoaderHelper.loadHeadImage(context, AppConstants.ApiUrlBuilder.buildApiUrl(contact.getMinPhoto()), holder.ivIcon);
                holder.tvName.setText(contact.getUserName());
                // Same job-line rule as the header, but tested with equals, so department and post
                // must be non-null here.
                if (!contact.getDepartName().equals("") && !contact.getPost().equals("")) {
                    holder.tvJob.setText(contact.getDepartName() + "-" + contact.getPost());
                } else if (!contact.getDepartName().equals("") && contact.getPost().equals("")) {
                    holder.tvJob.setText(contact.getDepartName());
                } else if (contact.getDepartName().equals("") && !contact.getPost().equals("")) {
                    holder.tvJob.setText(contact.getPost());
                } else {
                    holder.tvJob.setText("");
                }
            }
        }
        return convertView;
    }

    @Override
    public Object[] getSections() {
        // There are no section objects; getPositionForSection takes a character code directly.
        return null;
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        // Returns the index in users, not the adapter position, of the first user whose
        // upper-cased pinyin initial has code sectionIndex. For example, 66, the code of 'B',
        // matches an initial of b or B. Returns -1 when nothing matches. With headerCount 0 the
        // matching row is one position further down.
        for (int i = 0; i < users.size(); i++) {
            if (PinyinHelper.getFirstLetter(users.get(i).getPinyin()).toUpperCase().charAt(0) == sectionIndex) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getSectionForPosition(int position) {
        return 0;
    }

    ContactDialog2 dialog;

    /**
     * The dialog is created on first use and reused. Each call re-applies placement, outside-touch
     * cancel and animation, shows it, then sets the phone and swaps in a listener bound to this
     * contact, so every button acts on the latest contact tapped.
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
}
