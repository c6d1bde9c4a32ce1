// Stand-in for the app's backend (which cannot be had here): the statistics endpoints of the local replacement
// server. Every figure and drill-down list is taken from the stored records (customers, follow-up dynamics, orders,
// visitrecords, proceedsrecords, chances, chanceRecords, workreports, attendsigns) of the asking user, and of the
// users below him when isContainChild is 1.
package crmserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class StatisticsApi implements Module {

	@Override
	public void register() {
		// the chart pages the WebViews load (GET, no token: the caller is the userId parameter)
		Routes.open("report/customer.do", r -> chart(r, "客户统计", null, "customers:custNumList:新增客户",
				"custRecords:clickOnAndroid:跟进记录"));
		Routes.open("report/order.do", r -> chart(r, "签约统计", "totalMoney", "orders:orderStatic:签约"));
		Routes.open("report/visit.do", r -> chart(r, "拜访统计", null, "visitrecords:visitStatic:拜访"));
		Routes.open("report/proceeds.do", r -> chart(r, "回款统计", "proceedsMoney", "proceedsrecords:proceedsStatic:回款"));
		Routes.open("report/chance.do", r -> chart(r, "商机统计", "chanceMoney", "chances:chanceNumStatic:新增商机",
				"chanceRecords:chanceRecordNumStatic:跟进记录"));
		Routes.open("report/workReport.do", r -> chart(r, "工作报告统计", null, "workreports:clickOnAndroid:工作报告"));
		// the dashboard's work-report chart: reports of one type (reportType 1 day, 2 week, 3 month) from startDate to endDate
		Routes.open("report/workReport_v255.do", r -> chart(r, "工作报告统计", null,
				"workreports?workType=" + r.param("reportType") + "::" + ("2".equals(r.param("reportType")) ? "周报"
						: "3".equals(r.param("reportType")) ? "月报" : "日报")));
		Routes.open("report/attensign.do", r -> chart(r, "签到统计", null, "attendsigns:summitAttendSignStatic:签到",
				"attendsigns:noSummitAttendSignStatic:未签到"));
		Routes.open("report/chance/chanceStageConver.do", r -> chart(r, "商机阶段", "chanceMoney", "chances::商机"));
		Routes.open("report/chance/chanceLostReasonStatic.do", r -> chart(r, "输单原因", "chanceMoney", "chances::商机"));
		// classic reports
		Routes.post("report/order/yearOrderUserStatic.do", r -> yearByUser(r, "orders", "totalMoney"));
		Routes.post("report/proceeds/yearProceedsUserStatic.do", r -> yearByUser(r, "proceedsrecords", "proceedsMoney"));
		Routes.post("report/chance/chanceStageUserStatic.do", r -> {
			List<Map<String, Object>> stages = Store.list("chanceStages");
			List<Map<String, Object>> heads = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> s : stages) {
				Map<String, Object> h = new LinkedHashMap<String, Object>();
				h.put("chance_stage_name", Store.str(s.get("chanceStageName")));
				h.put("percentage", Store.str(s.get("percentage")));
				heads.add(h);
			}
			long[] range = range(r);
			List<Map<String, Object>> users = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> u : people(r)) {
				List<Map<String, Object>> mine = within(owned("chances", u), range);
				List<Object> perStage = new ArrayList<Object>();
				for (Map<String, Object> s : stages) {
					double sum = 0;
					int n = 0;
					for (Map<String, Object> c : mine) {
						if (Store.str(c.get("stage")).equals(Store.str(s.get("chanceStageId")))) {
							sum += MainApi.number(c.get("chanceMoney"));
							n++;
						}
					}
					// [count, amount]: the table shows the first as "N个", the second as "N元"
					perStage.add(new Object[] { n, sum });
				}
				Map<String, Object> row = row(u, mine, "chanceMoney");
				row.put("stageStaticList", perStage);
				users.add(row);
			}
			Map<String, Object> m = new LinkedHashMap<String, Object>();
			m.put("chanceStageList", heads);
			m.put("userList", users);
			return m;
		});
		Routes.post("report/chance/chanceDealDateMonthStatic.do", r -> {
			List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
			String year = r.param("year").isEmpty() ? String.valueOf(Calendar.getInstance().get(Calendar.YEAR)) : r.param("year");
			for (int month = 1; month <= 12; month++) {
				String ym = year + "-" + (month < 10 ? "0" : "") + month;
				int count = 0;
				double amount = 0;
				for (Map<String, Object> c : all(r, "chances")) {
					if (Store.str(c.get("dealDate")).startsWith(ym)) {
						count++;
						amount += MainApi.number(c.get("chanceMoney"));
					}
				}
				Map<String, Object> m = new LinkedHashMap<String, Object>();
				m.put("date", ym);
				m.put("count", count);
				m.put("amount", String.valueOf(amount));
				out.add(m);
			}
			return out;
		});
		Routes.post("report/chance/forecast.do", r -> {
			// per month of the quarter (all year when searchQuarter is empty): open funnel, won, weighted
			String year = r.param("year").isEmpty() ? String.valueOf(Calendar.getInstance().get(Calendar.YEAR)) : r.param("year");
			int q = (int) MainApi.number(r.param("searchQuarter"));
			int first = q >= 1 && q <= 4 ? (q - 1) * 3 + 1 : 1;
			int last = q >= 1 && q <= 4 ? first + 2 : 12;
			List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
			for (int month = first; month <= last; month++) {
				String ym = year + "-" + (month < 10 ? "0" : "") + month;
				double funnel = 0, won = 0, weighted = 0;
				for (Map<String, Object> c : all(r, "chances")) {
					if (!Store.str(c.get("dealDate")).startsWith(ym)) {
						continue;
					}
					double money = MainApi.number(c.get("chanceMoney"));
					double pct = MainApi.number(c.get("overallPercentage"));
					if (pct >= 100) {
						won += money;
					} else if (!Store.str(c.get("closeReason")).isEmpty()) {
						continue;
					} else {
						funnel += money;
						weighted += money * pct / 100;
					}
				}
				Map<String, Object> m = new LinkedHashMap<String, Object>();
				m.put("month", ym);
				m.put("xsld", funnel);
				m.put("yd", won);
				m.put("jsqz", weighted);
				m.put("zyc", won + weighted);
				out.add(m);
			}
			return out;
		});
		Routes.post("report/chance/chanceLostStatic.do", r -> {
			long[] range = range(r);
			List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> u : people(r)) {
				Map<String, Map<String, Object>> byReason = new LinkedHashMap<String, Map<String, Object>>();
				for (Map<String, Object> c : within(owned("chances", u), range)) {
					String reason = Store.str(c.get("closeReason"));
					if (reason.isEmpty()) {
						continue;
					}
					Map<String, Object> m = byReason.get(reason);
					if (m == null) {
						m = new LinkedHashMap<String, Object>();
						m.put("closeReason", reason);
						m.put("closeReasonDisplay", reasonText(reason));
						m.put("amount", 0.0);
						m.put("count", 0);
						m.put("userName", Store.str(u.get("userName")));
						m.put("userId", Store.str(u.get("userId")));
						byReason.put(reason, m);
					}
					m.put("amount", (Double) m.get("amount") + MainApi.number(c.get("chanceMoney")));
					m.put("count", (Integer) m.get("count") + 1);
				}
				out.addAll(byReason.values());
			}
			return out;
		});
		// drill-downs: the records behind a chart count (startDate..endDate, the user and, with isContainChild 1, those below)
		Routes.post("proceedsrecord/proceedsStatic.do", r -> OrderApi.recordPage(r, drill(r, "proceedsrecords")));
		Routes.post("customer/custNumList.do", r -> {
			List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> c : drill(r, "customers")) {
				out.add(CustomerApi.view(c, r));
			}
			return page(r, out, "totalCount");
		});
		Routes.post("dynamic/custRecordlist.do", r -> {
			List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> d : drill(r, "custRecords")) {
				out.add(DynamicApi.dynamic(d, r.userId()));
			}
			return page(r, out, "totalCounts");
		});
		// OrderApi.page turns its list around (it takes the store's order), so it gets the oldest first
		Routes.post("order/orderStatic.do", r -> {
			List<Map<String, Object>> orders = drill(r, "orders");
			java.util.Collections.reverse(orders);
			return OrderApi.page(r, orders, "list");
		});
		Routes.post("chance/chanceNumStatic.do", r -> page(r, BusinessApi.list(drill(r, "chances")), "totalCount"));
		Routes.post("dynamic/chanceRecordNumStatic.do", r -> {
			List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> x : drill(r, "chanceRecords")) {
				// an opportunity's follow-up as the dynamic the list shows
				Map<String, Object> d = new LinkedHashMap<String, Object>();
				d.put("dynId", x.get("recordId"));
				d.put("createUser", x.get("userId"));
				d.put("createTime", x.get("createTime"));
				d.put("content", Store.GSON.toJson(DynamicApi.segments(r, Store.str(BusinessApi.record(x).get("dynContent")))));
				d.put("state", 1);
				d.put("type", 1);
				out.add(DynamicApi.dynamic(d, r.userId()));
			}
			return page(r, out, "totalCounts");
		});
		Routes.post("attendsign/summitAttendSignStatic.do", r -> page(r, drill(r, "attendsigns"), "totalCount"));
		// visits: per customer visited, then that customer's visits by the user
		Routes.post("customer/visitNumList.do", r -> {
			Map<String, Map<String, Object>> byCust = new LinkedHashMap<String, Map<String, Object>>();
			for (Map<String, Object> v : drill(r, "visitrecords")) {
				String key = Store.str(v.get("custId")) + "/" + owner(v);
				Map<String, Object> m = byCust.get(key);
				if (m == null) {
					Map<String, Object> c = Store.get("customers", "custId", v.get("custId"));
					Map<String, Object> u = Store.get("users", "userId", owner(v));
					m = new LinkedHashMap<String, Object>();
					m.put("custId", Store.str(v.get("custId")));
					m.put("custName", c == null ? "" : Store.str(c.get("custName")));
					m.put("custAddr", c == null ? "" : Store.str(c.get("custAddr")));
					m.put("userId", owner(v));
					m.put("userName", u == null ? "" : Store.str(u.get("userName")));
					m.put("visitNum", 0);
					m.put("startDate", r.param("startDate"));
					m.put("endDate", r.param("endDate"));
					byCust.put(key, m);
				}
				m.put("visitNum", (Integer) m.get("visitNum") + 1);
			}
			return page(r, new ArrayList<Map<String, Object>>(byCust.values()), "totalCount");
		});
		Routes.post("visitrecord/visitNumHistory.do", r -> {
			List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> v : drill(r, "visitrecords")) {
				if (Store.str(v.get("custId")).equals(r.param("custId")) && owner(v).equals(r.param("userId"))) {
					Map<String, Object> m = new LinkedHashMap<String, Object>(v);
					Map<String, Object> u = Store.get("users", "userId", owner(v));
					m.put("userName", u == null ? "" : Store.str(u.get("userName")));
					m.put("minphoto", u == null ? "" : Store.str(u.get("minPhoto")));
					out.add(m);
				}
			}
			return page(r, out, "totalCount");
		});
		// who did not hand in a work report / did not sign in between startDate and endDate
		Routes.post("workreport/noSummitWorkreportStatic.do", r -> missing(r, "workreports"));
		Routes.post("attendsign/noSummitAttendSignStatic.do", r -> missing(r, "attendsigns"));
	}

	/**
	 * A chart page: per user, the records of each column ("collection:script function:heading") created in the
	 * range (their count, or for a noSummit function 1 when there are none; the first column's amount when given).
	 * A count calls demo.<function>(userId, startDate, endDate, isContainChild 0[, isFollow]), the app's drill-down;
	 * work reports add the type 1/2/3.
	 */
	static Page chart(Req r, String title, String amount, String... columns) {
		long[] range = range(r);
		SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
		String from = day.format(new Date(range[0]));
		String to = day.format(new Date(range[1] - 1));
		StringBuilder b = new StringBuilder("<html><head><meta charset=\"UTF-8\"><script>function switchReport(n){}</script>"
				+ "</head><body><h3>" + title + " " + from + " ~ " + to + "</h3><table border=\"1\"><tr><th>姓名</th>");
		for (String col : columns) {
			b.append("<th>").append(col.split(":")[2]).append("</th>");
		}
		b.append(amount == null ? "" : "<th>金额</th>").append("</tr>");
		for (Map<String, Object> u : people(r)) {
			String id = Store.str(u.get("userId"));
			b.append("<tr><td>").append(Store.str(u.get("userName"))).append("</td>");
			List<Map<String, Object>> first = null;
			for (String col : columns) {
				String[] c = col.split(":");
				List<Map<String, Object>> recs = within(owned(c[0], u), range);
				first = first == null ? recs : first;
				int n = c[1].startsWith("noSummit") ? (recs.isEmpty() ? 1 : 0) : recs.size();
				String call = "demo." + c[1] + "('" + id + "','" + from + "','" + to + "','0'"
						+ (c[0].startsWith("chance") ? ",'" + r.param("isFollow") + "'" : "");
				b.append("<td>");
				if (c[1].isEmpty()) {
					b.append(n);
				} else if (c[0].equals("workreports")) {
					for (int type = 1; type <= 3; type++) {
						int ofType = 0;
						for (Map<String, Object> w : recs) {
							ofType += String.valueOf(type).equals(Store.str(w.get("workType"))) ? 1 : 0;
						}
						b.append("<a href=\"javascript:").append(call).append(",").append(type).append(")\">")
								.append(type == 1 ? "日报 " : type == 2 ? "周报 " : "月报 ").append(ofType).append("</a> ");
					}
				} else {
					b.append("<a href=\"javascript:").append(call).append(")\">").append(n).append("</a>");
				}
				b.append("</td>");
			}
			b.append(amount == null ? "" : "<td>" + MainApi.sum(first, amount) + "</td>").append("</tr>");
		}
		return new Page(b.append("</table></body></html>").toString());
	}

	/** The records of coll behind a drill-down, newest first: created startDate..endDate (whole days) by people(r). */
	static List<Map<String, Object>> drill(Req r, String coll) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		long from = time(r.param("startDate"));
		long to = r.param("endDate").isEmpty() ? Long.MAX_VALUE : time(r.param("endDate")) + 24L * 3600 * 1000;
		for (Map<String, Object> rec : all(r, coll)) {
			long t = time(Store.str(rec.get("createTime")));
			if (t >= from && t < to) {
				out.add(0, rec);
			}
		}
		return out;
	}

	/** One page (pageNo, 10 a page) of a drill-down list with its total under the name the screen reads. */
	static Map<String, Object> page(Req r, List<Map<String, Object>> recs, String total) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("records", Store.page(recs, r.param("pageNo"), "10"));
		m.put(total, recs.size());
		return m;
	}

	/** The asking user, and the users below him when isContainChild is 1. */
	static List<Map<String, Object>> people(Req r) {
		Map<String, Object> me = Store.get("users", "userId", r.param("userId").isEmpty() ? r.userId() : r.param("userId"));
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		if (me != null) {
			out.add(me);
			if (!"0".equals(r.param("isContainChild"))) {
				SettingsApi.descendants(Store.str(me.get("userId")), out);
			}
		}
		return out;
	}

	static String owner(Map<String, Object> rec) {
		String o = Store.str(rec.get("userId"));
		o = o.isEmpty() ? Store.str(rec.get("createUserId")) : o;
		return o.isEmpty() ? Store.str(rec.get("createUser")) : o;
	}

	static List<Map<String, Object>> owned(String coll, Map<String, Object> user) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		boolean custRecords = coll.equals("custRecords");
		String[] only = (coll + "?=").split("[?=]"); // "coll?field=value": the records whose field holds value
		for (Map<String, Object> rec : Store.list(custRecords ? "dynamics" : only[0])) {
			if (owner(rec).equals(Store.str(user.get("userId"))) && (!custRecords || !Store.str(rec.get("custId")).isEmpty())
					&& (only.length < 3 || Store.str(rec.get(only[1])).equals(only[2]))) {
				out.add(rec);
			}
		}
		return out;
	}

	static List<Map<String, Object>> all(Req r, String coll) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> u : people(r)) {
			out.addAll(owned(coll, u));
		}
		return out;
	}

	static Map<String, Object> row(Map<String, Object> u, List<Map<String, Object>> recs, String amount) {
		Map<String, Object> row = new LinkedHashMap<String, Object>();
		row.put("userId", MainApi.number(u.get("userId")));
		row.put("userName", Store.str(u.get("userName")));
		row.put("allCount", recs.size());
		row.put("allAmount", String.valueOf(MainApi.sum(recs, amount)));
		return row;
	}

	/** A year of records per user, month by month: {monthList, userList[{..., mongthStaticList[[month, amount]]}]}. */
	static Map<String, Object> yearByUser(Req r, String coll, String amount) {
		String year = r.param("year").isEmpty() ? String.valueOf(Calendar.getInstance().get(Calendar.YEAR)) : r.param("year");
		List<String> months = new ArrayList<String>();
		for (int i = 1; i <= 12; i++) {
			months.add(i + "月");
		}
		List<Map<String, Object>> users = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> u : people(r)) {
			List<Map<String, Object>> inYear = new ArrayList<Map<String, Object>>();
			List<Object> perMonth = new ArrayList<Object>();
			for (int i = 1; i <= 12; i++) {
				String ym = year + "-" + (i < 10 ? "0" : "") + i;
				List<Map<String, Object>> inMonth = new ArrayList<Map<String, Object>>();
				for (Map<String, Object> rec : owned(coll, u)) {
					if (Store.str(rec.get("createTime")).startsWith(ym)) {
						inMonth.add(rec);
					}
				}
				inYear.addAll(inMonth);
				// [count, amount], shown as "N个" and "N元"
				perMonth.add(new Object[] { inMonth.size(), MainApi.sum(inMonth, amount) });
			}
			Map<String, Object> row = row(u, inYear, amount);
			row.put("mongthStaticList", perMonth);
			users.add(row);
		}
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("monthList", months);
		m.put("userList", users);
		return m;
	}

	/**
	 * [from, to) in ms: startDate..endDate (whole days) when given, else for queryType (DateRangeType: 1 today,
	 * 2 yesterday, 3 this week, 4 this month, 5 last month, 6 year+queryMonth).
	 */
	static long[] range(Req r) {
		if (!r.param("startDate").isEmpty()) {
			return new long[] { time(r.param("startDate")), time(r.param("endDate")) + 24L * 3600 * 1000 };
		}
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		int type = r.param("queryType").isEmpty() ? 4 : (int) MainApi.number(r.param("queryType"));
		Calendar end = (Calendar) c.clone();
		end.add(Calendar.DAY_OF_MONTH, 1);
		switch (type) {
		case 1:
			break;
		case 2:
			c.add(Calendar.DAY_OF_MONTH, -1);
			end.add(Calendar.DAY_OF_MONTH, -1);
			break;
		case 3:
			c.set(Calendar.DAY_OF_WEEK, c.getFirstDayOfWeek());
			break;
		case 5:
			c.set(Calendar.DAY_OF_MONTH, 1);
			end = (Calendar) c.clone();
			c.add(Calendar.MONTH, -1);
			break;
		case 6:
			c.set(Calendar.YEAR, (int) MainApi.number(r.param("year")));
			c.set(Calendar.MONTH, Math.max(0, (int) MainApi.number(r.param("queryMonth")) - 1));
			c.set(Calendar.DAY_OF_MONTH, 1);
			end = (Calendar) c.clone();
			end.add(Calendar.MONTH, 1);
			break;
		default:
			c.set(Calendar.DAY_OF_MONTH, 1);
			break;
		}
		return new long[] { c.getTimeInMillis(), end.getTimeInMillis() };
	}

	static List<Map<String, Object>> within(List<Map<String, Object>> recs, long[] range) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> rec : recs) {
			long t = time(Store.str(rec.get("createTime")));
			if (t >= range[0] && t < range[1]) {
				out.add(rec);
			}
		}
		return out;
	}

	static long time(String s) {
		try {
			return new SimpleDateFormat(s.length() > 10 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd").parse(s).getTime();
		} catch (Exception e) {
			return -1;
		}
	}

	static String reasonText(String key) {
		for (Map<String, Object> d : Store.where("sysdicts", "code", "closereason")) {
			if (Store.str(d.get("key")).equals(key)) {
				return Store.str(d.get("text"));
			}
		}
		return key;
	}

	static List<Map<String, Object>> missing(Req r, String coll) {
		long from = time(r.param("startDate"));
		long to = r.param("endDate").isEmpty() ? new Date().getTime() : time(r.param("endDate")) + 24L * 3600 * 1000;
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> u : people(r)) {
			boolean handedIn = false;
			for (Map<String, Object> rec : owned(coll, u)) {
				long t = time(Store.str(rec.get("createTime")));
				handedIn |= t >= from && t < to;
			}
			if (!handedIn) {
				Map<String, Object> m = new LinkedHashMap<String, Object>();
				m.put("phone", Store.str(u.get("phone")));
				m.put("user_name", Store.str(u.get("userName")));
				m.put("minphoto", Store.str(u.get("minPhoto")));
				m.put("post", Store.str(u.get("post")));
				m.put("depart_name", Store.str(u.get("departName")));
				out.add(m);
			}
		}
		return out;
	}
}
