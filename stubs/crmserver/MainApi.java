// Stand-in for the app's backend (which cannot be had here): users, departments, menus, version
// check, start images and the main tabs' counts of the local replacement server (stubs/crmserver).
package crmserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Endpoints of LoadingDataActivity, the user and department lists and the main tabs' first screens. */
public class MainApi implements Module {

	@Override
	public void register() {
		Routes.post("user/list.do", r -> r.param("departId").isEmpty() ? users(r) : withoutPasswords(Store.where("users", "departId", r.param("departId"))));
		Routes.post("user/addresslist.do", r -> users(r));
		Routes.post("user/userupdatelist.do", r -> users(r));
		Routes.post("user/user_list.do", r -> withoutPasswords(Store.where("users", "departId", r.param("departId"))));
		// the rows show each user's superior and subordinate count
		Routes.post("user/setparentlist.do", r -> Store.page(SettingsApi.friends(r), r.param("pageNo"), "10"));
		Routes.post("user/menuList.do", r -> {
			List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> m : Store.where("menus", "compId", r.user.get("compId"))) {
				Map<String, Object> c = new LinkedHashMap<String, Object>();
				c.put("menuId", m.get("menuId"));
				c.put("menuName", m.get("menuName"));
				c.put("open", m.get("open"));
				out.add(c);
			}
			return out;
		});
		Routes.post("depart/list.do", r -> {
			List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> d : Store.where("departs", "compId", r.user.get("compId"))) {
				Map<String, Object> c = new LinkedHashMap<String, Object>();
				c.put("compId", d.get("compId"));
				c.put("id", d.get("departId"));
				c.put("name", d.get("departName"));
				c.put("num", String.valueOf(Store.where("users", "departId", d.get("departId")).size()));
				c.put("pinyin", d.get("departName"));
				c.put("levelcode", levelCode(d));
				out.add(c);
			}
			return out;
		});
		Routes.open("appVersion/update.do", r -> {
			Map<String, Object> latest = null;
			for (Map<String, Object> v : Store.where("appVersions", "channel", "android")) {
				latest = v;
			}
			if (latest != null && number(latest.get("version")) > number(r.param("version"))) {
				return LoginApi.result(true, "", Store.GSON.toJson(latest));
			}
			Map<String, Object> current = new LinkedHashMap<String, Object>();
			current.put("version", latest == null ? r.param("version") : latest.get("version"));
			return LoginApi.result(false, "", Store.GSON.toJson(current));
		});
		Routes.open("phoneIndexImg/getOneImg.do", r -> {
			List<Map<String, Object>> l = Store.where("indexImages", "type", r.param("type"));
			return l.isEmpty() ? "" : l.get(l.size() - 1);
		});
		Routes.open("phoneIndexImg/imgList.do", r -> Store.where("indexImages", "type", r.param("type")));
		Routes.post("customerManage/searchCrm.do", r -> {
			Map<String, Object> m = new LinkedHashMap<String, Object>();
			List<Map<String, Object>> today = since(r, "orders", Calendar.DAY_OF_MONTH);
			List<Map<String, Object>> month = since(r, "orders", Calendar.MONTH);
			m.put("todayOrderCount", String.valueOf(today.size()));
			m.put("todayOrderSum", String.valueOf(sum(today, "totalMoney")));
			m.put("thisMonthOrderCount", String.valueOf(month.size()));
			m.put("thisMonthOrderSum", String.valueOf(sum(month, "totalMoney")));
			m.put("visitplanCount", String.valueOf(since(r, "visitplans", Calendar.DAY_OF_MONTH).size()));
			m.put("workCount", since(r, "schedules", Calendar.DAY_OF_MONTH).size());
			return m;
		});
		Routes.post("report/index.do", r -> {
			Map<String, Object> m = new LinkedHashMap<String, Object>();
			m.put("workCount", since(r, "schedules", Calendar.DAY_OF_MONTH).size());
			m.put("orderStatic", sums(r, "orders", "totalMoney"));
			m.put("chanceStatic", sums(r, "chances", "chanceMoney"));
			m.put("proceedsStatic", sums(r, "proceedsrecords", "proceedsMoney"));
			Map<String, Object> visits = sums(r, "visitrecords", null);
			m.put("visitStatic", visits);
			Map<String, Object> cust = sums(r, "customers", null);
			cust.put("allsum", mine(r, "customers").size());
			m.put("custStatic", cust);
			Map<String, Object> reports = sums(r, "workreports", null);
			reports.put("allsum", mine(r, "workreports").size());
			m.put("workReportStatic", reports);
			Map<String, Object> signs = sums(r, "attendsigns", null);
			signs.put("allsum", mine(r, "attendsigns").size());
			signs.put("dayUserNum", authors(since(r, "attendsigns", Calendar.DAY_OF_MONTH)));
			signs.put("weekUserNum", authors(since(r, "attendsigns", Calendar.WEEK_OF_YEAR)));
			signs.put("monthUserNum", authors(since(r, "attendsigns", Calendar.MONTH)));
			m.put("attendsignStatic", signs);
			int staff = users(r).size();
			Map<String, Object> submitted = new LinkedHashMap<String, Object>();
			int week = authors(since(r, "workreports", Calendar.WEEK_OF_YEAR));
			Calendar yesterday = Calendar.getInstance();
			yesterday.add(Calendar.DAY_OF_MONTH, -1);
			String lastDay = new SimpleDateFormat("yyyy-MM-dd").format(yesterday.getTime());
			List<Map<String, Object>> lastDayReports = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> w : mine(r, "workreports")) {
				if (Store.str(w.get("createTime")).startsWith(lastDay)) {
					lastDayReports.add(w);
				}
			}
			int day = authors(lastDayReports);
			int month = authors(since(r, "workreports", Calendar.MONTH));
			submitted.put("weeekSummitNum", week);
			submitted.put("weekNosummitNum", staff - week);
			submitted.put("lastdaySummitNum", day);
			submitted.put("lastdayNosummitNum", staff - day);
			submitted.put("monthSummitNum", month);
			submitted.put("monthNosummitNum", staff - month);
			m.put("newWorkReportStatic", submitted);
			return m;
		});
	}

	/** The users of the caller's company (without their passwords). */
	static List<Map<String, Object>> users(Req r) {
		return withoutPasswords(Store.where("users", "compId", r.user.get("compId")));
	}

	static List<Map<String, Object>> withoutPasswords(List<Map<String, Object>> users) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> u : users) {
			Map<String, Object> c = new LinkedHashMap<String, Object>(u);
			c.remove("userPwd");
			out.add(c);
		}
		return out;
	}

	static String levelCode(Map<String, Object> d) {
		Map<String, Object> p = Store.get("departs", "departId", d.get("parentId"));
		return (p == null ? "" : levelCode(p) + "-") + Store.str(d.get("departId"));
	}

	static double number(Object v) {
		try {
			return Double.parseDouble(Store.str(v));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * The records of a collection that the caller's company holds (field compId, or the company of
	 * the user in createUserId/userId when the record has no compId).
	 */
	static List<Map<String, Object>> mine(Req r, String coll) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		String comp = Store.str(r.user.get("compId"));
		for (Map<String, Object> x : Store.list(coll)) {
			Object c = x.get("compId");
			if (c == null) {
				Object uid = x.containsKey("createUserId") ? x.get("createUserId") : x.get("userId");
				Map<String, Object> u = Store.get("users", "userId", uid);
				c = u == null ? null : u.get("compId");
			}
			if (comp.equals(Store.str(c))) {
				out.add(x);
			}
		}
		return out;
	}

	/** The caller's company records whose createTime falls in the current day, week or month. */
	static List<Map<String, Object>> since(Req r, String coll, int field) {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		if (field == Calendar.MONTH) {
			c.set(Calendar.DAY_OF_MONTH, 1);
		} else if (field == Calendar.WEEK_OF_YEAR) {
			c.set(Calendar.DAY_OF_WEEK, c.getFirstDayOfWeek());
		}
		String from = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(c.getTime());
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> x : mine(r, coll)) {
			if (Store.str(x.get("createTime")).compareTo(from) >= 0) {
				out.add(x);
			}
		}
		return out;
	}

	static double sum(List<Map<String, Object>> l, String field) {
		double s = 0;
		for (Map<String, Object> x : l) {
			s += number(x.get(field));
		}
		return s;
	}

	/** How many different users wrote the records (userId, or createUserId). */
	static int authors(List<Map<String, Object>> l) {
		java.util.Set<String> ids = new java.util.HashSet<String>();
		for (Map<String, Object> x : l) {
			ids.add(Store.str(x.containsKey("userId") ? x.get("userId") : x.get("createUserId")));
		}
		return ids.size();
	}

	/** daysum/weeksum/monthsum and, with an amount field, dayamount/weekamount/monthamount. */
	static Map<String, Object> sums(Req r, String coll, String amount) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		String[] names = { "day", "week", "month" };
		int[] fields = { Calendar.DAY_OF_MONTH, Calendar.WEEK_OF_YEAR, Calendar.MONTH };
		for (int i = 0; i < 3; i++) {
			List<Map<String, Object>> l = since(r, coll, fields[i]);
			m.put(names[i] + "sum", l.size());
			if (amount != null) {
				m.put(names[i] + "amount", sum(l, amount));
			}
		}
		return m;
	}
}
