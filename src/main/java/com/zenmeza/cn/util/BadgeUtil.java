/*
 * Shows a count on a badge TextView: hidden for zero or below, the number for 1 to 99, and "99+"
 * from 100 up, with a null view ignored.
 */
package com.zenmeza.cn.util;

import android.view.View;
import android.widget.TextView;

public class BadgeUtil {

	public static void setBadgeCount(TextView txtBadge, int count){
		if (txtBadge != null) {
			if (count > 0) {
				txtBadge.setVisibility(View.VISIBLE);
				if (count >= 100) {
					txtBadge.setText("99+");
				} else {
					txtBadge.setText(count + "");
				}
			} else {
				txtBadge.setVisibility(View.GONE);
			}
		}
	}
}
