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
 * departure (signout). A visit plan is a schedule of the user's (the userId sent, else the caller) tied to a customer
 * (relationType 1) on its day; it counts as visited once that user arrived at that customer that day. A visit summary
 * (visitsummaries, one per visit) handed in is posted as a work-circle dynamic of type 6, the customer's visit history.
 * Stock counts (custstores), sales reports (sales) and exhibit checks (exhibits, on the form exhibitFields) are kept
 * with the visit open at the time; competitor reports (competeReports) and orders belong to a visit by user, customer
 * and time. A past visit's drill-downs list what its user made at the customer on its day.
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
						"promoting", "latitude", "longitude", "pinyin", "userId", "favoriteFlag", "province", "fax", "url", "postCode",
						"industry", "custMemo"}) {
					cust.put(k, Store.str(c.get(k)));
				}
				Map<String, Object> visited = null;
				for (Map<String, Object> v : Store.where("visitrecords", "custId", c.get("custId"))) {
					if (owner(r).equals(Store.str(v.get("userId"))) && Store.str(v.get("signto")).startsWith(r.param("visitplanDate"))) {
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
		// one user's visits: days with visits of the week around a day (with the server's day) or of a month (yyyy-MM)
		Routes.post("visitrecord/weekVisitCount.do", r -> {
			Calendar c = Calendar.getInstance();
			try {
				c.setTime(new java.text.SimpleDateFormat("yyyy-MM-dd").parse(r.param("date")));
			} catch (java.text.ParseException e) {
				// no day chosen yet: this week
			}
			c.setFirstDayOfWeek(Calendar.MONDAY);
			c.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
			Map<String, Object> m = new LinkedHashMap<String, Object>();
			for (int i = 0; i < 7; i++, c.add(Calendar.DAY_OF_MONTH, 1)) {
				String day = new java.text.SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
				int n = visitsOf(r.param("userId"), day).size();
				if (n > 0) {
					m.put(day, n);
				}
			}
			m.put("SERVER_TIME", Store.now().substring(0, 10));
			return m;
		});
		Routes.post("visitrecord/monthVisitCount.do", r -> {
			Map<String, Object> m = new LinkedHashMap<String, Object>();
			for (Map<String, Object> v : visitsOf(r.param("userId"), r.param("dateString"))) {
				String day = Store.str(v.get("signto")).substring(0, 10);
				m.put(day, m.containsKey(day) ? (Integer) m.get(day) + 1 : 1);
			}
			return m;
		});
		// one user's visits of a day, as the plan record lists them
		Routes.post("visitrecord/visitdetail.do", r -> {
			List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> v : visitsOf(r.param("userId"), r.param("date"))) {
				Map<String, Object> c = Store.get("customers", "custId", v.get("custId"));
				Map<String, Object> m = new LinkedHashMap<String, Object>();
				m.put("VISIT_RECORD_ID", Store.str(v.get("visitrecordId")));
				m.put("CUST_ID", Store.str(v.get("custId")));
				m.put("USER_ID", Store.str(v.get("userId")));
				m.put("CUSTNAME", c == null ? "" : Store.str(c.get("custName")));
				m.put("CUSTADDR", c == null ? "" : Store.str(c.get("custAddr")));
				for (String k : new String[] {"signto", "tolocation", "signout", "outlocation"}) {
					m.put(k.toUpperCase(), Store.str(v.get(k)));
				}
				for (String k : new String[] {"tolatitude", "tolongitude", "outlatitude", "outlongitude"}) {
					m.put(k.toUpperCase(), number(v.get(k)));
				}
				out.add(m);
			}
			return out;
		});
		// one visit (of a user at a customer, found by its arrival time or day) with its summary and what was reported
		Routes.post("visitrecord/visitRecordDetail.do", r -> {
			Map<String, Object> v = null;
			for (Map<String, Object> x : Store.where("visitrecords", "custId", r.param("custId"))) {
				if (r.param("userId").equals(Store.str(x.get("userId"))) && Store.str(x.get("signto")).startsWith(r.param("visitDate"))) {
					v = x;
				}
			}
			if (v == null) {
				throw new Refused("拜访记录不存在");
			}
			Map<String, Object> c = Store.get("customers", "custId", v.get("custId"));
			Map<String, Object> u = Store.get("users", "userId", v.get("userId"));
			Map<String, Object> m = new LinkedHashMap<String, Object>();
			for (String k : new String[] {"visitrecordId", "custId", "userId", "signto", "tolocation", "signout", "outlocation"}) {
				m.put(k, Store.str(v.get(k)));
			}
			for (String k : new String[] {"tolatitude", "tolongitude", "outlatitude", "outlongitude"}) {
				m.put(k, String.valueOf(number(v.get(k))));
			}
			m.put("custName", c == null ? "" : Store.str(c.get("custName")));
			m.put("userName", u == null ? "" : Store.str(u.get("userName")));
			m.put("state", Store.str(v.get("signout")).isEmpty() ? "0" : "1");
			m.put("stayminute", String.valueOf(Store.str(v.get("signout")).isEmpty() ? 0
					: (time(v.get("signout")) - time(v.get("signto"))) / 60000));
			String plan = "0";
			for (Map<String, Object> s : Store.where("schedules", "relationId", v.get("custId"))) {
				if ("1".equals(Store.str(s.get("relationType"))) && Store.str(v.get("userId")).equals(Store.str(s.get("createUserId")))
						&& Store.str(s.get("startTime")).startsWith(Store.str(v.get("signto")).substring(0, 10))) {
					plan = Store.str(s.get("scheduleId"));
				}
			}
			m.put("visitplanId", plan);
			String[][] counts = {{"exhibitNum", "exhibits"}, {"saleNum", "sales"}, {"storeNum", "custstores"}};
			for (String[] n : counts) {
				m.put(n[0], Store.where(n[1], "visitrecordId", v.get("visitrecordId")).size());
			}
			// competitor reports (CustomerHistoryApi) and orders (OrderApi) carry no visit: those of the user at the
			// customer while the visit lasted
			for (String[] n : new String[][] {{"competeNum", "competeReports"}, {"orderNum", "orders"}}) {
				int made = 0;
				for (Map<String, Object> c2 : Store.where(n[1], "custId", v.get("custId"))) {
					String at = Store.str(c2.get("createTime"));
					made += Store.str(v.get("userId")).equals(Store.str(c2.get("userId"))) && at.compareTo(Store.str(v.get("signto"))) >= 0
							&& (Store.str(v.get("signout")).isEmpty() || at.compareTo(Store.str(v.get("signout"))) <= 0) ? 1 : 0;
				}
				m.put(n[0], made);
			}
			String outDay = Store.str(v.get("signout")).length() >= 10 ? Store.str(v.get("signout")).substring(0, 10) : "";
			m.put("promoteNum", SalesApi.executed(Store.str(v.get("custId")), Store.str(v.get("userId")), outDay).size());
			Map<String, Object> summary = Store.get("visitsummaries", "visitrecordId", v.get("visitrecordId"));
			m.put("visitsummary", summary == null ? "" : Store.GSON.toJson(summary));
			return m;
		});
		// the visit summary: kept (tempSave 1) or handed in (tempSave 0, then shown in the customer's visit history)
		Routes.post("visitsummary/addsummary.do", r -> {
			Map<String, Object> v = Store.get("visitrecords", "visitrecordId", r.param("visitrecordId"));
			if (v == null || Store.str(v.get("signout")).isEmpty()) {
				return LoginApi.result(false, "请先签退再录入拜访总结", "");
			}
			Map<String, Object> old = Store.get("visitsummaries", "visitrecordId", v.get("visitrecordId"));
			if (old != null && "0".equals(Store.str(old.get("tempSave")))) {
				return LoginApi.result(false, "拜访总结已提交, 不能再修改", "");
			}
			Map<String, Object> s = r.record();
			s.put("summaryId", old == null ? "" : old.get("summaryId"));
			s.put("createUser", r.userId());
			s.put("tempSave", Integer.parseInt("0".equals(r.param("tempSave")) ? "0" : "1"));
			s.put("remindTxt", "");
			s = Store.save("visitsummaries", "summaryId", s);
			List<Map<String, Object>> vouchers = new ArrayList<Map<String, Object>>();
			for (String path : r.param("imageString").split(",")) {
				if (!path.trim().isEmpty()) {
					Map<String, Object> p = new LinkedHashMap<String, Object>();
					p.put("voucherId", String.valueOf(vouchers.size() + 1));
					p.put("summaryId", s.get("summaryId"));
					p.put("userId", r.userId());
					p.put("path", path.trim());
					p.put("createTime", s.get("createTime"));
					vouchers.add(p);
				}
			}
			s.put("voucherList", vouchers);
			if ("0".equals(r.param("tempSave"))) {
				Map<String, Object> d = new LinkedHashMap<String, Object>();
				d.put("content", r.param("summaryContent"));
				d.put("channel", r.param("channel"));
				d.put("voicePath", r.param("voicePath"));
				d.put("voiceSize", r.param("voiceSize"));
				d.put("voiceDuration", r.param("voiceDuration"));
				d.put("dynImgs", r.param("imageString"));
				d.put("dynthumb", r.param("dynthumb"));
				d.put("relationCustom", v.get("custId"));
				DynamicApi.save(r, d, 6);
			}
			return LoginApi.result(true, "0".equals(r.param("tempSave")) ? "拜访总结已提交" : "拜访总结已保存", Store.GSON.toJson(s));
		});
		// what a visit reports: a stock count (custStoreJson {custStoreJson: [{proId, num, measureId}]}) and sales
		// (json {SaleDetailJson: [{proId, num, price, measureId}], ImageString: [paths]}), tied to the open visit
		Routes.post("custstore/save.do", r -> report(r, "custstores",
				Store.GSON.fromJson(r.param("custStoreJson"), Map.class).get("custStoreJson"), null, "库存盘点提交成功"));
		Routes.post("sale/save.do", r -> {
			Map<?, ?> in = Store.GSON.fromJson(r.param("json"), Map.class);
			return report(r, "sales", in.get("SaleDetailJson"), in.get("ImageString"), "上报销量成功");
		});
		// the products a user counted at a customer on a day (dateStr yyyy-MM-dd), as a past visit lists them
		Routes.post("custstore/visitsummary_custstorelist.do", r -> {
			List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> s : Store.where("custstores", "custId", r.param("custId"))) {
				if (!r.param("userId").equals(Store.str(s.get("userId"))) || r.param("dateStr").isEmpty()
						|| !Store.str(s.get("createTime")).startsWith(r.param("dateStr")) || !(s.get("products") instanceof List)) {
					continue;
				}
				for (Object o : (List<?>) s.get("products")) {
					@SuppressWarnings("unchecked")
					Map<String, Object> m = CustomerHistoryApi.product((Map<String, Object>) o);
					m.put("createtime", Store.str(s.get("createTime")));
					out.add(m);
				}
			}
			return out;
		});
		// the exhibit check: the company's form, and a filled-in form kept with the open visit
		Routes.post("exhibit/list.do", r -> MainApi.mine(r, "exhibitFields"));
		Routes.post("exhibit/submit.do", r -> {
			Map<String, Object> v = open(r);
			Map<String, Object> rec = r.record();
			rec.put("userId", r.userId());
			rec.put("visitrecordId", v == null ? "" : v.get("visitrecordId"));
			Store.save("exhibits", "exhibitId", rec);
			return LoginApi.result(true, "巡店检查提交成功", "");
		});
		// exhibit checks: a customer's, newest first, 10 a page (page 0 = the first); those of a user there on a day
		// (dateStr yyyy-MM-dd), as a past visit lists them; and one filled-in form (the user's last of that day)
		Routes.post("exhibit/exhibitHistory.do", r -> {
			List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> e : Store.where("exhibits", "custId", r.param("custId"))) {
				out.add(0, exhibit(e));
			}
			Map<String, Object> m = new LinkedHashMap<String, Object>();
			m.put("totalCount", out.size());
			m.put("records", Store.page(out, r.param("pageNo").isEmpty() ? "1" : r.param("pageNo"), "10"));
			return m;
		});
		Routes.post("exhibit/visitsummary_exhibitView.do", r -> {
			List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> e : madeOn(r, "exhibits")) {
				out.add(exhibit(e));
			}
			return out;
		});
		Routes.post("exhibit/view.do", r -> {
			Map<String, Object> e = null;
			for (Map<String, Object> x : madeOn(r, "exhibits")) {
				e = r.param("formDefId").equals(Store.str(x.get("formDefId"))) ? x : e;
			}
			Map<String, String> values = new LinkedHashMap<String, String>();
			List<Map<String, Object>> content = e == null ? null : Store.GSON.fromJson(Store.str(e.get("fieldListJsonStr")),
					new com.google.gson.reflect.TypeToken<List<Map<String, Object>>>() {
					}.getType());
			for (Map<String, Object> v : content == null ? new ArrayList<Map<String, Object>>() : content) {
				String id = Store.str(v.get("fieldId"));
				values.put(id, values.containsKey(id) ? values.get(id) + "," + Store.str(v.get("fieldVal")) : Store.str(v.get("fieldVal")));
			}
			List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> f : MainApi.mine(r, "exhibitFields")) {
				if (e != null && r.param("formDefId").equals(Store.str(f.get("formDefId")))) {
					Map<String, Object> m = new LinkedHashMap<String, Object>(f);
					m.put("fieldVal", values.containsKey(Store.str(f.get("fieldId"))) ? values.get(Store.str(f.get("fieldId"))) : "");
					out.add(m);
				}
			}
			return out;
		});
		// a past visit's competitor reports (CustomerHistoryApi's compete/submit.do) and orders: the user's at the
		// customer on the day
		Routes.post("compete/visitsummary_competelist.do", r -> competeReports(r, "compete"));
		Routes.post("compete/visitsummary_competeActivelist.do", r -> competeReports(r, "competeActive"));
		Routes.post("order/visitsummary_orderlist.do", r -> {
			List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> o : madeOn(r, "orders")) {
				out.add(OrderApi.brief(o));
			}
			return out;
		});
		// a customer's visit history: the handed-in visit summaries (work-circle posts of type 6), latest first
		Routes.post("visitrecord/custVisitrecordHistory.do", r -> {
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> d : MainApi.mine(r, "dynamics")) {
				if ("6".equals(Store.str(d.get("type"))) && "1".equals(Store.str(d.get("state")))
						&& r.param("custId").equals(Store.str(d.get("relationCustom")))) {
					list.add(0, DynamicApi.dynamic(d, r.userId()));
				}
			}
			int pageNo = r.param("pageNo").isEmpty() ? 1 : Integer.parseInt(r.param("pageNo"));
			int size = r.param("pageSize").isEmpty() ? 20 : Integer.parseInt(r.param("pageSize"));
			Map<String, Object> out = new LinkedHashMap<String, Object>();
			out.put("pageNo", String.valueOf(pageNo));
			out.put("totalCount", String.valueOf(list.size()));
			out.put("nextPage", String.valueOf(pageNo * size < list.size() ? pageNo + 1 : pageNo));
			out.put("records", Store.page(list, String.valueOf(pageNo), String.valueOf(size)));
			return out;
		});
	}

	/** Keeps a report of the caller's at a customer (products counted or sold), with the visit open there. */
	private static Map<String, Object> report(Req r, String coll, Object products, Object images, String done) {
		if (!(products instanceof List) || ((List<?>) products).isEmpty()) {
			return LoginApi.result(false, "请添加产品", "");
		}
		Map<String, Object> v = open(r);
		Map<String, Object> rec = r.record();
		rec.remove("json");
		rec.remove("custStoreJson");
		rec.put("userId", r.userId());
		rec.put("visitrecordId", v == null ? "" : v.get("visitrecordId"));
		rec.put("products", products);
		rec.put("images", images == null ? new ArrayList<Object>() : images);
		Store.save(coll, "reportId", rec);
		return LoginApi.result(true, done, "");
	}

	/** The records of a collection made by the user asked about at the customer on the day (dateStr). */
	private static List<Map<String, Object>> madeOn(Req r, String coll) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> x : Store.where(coll, "custId", r.param("custId"))) {
			if (r.param("userId").equals(Store.str(x.get("userId"))) && !r.param("dateStr").isEmpty()
					&& Store.str(x.get("createTime")).startsWith(r.param("dateStr"))) {
				out.add(x);
			}
		}
		return out;
	}

	/** An exhibit check as the history lists read it (entity Records / FormFieMessage). */
	private static Map<String, Object> exhibit(Map<String, Object> e) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (String k : new String[] {"businessIds", "paramBusinessIdLikeL", "paramBusinessIdLikeR"}) {
			m.put(k, "");
		}
		m.put("businessObject", new LinkedHashMap<String, Object>());
		m.put("businessId", Store.str(e.get("exhibitId")));
		m.put("formInstId", Store.str(e.get("exhibitId")));
		m.put("businessType", "exhibit");
		for (String k : new String[] {"compId", "createTime", "formDefId", "userId"}) {
			m.put(k, Store.str(e.get(k)));
		}
		m.put("userName", CustomerApi.userName(e.get("userId")));
		return m;
	}

	/** Competitor reports of one form made on the day, with every product field the visit's list reads. */
	@SuppressWarnings("unchecked")
	private static List<Map<String, Object>> competeReports(Req r, String module) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> c : madeOn(r, "competeReports")) {
			if (module.equals(Store.str(c.get("module")))) {
				Map<String, Object> m = CustomerHistoryApi.record(c, r);
				Map<String, Object> product = new LinkedHashMap<String, Object>();
				for (String k : new String[] {"barCode", "brand", "competeId", "competeName", "compId", "exclCompeteIds", "memo",
						"spec", "submitFilter", "unit"}) {
					product.put(k, Store.str(((Map<String, Object>) m.get("businessObject")).get(k)));
				}
				m.put("businessObject", product);
				out.add(m);
			}
		}
		return out;
	}

	/** A user's visits whose arrival starts with prefix (a day or a month). */
	private static List<Map<String, Object>> visitsOf(String userId, String prefix) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> v : Store.where("visitrecords", "userId", userId)) {
			if (!prefix.isEmpty() && Store.str(v.get("signto")).startsWith(prefix)) {
				out.add(v);
			}
		}
		return out;
	}

	private static double number(Object v) {
		try {
			return Double.parseDouble(Store.str(v));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static long time(Object v) {
		try {
			return new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(Store.str(v)).getTime();
		} catch (java.text.ParseException e) {
			return 0;
		}
	}

	/** Whose plans are asked for: the userId sent (one user's plan), else the caller. */
	private static String owner(Req r) {
		return r.param("userId").isEmpty() ? r.userId() : r.param("userId");
	}

	private static List<Map<String, Object>> plans(Req r) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> s : Store.where("schedules", "createUserId", owner(r))) {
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
			m.put("isChild", below.contains(Store.str(u.get("userId"))) || r.userId().equals(Store.str(u.get("userId"))));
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
