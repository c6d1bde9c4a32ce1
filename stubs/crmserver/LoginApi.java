// Stand-in for the app's backend (which cannot be had here): login, registration, password
// recovery and demo accounts of the local replacement server (stubs/crmserver).
package crmserver;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/** Endpoints of activity/login/*: login, company choice, register, recover a password, demo. */
public class LoginApi implements Module {

	static final Random random = new Random();

	@Override
	public void register() {
		// LoginActivity: phone and password, no company code
		Routes.open("login/login2.do", r -> login(r, null));
		// SelectLoginActivity, TasteActivity: with the company code
		Routes.open("login/login.do", r -> login(r, r.param("compCode")));
		Routes.open("login/mainLogin.do", r -> login(r, r.param("compCode")));
		Routes.open("register/getSecurityCode.do", LoginApi::sendCode);
		Routes.open("register/validateSecurityCode.do", LoginApi::validateCode);
		Routes.open("register/submit.do", LoginApi::registerCompany);
		Routes.open("register/findpassword.do", r -> {
			List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> u : Store.where("users", "phone", r.param("phone"))) {
				Map<String, Object> m = new LinkedHashMap<String, Object>();
				for (String k : new String[] { "compName", "compCode", "phone", "userName", "userId" }) {
					m.put(k, u.get(k));
				}
				out.add(m);
			}
			return out;
		});
		Routes.open("register/resetpassword.do", r -> {
			Map<String, Object> u = Store.get("users", "userId", r.param("userId"));
			if (u == null || !Store.str(u.get("phone")).equals(r.param("phone"))
					|| !"3".equals(verified.get(r.param("phone"))) || r.param("userPwd").isEmpty()) {
				return result(false, "重置密码失败", "");
			}
			u.put("userPwd", r.param("userPwd"));
			verified.remove(r.param("phone"));
			Routes.revokeUser(r.param("userId"));
			return result(true, "", "");
		});
		Routes.open("register/initDemoData.do", LoginApi::initDemo);
	}

	/** The code type each phone last validated (1 register, 2 demo, 3 recover a password). */
	static final Map<String, String> verified = new LinkedHashMap<String, String>();

	static Object login(Req r, String compCode) throws Exception {
		List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> u : Store.where("users", "phone", r.param("phone"))) {
			if (compCode == null || compCode.equals(Store.str(u.get("compCode")))) {
				found.add(u);
			}
		}
		Map<String, Object> answer = new LinkedHashMap<String, Object>();
		List<Map<String, Object>> ok = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> u : found) {
			if (Store.str(u.get("userPwd")).equals(r.param("userPwd")) && "1".equals(Store.str(u.get("userState")))) {
				ok.add(u);
			}
		}
		if (found.isEmpty() && compCode != null && Store.get("companies", "compCode", compCode) == null) {
			answer.put("code", "0");
			answer.put("error", "企业帐号无效");
		} else if (ok.isEmpty()) {
			answer.put("code", "0");
			answer.put("error", "手机号码或密码错误");
		} else if (ok.size() == 1 && expired(ok.get(0))) {
			answer.put("code", "0");
			answer.put("error", "登录失败，您公司的服务授权已过期，请联系管理人员进行续费！");
		} else if (ok.size() > 1) {
			List<Map<String, Object>> comps = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> u : ok) {
				comps.add(Store.get("companies", "compId", u.get("compId")));
			}
			answer.put("code", "2");
			answer.put("compList", comps);
		} else {
			Map<String, Object> u = ok.get(0);
			Map<String, Object> user = new LinkedHashMap<String, Object>(u);
			user.remove("userPwd");
			answer.put("code", "1");
			answer.put("user", user);
			answer.put("version", latestVersion());
			// one session per user: a new login ends the earlier ones
			Routes.revokeUser(Store.str(u.get("userId")));
			answer.put("accessToken", Routes.issueToken(Store.str(u.get("userId"))));
			answer.put("signModel", signModel(u));
		}
		return answer;
	}

	/** Whether the user's company is past its service end date (companies.endDate, yyyy-MM-dd; none: no end). */
	static boolean expired(Map<String, Object> u) {
		String end = Store.str(Store.get("companies", "compId", u.get("compId")).get("endDate"));
		return !end.isEmpty() && end.compareTo(new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date())) < 0;
	}

	/** The IM sign-in model handed on to AuthService.login. */
	static Map<String, Object> signModel(Map<String, Object> u) throws Exception {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		long timestamp = System.currentTimeMillis();
		String nonce = Long.toHexString(random.nextLong());
		m.put("domain", "crm");
		m.put("openId", Long.parseLong(Store.str(u.get("userId"))));
		m.put("nonce", nonce);
		m.put("timestamp", timestamp);
		MessageDigest md = MessageDigest.getInstance("SHA-1");
		StringBuilder sb = new StringBuilder();
		for (byte b : md.digest(("crm" + u.get("userId") + nonce + timestamp).getBytes(StandardCharsets.UTF_8))) {
			sb.append(String.format("%02x", b));
		}
		m.put("signature", sb.toString());
		return m;
	}

	static String latestVersion() {
		String v = "";
		for (Map<String, Object> a : Store.list("appVersions")) {
			v = Store.str(a.get("version"));
		}
		return v;
	}

	/** The answer form of the register/* endpoints (entity/ResultMessage). */
	static Map<String, Object> result(boolean ok, String msg, Object data) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("result", ok);
		m.put("msg", msg);
		m.put("data", data);
		return m;
	}

	/** Codes sent, by phone and type. */
	static final Map<String, String> codes = new LinkedHashMap<String, String>();

	static Object sendCode(Req r) throws IOException {
		String phone = r.param("phone");
		String type = r.param("type");
		if (!phone.matches("1\\d{10}")) {
			return result(false, "请输入正确的手机号码", "");
		}
		boolean known = !Store.where("users", "phone", phone).isEmpty();
		if ("1".equals(type) && known) {
			return result(false, "该手机号已注册", "");
		}
		if ("3".equals(type) && !known) {
			return result(false, "该手机号还没有注册", "");
		}
		String code = String.format("%06d", random.nextInt(1000000));
		codes.put(phone + "/" + type, code);
		sms(phone, "验证码 " + code);
		return result(true, "", "");
	}

	static Object validateCode(Req r) {
		String key = r.param("phone") + "/" + r.param("type");
		if (r.param("code").isEmpty() || !r.param("code").equals(codes.get(key))) {
			return result(false, "验证码错误", "");
		}
		codes.remove(key);
		verified.put(r.param("phone"), r.param("type"));
		return result(true, "", "");
	}

	static Object registerCompany(Req r) throws IOException {
		String phone = r.param("phone");
		if (!"1".equals(verified.get(phone))) {
			return result(false, "请先验证手机号码", "");
		}
		if (r.param("compName").isEmpty() || r.param("userName").isEmpty()) {
			return result(false, "请填写公司名称和姓名", "");
		}
		verified.remove(phone);
		Map<String, Object> u = newCompany(r.param("compName"), r.param("userName"), phone, r.param("email"),
				String.format("%06d", random.nextInt(1000000)), "0");
		sms(phone, "注册成功, 企业帐号 " + u.get("compCode") + ", 初始密码 " + u.get("userPwd"));
		return result(true, "", "");
	}

	/** A new company with one department and its first user (an administrator). */
	static Map<String, Object> newCompany(String compName, String userName, String phone, String email, String pwd,
			String demo) {
		Map<String, Object> c = new LinkedHashMap<String, Object>();
		c.put("compName", compName);
		c.put("state", "1");
		c = Store.save("companies", "compId", c);
		c.put("compCode", String.format("zm%03d", Long.parseLong(Store.str(c.get("compId")))));
		Map<String, Object> d = new LinkedHashMap<String, Object>();
		d.put("departName", "总经办");
		d.put("parentId", "0");
		d.put("compId", c.get("compId"));
		d = Store.save("departs", "departId", d);
		for (Map<String, Object> m : new ArrayList<Map<String, Object>>(Store.where("menus", "compId", "1"))) {
			Map<String, Object> copy = new LinkedHashMap<String, Object>(m);
			copy.remove("id");
			copy.put("compId", c.get("compId"));
			Store.save("menus", "id", copy);
		}
		Map<String, Object> u = new LinkedHashMap<String, Object>(Store.get("users", "userId", "1"));
		u.remove("userId");
		u.put("userName", userName);
		u.put("pinyin", "");
		u.put("phone", phone);
		u.put("email", email);
		u.put("userPwd", pwd);
		u.put("departId", d.get("departId"));
		u.put("departName", d.get("departName"));
		u.put("post", "管理员");
		u.put("compId", c.get("compId"));
		u.put("compCode", c.get("compCode"));
		u.put("compName", compName);
		u.put("parentId", 0);
		u.put("demoData", demo);
		u.put("createtime", Store.now());
		return Store.save("users", "userId", u);
	}

	static Object initDemo(Req r) throws IOException {
		String phone = r.param("phone");
		if (!"2".equals(verified.get(phone))) {
			return result(false, "请先验证手机号码", "");
		}
		verified.remove(phone);
		Map<String, Object> u = null;
		for (Map<String, Object> x : Store.where("users", "phone", phone)) {
			if ("1".equals(x.get("demoData"))) {
				u = x;
			}
		}
		if (u == null) {
			u = newCompany("体验公司", "体验用户", phone, "", "123456", "1");
			// the roles Me › 切换角色 switches between: a sales manager under the administrator and a salesman
			// under the manager (rights and posts of the seeded users 2 and 3), each on a phone of its own
			Map<String, Object> parent = u;
			for (String template : new String[] { "2", "3" }) {
				Map<String, Object> m = new LinkedHashMap<String, Object>(Store.get("users", "userId", template));
				for (String k : new String[] { "departId", "departName", "compId", "compCode", "compName", "userPwd",
						"demoData", "createtime" }) {
					m.put(k, u.get(k));
				}
				m.remove("userId");
				m.put("userName", "体验" + m.get("post"));
				m.put("pinyin", "");
				m.put("email", "");
				String rolePhone;
				do {
					rolePhone = String.format("170%08d", random.nextInt(100000000));
				} while (!Store.where("users", "phone", rolePhone).isEmpty());
				m.put("phone", rolePhone);
				m.put("parentId", parent.get("userId"));
				parent = Store.save("users", "userId", m);
			}
		}
		Map<String, Object> data = new LinkedHashMap<String, Object>();
		data.put("compCode", u.get("compCode"));
		data.put("phone", phone);
		return result(true, "体验数据已准备好", Store.GSON.toJson(data));
	}

	/** Text messages cannot be sent here: they are written to the outbox file sms.txt in the files folder. */
	static void sms(String phone, String text) throws IOException {
		try (Writer w = new FileWriter(new File(CrmServer.filesDir, "sms.txt"), StandardCharsets.UTF_8, true)) {
			w.write(phone + "\t" + text + "\n");
		}
	}
}
