// Replacement of the map server (maps.example:3000: map lists and packages, packed at server start from the sample map data of stubs/mapdata) and of the old API's map product list (navservice.example/api/package/list).
package stubs.server;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Packs the sample map data into the folder maps.example:3000 serves: the base package
 * base/base.zip (Roam_d.clr, the marker of an installed map) and the sample country SGP/SGP.zip
 * (all the other sample files: navdata.txt, tourbook/, ccbmp/), each unpacked by MQunzipManager
 * into the map folder, plus thzmap.json naming both with their real sizes and an empty
 * thzdiff.json (no updates; a test's updateBase() offers one). Also answers the old API's product list.
 */
public class StubMaps {

	static final File SAMPLE = new File("stubs/mapdata/igogo");
	static final String HOST = "http://maps.example:3000/";
	static final String VER = "1";

	static final String NAV = "navservice.example";
	/** The served folder and the base package's list entry, for updateBase. */
	private static File served;
	private static Map<String, Object> base;
	/** The old API's products: {pid, name, price, desc, hbpid (the HB product code)}, all of the sample country. */
	static final Object[][] PRODUCTS = { { 1, "新加坡地图(一年)", 30.0, "12个月", "P1" }, { 2, "新加坡地图(包月)", 10.0, "包月", "P2" } };

	/**
	 * Adds the old API's product list (the map products of the sample country, as
	 * PackageMapList.parse reads them), builds dataDir/maps and makes it the served map folder
	 * (not without the sample data).
	 */
	static void register(StubServer server, Map<String, StubServer.Handler> routes) throws IOException {
		routes.put(NAV + "/api/package/list", new StubServer.Handler() {
			public StubServer.Reply handle(StubServer.Request r) {
				List<Object> products = new ArrayList<Object>();
				for (Object[] p : PRODUCTS)
					products.add(product(p));
				Map<String, Object> pack = new LinkedHashMap<String, Object>();
				pack.put("id", 1);
				pack.put("name", "新加坡");
				pack.put("type", "map");
				pack.put("country", "SGP");
				pack.put("products", products);
				List<Object> list = new ArrayList<Object>();
				list.add(pack);
				return StubServer.Reply.json(ok("list", list));
			}
		});
		if (!new File(SAMPLE, "Roam_d.clr").isFile())
			return;
		File dir = new File(server.dataDir, "maps");
		List<Object> maps = new ArrayList<Object>();
		List<String> country = new ArrayList<String>();
		files(SAMPLE, "", country);
		country.remove("Roam_d.clr");
		base = pack(dir, "base", "基础数据", "Roam_d.clr");
		maps.add(base);
		maps.add(pack(dir, "SGP", "新加坡", country.toArray(new String[0])));
		write(new File(dir, "thzmap.json"), list(maps));
		write(new File(dir, "thzdiff.json"), list(new ArrayList<Object>()));
		server.mapDir = dir;
		served = dir;
	}

	/** thzdiff.json then offers the same base package as version 2 to whoever has version VER installed. */
	public static void updateBase() throws IOException {
		Map<String, Object> m = new LinkedHashMap<String, Object>(base);
		m.put("verday", "2");
		m.put("requirever", VER);
		List<Object> maps = new ArrayList<Object>();
		maps.add(m);
		write(new File(served, "thzdiff.json"), list(maps));
	}

	/** The paths of the files under dir, with prefix, "/" between folders. */
	private static void files(File dir, String prefix, List<String> out) {
		for (File f : dir.listFiles()) {
			if (f.isDirectory())
				files(f, prefix + f.getName() + "/", out);
			else
				out.add(prefix + f.getName());
		}
	}

	/** id/id.zip holding the named sample files; the list entry {id, name, size, verday, file}. */
	private static Map<String, Object> pack(File dir, String id, String name, String... files) throws IOException {
		String path = id + "/" + id + ".zip";
		File zip = new File(dir, path);
		zip.getParentFile().mkdirs();
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
		try {
			for (String f : files) {
				out.putNextEntry(new ZipEntry(f));
				InputStream in = new FileInputStream(new File(SAMPLE, f));
				try {
					out.write(StubServer.readAll(in));
				} finally {
					in.close();
				}
				out.closeEntry();
			}
		} finally {
			out.close();
		}
		Map<String, Object> file = new LinkedHashMap<String, Object>();
		file.put(path, zip.length());
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("id", id);
		m.put("name", name);
		m.put("size", zip.length());
		m.put("verday", VER);
		m.put("file", file);
		return m;
	}

	private static Map<String, Object> ok(String key, Object value) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("code", 0);
		m.put(key, value);
		return m;
	}

	static Map<String, Object> product(Object[] p) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("pid", p[0]);
		m.put("name", p[1]);
		m.put("price", p[2]);
		m.put("desc", p[3]);
		m.put("hbpid", p[4]);
		return m;
	}

	private static Map<String, Object> list(List<Object> maps) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("org", "stubs");
		m.put("host", HOST);
		m.put("quarter", "1");
		m.put("ver", VER);
		m.put("maps", maps);
		return m;
	}

	private static void write(File f, Object json) throws IOException {
		FileOutputStream out = new FileOutputStream(f);
		try {
			out.write(StubServer.utf8(StubJson.write(json)));
		} finally {
			out.close();
		}
	}
}
