package com.draleren.astrodroid;

/**
 * Results go to CAADate.toDate, which reads them as UTC Julian Days.
 */
public class CAADynamicalTime {

    /**
     * Converts a Terrestrial Time (TT) instant of time to a Coordinated Universal Time (UTC).
     *
     * @param tt Terrestrial Time.
     * @return Universal Time.
     */
    public static native double TT2UTC(double tt);
}
