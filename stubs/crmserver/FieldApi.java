// Stand-in for the app's backend (which cannot be had here): mobile sign-in (attendsign/*), common sign
// points and schedules (schedule/*) of the local replacement server (stubs/crmserver).
package crmserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.reflect.TypeToken;

/**
 * Collections: attendsigns (asId, userId, userName, createTime, latitude, longitude, location, locationName,
 * attachment, relationType, relationId, relationName, asPlaceId), signPlaces (asPlaceId, compId, placeName,
 * longitude, latitude, distance, address, province, city), signSettings (asSetId, compId, distance),
 * schedules (scheduleId, createUserId, content, startTime, endTime, timeKey, scheduleUserStr = joined user ids,
 * ...), scheduleTypes, scheduleReminds, remindDays (seeded in seed-field.json). The phone bound for sign-in is
 * the user's deviceId.
 */
public class FieldApi implements Module {

	@Override
	public void register() {
		// ---- sign-in device binding
		// A phone (deviceId) is bound to one user: type 0 = bound to nobody, 1 = to another user (bindInfo names
		// them), 2 = to the caller.
		Routes.post("attendsign/isBind.do", r -> {
			Map<String, Object> owner = deviceOwner(r.param("deviceId"));
			Map<String, Object> info = new LinkedHashMap<String, Object>();
			Map<String, Object> m = new LinkedHashMap<String, Object>();
			if (owner == null) {
				m.put("type", "0");
				m.put("msg", "当前手机还未绑定用户, 请先到签到设置中绑定");
			} else if (Store.str(owner.get("userId")).equals(r.userId())) {
				m.put("type", "2");
				m.put("msg", "当前手机已绑定您的账号");
			} else {
				m.put("type", "1");
				m.put("msg", "当前手机已绑定其他用户，请联系管理员或更换其他手机");
			}
			if (owner != null) {
				info.put("userName", owner.get("userName"));
				info.put("phone", owner.get("phone"));
			}
			m.put("bindInfo", Store.GSON.toJson(info));
			return m;
		});
		Routes.post("attendsign/bindDeviceId.do", r -> {
			Map<String, Object> owner = deviceOwner(r.param("deviceId"));
			if (r.param("deviceId").isEmpty() || (owner != null && !Store.str(owner.get("userId")).equals(r.userId()))) {
				return LoginApi.result(false, "当前手机已绑定其他用户", "");
			}
			r.user.put("deviceId", r.param("deviceId"));
			return LoginApi.result(true, "绑定成功", "");
		});
		// ---- the sign-in itself
		Routes.post("attendsign/save_new.do", r -> {
			String bound = Store.str(r.user.get("deviceId"));
			if (bound.isEmpty() || !bound.equals(r.param("Imsi"))) {
				return LoginApi.result(false, "请使用绑定的手机签到", "");
			}
			Map<String, Object> s = Store.GSON.fromJson(r.param("attendsignJson"),
					new TypeToken<LinkedHashMap<String, Object>>() {}.getType());
			s.put("userId", r.userId());
			s.put("userName", r.user.get("userName"));
			s.put("compId", r.user.get("compId"));
			s.put("createTime", Store.now());
			s.put("relationName", relationName(Store.str(s.get("relationType")), s.get("relationId")));
			Store.save("attendsigns", "asId", s);
			return LoginApi.result(true, "签到成功", "");
		});
		Routes.post("attendsign/daylist.do", r -> signsOf(r.param("userId"), r.param("dateStr")));
		Routes.post("attendsign/datelist.do", r -> signDates(java.util.Collections.singletonList(r.param("userId")),
				r.param("year_month")));
		Routes.post("attendsign/childDateList.do", r -> signDates(ids(below(r)), r.param("year_month")));
		Routes.post("attendsign/allChildList.do", r -> {
			List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
			for (String id : ids(below(r))) {
				out.addAll(signsOf(id, r.param("dateStr")));
			}
			Map<String, Object> m = new LinkedHashMap<String, Object>();
			m.put("records", Store.page(out, r.param("pageNo"), "10"));
			return m;
		});
		Routes.post("attendsign/childuserlist.do", r -> subordinates(r, "attendsigns", "userId"));
		// ---- distance and common sign points
		Routes.post("attendsign/getDistance.do", r -> {
			Map<String, Object> s = setting(r);
			Map<String, Object> m = new LinkedHashMap<String, Object>();
			m.put("asSetId", s == null ? 0 : Integer.parseInt(Store.str(s.get("asSetId"))));
			m.put("distance", s == null ? 0 : (int) MainApi.number(s.get("distance")));
			return m;
		});
		Routes.post("attendsign/saveDistance.do", r -> {
			Map<String, Object> s = setting(r);
			if (s == null) {
				s = new LinkedHashMap<String, Object>();
				s.put("compId", r.user.get("compId"));
			}
			s.put("distance", r.param("distance"));
			Store.save("signSettings", "asSetId", s);
			return LoginApi.result(true, "保存成功", "");
		});
		Routes.post("attendsign/signPlaceList.do", r -> MainApi.mine(r, "signPlaces"));
		Routes.post("attendsign/getSignPlaceRange.do", r -> {
			double lat = MainApi.number(r.param("latitude")), lng = MainApi.number(r.param("longitude"));
			List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> p : MainApi.mine(r, "signPlaces")) {
				if (inRange(p, lat, lng)) {
					out.add(p);
				}
			}
			return out;
		});
		Routes.post("attendsign/saveSignPlace.do", r -> {
			Map<String, Object> p = r.record();
			p.remove("userId");
			p.remove("asPlaceId");
			Store.save("signPlaces", "asPlaceId", p);
			return LoginApi.result(true, "保存成功", "");
		});
		Routes.post("attendsign/updateSignPlace.do", r -> {
			if (Store.get("signPlaces", "asPlaceId", r.param("asPlaceId")) == null) {
				throw new Refused("签到点不存在");
			}
			Store.save("signPlaces", "asPlaceId", r.form());
			return LoginApi.result(true, "修改成功", "");
		});
		Routes.post("attendsign/deleteSignPlace.do", r -> {
			boolean ok = Store.delete("signPlaces", "asPlaceId", r.param("asPlaceId"));
			return LoginApi.result(ok, ok ? "删除成功" : "签到点不存在", "");
		});

