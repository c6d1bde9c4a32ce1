/*
 * Shows a contact list sorted by the pinyin of user names, with a letter header at the start of
 * each initial-letter group. When the list is empty it shows a single error row instead. The
 * constructor copies each name into sortedNames, keys its user in the identity map, then sorts the
 * names. getView and getItem then turn a position into a name, and the name into its user. Tapping
 * a row's phone icon opens one reused bottom dialog whose buttons dial, text or start a chat with
 * that user, unless the row is the logged-in user.
 */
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

import com.zenmeza.cn.R;
import com.zenmeza.cn.config.AppConstants;
import com.zenmeza.cn.dialog.ContactDialog2;
import com.zenmeza.cn.entity.User;
import com.zenmeza.cn.image.ImageLoaderHelper;
import com.zenmeza.cn.upload.UserCache;
import com.zenmeza.cn.util.PinyinComparator;
import com.zenmeza.cn.util.PinyinHelper;
import com.zenmeza.cn.wukong.ChatLauncher;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

public class ContactAdapter2 extends BaseAdapter implements SectionIndexer {

    /**
     * sortedNames holds user names, and userMap maps each name to its user. Each name is its own
     * instance and userMap compares keys by identity, so users sharing a name keep separate entries.
     */
    List<String> sortedNames;
    Map<String, User> userMap;

    Activity activity;
    /**
     * Created on the first phone tap and reused afterwards; each tap sets its phone number and
     * click listener again for the tapped user.
     */
    ContactDialog2 contactDialog;

    /**
     * Kept as passed in, but rows are drawn only from sortedNames and userMap, so changes to this
     * list after construction do not reach the rows.
     */
    List<User> users = new ArrayList<User>();
    /**
     * Inflated once in the constructor and returned as the only row when no users were given.
     */
    View errorView;

    int headerCount = 0;

    public ContactAdapter2(Activity activity, List<User> users) {
        this.activity = activity;
        this.users = users;

        sortedNames = new ArrayList<String>();
        userMap = new IdentityHashMap<String, User>();
        // Filling must come before sorting: the sort only reorders the same String instances, so
        // each one still finds its user in the identity map afterwards.
        fillData(users);

        Collections.sort(sortedNames, new PinyinComparator());

        errorView = activity.getLayoutInflater().inflate(R.layout.item_contact_search_error, null);
    }

