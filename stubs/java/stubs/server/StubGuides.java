// Replacement of the travel-guide servers: ads (ads.example:8080), newest-hot and new-tour lists (tiles.example:8080) and the geocoder MapsApiUtils calls.
package stubs.server;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Answers from lists this class holds: the ads, the newest-hot spots and the new tours of each
 * country (newest first, paged), the pictures and pages they link to; the geocoder looks places up
 * by name or address among the POIs of the sample maps.
 */
public class StubGuides {

	static final String ADS = "ads.example";
	static final String TILES = "tiles.example";
	static final String GEOCODER = "maps.googleapis.com";
	private static final int HOT_PAGE_SIZE = 10;

	/** One picture for every picture address of these hosts. */
	private static final byte[] PICTURE = Base64.getDecoder().decode(
			"iVBORw0KGgoAAAANSUhEUgAAAHgAAABQCAIAAABd+SbeAAAAl0lEQVR42u3QAQkAIAwAsGd6OkOYxDgv5FsI8sESLHIdHggFokUjWrRoC6JFI1q0aAuiRSNatGhEi0b0uOhd9zuiRYsWLVq0aNGiRYsWLVq0aNGiRYsWLVq0aNGiRYsWLVq0aNGiRYsWLVq0aNGiRYsWLVq0aNGiRYsWLVq0aESLRrRo0YgWjWjRohEtGtGiRSNaNKJFj9G7m4XWpE+gkQAAAABJRU5ErkJggg==");

	/** title (a comma list of country ids before the name targets those countries), picture, page */
	private static final String[][] ADLIST = {
		{ "新加坡美食节", "/ads/food.png", "http://ads.example:8080/ads/food.html" },
		{ "SGP,滨海湾灯光节", "/ads/lights.png", "http://ads.example:8080/ads/lights.html" },
		{ "TWN,夜市嘉年华", "/ads/nightmarket.png", "http://ads.example:8080/ads/nightmarket.html" },
		{ "KTCP泊游城兑换码", "/ads/ktcp.png", "http://ads.example:8080/ads/ktcp.html" },
	};

	/** country, cn_name, en_name, lon, lat, content */
	private static final String[][] HOT = {
		{ "SGP", "鱼尾狮公园", "Merlion Park", "103.8545", "1.2868", "新加坡的标志。" },
		{ "SGP", "滨海湾花园", "Gardens by the Bay", "103.8636", "1.2816", "超级树灯光秀每晚两场。" },
		{ "SGP", "圣淘沙乐园", "Sentosa", "103.8198", "1.2540", "度假岛。" },
		{ "TWN", "台北101", "Taipei 101", "121.5645", "25.0340", "台北的地标。" },
		{ "HKG", "维多利亚港", "Victoria Harbour", "114.1694", "22.2930", "幻彩咏香江。" },
	};

	/** country, Chinese name, how many tours the server holds */
	private static final String[][] TOUR_COUNTRIES = { { "SGP", "新加坡", "23" }, { "TWN", "台湾", "6" }, { "HKG", "香港", "4" } };

	/** The sample maps whose POIs the geocoder knows. */
	private static final String[] SAMPLE_MAPS = { "stubs/mapdata/igogo/navdata.txt", "stubs/mapdata/twn/navdata.txt" };

	private static final List<Map<String, Object>> tours = new ArrayList<Map<String, Object>>();

	static {
		// newest first: tour n of a country is dated n days before 2026-12-01
		for (String[] c : TOUR_COUNTRIES) {
			int n = Integer.parseInt(c[2]);
			for (int i = 1; i <= n; i++) {
				Map<String, Object> t = new LinkedHashMap<String, Object>();
				String pic = "/newtour/" + c[0].toLowerCase() + i;
				t.put("title", c[1] + "游记 " + i);
				t.put("pic_url", pic + "a.png;" + pic + "b.png");
				t.put("country", c[0]);
				t.put("content", c[1] + "第" + i + "篇旅游分享。活动时间：2026年12月");
				t.put("creator", "user" + i);
				t.put("create_at", String.format("2026-11-%02d", 31 - Math.min(i, 30)));
				tours.add(t);
			}
		}
	}

