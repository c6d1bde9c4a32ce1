// Stand-in for the app's backend (which cannot be had here): contact endpoints of the local replacement
// server (stubs/crmserver): contact lists and search, create/edit/view/delete, phone-book import, follow-up
// records, a customer's contacts, and the custom (expand) form fields of customers and contacts.
package crmserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.reflect.TypeToken;

/**
 * Collections: contacts (contactId, custId, realName, compName, phone, tele, email, qq, post, depart, sex,
 * birthday, contactAddr, contactMemo, pinyin, userId = creator, roles, fieldItemJson), dynamics (follow-up
 * records with contactId), formFields (module "customer"/"contact", fieldId, label, dataType, inputType,
 * format, required, formFieldItemList).
 */
public class ContactApi implements Module {

	static final String[] CONTACT_KEYS = { "custId", "realName", "compName", "contactMemo", "depart", "email", "post",
			"qq", "userId", "tele", "contactAddr", "pinyin", "phone", "sex", "birthday", "createTime", "roles" };

	@Override
	public void register() {
		Routes.post("contact/advancedSearch.do", r -> search(r, false));
		Routes.post("contact/allChildAdvancedSearch.do", r -> search(r, true));
		// my contacts never followed (no range) or not followed for the chosen number of days
		Routes.post("contact/noFollowContact.do", r -> {
			List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
			String since = r.params.containsKey("range") ? CustomerApi.daysAgo(MainApi.number(r.param("range"))) : null;
			for (Map<String, Object> c : MainApi.mine(r, "contacts")) {
				String last = Store.str(c.get("lastRecordTime"));
				if (r.userId().equals(Store.str(c.get("userId"))) && (since == null ? last.isEmpty()
						: (last.isEmpty() ? Store.str(c.get("createTime")) : last).compareTo(since) < 0)) {
					out.add(view(c, r));
				}
			}
			return out;
		});
		Routes.post("contact/save.do", r -> {
			Map<String, Object> c = contactJson(r);
			String err = check(c);
			if (err != null) {
				return LoginApi.result(false, err, "");
			}
			c.remove("contactId");
			fill(c, r);
			Map<String, Object> saved = Store.save("contacts", "contactId", c);
			return LoginApi.result(true, "保存成功", view(saved, r));
		});
		Routes.post("contact/edit.do", r -> {
			Map<String, Object> in = contactJson(r);
			Map<String, Object> c = contact(Store.str(in.get("contactId")));
			String err = check(in);
			if (err != null) {
				return LoginApi.result(false, err, "");
			}
			in.put("fieldItemJson", Store.GSON.toJson(in.get("fieldItemJson")));
			c.putAll(in);
			company(c);
			return LoginApi.result(true, "修改成功", "");
		});
		Routes.post("contact/delete.do", r -> {
			Map<String, Object> c = contact(r.param("contactId"));
			Store.delete("contacts", "contactId", c.get("contactId"));
			return LoginApi.result(true, "删除成功", Store.str(c.get("contactId")));
		});
		Routes.post("contact/saveBatch.do", r -> {
			List<Map<String, Object>> in = Store.GSON.fromJson(r.param("contactJson"),
					new TypeToken<List<Map<String, Object>>>() {
					}.getType());
			if (in == null || in.isEmpty()) {
				return LoginApi.result(false, "请选择联系人", "");
			}
			int n = 0;
			for (Map<String, Object> c : in) {
				if (check(c) == null) {
					fill(c, r);
					Store.save("contacts", "contactId", c);
					n++;
				}
			}
			return LoginApi.result(true, "成功导入" + n + "个联系人", "");
		});
		Routes.post("contact/viewById.do", r -> {
			Map<String, Object> c = contact(r.param("contactId"));
			Map<String, Object> m = view(c, r);
			m.put("contactScheduleCounts", schedules(Store.str(c.get("contactId"))).size());
			m.put("contactChanceCounts", Store.where("chances", "contactId", c.get("contactId")).size());
			m.put("contactRecordCounts", Store.where("dynamics", "contactId", c.get("contactId")).size());
			return m;
		});
		Routes.post("contact/contact_view_authority.do", r -> {
			Map<String, Object> c = contact(r.param("contactId"));
			return LoginApi.result(!MainApi.mine(r, "contacts").isEmpty() && c != null, "", "");
		});
		Routes.post("contact/contactrecord_list.do", r -> {
			List<Map<String, Object>> recs = CustomerApi.records("contactId", r.param("contactId"), r);
			Map<String, Object> m = new LinkedHashMap<String, Object>();
			m.put("contactRecordsCounts", recs.size());
			m.put("records", Store.page(recs, r.param("pageNo"), "10"));
			return m;
		});
		Routes.post("contact/contactrecord_save.do", r -> {
			Map<String, Object> c = contact(r.param("contactId"));
			Map<String, Object> d = CustomerApi.dynamic(r, r.param("jsonStr"));
			d.put("contactId", c.get("contactId"));
			d.put("relationContact", Store.str(c.get("contactId")));
			d.put("relationCustom", Store.str(c.get("custId")));
			c.put("lastRecordTime", d.get("createTime"));
			return LoginApi.result(true, "保存成功", "");
		});
		Routes.post("contact/customerContactlist.do", r -> {
			List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> c : Store.where("contacts", "custId", r.param("custId"))) {
				out.add(view(c, r));
			}
			return out;
		});
		Routes.post("contact/customerContactlistForNotEqCustId.do", r -> {
			List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> c : MainApi.mine(r, "contacts")) {
				if (!Store.str(c.get("custId")).equals(r.param("notEqCustId"))) {
					out.add(view(c, r));
				}
			}
			return out;
		});
		Routes.post("schedule/contactSchedulelist.do", r -> schedules(r.param("contactId")));
		Routes.post("contact/list.do", r -> {
			List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> c : MainApi.mine(r, "contacts")) {
				out.add(view(c, r));
			}
			return out;
		});
		Routes.post("contact/listNoCust.do", r -> {
			List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> c : MainApi.mine(r, "contacts")) {
				if (Store.str(c.get("custId")).isEmpty()) {
					out.add(view(c, r));
				}
			}
			return out;
		});
		Routes.post("contact/addCustContactByExists.do", r -> {
			Map<String, Object> cust = CustomerApi.customer(r.param("custId"));
			for (String id : r.param("contactIds").split(",")) {
				Map<String, Object> c = Store.get("contacts", "contactId", id);
				if (c != null) {
					c.put("custId", cust.get("custId"));
					c.put("compName", cust.get("custName"));
				}
			}
			return LoginApi.result(true, "添加成功", "");
		});
		// custom (expand) form fields: definitions, and a record's values
		Routes.post("customer/customerFormField.do", r -> fields(r, "customer", null));
		Routes.post("contact/contactFormField.do", r -> fields(r, "contact", null));
		Routes.post("customer/customerFormFieldValue.do",
				r -> fields(r, "customer", CustomerApi.customer(r.param("custId"))));
		Routes.post("customer/updateFormField.do", r -> fields(r, "customer", CustomerApi.customer(r.param("custId"))));
		Routes.post("contact/contactFormFieldValue.do", r -> fields(r, "contact", contact(r.param("contactId"))));
		Routes.post("contact/updateFormField.do", r -> fields(r, "contact", contact(r.param("contactId"))));
	}

	static Map<String, Object> contact(String id) throws Refused {
		Map<String, Object> c = Store.get("contacts", "contactId", id);
		if (c == null) {
			throw new Refused("联系人不存在");
		}
		return c;
	}

	static Map<String, Object> contactJson(Req r) throws Refused {
		String json = r.param("contactJson");
		if (json.isEmpty()) {
			throw new Refused("参数错误");
		}
		return Store.GSON.fromJson(json, new TypeToken<Map<String, Object>>() {
		}.getType());
	}

	/** The rule the server holds for a contact: a name, and a phone or telephone. */
	static String check(Map<String, Object> c) {
		if (Store.str(c.get("realName")).trim().isEmpty()) {
			return "联系人姓名不能为空";
		}
		if (Store.str(c.get("phone")).trim().isEmpty() && Store.str(c.get("tele")).trim().isEmpty()) {
			return "联系方式不能为空";
		}
		return null;
	}

	static void fill(Map<String, Object> c, Req r) {
		c.put("fieldItemJson", Store.GSON.toJson(c.get("fieldItemJson")));
		c.put("userId", r.userId());
		c.put("compId", r.user.get("compId"));
		c.put("createTime", Store.now());
		c.put("channel", r.param("channel"));
		company(c);
	}

	/** A contact tied to a customer shows the customer's name as its company. */
	static void company(Map<String, Object> c) {
		Map<String, Object> cust = Store.get("customers", "custId", c.get("custId"));
		if (cust != null) {
			c.put("compName", cust.get("custName"));
		}
	}

	static Map<String, Object> view(Map<String, Object> c, Req r) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (String k : CONTACT_KEYS) {
			m.put(k, Store.str(c.get(k)));
		}
		m.put("contactId", Store.str(c.get("contactId")));
		if (m.get("pinyin").toString().isEmpty()) {
			m.put("pinyin", m.get("realName"));
		}
		m.put("userName", CustomerApi.userName(c.get("userId")));
		m.put("favoriteFlag", CustomerApi.isFavorite(r.userId(), "2", c.get("contactId")) ? "1" : "0");
		m.put("lastRecordTime", Store.str(c.get("lastRecordTime")));
		return m;
	}

	static Object search(Req r, boolean children) {
		String me = OrderApi.asked(r); // a subordinate's list asks with their userId
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> c : MainApi.mine(r, "contacts")) {
			if (children == me.equals(Store.str(c.get("userId")))) {
				continue;
			}
			if (!CustomerApi.has(c, "realName", r.param("realName")) || !CustomerApi.has(c, "phone", r.param("phone"))
					|| !CustomerApi.has(c, "compName", r.param("compName"))
					|| !CustomerApi.has(c, "depart", r.param("depart")) || !CustomerApi.has(c, "post", r.param("post"))
					|| !CustomerApi.in(c.get("sex"), r.param("sex"))) {
				continue;
			}
			String day = Store.str(c.get("createTime"));
			day = day.length() >= 10 ? day.substring(0, 10) : day;
			if (!r.param("createTimeBegin").isEmpty() && day.compareTo(r.param("createTimeBegin")) < 0) {
				continue;
			}
			if (!r.param("createTimeEnd").isEmpty() && day.compareTo(r.param("createTimeEnd")) > 0) {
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
					return Store.str(b.get("lastRecordTime")).compareTo(Store.str(a.get("lastRecordTime")));
				}
				return Store.str(a.get("pinyin")).compareToIgnoreCase(Store.str(b.get("pinyin")));
			}
		});
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("totalCount", out.size());
		m.put("list", out);
		return m;
	}

	/** The company's custom fields of a module; with a record, each carries the record's value. */
	static Object fields(Req r, String module, Map<String, Object> rec) throws Refused {
		Map<String, String> values = new LinkedHashMap<String, String>();
		if (rec != null && !Store.str(rec.get("fieldItemJson")).isEmpty()) {
			List<Map<String, Object>> l = Store.GSON.fromJson(Store.str(rec.get("fieldItemJson")),
					new TypeToken<List<Map<String, Object>>>() {
					}.getType());
			if (l != null) {
				for (Map<String, Object> v : l) {
					values.put(Store.str(v.get("fieldId")), Store.str(v.get("fieldVal")));
				}
			}
		}
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> f : MainApi.mine(r, "formFields")) {
			if (!module.equals(Store.str(f.get("module")))) {
				continue;
			}
			Map<String, Object> m = new LinkedHashMap<String, Object>(f);
			String v = values.containsKey(Store.str(f.get("fieldId"))) ? values.get(Store.str(f.get("fieldId"))) : "";
			m.put("fieldVal", v);
			m.put("fieldNameVal", v);
			out.add(m);
		}
		return out;
	}

	/** The schedules made for a contact (relation type 2, as the schedule form links them). */
	static List<Map<String, Object>> schedules(String contactId) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> s : Store.where("schedules", "relationId", contactId)) {
			if ("2".equals(Store.str(s.get("relationType")))) {
				out.add(s);
			}
		}
		return out;
	}
}
