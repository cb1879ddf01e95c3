/*
 * Holds the vehicle's navigation position and heading, and paints its marker on the map canvas.
 * draw first refreshes the icon id. It then finds the marker's map-pixel spot through getCarPos,
 * which projects the longitude and latitude when the car moves freely, or otherwise pins it to a
 * fixed screen spot set by the position mode and the size given to setMapsize. Both bitmaps are
 * centered on that spot after scaling by sx and sy, and a translucent circle may be added for a
 * weak signal.
 */
package com.dordero.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;

import com.dordero.NavFrameSDK;
import com.dordero.NavFrameSDK.NavPosition;
import com.dordero.model.LonLat;
import com.dordero.naviframe.Start;
import com.besttone.igogo.R;

public class Car {
	public final static int BOTTOMCENTER = 0;
	public final static int CENTER = 1;

	private int mCarposMode = BOTTOMCENTER;		// 车的显示模式
	private boolean mIs3D = false;
	private boolean mIsFreeMoving = true;		// True:自由移动

	/**
	 * Starts as an empty position so heading and drawing work before setCarNavPos; setCarNavPos
	 * swaps in the caller's object, and setCarHeading then writes into that same object.
	 */
	private NavPosition navpos_ = NavFrameSDK.getInstance().new NavPosition();

	private Point mCarPos = new Point();		// 车在地图上的显示位置(地图象素)
	private int mCarId = R.drawable.i3_car00;

	private int mapWidth_ = 0;
	private int mapHeight_ = 0;

	public Car() {

	}

	public void setCarNavPos(NavPosition navpos) {
		navpos_ = navpos;
	}

	public void setCarHeading(float degree) {
		navpos_.dir = degree;
	}

	public NavPosition getCarNavPos() {
		return navpos_;
	}

	public LonLat getCarLL() {
		return new LonLat(navpos_.pos.lon, navpos_.pos.lat);
	}

	public void set3D(boolean is3D) {
		mIs3D = is3D;

		mCarposMode = BOTTOMCENTER;
	}

	public void setCarposMode(int carposMode) {
		mCarposMode = carposMode;
	}

	public int getCarposMode() {
		return mCarposMode;
	}

	public void setFreeMoving(boolean isFreeMoving) {
		mIsFreeMoving = isFreeMoving;

		if (!mIsFreeMoving) {
			setCarposMode(mCarposMode);
		}
	}

	public boolean isFreeMoving() {
		return mIsFreeMoving;
	}

	private void setCarIcon() {
		if (mIsFreeMoving || mCarposMode != BOTTOMCENTER) {
			// Rounds the heading to the nearest of 32 steps of 11.25 degrees: 100 gives 9.39 and
			// index 9, while 355 gives 32.06 and wraps to 0. This needs the car00 drawables to
			// have consecutive ids.
			int nIndex = (int) (navpos_.dir / 11.25 + 0.5);

			if (nIndex > 31)
				nIndex = 0;

			mCarId = R.drawable.car00 + nIndex;
		} else {
			if (mIs3D)
				mCarId = R.drawable.i3_car3d;
			else
				mCarId = R.drawable.i3_car00;
		}
	}

	protected void drawCarRange(Canvas canvas, int x, int y, int range) {
		Paint paint = new Paint();
		paint.setColor(0x263b90df); // 透明度
		paint.setStyle(Paint.Style.FILL_AND_STROKE);

		canvas.drawCircle(x, y, range, paint);

		Paint paint1 = new Paint();
		paint1.setColor(0x803474da); // 边线颜色
		paint1.setStyle(Paint.Style.STROKE);
		paint1.setStrokeWidth(2);
		paint1.setAntiAlias(true);

		canvas.drawCircle(x, y, range, paint1);
	}

	public void draw(Context context, Canvas canvas, float sx, float sy) {

		setCarIcon();

		getCarPos();

		Bitmap bmBk = ((BitmapDrawable) context.getResources().getDrawable(R.drawable.shapan))
				.getBitmap();
		Bitmap bm = ((BitmapDrawable) context.getResources().getDrawable(R.drawable.i3_car00))
				.getBitmap();

		// A moving or centered car turns its own icon by the heading, while a fixed bottom car
		// stays upright and the background turns the opposite way instead.
		if (mIsFreeMoving || mCarposMode == CENTER) {
			bm = Start.rotateBitmap(bm, (int) navpos_.dir);
		} else {
			bmBk = Start.rotateBitmap(bmBk, -(int) navpos_.dir);
		}

		// Subtracting half the bitmap size centers each bitmap on the scaled car position rather
		// than placing its top-left corner there.
		int x = (int) (mCarPos.x * sx - bmBk.getWidth() / 2);
		int y = (int) (mCarPos.y * sy - bmBk.getHeight() / 2);
		canvas.drawBitmap(bmBk, x, y, null);

		x = (int) (mCarPos.x * sx - bm.getWidth() / 2);
		y = (int) (mCarPos.y * sy - bm.getHeight() / 2);
		canvas.drawBitmap(bm, x, y, null);

		// The circle is skipped when signal is 100 or above 50, or when vel is exactly 2000.0.
		// Otherwise signal is raised to at least 10 before meterDis2Pix turns it into map pixels,
		// and circles under 10 screen pixels are not drawn.
		if ((navpos_.signal != 100) && (navpos_.vel != 2000.0) && (navpos_.signal <= 50)) {
			// 信号范围
			int signal = navpos_.signal;
			if (signal < 10)
				signal = 10;
			int range = (int) (Start.getInstance().meterDis2Pix(signal, mapWidth_) * sx);
			// 范围画图的限制
			if (range >= 10)
				drawCarRange(canvas, (int) (mCarPos.x * sx), (int) (mCarPos.y * sy), range);
		}
	}

	public void setMapsize(int mapWidth, int mapHeight) {
		mapWidth_ = mapWidth;
		mapHeight_ = mapHeight;
	}

	public Point getCarPos() {
		if (mIsFreeMoving) {
			LonLat carll = new LonLat(navpos_.pos.lon, navpos_.pos.lat);
			mCarPos = Start.getInstance().LL2XY(carll);
		} else {
			// In a fixed mode the car is centered horizontally. CENTER keeps half the height, and
			// BOTTOMCENTER or any unknown mode uses three quarters, so a 480 by 800 map puts it at
			// 240, 600.
			mCarPos.x = mapWidth_ / 2;
			mCarPos.y = mapHeight_ / 2;
			switch (mCarposMode) {
			case Car.CENTER:
				break;
			case Car.BOTTOMCENTER:
			default:
				mCarPos.y = mapHeight_ * 3 / 4;
				break;
			}

		}
		return mCarPos;
	}
}
