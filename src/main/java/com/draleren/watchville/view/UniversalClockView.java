/*
 * Shows UTC by configuring DateInfoView with the utc label text and an HH:mm format fixed to the
 * UTC zone. Everything else comes from DateInfoView.
 */
package com.draleren.watchville.view;

import android.content.Context;
import android.util.AttributeSet;

import app.ui.DateInfoView;

import com.draleren.watchville.R;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

public class UniversalClockView extends DateInfoView
{
    private final static SimpleDateFormat utcFormat;
    static
    {
        // Built once and shared by every instance. Its zone is set only here and never reset.
        utcFormat = new SimpleDateFormat("HH:mm");
        utcFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    public UniversalClockView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public UniversalClockView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        setInfoText(R.string.utc);
        setDateFormat(utcFormat);
    }
}
