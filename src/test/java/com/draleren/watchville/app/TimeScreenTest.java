/*
 * Robolectric tests of the time screen. Each test starts the NTP server with a skew and hands the
 * real NetworkTimeService binder to Robolectric. It then opens the screen through the drawer and
 * compares the clock labels with texts formatted from the system clock just before and just after
 * opening, so a minute that changes in between still passes. tearDown destroys the service created
 * by each test. The time-zone test changes the JVM default zone and restores it in finally.
 */
package com.draleren.watchville.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.draleren.watchville.R;
import com.draleren.watchville.ntp.NetworkTimeService;
import com.google.android.material.navigation.NavigationView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;

import stubs.api.ApiServer;
import stubs.ntp.NtpServer;
import testsupport.Wait;

@RunWith(RobolectricTestRunner.class)
public class TimeScreenTest {

    /**
     * Set by startTimeService; each test calls it first, because tearDown destroys it
     * unconditionally.
     */
    private ServiceController<NetworkTimeService> service;

    /** Robolectric does not create bound services itself: the real service is handed over. */
    private void startTimeService(long skewMillis) {
        ApiServer.ensureStarted();
        NtpServer.ensureStarted(skewMillis);
        // create() runs only onCreate; onBind(null) yields the binder that any bindService for
        // this component will receive.
        service = Robolectric.buildService(NetworkTimeService.class).create();
        Application app = RuntimeEnvironment.getApplication();
        // After this, bindService calls for this ComponentName connect at once with the given
        // binder instead of starting anything.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, NetworkTimeService.class), service.get().onBind(null));
    }

    @After
    public void tearDown() {
        service.destroy();
    }

    private static View openTimeScreen() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        NavigationView navigation = activity.findViewById(R.id.navigation);
        // performIdentifierAction selects the menu item as a tap would; idling the main looper
        // then runs the posted work, so the time screen is in the content view before any lookup.
        navigation.getMenu().performIdentifierAction(R.id.menu_item_time, 0);
        shadowOf(Looper.getMainLooper()).idle();
        return activity.findViewById(R.id.content);
    }

    private static String text(View clock, int id) {
        return ((TextView) clock.findViewById(id)).getText().toString();
    }

    /** The texts the format gives at the two instants, which may fall in different minutes. */
    private static List<String> formats(String pattern, boolean utc, long before, long after) {
        // With no locale given, the JVM default locale is used, and the default zone unless utc is
        // set.
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        if (utc) {
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
        }
        // If before is at 10:59:59.9 and after is at 11:00:00.1, "HH:mm" gives ["10:59", "11:00"],
        // and contains accepts either label.
        return Arrays.asList(format.format(new Date(before)), format.format(new Date(after)));
    }

    @Test
    public void clocksShowTheCurrentTime() {
        startTimeService(0);
        long before = System.currentTimeMillis();
        View screen = openTimeScreen();
        long after = System.currentTimeMillis();

        assertTrue(formats("HH:mm", true, before, after)
                .contains(text(screen.findViewById(R.id.utc_clock), R.id.time_label)));
        assertTrue(formats("h:mm", false, before, after)
                .contains(text(screen.findViewById(R.id.digital_clock), R.id.main_label)));
        assertTrue(formats("dd", false, before, after)
                .contains(text(screen.findViewById(R.id.analog_clock), R.id.date_tumbler)));
        assertTrue(formats("EEE", false, before, after)
                .contains(text(screen.findViewById(R.id.analog_clock), R.id.day_tumbler)));
        // The loop steps from the current year to the first leap year, the current one included; a
        // year just after a leap year steps three times.
        int year = new GregorianCalendar().get(GregorianCalendar.YEAR);
        while (!new GregorianCalendar().isLeapYear(year)) {
            year++;
        }
        assertEquals(String.valueOf(year), text(screen.findViewById(R.id.leap_clock), R.id.time_label));
    }

    @Test
    public void digitalClockShowsTheNtpOffset() {
        // With a 2_500 ms skew the offset label is expected to read about 2.5.
        startTimeService(2_500);
        View clock = openTimeScreen().findViewById(R.id.digital_clock);
        // The offset arrives asynchronously, so each poll advances the main looper by 100 ms
        // first; an empty label means it is not known yet. The comma is replaced because some
        // locales print 2,5, and the tolerance accepts 2.45 to 2.55.
        Wait.until(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            String offset = text(clock, R.id.offset_label).replace(',', '.');
            return !offset.isEmpty() && Math.abs(Double.parseDouble(offset) - 2.5) < 0.05;
        });
    }

    @Test
    public void tapSwitchesTo24HoursAndTheChoiceIsKept() {
        startTimeService(0);
        View clock = openTimeScreen().findViewById(R.id.digital_clock);
        // The clock starts in 12-hour mode, with the AM/PM label shown.
        assertEquals(View.VISIBLE, clock.findViewById(R.id.am_label).getVisibility());

        clock.performClick();
        assertEquals(View.GONE, clock.findViewById(R.id.am_label).getVisibility());

        long before = System.currentTimeMillis();
        // A fresh activity must read the choice again, so it has to be kept beyond the first
        // activity; the main label then follows "HH:mm".
        clock = openTimeScreen().findViewById(R.id.digital_clock);
        long after = System.currentTimeMillis();
        assertEquals(View.GONE, clock.findViewById(R.id.am_label).getVisibility());
        assertTrue(formats("HH:mm", false, before, after).contains(text(clock, R.id.main_label)));
    }

    @Test
    public void digitalClockFollowsAChangeOfTheTimeZone() {
        startTimeService(0);
        TimeZone zone = TimeZone.getDefault();
        try {
            // A quarter of an hour apart, so the minutes differ at any time.
            for (String id : new String[] {"Asia/Kolkata", "Asia/Kathmandu"}) {
                // The zone is set before the activity is built, and formats uses the same default
                // zone because utc is false.
                TimeZone.setDefault(TimeZone.getTimeZone(id));
                long before = System.currentTimeMillis();
                View clock = openTimeScreen().findViewById(R.id.digital_clock);
                long after = System.currentTimeMillis();
                assertTrue(formats("h:mm", false, before, after).contains(text(clock, R.id.main_label)));
            }
        } finally {
            // The original zone is restored so that later tests run in it even when an assertion
            // fails.
            TimeZone.setDefault(zone);
        }
    }
}
