#!/usr/bin/env python3
# Generator of the travel-guide data (stand-in for the tourbook files of a real map and for the app's Taiwan food demo assets); made up for this project.
"""Writes, in the formats the app's code reads:
  igogo/tourbook/singapore.bin   SQLite: pripoi (spots), favtour (journeys, emergency help), poicity (city guide)
  igogo/tourbook/singapore.bmf   picture archive read by JuncViewBmpHandle / ImgFileToBitmap
  igogo/tourbook/sgp_st.json     spot sub-types read by SPTypeZCenter
  igogo/ccbmp/<pic>              featured city and country pictures (CitySelect, CountrySelect, MyTripView)
  ../../src/main/assets/ipeen-little.bin, ipeenpic-little.bmf   Taiwan food demo (IPeenDB, IPeenBmpHandle)
  twn/   a small Taiwan map added to the sample map by tests (not packed by the map server): navdata.txt
         records for TWN, ccbmp/TWN, and the full food guide's tourbook/ipeen.bin (IPeenDB),
         tourbook/twn.dtd (DownTownDB business districts) and tourbook/ipeenpic.bmf (IPeenBmpHandle)
Run from this folder: python3 make_tourbook.py
"""
import json
import os
import sqlite3
import struct
import zlib

HERE = os.path.dirname(os.path.abspath(__file__))
IGOGO = os.path.join(HERE, "igogo")
ASSETS = os.path.join(HERE, "..", "..", "src", "main", "assets")


def png(w, h, rgb):
	"""A w x h PNG of one colour with a lighter rectangle in the middle (one solid shape)."""
	light = tuple(min(255, c + 90) for c in rgb)
	rows = b""
	for y in range(h):
		row = b"\0"
		for x in range(w):
			inner = w // 4 <= x < w * 3 // 4 and h // 4 <= y < h * 3 // 4
			row += bytes(light if inner else rgb)
		rows += row

	def chunk(t, d):
		return struct.pack(">I", len(d)) + t + d + struct.pack(">I", zlib.crc32(t + d) & 0xffffffff)
	return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", w, h, 8, 2, 0, 0, 0))
			+ chunk(b"IDAT", zlib.compress(rows, 9)) + chunk(b"IEND", b""))


def bmf(path, files):
	"""Archive: 32-byte header (8 corp, 8 version, 2 ints, entry count, data offset), then 20-byte
	little-endian entries (absolute name offset, name length byte, 3 filler bytes, uncompressed
	length 0, data position, size) sorted by upper-case name, then the names, then the data."""
	names = sorted(n.upper() for n in files)
	data = {n.upper(): d for n, d in files.items()}
	count = len(names)
	name_pos = 32 + 20 * count
	name_bytes = b"".join(n.encode("utf-8") for n in names)
	data_off = name_pos + len(name_bytes)
	head = b"IGOGO\0\0\0" + b"1.0\0\0\0\0\0" + struct.pack("<iiii", 0, 0, count, data_off)
	entries = b""
	blobs = b""
	for n in names:
		nb = n.encode("utf-8")
		entries += struct.pack("<iB3xiii", name_pos, len(nb), 0, data_off + len(blobs), len(data[n]))
		name_pos += len(nb)
		blobs += data[n]
	with open(path, "wb") as f:
		f.write(head + entries + name_bytes + blobs)


def db(path, script, rows):
	if os.path.exists(path):
		os.remove(path)
	c = sqlite3.connect(path)
	c.execute("PRAGMA page_size=1024")
	c.executescript(script)
	for table, values in rows:
		for v in values:
			c.execute("insert into %s values (%s)" % (table, ",".join("?" * len(v))), v)
	c.commit()
	c.execute("VACUUM")
	c.close()


# ---- Singapore tourbook -------------------------------------------------------------------

