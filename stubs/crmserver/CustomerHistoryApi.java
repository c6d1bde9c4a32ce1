// Stand-in for the app's backend (which cannot be had here): the customer history endpoints of the local
// replacement server (stubs/crmserver): competitor reports (竞品上报) saved during a visit and listed from the
// customer's detail, and the customer's stock-count, sales and promotion history.
package crmserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.reflect.TypeToken;

/**
 * Collections: formFields (module "compete" / "competeActive": the company's two competitor report forms),
 * competes (the company's competitor products), competeReports (recordId, custId, competeId, formDefId, module,
 * userId, compId, createTime, content = [{fieldId, inputType, fieldVal}]); read only: custstores and sales (saved by
 * VisitApi: reportId, custId, userId, createTime, products = [{proId, num, measureId, price}], images), products,
 * promotes (saved by SalesApi).
 */
public class CustomerHistoryApi implements Module {

	@Override
	public void register() {
		// both report forms, as CustomCompleteActivity builds its sections from them
		Routes.post("compete/view.do", r -> {
			Map<String, Object> m = new LinkedHashMap<String, Object>();
			m.put("compete", form(r, "compete"));
			m.put("competeActive", form(r, "competeActive"));
			return m;
		});
		// fieldListJsonStr: [{competeId, formDefId, content: [{fieldId, inputType, fieldVal}]}, ...], one per product
		Routes.post("compete/submit.do", r -> {
			List<Map<String, Object>> sections = Store.GSON.fromJson(r.param("fieldListJsonStr"),
					new TypeToken<List<Map<String, Object>>>() {
					}.getType());
			if (sections == null || sections.isEmpty() || r.param("custId").isEmpty()) {
				return LoginApi.result(false, "提交失败", "");
			}
			for (Map<String, Object> s : sections) {
				Map<String, Object> rec = r.record();
				rec.remove("fieldListJsonStr");
				rec.put("userId", r.userId());
				rec.put("competeId", Store.str(s.get("competeId")));
				rec.put("formDefId", Store.str(s.get("formDefId")));
				rec.put("module", module(r, Store.str(s.get("formDefId"))));
				rec.put("content", s.get("content"));
				Store.save("competeReports", "recordId", rec);
			}
			return LoginApi.result(true, "提交成功", "");
		});
		Routes.post("compete/competeHistory.do", r -> history(r, "compete"));
		Routes.post("compete/competeActiveHistory.do", r -> history(r, "competeActive"));
		// the customer's stock counts (VisitApi's custstore/save.do): one row per product counted, newest first
		Routes.post("custstore/custstoreHistory.do", r -> {
			List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> rec : Store.where("custstores", "custId", r.param("custId"))) {
				for (Map<String, Object> line : lines(rec)) {
					if (r.param("proId").isEmpty() || r.param("proId").equals(Store.str(line.get("proId")))) {
						Map<String, Object> row = product(line);
						row.put("createtime", Store.str(rec.get("createTime")));
						out.add(0, row);
					}
				}
			}
			Map<String, Object> m = new LinkedHashMap<String, Object>();
			m.put("totalCount", out.size());
			m.put("records", Store.page(out, r.param("pageNo"), r.param("pageSize").isEmpty() ? "10" : r.param("pageSize")));
			return m;
		});
		// the customer's sales reports (VisitApi's sale/save.do), newest first, 10 a page
		Routes.post("sale/historysale.do", r -> {
			List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
			Map<String, Object> c = Store.get("customers", "custId", r.param("custId"));
			for (Map<String, Object> rec : Store.where("sales", "custId", r.param("custId"))) {
				// a past visit's list (HistoryVisitReportList) sends the day, and the visit's user where it knows it
				if (!r.param("dateStr").isEmpty() && (!Store.str(rec.get("createTime")).startsWith(r.param("dateStr"))
						|| !r.param("userId").isEmpty() && !"null".equals(r.param("userId"))
								&& !Store.str(rec.get("userId")).equals(r.param("userId")))) {
					continue;
				}
				String saleId = Store.str(rec.get("reportId"));
				Map<String, Object> sale = new LinkedHashMap<String, Object>();
				sale.put("saleId", saleId);
				sale.put("saleNo", saleId);
				sale.put("createTime", Store.str(rec.get("createTime")));
				sale.put("custId", r.param("custId"));
				sale.put("custName", c == null ? "" : Store.str(c.get("custName")));
				sale.put("custAddr", c == null ? "" : Store.str(c.get("custAddr")));
				sale.put("userId", Store.str(rec.get("userId")));
				sale.put("userName", CustomerApi.userName(rec.get("userId")));
				List<Map<String, Object>> details = new ArrayList<Map<String, Object>>();
				double total = 0;
				for (Map<String, Object> line : lines(rec)) {
					Map<String, Object> d = product(line);
					double sum = MainApi.number(line.get("num")) * MainApi.number(line.get("price"));
					d.put("detailId", saleId + "-" + (details.size() + 1));
					d.put("saleId", saleId);
					d.put("originPrice", Store.str(d.get("price")));
					d.put("price", Store.str(line.get("price")));
					d.put("sum", String.valueOf(sum));
					total += sum;
					details.add(d);
				}
				sale.put("sum", String.valueOf(total));
				sale.put("saleDetailList", details);
				List<Map<String, Object>> vouchers = new ArrayList<Map<String, Object>>();
				if (rec.get("images") instanceof List) {
					for (Object path : (List<?>) rec.get("images")) {
						vouchers.add(Collections.singletonMap("path", (Object) Store.str(path)));
					}
				}
				sale.put("saleVoucherList", vouchers);
				out.add(0, sale);
			}
			Map<String, Object> m = new LinkedHashMap<String, Object>();
			m.put("count", out.size());
			m.put("salelist", Store.page(out, r.param("pageNo"), "10"));
			return m;
		});
		// the customer's promotions (saved by SalesApi's promate/save.do), newest first
		Routes.post("promate/historylist.do", r -> {
			List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> p : Store.where("promotes", "custId", r.param("custId"))) {
				out.add(0, SalesApi.view(p, r));
			}
			Map<String, Object> m = new LinkedHashMap<String, Object>();
			m.put("totalCount", out.size());
			m.put("records", Store.page(out, r.param("pageNo"), r.param("pageSize")));
			return m;
		});
	}

	/** The fields of one of the company's report forms, in their order. */
	static List<Map<String, Object>> form(Req r, String module) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> f : MainApi.mine(r, "formFields")) {
			if (module.equals(Store.str(f.get("module")))) {
				out.add(f);
			}
		}
		return out;
	}

	static String module(Req r, String formDefId) {
		for (Map<String, Object> f : MainApi.mine(r, "formFields")) {
			if (formDefId.equals(Store.str(f.get("formDefId")))) {
				return Store.str(f.get("module"));
			}
		}
		return "";
	}

	/** The products of a stock count or sales report: [{proId, num, measureId (, price)}]. */
	@SuppressWarnings("unchecked")
	static List<Map<String, Object>> lines(Map<String, Object> rec) {
		return rec.get("products") instanceof List ? (List<Map<String, Object>>) rec.get("products")
				: new ArrayList<Map<String, Object>>();
	}

	/** A product line with the product's name, model, specification, bar code and list price. */
	static Map<String, Object> product(Map<String, Object> line) {
		Map<String, Object> p = Store.get("products", "proId", line.get("proId"));
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (String k : new String[] { "proId", "proName", "model", "specification", "barCode", "price", "measureName" }) {
			m.put(k, p == null ? "" : Store.str(p.get(k)));
		}
		m.put("proId", Store.str(line.get("proId")));
		m.put("measureId", Store.str(line.get("measureId")));
		m.put("num", Store.str(line.get("num")));
		return m;
	}

	/** A customer's reports of one form, newest first, for the chosen products (competeId a comma list, "" = all). */
	static Object history(Req r, String module) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> rec : Store.where("competeReports", "custId", r.param("custId"))) {
			if (!module.equals(Store.str(rec.get("module")))
					|| (!r.param("competeId").isEmpty() && !CustomerApi.in(rec.get("competeId"), r.param("competeId")))) {
				continue;
			}
			out.add(0, record(rec, r));
		}
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("totalCount", out.size());
		m.put("records", Store.page(out, r.param("pageNo"), r.param("pageSize")));
		return m;
	}

	/** One report in the form the history screens read (entity Records): the product and each field with its definition. */
	@SuppressWarnings("unchecked")
	static Map<String, Object> record(Map<String, Object> rec, Req r) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("businessId", Store.str(rec.get("recordId")));
		m.put("businessType", Store.str(rec.get("module")));
		m.put("compId", Store.str(rec.get("compId")));
		m.put("createTime", Store.str(rec.get("createTime")));
		m.put("formDefId", Store.str(rec.get("formDefId")));
		m.put("userId", Store.str(rec.get("userId")));
		m.put("userName", CustomerApi.userName(rec.get("userId")));
		Map<String, Object> product = Store.get("competes", "competeId", rec.get("competeId"));
		m.put("businessObject", product == null ? new LinkedHashMap<String, Object>() : product);
		List<Map<String, Object>> fields = new ArrayList<Map<String, Object>>();
		Object content = rec.get("content");
		if (content instanceof List) {
			for (Map<String, Object> v : (List<Map<String, Object>>) content) {
				Map<String, Object> def = Store.get("formFields", "fieldId", v.get("fieldId"));
				if (def == null) {
					continue;
				}
				Map<String, Object> f = new LinkedHashMap<String, Object>();
				f.put("fieldId", Store.str(v.get("fieldId")));
				f.put("fieldVal", Store.str(v.get("fieldVal")));
				f.put("formInstId", Store.str(rec.get("recordId")));
				f.put("formField", def);
				fields.add(f);
			}
		}
		m.put("formFieldInstList", fields);
		return m;
	}
}
