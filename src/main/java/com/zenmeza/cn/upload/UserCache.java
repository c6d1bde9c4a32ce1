/*
 * Caches the logged-in user from UserLoginDao in a static field until clearUser resets it.
 */
package com.zenmeza.cn.upload;

import android.content.Context;

import com.zenmeza.cn.database.UserLoginDao;
import com.zenmeza.cn.entity.User;

public class UserCache {

	private static User cachedUser = null;

	public static User getUser(Context context) {
		if (cachedUser == null) {
			// A null result is not kept, so the database is queried again on the next call.
			cachedUser = UserLoginDao.getInstance(context).getUser();
		}
		return cachedUser;
	}

	public static void clearUser() {
		cachedUser = null;
	}
}
