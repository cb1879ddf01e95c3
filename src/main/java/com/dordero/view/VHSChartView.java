/*
 * Draws a chart of a track's altitude and speed against elapsed time. Construction loads the
 * points once through setTracePosList, which reads them from TraceHandle's shown trace or builds a
 * synthetic track, fills in cumulative distances when they are missing, and records the altitude
 * range and top speed. Each onDraw first calls drawXYZ for the axes, grid and captions, then
 * drawHVCurve, which scales the data into that grid: time and distance ticks along the bottom,
 * altitude and speed scales on the left, at most one altitude point per pixel column, and a speed
 * polyline. Both steps derive the grid from the same dp constants, so their formulas must change
 * together.
 */
package com.dordero.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.dordero.model.LonLat;
import com.dordero.model.TraceHandle;
import com.dordero.model.TracePostion;
import com.dordero.naviframe.Start;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;

public  class VHSChartView extends View {
    static final int COLOR_H = 0xffffaa3c;
    static final int COLOR_V = 0xff3b90df;
    /**
     * Same RGB as COLOR_H at alpha 0x33, so the line under each altitude point is a translucent
     * copy of the point colour.
     */
    static final int COLOR_HH = 0x33ffaa3c;
    static final int COLOR_XX = 0xff323232;
    static final int COLOR_LL = 0xff3b90df;
    static final int COLOR_XY = 0xff9b9b9b;
    /**
     * Layout sizes in dp, converted with dip2px: X0 is the left and right margin of the plot, TOP
     * the space above it, Y0 the space below it for the x-axis labels, and D0 the gap between an
     * axis and the nearest grid line.
     */
    private static final int X0 = 55, TOP = 80;
    private static final int Y0 = 50;
    private static final int D0 = 20;
    private static final int XF = 20; // 折线超出长度
    private static final int YF = 20; // 折线超出长度
    private static final Comparator<TracePostion> traceResultFunc = new Comparator<TracePostion>() {
        @Override
        public int compare(TracePostion object1, TracePostion object2) {
            return (int) (object1.altitude - object2.altitude);
        }
    };

    private ArrayList<TracePostion> traceposList = new ArrayList<TracePostion>();
    private double AltMax = 0; // 最大海拔高度
    private double AltMin = 0; // 最小海拔高度
    /**
     * Starts at 25 and is only ever raised, so the speed scale never drops below 5 per row.
     */
    private double VelMax = 25; // 最大速度

    /**
     * HCell, H0 and VCell are recomputed from the data on every drawHVCurve call.
     */
    float HCell = 50; // 海拔每个单元长度
    int H0 = 50;  // 基准海拔高度
    float VCell = 5; //速度每个单元长度

    public VHSChartView(Context context) {
        super(context);
        init();
    }

