/*
 * Shows the current year if it is a leap year, otherwise the next leap year. A gold pointer in
 * LeapIndicatorView marks the step in the four-year cycle. setTime does this work only when the
 * year changes, and GregorianCalendar.isLeapYear applies the Gregorian century rules.
 */
package com.draleren.watchville.view;

import app.util.DateSnapshot;
import app.util.FontCache;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.draleren.watchville.R;

import java.util.GregorianCalendar;

public class LeapClockView extends FrameLayout
{
    private TextView timeLabel;
    private TextView infoLabel;
    private LeapIndicatorView leapIndicator;
    private GregorianCalendar calendar = new GregorianCalendar();
    /**
     * Starts at 0, so the first setTime computes the display unless the year is 0.
     */
    private int lastYear;

    public static class LeapIndicatorView extends FrameLayout
    {
        private Paint  paint;
        private float angle;

        public LeapIndicatorView(Context context, AttributeSet attrs)
        {
            this(context, attrs, 0);
        }

        public LeapIndicatorView(Context context, AttributeSet attrs, int defStyleAttr)
        {
            super(context, attrs, defStyleAttr);
            // FrameLayout skips onDraw by default. Without this line, the pointer would never be
            // painted.
            setWillNotDraw(false);
            paint = new Paint();
            paint.setAntiAlias(true);
            paint.setStrokeWidth(2);
            paint.setStyle(Paint.Style.FILL_AND_STROKE);
            paint.setColor(getResources().getColor(R.color.watchville_gold));
        }

        @Override
        protected void onDraw(Canvas canvas)
        {
            super.onDraw(canvas);

            int w = canvas.getWidth();
            int h = canvas.getHeight();
            float centerX = w / 2.f;
            float centerY = h / 2.f;
            canvas.save();
            canvas.rotate(angle, centerX, centerY);
            // Before rotation, the pointer runs from the center straight up for one third of the
            // half-height.
            canvas.drawLine(centerX, centerY, centerX, centerY - (centerY / 3), paint);
            canvas.drawCircle(centerX, centerY, 2, paint);
            canvas.restore();
        }

        /**
         * Canvas rotation is clockwise, so phases 0–3 point the hand left, up, right and down. Any
         * other value keeps the previous angle but still redraws.
         */
        public void setLeapPhase(int phase)
        {
            switch (phase)
            {
                case 0:
                    angle = 270;
                    break;
                case 1:
                    angle = 0;
                    break;
                case 2:
                    angle = 90;
                    break;
                case 3:
                    angle = 180;
                    break;
            }
            postInvalidate();
        }
    }

    public LeapClockView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public LeapClockView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.view_leap_clock, this);

        timeLabel = findViewById(R.id.time_label);
        timeLabel.setTypeface(FontCache.getProximaNovaLight(context));
        infoLabel = findViewById(R.id.info_label);
        infoLabel.setTypeface(FontCache.getProximaNovaLight(context));
        leapIndicator = findViewById(R.id.leap_indicator);
    }

    public void setTime(DateSnapshot time)
    {
        int year = time.getYear();
        if (lastYear != year)
        {
            lastYear = year;
            if (calendar.isLeapYear(year))
            {
                timeLabel.setText(String.valueOf(year));
                leapIndicator.setLeapPhase(0);
            }
            else
            {
                int nextLeapYear = year + 1;
                // Stops at the first year isLeapYear accepts. Across a non-leap century the gap
                // can be 7. For example, 1897 finds 1904.
                while (true)
                {
                    if (calendar.isLeapYear(nextLeapYear))
                    {
                        break;
                    }
                    nextLeapYear += 1;
                }
                timeLabel.setText(String.valueOf(nextLeapYear));
                // For example, 2025 finds 2028 and gives phase 1, and 2027 gives 3. A gap of 7
                // gives -3, which setLeapPhase leaves at the previous angle.
                int leapYearIndex = 4 - (nextLeapYear - year);
                leapIndicator.setLeapPhase(leapYearIndex);
            }
        }
    }
}
