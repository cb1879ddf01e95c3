/* Plain stand-in for the maker's native map engine (renderer, search, routing, guidance), which is not rebuilt. */
/*
 * Only the natives com.dordero.naviframe.Start calls are here. Nothing of the maker's formats is read.
 *
 * Data: Create(mapPath) reads mapPath/navdata.txt, this stand-in's own plain text format, UTF-8,
 * one record per line, fields separated by '|', lines starting with '#' ignored:
 *   COUNTRY|<id>|<Chinese name>|<full name>|<city cfg, "NULL" = no city list>|<min lon>|<min lat>|<max lon>|<max lat>
 *   CITY|<name>|<lon>|<lat>|<radius in metres>|<picture id, may be empty>
 *   POI|<category>|<type code, up to 11 ASCII chars>|<name>|<address>|<tel>|<lon>|<lat>
 *   ROAD|<name>|<class: 0 expressway, 1 main road, 2 minor road>|<lon>,<lat>;<lon>,<lat>;...
 * CITY, POI and ROAD records belong to the COUNTRY record above them. Categories are the
 * numbers of the app's search types ("01. 餐饮" .. "16. Airport", 42 = address); a query code
 * "2x"/"3x" is the same category plus 20, "All POI" or an empty code matches every POI.
 *
 * Map: linear projection around the centre (metres per pixel = 100000 / scale, larger scale =
 * closer), rotated by the heading, with the centre pinned at the screen centre or at the point
 * given to SetMapPosition. Draw writes RGB565 little-endian pixels.
 * Routes: straight segments start -> destination 1 -> ... ; each vertex after the start is a turn
 * (direction from the heading change), the last is the end.
 */
#define _GNU_SOURCE
#include <jni.h>
#include <math.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define EARTH_R 6371000.0
#define DEG (M_PI / 180.0)
#define MAXENG 8
#define MIN_SCALE 10.0
#define MAX_SCALE 150000.0
#define DEVIATE_M 60.0
#define ARRIVE_M 20.0
#define SIMU_STEP_M 5.5

typedef struct { double lon, lat; } LL;
typedef struct { char id[16]; char zname[64]; char full[64]; char citycfg[32]; double minlon, minlat, maxlon, maxlat; } Country;
typedef struct { char name[96]; double lon, lat, radius; char pic[64]; int country; } City;
typedef struct { int cat; char code[12]; char name[128]; char addr[192]; char tel[48]; double lon, lat; int country; } Poi;
typedef struct { char name[96]; int cls; int npt; LL *pt; int country; } Road;

typedef struct { int idx; double dist; LL at; } Hit;

typedef struct {
	int used;
	pthread_mutex_t mu;
	Country *cty; int ncty;
	City *city; int ncity;
	Poi *poi; int npoi;
	Road *road; int nroad;
	int cur;                        /* selected country */
	/* view */
	int w, h;
	double clon, clat, ax, ay, scale, rot;
	int viewMode, dark;
	/* queries */
	Hit *qp; int nqp, qppos;
	Hit *qr; int nqr, qrpos;
	int adaPos, adaActive;
	/* route */
	int car;
	LL *rp; int nrp; double *cum; char (*rname)[128];
	volatile int progress;
	int turnPos; double turnRef;
	int matched; int seg; double along; int middle;
	int annVertex, annLevel;
	LL last; int haveLast;
	double simDist; int simDone;
} Engine;

static Engine g_eng[MAXENG];
static pthread_mutex_t g_mu = PTHREAD_MUTEX_INITIALIZER;
static const double LADDER[] = { 10, 50, 125, 250, 500, 1000, 2500, 5000, 10000, 25000, 50000, 100000, 150000 };
#define NLADDER ((int)(sizeof(LADDER) / sizeof(LADDER[0])))

/* ------------------------------------------------------------------ helpers */

static Engine *eng(int id) {
	if (id < 1 || id > MAXENG || !g_eng[id - 1].used) return NULL;
	return &g_eng[id - 1];
}
#define LOCK(e) pthread_mutex_lock(&(e)->mu)
#define UNLOCK(e) pthread_mutex_unlock(&(e)->mu)

static double dist_m(double lon1, double lat1, double lon2, double lat2) {
	double dla = (lat2 - lat1) * DEG, dlo = (lon2 - lon1) * DEG;
	double h = sin(dla / 2) * sin(dla / 2) + cos(lat1 * DEG) * cos(lat2 * DEG) * sin(dlo / 2) * sin(dlo / 2);
	if (h > 1) h = 1;
	return 2 * EARTH_R * asin(sqrt(h));
}

/* bearing in degrees clockwise from north */
static double bearing(LL a, LL b) {
	double dx = (b.lon - a.lon) * cos(a.lat * DEG), dy = b.lat - a.lat;
	double d = atan2(dx, dy) / DEG;
	return d < 0 ? d + 360 : d;
}

static double clampd(double v, double lo, double hi) { return v < lo ? lo : (v > hi ? hi : v); }

static void cpy(char *dst, size_t n, const char *src) {
	if (!src) src = "";
	strncpy(dst, src, n - 1);
	dst[n - 1] = 0;
}

static void getLL(JNIEnv *env, jobject o, double *lon, double *lat) {
	*lon = *lat = 0;
	if (!o) return;
	jclass c = (*env)->GetObjectClass(env, o);
	*lon = (*env)->GetDoubleField(env, o, (*env)->GetFieldID(env, c, "lon", "D"));
	*lat = (*env)->GetDoubleField(env, o, (*env)->GetFieldID(env, c, "lat", "D"));
	(*env)->DeleteLocalRef(env, c);
}

static void setLL(JNIEnv *env, jobject o, double lon, double lat) {
	if (!o) return;
	jclass c = (*env)->GetObjectClass(env, o);
	(*env)->SetDoubleField(env, o, (*env)->GetFieldID(env, c, "lon", "D"), lon);
	(*env)->SetDoubleField(env, o, (*env)->GetFieldID(env, c, "lat", "D"), lat);
	(*env)->DeleteLocalRef(env, c);
}

static jobject newInner(JNIEnv *env, jobject sdk, const char *cls) {
	jclass c = (*env)->FindClass(env, cls);
	if (!c) return NULL;
	jmethodID ctor = (*env)->GetMethodID(env, c, "<init>", "(Lcom/dordero/NavFrameSDK;)V");
	jobject o = (*env)->NewObject(env, c, ctor, sdk);
	(*env)->DeleteLocalRef(env, c);
	return o;
}

/* the CLonLat held in field name of o (created when null) */
static jobject llField(JNIEnv *env, jobject sdk, jobject o, const char *name) {
	jclass c = (*env)->GetObjectClass(env, o);
	jfieldID f = (*env)->GetFieldID(env, c, name, "Lcom/dordero/NavFrameSDK$CLonLat;");
	jobject v = (*env)->GetObjectField(env, o, f);
	if (!v) {
		v = newInner(env, sdk, "com/dordero/NavFrameSDK$CLonLat");
		(*env)->SetObjectField(env, o, f, v);
	}
	(*env)->DeleteLocalRef(env, c);
	return v;
}

static void setStr(JNIEnv *env, jobject o, const char *name, const char *val) {
	jclass c = (*env)->GetObjectClass(env, o);
	jfieldID f = (*env)->GetFieldID(env, c, name, "Ljava/lang/String;");
	jstring js = (*env)->NewStringUTF(env, val ? val : "");
	(*env)->SetObjectField(env, o, f, js);
	(*env)->DeleteLocalRef(env, js);
	(*env)->DeleteLocalRef(env, c);
}

static void getStr(JNIEnv *env, jobject o, const char *name, char *out, size_t n) {
	out[0] = 0;
	if (!o) return;
	jclass c = (*env)->GetObjectClass(env, o);
	jstring s = (jstring)(*env)->GetObjectField(env, o, (*env)->GetFieldID(env, c, name, "Ljava/lang/String;"));
	(*env)->DeleteLocalRef(env, c);
	if (!s) return;
	const char *u = (*env)->GetStringUTFChars(env, s, NULL);
	cpy(out, n, u);
	(*env)->ReleaseStringUTFChars(env, s, u);
	(*env)->DeleteLocalRef(env, s);
}

static void jstr(JNIEnv *env, jstring s, char *out, size_t n) {
	out[0] = 0;
	if (!s) return;
	const char *u = (*env)->GetStringUTFChars(env, s, NULL);
	cpy(out, n, u);
	(*env)->ReleaseStringUTFChars(env, s, u);
}

static void setInt(JNIEnv *env, jobject o, const char *name, int v) {
	jclass c = (*env)->GetObjectClass(env, o);
	(*env)->SetIntField(env, o, (*env)->GetFieldID(env, c, name, "I"), v);
	(*env)->DeleteLocalRef(env, c);
}

