/*
 * A frame holding two labels: one for a formatted time and one for info text. Both use a light
 * typeface from the font cache. The time label is not updated until setDateFormat has supplied a
 * format; setTime then formats the snapshot's date with it.
 */
package app.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.StringRes;

import app.util.DateSnapshot;
import app.util.FontCache;

import com.draleren.watchville.R;

import java.text.SimpleDateFormat;

public abstract class DateInfoView extends FrameLayout {

    private TextView timeLabel;

    private TextView infoLabel;
    private SimpleDateFormat dateFormat;

    public DateInfoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DateInfoView(Context context, AttributeSet attrs, int styleId) {
        super(context, attrs, styleId);
        LayoutInflater.from(context).inflate(R.layout.view_label_clock, this);

        timeLabel = findViewById(R.id.time_label);
        timeLabel.setTypeface(FontCache.getProximaNovaLight(context));

        infoLabel = findViewById(R.id.info_label);
        infoLabel.setTypeface(FontCache.getProximaNovaLight(context));
    }

    public void setInfoText(@StringRes int stringId) {
        infoLabel.setText(stringId);
    }

    public void setInfoText(CharSequence text) {
        infoLabel.setText(text);
    }

    public void setDateFormat(SimpleDateFormat dateFormat) {
        this.dateFormat = dateFormat;
    }

    public void setTime(DateSnapshot time) {
        // Without a format, setTime does nothing and the label keeps its current text, so
        // setDateFormat must be called first.
        if (dateFormat != null) {
            timeLabel.setText(dateFormat.format(time.getDate()));
        }
    }
}
