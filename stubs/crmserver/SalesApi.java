// Stand-in for the app's backend (which cannot be had here): the product catalogue (product/*), competitor
// products (compete/*) and promotions (promate/*) of the local replacement server (stubs/crmserver).
package crmserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.reflect.TypeToken;

/**
 * Collections (seeded in seed-field.json): catalogs (catalogId, catalogName, pid, compId), products (proId,
 * proName, catalogId, specification, model, price, measureId, measureName, barCode, inventory, proMemo, imgPath,
 * compId), competes (competeId, competeName, brand, spec, unit, barCode, memo, compId), promoteGoods (goodId,
 * goodName, goodType, goodTypeDisplay, price), promotes (promoteId, promoteNo, custId, userId, leaderId, auditorId,
 * startTime, endTime, desc, sum, auditState 1 waiting / 2 approved / 3 refused, state, promoteProductList,
 * promoteGoodList, ...), promoteAudits (promoteId, userId, state, auditTxt, createTime).
 */
public class SalesApi implements Module {

	@Override
	public void register() {
		// ---- catalogue
		Routes.post("product/catalogTree.do", r -> {
			String id = root(r.param("catalogId"));
			List<Map<String, Object>> cats = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> c : MainApi.mine(r, "catalogs")) {
				if (id.equals(root(Store.str(c.get("pid"))))) {
					Map<String, Object> m = new LinkedHashMap<String, Object>(c);
					m.put("allcount", String.valueOf(productsUnder(r, Store.str(c.get("catalogId"))).size()));
					m.put("isParent", children(r, Store.str(c.get("catalogId"))).isEmpty() ? "N" : "Y");
					cats.add(m);
				}
			}
			Map<String, Object> m = new LinkedHashMap<String, Object>();
			m.put("catalogList", "1".equals(r.param("pageNo")) || r.param("pageNo").isEmpty() ? cats : new ArrayList<Object>());
			m.put("productList", Store.page(productsIn(r, id), r.param("pageNo"), "20"));
			return m;
		});
		Routes.post("product/getProductListByCatalogId.do", r -> records(productsUnder(r, root(r.param("catalogId"))), r));
		Routes.post("product/queryBykey.do", r -> {
			String cat = root(r.param("catalogId"));
			List<Map<String, Object>> hits = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> p : cat.isEmpty() ? products(r) : productsUnder(r, cat)) {
				if (matches(p, r.param("queryString"))) {
					hits.add(p);
				}
			}
			return records(hits, r);
		});
		Routes.post("product/productView.do", r -> product(r.param("proId")));
		Routes.post("product/productFormFieldValue.do", r -> new ArrayList<Object>());
		Routes.post("product/searchByBarCode.do", r -> {
			List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> p : products(r)) {
				if (r.param("barCode").equals(Store.str(p.get("barCode")))) {
					out.add(p);
				}
			}
			return out;
		});
		// the product pickers of forms: paged, or by name
		Routes.post("product/queryLimitList.do", r -> records(products(r), r));
		Routes.post("product/queryLimitListForContract.do", r -> records(products(r), r));
		Routes.post("product/queryLimitBykey.do", r -> search(r));
		Routes.post("product/queryLimitBykeyForContract.do", r -> search(r));
		// ---- competitor products
		Routes.post("compete/list.do", r -> MainApi.mine(r, "competes"));
		Routes.post("compete/queryBykey.do", r -> {
			List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> c : MainApi.mine(r, "competes")) {
				if (Store.str(c.get("competeName")).contains(r.param("queryString"))
						|| Store.str(c.get("brand")).contains(r.param("queryString"))) {
					out.add(c);
				}
			}
			return out;
		});
		// the competitor products to pick for a report, less those already picked (exclCompeteIds, comma separated)
		Routes.post("compete/noSubmitCompeteList.do", r -> {
			List<String> picked = java.util.Arrays.asList(r.param("exclCompeteIds").split(","));
			List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> c : MainApi.mine(r, "competes")) {
				if (!picked.contains(Store.str(c.get("competeId")))) {
					out.add(c);
				}
			}
			return out;
		});
		Routes.post("compete/searchByBarCode.do", r -> Store.where("competes", "barCode", r.param("barCode")));
		// ---- promotions
		Routes.post("promate/promateGoodList.do", r -> {
			List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> g : MainApi.mine(r, "promoteGoods")) {
				if (Store.str(g.get("goodName")).contains(r.param("goodName"))) {
					Map<String, Object> m = new LinkedHashMap<String, Object>(g);
					m.put("type", g.get("goodType"));
					out.add(m);
				}
			}
			return out;
		});
		Routes.post("promate/save.do", r -> savePromote(r, null));
		Routes.post("promate/update.do", r -> savePromote(r, promote(r.param("promoteId"))));
		Routes.post("promate/view.do", r -> view(promote(r.param("promoteId")), r));
		// a promotion with its execution text and photos (促销执行): {promote (JSON text), imglist (JSON text)}
		Routes.post("promate/info.do", r -> {
			Map<String, Object> p = view(promote(r.param("promoteId")), r);
			if (!p.containsKey("execTxt")) {
				p.put("execTxt", "");
			}
			Map<String, Object> m = new LinkedHashMap<String, Object>();
			m.put("promote", Store.GSON.toJson(p));
			m.put("imglist", Store.GSON.toJson(Store.where("promoteImgs", "promoteId", p.get("promoteId"))));
			return m;
		});
		// approved promotions of a customer, being carried out during a visit
		Routes.post("promate/list.do", r -> {
			List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> p : Store.where("promotes", "custId", r.param("custId"))) {
				if ("2".equals(Store.str(p.get("auditState")))) {
					out.add(view(p, r));
				}
			}
			return out;
		});
		Routes.post("promate/exectxt.do", r -> {
			Map<String, Object> p = promote(r.param("promoteId"));
			p.put("execTxt", r.param("execTxt"));
			p.put("execUserId", r.userId());
			p.put("execTime", Store.now());
			return LoginApi.result(true, "保存成功", "");
		});
		Routes.post("promate/imgupload.do", r -> {
			Map<String, Object> p = promote(r.param("promoteId"));
			Map<String, Object> img = new LinkedHashMap<String, Object>();
			img.put("promoteId", p.get("promoteId"));
			img.put("type", r.param("type"));
			img.put("maximg", r.param("filename"));
			img.put("minimg", r.param("filename"));
			img.put("createDate", Store.now());
			return Store.save("promoteImgs", "imgId", img);
		});
		// a promotion's execution text and photos (imgupload.do)
		Routes.post("promate/imglist.do", r -> {
			Map<String, Object> p = new LinkedHashMap<String, Object>(promote(r.param("promoteId")));
			p.put("execTxt", Store.str(p.get("execTxt")));
			Map<String, Object> m = new LinkedHashMap<String, Object>();
			m.put("promote", p);
			m.put("imglist", Store.where("promoteImgs", "promoteId", r.param("promoteId")));
			return m;
		});
		Routes.post("promate/imgdelete.do", r -> {
			boolean ok = Store.delete("promoteImgs", "imgId", r.param("imgId"));
			return LoginApi.result(ok, ok ? "删除成功" : "图片不存在", "");
		});
		// mine (or one customer's): state 1 all, 2 waiting, 3 approved, 4 refused
		Routes.post("promate/myPromatelist.do", r -> {
			List<Map<String, Object>> mine = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> p : MainApi.mine(r, "promotes")) {
				boolean forCustomer = !r.param("custId").isEmpty();
				String owner = r.param("userId").isEmpty() ? r.userId() : r.param("userId");
				if (forCustomer ? r.param("custId").equals(Store.str(p.get("custId"))) : owner.equals(Store.str(p.get("userId")))) {
					mine.add(p);
				}
			}
			return bean(mine, auditFilter(mine, r.param("state")), r);
		});
		// waiting for my approval (1) or approved by me (2)
		Routes.post("promate/myAuditPromatelist.do", r -> {
			List<Map<String, Object>> waiting = new ArrayList<Map<String, Object>>(), done = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> p : MainApi.mine(r, "promotes")) {
				if (r.userId().equals(Store.str(p.get("auditorId"))) && "1".equals(Store.str(p.get("auditState")))) {
					waiting.add(p);
				} else if (!Store.where("promoteAudits", "promoteId", p.get("promoteId")).isEmpty()
						&& audited(p, r.userId())) {
					done.add(p);
				}
			}
			return bean(waiting, "2".equals(r.param("state")) ? done : waiting, r);
		});
		Routes.post("promate/saveAuditPromateNew.do", r -> {
			Map<String, Object> p = promote(r.param("promoteId"));
			if (!r.userId().equals(Store.str(p.get("auditorId"))) || !"1".equals(Store.str(p.get("auditState")))) {
				return LoginApi.result(false, "您不是当前审批人", "");
			}
			Map<String, Object> a = new LinkedHashMap<String, Object>();
			a.put("promoteId", p.get("promoteId"));
			a.put("userId", r.userId());
			// state as the approval screen sends it: 1 agree, 2 agree and hand on to nextAuditor, 3 disagree
			a.put("auditResult", "3".equals(r.param("state")) ? 3 : 2);
			a.put("auditTxt", r.param("auditOpinion"));
			a.put("auditTime", Store.now());
			Store.save("promoteAudits", "auditId", a);
			if ("2".equals(r.param("state")) && !r.param("nextAuditor").isEmpty()) {
				p.put("auditorId", r.param("nextAuditor"));
			} else {
				p.put("auditState", "3".equals(r.param("state")) ? "3" : "2");
			}
			return LoginApi.result(true, "审批成功", "");
		});
		Routes.post("promate/historyAuditList.do", r -> {
			Map<String, Object> p = promote(r.param("promoteId"));
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> a : Store.where("promoteAudits", "promoteId", p.get("promoteId"))) {
				Map<String, Object> m = new LinkedHashMap<String, Object>(a);
				m.put("auditorName", userName(a.get("userId")));
				list.add(0, m);
			}
			if ("1".equals(Store.str(p.get("auditState")))) {
				Map<String, Object> m = new LinkedHashMap<String, Object>();
				m.put("auditorName", userName(p.get("auditorId")));
				m.put("auditResult", 1);
				m.put("auditTxt", "");
				m.put("auditTime", "");
				list.add(0, m);
			}
			Map<String, Object> m = new LinkedHashMap<String, Object>();
			m.put("promotelist", Store.GSON.toJson(list));
			m.put("creatorName", userName(p.get("userId")));
			return m;
		});
		// promotions whose number or customer name holds the keyword: of a customer (custId), else the caller's own or
		// those of the user asked about
		Routes.post("promate/getPromoteByKeyword.do", r -> {
			List<String> owners = java.util.Collections.singletonList(r.param("userId").isEmpty() ? r.userId() : r.param("userId"));
			return found(r, r.param("custId").isEmpty() ? owners : null);
		});
		// the promotions carried out at a customer by a user on a day (dateStr yyyy-MM-dd), as a visit shows them
		Routes.post("promate/visitsummary_promotelist.do", r -> {
			List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> p : executed(r.param("custId"), r.param("userId"), r.param("dateStr"))) {
				Map<String, Object> m = view(p, r);
				m.put("execState", "1");
				m.put("execStateDisplay", "已执行");
				m.put("close", Store.str(p.get("close")).isEmpty() ? "0" : Store.str(p.get("close")));
				m.put("closeStateDisplay", "1".equals(Store.str(p.get("close"))) ? "已关闭" : "");
				out.add(m);
			}
			return out;
		});
		// subordinates' promotions: the subordinates with how many they have, all of theirs by state, and a search
		Routes.post("promate/childuserlist.do", r -> {
			List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> u : FieldApi.below(r)) {
				Map<String, Object> m = new LinkedHashMap<String, Object>();
				for (String k : new String[] { "userId", "userName", "departName", "post", "minPhoto" }) {
					m.put(k, Store.str(u.get(k)));
				}
				m.put("num", Store.where("promotes", "userId", u.get("userId")).size());
				out.add(m);
			}
			return out;
		});
		Routes.post("promate/myChildUserPromatelist.do", r -> {
			List<Map<String, Object>> all = new ArrayList<Map<String, Object>>();
			List<String> below = FieldApi.ids(FieldApi.below(r));
			for (Map<String, Object> p : MainApi.mine(r, "promotes")) {
				if (below.contains(Store.str(p.get("userId")))) {
					all.add(p);
				}
			}
			return bean(all, auditFilter(all, r.param("state")), r);
		});
		Routes.post("promate/getChildPromoteByKeyword.do", r -> found(r, FieldApi.ids(FieldApi.below(r))));
	}

	/** The promotions of a customer whose execution a user recorded on a day. */
	static List<Map<String, Object>> executed(String custId, String userId, String day) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> p : Store.where("promotes", "custId", custId)) {
			if (userId.equals(Store.str(p.get("execUserId"))) && !day.isEmpty() && Store.str(p.get("execTime")).startsWith(day)) {
				out.add(p);
			}
		}
		return out;
	}

	/** The promotions (as the app reads them) whose number or customer holds the keyword, of the owners given (all when null). */
	static List<Map<String, Object>> found(Req r, List<String> owners) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> p : MainApi.mine(r, "promotes")) {
			Map<String, Object> v = view(p, r);
			if ((owners == null || owners.contains(Store.str(p.get("userId"))))
					&& (r.param("custId").isEmpty() || r.param("custId").equals(Store.str(p.get("custId"))))
					&& (Store.str(p.get("promoteNo")).contains(r.param("keyword")) || Store.str(v.get("custName")).contains(r.param("keyword")))) {
				out.add(v);
			}
		}
		return out;
	}

	static Map<String, Object> promote(String id) throws Refused {
		Map<String, Object> p = Store.get("promotes", "promoteId", id);
		if (p == null) {
			throw new Refused("促销不存在");
		}
		return p;
	}

	static String userName(Object userId) {
		Map<String, Object> u = Store.get("users", "userId", userId);
		return u == null ? "" : Store.str(u.get("userName"));
	}

	static boolean audited(Map<String, Object> p, String userId) {
		for (Map<String, Object> a : Store.where("promoteAudits", "promoteId", p.get("promoteId"))) {
			if (userId.equals(Store.str(a.get("userId")))) {
				return true;
			}
		}
		return false;
	}

	/** Search state 1 all, 2 waiting for approval, 3 approved, 4 refused. */
	static List<Map<String, Object>> auditFilter(List<Map<String, Object>> all, String state) {
		if (state.isEmpty() || "1".equals(state)) {
			return all;
		}
		String audit = String.valueOf(Integer.parseInt(state) - 1);
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> p : all) {
			if (audit.equals(Store.str(p.get("auditState")))) {
				out.add(p);
			}
		}
		return out;
	}

	/** PromoteBean: {list (a page of 10), total (rows that match), count (all of the user's)}. */
	static Map<String, Object> bean(List<Map<String, Object>> all, List<Map<String, Object>> hits, Req r) {
		List<Map<String, Object>> page = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> p : Store.page(hits, r.param("pageNo").isEmpty() ? "1" : r.param("pageNo"), "10")) {
			page.add(view(p, r));
		}
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("list", page);
		m.put("total", hits.size());
		m.put("count", all.size());
		return m;
	}

	static final String[] AUDIT_STATES = { "", "审批中", "已通过", "未通过" };

	/** A promotion as the app reads it (entity Promote): names, state texts, lists, and whether the caller may edit it. */
	static Map<String, Object> view(Map<String, Object> p, Req r) {
		Map<String, Object> m = new LinkedHashMap<String, Object>(p);
		Map<String, Object> c = Store.get("customers", "custId", p.get("custId"));
		m.put("custName", c == null ? "" : c.get("custName"));
		m.put("userName", userName(p.get("userId")));
		m.put("leaderName", userName(p.get("leaderId")));
		m.put("auditName", userName(p.get("auditorId")));
		int audit = (int) MainApi.number(p.get("auditState"));
		m.put("auditStateDisplay", audit > 0 && audit < 4 ? AUDIT_STATES[audit] : "");
		m.put("stateDisplay", audit > 0 && audit < 4 ? AUDIT_STATES[audit] : "");
		m.put("updateAuthority", r.userId().equals(Store.str(p.get("userId"))) && audit != 2 ? 1 : 0);
		return m;
	}

	static Object savePromote(Req r, Map<String, Object> old) throws Refused {
		Map<String, Object> in = Store.GSON.fromJson(r.param("promoteData"),
				new TypeToken<LinkedHashMap<String, Object>>() {}.getType());
		if (Store.str(in.get("custId")).isEmpty() || Store.str(in.get("auditUser")).isEmpty()) {
			return LoginApi.result(false, "客户和审批人不能为空", "");
		}
		if (Store.str(in.get("endTime")).compareTo(Store.str(in.get("startTime"))) < 0) {
			return LoginApi.result(false, "开始时间不能大于结束时间", "");
		}
		Map<String, Object> p = old == null ? new LinkedHashMap<String, Object>() : old;
		if (old == null) {
			p.put("userId", r.userId());
			p.put("compId", r.user.get("compId"));
			p.put("createTime", Store.now());
			p.put("promoteNo", "CX" + new java.text.SimpleDateFormat("yyyyMMddHHmmss").format(new java.util.Date()));
		}
		for (String k : new String[] { "custId", "sum", "startTime", "endTime", "desc" }) {
			p.put(k, in.get(k));
		}
		p.put("leaderId", in.get("leader"));
		p.put("auditorId", in.get("auditUser"));
		p.put("auditState", "1");
		p.put("state", "1");
		p.put("promoteProductList", in.get("productJsons"));
		List<Map<String, Object>> goods = new ArrayList<Map<String, Object>>();
		Object gs = in.get("goodJsons");
		if (gs instanceof List) {
			for (Object o : (List<?>) gs) {
				@SuppressWarnings("unchecked")
				Map<String, Object> g = new LinkedHashMap<String, Object>((Map<String, Object>) o);
				Map<String, Object> known = Store.get("promoteGoods", "goodId", g.get("goodId"));
				if (known != null) {
					g.put("goodName", known.get("goodName"));
					g.put("goodTypeDisplay", known.get("goodTypeDisplay"));
				}
				goods.add(g);
			}
		}
		p.put("promoteGoodList", goods);
		Store.save("promotes", "promoteId", p);
		return LoginApi.result(true, old == null ? "促销申请已提交" : "修改成功", "");
	}

	/** "" for the top of the tree (the app sends "", "0" or nothing). */
	static String root(String id) {
		return id == null || id.equals("0") || id.equals("null") ? "" : id;
	}

	static List<Map<String, Object>> children(Req r, String catalogId) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> c : MainApi.mine(r, "catalogs")) {
			if (catalogId.equals(root(Store.str(c.get("pid"))))) {
				out.add(c);
			}
		}
		return out;
	}

	static List<Map<String, Object>> products(Req r) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> p : MainApi.mine(r, "products")) {
			out.add(withUnits(p));
		}
		return out;
	}

	/** The products directly in a catalogue. */
	static List<Map<String, Object>> productsIn(Req r, String catalogId) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> p : products(r)) {
			if (catalogId.equals(root(Store.str(p.get("catalogId"))))) {
				out.add(p);
			}
		}
		return out;
	}

	/** The products of a catalogue and all catalogues below it. */
	static List<Map<String, Object>> productsUnder(Req r, String catalogId) {
		List<Map<String, Object>> out = productsIn(r, catalogId);
		for (Map<String, Object> c : children(r, catalogId)) {
			out.addAll(productsUnder(r, Store.str(c.get("catalogId"))));
		}
		return out;
	}

	/** A product as the app reads it: with its unit list (measureNames) and shown stock. */
	static Map<String, Object> withUnits(Map<String, Object> p) {
		Map<String, Object> m = new LinkedHashMap<String, Object>(p);
		Map<String, Object> unit = new LinkedHashMap<String, Object>();
		unit.put("baseMeasureConvert", "1");
		unit.put("measureId", p.get("measureId"));
		unit.put("measureName", p.get("measureName"));
		unit.put("proId", p.get("proId"));
		List<Object> units = new ArrayList<Object>();
		units.add(unit);
		m.put("measureNames", units);
		m.put("productMeasureList", units);
		m.put("showinventory", p.get("inventory"));
		Map<String, Object> cat = Store.get("catalogs", "catalogId", p.get("catalogId"));
		m.put("catalogName", cat == null ? "" : cat.get("catalogName"));
		return m;
	}

	static Map<String, Object> product(String proId) throws Refused {
		Map<String, Object> p = Store.get("products", "proId", proId);
		if (p == null) {
			throw new Refused("产品不存在");
		}
		return withUnits(p);
	}

	static boolean matches(Map<String, Object> p, String key) {
		return Store.str(p.get("proName")).contains(key) || Store.str(p.get("model")).contains(key)
				|| Store.str(p.get("specification")).contains(key) || Store.str(p.get("barCode")).equals(key);
	}

	static List<Map<String, Object>> search(Req r) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> p : products(r)) {
			if (matches(p, r.param("queryString"))) {
				out.add(p);
			}
		}
		return out;
	}

	/** {totalCount, records}: one page (pageNo, pageSize 20 unless sent). */
	static Map<String, Object> records(List<Map<String, Object>> all, Req r) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("totalCount", String.valueOf(all.size()));
		m.put("records", Store.page(all, r.param("pageNo"), r.param("pageSize").isEmpty() ? "20" : r.param("pageSize")));
		return m;
	}
}
