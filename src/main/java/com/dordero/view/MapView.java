/*
 * Renders a map view and handles its touch input. A native renderer writes map pixels into a
 * reduced-size RGB_565 buffer. The result is stretched to the view's size and then covered with
 * tracks, markers, favorites, metro icons and route lines. Single-finger drags and two-finger
 * pinches are passed to Start, and while a gesture is in progress the last frame is shown shifted
 * or scaled. The render size, the ws/hs scale and a visible lon/lat box are shared state, so
 * initBuffer must run before drawing and setMapRegion before the overlays. The owner must route
 * touch events into onMouseEvent.
 */
package com.dordero.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.dordero.NavFrameSDK;
import com.dordero.model.CommendFeatureSpotData;
import com.dordero.model.FavoriteData;
import com.dordero.model.FavoriteFileHandle;
import com.dordero.model.LonLat;
import com.dordero.model.MetroCenter;
import com.dordero.model.MetroOne;
import com.dordero.model.TraceHandle;
import com.dordero.model.TracePostion;
import com.dordero.naviframe.Start;
import com.besttone.igogo.R;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.ArrayList;

public class MapView extends View
{
	private Car mCar = null;

	/**
	 * Ratio of view size to map render size, set by initBuffer. Multiplying by it turns map pixels
	 * into view pixels, and dividing turns touch deltas back. For example, a 1080-wide view
	 * rendered at 540 gives 2.
	 */
	public float ws = 1; // zoom
	public float hs = 1; // zoom

	/**
	 * Screen y of the view's top, captured in initBuffer. It is subtracted from touch y and added
	 * to recorded picture positions.
	 */
	public int y0_ = 0;
	/**
	 * Drag threshold. mouseMove multiplies it by ws or hs, so at ws 2 a finger must travel 26 view
	 * pixels before the map moves.
	 */
	private final static int MOVEMAP_JUDGE_FACTOR = 13;
	/**
	 * Native render size, which may be smaller than the view. Setting it to zero makes the next
	 * initBuffer redo the sizing.
	 */
	private int mapWidth_ = 0;
	private int mapHeight_ = 0;
	/**
	 * Last map frame scaled to view size. It is reused as the snapshot during drags and pinches
	 * and is recycled before each replacement.
	 */
	public Bitmap mThisBitmapMap = null;

	/**
	 * Static, so every MapView shares it. It holds two bytes per pixel, written by the native
	 * drawMap.
	 */
	public static ByteBuffer mBuffer = null;
	public static Bitmap mBitmapMap = null;
	/**
	 * Rebuilt by drawFav on every full render with the favorites actually drawn.
	 */
	public ArrayList<FavoriteData> listDrawFavorite = new ArrayList<FavoriteData>();
	private boolean mShowTrackPoints = true;
	private boolean mShowTrackPic = false;
	private boolean mShowRoutePlanDests = true;
	private LonLat mPOIMarkLL = new LonLat();

	/**
	 * Latest finger position during a drag. mouseMove advances it after each map move, so each
	 * move sent to Start is incremental.
	 */
	private Point mMouseDownPt = new Point();
	/**
	 * Where the drag began. onDraw shifts the snapshot by the difference between this and
	 * mMouseDownPt.
	 */
	private Point mRealMouseDownPt = new Point();
	/**
	 * Time of the last accepted press, used by the 500 ms filter in mouseDown.
	 */
	private long mLastMilliseconds = 0;
	private boolean mIsMouseDown = false;
	private boolean mIsMoving = false;

	private final static float CHANGCOLOR[] = { 2, 0, 0, 0, -50, 0, 2, 0, 0, // 对图片进行色彩处理
			-50, 0, 0, 2, 0, -50, 0, 0, 0, 5, 0 };
	/**
	 * Static sets meant to hold 32 directional bitmaps, one per 11.25 degrees, shared by all
	 * instances. The draw methods stop when a set does not hold exactly 32.
	 */
	private static ArrayList<Bitmap> traceIconList = new ArrayList<Bitmap>();
	private static ArrayList<Bitmap> traceIconList2 = new ArrayList<Bitmap>();
	private static ArrayList<Bitmap> favPIconList = new ArrayList<Bitmap>();

	private float mTouchdx = 0;
	/**
	 * -1 means no pinch is in progress. Any other value makes onDraw show the scaled snapshot
	 * instead of rendering.
	 */
	private float mZoomIndex = -1;
	/**
	 * Finger spacing at pinch start (_oldDist) and the latest spacing (_newDist). Their ratio is
	 * the zoom previewed in onDraw and applied on pointer up.
	 */
	float _newDist = 0;
	float _oldDist = 0;

	public boolean needTip = false;
	private Point mTipPoint = new Point();
	/**
	 * Tapped location. While valid it drives the tip marker, the dashed line to the POI mark and
	 * the distance text.
	 */
	private LonLat mTipLL = new LonLat();
	Context mContext;

	MapLayer mapLayer_;

	public MapView(Context context)
	{
		super(context);
		mContext = context;

		mapLayer_ = new MapLayer(context);
		setTraceIconList();
	}

