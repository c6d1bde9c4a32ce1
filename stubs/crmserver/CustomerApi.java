// Stand-in for the app's backend (which cannot be had here): customer endpoints of the local replacement
// server (stubs/crmserver): my customers, create/edit/view, follow-up records, favourites, nearby customers,
// customer pools (公海) and customer leads (销客名录).
package crmserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.reflect.TypeToken;

/**
 * Collections: customers (custId, custName, custType, custValue, custAddr, longitude, latitude, userId = the
 * one in charge, exUserId = the followers as a comma list, openSeaId when in a pool, ...), dynamics (follow-up records,
 * dynId, custId or contactId), favorites (userId, favoriteType 1 customer / 2 contact / 3 chance, relationId),
 * sysdicts (code, key, text), custValues (custValueId, custValueName, scale), openSeas (openSeaId, openSeaName,
 * backTime, claimLimit), leads (id, companyName, category, province, city, ...), leadFavorites (userId, leadId).
 */
public class CustomerApi implements Module {

	static final String[] CUSTOMER_KEYS = { "compId", "custId", "custName", "custType", "custValue", "custAddr",
			"longitude", "latitude", "custPhone", "custState", "custMemo", "province", "cityName", "city", "fax", "url",
			"postCode", "industry", "exUserId", "userId", "pinyin", "minPhoto", "inputFrom", "createTime" };

