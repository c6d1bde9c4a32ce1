// Stand-in for the app's backend (which cannot be had here): work reports (工作报告) of the local
// replacement server. A submitted report also appears in the work circle as a dynamic of type 8.
package crmserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.reflect.TypeToken;

public class WorkReportApi implements Module {

	interface Filter {
		boolean take(Map<String, Object> w);
	}

	static final String[] NAMES = { "", "日报", "周报", "月报" };

	@Override
	public void register() {
		// the report periods around now (previous, current, next) and whether I already wrote one
		Routes.post("workreport/getdaylist.do", r -> {
			int type = Integer.parseInt(r.param("workType"));
			List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
			for (int i = -1; i <= 1; i++) {
				String[] p = period(type, i);
				Map<String, Object> m = new LinkedHashMap<String, Object>();
				m.put("dateStr", p[0]);
				m.put("startTime", p[1]);
				m.put("endTime", p[2]);
				m.put("isExists", exists(r.userId(), type, p[1], p[2]) ? 1 : 0);
				out.add(m);
			}
			return out;
		});
		Routes.post("workreport/isExists.do", r -> {
			Map<String, Object> m = new LinkedHashMap<String, Object>();
			m.put("isExists", exists(r.userId(), Integer.parseInt(r.param("type")), r.param("startTime"), r.param("endTime")) ? 1 : 0);
			return m;
		});
		Routes.post("workreport/workReportFormField.do", r -> {
			List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> f : MainApi.mine(r, "workReportFields")) {
				if (r.param("type").equals(Store.str(f.get("workType")))) {
					out.add(f);
				}
			}
			return out;
		});
		Routes.post("workreport/save.do", r -> save(r, "1"));
		Routes.post("workreport/tempsave.do", r -> save(r, "0"));
		Routes.post("workreport/delTempWorkReport.do", r -> {
			Map<String, Object> w = Store.get("workreports", "workId", r.param("workId"));
			if (w == null || !"0".equals(Store.str(w.get("status")))) {
				return LoginApi.result(false, "草稿不存在", "");
			}
			Store.delete("workreports", "workId", r.param("workId"));
			return LoginApi.result(true, "删除成功", "");
		});
		Routes.post("workreport/templist.do", r -> page(r, w -> mine(r, w) && "0".equals(Store.str(w.get("status")))));
		// the statistics drill-down: reports of one kind handed in between startDate and endDate by the user (and those below)
		Routes.post("workreport/workReportNumList.do", r -> {
			final List<String> who = new ArrayList<String>();
			for (Map<String, Object> u : StatisticsApi.people(r)) {
				who.add(Store.str(u.get("userId")));
			}
			return page(r, w -> who.contains(Store.str(w.get("userId"))) && "1".equals(Store.str(w.get("status")))
					&& r.param("type").equals(Store.str(w.get("workType")))
					&& Store.str(w.get("startTime")).compareTo(r.param("startDate")) >= 0
					&& Store.str(w.get("startTime")).substring(0, Math.min(10, Store.str(w.get("startTime")).length())).compareTo(r.param("endDate")) <= 0);
		});
		Routes.post("workreport/list.do", r -> {
			Map<String, Object> out = page(r, w -> mine(r, w) && "1".equals(Store.str(w.get("status")))
					&& r.param("workType").equals(Store.str(w.get("workType"))));
			int temp = 0;
			for (Map<String, Object> w : Store.where("workreports", "userId", r.userId())) {
				if ("0".equals(Store.str(w.get("status")))) {
					temp++;
				}
			}
			out.put("tempCount", temp);
			return out;
		});
		// the search: reports of the user asked for (mine, or a subordinate's) in a month, quarter, half or year
		Routes.post("workreport/query.do", r -> page(r, w -> (r.param("userId").isEmpty() ? mine(r, w) : r.param("userId").equals(Store.str(w.get("userId"))))
				&& "1".equals(Store.str(w.get("status")))
				&& inMonth(w, r.param("year"), r.param("queryMonth"))));
		Routes.post("workreport/childlist.do", r -> page(r, w -> child(r, w) && r.param("workType").equals(Store.str(w.get("workType")))));
		// one subordinate's reports
		Routes.post("workreport/subChildList.do", r -> page(r, w -> r.param("userId").equals(Store.str(w.get("userId")))
				&& "1".equals(Store.str(w.get("status"))) && r.param("workType").equals(Store.str(w.get("workType")))
				&& (r.param("dateStr").isEmpty() || r.param("dateStr").equals(Store.str(w.get("dateStr"))))));
		Routes.post("workreport/childQuery.do", r -> page(r, w -> child(r, w) && inMonth(w, r.param("year"), r.param("queryMonth"))));
		Routes.post("workreport/myMarkedWorkReport.do", r -> page(r, w -> toMe(r, w)));
		Routes.post("workreport/toRead.do", r -> remind(r, "0"));
		Routes.post("workreport/hasRead.do", r -> remind(r, "1"));
		Routes.post("workreport/view.do", r -> {
			Map<String, Object> w = Store.get("workreports", "workId", r.param("workId"));
			if (w == null) {
				throw new Refused("工作报告不存在");
			}
			return view(w);
		});
		Routes.post("workreport/submmtMark.do", r -> {
			Map<String, Object> w = Store.get("workreports", "workId", r.param("workId"));
			if (w == null || !"1".equals(Store.str(w.get("status")))) {
				return LoginApi.result(false, "工作报告不存在", "");
			}
			if (!r.userId().equals(Store.str(w.get("marker")))) {
				return LoginApi.result(false, "只有批阅人可以点评", "");
			}
			w.put("mark", r.param("mark"));
			w.put("markContent", Store.GSON.toJson(DynamicApi.segments(r, r.param("markContent"))));
			w.put("markTime", Store.now());
			w.put("read", "1");
			Map<String, Object> d = Store.get("dynamics", "dynId", w.get("dynId"));
			if (d != null) {
				d.put("markerInfo", markerInfo(w));
			}
			return LoginApi.result(true, "点评成功", "");
		});
	}

	/** Saves (status "1") or keeps as a draft (status "0") the report in workReportJson. */
	static Map<String, Object> save(Req r, String status) {
		Map<String, Object> json = DynamicApi.json(r.param("workReportJson"));
		if ("1".equals(status) && Store.str(json.get("marker")).isEmpty()) {
			return LoginApi.result(false, "批阅人不能为空", "");
		}
		Map<String, Object> w = Store.get("workreports", "workId", r.param("workId"));
		if (w != null && !"0".equals(Store.str(w.get("status")))) {
			return LoginApi.result(false, "已提交的工作报告不能修改", "");
		}
		if (w == null) {
			w = new LinkedHashMap<String, Object>();
		}
		w.put("userId", r.userId());
		w.put("compId", r.user.get("compId"));
		w.put("channel", r.param("channel"));
		w.put("createTime", Store.now());
		for (String k : new String[] { "workType", "startTime", "endTime", "content", "location", "longitude", "latitude",
				"voicePath", "voiceSize", "voiceDuration", "marker", "ccUserIds", "imageString", "thumbImg", "ccDepartIds" }) {
			w.put(k, Store.str(json.get(k)));
		}
		w.put("fieldItemJson", json.get("fieldItemJson") == null ? "[]" : Store.GSON.toJson(json.get("fieldItemJson")));
		w.put("dateStr", dateStr(Integer.parseInt(Store.str(w.get("workType"))), Store.str(w.get("startTime"))));
		w.put("status", status);
		w.put("mark", "0");
		w.put("read", "0");
		w = Store.save("workreports", "workId", w);
		if ("1".equals(status)) {
			Map<String, Object> d = new LinkedHashMap<String, Object>();
			d.put("compId", r.user.get("compId"));
			d.put("createUser", r.userId());
			d.put("createTime", Store.now());
			d.put("type", 8);
			d.put("state", 1);
			d.put("channel", r.param("channel"));
			Map<String, Object> info = new LinkedHashMap<String, Object>();
			info.put("startTime", w.get("startTime"));
			info.put("endTime", w.get("endTime"));
			info.put("timeDisplay", w.get("dateStr"));
			info.put("workType", Integer.parseInt(Store.str(w.get("workType"))));
			info.put("content", Store.GSON.toJson(DynamicApi.segments(r, Store.str(w.get("content")))));
			Map<String, Object> seg = new LinkedHashMap<String, Object>();
			seg.put("type", 5);
			seg.put("text", "");
			seg.put("workReportInfo", Store.GSON.toJson(info));
			seg.put("dFormFiledList", "[]");
			List<Object> content = new ArrayList<Object>();
			content.add(seg);
			d.put("content", Store.GSON.toJson(content));
			for (String k : new String[] { "location", "longitude", "latitude", "voicePath", "voiceSize", "voiceDuration" }) {
				d.put(k, w.get(k));
			}
			d.put("dynImgs", w.get("imageString"));
			d.put("thumbImg", w.get("thumbImg"));
			String users = Store.str(w.get("marker"));
			if (!Store.str(w.get("ccUserIds")).isEmpty()) {
				users += "," + Store.str(w.get("ccUserIds"));
			}
			d.put("userIds", users);
			d.put("departIds", w.get("ccDepartIds"));
			d.put("refId", w.get("workId"));
			d = Store.save("dynamics", "dynId", d);
			w.put("dynId", d.get("dynId"));
			d.put("markerInfo", markerInfo(w));
		}
		return LoginApi.result(true, "1".equals(status) ? "提交成功" : "已保存到草稿箱", Store.str(w.get("workId")));
	}

	static String markerInfo(Map<String, Object> w) {
		Map<String, Object> marker = Store.get("users", "userId", w.get("marker"));
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("workId", Long.parseLong(Store.str(w.get("workId"))));
		m.put("marker", Long.parseLong(Store.str(w.get("marker"))));
		m.put("workType", Integer.parseInt(Store.str(w.get("workType"))));
		m.put("status", "1".equals(Store.str(w.get("read"))) ? 3 : 2); // as the app reads it: 2 waiting for review, 3 reviewed
		m.put("mark", Integer.parseInt(Store.str(w.get("mark")).isEmpty() ? "0" : Store.str(w.get("mark"))));
		m.put("markerName", marker == null ? "" : Store.str(marker.get("userName")));
		m.put("markerMinPhoto", marker == null ? "" : Store.str(marker.get("minPhoto")));
		m.put("markTime", Store.str(w.get("markTime")));
		m.put("markContent", Store.str(w.get("markContent")));
		return Store.GSON.toJson(m);
	}

	static boolean mine(Req r, Map<String, Object> w) {
		return r.userId().equals(Store.str(w.get("userId")));
	}

	/** A report of one of the caller's subordinates (users whose parentId is the caller). */
	static boolean child(Req r, Map<String, Object> w) {
		Map<String, Object> u = Store.get("users", "userId", w.get("userId"));
		return u != null && r.userId().equals(Store.str(u.get("parentId"))) && "1".equals(Store.str(w.get("status")));
	}

	static boolean toMe(Req r, Map<String, Object> w) {
		return "1".equals(Store.str(w.get("status"))) && (r.userId().equals(Store.str(w.get("marker")))
				|| AfficheApi.listed(w.get("ccUserIds"), r.userId()) || AfficheApi.listed(w.get("ccDepartIds"), r.user.get("departId")));
	}

	/** month: 1-12, or a period of the year picker (DateRangeType 13 the year, 14/15 its halves, 16-19 its quarters). */
	static boolean inMonth(Map<String, Object> w, String year, String month) {
		int m = (int) MainApi.number(month);
		int[][] periods = { { 1, 12 }, { 1, 6 }, { 7, 12 }, { 1, 3 }, { 4, 6 }, { 7, 9 }, { 10, 12 } };
		int[] p = m >= 13 && m <= 19 ? periods[m - 13] : new int[] { m, m };
		String start = Store.str(w.get("startTime"));
		if (!start.startsWith(year + "-") || start.length() < 7) {
			return false;
		}
		int sm = Integer.parseInt(start.substring(5, 7));
		return sm >= p[0] && sm <= p[1];
	}

	static boolean exists(String userId, int type, String start, String end) {
		for (Map<String, Object> w : Store.where("workreports", "userId", userId)) {
			if ("1".equals(Store.str(w.get("status"))) && String.valueOf(type).equals(Store.str(w.get("workType")))
					&& start.equals(Store.str(w.get("startTime")))) {
				return true;
			}
		}
		return false;
	}

	static Map<String, Object> page(Req r, Filter f) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> w : Store.list("workreports")) {
			if (f.take(w)) {
				list.add(0, row(w));
			}
		}
		Map<String, Object> out = new LinkedHashMap<String, Object>();
		out.put("totalCount", list.size());
		out.put("records", Store.page(list, r.param("pageNo"), "10"));
		return out;
	}

	/** The reports waiting for my comment (mark "0") or already commented (mark "1"), with both counts. */
	static Map<String, Object> remind(Req r, String mark) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		int toRead = 0;
		int hasRead = 0;
		for (Map<String, Object> w : Store.where("workreports", "marker", r.userId())) {
			if (!"1".equals(Store.str(w.get("status")))) {
				continue;
			}
			boolean done = "1".equals(Store.str(w.get("read")));
			if (done) {
				hasRead++;
			} else {
				toRead++;
			}
			if (mark.equals(done ? "1" : "0")) {
				Map<String, Object> m = row(w);
				m.put("state", done ? "1" : "0");
				m.put("workId", Store.str(w.get("workId")));
				m.put("workType", Store.str(w.get("workType")));
				list.add(0, m);
			}
		}
		Map<String, Object> out = new LinkedHashMap<String, Object>();
		out.put("records", Store.GSON.toJson(Store.page(list, r.param("pageNo"), "10")));
		out.put("hasReadCount", hasRead);
		out.put("toReadCount", toRead);
		return out;
	}

	static Map<String, Object> row(Map<String, Object> w) {
		Map<String, Object> u = Store.get("users", "userId", w.get("userId"));
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("workId", Long.parseLong(Store.str(w.get("workId"))));
		m.put("workType", Integer.parseInt(Store.str(w.get("workType"))));
		m.put("userName", u == null ? "" : Store.str(u.get("userName")));
		m.put("minPhoto", u == null ? "" : Store.str(u.get("minPhoto")));
		m.put("dateStr", Store.str(w.get("dateStr")));
		m.put("createTime", Store.str(w.get("createTime")));
		m.put("startTime", Store.str(w.get("startTime")));
		m.put("endTime", Store.str(w.get("endTime")));
		m.put("status", Store.str(w.get("status")));
		m.put("dynId", Store.str(w.get("dynId")));
		return m;
	}

	static Map<String, Object> view(Map<String, Object> w) {
		Map<String, Object> m = new LinkedHashMap<String, Object>(w);
		Map<String, Object> u = Store.get("users", "userId", w.get("userId"));
		Map<String, Object> marker = Store.get("users", "userId", w.get("marker"));
		m.put("userId", Long.parseLong(Store.str(w.get("userId"))));
		m.put("workType", Integer.parseInt(Store.str(w.get("workType"))));
		m.put("mark", Integer.parseInt(Store.str(w.get("mark")).isEmpty() ? "0" : Store.str(w.get("mark"))));
		m.put("longitude", MainApi.number(w.get("longitude")));
		m.put("latitude", MainApi.number(w.get("latitude")));
		m.put("minPhoto", u == null ? "" : Store.str(u.get("minPhoto")));
		m.put("markerName", marker == null ? "" : Store.str(marker.get("userName")));
		m.put("fieldItemJson", Store.GSON.fromJson(Store.str(w.get("fieldItemJson")).isEmpty() ? "[]" : Store.str(w.get("fieldItemJson")),
				new TypeToken<List<Object>>() {}.getType()));
		m.remove("week");
		return m;
	}

	static String dateStr(int type, String start) {
		return start.length() >= 10 ? start.substring(0, 10) + " " + NAMES[Math.max(0, Math.min(3, type))] : start;
	}

	/** The period (dateStr, start, end) of a day, week or month, offset by n periods from now. */
	static String[] period(int type, int n) {
		SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
		Calendar c = Calendar.getInstance();
		Calendar e;
		if (type == 2) {
			c.setFirstDayOfWeek(Calendar.MONDAY);
			c.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
			c.add(Calendar.WEEK_OF_YEAR, n);
			e = (Calendar) c.clone();
			e.add(Calendar.DAY_OF_MONTH, 6);
			return new String[] { day.format(c.getTime()) + "至" + day.format(e.getTime()), day.format(c.getTime()) + " 00:00:00",
					day.format(e.getTime()) + " 23:59:59" };
		} else if (type == 3) {
			c.set(Calendar.DAY_OF_MONTH, 1);
			c.add(Calendar.MONTH, n);
			e = (Calendar) c.clone();
			e.set(Calendar.DAY_OF_MONTH, c.getActualMaximum(Calendar.DAY_OF_MONTH));
			return new String[] { new SimpleDateFormat("yyyy年MM月").format(c.getTime()), day.format(c.getTime()) + " 00:00:00",
					day.format(e.getTime()) + " 23:59:59" };
		}
		c.add(Calendar.DAY_OF_MONTH, n);
		return new String[] { day.format(c.getTime()), day.format(c.getTime()) + " 00:00:00", day.format(c.getTime()) + " 23:59:59" };
	}
}
