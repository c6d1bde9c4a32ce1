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
		Routes.post("product/searchByBarCode.do", r -> Store.where("products", "barCode", r.param("barCode")));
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
		Routes.post("compete/searchByBarCode.do", r -> Store.where("competes", "barCode", r.param("barCode")));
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
