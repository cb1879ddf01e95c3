// Replacement of the app's HB service (hb-service.example: accounts, billing answers, shares, upgrade) for runs and tests on this machine.
package stubs.server;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * State and answers of the HB service. Sign-in is a plain stand-in that keeps accounts in memory;
 * billing answers unpaid: no call here grants a licence or marks an order paid.
 */
class StubHb {

	private static final String[][] COUNTRIES = {
		{ "sgp", "新加坡" }, { "twn", "台湾" }, { "hkg", "香港" }, { "mac", "澳门" },
		{ "tha", "泰国" }, { "mys", "马来西亚" }, { "jpn", "日本" }, { "kor", "韩国" },
	};
	private static final double ONE_OFF_PRICE = 30.0;	// A001, Alipay one-off
	private static final double MONTHLY_PRICE = 10.0;	// A002, monthly
	private static final double SALE_PRICE = 10.0;
	/** end of a monthly licence (no end date) */
	private static final String MONTHLY_END = "2048-12-31 23:59:59";

	static class Account {
		int id;
		String username = "", phone = "", email = "", meidcode = "", pwd = "";
		long created, updated;
		int meidChanges;
	}

	static class Order {
		String username, orderno, areacode, paytype, paystatus, created, paid, enddate;
		double paymoney;
	}

	static class Share {
		String title, areacode, username, created, images, page;
	}

	private final File dataDir;
	private final List<Account> accounts = new ArrayList<Account>();
	private final Map<String, String> codes = new HashMap<String, String>();
	private final Map<String, Map<String, String[]>> licences = new HashMap<String, Map<String, String[]>>();
	private final List<Order> orders = new ArrayList<Order>();
	private final List<Share> shares = new ArrayList<Share>();
	volatile boolean refuseShares;
	private final Random random = new Random();
	private String latestVersion, latestMessage, latestUrl;
	private int seq;

	StubHb(File dataDir) {
		this.dataDir = dataDir;
	}

	// ---- protocol helpers ----------------------------------------------------------------

