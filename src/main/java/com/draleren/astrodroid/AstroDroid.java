/*
 * Wraps native astronomy routines from the "astrodroid" library, turning each Date into a Julian
 * Day through CAADate first. getMoonPhaseDate rounds a lunation index from the fractional year,
 * steps it back until that phase falls at or before the given date, then adds phaseFraction to the
 * index and converts the UTC result back to a Date.
 */
package com.draleren.astrodroid;

import java.util.Date;

public class AstroDroid {

    static {
        System.loadLibrary("astrodroid");
    }

    private static native double lunarPhaseAngle(double jde);

    private static native double lunarPositionAngle(double jde);

    public static double getLunarPhaseAngle(Date date) {
        return lunarPhaseAngle(CAADate.toJulianDay(date));
    }

    public static double getLunarPositionAngle(Date date) {
        return lunarPositionAngle(CAADate.toJulianDay(date));
    }

    public static Date getMoonPhaseDate(double phaseFraction, Date date) {

        double jde = CAADate.toJulianDay(date);
        double k = Math.round(CAAMoonPhases.K(CAADate.toFractionalYear(date)));

        double truePhase = CAAMoonPhases.TruePhase(k);
        double tt = CAADynamicalTime.TT2UTC(truePhase);

        // Step back one lunation at a time until the phase instant is no later than the given
        // date, so the result counts from the last phase not after it.
        while (tt > jde) {
            k--;
            truePhase = CAAMoonPhases.TruePhase(k);
            tt = CAADynamicalTime.TT2UTC(truePhase);
        }

        // phaseFraction is added to k directly.
        truePhase = CAAMoonPhases.TruePhase(k + phaseFraction);
        tt = CAADynamicalTime.TT2UTC(truePhase);
        return CAADate.toDate(tt);
    }
}
