/*
 * A static store that writes one alias per user id into a private preferences file. Because the
 * key is the user id, a later save for the same user replaces the earlier alias.
 */
package com.zenmeza.cn.data;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The push alias bound for each user, kept in its own preferences file. init must run before save.
 */
public class AliasStore {

	private static SharedPreferences sp;

	public static void init(Context context) {
		sp = context.getSharedPreferences("push_alias", Context.MODE_PRIVATE);
	}

	public static void save(String alias, String userId) {
		// commit blocks the caller until the write is done.
		sp.edit().putString(userId, alias).commit();
	}
}