	/** {"resultCode":code, k1:v1, ...}. */
	static Map<String, Object> result(String code, Object... kv) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("resultCode", code);
		for (int k = 0; k + 1 < kv.length; k += 2) m.put((String) kv[k], kv[k + 1]);
		return m;
	}

	/** The 3DES key text: lower-case hex MD5 of "channel_system_version". */
	static String key(String channel, String system, String version) {
		try {
			byte[] d = MessageDigest.getInstance("MD5").digest(StubServer.utf8(channel + "_" + (system.length() == 0 ? "android" : system) + "_" + version));
			StringBuilder b = new StringBuilder();
			for (byte x : d) b.append(String.format("%02x", x & 0xff));
			return b.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private static byte[] des(int mode, String key, byte[] data) {
		try {
			Cipher c = Cipher.getInstance("DESede/ECB/PKCS5Padding");
			c.init(mode, new SecretKeySpec(Arrays.copyOf(StubServer.utf8(key), 24), "DESede"));
			return c.doFinal(data);
		} catch (Exception e) {
			throw new IllegalArgumentException("3DES: " + e, e);
		}
	}

	static String encrypt(String text, String key) {
		return Base64.getEncoder().encodeToString(des(Cipher.ENCRYPT_MODE, key, StubServer.utf8(text)));
	}

	/** A '+' turned into a space by URL decoding is put back before Base64 decoding. */
	static String decrypt(String base64, String key) throws IOException {
		byte[] raw = Base64.getMimeDecoder().decode(base64.replace(' ', '+'));
		return new String(des(Cipher.DECRYPT_MODE, key, raw), "UTF-8");
	}

	private static String str(Map<String, Object> m, String key) {
		return StubServer.str(m, key);
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	private synchronized String newNumber() {
		return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + String.format("%04d", ++seq);
	}

	// ---- countries and prices -------------------------------------------------------------

	/** {key:"area"} -> bare array of {key,value}; {key:"area",val:"all"} -> the price list. */
	Object searchUtils(Map<String, Object> req) {
		if ("all".equals(str(req, "val"))) {
			List<Object> content = new ArrayList<Object>();
			int n = 0;
			for (String[] c : COUNTRIES) {
				content.add(price(c[0], "P" + (++n), ONE_OFF_PRICE, "A001"));
				content.add(price(c[0], "P" + (++n), MONTHLY_PRICE, "A002"));
			}
			return result("0", "content", content);
		}
		List<Object> list = new ArrayList<Object>();
		for (String[] c : COUNTRIES) {
			Map<String, Object> m = new LinkedHashMap<String, Object>();
			m.put("key", c[0]);
			m.put("value", c[1]);
			list.add(m);
		}
		return list;
	}

	private static Map<String, Object> price(String cc, String prodcode, double money, String paytype) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("areacode", cc);
		m.put("prodcode", prodcode);
		m.put("prodMoney", money);
		m.put("paytype", paytype);
		m.put("saleMoney", SALE_PRICE);
		return m;
	}

	private static Map<String, Object> product(String prodcode) {
		int n = 0;
		for (String[] c : COUNTRIES) {
			if (("P" + (++n)).equals(prodcode)) return price(c[0], prodcode, ONE_OFF_PRICE, "A001");
			if (("P" + (++n)).equals(prodcode)) return price(c[0], prodcode, MONTHLY_PRICE, "A002");
		}
		return null;
	}

	// ---- accounts ------------------------------------------------------------------------

	private Account find(String field, String value) {
		if (value == null || value.length() == 0) return null;
		for (Account a : accounts) {
			String v = "phone".equals(field) ? a.phone : "email".equals(field) ? a.email : "meidcode".equals(field) ? a.meidcode : a.username;
			if (value.equals(v)) return a;
		}
		return null;
	}

	private boolean codeOk(String who, String code) {
		String issued = codes.get(who);
		return issued != null && issued.equals(code);
	}

	/** An account registered here has this phone, e-mail or user name. */
	synchronized boolean hasAccount(String who) {
		return find("phone", who) != null || find("email", who) != null || find("username", who) != null;
	}

	synchronized String issuedCode(String who) {
		return codes.get(who);
	}

	/** sendSmscode.htm / sendemail.htm: keeps a new 6-digit code for the phone or e-mail; sends nothing. */
	synchronized Object sendCode(String who) {
		if (who.length() == 0) return result("1");
		codes.put(who, String.format("%06d", random.nextInt(1000000)));
		return result("0");
	}

	/** validataCode.htm: 0 when the code is the one issued for the phone, else 47. */
	synchronized Object validateCode(Map<String, Object> req) {
		return result(codeOk(str(req, "phone"), str(req, "code")) ? "0" : "47");
	}

	/** register.htm: phone (needs the SMS code, 47 otherwise), e-mail, or device account; 34 when the phone/e-mail exists, 11 when the device one does. */
	synchronized Object register(Map<String, Object> req) {
		String phone = str(req, "phone"), email = str(req, "email"), meid = str(req, "meidcode");
		Account a = new Account();
		if (phone.length() > 0) {
			if (!codeOk(phone, str(req, "code"))) return result("47");
			if (find("phone", phone) != null) return result("34");
			a.username = a.phone = phone;
		} else if (email.length() > 0) {
			if (find("email", email) != null) return result("34");
			a.username = a.email = email;
		} else {
			if (meid.length() == 0) return result("1");
			if (find("username", meid) != null) return result("11");
			a.username = meid;
		}
		a.id = accounts.size() + 1;
		a.meidcode = meid;
		a.pwd = str(req, "userpwd");
		a.created = a.updated = System.currentTimeMillis();
		accounts.add(a);
		return result("0");
	}

	/**
	 * phonelogin.htm: 42 unknown account, 41 wrong password, 47 wrong SMS code; a phone account used
	 * from another device needs the SMS code (44 without it, 43 with it, the device is then bound).
	 */
	synchronized Object login(Map<String, Object> req) {
		String phone = str(req, "phone");
		Account a = phone.length() > 0 ? find("phone", phone) : find("email", str(req, "email"));
		if (a == null) return result("42");
		if (!a.pwd.equals(str(req, "userpwd"))) return result("41");
		if (phone.length() == 0) return result("0");
		String code = str(req, "code");
		if (code.length() > 0 && !codeOk(phone, code)) return result("47");
		String meid = str(req, "meidcode");
		if (a.meidcode.length() > 0 && meid.length() > 0 && !a.meidcode.equals(meid)) {
			if (code.length() == 0) return result("44");
			a.meidcode = meid;
			a.meidChanges++;
			a.updated = System.currentTimeMillis();
			return result("43");
		}
		return result("0");
	}

	/** updatepwd.htm: "reset" (SMS code, password = last 6 digits of the phone) or "update" (41 when the old password is wrong). */
	synchronized Object updatePassword(Map<String, Object> req) {
		String action = str(req, "action");
		String user = str(req, "username");
		Account a = find("username", user);
		if (a == null) a = find("phone", user);
		if (a == null) a = find("email", user);
		if (a == null) return result("42");
		if ("reset".equals(action)) {
			if (a.phone.length() < 6) return result("42");
			if (!codeOk(a.phone, str(req, "code"))) return result("47");
			a.pwd = a.phone.substring(a.phone.length() - 6);
		} else if ("update".equals(action)) {
			if (!a.pwd.equals(str(req, "userpwd"))) return result("41");
			if (str(req, "newuserpwd").length() == 0) return result("1");
			a.pwd = str(req, "newuserpwd");
		} else {
			return result("1");
		}
		a.updated = System.currentTimeMillis();
		return result("0");
	}

	/** searchuser.htm by meidcode, phone or e-mail: 0 with content (password left out), else 1. */
	synchronized Object searchUser(Map<String, Object> req) {
		Account a = req.containsKey("meidcode") ? find("meidcode", str(req, "meidcode"))
				: req.containsKey("phone") ? find("phone", str(req, "phone")) : find("email", str(req, "email"));
		if (a == null) return result("1");
		Map<String, Object> c = new LinkedHashMap<String, Object>();
		c.put("id", a.id);
		c.put("username", a.username);
		c.put("createdatetime", a.created);
		c.put("phone", a.phone);
		c.put("email", a.email);
		c.put("meidcode", a.meidcode);
		c.put("userpwd", "");
		c.put("imsicode", "");
		c.put("meidchangcount", a.meidChanges);
		c.put("terminaltype", "android");
		c.put("regSource", "01");
		c.put("updatedatetime", a.updated);
		c.put("code", "");
		return result("0", "content", c);
	}

	/** getMobileByImsi.htm: no carrier here; answers the phone of the account bound to the given device, else 1. */
	synchronized Object mobileByImsi(Map<String, Object> req) {
		Account a = find("meidcode", str(req, "meidcode"));
		if (a == null || a.phone.length() == 0) return result("1");
		return result("0", "phone", a.phone);
	}

	// ---- licences and orders --------------------------------------------------------------

	synchronized void setLicence(String user, String country, String start, String end) {
		Map<String, String[]> m = licences.get(user);
		if (m == null) licences.put(user, m = new LinkedHashMap<String, String[]>());
		m.put(country, new String[] { start, end });
	}

	/** softServiceUse.htm: the licences a test set for this user (none otherwise). */
	synchronized Object serviceUse(Map<String, Object> req) {
		List<Object> content = new ArrayList<Object>();
		Map<String, String[]> m = licences.get(str(req, "username"));
		if (m != null) {
			for (Map.Entry<String, String[]> e : m.entrySet()) {
				Map<String, Object> one = new LinkedHashMap<String, Object>();
				one.put(e.getKey(), Arrays.asList((Object[]) e.getValue()));
				content.add(one);
			}
		}
		return result("0", "msg", "", "content", content);
	}

	synchronized String addOrder(String user, String areacode, String paytype, String paystatus, double paymoney, String enddate) {
		Order o = new Order();
		o.username = user;
		o.orderno = newNumber();
		o.areacode = areacode;
		o.paytype = paytype;
		o.paystatus = paystatus;
		o.paymoney = paymoney;
		o.created = now();
		o.paid = "00".equals(paystatus) ? "" : o.created;
		o.enddate = enddate == null ? "" : enddate;
		orders.add(o);
		return o.orderno;
	}

	/** createOrder.htm: a new unpaid order ("00") for a known product; 47 when a required SMS code is wrong. */
	synchronized Object createOrder(Map<String, Object> req) {
		String user = str(req, "username");
		if ("Y".equals(str(req, "needCode")) && !codeOk(user, str(req, "code"))) return result("47");
		Map<String, Object> p = product(str(req, "productId"));
		if (user.length() == 0 || p == null) return result("99");
		String area = str(req, "areacode").split("[|,]")[0];
		String no = addOrder(user, area.length() > 0 ? area : (String) p.get("areacode"), (String) p.get("paytype"), "00",
				((Double) p.get("prodMoney")).doubleValue(), "");
		return result("0", "orderno", no);
	}

	/** searchOrders.htm: the user's orders (areacode "0" = all), paged; 51 when there are none. */
	synchronized Object searchOrders(Map<String, Object> req) {
		String user = str(req, "username"), area = str(req, "areacode");
		List<Object> all = new ArrayList<Object>();
		for (Order o : orders) {
			if (!o.username.equals(user)) continue;
			if (area.length() > 0 && !"0".equals(area) && !o.areacode.equalsIgnoreCase(area)) continue;
			Map<String, Object> m = new LinkedHashMap<String, Object>();
			m.put("orderno", o.orderno);
			m.put("username", o.username);
			m.put("areacode", o.areacode);
			m.put("paytype", o.paytype);
			m.put("paystatus", o.paystatus);
			m.put("paymoney", o.paymoney);
			m.put("createdatetime", o.created);
			m.put("paydatetime", o.paid);
			m.put("enddate", o.enddate);
			m.put("status", 0);
			all.add(m);
		}
		if (all.isEmpty()) return result("51");
		List<Object> page = page(all, str(req, "pagesize"), str(req, "pageno"));
		Map<String, Object> context = new LinkedHashMap<String, Object>();
		context.put("total", all.size());
		context.put("result", page);
		return result("0", "context", context);
	}

	private static List<Object> page(List<Object> all, String size, String no) {
		int n = parseInt(size, 10), p = parseInt(no, 1);
		if (n <= 0) n = 10;
		if (p <= 0) p = 1;
		int from = Math.min(all.size(), (p - 1) * n);
		return new ArrayList<Object>(all.subList(from, Math.min(all.size(), from + n)));
	}

	private static int parseInt(String s, int dflt) {
		try {
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return dflt;
		}
	}

	/**
	 * billRefundPay.htm: unsubscribes a paid order: marks it refunded ("03"), and a running monthly
	 * licence of its country then ends with the current month; 1 when unknown or not paid.
	 */
	synchronized Object refund(Map<String, Object> req) {
		for (Order o : orders) {
			if (o.orderno.equals(str(req, "orderno")) && "01".equals(o.paystatus)) {
				o.paystatus = "03";
				Map<String, String[]> m = licences.get(o.username);
				String[] l = m == null ? null : m.get(o.areacode);
				if (l != null && MONTHLY_END.equals(l[1])) {
					java.util.Calendar c = java.util.Calendar.getInstance();
					c.set(java.util.Calendar.DAY_OF_MONTH, c.getActualMaximum(java.util.Calendar.DAY_OF_MONTH));
					l[1] = new SimpleDateFormat("yyyy-MM-dd").format(c.getTime()) + " 23:59:59";
				}
				return result("0");
			}
		}
		return result("1");
	}

	/** The page behind getpayurl's url: no payment on this machine, the order stays unpaid. */
	String payPage(String orderno) {
		String no = orderno == null ? "" : orderno.replace("&", "&amp;").replace("<", "&lt;");
		return "<html><head><meta charset=\"utf-8\"><title>支付</title></head><body>"
				+ "<p>订单 " + no + " 未支付。</p><p>Unpaid: this machine takes no payment.</p></body></html>";
	}

	// ---- upgrade -------------------------------------------------------------------------

	synchronized void setLatestVersion(String version, String message, String url) {
		latestVersion = version;
		latestMessage = message;
		latestUrl = url;
	}

	/** softUpgrade.htm: 0 with context{upgradeMessage, downloadUrl} when the held version is newer, else 1. */
	synchronized Object upgrade(Map<String, Object> req) {
		if (latestVersion == null || compareVersions(latestVersion, str(req, "version")) <= 0) return result("1");
		Map<String, Object> c = new LinkedHashMap<String, Object>();
		c.put("upgradeMessage", latestMessage == null ? "" : latestMessage);
		c.put("downloadUrl", latestUrl == null ? "" : latestUrl);
		return result("0", "context", c);
	}

	private static int compareVersions(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int k = 0; k < Math.max(x.length, y.length); k++) {
			int d = parseInt(k < x.length ? x[k] : "0", 0) - parseInt(k < y.length ? y[k] : "0", 0);
			if (d != 0) return d;
		}
		return 0;
	}

	// ---- shares --------------------------------------------------------------------------

	private void write(File f, byte[] data) throws IOException {
		f.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(f);
		try {
			out.write(data);
		} finally {
			out.close();
		}
	}

	/** sharesaveimgs.htm: stores the file under dataDir/attached; imgs[0] is its name. */
	Object saveImage(byte[] content, String originalName) throws IOException {
		if (refuseShares) return result("1");
		String ext = "";
		int dot = originalName.lastIndexOf('.');
		if (dot >= 0 && originalName.substring(dot + 1).matches("[A-Za-z0-9]{1,5}")) ext = originalName.substring(dot).toLowerCase();
		String name = "img" + newNumber() + ext;
		write(new File(dataDir, "attached/" + name), content);
		return result("0", "imgs", Arrays.asList((Object) name));
	}

	/**
	 * sharesaveinfo.htm: stores the page under dataDir/pages; filename is its path from dataDir. A
	 * share with no page text is kept without a page (filename "").
	 */
	Object saveShare(Map<String, Object> req) throws IOException {
		if (refuseShares) return result("1");
		String page = str(req, "shareinfomessage").length() > 0 ? "share" + newNumber() + ".html" : null;
		if (page != null) write(new File(dataDir, "pages/" + page), StubServer.utf8(str(req, "shareinfomessage")));
		StringBuilder images = new StringBuilder();
		Object res = req.get("resources");
		if (res instanceof List) {
			for (Object o : (List<?>) res) {
				if (images.length() > 0) images.append(',');
				images.append(o);
			}
		}
		Share s = new Share();
		s.title = str(req, "sharetitle");
		s.areacode = str(req, "areacode");
		s.username = str(req, "username");
		s.created = now();
		s.images = images.toString();
		s.page = page;
		synchronized (this) {
			shares.add(0, s);
		}
		return result("0", "filename", page == null ? "" : "pages/" + page);
	}

	/** showshareinfos.htm: stored shares, newest first, filtered by areacode, paged; context.result[]. */
	synchronized Object showShares(Map<String, Object> req) {
		String area = str(req, "areacode");
		List<Object> all = new ArrayList<Object>();
		for (Share s : shares) {
			if (area.length() > 0 && !s.areacode.equalsIgnoreCase(area)) continue;
			Map<String, Object> m = new LinkedHashMap<String, Object>();
			m.put("sharetitle", s.title);
			m.put("areacode", s.areacode);
			m.put("username", s.username);
			m.put("createdatetime", s.created);
			m.put("defaultimagename", s.images);
			if (s.page != null) m.put("sharefilepath", s.page);
			all.add(m);
		}
		Map<String, Object> context = new LinkedHashMap<String, Object>();
		context.put("total", all.size());
		context.put("result", page(all, str(req, "pagesize"), str(req, "pageno")));
		return result("0", "context", context);
	}
}
