/*
 * Fragment base that logs each lifecycle callback at error level under the subclass's simple name,
 * loads the cached user in onCreate, and keeps one loading dialog that startProgressDialog and
 * stopProgressDialog share.
 */
package com.zenmeza.cn.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenmeza.cn.dialog.LoadingDialog;
import com.zenmeza.cn.entity.User;
import com.zenmeza.cn.upload.UserCache;
import com.zenmeza.cn.util.DialogManager;
import com.zenmeza.cn.util.Logger;

/**
 * Fragment基类，记录生命周期日志
 */
public class BaseFragment extends Fragment implements View.OnClickListener {

	protected LoadingDialog dialog;
	protected final String TAG = getClass().getSimpleName();
	/**
	 * 所属Activity
	 */
	protected Context mContext;
	protected User localUser;
	protected String localUserId; // 用户ID

	// 该Fragment被添加到Activity时回调
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		Logger.logError(TAG, "onAttach");
	}

	// 创建该Fragment的时候回调
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// mContext is the host activity, so it is set only once the fragment is attached;
		// startProgressDialog builds its dialog with it.
		mContext = getActivity();
		localUser = UserCache.getUser(mContext);
		// localUserId stays null when no user is cached or the cached user has no id.
		if (localUser != null && localUser.getUserId() != null) {
			localUserId = localUser.getUserId();
		}
		Logger.logError(TAG, "onCreate");
	}

	// 为该Fragment创建视图时回调
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Logger.logError(TAG, "onCreateView");
		// The base Fragment returns no view here, so subclasses that show UI override this.
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	// 当Activity中的onCreate方法执行完后调用
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Logger.logError(TAG, "onActivityCreated");
	}

	// 当Fragment为可见时回调
	@Override
	public void onStart() {
		super.onStart();
		Logger.logError(TAG, "onStart");
	}

	// 当Fragment为可见且正在运行时回调
	@Override
	public void onResume() {
		super.onResume();
		Logger.logError(TAG, "onResume");
	}

	// 当Fragment被暂停时回调
	@Override
	public void onPause() {
		super.onPause();
		Logger.logError(TAG, "onPause");
	}

	// 当该Fragment被停止时回调
	@Override
	public void onStop() {
		super.onStop();
		Logger.logError(TAG, "onStop");
	}

	// 当该Fragment视图被移除时回调
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		Logger.logError(TAG, "onDestroyView");
	}

	// 当该Fragment被销毁时回调
	@Override
	public void onDestroy() {
		super.onDestroy();
		Logger.logError(TAG, "onDestroy");
	}

	// 当该Fragment从Activity中被删除时回调
	@Override
	public void onDetach() {
		super.onDetach();
		Logger.logError(TAG, "onDetach");
	}

	// 从不可见变为可见，或从可见变为不可见时回调
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		Logger.logError(TAG, "onHiddenChanged   hidden=" + hidden);
	}

	@Override
	public void onClick(View v) {

	}

	protected void startProgressDialog(String message) {
		// A new dialog is made only when none exists or the old one is hidden; a showing dialog
		// keeps its message. Unlike the activity helper, exceptions are not caught here.
		if (dialog == null) {
			dialog = DialogManager.getInstance().showTipDialog(mContext, message);
		} else if (!dialog.isShowing()) {
			dialog = DialogManager.getInstance().showTipDialog(mContext, message);
		}
	}

	protected void stopProgressDialog() {
		// Does nothing when no dialog exists or it is already hidden.
		if (dialog != null) {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
		}
	}
}