    public VHSChartView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public VHSChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setTracePosList();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int H = getHeight();
        int W = getWidth();
        drawXYZ(canvas, H, W);
        drawHVCurve(canvas, H, W);

    }

    public int dip2px(float dpValue) {
        //需要考虑手机分辨率的px和dp之间的转换
        float scale = getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds to the nearest pixel, e.g. 55 dp at density 2.75 gives
        // 151.25 + 0.5 = 151 px.
        return (int) (dpValue * scale + 0.5f);
    }

    // 绘制坐标轴
    private void drawXYZ(Canvas canvas, int H, int W) {
        Paint paint = new Paint();
        paint.setColor(COLOR_XY);
        paint.setStrokeWidth(3);
        // 绘制第一象限x,y轴
        canvas.drawLine(dip2px(X0), dip2px(TOP), dip2px(X0), H - dip2px(Y0), paint);
        // The literal 50 equals Y0, so the x axis meets the bottom end of the y axis.
        canvas.drawLine(dip2px(X0), H - dip2px(50), W - dip2px(X0), H - dip2px(50), paint);
        // 绘制第一象限网格
        paint.setStrokeWidth(1);
        // Row height: the space left after TOP, Y0 and two D0 gaps is split into five rows, so the
        // six lines run from D0 above the x axis up to TOP + D0 from the top; e.g. H = 1000 at
        // density 1 gives d = 830 / 5 = 166.
        int d = (int) (((H - dip2px(Y0 + TOP + D0 * 2)) / 5.0f) + 0.5f);
        //绘制横向坐标点
        for (int i = 0; i < 6; i++) {
            canvas.drawLine(dip2px(X0), H - dip2px(Y0 + D0) - d * i, W - dip2px(X0), H - dip2px(Y0 + D0) - d * i, paint);
        }
        //绘制纵向坐标点
        int z = (int) (((W - dip2px(X0 * 2 + D0)) / 4.0f) + 0.5f);
        for (int i = 0; i < 5; i++) {
            canvas.drawLine(dip2px(X0) + z * i, dip2px(TOP), dip2px(X0) + z * i, H - dip2px(Y0), paint);
        }
        ///////////绘制坐标文字/////////////////////////////////////
        // 绘制标题
        Rect targetRect = new Rect(dip2px(15), 0, W, dip2px(35));
        drawText(canvas, targetRect, COLOR_H, 3f, 60.0f, "海拔高度（米）");
        targetRect.top = dip2px(TOP - D0 * 2);
        targetRect.bottom = dip2px(TOP - D0);
        drawText(canvas, targetRect, COLOR_V, 3f, 60.0f, "速度（公里/小时）");
        targetRect.left = W - dip2px(X0);
        targetRect.right = W - dip2px(10);
        targetRect.top = H - dip2px(Y0);
        targetRect.bottom = H - dip2px(Y0 - D0);
        drawText(canvas, targetRect, COLOR_XX, 2f, 40.0f, "时间");
        targetRect.left = W - dip2px(X0);
        targetRect.right = W - dip2px(10);
        targetRect.top = H - dip2px(25);
        targetRect.bottom = H - dip2px(5);
        drawText(canvas, targetRect, COLOR_XX, 2f, 40.0f, "里程");
    }

    void drawText(Canvas canvas, Rect targetRect, int color, float strokeWidth, float textSize, String text) {
        // 创建画笔
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setStrokeWidth(strokeWidth);
        p.setTextSize(textSize);
        p.setColor(color);

        // 文字高宽
        Paint.FontMetricsInt fontMetrics = p.getFontMetricsInt();
        // Centres the text vertically: half the height left over after the font box is added to
        // the top, then fontMetrics.top (negative) is subtracted to reach the baseline; e.g. a 40
        // px box with top -30 and bottom 8 puts the baseline 31 px below the box top.
        int baseline = targetRect.top + (targetRect.bottom - targetRect.top - fontMetrics.bottom + fontMetrics.top) / 2 - fontMetrics.top;
        p.setTextAlign(Paint.Align.CENTER);

        canvas.drawText(text, targetRect.centerX(), baseline, p);
    }

    private void setTracePosList() {
        // 无可显示的轨迹时使用测试数据
        long time = System.currentTimeMillis();
        double altitude = 0;
        int vel = 0;
        double lon = 121.461822;
        double lat = 31.266234;

        // When nothing is selected, asks TraceHandle to show its last trace, which may fill
        // showData.
        if (TraceHandle.getInstance().showData == null)
            TraceHandle.getInstance().show(TraceHandle.getInstance().getTraceDatas().size() - 1);
        // Fewer than two points cannot form a curve, so a synthetic track is built instead: 3530
        // points one second apart, altitude falling from 300 by 0.05 per point, and speed from 3
        // to 7, redrawn every 30 points.
        if (TraceHandle.getInstance().showData != null && TraceHandle.getInstance().showData.size() > 1) {
            // The shared list is assigned, not copied, so the distances written below go into
            // TraceHandle's own points.
            traceposList = TraceHandle.getInstance().showData;
        } else {
            for (int i = 0; i < 3530; i++) {
                altitude = 300 - i * 0.05;
                if (i % 30 == 0) vel = (int) (Math.random() * 5);
                lon = lon + 0.00001;
                lat = lat + 0.00001;
                traceposList.add(new TracePostion(lon, lat, vel + 3, 13, 0, altitude, time + i * 1000));
            }
        }

        int size = traceposList.size();
        double distance = 0;
        LonLat prePos = new LonLat();
        LonLat nextPos = new LonLat();

        double maxD = 0;
        // Either branch leaves at least two points, so get(size - 1) has an element; distances are
        // computed only when the last point has none, and then each point from the second on gets
        // the running total of Start.getDistance between neighbours, while the first keeps its own
        // value.
        if (traceposList.get(size - 1).distance == 0) {
            for (int i = 0; i < size; i++) {
                TracePostion t = traceposList.get(i);
                if (i == 0) {
                    prePos.SetLonLat(t.lon, t.lat);
                } else {
                    nextPos.SetLonLat(t.lon, t.lat);
                    double dis = Start.getInstance().getDistance(prePos, nextPos);
                    if (dis > 1000 && maxD < dis) {
                        maxD = dis;
                    }
                    distance += dis;
                    prePos.SetLonLat(t.lon, t.lat);
                    t.distance = distance;
                }
            }
        }

        // Sentinel extremes so that the first point replaces both.
        AltMin = 9999999;
        AltMax = -2000;
        for (int i = 0; i < size; i++) {
            altitude = traceposList.get(i).altitude;
            double velocity = traceposList.get(i).vel;
            if (altitude > AltMax)
                AltMax = altitude;
            if (altitude < AltMin)
                AltMin = altitude;
            if (velocity > VelMax)
                VelMax = velocity;
        }
    }

    @SuppressLint("SimpleDateFormat")
    private void drawHVCurve(Canvas canvas, int H, int W) {
        int size = traceposList.size();
        if (size < 1) return;
        Paint paint = new Paint();
        TracePostion t0 = traceposList.get(0);
        TracePostion tn = traceposList.get(size - 1);
        // dx is whole seconds of track per pixel column: total seconds divided by plot width, plus
        // one, truncated, so the whole track fits; e.g. 3530 s over 950 px gives 3.72 + 1, so 4.
        long timeX = (tn.time - t0.time) / 1000;
        int dx = (int) (timeX * (1.0f) / (W - dip2px(X0 * 2 + D0)) + 1.0f);
        if (dx == 0) dx = 1;

        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
        int z = (int) (((W - dip2px(X0 * 2 + D0)) / 4.0f) + 0.5f);
        long time = t0.time;
        int index = 0;
        // Five ticks on the column lines; each step spans z pixels of dx seconds, so the time
        // label advances by z * dx seconds.
        for (int i = 0; i < 5; i++) {
            // 绘制横坐标
            Date curDate = new Date(time);
            // Advanced after the Date is taken, so the first label shows the start time.
            time = time + z * dx * 1000;
            String strTime = formatter.format(curDate);
            drawText(canvas, new Rect(dip2px(X0 - D0 / 2) + z * i, H - dip2px(Y0), dip2px(X0 + D0 / 2) + z * i, H - dip2px(Y0 - D0)), COLOR_XX, 2f, 40.0f, strTime);
            String strDistance;
            // index advances by the same z * dx as the seconds, so the distance matches the tick
            // time when points are one second apart; once it passes the end, the last point's
            // distance is shown.
            if (index < size)
                strDistance = Start.getInstance().getDistanceString((int) traceposList.get(index).distance);
            else
                strDistance = Start.getInstance().getDistanceString((int) tn.distance);
            strDistance = strDistance.replace(" ", "");
            drawText(canvas, new Rect(dip2px(X0 - D0 / 2) + z * i, H - dip2px(25), dip2px(X0 + D0 / 2) + z * i, H - dip2px(5)), COLOR_XX, 2f, 40.0f, strDistance);
            index = index + z * dx;
        }

        // 调整海拔坐标点密度及预留距离
        double AltX = (AltMax - AltMin) / 5;
        // HCell becomes the smallest listed step not below a fifth of the altitude range, so five
        // rows cover it; e.g. the synthetic track spans 123.55 to 300, giving AltX = 35.29 and
        // HCell = 50. Above 1000 HCell keeps its previous value, and VCell likewise grows with
        // VelMax so that 5 * VCell covers it up to 500.
        if (AltX <= 10)
            HCell = 10;
        else if (AltX <= 20)
            HCell = 20;
        else if (AltX <= 50)
            HCell = 50;
        else if (AltX <= 100)
            HCell = 100;
        else if (AltX <= 150)
            HCell = 150;
        else if (AltX <= 200)
            HCell = 200;
        else if (AltX <= 250)
            HCell = 250;
        else if (AltX <= 500)
            HCell = 500;
        else if (AltX <= 1000)
            HCell = 1000;

        // 显示默认5个倍率到整数位置的标尺
        if (VelMax <= 25)
            VCell = 5;
        else if (VelMax <= 50)
            VCell = 10;
        else if (VelMax <= 100)
            VCell = 20;
        else if (VelMax <= 200)
            VCell = 40;
        else
            VCell = 100;

        // 下取整
        H0 = (int) ((int) (AltMin / HCell) * HCell);
        // 绘制第一象限网格并列出数值
        int d = (int) (((H - dip2px(Y0 + TOP + D0 * 2)) / 5.0f) + 0.5f);
        //绘制横向坐标点
        int h = H0;
        // Labels start at H0, which is AltMin cut to a multiple of HCell (123.55 with HCell 50
        // gives 100), and at zero for speed; each of the six rows adds one HCell or VCell, e.g.
        // tops of 350 and 25 for the synthetic track.
        int vel = 0;
        for (int i = 0; i < 6; i++) {
            String strAlt = " " + h;
            h += (int) HCell;
            // Each box is 20 dp tall and centred Y0 + D0 = 70 dp above the bottom, offset by d per
            // row, so the text lines up with its grid line.
            drawText(canvas, new Rect(0, H - dip2px(80) - d * i, dip2px(X0 / 2), H - dip2px(60) - d * i), COLOR_H, 2f, 40.0f, strAlt);
            String strVel = " " + vel;
            vel += (int) VCell;
            drawText(canvas, new Rect(dip2px(30), H - dip2px(80) - d * i, dip2px(X0), H - dip2px(60) - d * i), COLOR_V, 2f, 40.0f, strVel);
        }

        ///////////////////////////////////////////////////////
        // 绘制海拔坐标点
        float dy = ((H - dip2px(Y0 + TOP + D0 * 2) * 1.0f) / (5)) / HCell; //每单位高度对应的像素数
        // dy is pixels per altitude unit, d / HCell. A point is drawn only when its elapsed time
        // reaches j * dx, and it lands at column tsX / dx + 1; e.g. with dx = 4, the point at 0 s
        // goes to column 1 and the next one drawn is the first at 4 s or later, in column 2.
        int j = 0;
        int x0 = dip2px(X0);
        int y0 = H - dip2px(Y0 + D0);
        int y00 = H - dip2px(Y0);
        TracePostion t;
        long tsX;
        for (int i = 0; i < size; i++) {
            t = traceposList.get(i); //当前坐标点
            tsX = (t.time - t0.time) / 1000;

            if (tsX >= j * dx) {
                j = (int) ((tsX) / dx + 1);
                float x = x0 + j;
                float y = y0 - (float) (dy * (t.altitude - H0));
                // 当前坐标点
                paint.setColor(COLOR_H);
                paint.setStrokeWidth(3);
                canvas.drawPoint(x, y, paint);
                // 绘制竖直线
                paint.setColor(COLOR_HH);
                paint.setStrokeWidth(1);
                // The translucent line from each point down to the x axis fills the area under the
                // altitude curve.
                canvas.drawLine(x, y, x, y00, paint);
            }
        }

        ///////////////////////////////////////////////////////
        // 连接坐标点构成速度曲线
        paint.setColor(COLOR_V);
        paint.setStrokeWidth(2);
        // Pixels per speed unit: one row height per VCell.
        float dvY = (d * 1.0f) / VCell; //每单位速度对应的像素数
        j = 0;
        float startX, startY, stopX, stopY; // 用于绘制折线
        stopX = +x0 + j;
        stopY = y0 - (float) (dvY * t0.vel);
        for (int i = dx; i < size; i++) {
            t = traceposList.get(i); //当前坐标点
            tsX = (t.time - t0.time) / 1000;
            if (tsX >= j * dx) {
                j = (j + 1);
                int realj = (int) ((tsX) / dx + 1);
                startX = stopX;
                startY = stopY;
                stopX = x0 + realj;
                stopY = y0 - (float) (dvY * t.vel);
                // j is one past the previous column and realj the column this point falls in; a
                // segment is drawn only when they match, so a jump over empty columns leaves a gap
                // while the end point still moves on.
                if (j == realj)
                    canvas.drawLine(startX, startY, stopX, stopY, paint);
                j = realj;
            }
        }
    }
}