	static void register(Map<String, StubServer.Handler> routes) {
		routes.put(ADS + "/api/ads", new StubServer.Handler() {
			public StubServer.Reply handle(StubServer.Request r) {
				List<Object> list = new ArrayList<Object>();
				for (String[] a : ADLIST)
					list.add(obj("title", a[0], "content", a[1], "link", a[2]));
				return StubServer.Reply.json(obj("list", list));
			}
		});
		routes.put(TILES + "/api/newesthot", new StubServer.Handler() {
			public StubServer.Reply handle(StubServer.Request r) {
				List<Object> all = new ArrayList<Object>();
				for (String[] h : HOT) {
					if (matches(r.param("country"), h[0]))
						all.add(obj("cn_name", h[1], "en_name", h[2], "pic", "/hot/" + h[2].replace(' ', '_') + ".png",
								"content", h[5], "country", h[0], "pos", h[3] + "," + h[4]));
				}
				return StubServer.Reply.json(obj("list", page(all, toInt(r.param("page")), HOT_PAGE_SIZE)));
			}
		});
		routes.put(TILES + "/api/newtour", new StubServer.Handler() {
			public StubServer.Reply handle(StubServer.Request r) {
				List<Object> all = new ArrayList<Object>();
				for (Map<String, Object> t : tours) {
					if (matches(r.param("country"), (String) t.get("country")))
						all.add(t);
				}
				int size = toInt(r.param("pagesize"));
				return StubServer.Reply.json(obj("list", page(all, toInt(r.param("page")), size > 0 ? size : 10)));
			}
		});
		// Unlike the Google Geocoding API, which resolves any address, this finds only a POI name
		// or address of the sample maps, matched against the text before the first comma. Every
		// other address gives ZERO_RESULTS, and formatted_address echoes the request instead of a
		// normalised address.
		routes.put(GEOCODER + "/maps/api/geocode/json", new StubServer.Handler() {
			public StubServer.Reply handle(StubServer.Request r) {
				String address = r.param("address") == null ? "" : r.param("address");
				String place = address.split(",")[0].trim();
				for (String[] p : samplePois()) {
					if (p[0].equals(place) || p[1].equalsIgnoreCase(place)) {
						Map<String, Object> loc = obj("lat", Double.valueOf(p[3]), "lng", Double.valueOf(p[2]));
						List<Object> results = new ArrayList<Object>();
						results.add(obj("formatted_address", address, "geometry", obj("location", loc)));
						return StubServer.Reply.json(obj("results", results, "status", "OK"));
					}
				}
				return StubServer.Reply.json(obj("results", new ArrayList<Object>(), "status", "ZERO_RESULTS"));
			}
		});
		// the pictures and pages the lists link to
		StubServer.Handler files = new StubServer.Handler() {
			public StubServer.Reply handle(StubServer.Request r) {
				if (r.path.endsWith(".png")) {
					StubServer.Reply reply = new StubServer.Reply(200, "image/png");
					reply.bytes = PICTURE;
					return reply;
				}
				if (r.path.endsWith(".html"))
					return StubServer.Reply.html("<html><body><h1>" + r.path + "</h1></body></html>");
				return StubServer.Reply.status(404);
			}
		};
		for (String[] a : ADLIST) {
			routes.put(ADS + a[1], files);
			routes.put(ADS + a[2].substring(("http://" + ADS + ":8080").length()), files);
		}
		for (String[] h : HOT)
			routes.put(TILES + "/hot/" + h[2].replace(' ', '_') + ".png", files);
		for (Map<String, Object> t : tours) {
			for (String pic : ((String) t.get("pic_url")).split(";"))
				routes.put(TILES + pic, files);
		}
	}

	/** name, address, lon, lat of each POI of the sample maps (lines POI|type|code|name|address|phone|lon|lat) */
	private static List<String[]> samplePois() {
		List<String[]> pois = new ArrayList<String[]>();
		for (String map : SAMPLE_MAPS) {
			try {
				for (String line : Files.readAllLines(new File(map).toPath(), StandardCharsets.UTF_8)) {
					String[] f = line.split("\\|");
					if (f.length >= 8 && f[0].equals("POI"))
						pois.add(new String[] { f[3], f[4], f[6], f[7] });
				}
			} catch (IOException e) {
				// a sample map that is not there holds no places
			}
		}
		return pois;
	}

	/** An empty or absent filter takes every country. */
	private static boolean matches(String filter, String country) {
		return filter == null || filter.length() == 0 || filter.equalsIgnoreCase(country);
	}

	/** Page n (from 0) of size items. */
	private static List<Object> page(List<Object> all, int n, int size) {
		int from = Math.min(all.size(), Math.max(0, n) * size);
		return new ArrayList<Object>(all.subList(from, Math.min(all.size(), from + size)));
	}

	private static int toInt(String s) {
		try {
			return Integer.parseInt(s);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static Map<String, Object> obj(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (int k = 0; k + 1 < kv.length; k += 2)
			m.put((String) kv[k], kv[k + 1]);
		return m;
	}
}
