// Replacement of the navservice.example feedback endpoint (api/feedback) the settings screens post to.
package stubs.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** navservice.example/api/feedback: keeps each form it receives and answers {"code":0}. */
public class StubSettings {

	static final String NAV = "navservice.example";
	static final String[] FIELDS = { "uid", "devinfo", "sw_ver", "data_ver", "connect", "content" };

	private static final List<Map<String, String>> feedback = new ArrayList<Map<String, String>>();

	static void register(Map<String, StubServer.Handler> routes) {
		routes.put(NAV + "/api/feedback", new StubServer.Handler() {
			public StubServer.Reply handle(StubServer.Request r) {
				Map<String, String> f = new LinkedHashMap<String, String>();
				for (String k : FIELDS)
					f.put(k, r.param(k) == null ? "" : r.param(k));
				synchronized (feedback) {
					feedback.add(f);
				}
				Map<String, Object> ok = new LinkedHashMap<String, Object>();
				ok.put("code", 0);
				return StubServer.Reply.json(ok);
			}
		});
	}

	/** The feedback received so far, oldest first, each as its form fields. */
	public static List<Map<String, String>> feedback() {
		synchronized (feedback) {
			return new ArrayList<Map<String, String>>(feedback);
		}
	}
}
