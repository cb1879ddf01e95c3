// Replacement of the app's older web API on navservice.example (api/user/..., api/order/...) that com.dordero.api.ApiClient calls.
package stubs.server;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The older web API: form posts (GET for the order list), answers {"code":0,...} on success and
 * {"code":1} otherwise. Profiles and orders are kept per session id. Billing answers unpaid: the
 * pay page it names takes no payment, so every order stays at stat 0.
 */
class StubAccount {

	static final String NAV = "navservice.example";
	static final String[] PROFILE = { "nick", "pwd", "email", "phone", "head", "relation_account" };

	private final StubHb hb;
	private final Map<String, Map<String, String>> profiles = new HashMap<String, Map<String, String>>();
	private final Map<String, List<Map<String, Object>>> orders = new HashMap<String, List<Map<String, Object>>>();
	private int seq;

	private StubAccount(StubHb hb) {
		this.hb = hb;
	}

	static void register(Map<String, StubServer.Handler> routes, StubHb hb) {
		final StubAccount a = new StubAccount(hb);
		routes.put(NAV + "/api/user/update", new StubServer.Handler() {
			public StubServer.Reply handle(StubServer.Request r) {
				return StubServer.Reply.json(a.updateUser(r));
			}
		});
		routes.put(NAV + "/api/user/forgetpwd", new StubServer.Handler() {
			public StubServer.Reply handle(StubServer.Request r) {
				return StubServer.Reply.json(code(a.hb.hasAccount(param(r, "uid")) ? 0 : 1));
			}
		});
		routes.put(NAV + "/api/order/create", new StubServer.Handler() {
			public StubServer.Reply handle(StubServer.Request r) {
				return StubServer.Reply.json(a.createOrder(r));
			}
		});
		StubServer.Handler pay = new StubServer.Handler() {
			public StubServer.Reply handle(StubServer.Request r) {
				return StubServer.Reply.json(a.payUrl(r));
			}
		};
		routes.put(NAV + "/api/order/pay", pay);
		routes.put(NAV + "/api/order/payhb", pay);
		routes.put(NAV + "/api/order/list", new StubServer.Handler() {
			public StubServer.Reply handle(StubServer.Request r) {
				return StubServer.Reply.json(a.listOrders(r));
			}
		});
	}

	private static String param(StubServer.Request r, String name) {
		String v = r.param(name);
		return v == null ? "" : v;
	}

	private static Map<String, Object> code(int code) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("code", code);
		return m;
	}

	/** user/update: keeps the profile fields sent for the session; 1 without a phone or e-mail. */
	private synchronized Object updateUser(StubServer.Request r) {
		if (param(r, "phone").length() == 0 && param(r, "email").length() == 0)
			return code(1);
		Map<String, String> p = new LinkedHashMap<String, String>();
		for (String k : PROFILE)
			p.put(k, param(r, k));
		profiles.put(param(r, "session_id"), p);
		return code(0);
	}

	/** order/create: a new unpaid order (stat 0) of the session; 1 without a product. */
	private synchronized Object createOrder(StubServer.Request r) {
		if (param(r, "pid").length() == 0)
			return code(1);
		String session = param(r, "session_id");
		List<Map<String, Object>> list = orders.get(session);
		if (list == null)
			orders.put(session, list = new ArrayList<Map<String, Object>>());
		String id = "N" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + String.format("%04d", ++seq);
		Map<String, Object> o = new LinkedHashMap<String, Object>();
		o.put("id", id);
		o.put("price", 0.0);
		o.put("count", parseInt(param(r, "count")));
		o.put("stat", 0);
		o.put("desc", param(r, "desc"));
		o.put("create_at", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		o.put("pay_at", "");
		for (Object[] p : StubMaps.PRODUCTS) // the ordered product of the old API's list, as the order list names it
			if (String.valueOf(p[0]).equals(param(r, "pid")))
				o.put("product", StubMaps.product(p));
		list.add(o);
		Map<String, Object> m = code(0);
		m.put("order_id", id);
		return m;
	}

	/** order/pay, order/payhb: the HB pay page of a known order of the session (it takes no payment). */
	private synchronized Object payUrl(StubServer.Request r) {
		String id = param(r, "order_id");
		List<Map<String, Object>> list = orders.get(param(r, "session_id"));
		if (list != null) {
			for (Map<String, Object> o : list) {
				if (id.equals(o.get("id"))) {
					Map<String, Object> m = code(0);
					m.put("url", "http://" + StubServer.HB + "/pay/topay.htm?orderno=" + id);
					return m;
				}
			}
		}
		return code(1);
	}

	/** order/list: the session's orders, {"code":0,"list":[...]}. */
	private synchronized Object listOrders(StubServer.Request r) {
		List<Map<String, Object>> list = orders.get(param(r, "session_id"));
		Map<String, Object> m = code(0);
		m.put("list", list == null ? new ArrayList<Object>() : new ArrayList<Object>(list));
		return m;
	}

	private static int parseInt(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
