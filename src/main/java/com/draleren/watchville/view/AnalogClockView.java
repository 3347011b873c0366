/*
 * Builds a square analog watch face from the view_analog_clock layout and three nested views.
 * BackgroundView paints the dial disc and 60 tick marks. MovementView draws the hour, minute and
 * second hands from a DateSnapshot. MoonPhaseDialView shows a sky arc with two star discs rotated
 * by the lunar phase. setTime passes every snapshot to the hands, but reformats the weekday, date
 * and month labels and recomputes the moon phase only when the day of the month changes. onMeasure
 * forces a square, and onSizeChanged scales label text, padding and margins from the height.
 */
package com.draleren.watchville.view;

import app.util.DateSnapshot;
import app.util.FontCache;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draleren.astrodroid.AstroDroid;
import com.draleren.watchville.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class AnalogClockView extends RelativeLayout
{
    private TextView logoView;
    private TextView dayLabel;
    private TextView dateLabel;
    private TextView monthLabel;
    private MovementView movementView;
    private MoonPhaseDialView moonPhaseDial;
    /**
     * Starts at 0, so the first setTime refreshes the labels unless getDayOfMonth returns 0.
     */
    private int lastDay;

    /**
     * These formats are static and shared by every instance. setTime resets their zone before each
     * use.
     */
    private static final SimpleDateFormat weekdayFormat = new SimpleDateFormat("EEE");
    private static final SimpleDateFormat dayFormat = new SimpleDateFormat("dd");
    /**
     * "LLL" is the stand-alone abbreviated month name.
     */
    private static final SimpleDateFormat monthFormat = new SimpleDateFormat("LLL");

    public static class BackgroundView extends View
    {
        private Paint paint;
        private float centerX;
        private float centerY;
        private float radius;
        private int backgroundColor;
        private int tickColor = Color.WHITE;

        @Override
        protected void onDraw(Canvas canvas)
        {
            super.onDraw(canvas);

            paint.setStyle(Paint.Style.FILL);
            paint.setStrokeCap(Paint.Cap.BUTT);
            paint.setColor(backgroundColor);

            // The big disc
            canvas.drawCircle(centerX, centerY, radius, paint);

            // Now the marks
            float outerMargin = 0.03f * radius;
            // Every size is a fraction of the radius. For example, radius 165 gives margin 4.95,
            // minor length 9.9, major length 19.8, minor width 1 and quarter width 7.
            float minorTickLength = 0.06f * radius;
            float majorTickLength = 2 * minorTickLength;
            float minorTickWidth = radius * (2.f / 330.f);
            float secondTickWidth = radius * (14.f / 330.f);

            canvas.save();
            paint.setColor(tickColor);
            // The rotations add up: each tick after the first turns the canvas another 6° around
            // the center, so tick i sits at 6·i° and 60 ticks close the circle. The marks are
            // drawn downward from y = outerMargin, measured from the view's top edge.
            for (int i = 0; i < 60; i++)
            {
                if (i != 0)
                {
                    canvas.rotate(6, centerX, centerY);
                }
                // The quarter test comes before the five-minute test, so ticks 0, 15, 30 and 45
                // get the widest stroke. With radius 330, the three widths come out as 2, 10 and
                // 14.
                if (i % 15 == 0)
                {
                    // every quarter hour, indicate with larger symbol
                    paint.setStrokeWidth(secondTickWidth);
                    canvas.drawLine(centerX, outerMargin, centerX, outerMargin + majorTickLength, paint);
                }
                else if (i % 5 == 0)
                {
                    // every 5 minutes, larger symbol
                    paint.setStrokeWidth(radius * 0.03030303f);
                    canvas.drawLine(centerX, outerMargin, centerX, outerMargin + majorTickLength, paint);
                }
                else
                {
                    paint.setStrokeWidth(minorTickWidth);
                    canvas.drawLine(centerX, outerMargin, centerX, outerMargin + minorTickLength, paint);
                }
            }
            canvas.restore();
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh)
        {
            super.onSizeChanged(w, h, oldw, oldh);
            // The radius comes from the smaller padded side, while the center uses the full width
            // and height.
            int required = Math.min(w - (getPaddingLeft() + getPaddingRight()),
                    h - (getPaddingTop() + getPaddingBottom()));
            radius = required / 2.f;
            centerX = w / 2.f;
            centerY = h / 2.f;
        }

        public BackgroundView(Context context, AttributeSet attrs)
        {
            this(context, attrs, 0);
        }

        public BackgroundView(Context context, AttributeSet attrs, int defStyle)
        {
            super(context, attrs, defStyle);
            backgroundColor = context.getResources().getColor(R.color.analogClockBackgroundColor);
            paint = new Paint();
            paint.setAntiAlias(true);
        }
    }

    public static class MovementView extends View
    {
        private float centerX;
        private float centerY;
        private float radius;
        /**
         * Stays null until setTime is first called. Until then, onDraw returns before drawing
         * anything.
         */
        private DateSnapshot time;
        private Paint paint;
        private float dotSize;
        private float tickWidth;
        private float handWidth;
        private float tailLength;
        private Path path = new Path();
        private int secondHandColor;

        @Override
        protected void onDraw(Canvas canvas)
        {
            super.onDraw(canvas);

            if (time == null)
            {
                return;
            }

            int hours = time.getHourOfDay();
            int minutes = time.getMinute();
            int seconds = time.getSecond();
            // Milliseconds within the current minute. For example, 12 s and 345 ms give 12345.
            int millis = time.getMillisecond() + (seconds * 1_000);
            int millisInHour = minutes * 60_000 + millis;

            canvas.save();
            path.reset();
            paint.setColor(0xffd8d9d9);
            // The hour hand turns once per 12 hours. Hours run 0–23, so afternoon values add a
            // full turn. For example, 15:30 gives 15.5/12·360 = 465°, which lands where 105° does.
            // The largest input, 23:59:59.999, still fits in an int.
            canvas.rotate((hours * 60 * 60 * 1_000 + millisInHour) / (float) (12 * 60 * 60 * 1_000) * 360, centerX, centerY);
            // The closed outline runs from the center up to a point at y = radius/2 from the top
            // edge, then back down, with a hub circle added. FILL_AND_STROKE fills it as a solid
            // hand.
            path.moveTo(centerX + handWidth / 2, centerY);
            path.lineTo(centerX + handWidth / 2, (radius / 2 + tailLength));
            path.lineTo(centerX, (radius / 2));
            path.lineTo(centerX - handWidth / 2, (radius / 2 + tailLength));
            path.lineTo(centerX - handWidth / 2, centerY);
            path.addCircle(centerX, centerY, dotSize * 2, Path.Direction.CCW);
            canvas.drawPath(path, paint);
            canvas.restore();

            canvas.save();
            path.reset();
            paint.setColor(Color.WHITE);
            // The minute hand angle is the fraction of the hour. For example, 15 min 30 s gives
            // 930000/3600000·360 = 93°.
            canvas.rotate(360 * (millisInHour / (float) (60 * 60 * 1_000)), centerX, centerY);
            path.moveTo(centerX + handWidth / 2, centerY);
            path.lineTo(centerX + handWidth / 2, tailLength + 2 * dotSize);
            path.lineTo(centerX, 2 * dotSize);
            path.lineTo(centerX - handWidth / 2, tailLength + 2 * dotSize);
            path.lineTo(centerX - handWidth / 2, centerY);
            path.addCircle(centerX, centerY, 1.5f * dotSize, Path.Direction.CCW);
            canvas.drawPath(path, paint);
            canvas.restore();

            canvas.save();
            path.reset();
            paint.setColor(secondHandColor);
            paint.setStrokeWidth(2 * tickWidth);
            // The second hand sweeps smoothly with the milliseconds rather than ticking. For
            // example, 12345 ms gives 74.07°.
            canvas.rotate(360 * (millis / (float) (60 * 1_000)), centerX, centerY);
            // A single line from 3·dotSize below the center up to 2·dotSize from the top. Its
            // visible width comes from the 2·tickWidth stroke.
            path.moveTo(centerX, centerY + 3 * dotSize);
            path.lineTo(centerX, 2 * dotSize);
            path.addCircle(centerX, centerY, dotSize, Path.Direction.CCW);
            canvas.drawPath(path, paint);
            canvas.restore();

            // Center hub
            paint.setColor(0xffcea36b);
            // Drawn last and unrotated, so the small hub sits on top of all three hands.
            canvas.drawCircle(centerX, centerY, dotSize / 3, paint);
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh)
        {
            super.onSizeChanged(w, h, oldw, oldh);
            int required = Math.min(w - (getPaddingLeft() + getPaddingRight()),
                    h - (getPaddingTop() + getPaddingBottom()));
            radius = required / 2.f;
            centerX = w / 2.f;
            centerY = h / 2.f;
            dotSize = 0.03f * radius;
            tickWidth = radius * (2.f / 330.f);
            handWidth = radius * (14.f / 330.f);
            tailLength = handWidth;
        }

        public void setTime(DateSnapshot time)
        {
            this.time = time;
            // postInvalidate lets setTime be called from a thread other than the UI thread.
            postInvalidate();
        }

        public MovementView(Context context, AttributeSet attrs)
        {
            this(context, attrs, 0);
        }

        public MovementView(Context context, AttributeSet attrs, int defStyle)
        {
            super(context, attrs, defStyle);
            paint = new Paint();
            paint.setAntiAlias(true);
            paint.setStrokeCap(Paint.Cap.BUTT);
            paint.setStyle(Paint.Style.FILL_AND_STROKE);
            secondHandColor = context.getResources().getColor(R.color.watchville_gold);
        }
    }

    public static class MoonPhaseDialView extends View
    {
        private Paint paint = new Paint();
        private float phaseAngle;
        private Path starPath;
        private Path maskPath;
        private int skyColor;
        private int starColor;
        private int maskColor;

        /**
         * The phase is shifted around 180° according to which half the position angle falls in,
         * then halved into the dial's 0–180° sweep. For example, phase 90 with position 100 gives
         * 270, then 135°. With position 200 it gives 90, then 45°.
         */
        public void setPhase(double phaseAngle, double positionAngle)
        {
            if (positionAngle < 180)
            {
                phaseAngle = (float) (180 + phaseAngle);
            }
            else
            {
                phaseAngle = (float) (180 - phaseAngle);
            }
            this.phaseAngle = (float) phaseAngle / 360.f * 180;
            postInvalidate();
        }

        @Override
        protected void onDraw(Canvas canvas)
        {
            super.onDraw(canvas);

            float centerX = canvas.getWidth() / 2.f;
            canvas.save();
            paint.setColor(skyColor);
            // A circle centered on the bottom edge with radius equal to the height, so only its
            // upper half shows.
            canvas.drawCircle(centerX, canvas.getHeight(), canvas.getHeight(), paint);
            canvas.restore();

            canvas.save();
            paint.setColor(starColor);
            // The star discs turn about the same bottom-center point as the sky arc.
            canvas.rotate(phaseAngle, centerX, canvas.getHeight());
            canvas.drawPath(starPath, paint);
            canvas.restore();

            canvas.save();
            paint.setColor(maskColor);
            // Painted last and unrotated, so it covers whatever part of the rotated stars lies
            // under its three circles.
            canvas.drawPath(maskPath, paint);
            canvas.restore();
        }

        public MoonPhaseDialView(Context context, AttributeSet attrs, int defStyle)
        {
            super(context, attrs, defStyle);
            paint.setAntiAlias(true);
            paint.setStyle(Paint.Style.FILL);
            Resources resources = getResources();
            skyColor = resources.getColor(R.color.moonPhaseDialSkyColor);
            starColor = resources.getColor(R.color.moonPhaseDialStarColor);
            maskColor = resources.getColor(R.color.moonPhaseDialMaskColor);
        }

        public MoonPhaseDialView(Context context, AttributeSet attrs)
        {
            this(context, attrs, 0);
        }

        @Override
        protected void onMeasure(int wSpec, int hSpec)
        {
            // The width spec is ignored, and both sides come from the height spec, giving a 2:1
            // strip. For example, 1000 gives 550 × 275.
            int height = MeasureSpec.getSize(hSpec);
            int width = (int) (0.55f * height);
            height *= 0.275f;
            setMeasuredDimension(width, height);
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh)
        {
            super.onSizeChanged(w, h, oldw, oldh);

            // Every shape scales with the height. For example, h = 172 gives offset 5, radius 72
            // and star radius 61, and the mask's middle circle radius 24/136.5·172 ≈ 30.2.
            float offset = h * 0.029069766f;
            float radius = h * 0.41860464f;
            float starRadius = radius * 0.8472222f;
            starPath = new Path();
            // The two star discs sit at the left and right ends, centered on the bottom edge.
            starPath.addCircle(radius + offset, h, starRadius, Path.Direction.CW);
            starPath.addCircle(w - radius - offset, h, starRadius, Path.Direction.CW);

            maskPath = new Path();
            maskPath.addCircle(w / 2.f, h - offset, h * (24.f / 136.5f), Path.Direction.CW);
            // The mask's side circles share the star centers but sit offset lower and are larger,
            // so they hide the star discs' lower parts.
            maskPath.addCircle(radius + offset, h + offset, radius, Path.Direction.CW);
            maskPath.addCircle(w - radius - offset, h + offset, radius, Path.Direction.CW);
        }
    }

    public AnalogClockView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public AnalogClockView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflates into this view, so the findViewById calls below find the children by the ids
        // used in view_analog_clock.
        inflater.inflate(R.layout.view_analog_clock, this);

        logoView = findViewById(R.id.logo);
        dayLabel = findViewById(R.id.day_tumbler);
        dateLabel = findViewById(R.id.date_tumbler);
        monthLabel = findViewById(R.id.month_tumbler);

        dayLabel.setTypeface(FontCache.getProximaNovaLight(context));
        dateLabel.setTypeface(FontCache.getProximaNovaLight(context));
        monthLabel.setTypeface(FontCache.getProximaNovaLight(context));

        movementView = findViewById(R.id.movement_view);
        moonPhaseDial = findViewById(R.id.moon_dial_view);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // Both sides take the smaller available size with EXACTLY, so the layout and its children
        // are measured as a square.
        int size = Math.min(MeasureSpec.getSize(widthMeasureSpec),
                MeasureSpec.getSize(heightMeasureSpec));
        widthMeasureSpec = MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY);
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);
        // 15% of the height serves as both the logo's text size and its top margin. For example, a
        // height of 1000 gives 150 px.
        final float h1 = h * 0.15f;
        logoView.setTextSize(TypedValue.COMPLEX_UNIT_PX, h1);
        RelativeLayout.LayoutParams layoutParams = (LayoutParams) logoView.getLayoutParams();
        layoutParams.setMargins(0, (int) h1, 0, 0);
        layoutParams = (LayoutParams) moonPhaseDial.getLayoutParams();
        layoutParams.setMargins(0, 0, 0, (int) (0.17f * h));

        // For example, a height of 1000 gives 65 px label text, a 100 px margin and 20 px side
        // padding.
        final float h2 = h * 0.065f;
        final int margin = (int) (h * 0.1f);
        final int pad = (int) (h * 0.02f);
        dayLabel.setPadding(pad, 0, pad, 0);
        dayLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, h2);
        dateLabel.setPadding(pad, 0, pad, 0);
        dateLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, h2);
        layoutParams = (LayoutParams) dateLabel.getLayoutParams();
        layoutParams.setMargins(0, 0, margin, 0);
        monthLabel.setPadding(pad, 0, pad, 0);
        monthLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, h2);
        layoutParams = (LayoutParams) monthLabel.getLayoutParams();
        layoutParams.setMargins(margin, 0, 0, 0);
    }

    public void setTime(DateSnapshot time)
    {
        movementView.setTime(time);
        // The snapshot goes to the hands on every call. Only the day-of-month comparison below
        // decides whether the labels and moon dial are redone.
        int currentDay = time.getDayOfMonth();
        Date date = time.getDate();
        if (currentDay != lastDay)
        {
            lastDay = currentDay;
            // The shared formats follow the zone of the device, which may change while it runs.
            TimeZone timeZone = TimeZone.getDefault();
            weekdayFormat.setTimeZone(timeZone);
            dayFormat.setTimeZone(timeZone);
            monthFormat.setTimeZone(timeZone);
            dayLabel.setText(weekdayFormat.format(date));
            dateLabel.setText(dayFormat.format(date));
            monthLabel.setText(monthFormat.format(date));
            // The lunar angles are computed once per day change and converted for the dial by
            // setPhase.
            double phase = AstroDroid.getLunarPhaseAngle(date);
            double position = AstroDroid.getLunarPositionAngle(date);
            moonPhaseDial.setPhase(phase, position);
        }
    }
}