# pid, name, zname, type, subtype, pic, phone, addr, lon, lat, star, price, detail (hours), traffic, intro, city
SPOTS = [
	("SGP0000001", "Merlion Park", "鱼尾狮公园", "景点", "0102", "merlion.png", "+65 6000 0017", "1 Fullerton Road", 103.8545, 1.2868, 5, "免费", "全天开放", "地铁莱佛士坊站步行10分钟", "新加坡的标志，狮头鱼身的雕像面向滨海湾。", "市中心"),
	("SGP0000002", "Gardens by the Bay", "滨海湾花园", "景点", "0101", "gardens.png", "+65 6000 0018", "18 Marina Gardens Drive", 103.8636, 1.2816, 5, "温室 S$28", "5:00-2:00", "地铁海湾舫站", "滨海湾旁的大型花园，有超级树和两座温室。", "市中心"),
	("SGP0000003", "Singapore Flyer", "摩天观景轮", "景点", "0102", "flyer.png", "+65 6000 0019", "30 Raffles Avenue", 103.8631, 1.2893, 4, "S$40", "10:00-22:00", "地铁宝门廊站步行", "高165米的观景摩天轮，可俯瞰滨海湾。", "市中心"),
	("SGP0000004", "Singapore Botanic Gardens", "新加坡植物园", "景点", "0101", "botanic.png", "+65 6000 0012", "1 Cluny Road", 103.8159, 1.3138, 4, "免费", "5:00-24:00", "地铁植物园站", "世界文化遗产，园内有国家胡姬花园。", "乌节"),
	("SGP0000005", "Singapore Zoo", "新加坡动物园", "景点", "0101", "zoo.png", "+65 6000 0020", "80 Mandai Lake Road", 103.7930, 1.4043, 4, "S$48", "8:30-18:00", "宏茂桥地铁站转巴士138", "开放式动物园，适合亲子游。", "兀兰"),
	("SGP0000006", "East Coast Park", "东海岸公园", "景点", "0101", "", "+65 6000 0013", "East Coast Park Service Road", 103.9120, 1.3010, 3, "免费", "全天开放", "巴士401", "沿海公园，可骑车、烧烤。", "淡滨尼"),
	("SGP0000011", "Lau Pa Sat", "老巴刹美食中心", "美食", "0201", "laupasat.png", "+65 6000 0001", "18 Raffles Quay", 103.8505, 1.2807, 4, "S$8", "24小时", "地铁直落亚逸站", "百年铸铁建筑里的熟食中心，晚上有沙爹街。", "市中心"),
	("SGP0000012", "Maxwell Food Centre", "麦士威熟食中心", "美食", "0201", "", "+65 6000 0002", "1 Kadayanallur Street", 103.8447, 1.2803, 4, "S$6", "8:00-22:00", "地铁牛车水站", "以海南鸡饭闻名的小贩中心。", "市中心"),
	("SGP0000013", "Newton Food Centre", "纽顿小贩中心", "美食", "0201", "", "+65 6000 0003", "500 Clemenceau Avenue North", 103.8396, 1.3120, 3, "S$10", "12:00-2:00", "地铁纽顿站", "夜宵好去处，烧烤海鲜。", "乌节"),
	("SGP0000014", "Jumbo Seafood", "珍宝海鲜", "美食", "0202", "", "+65 6000 0034", "30 Merchant Road", 103.8470, 1.2890, 5, "S$60", "12:00-23:00", "地铁克拉码头站", "辣椒螃蟹。", "市中心"),
	("SGP0000021", "Raffles Hotel", "莱佛士酒店", "酒店", "", "", "+65 6000 0009", "1 Beach Road", 103.8545, 1.2949, 5, "S$900", "", "地铁政府大厦站", "殖民时期的老牌酒店。", "市中心"),
	("SGP0000022", "Marina Bay Sands", "滨海湾金沙酒店", "酒店", "", "", "+65 6000 0010", "10 Bayfront Avenue", 103.8610, 1.2834, 5, "S$650", "", "地铁海湾舫站", "屋顶有无边泳池。", "市中心"),
	("SGP0000023", "Changi Airport Hotel", "樟宜机场酒店", "酒店", "", "", "+65 6000 0011", "75 Airport Boulevard", 103.9890, 1.3573, 4, "S$300", "", "樟宜机场", "机场内的过境酒店。", "樟宜"),
	("SGP0000031", "Ngee Ann City Year-end Sale", "义安城年终特卖", "打折", "", "", "+65 6000 0005", "391 Orchard Road", 103.8340, 1.3040, 3, "8折", "12月", "地铁乌节站", "年终全场八折。", "乌节"),
	("SGP0000032", "Island-wide Voucher", "全岛通用折扣券", "打折", "", "", "", "全岛通用", 180.0, 90.0, 2, "9折", "全年", "", "在全岛参与商户使用，没有固定地点。", ""),
	("SGP0000041", "Sentosa", "圣淘沙乐园", "娱乐", "", "sentosa.png", "+65 6000 0014", "8 Sentosa Gateway", 103.8198, 1.2540, 5, "S$80", "10:00-19:00", "怡丰城乘圣淘沙捷运", "度假岛，有环球影城和海滩。", "圣淘沙"),
	("SGP0000042", "National Stadium", "国家体育场", "娱乐", "", "", "+65 6000 0029", "1 Stadium Drive", 103.8741, 1.3044, 3, "按活动", "", "地铁体育场站", "可开合顶棚的体育场。", "市中心"),
	("SGP0000051", "Ngee Ann City", "义安城", "购物", "0601", "", "+65 6000 0005", "391 Orchard Road", 103.8340, 1.3040, 4, "", "10:00-21:30", "地铁乌节站", "乌节路上的大型商场。", "乌节"),
	("SGP0000052", "ION Orchard", "爱雍乌节", "购物", "0601", "", "+65 6000 0006", "2 Orchard Turn", 103.8319, 1.3040, 4, "", "10:00-22:00", "地铁乌节站", "地铁站上盖的商场。", "乌节"),
	("SGP0000053", "JEM", "裕廊东购物中心", "购物", "0601", "", "+65 6000 0007", "1 Jurong East Central", 103.7430, 1.3345, 3, "", "10:00-22:00", "地铁裕廊东站", "西部的购物中心。", "裕廊东"),
	("SGP0000061", "Central Police Division", "中区警署", "急救", "", "", "999", "391 New Bridge Road", 103.8390, 1.2800, 0, "", "24小时", "", "报警电话999。", "市中心"),
	("SGP0000062", "Singapore General Hospital", "中央医院", "急救", "", "", "995", "Outram Road", 103.8355, 1.2794, 0, "", "24小时急诊", "", "急救电话995。", "市中心"),
	("SGP0000063", "Changi General Hospital", "樟宜综合医院", "急救", "", "", "995", "2 Simei Street 3", 103.9496, 1.3402, 0, "", "24小时急诊", "", "东部医院。", "淡滨尼"),
]


