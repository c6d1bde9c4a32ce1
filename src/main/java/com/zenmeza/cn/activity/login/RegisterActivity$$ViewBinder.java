/*
 * Wires RegisterActivity's views through ButterKnife: bind finds the company, user name and
 * mailbox inputs by id and stores them in the activity's fields, then sends clicks on the save
 * button to the activity's onClick. unbind sets the three fields back to null.
 */
package com.zenmeza.cn.activity.login;

import android.view.View;
import android.widget.EditText;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.zenmeza.cn.R;

public class RegisterActivity$$ViewBinder<T extends com.zenmeza.cn.activity.login.RegisterActivity>
        implements butterknife.ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView fails with an error naming the quoted field when the id is absent from
        // the layout, so a missing view shows up at bind time rather than as a later null.
        view = finder.findRequiredView(source, R.id.com_name, "field 'comName'");
        target.comName = finder.castView(view, R.id.com_name, "field 'comName'");
        view = finder.findRequiredView(source, R.id.user_name, "field 'userName'");
        target.userName = finder.castView(view, R.id.user_name, "field 'userName'");
        view = finder.findRequiredView(source, R.id.user_mailbox, "field 'userMailbox'");
        target.userMailbox = finder.castView(view, R.id.user_mailbox, "field 'userMailbox'");
        view = finder.findRequiredView(source, R.id.save, "method 'onClick'");
        view.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override
                    public void doClick(
                            android.view.View p0) {
                        target.onClick(p0);
                    }
                });
    }

    @Override
    public void unbind(T target) {
        target.comName = null;
        target.userName = null;
        target.userMailbox = null;
    }
}
