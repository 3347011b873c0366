/*
 * Drives four clock views from a main-thread Handler loop. onStart binds NetworkTimeService and
 * posts the first tick, and onStop cancels the tick and unbinds. Each tick builds one DateSnapshot
 * and hands the same object to every clock, so all four show one instant. Until the service
 * connects, and after it goes away, the offset is 0 and the clocks show plain device time.
 */
package ui;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.draleren.watchville.R;
import com.draleren.watchville.ntp.NetworkTimeService;
import com.draleren.watchville.view.AnalogClockView;
import com.draleren.watchville.view.DigitalClockView;
import com.draleren.watchville.view.LeapClockView;
import com.draleren.watchville.view.UniversalClockView;

import app.util.DateSnapshot;

import java.util.Calendar;

/**
 * The Time screen: while started, the clocks are set every 100 ms, often enough for tenths of a
 * second, from the time now corrected by the offset of NetworkTimeService.
 */
public class TimeFragment extends Fragment {

    private static final long TICK_MILLIS = 100;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private AnalogClockView analogClock;
    private DigitalClockView digitalClock;
    private UniversalClockView universalClock;
    private LeapClockView leapClock;
    private NetworkTimeService timeService;

    /**
     * Service callbacks and ticks both run on the main thread, so timeService needs no locking;
     * the connection only stores or clears the reference.
     */
    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            timeService = ((NetworkTimeService.LocalBinder) service).getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            timeService = null;
        }
    };

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            updateClocks();
            // Reposting itself keeps the loop going. The next tick is due 100 ms after this update
            // ran, so the real period is slightly longer than TICK_MILLIS.
            handler.postDelayed(this, TICK_MILLIS);
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_time, container, false);
        analogClock = view.findViewById(R.id.analog_clock);
        digitalClock = view.findViewById(R.id.digital_clock);
        universalClock = view.findViewById(R.id.utc_clock);
        leapClock = view.findViewById(R.id.leap_clock);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        NetworkTimeService.bind(requireContext(), connection);
        // post rather than postDelayed, so the clocks are set immediately on start instead of
        // after one tick.
        handler.post(tick);
    }

    @Override
    public void onStop() {
        // The tick is removed before unbinding so no update runs afterwards. timeService is
        // cleared by hand because unbindService does not call onServiceDisconnected.
        handler.removeCallbacks(tick);
        requireContext().unbindService(connection);
        timeService = null;
        super.onStop();
    }

    private void updateClocks() {
        long offset = timeService != null ? timeService.getOffset() : 0;
        Calendar calendar = Calendar.getInstance();
        // For example, with the device at 12:00:00.000 and an offset of 250, the calendar reads
        // 12:00:00.250; the snapshot also keeps the raw offset.
        calendar.setTimeInMillis(System.currentTimeMillis() + offset);
        DateSnapshot time = new DateSnapshot(calendar, offset);
        analogClock.setTime(time);
        digitalClock.setTime(time);
        universalClock.setTime(time);
        leapClock.setTime(time);
    }
}