def poi(pid):
	s = [x for x in SPOTS if x[0] == pid][0]
	return {"pid": pid, "pname": s[1], "zname": s[2]}


def plan(days):
	return json.dumps({"count": len(days), "days": [
		{"dayid": i, "info": info, "pois": [dict(index=k, **poi(p)) for k, p in enumerate(pids)]}
		for i, (info, pids) in enumerate(days)]}, ensure_ascii=False)


# name, zname, city, intro, day, detail, pic
JOURNEYS = [
	("新加坡城市精华两日游", "Singapore in two days", "市中心", "滨海湾的地标和城市花园，第二天去植物园和动物园。", 2,
	 plan([("", ["SGP0000001", "SGP0000003", "SGP0000002"]), ("植物园上午人少，动物园下午看喂食。", ["SGP0000004", "SGP0000005"])]), "gardens.png"),
	("圣淘沙亲子一日游", "Sentosa for families", "圣淘沙", "上午去圣淘沙，晚上吃海鲜。", 1,
	 plan([("", ["SGP0000041", "SGP0000014"])]), "sentosa.png"),
	("乌节路购物一日游", "Orchard Road shopping", "乌节", "乌节路的商场，逛完去植物园散步。", 1,
	 plan([("", ["SGP0000051", "SGP0000052", "SGP0000013", "SGP0000004"])]), ""),
	("旧线路", "old route", "市中心", "线路的景点已不在数据中。", 1,
	 json.dumps({"count": 1, "days": [{"dayid": 0, "info": "", "pois": [
		 {"index": 0, "pid": "SGP0009999", "pname": "Closed", "zname": "已关闭"}]}]}, ensure_ascii=False), ""),
	("紧急救助", "Emergency", "新加坡", "报警：999\n急救、消防：995\n中国驻新加坡大使馆：+65 6471 2117", 1,
	 plan([("", ["SGP0000061", "SGP0000062", "SGP0000063"])]), ""),
]

# pid, name, zname, pic, lon, lat, wear, money, info, time
CITIES = [
	("C001", "市中心", "Downtown Core", "city_downtown.png", 103.8510, 1.2870, "全年夏装，室内冷气强，可带薄外套", "1 新加坡元约合 5.3 人民币",
	 "新加坡的商业中心，滨海湾一带集中了主要地标。", "2月至4月雨少"),
	("C002", "乌节", "Orchard", "city_orchard.png", 103.8320, 1.3040, "夏装，逛街穿舒适的鞋", "1 新加坡元约合 5.3 人民币",
	 "乌节路是购物街，两旁是大型商场。", "11月至1月有圣诞灯饰"),
	("C003", "圣淘沙", "Sentosa", "sentosa.png", 103.8250, 1.2540, "夏装和泳衣", "1 新加坡元约合 5.3 人民币",
	 "南部的度假岛。", "全年"),
	("C004", "樟宜", "Changi", "", 103.9890, 1.3570, "", "", "东部，樟宜机场所在地。", ""),
]