static void setDouble(JNIEnv *env, jobject o, const char *name, double v) {
	jclass c = (*env)->GetObjectClass(env, o);
	(*env)->SetDoubleField(env, o, (*env)->GetFieldID(env, c, name, "D"), v);
	(*env)->DeleteLocalRef(env, c);
}

static double getDouble(JNIEnv *env, jobject o, const char *name) {
	jclass c = (*env)->GetObjectClass(env, o);
	double v = (*env)->GetDoubleField(env, o, (*env)->GetFieldID(env, c, name, "D"));
	(*env)->DeleteLocalRef(env, c);
	return v;
}

static jobject subObj(JNIEnv *env, jobject o, const char *name, const char *sig) {
	jclass c = (*env)->GetObjectClass(env, o);
	jobject v = (*env)->GetObjectField(env, o, (*env)->GetFieldID(env, c, name, sig));
	(*env)->DeleteLocalRef(env, c);
	return v;
}

/* enum constant through NavFrameSDK's static lookup (GetTurnDirection, ...) */
static jobject enumVal(JNIEnv *env, jobject sdk, const char *method, const char *enumName, int v) {
	char sig[128];
	snprintf(sig, sizeof sig, "(I)Lcom/dordero/NavFrameSDK$%s;", enumName);
	jclass c = (*env)->GetObjectClass(env, sdk);
	jmethodID m = (*env)->GetStaticMethodID(env, c, method, sig);
	jobject r = (*env)->CallStaticObjectMethod(env, c, m, v);
	if ((*env)->ExceptionCheck(env)) { (*env)->ExceptionClear(env); r = NULL; }
	(*env)->DeleteLocalRef(env, c);
	return r;
}

static void setEnum(JNIEnv *env, jobject sdk, jobject o, const char *field, const char *method, const char *enumName, int v) {
	char sig[128];
	snprintf(sig, sizeof sig, "Lcom/dordero/NavFrameSDK$%s;", enumName);
	jclass c = (*env)->GetObjectClass(env, o);
	jobject ev = enumVal(env, sdk, method, enumName, v);
	(*env)->SetObjectField(env, o, (*env)->GetFieldID(env, c, field, sig), ev);
	(*env)->DeleteLocalRef(env, ev);
	(*env)->DeleteLocalRef(env, c);
}

/* ------------------------------------------------------------------ data file */

static char *nextField(char **p) {
	char *s = *p, *bar;
	if (!s) return "";
	bar = strchr(s, '|');
	if (bar) { *bar = 0; *p = bar + 1; } else *p = NULL;
	return s;
}

static int loadData(Engine *e, const char *dir) {
	char path[1100], line[4096];
	snprintf(path, sizeof path, "%s/navdata.txt", dir);
	FILE *f = fopen(path, "r");
	if (!f) return 0;
	int cc = 0, ccity = 0, cpoi = 0, croad = 0;
	while (fgets(line, sizeof line, f)) {
		line[strcspn(line, "\r\n")] = 0;
		if (line[0] == '#' || line[0] == 0) continue;
		char *p = line;
		char *kind = nextField(&p);
		if (!strcmp(kind, "COUNTRY")) {
			if (e->ncty == cc) { cc = cc ? cc * 2 : 4; e->cty = realloc(e->cty, cc * sizeof(Country)); }
			Country *c = &e->cty[e->ncty++];
			memset(c, 0, sizeof *c);
			cpy(c->id, sizeof c->id, nextField(&p));
			cpy(c->zname, sizeof c->zname, nextField(&p));
			cpy(c->full, sizeof c->full, nextField(&p));
			cpy(c->citycfg, sizeof c->citycfg, nextField(&p));
			c->minlon = atof(nextField(&p));
			c->minlat = atof(nextField(&p));
			c->maxlon = atof(nextField(&p));
			c->maxlat = atof(nextField(&p));
		} else if (e->ncty == 0) {
			continue;
		} else if (!strcmp(kind, "CITY")) {
			if (e->ncity == ccity) { ccity = ccity ? ccity * 2 : 16; e->city = realloc(e->city, ccity * sizeof(City)); }
			City *c = &e->city[e->ncity++];
			memset(c, 0, sizeof *c);
			cpy(c->name, sizeof c->name, nextField(&p));
			c->lon = atof(nextField(&p));
			c->lat = atof(nextField(&p));
			c->radius = atof(nextField(&p));
			cpy(c->pic, sizeof c->pic, nextField(&p));
			c->country = e->ncty - 1;
		} else if (!strcmp(kind, "POI")) {
			if (e->npoi == cpoi) { cpoi = cpoi ? cpoi * 2 : 64; e->poi = realloc(e->poi, cpoi * sizeof(Poi)); }
			Poi *o = &e->poi[e->npoi++];
			memset(o, 0, sizeof *o);
			o->cat = atoi(nextField(&p));
			cpy(o->code, sizeof o->code, nextField(&p));
			cpy(o->name, sizeof o->name, nextField(&p));
			cpy(o->addr, sizeof o->addr, nextField(&p));
			cpy(o->tel, sizeof o->tel, nextField(&p));
			o->lon = atof(nextField(&p));
			o->lat = atof(nextField(&p));
			o->country = e->ncty - 1;
		} else if (!strcmp(kind, "ROAD")) {
			if (e->nroad == croad) { croad = croad ? croad * 2 : 16; e->road = realloc(e->road, croad * sizeof(Road)); }
			Road *r = &e->road[e->nroad++];
			memset(r, 0, sizeof *r);
			cpy(r->name, sizeof r->name, nextField(&p));
			r->cls = atoi(nextField(&p));
			r->country = e->ncty - 1;
			char *pts = nextField(&p), *save = NULL, *tok;
			int cap = 0;
			for (tok = strtok_r(pts, ";", &save); tok; tok = strtok_r(NULL, ";", &save)) {
				double lon, lat;
				if (sscanf(tok, "%lf,%lf", &lon, &lat) != 2) continue;
				if (r->npt == cap) { cap = cap ? cap * 2 : 8; r->pt = realloc(r->pt, cap * sizeof(LL)); }
				r->pt[r->npt].lon = lon;
				r->pt[r->npt].lat = lat;
				r->npt++;
			}
		}
	}
	fclose(f);
	return e->ncty > 0;
}

/* forget where on the route the last position was matched and what was announced */
static void resetMatch(Engine *e) {
	e->matched = 0; e->seg = 0; e->along = 0; e->middle = 0;
	e->annVertex = -1; e->annLevel = 99;
}

static void freeRoute(Engine *e) {
	free(e->rp); free(e->cum); free(e->rname);
	e->rp = NULL; e->cum = NULL; e->rname = NULL; e->nrp = 0;
	resetMatch(e);
	e->turnPos = 0; e->simDist = 0; e->simDone = 0;
}

static void freeEngine(Engine *e) {
	int i;
	for (i = 0; i < e->nroad; i++) free(e->road[i].pt);
	free(e->cty); free(e->city); free(e->poi); free(e->road);
	free(e->qp); free(e->qr);
	freeRoute(e);
}

/* ------------------------------------------------------------------ projection */

static double mpp(Engine *e) { return 100000.0 / e->scale; }

static void ll2xy(Engine *e, double lon, double lat, double *x, double *y) {
	double k = EARTH_R * DEG;
	double mx = (lon - e->clon) * k * cos(e->clat * DEG), my = (lat - e->clat) * k;
	double th = e->rot * DEG;
	double rx = mx * cos(th) - my * sin(th), ry = mx * sin(th) + my * cos(th);
	*x = e->ax + rx / mpp(e);
	*y = e->ay - ry / mpp(e);
}

static void xy2ll(Engine *e, double x, double y, double *lon, double *lat) {
	double k = EARTH_R * DEG;
	double rx = (x - e->ax) * mpp(e), ry = (e->ay - y) * mpp(e);
	double th = e->rot * DEG;
	double mx = rx * cos(th) + ry * sin(th), my = -rx * sin(th) + ry * cos(th);
	*lat = e->clat + my / k;
	*lon = e->clon + mx / (k * cos(e->clat * DEG));
}

/* local metres around a reference latitude */
static void toM(double reflat, LL p, double *x, double *y) {
	*x = p.lon * EARTH_R * DEG * cos(reflat * DEG);
	*y = p.lat * EARTH_R * DEG;
}