    @Override
    public int getCount() {
        // With no users this returns 1 instead of 0 so the list still has a row for the error
        // view; 0 names give a count of 1, 5 names give 5.
        return sortedNames.size() > 0 ? sortedNames.size() : sortedNames.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        return userMap.get(sortedNames.get(position));
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Reached only with position 0 on an empty list, because getCount is 1 in that case; the
        // error view is returned as is, without a holder.
        if (sortedNames.size() == 0 && position == 0) {
            convertView = errorView;
        } else {
            ContactHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(activity).inflate(R.layout.item_dynamic_range_depart_user, null);
                holder = new ContactHolder();
                holder.titleView = (TextView) convertView.findViewById(R.id.contact_title_tv1);
                holder.nameView = (TextView) convertView.findViewById(R.id.contect_txtName);
                holder.companyView = (TextView) convertView.findViewById(R.id.contect_txtCompanyName);
                holder.avatarImage = (ImageView) convertView.findViewById(R.id.contect_useradd_head_iv);
                holder.phoneIcon = (ImageView) convertView.findViewById(R.id.iv_userPhone);

                convertView.setTag(holder);
            }
            // Read back from the tag on both paths, so a freshly inflated row and a recycled one
            // are filled the same way.
            holder = (ContactHolder) convertView.getTag();

            final String name = sortedNames.get(position);
            final User user = userMap.get(name);

            // A header shows only where the initial letter changes. With sorted names whose
            // letters are A, A, B, rows 0 and 2 show A and B, and row 1 hides its header. The
            // first row shows one because it has no predecessor.
            String letter = PinyinHelper.getFirstLetter(name);
            if (position == 0) {
                holder.titleView.setVisibility(View.VISIBLE);
                holder.titleView.setText(letter);
            } else if (letter.equals(PinyinHelper.getFirstLetter(sortedNames.get(position - 1)))) {
                holder.titleView.setVisibility(View.GONE);
                holder.titleView.setText(letter);

            } else {
                holder.titleView.setVisibility(View.VISIBLE);
                holder.titleView.setText(letter);
            }
            ImageLoaderHelper.loadHeadImage(activity, AppConstants.ApiUrlBuilder.buildApiUrl(user.getMinPhoto()), holder.avatarImage);
            holder.nameView.setText(user.getUserName());
            // Builds the subtitle from department and post. "Sales" and "Manager" give
            // "Sales-Manager", an empty post gives "Sales", and an empty department gives
            // "Manager". If either value is null, or both are empty, the line is blank.
            if (null != user.getDepartName() && null != user.getPost() && !user.getDepartName().equals("")
                    && !user.getPost().equals("")) {
                holder.companyView.setText(user.getDepartName() + "-" + user.getPost());

            } else if (null != user.getDepartName() && null != user.getPost() && !user.getDepartName().equals("")
                    && user.getPost().equals("")) {
                holder.companyView.setText(user.getDepartName());

            } else if (null != user.getDepartName() && null != user.getPost() && user.getDepartName().equals("")
                    && !user.getPost().equals("")) {
                holder.companyView.setText(user.getPost());

            } else {
                holder.companyView.setText("");
            }

            // The listener is replaced on every bind so a recycled row acts on the user it now
            // shows.
            holder.phoneIcon.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Compares against the user cached for the current login, so tapping the phone
                    // icon on one's own row does nothing.
                    if (!UserCache.getUser(activity).getUserId().equals(user.getUserId())) {
                        showContactDialog(user);
                    }
                }
            });
        }
        return convertView;
    }

    private void fillData(List<User> users) {
        for (int i = 0; i < users.size(); i++) {
            String user = new String(users.get(i).getUserName());
            sortedNames.add(user);
            userMap.put(user, users.get(i));
        }
    }

    /**
     * Scans rows in sorted order and returns the first whose upper-cased initial letter equals the
     * section read as a character code. Section 'B' (66) returns the first row starting with B,
     * and -1 means no row matches. Each call is a linear pass over all names.
     */
    @Override
    public int getPositionForSection(int section) {
        for (int i = 0; i < sortedNames.size(); i++) {
            String l = PinyinHelper.getFirstLetter(userMap.get(sortedNames.get(i)).getUserName()).substring(0, 1)
                    .toUpperCase();
            char firstChar = l.charAt(0);
            if (firstChar == section) {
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

    private class ContactHolder {

        TextView titleView;
        TextView nameView;
        TextView companyView;
        ImageView avatarImage;
        ImageView phoneIcon;
    }

    /**
     * The dialog is shown before setPhone and setClickListener are called, and both are set again
     * on each call, so the reused dialog is pointed at the user passed here.
     */
    private void showContactDialog(final User user) {
        if (contactDialog == null) {
            contactDialog = new ContactDialog2(activity, R.style.popup_dialog_style);
        }
        Window window = contactDialog.getWindow();
        // Anchors the dialog at the bottom centre of the screen with the preview animation; a tap
        // outside it cancels it.
        window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        window.setWindowManager(
                (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE),
                null, null);
        contactDialog.setCanceledOnTouchOutside(true);
        window.setWindowAnimations(R.style.ContactAnimationPreview);
        contactDialog.show();
        contactDialog.setPhone(user.getPhone());
        contactDialog.setClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    // ACTION_DIAL opens the dialer with the number filled in; it does not place
                    // the call by itself.
                    case R.id.contact_dialog_call:
                        // 第一步：拨打电话，使用隐式意图

                        Intent intent = new Intent();
                        // 指定动作
                        intent.setAction(Intent.ACTION_DIAL);
                        // 指定要拨打的电话
                        intent.setData(Uri.parse("tel:" + user.getPhone()));
                        // 第二步：执行意向
                        activity.startActivity(intent);
                        contactDialog.dismiss();
                        break;

                    // ACTION_SENDTO with an smsto: URI opens a messaging app addressed to the
                    // user's phone number.
                    case R.id.contact_dialog_message:
                        // 第一步：发送短信，使用隐式意图

                        Intent intentMsg = new Intent();
                        // 指定动作
                        intentMsg.setAction(Intent.ACTION_SENDTO);
                        // 指定短信接收号码
                        intentMsg.setData(Uri.parse("smsto:" + user.getPhone()));
                        // 第二步：执行意向
                        activity.startActivity(intentMsg);
                        contactDialog.dismiss();
                        break;

                    // Hands the whole user to ChatLauncher to open a chat with them.
                    case R.id.contact_dialog_wechat:
                        ChatLauncher.launch(activity, user);
                        contactDialog.dismiss();
                        break;

                    // This option only closes the dialog.
                    case R.id.contact_dialog_user_trend:

                        contactDialog.dismiss();
                        break;

                    case R.id.contact_dialog_cancel:
                        contactDialog.dismiss();
                        break;

                    default:
                        break;
                }
            }
        });
    }
}