TOURBOOK_SQL = """
create table pripoi (pid text, name text, zname text, type text, subtype text, pics text, phone text, addr text,
	lon real, lat real, intro text, traffic text, detail text, city text, star integer, price text, comment text, website text);
create table favtour (name text, zname text, city text, intro text, day integer, detail text, pic text);
create table poicity (pid text, name text, zname text, pics text, lon real, lat real, wear text, money text, info text, time text);
"""

COLOURS = {"merlion.png": (40, 110, 190), "gardens.png": (40, 150, 70), "flyer.png": (120, 80, 170),
		   "botanic.png": (60, 130, 60), "zoo.png": (170, 120, 40), "laupasat.png": (190, 90, 40),
		   "sentosa.png": (30, 160, 180), "city_downtown.png": (70, 90, 130), "city_orchard.png": (150, 60, 110)}


def tourbook():
	tb = os.path.join(IGOGO, "tourbook")
	os.makedirs(tb, exist_ok=True)
	db(os.path.join(tb, "singapore.bin"), TOURBOOK_SQL, [
		("pripoi", [(s[0], s[1], s[2], s[3], s[4], s[5], s[6], s[7], s[8], s[9], s[14], s[13], s[12], s[15], s[10], s[11], "", "")
					for s in SPOTS]),
		("favtour", JOURNEYS),
		("poicity", [(c[0], c[1], c[2], c[3], c[4], c[5], c[6], c[7], c[8], c[9]) for c in CITIES]),
	])
	bmf(os.path.join(tb, "singapore.bmf"), {n: png(96, 64, c) for n, c in COLOURS.items()})
	subtypes = [
		{"type": "景点", "2type": [{"name": "自然", "id": "01"}], "3type": [{"name": "公园", "id": "0101"}, {"name": "地标", "id": "0102"}]},
		{"type": "美食", "2type": [{"name": "餐饮", "id": "02"}], "3type": [{"name": "小贩中心", "id": "0201"}, {"name": "海鲜餐厅", "id": "0202"}]},
		{"type": "购物", "2type": [{"name": "商场", "id": "06"}], "3type": [{"name": "购物中心", "id": "0601"}]},
	]
	with open(os.path.join(tb, "sgp_st.json"), "w", encoding="utf-8") as f:
		json.dump(subtypes, f, ensure_ascii=False)
	cc = os.path.join(IGOGO, "ccbmp")
	os.makedirs(cc, exist_ok=True)
	for name, colour in (("sgp_downtown", (70, 90, 130)), ("sgp_orchard", (150, 60, 110)),
						 ("sgp_sentosa", (30, 160, 180)), ("SGP", (200, 40, 50))):
		with open(os.path.join(cc, name), "wb") as f:
			f.write(png(120, 80, colour))


# ---- Taiwan food demo (the app's assets) --------------------------------------------------

MEISHI_SQL = """
create table meishi (url text, name text, branchName text, telephone text, totalComments integer, avgPrice real,
	masterClass text, slaveClass text, photo text, openTime text, closeTime text, totalScore integer,
	environment integer, delicious integer, service integer, lng real, lat real, address text, briefIntro text,
	defaultTraffic text, CREDIT text, seats text, recommends text);
"""

# name, branch, phone, comments, price (NT$), master, slave, photo, score, env, delicious, service, lng, lat, address, intro
MEISHI = [
	("鼎泰丰", "信义店", "02-2321-8928", 320, 300, "面食", "小笼包", "dtf.png", 54, 16, 19, 17, 121.5297, 25.0335, "台北市信义路二段194号", "以小笼包闻名的老店。"),
	("阜杭豆浆", "", "02-2392-2175", 210, 80, "小吃", "早餐", "fuhang.png", 48, 8, 18, 10, 121.5253, 25.0442, "台北市忠孝东路一段108号2楼", "排队的烧饼油条和豆浆。"),
	("林东芳牛肉面", "", "02-2752-2556", 180, 200, "面食", "牛肉面", "", 50, 10, 18, 12, 121.5443, 25.0480, "台北市八德路二段274号", "清炖牛肉面。"),
	("宁夏夜市", "", "", 150, 150, "夜市", "台湾小吃", "ningxia.png", 44, 8, 16, 10, 121.5156, 25.0560, "台北市宁夏路", "离台北车站最近的夜市。"),
	("金峰卤肉饭", "", "02-2396-0808", 260, 60, "小吃", "卤肉饭", "", 46, 8, 17, 10, 121.5183, 25.0326, "台北市罗斯福路一段10号", "卤肉饭老店。"),
	("士林夜市", "", "", 400, 0, "夜市", "台湾小吃", "", 40, 6, 15, 8, 121.5240, 25.0880, "台北市基河路101号", "台北最大的夜市。"),
]


