/*
 * Persists app settings and small cached values in Android SharedPreferences, with static save/get
 * pairs grouped into several named preference files: "sp_config" for most settings, "loading",
 * "secretOrder", "searchCondition", "loginInfo", "system_notice", "novice_aim", and the file named
 * by globalCacheKey. A setter and its getter must agree on file name, key and value type, because
 * each getter re-opens the file by name and reads one fixed key with a default. Some keys are
 * prefixed with a user id, taken either from UserCache or from a caller-supplied argument, so
 * values are kept per user. Writes go through Editor.commit, which finishes the disk write before
 * returning.
 */
package com.zenmeza.cn.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import com.zenmeza.cn.entity.User;
import com.zenmeza.cn.upload.UserCache;

/**
 * Holds no instance state; every method is static and opens its preference file on each call,
 * relying on Android returning the same cached SharedPreferences object for a given file name
 * within the process. The public static key strings below are not final, so reassigning one
 * changes the key that both its setter and its getter use.
 */
public class AppPrefs {
	/**
	 * Builds a per-user key by appending a fixed suffix to the cached user's id. For example, user
	 * id "42" gives "42today_order". The key only takes effect when a caller passes it to a store
	 * such as saveConfigString. Requires a cached user, since getUser's result is dereferenced
	 * without a check.
	 */
	public static String todayOrderKey(Context context){
		return UserCache.getUser(context).getUserId()+"today_order";
	}
	
	/**
	 * Same scheme as todayOrderKey with a different suffix, so each user's performance value stays
	 * apart from the order value and from other users' values.
	 */
	public static String todayPerformanceKey(Context context){
		return UserCache.getUser(context).getUserId()+"today_performance";
	}
	
	public static String monthOrderKey(Context context){
		return UserCache.getUser(context).getUserId()+"month_order";
	}
	
	public static String monthPerformanceKey(Context context){
		return UserCache.getUser(context).getUserId()+"month_performance";
	}
	
	/**
	 * Each key builder from here down to meUpCountKey follows the same pattern: the current user's
	 * id followed by a distinct literal suffix. Suffixes must stay unique so that two counters
	 * never share one key.
	 */
	public static String internalAnnouncementKey(Context context){
		return UserCache.getUser(context).getUserId()+"internal_announcement";
	}
	
	public static String callPlanKey(Context context){
		return UserCache.getUser(context).getUserId()+"call_plan";
	}
	
	public static String myQuestionnaireKey(Context context){
		return UserCache.getUser(context).getUserId()+"my_questionnaire";
	}
	
	/**
	 * Same user-id prefix scheme: "42" becomes "42me_replycount". It needs a cached user, like the
	 * other builders.
	 */
	public static String meReplyCountKey(Context context){
		return UserCache.getUser(context).getUserId()+"me_replycount";
	}
	
	public static String meAtDynCountKey(Context context){
		return UserCache.getUser(context).getUserId()+"me_atdyncount";
	}
	
	public static String meAtReplyCountKey(Context context){
		return UserCache.getUser(context).getUserId()+"me_atreplycount";
	}
	
