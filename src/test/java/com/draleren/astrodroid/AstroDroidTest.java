package com.draleren.astrodroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Instant;
import java.util.Date;
import java.util.TimeZone;

/** Runs in the Robolectric sandbox, whose class loader holds the native library for the app. */
@RunWith(RobolectricTestRunner.class)
public class AstroDroidTest {

    private static final Date NEW_MOON = Date.from(Instant.parse("2024-01-11T11:57:00Z"));
    private static final Date FULL_MOON = Date.from(Instant.parse("2024-01-25T17:54:00Z"));

    @Test
    public void moonPhaseDateFindsThePublishedNewMoon() {
        Date found = AstroDroid.getMoonPhaseDate(0, Date.from(Instant.parse("2024-01-20T00:00:00Z")));
        assertEquals(NEW_MOON.getTime(), found.getTime(), 120_000);
    }

    @Test
    public void phaseAndPositionAnglesFollowTheLunation() {
        assertEquals(180, AstroDroid.getLunarPhaseAngle(NEW_MOON), 10);
        assertEquals(0, AstroDroid.getLunarPhaseAngle(FULL_MOON), 10);
        // Bright limb towards the west (about 270) while waxing, towards the east while waning.
        assertEquals(270, AstroDroid.getLunarPositionAngle(Date.from(Instant.parse("2024-01-18T03:53:00Z"))), 30);
        assertEquals(90, AstroDroid.getLunarPositionAngle(Date.from(Instant.parse("2024-02-02T23:18:00Z"))), 30);
    }

    @Test
    public void julianDayOfJ2000() {
        assertEquals(2451545.0, CAADate.julian(2000, 1, 1, 12, 0, 0), 1e-9);
        assertEquals(Instant.parse("2000-01-01T12:00:00Z"), CAADate.toDate(2451545.0).toInstant());
    }

    @Test
    public void moonPhaseDateDoesNotDependOnTheTimeZone() {
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        try {
            // Two hours after the new moon, whose wall time in New York is still before it.
            Date found = AstroDroid.getMoonPhaseDate(0, new Date(NEW_MOON.getTime() + 7_200_000));
            assertEquals(NEW_MOON.getTime(), found.getTime(), 120_000);
        } finally {
            TimeZone.setDefault(zone);
        }
    }
}