def food_demo():
	os.makedirs(ASSETS, exist_ok=True)
	db(os.path.join(ASSETS, "ipeen-little.bin"), MEISHI_SQL, [
		("meishi", [("http://ipeen.example/shop/%d" % (1001 + i), m[0], m[1], m[2], m[3], m[4], m[5], m[6], m[7],
					 "11:00", "21:00", m[8], m[9], m[10], m[11], m[12], m[13], m[14], m[15], "", "", "", "")
					for i, m in enumerate(MEISHI)]),
	])
	bmf(os.path.join(ASSETS, "ipeenpic-little.bmf"),
		{"dtf.png": png(72, 72, (200, 150, 60)), "fuhang.png": png(72, 72, (220, 200, 150)),
		 "ningxia.png": png(72, 72, (180, 50, 60))})


# ---- Taiwan map with the full food guide -------------------------------------------------

TWN = os.path.join(HERE, "twn")

TWN_NAVDATA = """# Taiwan records appended by tests to the sample map's navdata.txt (format: see README.md); made up for this project.
COUNTRY|TWN|台湾|Taiwan|TWN|119.30|21.80|122.10|25.40
CITY|台北市|121.5170|25.0478|15000|
CITY|高雄市|120.3014|22.6273|15000|
POI|1|F001|永康街牛肉面|台北市永康街10号|02-2000-0001|121.5298|25.0320
POI|1|F001|六合夜市|高雄市六合二路|07-200-0002|120.2990|22.6320
POI|7|T007|台北101|台北市信义路五段7号|02-2000-0003|121.5645|25.0340
"""

# as MEISHI: Taipei (信义, 西门町) and Kaohsiung (新崛江)
TWN_MEISHI = [
	("永康牛肉面", "", "02-2000-0001", 300, 250, "面食", "牛肉面", "yongkang.png", 52, 12, 19, 11, 121.5298, 25.0320, "台北市永康街10号", "红烧牛肉面。"),
	("信义刀削面", "", "02-2000-0011", 80, 150, "面食", "刀削面", "", 40, 8, 14, 9, 121.5660, 25.0335, "台北市信义路五段20号", "手工刀削面。"),
	("西门町鸭肉扁", "", "02-2000-0012", 220, 100, "小吃", "鹅肉", "ximen.png", 47, 8, 17, 10, 121.5075, 25.0425, "台北市中华路一段98号", "只卖鹅肉的老店。"),
	("信义海产店", "", "02-2000-0013", 120, 600, "海鲜", "热炒", "", 45, 10, 16, 10, 121.5640, 25.0325, "台北市松仁路10号", "台式热炒和海鲜。"),
	("六合夜市", "", "", 500, 0, "夜市", "台湾小吃", "", 42, 6, 16, 8, 120.2990, 22.6320, "高雄市六合二路", "高雄的观光夜市。"),
]

# city, bd, lon, lat, range (m), rate
TWN_DOWNTOWNS = [
	("台北市", "信义", 121.5654, 25.0330, 2000, 90),
	("台北市", "西门町", 121.5069, 25.0421, 1500, 80),
	("高雄市", "新崛江", 120.3020, 22.6240, 2000, 70),
]


def taiwan():
	tb = os.path.join(TWN, "tourbook")
	os.makedirs(tb, exist_ok=True)
	with open(os.path.join(TWN, "navdata.txt"), "w", encoding="utf-8") as f:
		f.write(TWN_NAVDATA)
	db(os.path.join(tb, "ipeen.bin"), MEISHI_SQL, [
		("meishi", [("http://ipeen.example/shop/%d" % (2001 + i), m[0], m[1], m[2], m[3], m[4], m[5], m[6], m[7],
					 "11:00", "21:00", m[8], m[9], m[10], m[11], m[12], m[13], m[14], m[15], "", "", "", "")
					for i, m in enumerate(TWN_MEISHI)]),
	])
	db(os.path.join(tb, "twn.dtd"), "create table bd (city text, bd text, lon real, lat real, range integer, rate integer);",
	   [("bd", TWN_DOWNTOWNS)])
	bmf(os.path.join(tb, "ipeenpic.bmf"),
		{"yongkang.png": png(72, 72, (160, 70, 40)), "ximen.png": png(72, 72, (90, 140, 60))})
	cc = os.path.join(TWN, "ccbmp")
	os.makedirs(cc, exist_ok=True)
	with open(os.path.join(cc, "TWN"), "wb") as f:
		f.write(png(120, 80, (40, 60, 170)))


if __name__ == "__main__":
	tourbook()
	food_demo()
	taiwan()