/* nearest point on segment a-b to p; returns metres, t in [0,1] */
static double segNear(LL a, LL b, LL p, double *t, LL *at) {
	double ax, ay, bx, by, px, py;
	toM(p.lat, a, &ax, &ay); toM(p.lat, b, &bx, &by); toM(p.lat, p, &px, &py);
	double dx = bx - ax, dy = by - ay, l2 = dx * dx + dy * dy, u = 0;
	if (l2 > 0) u = clampd(((px - ax) * dx + (py - ay) * dy) / l2, 0, 1);
	at->lon = a.lon + (b.lon - a.lon) * u;
	at->lat = a.lat + (b.lat - a.lat) * u;
	if (t) *t = u;
	return dist_m(p.lon, p.lat, at->lon, at->lat);
}

static int inCountry(Engine *e, int c, double lon, double lat) {
	if (c < 0 || c >= e->ncty) return 0;
	return lon >= e->cty[c].minlon && lon <= e->cty[c].maxlon && lat >= e->cty[c].minlat && lat <= e->cty[c].maxlat;
}

/* ------------------------------------------------------------------ engine */

JNIEXPORT jint JNICALL Java_com_dordero_NavFrameSDK_Create(JNIEnv *env, jobject thiz, jstring mapPath) {
	char dir[1024];
	int i, id = 0;
	jstr(env, mapPath, dir, sizeof dir);
	pthread_mutex_lock(&g_mu);
	for (i = 0; i < MAXENG; i++) if (!g_eng[i].used) break;
	if (i < MAXENG) {
		Engine *e = &g_eng[i];
		memset(e, 0, sizeof *e);
		if (loadData(e, dir)) {
			pthread_mutex_init(&e->mu, NULL);
			e->used = 1;
			e->w = 480; e->h = 800; e->ax = 240; e->ay = 400;
			e->scale = 10000;
			e->cur = 0;
			e->clon = (e->cty[0].minlon + e->cty[0].maxlon) / 2;
			e->clat = (e->cty[0].minlat + e->cty[0].maxlat) / 2;
			e->annVertex = -1; e->annLevel = 99;
			id = i + 1;
		} else {
			freeEngine(e);
			memset(e, 0, sizeof *e);
		}
	}
	pthread_mutex_unlock(&g_mu);
	return id;
}

JNIEXPORT void JNICALL Java_com_dordero_NavFrameSDK_SetCoutryId(JNIEnv *env, jobject thiz, jint id, jstring country) {
	Engine *e = eng(id);
	char cid[32];
	int i, j;
	if (!e) return;
	jstr(env, country, cid, sizeof cid);
	LOCK(e);
	for (i = 0; i < e->ncty; i++) {
		if (strcasecmp(e->cty[i].id, cid)) continue;
		e->cur = i;
		if (!inCountry(e, i, e->clon, e->clat)) {
			e->clon = (e->cty[i].minlon + e->cty[i].maxlon) / 2;
			e->clat = (e->cty[i].minlat + e->cty[i].maxlat) / 2;
			for (j = 0; j < e->ncity; j++) {
				if (e->city[j].country == i) { e->clon = e->city[j].lon; e->clat = e->city[j].lat; break; }
			}
			e->ax = e->w / 2.0; e->ay = e->h / 2.0;
		}
		break;
	}
	UNLOCK(e);
}

/* ------------------------------------------------------------------ view */

JNIEXPORT void JNICALL Java_com_dordero_NavFrameSDK_SetMapSize(JNIEnv *env, jobject thiz, jint id, jint cx, jint cy) {
	Engine *e = eng(id);
	double lon, lat;
	if (!e || cx <= 0 || cy <= 0) return;
	LOCK(e);
	xy2ll(e, e->w / 2.0, e->h / 2.0, &lon, &lat);
	e->w = cx; e->h = cy;
	e->clon = lon; e->clat = lat; e->ax = cx / 2.0; e->ay = cy / 2.0;
	UNLOCK(e);
}

JNIEXPORT void JNICALL Java_com_dordero_NavFrameSDK_SetScale(JNIEnv *env, jobject thiz, jint id, jdouble s) {
	Engine *e = eng(id);
	if (!e) return;
	LOCK(e);
	e->scale = clampd(s, MIN_SCALE, MAX_SCALE);
	UNLOCK(e);
}

JNIEXPORT jdouble JNICALL Java_com_dordero_NavFrameSDK_GetScale(JNIEnv *env, jobject thiz, jint id) {
	Engine *e = eng(id);
	return e ? e->scale : 0;
}

/* length in metres of a scale bar of about 100 pixels, rounded to 1, 2 or 5 times a power of ten */
JNIEXPORT jint JNICALL Java_com_dordero_NavFrameSDK_GetScaleInMeter(JNIEnv *env, jobject thiz, jint id) {
	Engine *e = eng(id);
	if (!e) return 0;
	double m = 100 * mpp(e), p = pow(10, floor(log10(m))), best = p;
	if (m >= 5 * p) best = 5 * p; else if (m >= 2 * p) best = 2 * p;
	return (jint)(best < 1 ? 1 : best);
}

JNIEXPORT void JNICALL Java_com_dordero_NavFrameSDK_ZoomIn(JNIEnv *env, jobject thiz, jint id) {
	Engine *e = eng(id);
	int i;
	if (!e) return;
	LOCK(e);
	for (i = 0; i < NLADDER; i++) if (LADDER[i] > e->scale + 1e-6) { e->scale = LADDER[i]; break; }
	UNLOCK(e);
}

JNIEXPORT void JNICALL Java_com_dordero_NavFrameSDK_ZoomOut(JNIEnv *env, jobject thiz, jint id) {
	Engine *e = eng(id);
	int i;
	if (!e) return;
	LOCK(e);
	for (i = NLADDER - 1; i >= 0; i--) if (LADDER[i] < e->scale - 1e-6) { e->scale = LADDER[i]; break; }
	UNLOCK(e);
}

JNIEXPORT void JNICALL Java_com_dordero_NavFrameSDK_GetMapCenter(JNIEnv *env, jobject thiz, jint id, jobject out) {
	Engine *e = eng(id);
	double lon, lat;
	if (!e) return;
	LOCK(e);
	xy2ll(e, e->w / 2.0, e->h / 2.0, &lon, &lat);
	UNLOCK(e);
	setLL(env, out, lon, lat);
}

JNIEXPORT void JNICALL Java_com_dordero_NavFrameSDK_SetMapCenter(JNIEnv *env, jobject thiz, jint id, jobject ll) {
	Engine *e = eng(id);
	double lon, lat;
	if (!e || !ll) return;
	getLL(env, ll, &lon, &lat);
	LOCK(e);
	e->clon = lon; e->clat = lat; e->ax = e->w / 2.0; e->ay = e->h / 2.0;
	UNLOCK(e);
}

JNIEXPORT void JNICALL Java_com_dordero_NavFrameSDK_MoveMap(JNIEnv *env, jobject thiz, jint id, jint dx, jint dy) {
	Engine *e = eng(id);
	double lon, lat;
	if (!e) return;
	LOCK(e);
	xy2ll(e, e->ax - dx, e->ay - dy, &lon, &lat);
	e->clon = lon; e->clat = lat;
	UNLOCK(e);
}

static jlong getLong(JNIEnv *env, jobject o, const char *name) {
	jclass c = (*env)->GetObjectClass(env, o);
	jlong v = (*env)->GetLongField(env, o, (*env)->GetFieldID(env, c, name, "J"));
	(*env)->DeleteLocalRef(env, c);
	return v;
}

static void setLong(JNIEnv *env, jobject o, const char *name, jlong v) {
	jclass c = (*env)->GetObjectClass(env, o);
	(*env)->SetLongField(env, o, (*env)->GetFieldID(env, c, name, "J"), v);
	(*env)->DeleteLocalRef(env, c);
}

JNIEXPORT jboolean JNICALL Java_com_dordero_NavFrameSDK_SetMapPosition(JNIEnv *env, jobject thiz, jint id, jobject p, jobject ll) {
	Engine *e = eng(id);
	double lon, lat;
	if (!e || !p || !ll) return JNI_FALSE;
	getLL(env, ll, &lon, &lat);
	jlong x = getLong(env, p, "x"), y = getLong(env, p, "y");
	LOCK(e);
	e->clon = lon; e->clat = lat; e->ax = (double)x; e->ay = (double)y;
	UNLOCK(e);
	return JNI_TRUE;
}

JNIEXPORT void JNICALL Java_com_dordero_NavFrameSDK_LL2XY(JNIEnv *env, jobject thiz, jint id, jobject ll, jobject p, jint bZoom) {
	Engine *e = eng(id);
	double lon, lat, x, y;
	if (!e || !ll || !p) return;
	getLL(env, ll, &lon, &lat);
	LOCK(e);
	ll2xy(e, lon, lat, &x, &y);
	UNLOCK(e);
	x = clampd(x, -1e9, 1e9); y = clampd(y, -1e9, 1e9);
	setLong(env, p, "x", (jlong)llround(x));
	setLong(env, p, "y", (jlong)llround(y));
}

