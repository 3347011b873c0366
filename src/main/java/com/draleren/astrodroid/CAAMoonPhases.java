package com.draleren.astrodroid;

/**
 * Calculation of Moon Phases.
 */
public class CAAMoonPhases {

    /**
     * Find The Approximate Phase of The Moon
     */
    public static native double K(double year);

    /**
     * Find the True Phase of the Moon.
     */
    public static native double TruePhase(double k);

}