	public MapView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		mContext = context;

		mapLayer_ = new MapLayer(context);
		setTraceIconList();
	}

	/**
	 * With the layer gone, initBuffer and onDraw skip it, and route plan destinations stop being
	 * drawn.
	 */
	public void removeMaplayer()
	{
		mapLayer_ = null;
		mShowRoutePlanDests = false;
	}

	public void setCar(Car c)
	{
		mCar = c;
	}

	private void clearMapBmp()
	{
		if (mBitmapMap != null)
		{
			mBitmapMap.recycle();
			mBitmapMap = null;
		}
	}

	/**
	 * The buffer is static, so clearing it makes the next initBuffer of any instance resize and
	 * reallocate.
	 */
	public void resetBuffer()
	{
		mBuffer = null;
	}

	/**
	 * Called at the top of every onDraw, but it does work only when the buffer is missing or
	 * mapWidth_ is zero. If either side exceeds 960, the map renders at reduced size: divided by
	 * 1.5 when one side is at most 720, otherwise halved, then rounded down to a multiple of 4.
	 * For example, 720x1280 gives 480x853, rounded to 480x852, so ws is 1.5 and hs about 1.502. A
	 * 1080x1920 view gives 540x960 and ws 2.
	 */
	private void initBuffer()
	{
		if (mBuffer == null || mapWidth_ == 0)
		{
			clearMapBmp();

			int width = this.getWidth();
			int hight = this.getHeight();
			Start.WIDTH = width;
			Start.HEIGHT = hight;
			mapWidth_ = width;
			mapHeight_ = hight;
			if (width > 960 || hight > 960)
			{
				if (width <= 720 || hight <= 720)
				{
					mapWidth_ = (int) (width / 1.5);
					mapHeight_ = (int) (hight / 1.5);
				} else
				{
					mapWidth_ = width / 2;
					mapHeight_ = hight / 2;
				}

				mapWidth_=(mapWidth_ >> 2) << 2;
				mapHeight_=(mapHeight_ >> 2) << 2;
			}

			int loc[] = new int[2];
			this.getLocationOnScreen(loc);
			y0_ = loc[1];
			ws = width * 1.f / (mapWidth_);
			hs = hight * 1.f / (mapHeight_);
			// Two bytes per pixel matches the RGB_565 bitmap created below, so
			// copyPixelsFromBuffer finds exactly one frame of data.
			mBuffer = ByteBuffer.allocate(mapWidth_ * mapHeight_ * 2);

			// The new size goes to the renderer, the car and the layer so that all of them project
			// into the same map pixel space.
			Start.getInstance().setMapSize(mapWidth_, mapHeight_);
			if (mCar != null)
				mCar.setMapsize(mapWidth_, mapHeight_);
			if (mapLayer_ != null)
				mapLayer_.setMapsize(mapWidth_, mapHeight_);

			clearMapBmp();
			mBitmapMap = Bitmap.createBitmap(mapWidth_, mapHeight_, Bitmap.Config.RGB_565);
		}
	}

	/**
	 * Projects the four corners of the render area to lon/lat and widens a box from its starting
	 * values. The draw methods use this box to skip points before calling LL2XY. If XY2LL returns
	 * null, the loop stops and the box covers only the corners seen so far.
	 */
	void setMapRegion()
	{
		maxLon = -180;
		maxLat = 0;
		minLon = 180;
		minLat = 90;

		Point pos = new Point(0, 0);
		// Corner 0 uses the point's initial (0,0); corners 1, 2 and 3 are top-right, bottom-left
		// and bottom-right.
		for (int i = 0; i < 4; i++)
		{
			if (i == 1)
			{
				pos.x = mapWidth_;
				pos.y = 0;
			} else if (i == 2)
			{
				pos.x = 0;
				pos.y = mapHeight_;
			} else if (i == 3)
			{
				pos.x = mapWidth_;
				pos.y = mapHeight_;
			}

			LonLat ll = Start.getInstance().XY2LL(pos);

			if (ll == null)
				break;

			double lon = ll.GetLon();
			double lat = ll.GetLat();
			if (maxLon < lon)
				maxLon = lon;
			if (maxLat < lat)
				maxLat = lat;

			if (minLon > lon)
				minLon = lon;
			if (minLat > lat)
				minLat = lat;
		}
	}
	
	/**
	 * Visible lon/lat box from setMapRegion, refreshed on each full render and read by the overlay
	 * methods.
	 */
	double maxLon,maxLat,minLon,minLat;
		
	/**
	 * Has three paths. During a one-finger drag, the last snapshot is drawn shifted. During a
	 * pinch, it is drawn scaled. Otherwise the native renderer fills the buffer, and the result is
	 * scaled to view size, kept as the new snapshot and covered with overlays in the order below,
	 * later ones on top.
	 */
	@SuppressLint("DrawAllocation")
	public void onDraw(Canvas canvas)
	{
		initBuffer();

		if (mIsMouseDown && mThisBitmapMap != null)
		{
			// Current finger position minus the drag start, so the old frame follows the finger
			// until the next full render.
			int x0 = mMouseDownPt.x - mRealMouseDownPt.x;
			int y0 = mMouseDownPt.y - mRealMouseDownPt.y;
			canvas.drawColor(Color.WHITE);
			canvas.drawBitmap(mThisBitmapMap, x0, y0, null);
			super.onDraw(canvas);
			return;
		} else
		{
			if (mZoomIndex != -1 && mThisBitmapMap != null)
			{
				canvas.drawColor(Color.WHITE);
				float scale = _newDist / _oldDist;
				// The preview is scaled only when the ratio differs from 1 and checkZoomScale
				// returns false; otherwise the snapshot is drawn unscaled.
				if (scale != 1 && !Start.getInstance().checkZoomScale(scale))
				{
					canvas.save();
					canvas.scale(scale, scale);
					int w = mThisBitmapMap.getWidth();
					int h = mThisBitmapMap.getHeight();
					// Keeps the view centre fixed. For width 1080 and scale 2, x is 540 and the
					// bitmap goes at -270 in scaled units, which is -540 on screen, so column 540
					// stays at 540.
					int x = (int) (w * (scale - 1) / 2);
					int y = (int) (h * (scale - 1) / 2);
					canvas.drawBitmap(mThisBitmapMap, -x / scale, -y / scale, null);
					canvas.restore();
				} else
				{
					canvas.drawBitmap(mThisBitmapMap, 0, 0, null);
				}
				return;
			}
		}

		long startdraw = System.currentTimeMillis();
		// The native call writes straight into the buffer's backing array without moving the
		// buffer's position.
		Start.getInstance().drawMap(1, mBuffer.array());
		long drawtime = System.currentTimeMillis() - startdraw;

		// copyPixelsFromBuffer reads from the buffer's current position, so the position is reset
		// to 0 first.
		mBuffer.rewind();

		long rewindtime = System.currentTimeMillis() - (startdraw + drawtime);

		try
		{
			mBitmapMap.copyPixelsFromBuffer(mBuffer);
		} catch (Exception e)
		{
			// Zeroing mapWidth_ makes initBuffer rebuild both the buffer and the bitmap. This
			// frame then shows nothing new.
			mapWidth_ = 0;
			initBuffer();
			Log.d("YYY", "mBitmapMap.copyPixelsFromBuffer Exception");
			return;
		}

		long copyfrombuffer = System.currentTimeMillis() - (startdraw + drawtime + rewindtime);
		// 进行拉伸

		Matrix matrix = new Matrix();
		// Scaling by ws stretches the reduced render up to view size.
		matrix.postScale(ws, ws);

		if (null != mThisBitmapMap)
		{
			// The previous snapshot's pixels are released before it is replaced.
			mThisBitmapMap.recycle();
			mThisBitmapMap = null;
		}
		mThisBitmapMap = Bitmap.createBitmap(mBitmapMap, 0, 0, mBitmapMap.getWidth(), mBitmapMap.getHeight(), matrix, true);

		canvas.drawBitmap(mThisBitmapMap, 0, 0, null);

		// Must come after the render and before the overlays, which filter by the box it computes.
		setMapRegion();
		long drawmapbmt = System.currentTimeMillis() - (startdraw + drawtime + rewindtime + copyfrombuffer);

		long zoomTime = System.currentTimeMillis() - (startdraw + drawtime + rewindtime + copyfrombuffer + drawmapbmt);

		// 画历史轨迹…
		drawTrack(canvas, TraceHandle.getInstance().showData, 0);
		// 画目前轨迹…
		drawTrack(canvas, TraceHandle.getInstance().thisData, 1);
		// 画轨迹图片
		drawTrackPic(canvas);
		// 画推荐景点标记
		drawTrack(canvas);

		drawLineCar2dest(canvas); // 画碧线 在车的后面
		if (mCar != null)
			mCar.draw(mContext, canvas, ws, hs);
		drawLineTip2Poimark(canvas);

		drawTipMark(canvas);

		drawPOIMark(canvas);
		drawNavDest(canvas);

		drawMetro(canvas);
		drawMapVersion(canvas);
		
		if (mapLayer_ != null)
			mapLayer_.drawSelected(canvas, ws, hs);

		// Drawn last, so favorites sit above every other overlay.
		drawFav(canvas);

		super.onDraw(canvas);
	}

	/**
	 * Rebuilds listDrawFavorite with favorites that match the selected country, have icon 8, lie
	 * inside the view and whose extra info names an existing file, and draws each one. A negative
	 * sound value draws a fixed camera marker anchored at bottom centre. Otherwise, sound minus
	 * the map rotation picks one of 32 pre-rotated icons, which is drawn centred.
	 */
	private void drawFav(Canvas canvas)
	{
		listDrawFavorite.clear();

		ArrayList<FavoriteData> listFavorite = FavoriteFileHandle.getInstance().getListFavorite();
		final int favcount = listFavorite.size();

		for (int i = 0; i < favcount; i++)
		{
			FavoriteData data = listFavorite.get(i);
			if (data.countryID.compareToIgnoreCase(Start.getInstance().mSelectedCountryID) != 0 || data.icon != 8)
				continue;
			if (data.lon > maxLon || 
					data.lat > maxLat ||
					 data.lon < minLon || 
					 data.lat < minLat)
					continue;	
			LonLat ll = new LonLat(data.lon, data.lat);

			Point p = new Point();
			Point favPos = Start.getInstance().LL2XY(ll);

			if (favPos.x < 0 || favPos.x > mapWidth_ || favPos.y < 0 || favPos.y > mapHeight_)
				continue;

			File file0 = new File(data.getExInfo());
			if (file0.exists())
			{
				listDrawFavorite.add(data);

				Drawable d = getResources().getDrawable(R.drawable.poitonmapicon06);
				Bitmap bm = ((BitmapDrawable) d).getBitmap();
				// Given the filter above, icon is 8 here, so this branch runs for every favorite
				// that reaches it.
				if (data.icon == 8)
				{
					double d0 = data.sound - Start.getInstance().getRotation();

					if (data.sound < 0)
					{
						int resId = R.drawable.camera_market2;
						d = getResources().getDrawable(resId);
						bm = ((BitmapDrawable) d).getBitmap();

					} else
					{
						// The wrap adds or subtracts 360 once, so it handles differences from -360
						// up to, but not including, 720.
						if (d0 < 0)
						{
							d0 += 360;
						}
						if (d0 >= 360)
						{
							d0 -= 360;
						}

						// Rounds to the nearest 11.25-degree step. A sound of 100 with rotation 10
						// gives 90 and index 8. A result of 355 gives 31.56 + 0.5, truncated to
						// 32, which wraps to 0.
						int nIndex = (int) (d0 / 11.25 + 0.5);
						if (nIndex > 31)
						{
							nIndex = 0;
						}

						if (favPIconList.size() != 32)
						{
							// When the icon set is incomplete, the whole method stops and the
							// remaining favorites go undrawn, although this one is already in
							// listDrawFavorite.
							return;
						}

						bm = favPIconList.get(nIndex);
						p.x = (int) (favPos.x * ws - bm.getWidth() / 2);
						p.y = (int) (favPos.y * hs - bm.getHeight() / 2);

						canvas.drawBitmap(bm, p.x, p.y, new Paint());
						continue;

					}
				}

				// Anchored at bottom centre, so the image's base sits on the point.
				p.x = (int) (favPos.x * ws - bm.getWidth() / 2);
				p.y = (int) (favPos.y * hs - bm.getHeight());
				canvas.drawBitmap(bm, p.x, p.y, new Paint());
			}
		}
	}

	/**
	 * Returns an empty string when the tip or the POI mark is unset, or when the distance
	 * truncated to a whole number is 0 or less.
	 */
	public String getDistanceTip2Poimark()
	{
		String strDistance = "";
		if (!mTipLL.IsValid() || !mPOIMarkLL.IsValid())
			return strDistance;

		int distance = (int) Start.getInstance().getDistance(mTipLL, mPOIMarkLL);
		if (distance > 0)
			strDistance = Start.getInstance().getDistanceString(distance);
		return strDistance;
	}

	// 从地点标记点到手指按下点 画虚线
	private void drawLineTip2Poimark(Canvas canvas)
	{
		// Needs both ends set; the line runs from the POI mark to the tip.
		if (!mTipLL.IsValid() || !mPOIMarkLL.IsValid())
			return;

		float[] ff = new float[4];
		Point e = Start.getInstance().LL2XY(mPOIMarkLL);
		ff[0] = e.x * ws;
		ff[1] = e.y * ws;
		Point et = Start.getInstance().LL2XY(mTipLL);
		ff[2] = et.x * ws;
		ff[3] = et.y * hs;
		Paint paint = new Paint();// 画笔
		paint.setAntiAlias(true);// 去齿~
		paint.setColor(Color.RED);// 画笔颜色
		paint.setStyle(Paint.Style.STROKE);

		Path path = new Path();
		path.moveTo(ff[0], ff[1]);
		path.lineTo(ff[2], ff[3]);
		// Dashes 5 on and 5 off, starting at phase 1.
		PathEffect effects = new DashPathEffect(new float[]
		{ 5, 5, 5, 5 }, 1);

		paint.setPathEffect(effects);
		canvas.drawPath(path, paint);
	}

	/**
	 * Draws one solid red 3-pixel segment from the last navigation destination to the car. Nothing
	 * is drawn without a destination array, at least one destination and a car.
	 */
	private void drawLineCar2dest(Canvas canvas)
	{

		if (Start.getInstance().mNavDest != null && mCar != null)
		{

			int size = Start.getInstance().mNavDest.length;
			if (size >= 1)
			{
				int i = size - 1;
				float[] ff = new float[4];
				LonLat ll;
				ll = new LonLat(Start.getInstance().mNavDest[i].pos.lon, Start.getInstance().mNavDest[i].pos.lat);
				Point d = Start.getInstance().LL2XY(ll);
				ff[0] = d.x * ws;
				ff[1] = d.y * hs;

				ll = mCar.getCarLL();
				Point carpos = Start.getInstance().LL2XY(ll);
				ff[2] = carpos.x * ws;
				ff[3] = carpos.y * hs;
				Paint paint = new Paint();// 画笔
				paint.setAntiAlias(true);// 去齿~
				paint.setColor(Color.RED);// 画笔颜色
				paint.setStrokeWidth(3);

				canvas.drawLines(ff, paint);
			}
		}
	}

	/**
	 * Draws the osm badge centred horizontally, with its bottom 100 map pixels above the map's
	 * lower edge. The three listed country IDs skip it.
	 */
	private void drawMapVersion(Canvas canvas)
	{
		int resId = R.drawable.osm;

		String countryId = Start.getInstance().mSelectedCountryID;
		if (countryId.compareToIgnoreCase("HKG") == 0 || countryId.compareToIgnoreCase("TWN") == 0 || countryId.compareToIgnoreCase("MAC") == 0)
			return;

		Drawable d = getResources().getDrawable(resId);
		Bitmap bm = ((BitmapDrawable) d).getBitmap();
		Point p = new Point();
		p.x = (int) (mapWidth_ / 2 * ws - bm.getWidth() / 2);
		p.y = (int) ((mapHeight_ - 100) * hs - bm.getHeight());
		canvas.drawBitmap(bm, p.x, p.y, null);
	}

	public void setShowTrackPoints(boolean b)
	{
		mShowTrackPoints = b;
	}

	public void setShowTrackPic(boolean b)
	{
		mShowTrackPic = b;
	}

	/**
	 * Draws recommended spots inside the view. The icon for spot i is the resource ID
	 * path_mark_spot1 + i, so the numbered icons must have consecutive IDs, one per spot.
	 */
	public void drawTrack(Canvas canvas)
	{
		if (Start.getInstance().mSpDataList == null)
		{
			return;
		}

		int size = Start.getInstance().mSpDataList.size();
		for (int i = 0; i < size; i++)
		{
			CommendFeatureSpotData data = Start.getInstance().mSpDataList.get(i);
			LonLat ll = new LonLat(data.dLon, data.dLat);

			if (data.dLon > maxLon || 
					data.dLat > maxLat || 
					data.dLon < minLon ||
					data.dLat < minLat)
					continue;	
			Point t = new Point();
			t = Start.getInstance().LL2XY(ll);
			if (t.x < 0 || t.x > mapWidth_ || t.y < 0 || t.y > mapHeight_)
			{
				continue;
			}

			Drawable d;
			Bitmap bm;

			int id = R.drawable.path_mark_spot1 + i;
			d = getResources().getDrawable(id);
			bm = ((BitmapDrawable) d).getBitmap();

			int x = (int) (t.x * ws - bm.getWidth() / 2);
			int y = (int) (t.y * hs - bm.getHeight() / 2);
			Paint paint = new Paint();
			canvas.drawBitmap(bm, x, y, paint);
		}
	}

	// 按方向画轨迹点
	private void drawTrack(Canvas canvas, ArrayList<TracePostion> traceData, int mode)
	{

		// Draws trace points as direction arrows. Mode 1 uses the second icon set; any other value
		// uses the first. Nothing is drawn while mShowTrackPoints is false.
		if (traceData == null)
		{
			return;
		}

		ArrayList<Bitmap> iconList = traceIconList;
		if (mode == 1)
		{
			iconList = traceIconList2;
		}

		int size = traceData.size();
		if (!mShowTrackPoints || size <= 0)
		{
			return;
		}

		Point lastTrackPos = null;
		for (int i = 0; i < size; i++)
		{
			TracePostion navPos = traceData.get(i);
			LonLat ll = new LonLat(navPos.lon, navPos.lat);

			if (navPos.lon > maxLon || 
					navPos.lat > maxLat || 
					navPos.lon < minLon ||
					navPos.lat < minLat)
					continue;	
			Point trackPos = new Point();
			trackPos = Start.getInstance().LL2XY(ll);
			if (trackPos.x < 0 || trackPos.x > mapWidth_ || trackPos.y < 0 || trackPos.y > mapHeight_)
			{
				continue;
			}

			// A point is skipped while it lies within 30 map pixels of the last drawn point on
			// both axes. The distance is measured to the last drawn point, not the last point
			// visited, so dense traces do not pile up arrows.
			if (lastTrackPos != null && (Math.abs(lastTrackPos.x - trackPos.x) < 30 && Math.abs(lastTrackPos.y - trackPos.y) < 30))
			{
				continue;
			}
			lastTrackPos = trackPos;

			// Uses the same 32-step mapping as drawFav. For example, a direction of 45 with
			// rotation 0 gives 4.5, truncated to index 4.
			double dir = navPos.dir - Start.getInstance().getRotation();
			if (dir < 0)
			{
				dir += 360;
			}

			if (dir >= 360)
			{
				dir -= 360;
			}

			int nIndex = (int) (dir / 11.25 + 0.5);
			if (nIndex > 31)
			{
				nIndex = 0;
			}

			if (iconList.size() != 32)
			{
				return;
			}

			Bitmap bm = iconList.get(nIndex);

			int x = (int) (trackPos.x * ws - bm.getWidth() / 2);
			int y = (int) (trackPos.y * hs - bm.getHeight() / 2);
			Paint paint = new Paint();
			canvas.drawBitmap(bm, x, y, paint);
		}
	}

	/**
	 * Draws a picture icon at each visible history point that has a picture path, and records its
	 * position with TraceHandle. The record is cleared first, so it holds only this frame's icons.
	 */
	private void drawTrackPic(Canvas canvas)
	{
		if (!mShowTrackPic || TraceHandle.getInstance().showData == null)
			return;

		final int size = TraceHandle.getInstance().showData.size();
		int resId = R.drawable.poitonmapicon06;

		TraceHandle.getInstance().clearTracePicPos();
		for (int i = 0; i < size; i++)
		{
			TracePostion t = TraceHandle.getInstance().showData.get(i);
			if (t.picPath == null || t.picPath.length() < 1)
				continue;

			LonLat poiLL = new LonLat(t.lon, t.lat);

			if (t.lon > maxLon || 
					t.lat > maxLat || 
					t.lon < minLon ||
					t.lat < minLat)
					continue;	

			Point e = Start.getInstance().LL2XY(poiLL);

			if (e.x < 0 || e.x > mapWidth_ || e.y < 0 || e.y > mapHeight_)
				continue;

			// Point fields are int, so these compound assignments truncate the scaled values.
			e.x *= ws;
			e.y *= hs;

			Drawable d = getResources().getDrawable(resId);
			Bitmap bm = ((BitmapDrawable) d).getBitmap();

			int x = e.x - bm.getWidth() / 2;
			int y = e.y - bm.getHeight();

			// The drawn y is already computed. Only the recorded point gets y0_ added, which moves
			// it from view to screen coordinates.
			e.y += y0_;

			TraceHandle.getInstance().addShowingPic(e, i);

			canvas.drawBitmap(bm, x, y, null);
		}

	}

	/**
	 * Fills each static set only when it does not already hold 32, so later instances reuse it.
	 * The trace sets load 32 consecutive resources from a base ID, each scaled to 60x60. The
	 * favorite set rotates one 200x200 camera image in 11.25-degree steps truncated to whole
	 * degrees (11.25 becomes 11, 22.5 becomes 22), so index k matches step k in the draw methods.
	 */
	void setTraceIconList()
	{
		if (traceIconList.size() != 32)
		{
			traceIconList.clear();
			for (int i = 0; i < 32; i++)
			{
				int bmpId = R.drawable.path_mark_voice0 + i;
				Drawable d = getResources().getDrawable(bmpId);
				Bitmap bm = ((BitmapDrawable) d).getBitmap();
				Bitmap bm2 = Start.zoomBitmap(bm, 60, 60);
				traceIconList.add(bm2);
			}

		}

		if (traceIconList2.size() != 32)
		{
			traceIconList2.clear();
			for (int i = 0; i < 32; i++)
			{
				int bmpId = R.drawable.path_mark0 + i;
				Drawable d = getResources().getDrawable(bmpId);
				Bitmap bm = ((BitmapDrawable) d).getBitmap();
				Bitmap bm2 = Start.zoomBitmap(bm, 60, 60);
				traceIconList2.add(bm2);
			}

		}
		if (favPIconList.size() != 32)
		{
			favPIconList.clear();
			double d0 = 0;
			Bitmap bm2;
			int bmpId = R.drawable.camera_market;
			Drawable d = getResources().getDrawable(bmpId);
			Bitmap bm = ((BitmapDrawable) d).getBitmap();
			bm = Start.zoomBitmap(bm, 200, 200);
			for (int i = 0; i < 32; i++)
			{
				bm2 = Start.rotateBitmap(bm, (int) d0);
				d0 = d0 + 11.25;
				favPIconList.add(bm2);
			}

		}
	}

	/**
	 * Returns a new same-size RGB_565 bitmap drawn through a zero-saturation colour filter. The
	 * original is only read, and the result has no alpha channel.
	 */
	public static Bitmap toGrayscale(Bitmap bmpOriginal)
	{
		int height = bmpOriginal.getHeight();
		int width = bmpOriginal.getWidth();
		Bitmap bmpGrayscale = null;
		bmpGrayscale = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
		Canvas c = new Canvas(bmpGrayscale);
		Paint paint = new Paint();
		ColorMatrix cm = new ColorMatrix();
		cm.setSaturation(0);
		ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);
		paint.setColorFilter(f);
		c.drawBitmap(bmpOriginal, 0, 0, paint);
		return bmpGrayscale;
	}

	public void setShowRoutePlanDests(boolean b)
	{
		mShowRoutePlanDests = b;
	}

	/**
	 * Draws each metro entry that lies inside the view. Types 0 and 3 are anchored at bottom
	 * centre; the others are centred.
	 */
	private void drawMetro(Canvas canvas)
	{
		int metocount_ = MetroCenter.G().getMetroNum();

		if (metocount_ < 1)
			return;

		int resId;
		Point e;

		for (int i = 0; i < metocount_; i++)
		{
			MetroOne m = MetroCenter.G().get(i);
			if (m.ll.GetLon() > maxLon || 
					m.ll.GetLat() > maxLat || 
					m.ll.GetLon() < minLon ||
					m.ll.GetLat() < minLat)
					continue;	
			e = Start.getInstance().LL2XY(m.ll);

			if (e.x < 0 || e.x > mapWidth_ || e.y < 0 || e.y > mapHeight_)
				continue;

			resId = m.getIconforMap();
			Drawable d = getResources().getDrawable(resId);
			Bitmap bm = ((BitmapDrawable) d).getBitmap();

			int x = (int) (e.x * ws - bm.getWidth() / 2);
			if (m.type == 0 || m.type == 3)
			{
				int y = (int) (e.y * hs - bm.getHeight());
				canvas.drawBitmap(bm, x, y, null);
			} else
			{
				int y = (int) (e.y * hs - bm.getHeight() / 2);
				canvas.drawBitmap(bm, x, y, null);
			}
		}
	}

	/**
	 * Draws route-plan destinations when enabled. The last one uses the destination icon, and
	 * earlier ones use numbered spot icons by index. Unlike the other overlays, it checks only
	 * pixel bounds, not the lon/lat box.
	 */
	private void drawNavDest(Canvas canvas)
	{
		if (!mShowRoutePlanDests || Start.getInstance().mNavDest == null || Start.getInstance().mNavDest.length <= 0)
			return;

		int count = Start.getInstance().mNavDest.length;

		int resId;
		Point e;
		for (int i = 0; i < count; i++)
		{
			LonLat poiLL = new LonLat(Start.getInstance().mNavDest[i].pos.lon, Start.getInstance().mNavDest[i].pos.lat);

			e = Start.getInstance().LL2XY(poiLL);

			if (e.x < 0 || e.x > mapWidth_ || e.y < 0 || e.y > mapHeight_)
				continue;

			if (i == count - 1)
				resId = R.drawable.destination;
			else
				resId = R.drawable.path_mark_spot1 + i;

			Drawable d = getResources().getDrawable(resId);
			Bitmap bm = ((BitmapDrawable) d).getBitmap();

			int x = (int) (e.x * ws - bm.getWidth() / 2);
			int y = (int) (e.y * hs - bm.getHeight() / 2);
			canvas.drawBitmap(bm, x, y, null);
		}

	}

	/**
	 * Anchored at bottom centre so the marker's tip sits on the tapped location.
	 */
	private void drawTipMark(Canvas canvas)
	{
		if (!mTipLL.IsValid())
			return;

		Point e = Start.getInstance().LL2XY(mTipLL);
		if (e.x < 0 || e.x > mapWidth_ || e.y < 0 || e.y > mapHeight_)
			return;

		Drawable d = getResources().getDrawable(R.drawable.map_marker);
		Bitmap bm = ((BitmapDrawable) d).getBitmap();
		int x = (int) (e.x * ws - bm.getWidth() / 2);
		int y = (int) (e.y * hs - bm.getHeight());

		canvas.drawBitmap(bm, x, y, null);
	}

	public void setPOIMarkLL(double dlon, double dlat)
	{
		mPOIMarkLL.SetLonLat(dlon, dlat);
	}

	/**
	 * Drawn like the tip marker, but with the second marker image.
	 */
	private void drawPOIMark(Canvas canvas)
	{
		if (!mPOIMarkLL.IsValid())
			return;

		Point e = Start.getInstance().LL2XY(mPOIMarkLL);
		if (e.x < 0 || e.x > mapWidth_ || e.y < 0 || e.y > mapHeight_)
			return;

		Drawable d = getResources().getDrawable(R.drawable.map_marker2);
		Bitmap bm = ((BitmapDrawable) d).getBitmap();
		int x = (int) (e.x * ws - bm.getWidth() / 2);
		int y = (int) (e.y * hs - bm.getHeight());

		canvas.drawBitmap(bm, x, y, null);
	}

	/**
	 * Not an onTouchEvent override, so the owner must call it. With one pointer, y is reduced by
	 * y0_, and events above that offset return false at once; down, move and up go to mouseDown,
	 * mouseMove and mouseUp. Two pointers cancel the drag and track a pinch. The result comes from
	 * super.onTouchEvent.
	 */
	public boolean onMouseEvent(MotionEvent event)
	{

		boolean rRet = false;
		int actionEvent = event.getAction();

		int pcount = event.getPointerCount();
		if (pcount == 1)
		{
			int nx = (int) event.getX();
			int ny = (int) event.getY();
			ny = ny - y0_;
			if (ny < 0)
				return false;

			if (actionEvent == MotionEvent.ACTION_DOWN)
			{

				mouseDown(nx, ny);
				mTouchdx = 0;
				mZoomIndex = -1;

			} else if (actionEvent == MotionEvent.ACTION_MOVE)
			{
				mouseMove(nx, ny);
			} else if (actionEvent == MotionEvent.ACTION_UP)
			{
				mouseUp(nx, ny);
				mTouchdx = 0;
				mZoomIndex = -1;
			}

		} else if (pcount == 2)
		{
			mIsMouseDown = false; // 取消单指拖动
			// Masking strips the pointer index bits so that secondary pointer down and up events
			// match.
			actionEvent = event.getAction() & MotionEvent.ACTION_MASK;
			if (actionEvent == MotionEvent.ACTION_POINTER_DOWN)
			{
				mZoomIndex = 1;
				mTouchdx = Start.getInstance().spacing(event);
				_newDist = mTouchdx;
				_oldDist = mTouchdx;
			} else if (actionEvent == MotionEvent.ACTION_MOVE)
			{
				float newdDist = Start.getInstance().spacing(event);
				// A spacing of 10 or less is ignored, and the last usable distance is kept.
				if (newdDist > 10)
					_newDist = newdDist;
			} else if (actionEvent == MotionEvent.ACTION_POINTER_UP)
			{

				// The guard avoids dividing by a zero spacing. The zoom is applied once, on lift,
				// and resetting mZoomIndex ends the preview.
				if (_oldDist > 0)
					Start.getInstance().zoomScale((float) (_newDist / _oldDist));
				mTouchdx = 0;
				mZoomIndex = -1;
			}
		}
		rRet = super.onTouchEvent(event);
		return rRet;
	}

	/**
	 * Clears drag and tip state, then accepts the press only if at least 500 ms have passed since
	 * the last accepted press. A rejected press leaves mIsMouseDown false, so the following move
	 * and up events are ignored. Returns whether the press was accepted.
	 */
	public boolean mouseDown(int x, int y)
	{
		boolean rRet = false;
		needTip = false;
		mIsMouseDown = false;
		mIsMoving = false;

		long curMilliseconds = System.currentTimeMillis();
		if ((curMilliseconds - mLastMilliseconds) >= 500) // 距上次按下不足500ms则不处理本次操作
		{
			mLastMilliseconds = System.currentTimeMillis();
			mMouseDownPt.set(x, y);
			mRealMouseDownPt.set(x, y);
			mIsMouseDown = true;
			rRet = true;
		}
		return rRet;
	}

	public void mouseMove(int x, int y)
	{
		// Nothing moves until the finger passes the threshold on either axis. The delta is then
		// divided by ws and hs to get map pixels; for example, 30 view pixels at ws 1.5 moves the
		// map 20.
		if (mIsMouseDown
				&& (Math.abs(mMouseDownPt.x - x) >= MOVEMAP_JUDGE_FACTOR * ws || Math.abs(mMouseDownPt.y - y) >= MOVEMAP_JUDGE_FACTOR * hs))
		{
			if (!mIsMoving)
				mIsMoving = true;
			Start.getInstance().moveMap((int) ((x - mMouseDownPt.x) / ws), (int) ((y - mMouseDownPt.y) / hs));
			mMouseDownPt.set(x, y);
		}

	}

	/**
	 * A tap without a move sets the tip: the point is converted to map pixels, then to lon/lat,
	 * snapped to a nearby POI by changeTipLL, and the map is centred there. After a drag it only
	 * clears state.
	 */
	public void mouseUp(int x, int y)
	{
		if (mIsMouseDown)
		{
			needTip = false;
			mIsMouseDown = false;
			if (mIsMoving)
			{
				mMouseDownPt.set(0, 0);
				needTip = false;
				mIsMoving = false;
			} else
			{
				needTip = true;
				mTipPoint.set((int) (x / ws), (int) (y / hs));
				mTipLL = Start.getInstance().XY2LL(mTipPoint);
				changeTipLL();
				Start.getInstance().setMapCenter(mTipLL);
			}
		}
	}

	public LonLat getTipLL()
	{
		return mTipLL;

	}

	public void setTipLL(LonLat tipLL)
	{
		mTipLL = tipLL;
	}

	/**
	 * Stores the nearby POI list on Start. When the list is non-empty and its first entry has a
	 * non-empty pcode, the tip moves onto that POI by mutating mTipLL in place.
	 */
	void changeTipLL()
	{
		Start.getInstance().mTipPoiList = Start.getInstance().getNearPoi(mTipLL, true);
		if (Start.getInstance().mTipPoiList.size() < 1)
			return;

		NavFrameSDK.POIDescription od = Start.getInstance().mTipPoiList.get(0);
		if (od.pcode.length > 0)
			mTipLL.SetLonLat(od.position.lon, od.position.lat);
	}

	public void setSpotTypeIndex(int[] spotTypeIndex)
	{
		if (null != mapLayer_)
			mapLayer_.setSpotTypeIndex(spotTypeIndex);
	}

	/**
	 * Returns null once the layer has been removed.
	 */
	public CommendFeatureSpotData getTipSpotPoi(LonLat tipLL)
	{
		return (mapLayer_ == null) ? null : mapLayer_.getTipSpotPoi(tipLL);
	}
}
