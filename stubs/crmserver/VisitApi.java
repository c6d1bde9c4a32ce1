// Stand-in for the app's backend (which cannot be had here): customer visit endpoints of the local replacement server.
package crmserver;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Collection: visitrecords (visitrecordId, userId, custId, compId, createTime, signto, tolocation, tolatitude,
 * tolongitude, signout, outlocation, outlatitude, outlongitude). A visit is open from arrival (signto) to
 * departure (signout). A visit plan is a schedule of the caller's tied to a customer (relationType 1) on its day;
 * it counts as visited once the caller arrived at that customer that day.
 */
public class VisitApi implements Module {

	@Override
	public void register() {
		// the visit of a customer the caller has open (data "" when none)
		Routes.post("visitrecord/visitEntry.do", r -> {
			Map<String, Object> v = open(r);
			return LoginApi.result(true, "", v == null ? "" : Store.GSON.toJson(v));
		});
		Routes.post("visitrecord/signto.do", r -> {
			if (open(r) != null) {
				return LoginApi.result(false, "您已到达该客户, 请先签退", "");
			}
			Map<String, Object> v = r.record();
			v.put("userId", r.userId());
			v.put("signto", Store.now());
			for (String k : new String[] {"signout", "outlocation", "outlatitude", "outlongitude"}) {
				v.put(k, "");
			}
			return LoginApi.result(true, "到达成功", Store.GSON.toJson(Store.save("visitrecords", "visitrecordId", v)));
		});
		Routes.post("visitrecord/signout.do", r -> {
			Map<String, Object> v = Store.get("visitrecords", "visitrecordId", r.param("visitrecordId"));
			if (v == null || !Store.str(v.get("signout")).isEmpty()) {
				return LoginApi.result(false, "没有未完成的拜访", "");
			}
			v.put("signout", Store.now());
			v.put("outlocation", r.param("outlocation"));
			v.put("outlatitude", r.param("outlatitude"));
			v.put("outlongitude", r.param("outlongitude"));
			return LoginApi.result(true, "离开成功", Store.GSON.toJson(v));
		});
		// days with plans: around a day (dateString yyyy-MM-dd, with the server clock) or of a month (yyyy-MM)
		Routes.post("visitplan/afterMonthlist.do", r -> {
			Map<String, Object> m = planDays(r, r.param("dateString").length() >= 7 ? r.param("dateString").substring(0, 7) : "");
			m.put("SERVER_TIME", String.valueOf(System.currentTimeMillis()));
			return m;
		});
		Routes.post("visitplan/afterlist.do", r -> planDays(r, r.param("dateString")));
		Routes.post("visitplan/visitplanlist.do", r -> {
			List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> s : plans(r)) {
				if (!Store.str(s.get("startTime")).startsWith(r.param("visitplanDate"))) {
					continue;
				}
				Map<String, Object> c = Store.get("customers", "custId", s.get("relationId"));
				if (c == null) {
					continue;
				}
				Map<String, Object> cust = new LinkedHashMap<String, Object>();
				for (String k : new String[] {"compId", "custAddr", "custId", "custName", "custPhone", "custScale", "custType",
						"promoting", "latitude", "longitude", "pinyin", "userId", "favoriteFlag"}) {
					cust.put(k, Store.str(c.get(k)));
				}
				Map<String, Object> visited = null;
				for (Map<String, Object> v : Store.where("visitrecords", "custId", c.get("custId"))) {
					if (r.userId().equals(Store.str(v.get("userId"))) && Store.str(v.get("signto")).startsWith(r.param("visitplanDate"))) {
						visited = v;
					}
				}
				Map<String, Object> m = new LinkedHashMap<String, Object>();
				m.put("visitplanId", s.get("scheduleId"));
				m.put("state", visited == null ? "0" : "1");
				m.put("visitRecordId", visited == null ? "" : Store.str(visited.get("visitrecordId")));
				m.put("customer", Store.GSON.toJson(cust));
				out.add(m);
			}
			return out;
		});
		// visit rankings: type 1 today, 2 this week, 3 this month; of a department (and those below it) or the company
		Routes.post("visitrecord/visitRecordOrder.do", r -> ranking(r));
		Routes.post("visitrecord/visitRecordOrderByDepart.do", r -> ranking(r));
	}

	private static List<Map<String, Object>> plans(Req r) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> s : Store.where("schedules", "createUserId", r.userId())) {
			if ("1".equals(Store.str(s.get("relationType")))) {
				out.add(s);
			}
		}
		return out;
	}

	/** {yyyy-MM-dd: number of plans} for the days starting with prefix. */
	private static Map<String, Object> planDays(Req r, String prefix) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (Map<String, Object> s : plans(r)) {
			String day = Store.str(s.get("startTime"));
			if (day.length() >= 10 && day.startsWith(prefix)) {
				day = day.substring(0, 10);
				m.put(day, m.containsKey(day) ? (Integer) m.get(day) + 1 : 1);
			}
		}
		return m;
	}

	private static Map<String, Object> open(Req r) {
		for (Map<String, Object> v : Store.where("visitrecords", "custId", r.param("custId"))) {
			if (r.userId().equals(Store.str(v.get("userId"))) && Store.str(v.get("signout")).isEmpty()) {
				return v;
			}
		}
		return null;
	}

	private static List<Map<String, Object>> ranking(Req r) {
		String type = r.param("type");
		List<Map<String, Object>> visits = MainApi.since(r, "visitrecords",
				"1".equals(type) ? Calendar.DAY_OF_MONTH : "2".equals(type) ? Calendar.WEEK_OF_YEAR : Calendar.MONTH);
		List<String> below = FieldApi.ids(FieldApi.below(r));
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> u : MainApi.users(r)) {
			if (!r.param("departId").isEmpty() && !inDepart(Store.str(u.get("departId")), r.param("departId"))) {
				continue;
			}
			int num = 0;
			for (Map<String, Object> v : visits) {
				num += Store.str(u.get("userId")).equals(Store.str(v.get("userId"))) ? 1 : 0;
			}
			Map<String, Object> m = new LinkedHashMap<String, Object>();
			m.put("userId", u.get("userId"));
			m.put("userName", u.get("userName"));
			m.put("isChild", below.contains(Store.str(u.get("userId"))));
			m.put("num", String.valueOf(num));
			m.put("minPhoto", Store.str(u.get("minPhoto")));
			int i = 0;
			while (i < out.size() && Integer.parseInt(Store.str(out.get(i).get("num"))) >= num) {
				i++;
			}
			out.add(i, m);
		}
		return out;
	}

	private static boolean inDepart(String departId, String root) {
		Map<String, Object> d = Store.get("departs", "departId", departId);
		for (int i = 0; d != null && i < 20; i++) {
			if (root.equals(Store.str(d.get("departId")))) {
				return true;
			}
			d = Store.get("departs", "departId", d.get("parentId"));
		}
		return false;
	}
}