	@Override
	public void register() {
		Routes.post("customer/advancedSearch.do", r -> search(r, false));
		Routes.post("customer/allChildAdvancedSearch.do", r -> search(r, true));
		// the customer pickers (the finance one by pages of 10): the customers out of the pools, by pinyin
		Routes.post("customer/list.do", r -> ((Map<?, ?>) search(r, false)).get("list"));
		Routes.post("customer/caiWuCustlist.do", r -> {
			@SuppressWarnings("unchecked")
			Map<String, Object> m = (Map<String, Object>) search(r, false);
			m.put("list", Store.page((List<?>) m.get("list"), r.param("pageNo"), "10"));
			return m;
		});
		// a customer's address changes (kept by updateCustomer_new.do, pending (state 1) until AddressAuditActivity
		// approves (2: the address is applied) or rejects (3) it)
		Routes.post("customer/getCustAddrAuditList.do", r -> {
			customer(r.param("custId"));
			List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> a : Store.where("custAddrAudits", "custId", r.param("custId"))) {
				out.add(0, addrAudit(a));
			}
			return out;
		});
		Routes.post("customer/custAddrAuditView.do", r -> addrAudit(addrAuditRecord(r.param("auditId"))));
		Routes.post("customer/saveCustAddrAudit.do", r -> {
			Map<String, Object> a = addrAuditRecord(r.param("auditId"));
			if (!"1".equals(Store.str(a.get("state")))) {
				return LoginApi.result(false, "该申请已审批", "");
			}
			a.put("state", r.param("state"));
			a.put("auditUser", r.userId());
			a.put("auditTxt", r.param("auditTxt"));
			a.put("auditTime", Store.now());
			if ("2".equals(r.param("state"))) {
				Map<String, Object> c = customer(Store.str(a.get("custId")));
				c.put("custAddr", a.get("newAddress"));
				c.put("longitude", a.get("newLongitude"));
				c.put("latitude", a.get("newLatitude"));
				c.put("province", a.get("newProvince"));
				c.put("city", a.get("newCityName"));
			}
			return LoginApi.result(true, "审批成功", "");
		});
		// the value funnel (a web page: one row per customer value, a tap calls demo.clickOnAndroid(value, name))
		// and its drill-down: the same search narrowed to one value
		Routes.open("funnel/customerFunnel.do", r -> funnel(r, false));
		Routes.open("funnel/childCustomerFunnel.do", r -> funnel(r, true));
		Routes.post("customer/funnelDrillDown.do", r -> ofValue(search(r, false), r.param("custValue")));
		Routes.post("customer/allChildFunnelDrillDown.do", r -> ofValue(search(r, true), r.param("custValue")));
		Routes.post("customer/o_save.do", r -> save(r));
		Routes.post("customer/updateCustomer_new.do", r -> update(r));
		Routes.post("customer/customerStaticNum.do", r -> detail(r));
		// the company's "not followed for N days" choices, and the customers each one finds
		// the company's radius choices (metres) of the "near me" list
		Routes.post("customer/nearCustomerMeter.do", r -> {
			List<Integer> out = new ArrayList<Integer>();
			for (Map<String, Object> m : MainApi.mine(r, "nearMeters")) {
				out.add((int) MainApi.number(m.get("meter")));
			}
			Collections.sort(out);
			return out;
		});
		Routes.post("customer/getFollowRangeList.do", r -> MainApi.mine(r, "followRanges"));
		Routes.post("customer/noFollowCustomer.do", r -> {
			List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
			String since = r.params.containsKey("range") ? daysAgo(MainApi.number(r.param("range"))) : null;
			for (Map<String, Object> c : visible(r)) {
				String last = Store.str(c.get("lastCustRecordTime"));
				boolean notFollowed = since == null ? last.isEmpty()
						: (last.isEmpty() ? Store.str(c.get("createTime")) : last).compareTo(since) < 0;
				if (notFollowed) {
					out.add(view(c, r));
				}
			}
			return out;
		});
		Routes.post("customer/fuzzySearch.do", r -> {
			List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> c : visible(r)) {
				if (Store.str(c.get("custName")).contains(r.param("custName"))) {
					out.add(view(c, r));
				}
			}
			return Store.page(out, r.param("pageNo"), "20");
		});
		Routes.post("customer/customerrecord_list.do", r -> {
			List<Map<String, Object>> recs = records("custId", r.param("custId"), r);
			Map<String, Object> m = new LinkedHashMap<String, Object>();
			m.put("totalCounts", recs.size());
			m.put("records", Store.page(recs, r.param("pageNo"), "10"));
			return m;
		});
		Routes.post("customer/customerDynamicSave.do", r -> {
			Map<String, Object> c = customer(r.param("custId"));
			Map<String, Object> d = dynamic(r, r.param("jsonStr"));
			d.put("custId", c.get("custId"));
			d.put("relationCustom", Store.str(c.get("custId")));
			c.put("lastCustRecordTime", d.get("createTime"));
			return LoginApi.result(true, "保存成功", "");
		});
		Routes.post("customer/updateCustValue.do", r -> {
			Map<String, Object> c = customer(r.param("custId"));
			c.put("custValue", r.param("custValue"));
			c.put("custValueDisplay", r.param("custValueDisplay"));
			return LoginApi.result(true, "修改成功", "");
		});
		Routes.post("customer/updateCustomerUser.do", r -> {
			Map<String, Object> c = customer(r.param("custId"));
			c.put("exUserId", r.param("exUserId"));
			return LoginApi.result(true, "修改成功", "");
		});
		Routes.post("customer/nearCustomer.do", r -> near(r));
		// favourites of customers (1), contacts (2) and chances (3)
		Routes.post("favorite/save.do", r -> {
			if (favorite(r) == null) {
				Map<String, Object> f = r.form();
				f.remove("favoriteId");
				Store.save("favorites", "favoriteId", f);
			}
			return LoginApi.result(true, "关注成功", "");
		});
		Routes.post("favorite/delete.do", r -> {
			Map<String, Object> f = favorite(r);
			if (f != null) {
				Store.delete("favorites", "favoriteId", f.get("favoriteId"));
			}
			return LoginApi.result(true, "取消关注成功", "");
		});
		Routes.post("favorite/list.do", r -> {
			List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> f : Store.where("favorites", "userId", r.userId())) {
				if (!Store.str(f.get("favoriteType")).equals(r.param("favoriteType"))) {
					continue;
				}
				if ("1".equals(r.param("favoriteType"))) {
					Map<String, Object> c = Store.get("customers", "custId", f.get("relationId"));
					if (c != null) {
						out.add(view(c, r));
					}
				} else if ("2".equals(r.param("favoriteType"))) {
					Map<String, Object> c = Store.get("contacts", "contactId", f.get("relationId"));
					if (c != null) {
						out.add(ContactApi.view(c, r));
					}
				} else if ("3".equals(r.param("favoriteType"))) {
					Map<String, Object> c = Store.get("chances", "chanceId", f.get("relationId"));
					if (c != null) {
						out.add(BusinessApi.brief(c));
					}
				}
			}
			return out;
		});
		Routes.post("sysdict/list.do", r -> {
			List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> d : MainApi.mine(r, "sysdicts")) {
				if (!Store.str(d.get("code")).equals(r.param("code"))) {
					continue;
				}
				Map<String, Object> m = new LinkedHashMap<String, Object>(d);
				for (String k : new String[] { "dictId", "compId", "key", "text", "name", "memo", "orderby", "state" }) {
					if (m.get(k) == null) {
						m.put(k, "");
					}
				}
				out.add(m);
			}
			return out;
		});
		Routes.post("customer/custvaluelist.do", r -> {
			List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> v : values(r)) {
				Map<String, Object> m = new LinkedHashMap<String, Object>();
				m.put("custValue", Store.str(v.get("custValueId")));
				m.put("custValueName", Store.str(v.get("custValueName")));
				m.put("custValueStar", Store.str(v.get("scale")));
				out.add(m);
			}
			return out;
		});
		Routes.post("custvalue/list.do", r -> values(r));
		Routes.post("customer/getCustTypeAndCustValueDefault.do", r -> {
			Map<String, Object> m = new LinkedHashMap<String, Object>();
			List<Map<String, Object>> vs = values(r);
			List<Map<String, Object>> ts = Store.where("sysdicts", "code", "custtype");
			m.put("custValueId", vs.isEmpty() ? "" : Store.str(vs.get(0).get("custValueId")));
			m.put("custValueName", vs.isEmpty() ? "" : Store.str(vs.get(0).get("custValueName")));
			m.put("custType", ts.isEmpty() ? "" : Store.str(ts.get(0).get("key")));
			m.put("custTypeDisplay", ts.isEmpty() ? "" : Store.str(ts.get(0).get("text")));
			return m;
		});
		// customer pools
		Routes.post("custOpenSea/list.do", r -> {
			List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> s : MainApi.mine(r, "openSeas")) {
				Map<String, Object> m = new LinkedHashMap<String, Object>(s);
				m.put("custNum", Store.where("customers", "openSeaId", s.get("openSeaId")).size());
				out.add(m);
			}
			return out;
		});
		Routes.post("custOpenSea/custListBycustOpenSeaId.do", r -> {
			List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> c : Store.where("customers", "openSeaId", r.param("openSeaId"))) {
				if (Store.str(c.get("custName")).contains(r.param("custName"))) {
					Map<String, Object> m = new LinkedHashMap<String, Object>();
					m.put("custId", c.get("custId"));
					m.put("custName", c.get("custName"));
					m.put("custAddr", Store.str(c.get("custAddr")));
					m.put("userName", userName(c.get("userId")));
					m.put("openSeaId", c.get("openSeaId"));
					out.add(m);
				}
			}
			Map<String, Object> m = new LinkedHashMap<String, Object>();
			m.put("totalCount", out.size());
			m.put("records", Store.page(out, r.param("pageNo"), "10"));
			return m;
		});
		Routes.post("custOpenSea/pickCustOpenSea.do", r -> {
			Map<String, Object> c = customer(r.param("custId"));
			if (!Store.str(c.get("openSeaId")).equals(r.param("openSeaId"))) {
				return LoginApi.result(false, "该客户已被领取", "");
			}
			Map<String, Object> sea = Store.get("openSeas", "openSeaId", r.param("openSeaId"));
			int limit = sea == null ? 0 : (int) MainApi.number(sea.get("claimLimit"));
			if (limit > 0 && Store.where("customers", "userId", r.userId()).size() >= limit) {
				return LoginApi.result(false, "已达到领取上限", "");
			}
			c.remove("openSeaId");
			c.put("userId", r.userId());
			return LoginApi.result(true, "领取成功", "");
		});
		Routes.post("custOpenSea/moveToCustOpenSea.do", r -> {
			Map<String, Object> c = customer(r.param("custId"));
			if (Store.get("openSeas", "openSeaId", r.param("openSeaId")) == null) {
				throw new Refused("公海不存在");
			}
			c.put("openSeaId", r.param("openSeaId"));
			c.put("userId", "");
			c.put("exUserId", "");
			return LoginApi.result(true, "已退回公海", "");
		});
		// customer leads
		Routes.post("lead/getLeads.do", r -> {
			List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> l : Store.list("leads")) {
				if (has(l, "category", r.param("category")) && has(l, "province", r.param("province"))
						&& has(l, "city", r.param("city")) && has(l, "companyName", r.param("companyName"))) {
					out.add(lead(l, r));
				}
			}
			return Store.page(out, r.param("pageNo"), r.param("pageSize"));
		});
		Routes.post("lead/leadView.do", r -> leadDetail(r));
		Routes.post("lead/novaLeaView.do", r -> leadDetail(r));
		Routes.post("lead/leadFav.do", r -> {
			lead(r.param("leadId"));
			if (leadFavorite(r) == null) {
				Map<String, Object> f = new LinkedHashMap<String, Object>();
				f.put("userId", r.userId());
				f.put("leadId", r.param("leadId"));
				Store.save("leadFavorites", "leadFavId", f);
			}
			return LoginApi.result(true, "收藏成功", "");
		});
		Routes.post("lead/cancelLeadFav.do", r -> {
			Map<String, Object> f = leadFavorite(r);
			if (f != null) {
				Store.delete("leadFavorites", "leadFavId", f.get("leadFavId"));
			}
			return LoginApi.result(true, "取消收藏成功", "");
		});
		Routes.post("lead/leadFavList.do", r -> {
			List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> f : Store.where("leadFavorites", "userId", r.userId())) {
				Map<String, Object> l = Store.get("leads", "id", f.get("leadId"));
				if (l != null && has(l, "companyName", r.param("companyName"))) {
					out.add(lead(l, r));
				}
			}
			Map<String, Object> m = new LinkedHashMap<String, Object>();
			m.put("totalCount", out.size());
			m.put("list", Store.page(out, r.param("pageNo"), "10"));
			return m;
		});
		Routes.post("lead/toCustomer.do", r -> {
			Map<String, Object> l = lead(r.param("leadId"));
			for (Map<String, Object> c : MainApi.mine(r, "customers")) {
				if (Store.str(c.get("custName")).equals(Store.str(l.get("companyName")))) {
					return LoginApi.result(false, "客户已存在", "");
				}
			}
			Map<String, Object> c = new LinkedHashMap<String, Object>();
			c.put("custName", l.get("companyName"));
			c.put("custAddr", Store.str(l.get("dom")));
			c.put("custPhone", Store.str(l.get("phone")));
			c.put("longitude", Store.str(l.get("longtitude")));
			c.put("latitude", Store.str(l.get("latitude")));
			c.put("province", Store.str(l.get("province")));
			c.put("cityName", Store.str(l.get("city")));
			c.put("industry", Store.str(l.get("category")));
			c.put("inputFrom", "3");
			c.put("leadId", l.get("id"));
			c.put("userId", r.userId());
			c.put("compId", r.user.get("compId"));
			c.put("createTime", Store.now());
			Store.save("customers", "custId", c);
			l.put("converted", "1");
			return LoginApi.result(true, "转为客户成功", "");
		});
		Routes.post("lead/getCategory.do", r -> {
			List<String> cats = new ArrayList<String>();
			for (Map<String, Object> l : Store.list("leads")) {
				String c = Store.str(l.get("category"));
				if (!c.isEmpty() && c.contains(r.param("category")) && !cats.contains(c)) {
					cats.add(c);
				}
			}
			List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
			for (String c : cats) {
				Map<String, Object> m = new LinkedHashMap<String, Object>();
				m.put("category", c);
				out.add(m);
			}
			Map<String, Object> m = new LinkedHashMap<String, Object>();
			m.put("totalCount", out.size());
			m.put("list", Store.page(out, r.param("pageNo"), "10"));
			return m;
		});
	}

	// ---- customers ----

	static Map<String, Object> customer(String custId) throws Refused {
		Map<String, Object> c = Store.get("customers", "custId", custId);
		if (c == null) {
			throw new Refused("客户不存在");
		}
		return c;
	}

	/** The caller's company customers that are not in a pool. */
	static List<Map<String, Object>> visible(Req r) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> c : MainApi.mine(r, "customers")) {
			if (Store.str(c.get("openSeaId")).isEmpty()) {
				out.add(c);
			}
		}
		return out;
	}

	static boolean follows(Map<String, Object> c, String userId) {
		for (String u : Store.str(c.get("exUserId")).split(",")) {
			if (u.equals(userId)) {
				return true;
			}
		}
		return false;
	}

	static boolean has(Map<String, Object> rec, String field, String want) {
		return want == null || want.isEmpty() || Store.str(rec.get(field)).contains(want);
	}

	static Object search(Req r, boolean children) {
		String me = OrderApi.asked(r);
		// a subordinate's list (CustomDownOneUserActivity) asks with their userId: the customers in their charge
		String type = me.equals(r.userId()) ? r.param("searchType") : "1";
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> c : visible(r)) {
			if (children) {
				if (me.equals(Store.str(c.get("userId")))) {
					continue;
				}
			} else if ("1".equals(type) && !me.equals(Store.str(c.get("userId")))) {
				continue;
			} else if ("2".equals(type) && !follows(c, me)) {
				continue;
			}
			if (!has(c, "custName", r.param("custName")) || !has(c, "custAddr", r.param("custAddr"))
					|| !has(c, "industry", r.param("industry"))) {
				continue;
			}
			if (!in(c.get("custType"), r.param("custType")) || !in(c.get("custValue"), r.param("custValueStr"))
					|| !in(c.get("userId"), r.param("exUserId"))) {
				continue;
			}
			String day = Store.str(c.get("createTime"));
			day = day.length() >= 10 ? day.substring(0, 10) : day;
			if (!r.param("createDateBegin").isEmpty() && day.compareTo(r.param("createDateBegin")) < 0) {
				continue;
			}
			if (!r.param("createDateEnd").isEmpty() && day.compareTo(r.param("createDateEnd")) > 0) {
				continue;
			}
			out.add(view(c, r));
		}
		final String order = r.param("orderby");
		Collections.sort(out, new Comparator<Map<String, Object>>() {
			@Override
			public int compare(Map<String, Object> a, Map<String, Object> b) {
				if ("2".equals(order)) {
					return Store.str(b.get("createTime")).compareTo(Store.str(a.get("createTime")));
				} else if ("3".equals(order)) {
					return Store.str(b.get("lastCustRecordTime")).compareTo(Store.str(a.get("lastCustRecordTime")));
				}
				return Store.str(a.get("pinyin")).compareToIgnoreCase(Store.str(b.get("pinyin")));
			}
		});
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("totalCount", out.size());
		m.put("list", out);
		return m;
	}

	@SuppressWarnings("unchecked")
	static Map<String, Object> ofValue(Object found, String custValue) {
		Map<String, Object> m = (Map<String, Object>) found;
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> c : (List<Map<String, Object>>) m.get("list")) {
			if (Store.str(c.get("custValue")).equals(custValue)) {
				out.add(c);
			}
		}
		m.put("totalCount", out.size());
		m.put("list", out);
		return m;
	}

	/** The funnel page, opened by the WebView without a token: the user comes from the userId in the address. */
	@SuppressWarnings("unchecked")
	static Object funnel(Req r, boolean children) throws Refused {
		r.user = Store.get("users", "userId", r.param("userId"));
		if (r.user == null) {
			throw new Refused("用户不存在");
		}
		r.params.put("searchType", r.param("type"));
		List<Map<String, Object>> found = (List<Map<String, Object>>) ((Map<String, Object>) search(r, children)).get("list");
		StringBuilder b = new StringBuilder("<html><head><meta charset=\"UTF-8\"></head><body><h3>客户价值漏斗</h3>"
				+ "<table border=\"1\"><tr><th>客户价值</th><th>客户数</th></tr>");
		for (Map<String, Object> v : MainApi.mine(r, "custValues")) {
			String id = Store.str(v.get("custValueId"));
			String name = Store.str(v.get("custValueName"));
			int n = 0;
			for (Map<String, Object> c : found) {
				n += Store.str(c.get("custValue")).equals(id) ? 1 : 0;
			}
			b.append("<tr><td><a href=\"javascript:demo.clickOnAndroid('").append(id).append("','").append(name)
					.append("')\">").append(name).append("</a></td><td>").append(n).append("</td></tr>");
		}
		return new Page(b.append("</table></body></html>").toString());
	}

	/** A comma list filter: empty matches all, else the value must be one of the list. */
	static boolean in(Object value, String list) {
		if (list == null || list.isEmpty()) {
			return true;
		}
		for (String s : list.split(",")) {
			if (s.equals(Store.str(value))) {
				return true;
			}
		}
		return false;
	}

	static Map<String, Object> customerJson(Req r) throws Refused {
		String json = r.param("customerJson");
		if (json.isEmpty()) {
			throw new Refused("参数错误");
		}
		return Store.GSON.fromJson(json, new TypeToken<Map<String, Object>>() {
		}.getType());
	}

	static Object save(Req r) throws Refused {
		Map<String, Object> c = customerJson(r);
		if (Store.str(c.get("custName")).trim().isEmpty()) {
			return LoginApi.result(false, "客户名称不能为空", "");
		}
		for (Map<String, Object> x : MainApi.mine(r, "customers")) {
			if (Store.str(x.get("custName")).equals(Store.str(c.get("custName")))) {
				return LoginApi.result(false, "客户名称已存在", "");
			}
		}
		c.remove("custId");
		c.put("fieldItemJson", Store.GSON.toJson(c.get("fieldItemJson")));
		if (Store.str(c.get("userId")).isEmpty()) {
			c.put("userId", r.userId());
		}
		c.put("compId", r.user.get("compId"));
		c.put("createTime", Store.now());
		c.put("channel", r.param("channel"));
		Map<String, Object> saved = Store.save("customers", "custId", c);
		// a contact the customer was created from becomes the customer's contact
		Map<String, Object> contact = Store.get("contacts", "contactId", r.param("contactId"));
		if (contact != null) {
			contact.put("custId", saved.get("custId"));
			contact.put("compName", saved.get("custName"));
		}
		return LoginApi.result(true, "保存成功", Store.str(saved.get("custId")));
	}

	static Object update(Req r) throws Refused {
		Map<String, Object> in = customerJson(r);
		Map<String, Object> c = customer(Store.str(in.get("custId")));
		if (Store.str(in.get("custName")).trim().isEmpty()) {
			return LoginApi.result(false, "客户名称不能为空", "");
		}
		for (Map<String, Object> x : MainApi.mine(r, "customers")) {
			if (x != c && Store.str(x.get("custName")).equals(Store.str(in.get("custName")))) {
				return LoginApi.result(false, "客户名称已存在", "");
			}
		}
		in.put("fieldItemJson", Store.GSON.toJson(in.get("fieldItemJson")));
		// a new address (with its point, province and city) waits for approval
		if (in.containsKey("custAddr") && !Store.str(c.get("custAddr")).equals(Store.str(in.get("custAddr")))) {
			Map<String, Object> a = new LinkedHashMap<String, Object>();
			a.put("custId", c.get("custId"));
			a.put("oldAddress", Store.str(c.get("custAddr")));
			a.put("oldLongitude", Store.str(c.get("longitude")));
			a.put("oldLatitude", Store.str(c.get("latitude")));
			a.put("newAddress", Store.str(in.remove("custAddr")));
			a.put("newLongitude", Store.str(in.remove("longitude")));
			a.put("newLatitude", Store.str(in.remove("latitude")));
			a.put("newProvince", Store.str(in.remove("province")));
			a.put("newCityName", Store.str(in.remove("city")));
			a.put("state", "1");
			a.put("createUser", r.userId());
			a.put("createTime", Store.now());
			Store.save("custAddrAudits", "auditId", a);
		}
		c.putAll(in);
		return LoginApi.result(true, "修改成功", "");
	}

	static Map<String, Object> addrAuditRecord(String auditId) throws Refused {
		Map<String, Object> a = Store.get("custAddrAudits", "auditId", auditId);
		if (a == null) {
			throw new Refused("地址变更申请不存在");
		}
		return a;
	}

	/** An address change as CustomAddressModifyBean reads it. */
	static Map<String, Object> addrAudit(Map<String, Object> a) throws Refused {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("auditId", MainApi.number(a.get("auditId")));
		m.put("custId", MainApi.number(a.get("custId")));
		m.put("custName", Store.str(customer(Store.str(a.get("custId"))).get("custName")));
		m.put("address", Store.str(a.get("oldAddress")));
		m.put("longitude", MainApi.number(a.get("oldLongitude")));
		m.put("latitude", MainApi.number(a.get("oldLatitude")));
		m.put("newAddress", Store.str(a.get("newAddress")));
		m.put("newLongitude", MainApi.number(a.get("newLongitude")));
		m.put("newLatitude", MainApi.number(a.get("newLatitude")));
		m.put("newProvince", Store.str(a.get("newProvince")));
		m.put("newCityName", Store.str(a.get("newCityName")));
		m.put("createuser", MainApi.number(a.get("createUser")));
		m.put("createuserName", userName(a.get("createUser")));
		m.put("createtime", Store.str(a.get("createTime")));
		m.put("state", (int) MainApi.number(a.get("state")));
		m.put("auditUser", MainApi.number(a.get("auditUser")));
		m.put("audituserName", userName(a.get("auditUser")));
		m.put("auditTime", Store.str(a.get("auditTime")));
		m.put("auditTxt", Store.str(a.get("auditTxt")));
		m.put("memo", "");
		return m;
	}

	static String userName(Object userId) {
		Map<String, Object> u = Store.get("users", "userId", userId);
		return u == null ? "" : Store.str(u.get("userName"));
	}

	static String dictText(String code, Object key) {
		for (Map<String, Object> d : Store.where("sysdicts", "code", code)) {
			if (Store.str(d.get("key")).equals(Store.str(key))) {
				return Store.str(d.get("text"));
			}
		}
		return "";
	}

	static String valueName(Object custValue) {
		Map<String, Object> v = Store.get("custValues", "custValueId", custValue);
		return v == null ? "" : Store.str(v.get("custValueName"));
	}

	/** A customer as the lists read it: every key present. */
	static Map<String, Object> view(Map<String, Object> c, Req r) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (String k : CUSTOMER_KEYS) {
			m.put(k, Store.str(c.get(k)));
		}
		if (m.get("pinyin").toString().isEmpty()) {
			m.put("pinyin", m.get("custName"));
		}
		if (m.get("city").toString().isEmpty()) {
			m.put("city", m.get("cityName"));
		}
		m.put("userName", userName(c.get("userId")));
		StringBuilder names = new StringBuilder();
		for (String u : Store.str(c.get("exUserId")).split(",")) {
			if (Store.get("users", "userId", u) != null) {
				names.append(names.length() == 0 ? "" : ",").append(userName(u));
			}
		}
		m.put("exUserName", names.toString());
		m.put("custTypeDisplay", dictText("custtype", c.get("custType")));
		m.put("custValueDisplay", valueName(c.get("custValue")));
		m.put("lastCustRecordTime", Store.str(c.get("lastCustRecordTime")));
		m.put("favoriteFlag", isFavorite(r.userId(), "1", c.get("custId")) ? "1" : "0");
		return m;
	}

	static boolean isFavorite(String userId, String type, Object relationId) {
		for (Map<String, Object> f : Store.where("favorites", "userId", userId)) {
			if (Store.str(f.get("favoriteType")).equals(type)
					&& Store.str(f.get("relationId")).equals(Store.str(relationId))) {
				return true;
			}
		}
		return false;
	}

	static Map<String, Object> favorite(Req r) {
		for (Map<String, Object> f : Store.where("favorites", "userId", r.userId())) {
			if (Store.str(f.get("favoriteType")).equals(r.param("favoriteType"))
					&& Store.str(f.get("relationId")).equals(r.param("relationId"))) {
				return f;
			}
		}
		return null;
	}

	static Object detail(Req r) throws Refused {
		Map<String, Object> c = customer(r.param("custId"));
		Map<String, Object> m = view(c, r);
		Object custId = c.get("custId");
		List<Map<String, Object>> followers = new ArrayList<Map<String, Object>>();
		for (String u : Store.str(c.get("exUserId")).split(",")) {
			Map<String, Object> user = Store.get("users", "userId", u);
			if (user != null) {
				Map<String, Object> f = new LinkedHashMap<String, Object>();
				f.put("userId", user.get("userId"));
				f.put("userName", user.get("userName"));
				f.put("minPhoto", Store.str(user.get("minPhoto")));
				followers.add(f);
			}
		}
		m.put("customerUserList", Store.GSON.toJson(followers));
		m.put("visitStateStr", "");
		m.put("contactNum", Store.where("contacts", "custId", custId).size());
		m.put("chanceNum", Store.where("chances", "custId", custId).size());
		m.put("orderNum", Store.where("orders", "custId", custId).size());
		m.put("saleNum", Store.where("sales", "custId", custId).size());
		m.put("storeNum", Store.where("custStores", "custId", custId).size());
		m.put("exhibitNum", Store.where("exhibits", "custId", custId).size());
		m.put("promotenum", Store.where("promotes", "custId", custId).size());
		m.put("completeNum", Store.where("competeRecords", "custId", custId).size());
		m.put("visitNum", Store.where("visitrecords", "custId", custId).size());
		m.put("lastVisitRecordTime", Store.str(c.get("lastVisitRecordTime")));
		m.put("custAuditNum", Store.where("custAddrAudits", "custId", custId).size());
		m.put("inputFrom", Store.str(c.get("inputFrom")));
		// the company's sign-in radius (metres), which the visit screen checks against
		Map<String, Object> sign = FieldApi.setting(r);
		m.put("distance", sign == null ? 0 : (int) MainApi.number(sign.get("distance")));
		return m;
	}

	/** The time ("yyyy-MM-dd HH:mm:ss") the given number of days ago. */
	static String daysAgo(double days) {
		return new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date(System.currentTimeMillis() - (long) (days * 86400000L)));
	}

	static Object near(Req r) {
		double lon = MainApi.number(r.param("longitude"));
		double lat = MainApi.number(r.param("latitude"));
		double meter = MainApi.number(r.param("meter"));
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> c : visible(r)) {
			if (Store.str(c.get("longitude")).isEmpty() || Store.str(c.get("latitude")).isEmpty()) {
				continue;
			}
			double d = distance(lat, lon, MainApi.number(c.get("latitude")), MainApi.number(c.get("longitude")));
			if (meter > 0 && d > meter) {
				continue;
			}
			Map<String, Object> m = view(c, r);
			m.put("distance", String.valueOf(Math.round(d)));
			out.add(m);
		}
		Collections.sort(out, new Comparator<Map<String, Object>>() {
			@Override
			public int compare(Map<String, Object> a, Map<String, Object> b) {
				return Double.compare(MainApi.number(a.get("distance")), MainApi.number(b.get("distance")));
			}
		});
		return out;
	}

	/** Great-circle distance in metres. */
	static double distance(double lat1, double lon1, double lat2, double lon2) {
		double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2);
		double dp = p2 - p1, dl = Math.toRadians(lon2 - lon1);
		double a = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
		return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	/** The company's customer values (compId, custValueId, custValueName, orderBy, paramNotCustValueId, scale). */
	static List<Map<String, Object>> values(Req r) {
		return MainApi.mine(r, "custValues");
	}

	// ---- follow-up records (dynamics) ----

	/**
	 * A follow-up record from the app's jsonStr (content, imageString, thumbImg, voice..., imgLocation...,
	 * recordLabel, followTime, remindId), stored as a dynamic of the feed (DynamicApi) of type 1 that also
	 * carries the record's label and follow time.
	 */
	static Map<String, Object> dynamic(Req r, String jsonStr) throws Refused {
		Map<String, Object> in = DynamicApi.json(jsonStr.isEmpty() ? "{}" : jsonStr);
		if (Store.str(in.get("content")).trim().isEmpty() && Store.str(in.get("imageString")).isEmpty()
				&& Store.str(in.get("voicePath")).isEmpty()) {
			throw new Refused("内容不能为空");
		}
		in.put("dynImgs", Store.str(in.get("imageString")));
		in.put("location", Store.str(in.get("imgLocation")));
		in.put("longitude", Store.str(in.get("imgLongitude")));
		in.put("latitude", Store.str(in.get("imgLatitude")));
		in.put("channel", r.param("channel"));
		Map<String, Object> d = DynamicApi.save(r, in, 1);
		d.put("recordLabel", Store.str(in.get("recordLabel")));
		d.put("followTime", Store.str(in.get("followTime")));
		d.put("remindId", Store.str(in.get("remindId")));
		return d;
	}

	/** Follow-up records on one customer or contact, newest first, as JsonParser.parseDynamics reads them. */
	static List<Map<String, Object>> records(String field, String id, Req r) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> d : Store.where("dynamics", field, id)) {
			Map<String, Object> m = DynamicApi.dynamic(d, r.userId());
			m.put("recordLabel", Store.str(d.get("recordLabel")));
			m.put("followTime", Store.str(d.get("followTime")));
			m.put("remindId", Store.str(d.get("remindId")));
			out.add(0, m);
		}
		return out;
	}

	// ---- leads ----

	static final String[] LEAD_KEYS = { "id", "companyName", "legalPerson", "regNo", "contact", "category", "rating",
			"province", "city", "entTel", "dom", "opscope", "phone", "title", "website", "registerDate", "opbegin",
			"regStatus", "regcap", "latitude", "longtitude" };

	static Map<String, Object> lead(String id) throws Refused {
		Map<String, Object> l = Store.get("leads", "id", id);
		if (l == null) {
			throw new Refused("该企业不存在");
		}
		return l;
	}

	static Map<String, Object> leadFavorite(Req r) {
		for (Map<String, Object> f : Store.where("leadFavorites", "userId", r.userId())) {
			if (Store.str(f.get("leadId")).equals(r.param("leadId"))) {
				return f;
			}
		}
		return null;
	}

	static Map<String, Object> lead(Map<String, Object> l, Req r) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (String k : LEAD_KEYS) {
			m.put(k, Store.str(l.get(k)));
		}
		double lon = MainApi.number(r.param("longitude")), lat = MainApi.number(r.param("latitude"));
		m.put("dis", lon == 0 && lat == 0 ? "0"
				: String.valueOf(Math.round(distance(lat, lon, MainApi.number(l.get("latitude")),
						MainApi.number(l.get("longtitude"))))));
		r.params.put("leadId", Store.str(l.get("id")));
		m.put("favFlag", leadFavorite(r) == null ? 0 : 1);
		m.put("isToCust", Store.str(l.get("converted")).isEmpty() ? 0 : 1);
		return m;
	}

	static Object leadDetail(Req r) throws Refused {
		return lead(lead(r.param("leadId")), r);
	}
}