	public static String meUpCountKey(Context context){
		return UserCache.getUser(context).getUserId()+"me_upcount";
	}
	/**
	 * Writes any string under a caller-chosen key in "sp_config" and returns the opened
	 * preferences so the caller can read back at once. The file is shared with every fixed key in
	 * this class, so passing an existing name such as "version_code" overwrites that setting.
	 */
	public static SharedPreferences saveConfigString(Context context, String key,String value){
		SharedPreferences sp = context.getSharedPreferences("sp_config",
				Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putString(key, value);
		// commit writes synchronously and finishes before the method returns, so a getter called
		// right afterwards sees the value. Its boolean success result is not checked.
		editor.commit();
		return sp;
	}
	/**
	 * Gives callers direct access to "sp_config", for example to read keys written through
	 * saveConfigString or one of the key builders above.
	 */
	public static SharedPreferences getConfigPrefs(Context context){
		return context.getSharedPreferences("sp_config",
				Context.MODE_PRIVATE);
	}
	/**
	 * Reads "sound_broadcast" as an int and returns 1 when it is absent. If that key had been
	 * stored as a String, for example through saveConfigString, getInt would throw
	 * ClassCastException.
	 */
	public static int getSoundBroadcast(Context context){
		SharedPreferences sp = context.getSharedPreferences("sp_config",
				Context.MODE_PRIVATE);
		return sp.getInt("sound_broadcast", 1);
	}
	
	
	/**
	 * Name of a separate preference file, not a key inside "sp_config". Entries in it are removed
	 * one key at a time by clearCacheEntry.
	 */
	static String globalCacheKey = "GLOBAL_CHACHE";
	/**
	 * Removing a key that is not present leaves the file unchanged. Other files, including
	 * "sp_config", are not touched.
	 */
	public static void clearCacheEntry(Context context, String cacheKey) {
		// removes the given key from the global cache file
		context.getSharedPreferences(globalCacheKey, Context.MODE_PRIVATE)
				.edit().remove(cacheKey).commit();
	}

	
	/*判断是否这个用户是否加载过*/
	public static void saveLoadingYbp(Context context, String isBoolean) {
		// The flag is stored as a String, not a boolean, in the "loading" file under "isloadYBP".
		// Callers choose the string values.
		SharedPreferences sp = context.getSharedPreferences("loading",
				Context.MODE_PRIVATE);
		Editor ed = sp.edit();
		ed.putString("isloadYBP", isBoolean);
		ed.commit();
	}
	public static void saveLoadingOffice(Context context, String isBoolean) {
		// Writes "isloadOffice" in the "loading" file. getLoadingOffice reads it back.
		SharedPreferences sp = context.getSharedPreferences("loading",
				Context.MODE_PRIVATE);
		Editor ed = sp.edit();
		ed.putString("isloadOffice", isBoolean);
		ed.commit();
	}
	
	public static String getLoadingOffice(Context context) {
		SharedPreferences sp = context.getSharedPreferences("loading",
				Context.MODE_PRIVATE);
		// Returns "0" until saveLoadingOffice has stored something, so callers can treat "0" as
		// never loaded.
		return sp.getString("isloadOffice", "0");
	}
	
	
	public static void saveLoading(Context context, String isBoolean) {
		// Uses the plain "isload" key in the same "loading" file as the Ybp and Office flags. The
		// three keys are independent of each other.
		SharedPreferences sp = context.getSharedPreferences("loading",
				Context.MODE_PRIVATE);
		Editor ed = sp.edit();
		ed.putString("isload", isBoolean);
		ed.commit();
	}
	
	public static String getLoading(Context context) {
		SharedPreferences sp = context.getSharedPreferences("loading",
				Context.MODE_PRIVATE);
		// Defaults to "0" when nothing has been saved, matching the default convention of
		// getLoadingOffice.
		return sp.getString("isload", "0");
	}
	
	
	public static void saveSecretOrderTime(Context context, String isBoolean) {
		// Time and count are both kept as strings in the "secretOrder" file under "time" and
		// "num". Each getter falls back to "0".
		SharedPreferences sp = context.getSharedPreferences("secretOrder", Context.MODE_PRIVATE);
		Editor ed = sp.edit();
		ed.putString("time", isBoolean);
		ed.commit();
	}
	
	public static void saveSecretOrderNum(Context context, String isBoolean) {
		SharedPreferences sp = context.getSharedPreferences("secretOrder",
				Context.MODE_PRIVATE);
		Editor ed = sp.edit();
		ed.putString("num", isBoolean);
		ed.commit();
	}
	
	public static String getSecretOrderNum(Context context) {
		SharedPreferences sp = context.getSharedPreferences("secretOrder",
				Context.MODE_PRIVATE);
		// Returns the stored string unparsed. A caller that needs a number must parse it and
		// handle the "0" default.
		return sp.getString("num", "0");
	}
	
	public static String getSecretOrderTime(Context context) {
		SharedPreferences sp = context.getSharedPreferences("secretOrder",
				Context.MODE_PRIVATE);
		// Returns "0" when saveSecretOrderTime has never run; the value is the exact string that
		// was saved.
		return sp.getString("time", "0");
	}
	
	/** The id of the logged-in user (the stored login), null when nobody is logged in. */
	public static String getLoginUserId(Context context) {
		// Reads the id from UserCache, not from the "loginInfo" file written by saveLoginUserId.
		// The null check means no user yields null instead of an exception.
		User user = UserCache.getUser(context);
		return user == null ? null : user.getUserId();
	}

	/** Keeps a list's last search condition (JSON) per list type. */
	public static void saveSearchCondition(Context context, int type, String condition) {
		// The list type becomes part of the key: type 2 is stored as "condition2". Each type keeps
		// only its latest condition, and the new string replaces the old one.
		SharedPreferences sp = context.getSharedPreferences("searchCondition",
				Context.MODE_PRIVATE);
		Editor ed = sp.edit();
		ed.putString("condition" + type, condition);
		ed.commit();
	}

	public static void saveLoginUserId(Context context, String userId) {
		// Writes to the "loginInfo" file, kept apart from "sp_config".
		SharedPreferences sp = context.getSharedPreferences("loginInfo",
				Context.MODE_PRIVATE);
		Editor ed = sp.edit();
		// Both key and value come from userId: "42" is stored as "42userId" → "42". Each distinct
		// id adds its own entry rather than replacing an earlier one.
		ed.putString(userId + "userId", userId);
		ed.commit();
	}
	public static void saveVersionCode(Context context, String verCode) {
		// Stores the version as a String under "version_code". This is a different key and type
		// from the int "vCode" further down.
		SharedPreferences sp = context.getSharedPreferences("sp_config",
				Context.MODE_PRIVATE);
		Editor ed = sp.edit();
		ed.putString("version_code", verCode);
		ed.commit();
	}

	public static String getVersionCode(Context context) {
		SharedPreferences sp = context.getSharedPreferences("sp_config",
				Context.MODE_PRIVATE);
		// An empty string means no version has been saved yet.
		return sp.getString("version_code", "");
	}
	/**
	 * Key for an int flag in "sp_config", shared by saveGuideFlag and getGuideFlag.
	 */
	public static String guideFlag = "GUIDE_FLAG";
	public static void saveGuideFlag(Context context, int value) {
		SharedPreferences sp = context.getSharedPreferences("sp_config",
				Context.MODE_PRIVATE);
		Editor ed = sp.edit();
		ed.putInt(guideFlag, value);
		ed.commit();
	}

	public static int getGuideFlag(Context context) {
		SharedPreferences sp = context.getSharedPreferences("sp_config",
				Context.MODE_PRIVATE);
		// Returns -1 when unset. This lets callers tell a never-stored flag apart from any stored
		// value that is not -1.
		return sp.getInt(guideFlag, -1);
	}
	public static void saveVCode(Context context, int code) {
		SharedPreferences sp = context.getSharedPreferences("sp_config",
				Context.MODE_PRIVATE);
		Editor ed = sp.edit();
		// Stored as an int under "vCode". getVCode returns 0 when nothing is stored.
		ed.putInt("vCode", code);
		ed.commit();
	}

	public static int getVCode(Context context) {
		SharedPreferences sp = context.getSharedPreferences("sp_config",
				Context.MODE_PRIVATE);
		return sp.getInt("vCode", 0);
	}

	/******推送设置********/
	public static boolean isPushChatEnabled(Context context) {
		// Each push switch is a boolean in "sp_config" that defaults to true, so notifications of
		// that kind count as enabled until a setter stores false.
		SharedPreferences sp = context.getSharedPreferences("sp_config",
				Context.MODE_PRIVATE);
		return sp.getBoolean("setting_push_chat", true);
	}
	/**
	 * The push setters write one boolean, commit it, and return the same preferences object so the
	 * caller can query it straight away.
	 */
	public static SharedPreferences setPushOrganization(Context context, boolean enable) {
		SharedPreferences sp = context.getSharedPreferences("sp_config",
				Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putBoolean("setting_push_organization", enable);
		editor.commit();
		return sp;
	}
	public static boolean isPushOrganizationEnabled(Context context) {
		SharedPreferences sp = context.getSharedPreferences("sp_config",
				Context.MODE_PRIVATE);
		return sp.getBoolean("setting_push_organization", true);
	}
	/**
	 * Pairs with isPushNoticeEnabled through the key "setting_push_notice". Renaming the key in
	 * only one of the two would make the getter fall back to its default of true.
	 */
	public static SharedPreferences setPushNotice(Context context,boolean enable) {
		SharedPreferences sp = context.getSharedPreferences("sp_config",
				Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putBoolean("setting_push_notice", enable);
		editor.commit();
		return sp;
	}
	public static boolean isPushNoticeEnabled(Context context) {
		SharedPreferences sp = context.getSharedPreferences("sp_config",
				Context.MODE_PRIVATE);
		return sp.getBoolean("setting_push_notice", true);
	}
	public static SharedPreferences setPushVisitPlan(Context context, boolean enable) {
		SharedPreferences sp = context.getSharedPreferences("sp_config",
				Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putBoolean("setting_push_visit_plan", enable);
		editor.commit();
		return sp;
	}
	public static boolean isPushVisitPlanEnabled(Context context) {
		SharedPreferences sp = context.getSharedPreferences("sp_config",
				Context.MODE_PRIVATE);
		return sp.getBoolean("setting_push_visit_plan", true);
	}
	
	/**
	 * Writes "setting_push_promote_my_approval", which both isPushPromoteMyApproval and
	 * isPushPromoteMyApprovalAlt read.
	 */
	public static SharedPreferences setPushPromoteMyApproval(Context context, boolean enable) {
		SharedPreferences sp = context.getSharedPreferences("sp_config",
				Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putBoolean("setting_push_promote_my_approval", enable);
		editor.commit();
		return sp;
	}
	public static boolean isPushPromoteMyApproval(Context context) {
		SharedPreferences sp = context.getSharedPreferences("sp_config",
				Context.MODE_PRIVATE);
		return sp.getBoolean("setting_push_promote_my_approval", true);
	}
	
	
	public static SharedPreferences setPushOrderApproval(Context context, boolean enable) {
		SharedPreferences sp = context.getSharedPreferences("sp_config",
				Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putBoolean("setting_push_order_approval", enable);
		editor.commit();
		return sp;
	}
	public static boolean isPushOrderApproval(Context context) {
		SharedPreferences sp = context.getSharedPreferences("sp_config",
				Context.MODE_PRIVATE);
		return sp.getBoolean("setting_push_order_approval", true);
	}
	
	public static SharedPreferences setPushAgreementApproval(Context context, boolean enable) {
		SharedPreferences sp = context.getSharedPreferences("sp_config",
				Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putBoolean("setting_push_agreement_approval", enable);
		editor.commit();
		return sp;
	}
	public static boolean isPushAgreementApproval(Context context) {
		SharedPreferences sp = context.getSharedPreferences("sp_config",
				Context.MODE_PRIVATE);
		return sp.getBoolean("setting_push_agreement_approval", true);
	}
	
	/**
	 * Reads the same key with the same default as isPushPromoteMyApproval, so the two always
	 * return the same value.
	 */
	public static boolean isPushPromoteMyApprovalAlt(Context context) {
		SharedPreferences sp = context.getSharedPreferences("sp_config",
				Context.MODE_PRIVATE);
		return sp.getBoolean("setting_push_promote_my_approval", true);
	}
	
	/**
	 * The order-send and order-receipt switches use separate keys, so each can be turned off on
	 * its own.
	 */
	public static SharedPreferences setPushOrderSend(Context context, boolean enable) {
		SharedPreferences sp = context.getSharedPreferences("sp_config",
				Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putBoolean("setting_push_order_send", enable);
		editor.commit();
		return sp;
	}
	public static boolean isPushOrderSend(Context context) {
		SharedPreferences sp = context.getSharedPreferences("sp_config",
				Context.MODE_PRIVATE);
		return sp.getBoolean("setting_push_order_send", true);
	}
	public static SharedPreferences setPushOrderReceipt(Context context, boolean enable) {
		SharedPreferences sp = context.getSharedPreferences("sp_config",
				Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putBoolean("setting_push_order_receipt", enable);
		editor.commit();
		return sp;
	}
	public static boolean isPushOrderReceipt(Context context) {
		SharedPreferences sp = context.getSharedPreferences("sp_config",
				Context.MODE_PRIVATE);
		return sp.getBoolean("setting_push_order_receipt", true);
	}
	
	public static SharedPreferences setPushQuestions(Context context,boolean enable) {
		SharedPreferences sp = context.getSharedPreferences("sp_config",
				Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putBoolean("setting_push_questions", enable);
		editor.commit();
		return sp;
	}

	public static boolean isPushQuestions(Context context) {
		SharedPreferences sp = context.getSharedPreferences("sp_config",
				Context.MODE_PRIVATE);
		return sp.getBoolean("setting_push_questions", true);
	}
	/**
	 * Stores the on/off switch for system notices in "sp_config". The notice count and title are
	 * kept per user in the separate "system_notice" file.
	 */
	public static SharedPreferences setSystemNotice(Context context,boolean enable) {
		SharedPreferences sp = context.getSharedPreferences("sp_config",
				Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putBoolean("setting_system_notice", enable);
		editor.commit();
		return sp;
	}

	public static boolean isSystemNotice(Context context) {
		SharedPreferences sp = context.getSharedPreferences("sp_config",
				Context.MODE_PRIVATE);
		return sp.getBoolean("setting_system_notice", true);
	}
	
	/**
	 * Stores an int under the current user's id followed by "system_notice_num" in
	 * "system_notice". User "42" gets "42system_notice_num". It needs a cached user.
	 */
	public static void setSystemNoticeNum(Context context,int version) {
		SharedPreferences sp = context.getSharedPreferences("system_notice",
				Context.MODE_PRIVATE);
		Editor ed = sp.edit();
		ed.putInt(UserCache.getUser(context).getUserId()+"system_notice_num", version);
		ed.commit();
	}
	/**
	 * Same per-user prefix with the suffix "system_notice_title", stored as a String in the same
	 * file as the count.
	 */
	public static void setSystemNoticeTitle(Context context,String version) {
		SharedPreferences sp = context.getSharedPreferences("system_notice",
				Context.MODE_PRIVATE);
		Editor ed = sp.edit();
		ed.putString(UserCache.getUser(context).getUserId()+"system_notice_title", version);
		ed.commit();
	}
	public static int getSystemNoticeNum(Context context) {
		SharedPreferences sp = context.getSharedPreferences("system_notice",
				Context.MODE_PRIVATE);
		
		// Returns 0 when the current user has no saved count. Because the key includes the user
		// id, switching users gives a different count.
		return sp.getInt(UserCache.getUser(context).getUserId()+"system_notice_num", 0);
	}
	/******推送设置********/
	
	
	/************************************新手指引*********************************/
	public static void setMyPlanGuide(Context context,boolean isBoolean){
		// The "novice_aim" flags are booleans that default to true, so each guide counts as
		// pending until its setter stores false. They are not per user: one device-wide value per
		// key.
		SharedPreferences sp = context.getSharedPreferences("novice_aim",
				Context.MODE_PRIVATE);
		Editor ed = sp.edit();
		ed.putBoolean("myplan", isBoolean);
		ed.commit();
	}
	public static boolean isMyPlanGuide(Context context){
		SharedPreferences sp = context.getSharedPreferences("novice_aim",
				Context.MODE_PRIVATE);
		// Returns true on first use because nothing has been stored under "myplan".
		return sp.getBoolean("myplan", true);
	}
	
	public static void setOrderRelease(Context context,boolean isBoolean){
		// Writes "order_release" in "novice_aim". Each guide flag has its own key, so setting one
		// leaves the others unchanged.
		SharedPreferences sp = context.getSharedPreferences("novice_aim",
				Context.MODE_PRIVATE);
		Editor ed = sp.edit();
		ed.putBoolean("order_release", isBoolean);
		ed.commit();
	}
	public static boolean isOrderRelease(Context context){
		SharedPreferences sp = context.getSharedPreferences("novice_aim",
				Context.MODE_PRIVATE);
		return sp.getBoolean("order_release", true);
	}
	
	public static void setReportData(Context context,boolean isBoolean){
		SharedPreferences sp = context.getSharedPreferences("novice_aim",
				Context.MODE_PRIVATE);
		Editor ed = sp.edit();
		ed.putBoolean("report_data", isBoolean);
		ed.commit();
	}
	public static boolean isReportData(Context context){
		SharedPreferences sp = context.getSharedPreferences("novice_aim",
				Context.MODE_PRIVATE);
		return sp.getBoolean("report_data", true);
	}
	
	public static void setMyCustom(Context context,boolean isBoolean){
		SharedPreferences sp = context.getSharedPreferences("novice_aim",
				Context.MODE_PRIVATE);
		Editor ed = sp.edit();
		ed.putBoolean("my_custom", isBoolean);
		ed.commit();
	}
	public static boolean isMyCustom(Context context){
		SharedPreferences sp = context.getSharedPreferences("novice_aim",
				Context.MODE_PRIVATE);
		return sp.getBoolean("my_custom", true);
	}
	
	public static void setKnowledge(Context context,boolean isBoolean){
		SharedPreferences sp = context.getSharedPreferences("novice_aim",
				Context.MODE_PRIVATE);
		Editor ed = sp.edit();
		ed.putBoolean("knowledge", isBoolean);
		ed.commit();
	}
	public static boolean isKnowledge(Context context){
		SharedPreferences sp = context.getSharedPreferences("novice_aim",
				Context.MODE_PRIVATE);
		return sp.getBoolean("knowledge", true);
	}
	
	/**
	 * Writes the boolean flag "secretorder" in "novice_aim". It does not touch the "secretOrder"
	 * file used for the order time and count.
	 */
	public static void setSecretOrder(Context context,boolean isBoolean){
		SharedPreferences sp = context.getSharedPreferences("novice_aim",
				Context.MODE_PRIVATE);
		Editor ed = sp.edit();
		ed.putBoolean("secretorder", isBoolean);
		ed.commit();
	}
	public static boolean isSecretOrder(Context context){
		SharedPreferences sp = context.getSharedPreferences("novice_aim",
				Context.MODE_PRIVATE);
		return sp.getBoolean("secretorder", true);
	}
	public static void setBusDetail(Context context,boolean isBoolean){
		SharedPreferences sp = context.getSharedPreferences("novice_aim",
				Context.MODE_PRIVATE);
		Editor ed = sp.edit();
		ed.putBoolean("bus_detail", isBoolean);
		ed.commit();
	}
	public static boolean isBusDetail(Context context){
		SharedPreferences sp = context.getSharedPreferences("novice_aim",
				Context.MODE_PRIVATE);
		return sp.getBoolean("bus_detail", true);
	}
	/**
	 * The list flag "secretorder_list" is separate from "secretorder", so each screen's guide is
	 * tracked on its own.
	 */
	public static void setSecretOrderList(Context context,boolean isBoolean){
		SharedPreferences sp = context.getSharedPreferences("novice_aim",
				Context.MODE_PRIVATE);
		Editor ed = sp.edit();
		ed.putBoolean("secretorder_list", isBoolean);
		ed.commit();
	}
	public static boolean isSecretOrderList(Context context){
		SharedPreferences sp = context.getSharedPreferences("novice_aim",
				Context.MODE_PRIVATE);
		return sp.getBoolean("secretorder_list", true);
	}
	public static void setCusdomVisit(Context context,boolean isBoolean){
		SharedPreferences sp = context.getSharedPreferences("novice_aim",
				Context.MODE_PRIVATE);
		Editor ed = sp.edit();
		ed.putBoolean("cusdom_visit", isBoolean);
		ed.commit();
	}
	public static boolean isCusdomVisit(Context context){
		SharedPreferences sp = context.getSharedPreferences("novice_aim",
				Context.MODE_PRIVATE);
		return sp.getBoolean("cusdom_visit", true);
	}
	
	
	public static void saveSession(Context context, String value) {
		// The session string is kept in the "loading" file next to the load flags under
		// "_session". Clearing that file would remove both.
		SharedPreferences sp = context.getSharedPreferences("loading",
				Context.MODE_PRIVATE);
		Editor ed = sp.edit();
		ed.putString("_session", value);
		ed.commit();
	}

	public static String getSession(Context context) {
		SharedPreferences sp = context.getSharedPreferences("loading",
				Context.MODE_PRIVATE);
		// An empty string means no session has been saved.
		return sp.getString("_session", "");
	}

	/**
	 * The int argument is widened to long and stored with putLong. It must be read with
	 * getLongValue or getLong, because reading a long key with getInt throws ClassCastException.
	 */
	public static void saveLongValue(Context context, String key, int value) {

		SharedPreferences sp = context.getSharedPreferences("sp_config",
				Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putLong(key, value);
		editor.commit();
		// Prints the key and value to standard output on every save.
		System.out.println("CheckType==set==" + key + "==check==" + value);
	}

	public static long getLongValue(Context context, String ket) {
		SharedPreferences sp = context.getSharedPreferences("sp_config",
				Context.MODE_PRIVATE);
		// Returns 0 when the key is absent. A key of the same name stored as an int or String
		// would make getLong throw ClassCastException.
		long l = sp.getLong(ket, 0);
		System.out.println("CheckType==get==" + ket + "==check==" + l);
		return l;
	}

	public static void saveXiashuUserId(Context context, String value) {
		// Single device-wide String under "xiashuuserid", overwritten on each save.
		// getXiashuUserId returns an empty string when unset.
		SharedPreferences sp = context.getSharedPreferences("sp_config",
				Context.MODE_PRIVATE);
		Editor ed = sp.edit();
		ed.putString("xiashuuserid", value);
		ed.commit();
	}

	public static String getXiashuUserId(Context context) {
		SharedPreferences sp = context.getSharedPreferences("sp_config",
				Context.MODE_PRIVATE);
		return sp.getString("xiashuuserid", "");
	}

	/**
	 * The per-user settings from here on build their key as userid plus a fixed suffix: "42" with
	 * "setting_custom" gives "42setting_custom". A null userid is concatenated as "null", giving
	 * "nullsetting_custom".
	 */
	public static SharedPreferences setCustomSetting(Context context, boolean enable, String userid) {
		SharedPreferences sp = context.getSharedPreferences("sp_config",
				Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putBoolean(userid + "setting_custom", enable);
		editor.commit();
		return sp;
	}

	public static boolean isCustomSetting(Context context, String userid) {
		SharedPreferences sp = context.getSharedPreferences("sp_config",
				Context.MODE_PRIVATE);
		// Defaults to true, so a user with no stored value has this setting enabled. Other users'
		// values are not consulted.
		return sp.getBoolean(userid + "setting_custom", true);
	}
	
	
	public static SharedPreferences setCustomSourceSetting(Context context, boolean enable, String userid) {
		SharedPreferences sp = context.getSharedPreferences("sp_config",
				Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		// The "setting_custom_source" suffix starts with "setting_custom". Keys are compared
		// whole, though, so the two settings do not collide.
		editor.putBoolean(userid + "setting_custom_source", enable);
		editor.commit();
		return sp;
	}

	public static boolean isCustomSourceSetting(Context context, String userid) {
		SharedPreferences sp = context.getSharedPreferences("sp_config",
				Context.MODE_PRIVATE);
		return sp.getBoolean(userid + "setting_custom_source", true);
	}
	
	public static SharedPreferences setLxrSetting(Context context, boolean enable, String userid) {
		SharedPreferences sp = context.getSharedPreferences("sp_config",
				Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putBoolean(userid + "setting_lxr", enable);
		editor.commit();
		return sp;
	}

	public static boolean isLxrSetting(Context context, String userid) {
		SharedPreferences sp = context.getSharedPreferences("sp_config",
				Context.MODE_PRIVATE);
		return sp.getBoolean(userid + "setting_lxr", true);
	}



	/**
	 * Same per-user boolean pattern as the settings above, using the suffix "setting_sjgl". The
	 * getter with the same suffix defaults to true.
	 */
	public static SharedPreferences setSjglSetting(Context context, boolean enable, String userid) {
		SharedPreferences sp = context.getSharedPreferences("sp_config",
				Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putBoolean(userid + "setting_sjgl", enable);
		editor.commit();
		return sp;
	}

	public static boolean isSjglSetting(Context context, String userid) {
		SharedPreferences sp = context.getSharedPreferences("sp_config",
				Context.MODE_PRIVATE);
		return sp.getBoolean(userid + "setting_sjgl", true);
	}

	/**
	 * Each set/is pair below shares its suffix exactly. A typo in one of them would make the
	 * getter keep returning the default true.
	 */
	public static SharedPreferences setMyOrderSetting(Context context, boolean enable, String userid) {
		SharedPreferences sp = context.getSharedPreferences("sp_config",
				Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putBoolean(userid + "setting_myorder", enable);
		editor.commit();
		return sp;
	}

	public static boolean isMyOrderSetting(Context context, String userid) {
		SharedPreferences sp = context.getSharedPreferences("sp_config",
				Context.MODE_PRIVATE);
		return sp.getBoolean(userid + "setting_myorder", true);
	}

	public static SharedPreferences setHuikuanSetting(Context context, boolean enable, String userid) {
		SharedPreferences sp = context.getSharedPreferences("sp_config",
				Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putBoolean(userid + "setting_huikuan", enable);
		editor.commit();
		return sp;
	}

	public static boolean isHuikuanSetting(Context context, String userid) {
		SharedPreferences sp = context.getSharedPreferences("sp_config",
				Context.MODE_PRIVATE);
		return sp.getBoolean(userid + "setting_huikuan", true);
	}

	public static SharedPreferences setMyCheckSetting(Context context, boolean enable, String userid) {
		SharedPreferences sp = context.getSharedPreferences("sp_config",
				Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putBoolean(userid + "setting_mycheck", enable);
		editor.commit();
		return sp;
	}

	public static boolean isMyCheckSetting(Context context, String userid) {
		SharedPreferences sp = context.getSharedPreferences("sp_config",
				Context.MODE_PRIVATE);
		return sp.getBoolean(userid + "setting_mycheck", true);
	}

	public static SharedPreferences setCustSeaSetting(Context context, boolean enable, String userid) {
		SharedPreferences sp = context.getSharedPreferences("sp_config",
				Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putBoolean(userid + "setting_custsea", enable);
		editor.commit();
		return sp;
	}

	public static boolean isCustSeaSetting(Context context, String userid) {
		SharedPreferences sp = context.getSharedPreferences("sp_config",
				Context.MODE_PRIVATE);
		return sp.getBoolean(userid + "setting_custsea", true);
	}

	public static SharedPreferences setBfglSetting(Context context, boolean enable, String userid) {
		SharedPreferences sp = context.getSharedPreferences("sp_config",
				Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putBoolean(userid + "setting_bfgl", enable);
		editor.commit();
		return sp;
	}

	public static boolean isBfglSetting(Context context, String userid) {
		SharedPreferences sp = context.getSharedPreferences("sp_config",
				Context.MODE_PRIVATE);
		return sp.getBoolean(userid + "setting_bfgl", true);
	}

	public static SharedPreferences setProductSetting(Context context, boolean enable, String userid) {
		SharedPreferences sp = context.getSharedPreferences("sp_config",
				Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putBoolean(userid + "setting_product", enable);
		editor.commit();
		return sp;
	}

	public static boolean isProductSetting(Context context, String userid) {
		SharedPreferences sp = context.getSharedPreferences("sp_config",
				Context.MODE_PRIVATE);
		return sp.getBoolean(userid + "setting_product", true);
	}

	public static SharedPreferences setFinanceSetting(Context context, boolean enable, String userid) {
		SharedPreferences sp = context.getSharedPreferences("sp_config",
				Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putBoolean(userid + "setting_finance", enable);
		editor.commit();
		return sp;
	}

	public static boolean isFinanceSetting(Context context, String userid) {
		SharedPreferences sp = context.getSharedPreferences("sp_config",
				Context.MODE_PRIVATE);
		return sp.getBoolean(userid + "setting_finance", true);
	}

	public static SharedPreferences setDynamicSetting(Context context, boolean enable, String userid) {
		SharedPreferences sp = context.getSharedPreferences("sp_config",
				Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putBoolean(userid + "setting_dynamic", enable);
		editor.commit();
		return sp;
	}

	public static boolean isDynamicSetting(Context context, String userid) {
		SharedPreferences sp = context.getSharedPreferences("sp_config",
				Context.MODE_PRIVATE);
		return sp.getBoolean(userid + "setting_dynamic", true);
	}

	public static SharedPreferences setSubmenuSetting(Context context, boolean enable, String userid) {
		SharedPreferences sp = context.getSharedPreferences("sp_config",
				Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putBoolean(userid + "setting_submenu", enable);
		editor.commit();
		return sp;
	}

	public static boolean isSubmenuSetting(Context context, String userid) {
		SharedPreferences sp = context.getSharedPreferences("sp_config",
				Context.MODE_PRIVATE);
		return sp.getBoolean(userid + "setting_submenu", true);
	}
	
	/**
	 * Per-user boolean stored under userid + "setting_workreport" in "sp_config". The getter
	 * defaults to true.
	 */
	public static SharedPreferences setWorkReportSetting(Context context, boolean enable, String userid) {
		SharedPreferences sp = context.getSharedPreferences("sp_config",
				Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putBoolean(userid + "setting_workreport", enable);
		editor.commit();
		return sp;
	}

	public static boolean isWorkReportSetting(Context context, String userid) {
		SharedPreferences sp = context.getSharedPreferences("sp_config",
				Context.MODE_PRIVATE);
		return sp.getBoolean(userid + "setting_workreport", true);
	}
	
	public static SharedPreferences setAfficheSetting(Context context, boolean enable, String userid) {
		SharedPreferences sp = context.getSharedPreferences("sp_config",
				Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putBoolean(userid + "setting_affiche", enable);
		editor.commit();
		return sp;
	}

	public static boolean isAfficheSetting(Context context, String userid) {
		SharedPreferences sp = context.getSharedPreferences("sp_config",
				Context.MODE_PRIVATE);
		return sp.getBoolean(userid + "setting_affiche", true);
	}
	
	public static SharedPreferences setSecretSetting(Context context, boolean enable, String userid) {
		SharedPreferences sp = context.getSharedPreferences("sp_config",
				Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putBoolean(userid + "setting_secret", enable);
		editor.commit();
		return sp;
	}

	public static boolean isSecretSetting(Context context, String userid) {
		SharedPreferences sp = context.getSharedPreferences("sp_config",
				Context.MODE_PRIVATE);
		return sp.getBoolean(userid + "setting_secret", true);
	}
	
	public static SharedPreferences setAttenceSetting(Context context, boolean enable, String userid) {
		SharedPreferences sp = context.getSharedPreferences("sp_config",
				Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putBoolean(userid + "setting_attence", enable);
		editor.commit();
		return sp;
	}

	public static boolean isAttenceSetting(Context context, String userid) {
		SharedPreferences sp = context.getSharedPreferences("sp_config",
				Context.MODE_PRIVATE);
		return sp.getBoolean(userid + "setting_attence", true);
	}
	public static SharedPreferences setScheduleSetting(Context context, boolean enable, String userid) {
		SharedPreferences sp = context.getSharedPreferences("sp_config",
				Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putBoolean(userid + "setting_schedule", enable);
		editor.commit();
		return sp;
	}

	public static boolean isScheduleSetting(Context context, String userid) {
		SharedPreferences sp = context.getSharedPreferences("sp_config",
				Context.MODE_PRIVATE);
		return sp.getBoolean(userid + "setting_schedule", true);
	}
	
	public static SharedPreferences setKnowledgeSetting(Context context, boolean enable, String userid) {
		SharedPreferences sp = context.getSharedPreferences("sp_config",
				Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putBoolean(userid + "setting_knowledge", enable);
		editor.commit();
		return sp;
	}

	public static boolean isKnowledgeSetting(Context context, String userid) {
		SharedPreferences sp = context.getSharedPreferences("sp_config",
				Context.MODE_PRIVATE);
		return sp.getBoolean(userid + "setting_knowledge", true);
	}
	
	
	/**
	 * Per-user boolean stored under userid + "setting_clien_dcwj". The getter uses the same key
	 * and defaults to true.
	 */
	public static SharedPreferences setClienDcwjSetting(Context context, boolean enable, String userid) {
		SharedPreferences sp = context.getSharedPreferences("sp_config",
				Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putBoolean(userid + "setting_clien_dcwj", enable);
		editor.commit();
		return sp;
	}

	public static boolean isClienDcwjSetting(Context context, String userid) {
		SharedPreferences sp = context.getSharedPreferences("sp_config",
				Context.MODE_PRIVATE);
		return sp.getBoolean(userid + "setting_clien_dcwj", true);
	}
	
	
	/**
	 * Key for an int unread count in "sp_config". The save method overwrites it and the getter
	 * returns 0 when unset.
	 */
	public static String audioWarningUnread = "audu_and_work_warning_unread";
	public static SharedPreferences saveAudioWarningUnread(Context context,int num){
		SharedPreferences sp = context.getSharedPreferences("sp_config",
				Context.MODE_PRIVATE);
		Editor ed = sp.edit();
		ed.putInt(audioWarningUnread, num);
		ed.commit();
		return sp;
	} 
	public static int getAudioWarningUnread(Context context) {
		SharedPreferences sp = context.getSharedPreferences("sp_config",
				Context.MODE_PRIVATE);
		return sp.getInt(audioWarningUnread, 0);
	}
	
	/**
	 * @param context
	 * @param imageUrl
	 * @return
	 * 办公顶部声明
	 */
	public static SharedPreferences setOfficeBannerUrl(Context context,String imageUrl) {
		// Stores the image URL string as given, without validation. getOfficeBannerUrl returns an
		// empty string when none is stored, which callers can test before loading an image.
		SharedPreferences sp = context.getSharedPreferences("sp_config",
				Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putString("office_banner_url", imageUrl);
		editor.commit();
		return sp;
	}
	public static String getOfficeBannerUrl(Context context) {
		SharedPreferences sp = context.getSharedPreferences("sp_config",
				Context.MODE_PRIVATE);
		return sp.getString("office_banner_url", "");
	}
	
	
	
	/**
	 * @param context
	 * @param statisticalStr
	 * @return
	 * 个人中心统计信息
	 */
	public static SharedPreferences setStatisticalAnalysis(Context context,String statisticalStr) {
		// Keeps a single statistics string in "sp_config". Each call replaces the previous one,
		// and the getter returns an empty string when unset.
		SharedPreferences sp = context.getSharedPreferences("sp_config",
				Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putString("statistical_analysis", statisticalStr);
		editor.commit();
		return sp;
	}
	public static String getStatisticalAnalysis(Context context) {
		SharedPreferences sp = context.getSharedPreferences("sp_config",
				Context.MODE_PRIVATE);
		return sp.getString("statistical_analysis", "");
	}
	
	
	/**
	 * @param context
	 * @param type
	 * @param searchstr
	 * @return
	 * 搜索历史
	 */
	public static SharedPreferences setCustomSearchType(Context context,int type,String searchstr){
		// The type is appended to a fixed prefix: type 1 becomes "custom_search_type1". Each type
		// holds one string, and a new value overwrites the old one.
		SharedPreferences sp = context.getSharedPreferences("sp_config",
				Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putString("custom_search_type"+type, searchstr);
		editor.commit();
		return sp;
	}
	public static String getCustomSearchType(Context context,int type){
		SharedPreferences sp = context.getSharedPreferences("sp_config",
				Context.MODE_PRIVATE);
		return sp.getString("custom_search_type"+type, "");
	}
	
	public static SharedPreferences setChanceSearchType(Context context,int type,String searchstr){
		// Uses the prefix "chance_search_type", so the same type number does not overlap with
		// custom or contact search entries.
		SharedPreferences sp = context.getSharedPreferences("sp_config",
				Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putString("chance_search_type"+type, searchstr);
		editor.commit();
		return sp;
	}
	public static String getChanceSearchType(Context context,int type){
		SharedPreferences sp = context.getSharedPreferences("sp_config",
				Context.MODE_PRIVATE);
		return sp.getString("chance_search_type"+type, "");
	}
	
	public static SharedPreferences setContactSearchType(Context context,int type,String searchstr){
		// Uses the prefix "contact_search_type" with the type number appended.
		// getContactSearchType returns an empty string for a type with nothing saved.
		SharedPreferences sp = context.getSharedPreferences("sp_config",
				Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putString("contact_search_type"+type, searchstr);
		editor.commit();
		return sp;
	}
	public static String getContactSearchType(Context context,int type){
		SharedPreferences sp = context.getSharedPreferences("sp_config",
				Context.MODE_PRIVATE);
		return sp.getString("contact_search_type"+type, "");
	}
	
	
	/**
	 * Key for an int flag in "sp_config". Both saveUpdateVersionFlag and getUpdateVersionFlag read
	 * it at call time, so they follow any reassignment.
	 */
	public static String updateVersionFlag = "update_version_flag";
	public static SharedPreferences saveUpdateVersionFlag(Context context, int value) {
		SharedPreferences sp = context.getSharedPreferences("sp_config",
				Context.MODE_PRIVATE);
		Editor ed = sp.edit();
		ed.putInt(updateVersionFlag, value);
		ed.commit();
		return sp;
	}

	public static int getUpdateVersionFlag(Context context) {
		SharedPreferences sp = context.getSharedPreferences("sp_config",
				Context.MODE_PRIVATE);
		// Returns 0 when nothing is stored, so a stored 0 and an absent flag look the same to the
		// caller.
		return sp.getInt(updateVersionFlag, 0);
	}
}
