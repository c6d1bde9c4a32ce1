/*
 * Shows a contact list. The constructor copies each user's name into names, maps each copy to its
 * User and sorts the names with PinyinComparator. getView then renders rows in that sorted order,
 * with a letter header at the start of each letter group. Every lookup by position goes through
 * names and then nameToUser, so the two must stay in step. With no users a single placeholder row
 * is shown, and a row's call button opens one shared bottom dialog offering dial, SMS, chat and
 * dismiss actions for that user.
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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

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

public class ContactAdapter extends BaseAdapter implements SectionIndexer {
    Context context;
    /**
     * Replaced by the constructor argument. Rows are built from names, which is filled once, so
     * later changes to this list do not change what is shown.
     */
    List<User> users = new ArrayList();
    List<String> names;
    /**
     * Keyed by identity, so a lookup only succeeds with the exact String instance stored in names,
     * not with an equal copy.
     */
    Map<String, User> nameToUser;
    /**
     * Inflated once and returned as the single row when there are no names.
     */
    View emptyView;
    ContactDialog2 contactDialog;

    public ContactAdapter(Context context, List<User> users) {
        this.context = context;
        this.users = users;
        this.names = new ArrayList();
        this.nameToUser = new IdentityHashMap();
        this.loadUsers(users);
        Collections.sort(this.names, new PinyinComparator());
        // The cast requires the context to be an Activity; any other Context throws
        // ClassCastException here.
        this.emptyView = ((Activity) context).getLayoutInflater().inflate(R.layout.item_contact_search_error, null);
    }

    public int getCount() {
        // With no names this returns 1 so the placeholder row can be shown; 0 names gives 1 row,
        // while 5 names gives 5.
        return this.names.size() > 0 ? this.names.size() : 1 + this.names.size();
    }

    public Object getItem(int i) {
        return this.nameToUser.get(this.names.get(i));
    }

    public long getItemId(int i) {
        return i;
    }

    public View getView(int i, View view, ViewGroup viewgroup) {
        // The placeholder row has no ViewHolder and skips all the binding below.
        if (this.names.size() == 0 && i == 0) {
            view = this.emptyView;
        } else {
            // A new row is inflated and its child views are cached in a ViewHolder2 tag, so
            // recycled rows skip findViewById.
            if (view == null) {
                view = LayoutInflater.from(this.context).inflate(R.layout.customer_contact_item, null);
                ViewHolder2 viewholder = new ViewHolder2();
                viewholder.titleView = (TextView) view.findViewById(R.id.contact_title_tv1);
                viewholder.nameView = (TextView) view.findViewById(R.id.contect_txtName);
                viewholder.companyView = (TextView) view.findViewById(R.id.contect_txtCompanyName);
                viewholder.avatarView = (ImageView) view.findViewById(R.id.contect_useradd_head_iv);
                viewholder.callButton = (ImageButton) view.findViewById(R.id.imgCall);
                view.setTag(viewholder);
            }

            ViewHolder2 holder = (ViewHolder2) view.getTag();
            String name = this.names.get(i);
            final User user = this.nameToUser.get(name);
            String letter = PinyinHelper.getFirstLetter(name);
            // The letter header shows only where the letter from PinyinHelper.getFirstLetter
            // differs from the row above, and row 0 always shows it. If rows 3 and 4 both yield
            // "B", row 3 shows its title and row 4 hides it.
            if (i == 0) {
                holder.titleView.setVisibility(View.VISIBLE);
                holder.titleView.setText(letter);
            } else {
                String prevName = this.names.get(i - 1);
                String prevLetter = PinyinHelper.getFirstLetter(prevName);
                if (letter.equals(prevLetter)) {
                    holder.titleView.setVisibility(View.GONE);
                    holder.titleView.setText(letter);
                } else {
                    holder.titleView.setVisibility(View.VISIBLE);
                    holder.titleView.setText(letter);
                }
            }

            holder.callButton.setVisibility(View.VISIBLE);
            // The listener is replaced on every bind because a recycled row may have shown a
            // different user; it captures this row's user.
            holder.callButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    ContactAdapter.this.showContactDialog(user);
                }
            });
            String avatarUrl = AppConstants.ApiUrlBuilder.buildApiUrl(user.getMinPhoto());
            ImageLoaderHelper.loadHeadImage(this.context, avatarUrl, holder.avatarView);
            holder.nameView.setText(user.getUserName());
            // Non-empty department and post give "Depart-Post", and exactly one non-empty field
            // gives that field alone; anything else is blank. The single-field cases also need the
            // other field non-null, so department "Sales" with post "" shows "Sales", but with a
            // null post it shows "".
            if ((user.getDepartName() == null) || (user.getPost() == null) || (user.getDepartName().equals("")) || (user.getPost().equals(""))) {
            	if ((user.getDepartName() != null) && (user.getPost() != null) && (!user.getDepartName().equals("")) && (user.getPost().equals(""))) {
            		holder.companyView.setText(user.getDepartName());
            	} else if ((user.getDepartName() != null) && (user.getPost() != null) && (user.getDepartName().equals("")) && (!user.getPost().equals(""))) {
            		holder.companyView.setText(user.getPost());
            	} else {
            		holder.companyView.setText("");
            	}
            } else {
            	holder.companyView.setText(user.getDepartName() + "-" + user.getPost());
            }
        }
        return view;

    }

    /**
     * Each name is added as its own instance and nameToUser compares keys by identity, so users
     * of the same name keep separate entries.
     */
    private void loadUsers(List<User> users) {
        for (int i = 0; i < users.size(); i++) {
            String name = new String(users.get(i).getUserName());
            this.names.add(name);
            this.nameToUser.put(name, users.get(i));
        }

    }

    /**
     * Scans names in sorted order and returns the first index whose upper-cased first letter
     * equals i taken as a character code. For example, i = 66 finds the first name starting with
     * "B"; the result is -1 when none matches.
     */
    public int getPositionForSection(int i) {
        for (int j = 0; j < this.names.size(); j++) {
            User user = this.nameToUser.get(this.names.get(j));
            String letter = PinyinHelper.getFirstLetter(user.getUserName()).substring(0, 1).toUpperCase();
            if (letter.charAt(0) == i) {
                return j;
            }
        }
        return -1;
    }

    public int getSectionForPosition(int i) {
        return 0;
    }

    public Object[] getSections() {
        return null;
    }

    private void showContactDialog(final User user) {
        // The dialog is created on first use and reused afterwards, so its phone and click
        // listener are set again on every call.
        if (this.contactDialog == null) {
            this.contactDialog = new ContactDialog2(this.context, R.style.popup_dialog_style);
        }

        Window window = this.contactDialog.getWindow();
        window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        window.setWindowManager((WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE), null, null);
        this.contactDialog.setCanceledOnTouchOutside(true);
        window.setWindowAnimations(R.style.ContactAnimationPreview);
        this.contactDialog.show();
        this.contactDialog.setPhone(user.getPhone());
        this.contactDialog.setClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Each handled action closes the dialog after acting; an unknown view id falls to
                // default and leaves the dialog open.
                switch (view.getId()) {
                    case R.id.contact_dialog_call:
                        Intent intent = new Intent();
                        // ACTION_DIAL opens the dialer with the tel: number filled in; the user
                        // still has to place the call.
                        intent.setAction("android.intent.action.DIAL");
                        intent.setData(Uri.parse((new StringBuilder("tel:")).append(user.getPhone()).toString()));
                        context.startActivity(intent);
                        contactDialog.dismiss();
                        break;
                    case R.id.contact_dialog_cancel:
                        contactDialog.dismiss();
                        break;
                    default:
                        break;
                    case R.id.contact_dialog_wechat:
                        // Opens a chat with this user through ChatLauncher before closing the
                        // dialog.
                        ChatLauncher.launchChat(context, user);
                        contactDialog.dismiss();
                        break;
                    case R.id.contact_dialog_message:
                        Intent intent1 = new Intent();
                        // SENDTO with an smsto: URI opens a messaging app addressed to the user's
                        // phone.
                        intent1.setAction("android.intent.action.SENDTO");
                        intent1.setData(Uri.parse((new StringBuilder("smsto:")).append(user.getPhone()).toString()));
                        context.startActivity(intent1);
                        contactDialog.dismiss();
                        break;
                    // This action only closes the dialog.
                    case R.id.contact_dialog_user_trend:
                        contactDialog.dismiss();

                }
            }
        });
    }

    private class ViewHolder2 {
        TextView titleView;
        TextView nameView;
        TextView companyView;
        ImageView avatarView;
        ImageButton callButton;
    }
}