JNIEXPORT void JNICALL Java_com_dordero_NavFrameSDK_XY2LL(JNIEnv *env, jobject thiz, jint id, jobject p, jobject ll) {
	Engine *e = eng(id);
	double lon, lat;
	if (!e || !p || !ll) return;
	jlong x = getLong(env, p, "x"), y = getLong(env, p, "y");
	LOCK(e);
	xy2ll(e, (double)x, (double)y, &lon, &lat);
	UNLOCK(e);
	setLL(env, ll, lon, lat);
}

JNIEXPORT void JNICALL Java_com_dordero_NavFrameSDK_GetMapViewExtent(JNIEnv *env, jobject thiz, jint id, jobject lt, jobject rb) {
	Engine *e = eng(id);
	double xs[4], ys[4], minlon = 1e9, maxlon = -1e9, minlat = 1e9, maxlat = -1e9;
	int i;
	if (!e) return;
	LOCK(e);
	xs[0] = 0; ys[0] = 0; xs[1] = e->w; ys[1] = 0; xs[2] = 0; ys[2] = e->h; xs[3] = e->w; ys[3] = e->h;
	for (i = 0; i < 4; i++) {
		double lon, lat;
		xy2ll(e, xs[i], ys[i], &lon, &lat);
		if (lon < minlon) minlon = lon;
		if (lon > maxlon) maxlon = lon;
		if (lat < minlat) minlat = lat;
		if (lat > maxlat) maxlat = lat;
	}
	UNLOCK(e);
	setLL(env, lt, minlon, maxlat);
	setLL(env, rb, maxlon, minlat);
}

JNIEXPORT jboolean JNICALL Java_com_dordero_NavFrameSDK_RescaleAndTranslateToFit(JNIEnv *env, jobject thiz, jint id,
		jdouble x1, jdouble y1, jdouble x2, jdouble y2) {
	Engine *e = eng(id);
	if (!e) return JNI_FALSE;
	double minlon = fmin(x1, x2), maxlon = fmax(x1, x2), minlat = fmin(y1, y2), maxlat = fmax(y1, y2);
	LOCK(e);
	e->clon = (minlon + maxlon) / 2; e->clat = (minlat + maxlat) / 2;
	e->ax = e->w / 2.0; e->ay = e->h / 2.0;
	double wm = dist_m(minlon, e->clat, maxlon, e->clat), hm = dist_m(e->clon, minlat, e->clon, maxlat);
	double m = fmax(wm / (e->w * 0.8), hm / (e->h * 0.8));
	if (m < 1) m = 1;
	e->scale = clampd(100000.0 / m, MIN_SCALE, MAX_SCALE);
	UNLOCK(e);
	return JNI_TRUE;
}

JNIEXPORT void JNICALL Java_com_dordero_NavFrameSDK_Rotate(JNIEnv *env, jobject thiz, jint id, jdouble angle) {
	Engine *e = eng(id);
	if (!e) return;
	LOCK(e);
	e->rot = fmod(angle, 360.0);
	UNLOCK(e);
}

JNIEXPORT void JNICALL Java_com_dordero_NavFrameSDK_SetMapViewMode(JNIEnv *env, jobject thiz, jint id, jint rd) {
	Engine *e = eng(id);
	if (e) e->viewMode = rd;
}

JNIEXPORT void JNICALL Java_com_dordero_NavFrameSDK_SetDayNight(JNIEnv *env, jobject thiz, jint id, jboolean dark) {
	Engine *e = eng(id);
	if (e) e->dark = dark ? 1 : 0;
}

JNIEXPORT jdouble JNICALL Java_com_dordero_NavFrameSDK_GetDistance(JNIEnv *env, jobject thiz, jint id, jobject p1, jobject p2) {
	double lon1, lat1, lon2, lat2;
	getLL(env, p1, &lon1, &lat1);
	getLL(env, p2, &lon2, &lat2);
	return dist_m(lon1, lat1, lon2, lat2);
}

/* ------------------------------------------------------------------ drawing */

typedef struct { jbyte *px; int w, rows; } Canvas;

static unsigned short rgb(int r, int g, int b) {
	return (unsigned short)(((r & 0xF8) << 8) | ((g & 0xFC) << 3) | (b >> 3));
}

static void fillRect(Canvas *cv, int x0, int y0, int x1, int y1, unsigned short c) {
	int x, y;
	if (x0 < 0) x0 = 0;
	if (y0 < 0) y0 = 0;
	if (x1 >= cv->w) x1 = cv->w - 1;
	if (y1 >= cv->rows) y1 = cv->rows - 1;
	for (y = y0; y <= y1; y++) {
		jbyte *row = cv->px + (size_t)y * cv->w * 2;
		for (x = x0; x <= x1; x++) {
			row[2 * x] = (jbyte)(c & 0xFF);
			row[2 * x + 1] = (jbyte)(c >> 8);
		}
	}
}

/* Liang-Barsky clip of a segment to [lo,hi] boxes */
static int clip(double *x0, double *y0, double *x1, double *y1, double xmin, double ymin, double xmax, double ymax) {
	double t0 = 0, t1 = 1, dx = *x1 - *x0, dy = *y1 - *y0;
	double p[4] = { -dx, dx, -dy, dy }, q[4] = { *x0 - xmin, xmax - *x0, *y0 - ymin, ymax - *y0 };
	int i;
	for (i = 0; i < 4; i++) {
		if (p[i] == 0) {
			if (q[i] < 0) return 0;
		} else {
			double r = q[i] / p[i];
			if (p[i] < 0) { if (r > t1) return 0; if (r > t0) t0 = r; }
			else { if (r < t0) return 0; if (r < t1) t1 = r; }
		}
	}
	double nx0 = *x0 + t0 * dx, ny0 = *y0 + t0 * dy, nx1 = *x0 + t1 * dx, ny1 = *y0 + t1 * dy;
	*x0 = nx0; *y0 = ny0; *x1 = nx1; *y1 = ny1;
	return 1;
}

static void line(Canvas *cv, double x0, double y0, double x1, double y1, int r, unsigned short c) {
	if (!clip(&x0, &y0, &x1, &y1, -r - 1, -r - 1, cv->w + r + 1, cv->rows + r + 1)) return;
	int ix0 = (int)lround(x0), iy0 = (int)lround(y0), ix1 = (int)lround(x1), iy1 = (int)lround(y1);
	int dx = abs(ix1 - ix0), dy = -abs(iy1 - iy0), sx = ix0 < ix1 ? 1 : -1, sy = iy0 < iy1 ? 1 : -1, err = dx + dy;
	for (;;) {
		fillRect(cv, ix0 - r, iy0 - r, ix0 + r, iy0 + r, c);
		if (ix0 == ix1 && iy0 == iy1) break;
		int e2 = 2 * err;
		if (e2 >= dy) { err += dy; ix0 += sx; }
		if (e2 <= dx) { err += dx; iy0 += sy; }
	}
}

static unsigned short poiColor(int cat, int dark) {
	static const int pal[8][3] = { { 253, 170, 32 }, { 156, 112, 255 }, { 90, 218, 61 }, { 240, 114, 255 },
		{ 255, 125, 125 }, { 80, 199, 255 }, { 200, 60, 60 }, { 120, 120, 120 } };
	const int *p = pal[(cat > 0 ? cat - 1 : 7) % 8];
	return dark ? rgb(p[0] * 3 / 4, p[1] * 3 / 4, p[2] * 3 / 4) : rgb(p[0], p[1], p[2]);
}

