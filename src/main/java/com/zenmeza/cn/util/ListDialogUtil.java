/*
 * Shows a StringListDialog anchored to the bottom of the screen, closable by touching outside, and
 * reports the tapped entry through ItemSelectListener before closing the dialog.
 */
package com.zenmeza.cn.util;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;

import com.zenmeza.cn.R;
import com.zenmeza.cn.dialog.StringListDialog;

import java.util.List;

/**      
 * 描述：对话框列表选择辅助类
 */
public class ListDialogUtil {
	
	public static void showListDialog(Context context,
			final List<String> items,String title,
			final ItemSelectListener listener) {

		final StringListDialog dialog = new StringListDialog(context,R.style.popup_dialog_style);
		Window mWindow = dialog.getWindow();
		mWindow.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);	
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		mWindow.setWindowManager(wm, null, null);
		dialog.setCanceledOnTouchOutside(true);
		mWindow.setWindowAnimations(R.style.ContactAnimationPreview);
		dialog.show();
		// Items and title are set after show(); the click handler reads from this same list, so it
		// must not change while the dialog is open.
		dialog.setItems(items);
		dialog.setTitleText(title);
		dialog.setItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The position indexes the caller's items list directly, and the listener runs
				// before the dialog is dismissed.
				listener.onItemSelected(items.get(position), position);
				dialog.dismiss();
			}
		});
	}

	/**
	 * Callback receiving the chosen string and its zero-based position.
	 */
	public interface ItemSelectListener {
		
		void onItemSelected(String strItem, int pos);
	}
}