		// ---- schedules
		Routes.post("schedule/typelist.do", r -> Store.list("scheduleTypes"));
		Routes.post("schedule/remindlist.do", r -> Store.list("scheduleReminds"));
		Routes.post("schedule/reminddaylist.do", r -> Store.list("remindDays"));
		Routes.post("schedule/getScheduleTypeDefault.do", r -> {
			List<Map<String, Object>> types = Store.where("scheduleTypes", "isDefault", "1");
			return types.isEmpty() ? Store.list("scheduleTypes").get(0) : types.get(0);
		});
		Routes.post("schedule/save.do", r -> saveSchedule(r, false));
		Routes.post("schedule/update.do", r -> saveSchedule(r, true));
		Routes.post("schedule/view.do", r -> {
			Map<String, Object> s = schedule(r.param("scheduleId"));
			if (!r.param("tipsId").isEmpty()) {
				s.put("tipsId", r.param("tipsId"));
			}
			return s;
		});
		Routes.post("schedule/delete.do", r -> {
			Map<String, Object> s = schedule(r.param("scheduleId"));
			if (!r.userId().equals(Store.str(s.get("createUserId")))) {
				return LoginApi.result(false, "只有创建人可以删除日程", "");
			}
			Store.delete("schedules", "scheduleId", s.get("scheduleId"));
			return LoginApi.result(true, "删除成功", "");
		});
		Routes.post("schedule/remindScheduleList.do", r -> scheduleLists(r, true));
		Routes.post("schedule/joinScheduleList.do", r -> scheduleLists(r, false));
		Routes.post("schedule/scheduleList.do", r -> {
			List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> s : schedulesOf(r.param("userId"))) {
				if (Store.str(s.get("startTime")).startsWith(r.param("date"))) {
					out.add(s);
				}
			}
			return out;
		});
		Routes.post("schedule/queryByKeyword.do", r -> {
			List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> s : schedulesOf(r.userId())) {
				if (Store.str(s.get("content")).contains(r.param("keyword"))) {
					out.add(s);
				}
			}
			Map<String, Object> m = new LinkedHashMap<String, Object>();
			m.put("count", String.valueOf(out.size()));
			m.put("list", Store.page(out, r.param("pageNo"), "10"));
			return m;
		});
		Routes.post("schedule/childuserlist.do", r -> subordinates(r, "schedules", "createUserId"));
	}

	static Map<String, Object> deviceOwner(String deviceId) {
		List<Map<String, Object>> l = Store.where("users", "deviceId", deviceId);
		return deviceId.isEmpty() || l.isEmpty() ? null : l.get(0);
	}

	/** The users below the caller (their superior chain, users.parentId, reaches the caller). */
	static List<Map<String, Object>> below(Req r) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> u : MainApi.users(r)) {
			Map<String, Object> p = Store.get("users", "userId", u.get("parentId"));
			for (int i = 0; p != null && i < 20; i++) {
				if (r.userId().equals(Store.str(p.get("userId")))) {
					out.add(u);
					break;
				}
				p = Store.get("users", "userId", p.get("parentId"));
			}
		}
		return out;
	}

	static List<String> ids(List<Map<String, Object>> users) {
		List<String> out = new ArrayList<String>();
		for (Map<String, Object> u : users) {
			out.add(Store.str(u.get("userId")));
		}
		return out;
	}

	/** {totalCount, subList}: the caller's subordinates with how many records of coll each holds. */
	static Map<String, Object> subordinates(Req r, String coll, String userField) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> u : below(r)) {
			Map<String, Object> m = new LinkedHashMap<String, Object>();
			m.put("userId", u.get("userId"));
			m.put("userName", u.get("userName"));
			m.put("departName", u.get("departName"));
			m.put("minphoto", u.get("minPhoto"));
			m.put("num", Store.where(coll, userField, u.get("userId")).size());
			list.add(m);
		}
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("totalCount", list.size());
		m.put("subList", list);
		return m;
	}

	/** A user's sign-ins of one day (yyyy-MM-dd), latest first. */
	static List<Map<String, Object>> signsOf(String userId, String day) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> s : Store.where("attendsigns", "userId", userId)) {
			if (Store.str(s.get("createTime")).startsWith(day)) {
				out.add(0, s);
			}
		}
		return out;
	}

	/** SERVER_TIME (ms) and, for each day of the month (yyyy-MM) with sign-ins of the users, that day's count. */
	static Map<String, Object> signDates(List<String> userIds, String month) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("SERVER_TIME", String.valueOf(System.currentTimeMillis()));
		for (Map<String, Object> s : Store.list("attendsigns")) {
			String day = Store.str(s.get("createTime"));
			if (userIds.contains(Store.str(s.get("userId"))) && day.startsWith(month) && day.length() >= 10) {
				day = day.substring(0, 10);
				m.put(day, m.containsKey(day) ? (Integer) m.get(day) + 1 : 1);
			}
		}
		return m;
	}

	static Map<String, Object> setting(Req r) {
		List<Map<String, Object>> l = Store.where("signSettings", "compId", r.user.get("compId"));
		return l.isEmpty() ? null : l.get(0);
	}

	/** Whether a point lies within a sign point's own distance (metres) of it. */
	static boolean inRange(Map<String, Object> place, double lat, double lng) {
		double d = distance(lat, lng, MainApi.number(place.get("latitude")), MainApi.number(place.get("longitude")));
		return d <= MainApi.number(place.get("distance"));
	}

	/** Great-circle distance in metres. */
	static double distance(double lat1, double lng1, double lat2, double lng2) {
		double a = Math.toRadians(lat1), b = Math.toRadians(lat2);
		double h = Math.pow(Math.sin((b - a) / 2), 2)
				+ Math.cos(a) * Math.cos(b) * Math.pow(Math.sin(Math.toRadians(lng2 - lng1) / 2), 2);
		return 2 * 6371008.8 * Math.asin(Math.min(1, Math.sqrt(h)));
	}

	static Map<String, Object> schedule(String id) throws Refused {
		Map<String, Object> s = Store.get("schedules", "scheduleId", id);
		if (s == null) {
			throw new Refused("日程不存在");
		}
		return s;
	}

	static Object saveSchedule(Req r, boolean update) throws Refused {
		Map<String, Object> s = Store.GSON.fromJson(r.param("scheduleJson"),
				new TypeToken<LinkedHashMap<String, Object>>() {}.getType());
		if (Store.str(s.get("content")).isEmpty()) {
			return LoginApi.result(false, "日程内容不能为空", "");
		}
		if (update) {
			schedule(Store.str(s.get("scheduleId")));
		} else {
			s.remove("scheduleId");
			s.put("createUserId", r.userId());
			s.put("createUserName", r.user.get("userName"));
			s.put("compId", r.user.get("compId"));
			s.put("createTime", Store.now());
			s.put("state", 0);
		}
		// kept as a datetime column keeps it: to the second (the app sends minutes, or a day when all-day)
		for (String k : new String[] {"startTime", "endTime"}) {
			String t = Store.str(s.get(k));
			try {
				java.util.Date d = new java.text.SimpleDateFormat(t.contains(":") ? "yyyy-M-d H:m" : "yyyy-M-d").parse(t);
				s.put(k, new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(d));
			} catch (java.text.ParseException e) {
				// kept as sent
			}
		}
		// compared as times (both now written yyyy-MM-dd HH:mm:ss), not as the "2024-5-1 9:00" the app sends
		if (Store.str(s.get("endTime")).compareTo(Store.str(s.get("startTime"))) < 0) {
			return LoginApi.result(false, "结束时间不能早于开始时间", "");
		}
		String start = Store.str(s.get("startTime"));
		s.put("timeKey", start.length() >= 10 ? start.substring(0, 10) : start);
		Map<String, Object> type = Store.get("scheduleTypes", "scheduleTypeId", s.get("scheduleTypeId"));
		if (type != null) {
			s.put("scheduleTypeName", type.get("scheduleTypeName"));
			s.put("scheduleTypecolor", type.get("color"));
		}
		Map<String, Object> remind = Store.get("scheduleReminds", "remindId", s.get("remindId"));
		s.put("remindText", remind == null ? "" : remind.get("key"));
		if (!Store.str(s.get("mp3path")).isEmpty()) {
			s.put("contentAttach", s.get("mp3path"));
		}
		List<String> names = new ArrayList<String>();
		for (String id : Store.str(s.get("scheduleUserStr")).split(",")) {
			Map<String, Object> u = Store.get("users", "userId", id);
			if (u != null) {
				names.add(Store.str(u.get("userName")));
			}
		}
		s.put("scheduleUserNameStr", String.join(",", names));
		s.put("relationName", relationName(Store.str(s.get("relationType")), s.get("relationId")));
		Store.save("schedules", "scheduleId", s);
		return LoginApi.result(true, update ? "修改成功" : "保存成功", "");
	}

	/** Name of what a schedule or sign-in relates to: 1 customer, 2 contact, 3 opportunity. */
	static String relationName(String type, Object id) {
		Map<String, Object> x = null;
		String field = "";
		if ("1".equals(type)) {
			x = Store.get("customers", "custId", id);
			field = "custName";
		} else if ("2".equals(type)) {
			x = Store.get("contacts", "contactId", id);
			field = "realName";
		} else if ("3".equals(type)) {
			x = Store.get("chances", "chanceId", id);
			field = "chanceName";
		}
		return x == null ? "" : Store.str(x.get(field));
	}

	/** The schedules a user created or was asked to join, latest start first. */
	static List<Map<String, Object>> schedulesOf(String userId) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> s : Store.list("schedules")) {
			if (userId.equals(Store.str(s.get("createUserId"))) || joined(s, userId)) {
				out.add(s);
			}
		}
		Collections.sort(out, new Comparator<Map<String, Object>>() {
			@Override
			public int compare(Map<String, Object> a, Map<String, Object> b) {
				return Store.str(b.get("startTime")).compareTo(Store.str(a.get("startTime")));
			}
		});
		return out;
	}

	static boolean joined(Map<String, Object> s, String userId) {
		for (String id : Store.str(s.get("scheduleUserStr")).split(",")) {
			if (id.trim().equals(userId)) {
				return true;
			}
		}
		return false;
	}

	/** {records, remindCount, joinCount}: mine (created) or the ones I joined, a page of 10 (page 0 = the first). */
	static Map<String, Object> scheduleLists(Req r, boolean created) {
		List<Map<String, Object>> mine = new ArrayList<Map<String, Object>>(), joined = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> s : schedulesOf(r.userId())) {
			(r.userId().equals(Store.str(s.get("createUserId"))) ? mine : joined).add(s);
		}
		String page = r.param("pageNo");
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("records", Store.page(created ? mine : joined, "0".equals(page) ? "1" : page, "10"));
		m.put("remindCount", mine.size());
		m.put("joinCount", joined.size());
		return m;
	}
}