JNIEXPORT void JNICALL Java_com_dordero_NavFrameSDK_Draw(JNIEnv *env, jobject thiz, jint id, jbyteArray img) {
	Engine *e = eng(id);
	int i, j;
	if (!e || !img) return;
	jsize n = (*env)->GetArrayLength(env, img);
	jbyte *px = (*env)->GetByteArrayElements(env, img, NULL);
	if (!px) return;
	LOCK(e);
	Canvas cv;
	cv.px = px; cv.w = e->w;
	cv.rows = (int)(n / ((jsize)e->w * 2));
	if (cv.rows > e->h) cv.rows = e->h;
	int dark = e->dark;
	double m = mpp(e);
	fillRect(&cv, 0, 0, cv.w - 1, cv.rows - 1, dark ? rgb(24, 32, 48) : rgb(242, 239, 233));
	/* country outline */
	if (e->cur < e->ncty) {
		Country *c = &e->cty[e->cur];
		double x[4], y[4];
		ll2xy(e, c->minlon, c->minlat, &x[0], &y[0]);
		ll2xy(e, c->maxlon, c->minlat, &x[1], &y[1]);
		ll2xy(e, c->maxlon, c->maxlat, &x[2], &y[2]);
		ll2xy(e, c->minlon, c->maxlat, &x[3], &y[3]);
		for (i = 0; i < 4; i++) line(&cv, x[i], y[i], x[(i + 1) % 4], y[(i + 1) % 4], 0, dark ? rgb(70, 80, 100) : rgb(190, 180, 170));
	}
	/* roads, minor first */
	for (int cls = 2; cls >= 0; cls--) {
		unsigned short c = dark ? (cls == 0 ? rgb(200, 130, 50) : cls == 1 ? rgb(130, 130, 150) : rgb(90, 90, 110))
			: (cls == 0 ? rgb(240, 160, 60) : cls == 1 ? rgb(250, 210, 110) : rgb(255, 255, 255));
		int r = (cls == 0 ? 3 : cls == 1 ? 2 : 1);
		if (m > 20) r = r > 1 ? r - 1 : 0;
		if (m > 200) r = 0;
		if (cls == 2 && m > 100) continue;
		for (i = 0; i < e->nroad; i++) {
			Road *rd = &e->road[i];
			if (rd->cls != cls || rd->country != e->cur) continue;
			for (j = 0; j + 1 < rd->npt; j++) {
				double x0, y0, x1, y1;
				ll2xy(e, rd->pt[j].lon, rd->pt[j].lat, &x0, &y0);
				ll2xy(e, rd->pt[j + 1].lon, rd->pt[j + 1].lat, &x1, &y1);
				line(&cv, x0, y0, x1, y1, r, c);
			}
		}
	}
	/* route */
	if (e->nrp > 1) {
		unsigned short c = dark ? rgb(80, 160, 255) : rgb(40, 110, 240);
		for (j = 0; j + 1 < e->nrp; j++) {
			double x0, y0, x1, y1;
			ll2xy(e, e->rp[j].lon, e->rp[j].lat, &x0, &y0);
			ll2xy(e, e->rp[j + 1].lon, e->rp[j + 1].lat, &x1, &y1);
			line(&cv, x0, y0, x1, y1, 2, c);
		}
	}
	/* POIs when close enough, cities always */
	if (m <= 30) {
		for (i = 0; i < e->npoi; i++) {
			double x, y;
			if (e->poi[i].country != e->cur) continue;
			ll2xy(e, e->poi[i].lon, e->poi[i].lat, &x, &y);
			int ix = (int)lround(clampd(x, -1e6, 1e6)), iy = (int)lround(clampd(y, -1e6, 1e6));
			fillRect(&cv, ix - 3, iy - 3, ix + 3, iy + 3, dark ? rgb(220, 220, 220) : rgb(60, 60, 60));
			fillRect(&cv, ix - 2, iy - 2, ix + 2, iy + 2, poiColor(e->poi[i].cat, dark));
		}
	}
	for (i = 0; i < e->ncity; i++) {
		double x, y;
		if (e->city[i].country != e->cur) continue;
		ll2xy(e, e->city[i].lon, e->city[i].lat, &x, &y);
		int ix = (int)lround(clampd(x, -1e6, 1e6)), iy = (int)lround(clampd(y, -1e6, 1e6));
		fillRect(&cv, ix - 4, iy - 4, ix + 4, iy + 4, dark ? rgb(230, 230, 240) : rgb(120, 30, 30));
		fillRect(&cv, ix - 2, iy - 2, ix + 2, iy + 2, dark ? rgb(24, 32, 48) : rgb(242, 239, 233));
	}
	UNLOCK(e);
	(*env)->ReleaseByteArrayElements(env, img, px, 0);
}

/* ------------------------------------------------------------------ POI and road search */

static int cmpHit(const void *a, const void *b) {
	double d = ((const Hit *)a)->dist - ((const Hit *)b)->dist;
	return d < 0 ? -1 : d > 0 ? 1 : 0;
}

/* category asked by a query code: 0 = any */
static int queryCat(const char *code) {
	while (*code == ' ' || *code == '\t') code++;
	if (*code < '0' || *code > '9') return 0;
	int n = atoi(code);
	if (n >= 21 && n <= 36) n -= 20;
	return n;
}

static void addHit(Hit **arr, int *n, int *cap, int idx, double dist, LL at) {
	if (*n == *cap) { *cap = *cap ? *cap * 2 : 32; *arr = realloc(*arr, *cap * sizeof(Hit)); }
	(*arr)[*n].idx = idx; (*arr)[*n].dist = dist; (*arr)[*n].at = at;
	(*n)++;
}

