/*
 * Shows a digital clock: time-zone abbreviation, hours and minutes, seconds with tenths, and the
 * network clock offset in seconds, plus AM/PM indicators in 12-hour mode. setTime caches the last
 * minute, seconds, tenths and offset, and rewrites each label only when its value changes.
 * forceRefresh makes the next setTime rewrite them all and is then cleared. A tap toggles
 * 12/24-hour mode, which is saved through NewsSettings and read back in the constructor.
 */
package com.draleren.watchville.view;

import app.util.DateSnapshot;
import app.util.FontCache;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.draleren.watchville.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import app.settings.NewsSettings;

public class DigitalClockView extends FrameLayout
{
    private TextView zoneLabel;
    private TextView mainLabel;
    private TextView nanoLabel;
    private TextView offsetLabel;
    private TextView amLabel;
    private TextView pmLabel;
    /**
     * The -1 sentinels make the first call update every label. The constructor also sets
     * forceRefresh, which covers an offset that really is -1.
     */
    private int lastTenths = -1;
    private int lastMinute = -1;
    private int lastSeconds = -1;
    private long lastOffset = -1;
    private static final SimpleDateFormat twelveHourFormat = new SimpleDateFormat("h:mm");
    private static final SimpleDateFormat twentyFourHourFormat = new SimpleDateFormat("HH:mm");
    private boolean is24Hour;
    private boolean forceRefresh;

    public DigitalClockView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public DigitalClockView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.view_digital_clock, this);

        zoneLabel = findViewById(R.id.zone_label);
        zoneLabel.setTypeface(FontCache.getProximaNovaLight(context));
        mainLabel = findViewById(R.id.main_label);
        mainLabel.setTypeface(FontCache.getProximaNovaLight(context));
        nanoLabel = findViewById(R.id.nano_label);
        nanoLabel.setTypeface(FontCache.getProximaNovaLight(context));
        offsetLabel = findViewById(R.id.offset_label);
        offsetLabel.setTypeface(FontCache.getProximaNovaLight(context));
        TextView atomicLabel = findViewById(R.id.atomic_label);
        atomicLabel.setTypeface(FontCache.getProximaNovaLight(context));
        amLabel = findViewById(R.id.am_label);
        amLabel.setTypeface(FontCache.getProximaNovaLight(context));
        pmLabel = findViewById(R.id.pm_label);
        pmLabel.setTypeface(FontCache.getProximaNovaLight(context));

        // Besides applying the saved mode, this sets forceRefresh, so the first setTime writes
        // every label.
        set24HourClockEnabled(NewsSettings.isDigitalClockMode(context));

        setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                set24HourClockEnabled(!is24Hour);
            }
        });
    }

    private void set24HourClockEnabled(boolean enabled)
    {
        // No label changes here. The new format shows on the next setTime, which forceRefresh
        // makes complete.
        forceRefresh = true;
        is24Hour = enabled;
        if (enabled)
        {
            amLabel.setVisibility(GONE);
            pmLabel.setVisibility(GONE);
            NewsSettings.setDigitalClockMode(getContext(), true);
        }
        else
        {
            amLabel.setVisibility(VISIBLE);
            pmLabel.setVisibility(VISIBLE);
            NewsSettings.setDigitalClockMode(getContext(), false);
        }
    }

    public void setTime(DateSnapshot time)
    {
        Date date = time.getDate();
        int minute = time.getMinute();
        int millis = time.getMillisecond();
        // For example, 987 ms gives 9.
        int tenths = millis / 100;
        int seconds = time.getSecond();
        if ((lastMinute != minute) || forceRefresh)
        {
            lastMinute = minute;
            TimeZone timeZone = TimeZone.getDefault();
            // The shared formats follow the zone of the device, which may change while it runs.
            twelveHourFormat.setTimeZone(timeZone);
            twentyFourHourFormat.setTimeZone(timeZone);
            // Picks the daylight or standard abbreviation that applies at this date.
            boolean inDaylightTime = timeZone.inDaylightTime(date);
            zoneLabel.setText(timeZone.getDisplayName(inDaylightTime, TimeZone.SHORT));
            if (is24Hour)
            {
                mainLabel.setText(twentyFourHourFormat.format(date));
            }
            else
            {
                mainLabel.setText(twelveHourFormat.format(date));
            }

            Resources resources = getResources();
            int amPmIndex = time.getAmPm();
            // Values other than AM and PM leave both indicator colors unchanged.
            switch (amPmIndex)
            {
                case Calendar.AM:
                    amLabel.setTextColor(resources.getColor(R.color.meridianIndicatorOn));
                    pmLabel.setTextColor(resources.getColor(R.color.meridianIndicatorOff));
                    break;
                case Calendar.PM:
                    pmLabel.setTextColor(resources.getColor(R.color.meridianIndicatorOn));
                    amLabel.setTextColor(resources.getColor(R.color.meridianIndicatorOff));
                    break;
            }
        }
        if ((lastSeconds != seconds) || (lastTenths != tenths) || forceRefresh)
        {
            lastTenths = tenths;
            lastSeconds = seconds;
            // Seconds are not zero-padded. For example, 5 s 300 ms shows as "5.3".
            nanoLabel.setText(seconds + "." + tenths);
        }

        long offset = time.getOffset();
        if ((lastOffset != offset) || forceRefresh)
        {
            lastOffset = offset;
            // The sign is chosen here and the magnitude formatted separately. For example, -1234
            // ms gives "-1.234", and 0 gives "+0.000".
            if (offset >= 0)
            {
                offsetLabel.setText(String.format("+%1.3f", (Math.abs(offset) / 1_000.f)));
            }
            else
            {
                offsetLabel.setText(String.format("-%1.3f", (Math.abs(offset) / 1_000.f)));
            }
        }
        // Cleared only after all three blocks, so one forced call refreshes every label.
        forceRefresh = false;
    }
}
