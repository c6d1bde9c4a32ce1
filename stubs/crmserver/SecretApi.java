// Stand-in for the app's backend (which cannot be had here): secret orders (组织密令) of the local
// replacement server.
package crmserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.google.gson.reflect.TypeToken;

public class SecretApi implements Module {

	@Override
	public void register() {
		Routes.post("secretorder/myJoinSecretorList.do", r -> {
			List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> u : Store.where("secretorderUsers", "userId", r.userId())) {
				Map<String, Object> o = Store.get("secretorders", "soId", u.get("soId"));
				if (o != null) {
					out.add(0, row(o, r.userId()));
				}
			}
			return records(r, out);
		});
		Routes.post("secretorder/myCreateSecretorList.do", r -> {
			List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> o : Store.where("secretorders", "createUserId", r.param("createUserId"))) {
				out.add(0, row(o, r.param("createUserId")));
			}
			return records(r, out);
		});
		Routes.post("secretorder/save.do", r -> {
			Map<String, Object> json = Store.GSON.fromJson(r.param("secretorderJson"),
					new TypeToken<LinkedHashMap<String, Object>>() {}.getType());
			if (json == null || Store.str(json.get("title")).trim().isEmpty()) {
				return LoginApi.result(false, "密令标题不能为空", "");
			}
			Map<String, Object> o = new LinkedHashMap<String, Object>();
			o.put("createUserId", r.param("createUser"));
			o.put("compId", r.user.get("compId"));
			o.put("createTime", Store.now());
			for (String k : new String[] { "title", "content", "endDtae", "startTime", "endTime", "needSign", "fileName",
					"filePath", "fileSize", "voicePath", "mp3path", "voiceDuration", "voiceSize" }) {
				o.put(k, Store.str(json.get(k)));
			}
			// kept as a date-time column: a time picked to the minute is stored with its seconds
			for (String k : new String[] { "endDtae", "startTime", "endTime" }) {
				if (Store.str(o.get(k)).matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}")) {
					o.put(k, o.get(k) + ":00");
				}
			}
			o.put("qcode", "");
			o = Store.save("secretorders", "soId", o);
			// the receivers: the chosen users and the users of the chosen departments
			Set<String> ids = new LinkedHashSet<String>();
			for (String id : Store.str(json.get("userIds")).split(",")) {
				if (!id.isEmpty()) {
					ids.add(id);
				}
			}
			for (String d : Store.str(json.get("departId")).split(",")) {
				for (Map<String, Object> u : Store.where("users", "departId", d)) {
					if (!d.isEmpty()) {
						ids.add(Store.str(u.get("userId")));
					}
				}
			}
			ids.add(r.param("createUser"));
			for (String id : ids) {
				Map<String, Object> u = new LinkedHashMap<String, Object>();
				u.put("soId", o.get("soId"));
				u.put("userId", id);
				u.put("state", id.equals(r.param("createUser")) ? "1" : "0");
				u.put("memo", "");
				// the creator has joined at publishing time
				u.put("createtime", id.equals(r.param("createUser")) ? Store.now() : "");
				u.put("signState", "0");
				u.put("signtime", "");
				u.put("location", "");
				u.put("skimState", "0");
				Store.save("secretorderUsers", "souId", u);
			}
			return LoginApi.result(true, "发布成功", "");
		});
		Routes.post("secretorder/detail.do", r -> {
			Map<String, Object> o = order(r.param("soId"));
			Map<String, Object> me = member(o, r.userId());
			if (me != null) {
				me.put("skimState", "1");
			}
			Map<String, Object> m = row(o, r.userId());
			m.put("starttime", Store.str(o.get("startTime")));
			m.put("endtime", Store.str(o.get("endTime")));
			m.put("txt", Store.str(o.get("content")));
			m.put("signState", me == null ? "0" : Store.str(me.get("signState")));
			List<Map<String, Object>> users = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> u : Store.where("secretorderUsers", "soId", o.get("soId"))) {
				users.add(person(u));
			}
			m.put("userCount", String.valueOf(users.size()));
			m.put("secretorderUserList", users);
			for (String k : new String[] { "fileName", "filePath", "fileSize", "voicePath", "voiceDuration", "voiceSize" }) {
				m.put(k, Store.str(o.get(k)));
			}
			return m;
		});
		Routes.post("secretorder/join.do", r -> {
			Map<String, Object> o = order(r.param("soId"));
			Map<String, Object> me = member(o, r.userId());
			if (me == null) {
				return LoginApi.result(false, "您不在该密令的接收人中", r.param("state"));
			}
			if (!"0".equals(Store.str(me.get("state")))) {
				return LoginApi.result(false, "您已回执过该密令", Store.str(me.get("state")));
			}
			me.put("state", r.param("state"));
			me.put("memo", r.param("memo"));
			me.put("createtime", Store.now());
			return LoginApi.result(true, "1".equals(r.param("state")) ? "已接收" : "已拒绝", r.param("state"));
		});
		Routes.post("secretorder/secretUserList.do", r -> {
			Map<String, Object> o = order(r.param("soId"));
			List<Map<String, Object>> all = Store.where("secretorderUsers", "soId", o.get("soId"));
			int[] n = new int[4];
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> u : all) {
				int state = Integer.parseInt(Store.str(u.get("state")));
				n[state]++;
				boolean signed = "1".equals(Store.str(u.get("signState")));
				if (signed) {
					n[3]++;
				}
				if ("3".equals(r.param("state")) ? signed : String.valueOf(state).equals(r.param("state"))) {
					list.add(person(u));
				}
			}
			Map<String, Object> m = new LinkedHashMap<String, Object>();
			m.put("NOTYET_JOIN_NUM", String.valueOf(n[0]));
			m.put("JOIN_NUM", String.valueOf(n[1]));
			m.put("NOT_JOIN_NUM", String.valueOf(n[2]));
			m.put("SIGN_NUM", String.valueOf(n[3]));
			m.put("userList", list);
			return m;
		});
		Routes.post("secretorder/sign.do", r -> {
			Map<String, Object> o = order(r.param("soId"));
			Map<String, Object> me = member(o, r.userId());
			if (me == null || !"1".equals(Store.str(o.get("needSign")))) {
				return LoginApi.result(false, "该密令无需您签到", "");
			}
			if ("1".equals(Store.str(me.get("signState")))) {
				return LoginApi.result(false, "您已签到", "");
			}
			me.put("signState", "1");
			me.put("signtime", Store.now());
			me.put("location", r.param("location"));
			return LoginApi.result(true, "签到成功", "");
		});
	}

	static Map<String, Object> order(String soId) throws Refused {
		Map<String, Object> o = Store.get("secretorders", "soId", soId);
		if (o == null) {
			throw new Refused("密令不存在");
		}
		return o;
	}

	static Map<String, Object> member(Map<String, Object> o, Object userId) {
		for (Map<String, Object> u : Store.where("secretorderUsers", "soId", o.get("soId"))) {
			if (Store.str(u.get("userId")).equals(Store.str(userId))) {
				return u;
			}
		}
		return null;
	}

	static Map<String, Object> records(Req r, List<Map<String, Object>> list) {
		Map<String, Object> out = new LinkedHashMap<String, Object>();
		out.put("totalCount", list.size());
		out.put("records", Store.page(list, r.param("pageNo"), r.param("pageSize")));
		return out;
	}

	static Map<String, Object> row(Map<String, Object> o, Object userId) {
		Map<String, Object> creator = Store.get("users", "userId", o.get("createUserId"));
		Map<String, Object> me = member(o, userId);
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("soId", Store.str(o.get("soId")));
		m.put("title", Store.str(o.get("title")));
		m.put("enddate", Store.str(o.get("endDtae")));
		m.put("createuser", Store.str(o.get("createUserId")));
		m.put("createtime", Store.str(o.get("createTime")));
		m.put("createuserName", creator == null ? "" : Store.str(creator.get("userName")));
		m.put("createuserMinPhoto", creator == null ? "" : Store.str(creator.get("minPhoto")));
		m.put("skimState", me == null ? "1" : Store.str(me.get("skimState")));
		m.put("qcode", Store.str(o.get("qcode")));
		m.put("joinState", me == null ? "" : Store.str(me.get("state")));
		m.put("needSign", "1".equals(Store.str(o.get("needSign"))) ? "1" : "0");
		return m;
	}

	static Map<String, Object> person(Map<String, Object> u) {
		Map<String, Object> user = Store.get("users", "userId", u.get("userId"));
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("userId", Store.str(u.get("userId")));
		m.put("userName", user == null ? "" : Store.str(user.get("userName")));
		m.put("minPhoto", user == null ? "" : Store.str(user.get("minPhoto")));
		for (String k : new String[] { "state", "signState", "signtime", "createtime", "memo", "location" }) {
			m.put(k, Store.str(u.get(k)));
		}
		return m;
	}
}