JNIEXPORT jboolean JNICALL Java_com_dordero_NavFrameSDK_PreparePOIByPoint(JNIEnv *env, jobject thiz, jint id, jobject ll,
		jstring strCode, jstring strName, jdouble radius) {
	Engine *e = eng(id);
	char code[64], name[256];
	double lon, lat;
	int i, cap = 0;
	if (!e || !ll) return JNI_FALSE;
	getLL(env, ll, &lon, &lat);
	jstr(env, strCode, code, sizeof code);
	jstr(env, strName, name, sizeof name);
	int cat = queryCat(code);
	LOCK(e);
	free(e->qp); e->qp = NULL; e->nqp = 0; e->qppos = 0;
	for (i = 0; i < e->npoi; i++) {
		Poi *p = &e->poi[i];
		if (p->country != e->cur) continue;
		if (cat && p->cat != cat) continue;
		if (name[0] && !strcasestr(p->name, name) && !strcasestr(p->addr, name)) continue;
		double d = dist_m(lon, lat, p->lon, p->lat);
		if (radius > 0 && d > radius) continue;
		LL at = { p->lon, p->lat };
		addHit(&e->qp, &e->nqp, &cap, i, d, at);
	}
	if (e->nqp > 1) qsort(e->qp, e->nqp, sizeof(Hit), cmpHit);
	UNLOCK(e);
	return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_com_dordero_NavFrameSDK_PreparePOIByRect(JNIEnv *env, jobject thiz, jint id, jobject lt,
		jobject rb, jstring strCode) {
	Engine *e = eng(id);
	char code[64];
	double lon1, lat1, lon2, lat2;
	int i, cap = 0;
	if (!e || !lt || !rb) return JNI_FALSE;
	getLL(env, lt, &lon1, &lat1);
	getLL(env, rb, &lon2, &lat2);
	jstr(env, strCode, code, sizeof code);
	int cat = queryCat(code);
	double minlon = fmin(lon1, lon2), maxlon = fmax(lon1, lon2), minlat = fmin(lat1, lat2), maxlat = fmax(lat1, lat2);
	double clon = (minlon + maxlon) / 2, clat = (minlat + maxlat) / 2;
	LOCK(e);
	free(e->qp); e->qp = NULL; e->nqp = 0; e->qppos = 0;
	for (i = 0; i < e->npoi; i++) {
		Poi *p = &e->poi[i];
		if (p->country != e->cur) continue;
		if (cat && p->cat != cat) continue;
		if (p->lon < minlon || p->lon > maxlon || p->lat < minlat || p->lat > maxlat) continue;
		LL at = { p->lon, p->lat };
		addHit(&e->qp, &e->nqp, &cap, i, dist_m(clon, clat, p->lon, p->lat), at);
	}
	if (e->nqp > 1) qsort(e->qp, e->nqp, sizeof(Hit), cmpHit);
	UNLOCK(e);
	return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_com_dordero_NavFrameSDK_GetNextPOI(JNIEnv *env, jobject thiz, jint id, jobject out) {
	Engine *e = eng(id);
	Poi p;
	double dist;
	if (!e || !out) return JNI_FALSE;
	LOCK(e);
	if (e->qppos >= e->nqp) { UNLOCK(e); return JNI_FALSE; }
	p = e->poi[e->qp[e->qppos].idx];
	dist = e->qp[e->qppos].dist;
	e->qppos++;
	UNLOCK(e);
	setInt(env, out, "rank", (int)dist);
	setInt(env, out, "roadID", 0);
	setLL(env, llField(env, thiz, out, "position"), p.lon, p.lat);
	jclass c = (*env)->GetObjectClass(env, out);
	jfieldID fcode = (*env)->GetFieldID(env, c, "pcode", "[B");
	jbyteArray arr = (jbyteArray)(*env)->GetObjectField(env, out, fcode);
	if (!arr) { arr = (*env)->NewByteArray(env, 12); (*env)->SetObjectField(env, out, fcode, arr); }
	jsize len = (*env)->GetArrayLength(env, arr);
	jbyte buf[12];
	memset(buf, 0, sizeof buf);
	memcpy(buf, p.code, strlen(p.code) < 12 ? strlen(p.code) : 12);
	(*env)->SetByteArrayRegion(env, arr, 0, len < 12 ? len : 12, buf);
	setStr(env, out, "name", p.name);
	setStr(env, out, "owner", "");
	setStr(env, out, "tel", p.tel);
	setStr(env, out, "address", p.addr);
	return JNI_TRUE;
}

JNIEXPORT void JNICALL Java_com_dordero_NavFrameSDK_FinishGetPOI(JNIEnv *env, jobject thiz, jint id) {
	Engine *e = eng(id);
	if (!e) return;
	LOCK(e);
	free(e->qp); e->qp = NULL; e->nqp = 0; e->qppos = 0;
	UNLOCK(e);
}

/* nearest point of road r to p */
static double roadNear(Road *r, LL p, LL *at) {
	double best = 1e18;
	int j;
	if (r->npt == 1) { *at = r->pt[0]; return dist_m(p.lon, p.lat, at->lon, at->lat); }
	for (j = 0; j + 1 < r->npt; j++) {
		LL a;
		double d = segNear(r->pt[j], r->pt[j + 1], p, NULL, &a);
		if (d < best) { best = d; *at = a; }
	}
	return best;
}

/* name of the nearest road within radius, or NULL */
static const char *nearRoadName(Engine *e, LL p, double radius) {
	const char *name = NULL;
	double best = radius;
	int i;
	for (i = 0; i < e->nroad; i++) {
		LL at;
		if (e->road[i].country != e->cur) continue;
		double d = roadNear(&e->road[i], p, &at);
		if (d <= best) { best = d; name = e->road[i].name; }
	}
	return name;
}

JNIEXPORT jboolean JNICALL Java_com_dordero_NavFrameSDK_PrepareRoadByPoint(JNIEnv *env, jobject thiz, jint id, jobject ll, jdouble radius) {
	Engine *e = eng(id);
	LL p;
	int i, cap = 0;
	if (!e || !ll) return JNI_FALSE;
	getLL(env, ll, &p.lon, &p.lat);
	LOCK(e);
	free(e->qr); e->qr = NULL; e->nqr = 0; e->qrpos = 0;
	for (i = 0; i < e->nroad; i++) {
		LL at;
		if (e->road[i].country != e->cur || e->road[i].npt < 1) continue;
		double d = roadNear(&e->road[i], p, &at);
		if (radius > 0 && d > radius) continue;
		addHit(&e->qr, &e->nqr, &cap, i, d, at);
	}
	if (e->nqr > 1) qsort(e->qr, e->nqr, sizeof(Hit), cmpHit);
	UNLOCK(e);
	return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_com_dordero_NavFrameSDK_GetNextRoad(JNIEnv *env, jobject thiz, jint id, jobject out) {
	Engine *e = eng(id);
	Hit h;
	char name[96];
	if (!e || !out) return JNI_FALSE;
	LOCK(e);
	if (e->qrpos >= e->nqr) { UNLOCK(e); return JNI_FALSE; }
	h = e->qr[e->qrpos++];
	cpy(name, sizeof name, e->road[h.idx].name);
	UNLOCK(e);
	setLL(env, llField(env, thiz, out, "position"), h.at.lon, h.at.lat);
	setDouble(env, out, "distance", h.dist);
	setInt(env, out, "roadID", h.idx + 1);
	setStr(env, out, "name", name);
	setStr(env, out, "owner", "");
	return JNI_TRUE;
}

JNIEXPORT void JNICALL Java_com_dordero_NavFrameSDK_FinishGetRoad(JNIEnv *env, jobject thiz, jint id) {
	Engine *e = eng(id);
	if (!e) return;
	LOCK(e);
	free(e->qr); e->qr = NULL; e->nqr = 0; e->qrpos = 0;
	UNLOCK(e);
}

/* ------------------------------------------------------------------ areas: country = root, cities = children */

static jlong rootAda(Engine *e) { return e->ncty ? (jlong)1000 * (e->cur + 1) : 0; }

JNIEXPORT jlong JNICALL Java_com_dordero_NavFrameSDK_GetRootAda(JNIEnv *env, jobject thiz, jint id) {
	Engine *e = eng(id);
	return e ? rootAda(e) : 0;
}

JNIEXPORT jboolean JNICALL Java_com_dordero_NavFrameSDK_IsLLInAda(JNIEnv *env, jobject thiz, jint id, jobject ll, jlong ada) {
	Engine *e = eng(id);
	double lon, lat;
	jboolean r = JNI_FALSE;
	if (!e || !ll) return JNI_FALSE;
	getLL(env, ll, &lon, &lat);
	LOCK(e);
	int c = (int)(ada / 1000) - 1, k = (int)(ada % 1000) - 1;
	if (c >= 0 && c < e->ncty) {
		if (k < 0) r = inCountry(e, c, lon, lat) ? JNI_TRUE : JNI_FALSE;
		else if (k < e->ncity && e->city[k].country == c)
			r = dist_m(lon, lat, e->city[k].lon, e->city[k].lat) <= e->city[k].radius ? JNI_TRUE : JNI_FALSE;
	}
	UNLOCK(e);
	return r;
}

static void fillArea(JNIEnv *env, jobject sdk, jobject area, jobject ll, Engine *e, int k) {
	City c = e->city[k];
	jlong ada = (jlong)1000 * (c.country + 1) + k + 1;
	if (area) {
		setInt(env, area, "axid", (int)ada);
		setLL(env, llField(env, sdk, area, "position"), c.lon, c.lat);
		setStr(env, area, "name", c.name);
	}
	if (ll) setLL(env, ll, c.lon, c.lat);
}

/* the city holding the point (nearest of them), else the nearest city of the country holding it */
JNIEXPORT jboolean JNICALL Java_com_dordero_NavFrameSDK_GetAreaByPoint(JNIEnv *env, jobject thiz, jint id, jobject ll, jobject area) {
	Engine *e = eng(id);
	double lon, lat, bestIn = 1e18, best = 1e18;
	int i, kin = -1, k = -1;
	if (!e || !ll) return JNI_FALSE;
	getLL(env, ll, &lon, &lat);
	LOCK(e);
	for (i = 0; i < e->ncity; i++) {
		if (e->city[i].country != e->cur) continue;
		double d = dist_m(lon, lat, e->city[i].lon, e->city[i].lat);
		if (d <= e->city[i].radius && d < bestIn) { bestIn = d; kin = i; }
		if (d < best) { best = d; k = i; }
	}
	if (kin < 0 && !inCountry(e, e->cur, lon, lat)) k = -1;
	if (kin >= 0) k = kin;
	City c;
	if (k >= 0) c = e->city[k];
	UNLOCK(e);
	if (k < 0) return JNI_FALSE;
	setInt(env, area, "axid", 1000 * (c.country + 1) + k + 1);
	setLL(env, llField(env, thiz, area, "position"), c.lon, c.lat);
	setStr(env, area, "name", c.name);
	return JNI_TRUE;
}

JNIEXPORT jint JNICALL Java_com_dordero_NavFrameSDK_PrepareChildAda(JNIEnv *env, jobject thiz, jint id, jlong ada) {
	Engine *e = eng(id);
	int i, n = 0;
	if (!e) return 0;
	LOCK(e);
	e->adaActive = 0; e->adaPos = 0;
	if (ada == rootAda(e) && ada != 0) {
		e->adaActive = 1;
		for (i = 0; i < e->ncity; i++) if (e->city[i].country == e->cur) n++;
	}
	UNLOCK(e);
	return n;
}

JNIEXPORT jboolean JNICALL Java_com_dordero_NavFrameSDK_GetNextChildAda(JNIEnv *env, jobject thiz, jint id, jint index,
		jlong infoada, jobject area, jobject ll) {
	Engine *e = eng(id);
	int k = -1;
	if (!e) return JNI_FALSE;
	LOCK(e);
	if (e->adaActive) {
		while (e->adaPos < e->ncity && e->city[e->adaPos].country != e->cur) e->adaPos++;
		if (e->adaPos < e->ncity) k = e->adaPos++;
	}
	if (k >= 0) fillArea(env, thiz, area, ll, e, k);
	UNLOCK(e);
	return k >= 0 ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT void JNICALL Java_com_dordero_NavFrameSDK_FinishGetNextChildAda(JNIEnv *env, jobject thiz, jint id, jint count) {
	Engine *e = eng(id);
	if (!e) return;
	LOCK(e);
	e->adaActive = 0; e->adaPos = 0;
	UNLOCK(e);
}

/* ------------------------------------------------------------------ routing */

JNIEXPORT jboolean JNICALL Java_com_dordero_NavFrameSDK_SetRouteOption(JNIEnv *env, jobject thiz, jint id, jobject opt) {
	Engine *e = eng(id);
	if (!e || !opt) return JNI_FALSE;
	jclass c = (*env)->GetObjectClass(env, opt);
	e->car = (*env)->GetBooleanField(env, opt, (*env)->GetFieldID(env, c, "bFastest", "Z")) ? 1 : 0;
	return JNI_TRUE;
}

static int inAnyCountry(Engine *e, double lon, double lat) {
	int i;
	for (i = 0; i < e->ncty; i++) if (inCountry(e, i, lon, lat)) return 1;
	return 0;
}

/* builds the route from pts/names (n >= 2); caller holds the lock */
static void setRoute(Engine *e, LL *pts, char (*names)[128], int n) {
	int i;
	freeRoute(e);
	e->rp = pts; e->rname = names; e->nrp = n;
	e->cum = malloc(n * sizeof(double));
	e->cum[0] = 0;
	for (i = 1; i < n; i++) e->cum[i] = e->cum[i - 1] + dist_m(pts[i - 1].lon, pts[i - 1].lat, pts[i].lon, pts[i].lat);
}

static void setErr(JNIEnv *env, jobject err, int index, int code) {
	if (!err) return;
	jclass c = (*env)->GetObjectClass(env, err);
	(*env)->SetIntField(env, err, (*env)->GetFieldID(env, c, "IndexOfErorPath", "I"), index);
	(*env)->SetIntField(env, err, (*env)->GetFieldID(env, c, "errorCode", "I"), code);
	(*env)->SetBooleanField(env, err, (*env)->GetFieldID(env, c, "isSuccess", "Z"), code == 0);
}

/* 0 = routed; 110 = start not set or outside the map; 111 = a destination not set; 112 = a destination outside the map */
JNIEXPORT jint JNICALL Java_com_dordero_NavFrameSDK_Route(JNIEnv *env, jobject thiz, jint id, jobject start, jobjectArray dests, jobject err) {
	Engine *e = eng(id);
	int i, n, code = 0, bad = 0;
	if (!e) return 110;
	e->progress = 0;
	n = dests ? (*env)->GetArrayLength(env, dests) : 0;
	LL *pts = malloc((n + 1) * sizeof(LL));
	char (*names)[128] = calloc(n + 1, 128);
	jobject sp = start ? subObj(env, start, "pos", "Lcom/dordero/NavFrameSDK$CLonLat;") : NULL;
	getLL(env, sp, &pts[0].lon, &pts[0].lat);
	if (start) getStr(env, start, "name", names[0], 128);
	if (pts[0].lon == 0 && pts[0].lat == 0) code = 110;
	else if (!inAnyCountry(e, pts[0].lon, pts[0].lat)) code = 110;
	if (!code && n < 1) code = 111;
	for (i = 0; !code && i < n; i++) {
		jobject d = (*env)->GetObjectArrayElement(env, dests, i);
		jobject dp = d ? subObj(env, d, "pos", "Lcom/dordero/NavFrameSDK$CLonLat;") : NULL;
		getLL(env, dp, &pts[i + 1].lon, &pts[i + 1].lat);
		if (d) getStr(env, d, "name", names[i + 1], 128);
		if (pts[i + 1].lon == 0 && pts[i + 1].lat == 0) { code = 111; bad = i; }
		else if (!inAnyCountry(e, pts[i + 1].lon, pts[i + 1].lat)) { code = 112; bad = i; }
	}
	if (code) {
		free(pts); free(names);
		e->progress = 100;
		setErr(env, err, bad, code);
		return code;
	}
	LOCK(e);
	setRoute(e, pts, names, n + 1);
	UNLOCK(e);
	e->progress = 100;
	setErr(env, err, 0, 0);
	return 0;
}

/* from the last known position through the destinations not reached yet */
JNIEXPORT jint JNICALL Java_com_dordero_NavFrameSDK_Reroute(JNIEnv *env, jobject thiz, jint id, jboolean b) {
	Engine *e = eng(id);
	int i, k, n;
	if (!e) return 110;
	LOCK(e);
	if (e->nrp < 2 || !e->haveLast) { UNLOCK(e); return 110; }
	e->progress = 0;
	k = e->seg + 1;
	n = e->nrp - k + 1;
	LL *pts = malloc(n * sizeof(LL));
	char (*names)[128] = calloc(n, 128);
	pts[0] = e->last;
	for (i = 1; i < n; i++) { pts[i] = e->rp[k + i - 1]; memcpy(names[i], e->rname[k + i - 1], 128); }
	setRoute(e, pts, names, n);
	e->progress = 100;
	UNLOCK(e);
	return 0;
}

JNIEXPORT void JNICALL Java_com_dordero_NavFrameSDK_ClearRoute(JNIEnv *env, jobject thiz, jint id) {
	Engine *e = eng(id);
	if (!e) return;
	LOCK(e);
	freeRoute(e);
	UNLOCK(e);
}

JNIEXPORT jint JNICALL Java_com_dordero_NavFrameSDK_GetRoutingProcess(JNIEnv *env, jobject thiz, jint id) {
	Engine *e = eng(id);
	return e ? e->progress : 0;
}

JNIEXPORT jobjectArray JNICALL Java_com_dordero_NavFrameSDK_GetRouteAllPts(JNIEnv *env, jobject thiz, jint id) {
	Engine *e = eng(id);
	int i;
	if (!e) return NULL;
	jclass c = (*env)->FindClass(env, "com/dordero/NavFrameSDK$CLonLat");
	if (!c) return NULL;
	LOCK(e);
	jobjectArray arr = (*env)->NewObjectArray(env, e->nrp, c, NULL);
	for (i = 0; arr && i < e->nrp; i++) {
		jobject o = newInner(env, thiz, "com/dordero/NavFrameSDK$CLonLat");
		setLL(env, o, e->rp[i].lon, e->rp[i].lat);
		(*env)->SetObjectArrayElement(env, arr, i, o);
		(*env)->DeleteLocalRef(env, o);
	}
	UNLOCK(e);
	return arr;
}

/* ------------------------------------------------------------------ guidance */

/* TurnDirection value at route vertex i */
static int turnDir(Engine *e, int i) {
	if (i >= e->nrp - 1) return 1; /* TURN_END */
	double d = bearing(e->rp[i], e->rp[i + 1]) - bearing(e->rp[i - 1], e->rp[i]);
	while (d > 180) d -= 360;
	while (d <= -180) d += 360;
	double a = fabs(d);
	if (a < 20) return 2;                 /* straight */
	if (a < 60) return d > 0 ? 8 : 3;     /* front right / front left */
	if (a < 150) return d > 0 ? 7 : 4;    /* right / left */
	return 11;                            /* U-turn */
}

static const char *turnWords(int dir) {
	switch (dir) {
	case 1: return "到达目的地";
	case 2: return "直行";
	case 3: return "向左前方行驶";
	case 4: return "左转";
	case 7: return "右转";
	case 8: return "向右前方行驶";
	case 11: return "掉头";
	}
	return "继续行驶";
}

/* road name of segment i -> i+1: a road near its middle, else the name of vertex i+1 */
static const char *segName(Engine *e, int i) {
	if (i + 1 >= e->nrp) return e->rname[e->nrp - 1];
	LL mid = { (e->rp[i].lon + e->rp[i + 1].lon) / 2, (e->rp[i].lat + e->rp[i + 1].lat) / 2 };
	const char *n = nearRoadName(e, mid, 150);
	return n ? n : e->rname[i + 1];
}

static void fillTurn(JNIEnv *env, jobject sdk, jobject turn, Engine *e, int i) {
	if (!turn) return;
	setStr(env, turn, "toRoadName", i >= e->nrp - 1 ? e->rname[e->nrp - 1] : segName(e, i));
	setEnum(env, sdk, turn, "categoryChange", "GetCategoryChangeType", "CategoryChangeType", 0);
	setEnum(env, sdk, turn, "dirType", "GetTurnDirection", "TurnDirection", turnDir(e, i));
	setInt(env, turn, "nCrossCount", 0);
	setInt(env, turn, "nCircleExit", 0);
}

static void fillGuide(JNIEnv *env, jobject guide, Engine *e, int i, double toTurn, double remain, const char *from) {
	if (!guide) return;
	setDouble(env, guide, "distanceToTurn", toTurn);
	setDouble(env, guide, "remainDistance", remain);
	setStr(env, guide, "fromRoadName", from);
	setInt(env, guide, "turnIndex", i >= e->nrp - 1 ? -1 : i);
}

JNIEXPORT jboolean JNICALL Java_com_dordero_NavFrameSDK_PrepareTurnAndGuid(JNIEnv *env, jobject thiz, jint id) {
	Engine *e = eng(id);
	if (!e) return JNI_FALSE;
	LOCK(e);
	int ok = e->nrp > 1;
	e->turnPos = ok ? 1 : 0;
	e->turnRef = 0;
	resetMatch(e);
	UNLOCK(e);
	return ok ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jint JNICALL Java_com_dordero_NavFrameSDK_PrepareCurTurnAndGuid(JNIEnv *env, jobject thiz, jint id) {
	Engine *e = eng(id);
	int n = -1;
	if (!e) return -1;
	LOCK(e);
	if (e->nrp > 1 && e->matched) {
		e->turnPos = e->seg + 1;
		e->turnRef = e->along;
		n = e->nrp - e->turnPos;
	}
	UNLOCK(e);
	return n;
}

JNIEXPORT jboolean JNICALL Java_com_dordero_NavFrameSDK_NextTurnAndGuid(JNIEnv *env, jobject thiz, jint id, jobject turn, jobject guide, jobject pos) {
	Engine *e = eng(id);
	if (!e) return JNI_FALSE;
	LOCK(e);
	int i = e->turnPos;
	if (e->nrp < 2 || i < 1 || i >= e->nrp) { UNLOCK(e); return JNI_FALSE; }
	fillTurn(env, thiz, turn, e, i);
	fillGuide(env, guide, e, i, e->cum[i] - e->turnRef, e->cum[e->nrp - 1] - e->turnRef, segName(e, i - 1));
	if (pos) setLL(env, pos, e->rp[i].lon, e->rp[i].lat);
	e->turnRef = e->cum[i];
	e->turnPos++;
	UNLOCK(e);
	return JNI_TRUE;
}

JNIEXPORT void JNICALL Java_com_dordero_NavFrameSDK_FinishTurnAndGuid(JNIEnv *env, jobject thiz, jint id) {
	Engine *e = eng(id);
	if (!e) return;
	LOCK(e);
	e->turnPos = 0;
	UNLOCK(e);
}

static void copyNavPos(JNIEnv *env, jobject sdk, jobject dst, double lon, double lat, double dir, double vel, int signal) {
	if (!dst) return;
	setLL(env, llField(env, sdk, dst, "pos"), lon, lat);
	setDouble(env, dst, "dir", dir);
	setDouble(env, dst, "vel", vel);
	setInt(env, dst, "signal", signal);
}

/* 0 none, 1 arrived at the end, 2 off the route, 3 passed a middle destination */
JNIEXPORT jobject JNICALL Java_com_dordero_NavFrameSDK_UpdatePosition(JNIEnv *env, jobject thiz, jint id, jobject car, jobject mpos, jobject info) {
	Engine *e = eng(id);
	LL p;
	double dir = 0, vel = 0;
	int signal = 0, state = 0, j;
	if (!e || !car) return enumVal(env, thiz, "GetSDCurPosStates", "SDCurPosStates", 0);
	jobject cp = subObj(env, car, "pos", "Lcom/dordero/NavFrameSDK$CLonLat;");
	getLL(env, cp, &p.lon, &p.lat);
	dir = getDouble(env, car, "dir");
	vel = getDouble(env, car, "vel");
	jclass cc = (*env)->GetObjectClass(env, car);
	signal = (*env)->GetIntField(env, car, (*env)->GetFieldID(env, cc, "signal", "I"));
	jobject gi = info ? subObj(env, info, "guidInfo", "Lcom/dordero/NavFrameSDK$GuideInfo;") : NULL;
	jobject ti = info ? subObj(env, info, "turnInfo", "Lcom/dordero/NavFrameSDK$TurnInfo;") : NULL;
	jobject ngi = info ? subObj(env, info, "nextGuidInfo", "Lcom/dordero/NavFrameSDK$GuideInfo;") : NULL;
	jobject nti = info ? subObj(env, info, "nextTurnInfo", "Lcom/dordero/NavFrameSDK$TurnInfo;") : NULL;
	char sentence[256] = "";

	LOCK(e);
	e->last = p; e->haveLast = 1;
	if (e->nrp < 2) {
		const char *rn = nearRoadName(e, p, 60);
		copyNavPos(env, thiz, mpos, p.lon, p.lat, dir, vel, signal);
		fillGuide(env, gi, e, 0, 0, 0, rn ? rn : "");
		UNLOCK(e);
		if (info) setStr(env, info, "sentence", "");
		return enumVal(env, thiz, "GetSDCurPosStates", "SDCurPosStates", 0);
	}
	/* nearest point on the route at or after the current segment */
	double best = 1e18, bt = 0;
	int bs = e->seg;
	LL bat = p;
	for (j = e->seg; j + 1 < e->nrp; j++) {
		double t;
		LL at;
		double d = segNear(e->rp[j], e->rp[j + 1], p, &t, &at);
		if (d < best - 0.01) { best = d; bs = j; bt = t; bat = at; }
	}
	if (best > DEVIATE_M) {
		copyNavPos(env, thiz, mpos, p.lon, p.lat, dir, vel, signal);
		state = 2;
	} else {
		e->matched = 1;
		e->seg = bs;
		e->along = e->cum[bs] + bt * (e->cum[bs + 1] - e->cum[bs]);
		double total = e->cum[e->nrp - 1], remain = total - e->along;
		int tv = bs + 1;
		double toTurn = e->cum[tv] - e->along;
		copyNavPos(env, thiz, mpos, bat.lon, bat.lat, bearing(e->rp[bs], e->rp[bs + 1]), vel, signal);
		fillGuide(env, gi, e, tv, toTurn, remain, segName(e, bs));
		fillTurn(env, thiz, ti, e, tv);
		if (tv + 1 < e->nrp) {
			fillGuide(env, ngi, e, tv + 1, e->cum[tv + 1] - e->cum[tv], total - e->cum[tv], segName(e, tv));
			fillTurn(env, thiz, nti, e, tv + 1);
		}
		/* middle destinations passed */
		for (j = e->middle + 1; j < e->nrp - 1; j++) {
			if (e->along >= e->cum[j] - ARRIVE_M) { e->middle = j; state = 3; }
		}
		if (remain < ARRIVE_M) {
			state = 1;
			if (e->annVertex != -2) snprintf(sentence, sizeof sentence, "已到达目的地附近，本次导航结束");
			e->annVertex = -2;
		} else {
			/* announce 500 m, 200 m and 50 m before each turn */
			static const int levels[3] = { 500, 200, 50 };
			int lv = -1, k;
			for (k = 0; k < 3; k++) if (toTurn <= levels[k]) lv = k;
			if (lv >= 0 && (e->annVertex != tv || lv > e->annLevel || e->annLevel == 99)) {
				int dt = turnDir(e, tv);
				if (toTurn < 30) snprintf(sentence, sizeof sentence, "%s", turnWords(dt));
				else snprintf(sentence, sizeof sentence, "前方%d米%s", ((int)toTurn + 5) / 10 * 10, turnWords(dt));
				e->annVertex = tv; e->annLevel = lv;
			}
			if (state == 3 && !sentence[0]) snprintf(sentence, sizeof sentence, "已到达途经点");
		}
	}
	UNLOCK(e);
	if (info) setStr(env, info, "sentence", sentence);
	return enumVal(env, thiz, "GetSDCurPosStates", "SDCurPosStates", state);
}

/* ------------------------------------------------------------------ simulation */

JNIEXPORT void JNICALL Java_com_dordero_NavFrameSDK_InitPathSimu(JNIEnv *env, jobject thiz, jint id) {
	Engine *e = eng(id);
	if (!e) return;
	LOCK(e);
	e->simDist = 0; e->simDone = 0;
	resetMatch(e);
	UNLOCK(e);
}

JNIEXPORT jboolean JNICALL Java_com_dordero_NavFrameSDK_GetNextSimuData(JNIEnv *env, jobject thiz, jint id, jobject out, jint k) {
	Engine *e = eng(id);
	int j;
	if (!e || !out) return JNI_FALSE;
	LOCK(e);
	if (e->nrp < 2 || e->simDone) { UNLOCK(e); return JNI_FALSE; }
	double total = e->cum[e->nrp - 1], d = e->simDist < total ? e->simDist : total;
	for (j = 0; j + 2 < e->nrp && e->cum[j + 1] < d; j++);
	double sl = e->cum[j + 1] - e->cum[j], t = sl > 0 ? (d - e->cum[j]) / sl : 1;
	double lon = e->rp[j].lon + (e->rp[j + 1].lon - e->rp[j].lon) * t;
	double lat = e->rp[j].lat + (e->rp[j + 1].lat - e->rp[j].lat) * t;
	double dir = bearing(e->rp[j], e->rp[j + 1]);
	if (e->simDist >= total) e->simDone = 1;
	else e->simDist += (k > 0 ? k : 1) * SIMU_STEP_M;
	UNLOCK(e);
	copyNavPos(env, thiz, out, lon, lat, dir, (k > 0 ? k : 1) * SIMU_STEP_M * 3.6 * 2, 6);
	return JNI_TRUE;
}
