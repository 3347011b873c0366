/*
 * Stand-in for the astrodroid native library (JNI methods of com.draleren.astrodroid: CAADate,
 * CAAMoonPhases, CAADynamicalTime, AstroDroid). Computed from the formulas in J. Meeus,
 * "Astronomical Algorithms" (2nd ed.): Julian Day (ch. 7), Delta T (polynomials of Espenak and
 * Meeus), phases of the Moon (ch. 49), Moon and Sun positions (ch. 47 main terms, ch. 25) and the
 * illuminated limb (ch. 48).
 */
#include <jni.h>
#include <math.h>

#define RAD (M_PI / 180.0)

static double norm360(double a)
{
    a = fmod(a, 360.0);
    return a < 0 ? a + 360.0 : a;
}

static double julian_day(long year, long month, double day)
{
    int gregorian = year > 1582 || (year == 1582 && (month > 10 || (month == 10 && day >= 15)));
    if (month <= 2) {
        year--;
        month += 12;
    }
    double b = 0;
    if (gregorian) {
        double a = floor(year / 100.0);
        b = 2 - a + floor(a / 4);
    }
    return floor(365.25 * (year + 4716)) + floor(30.6001 * (month + 1)) + day + b - 1524.5;
}

static double julian_full(long year, long month, double day, double hour, double minute, double second)
{
    return julian_day(year, month, day + hour / 24.0 + minute / 1440.0 + second / 86400.0);
}

JNIEXPORT jdouble JNICALL Java_com_draleren_astrodroid_CAADate_julian(JNIEnv *env, jclass cls,
        jlong year, jlong month, jdouble day, jdouble hour, jdouble minute, jdouble second)
{
    return julian_full(year, month, day, hour, minute, second);
}

JNIEXPORT jdoubleArray JNICALL Java_com_draleren_astrodroid_CAADate_get(JNIEnv *env, jclass cls, jdouble jd)
{
    double z = floor(jd + 0.5);
    double f = jd + 0.5 - z;
    double a = z;
    if (z >= 2299161) {
        double alpha = floor((z - 1867216.25) / 36524.25);
        a = z + 1 + alpha - floor(alpha / 4);
    }
    double b = a + 1524;
    double c = floor((b - 122.1) / 365.25);
    double d = floor(365.25 * c);
    double e = floor((b - d) / 30.6001);
    double month = e < 14 ? e - 1 : e - 13;
    double year = month > 2 ? c - 4716 : c - 4715;
    double hours = f * 24;
    double hour = floor(hours);
    double minutes = (hours - hour) * 60;
    double minute = floor(minutes);
    double v[6] = { year, month, b - d - floor(30.6001 * e), hour, minute, (minutes - minute) * 60 };
    jdoubleArray result = (*env)->NewDoubleArray(env, 6);
    (*env)->SetDoubleArrayRegion(env, result, 0, 6, v);
    return result;
}

JNIEXPORT jdouble JNICALL Java_com_draleren_astrodroid_CAADate_fractionalYear(JNIEnv *env, jclass cls,
        jlong year, jlong month, jdouble day, jdouble hour, jdouble minute, jdouble second)
{
    double start = julian_day(year, 1, 1);
    double days = julian_day(year + 1, 1, 1) - start;
    return year + (julian_full(year, month, day, hour, minute, second) - start) / days;
}

JNIEXPORT jdouble JNICALL Java_com_draleren_astrodroid_CAAMoonPhases_K(JNIEnv *env, jclass cls, jdouble year)
{
    return (year - 2000) * 12.3685;
}

/* Periodic terms of ch. 49: coefficient, power of E, multiples of M, M', F, Omega. */
typedef struct { double c; int e, m, mp, f, om; } term;

static const term new_moon[] = {
    {-0.40720, 0, 0, 1, 0, 0}, {0.17241, 1, 1, 0, 0, 0}, {0.01608, 0, 0, 2, 0, 0},
    {0.01039, 0, 0, 0, 2, 0}, {0.00739, 1, -1, 1, 0, 0}, {-0.00514, 1, 1, 1, 0, 0},
    {0.00208, 2, 2, 0, 0, 0}, {-0.00111, 0, 0, 1, -2, 0}, {-0.00057, 0, 0, 1, 2, 0},
    {0.00056, 1, 1, 2, 0, 0}, {-0.00042, 0, 0, 3, 0, 0}, {0.00042, 1, 1, 0, 2, 0},
    {0.00038, 1, 1, 0, -2, 0}, {-0.00024, 1, -1, 2, 0, 0}, {-0.00017, 0, 0, 0, 0, 1},
    {-0.00007, 0, 2, 1, 0, 0}, {0.00004, 0, 0, 2, -2, 0}, {0.00004, 0, 3, 0, 0, 0},
    {0.00003, 0, 1, 1, -2, 0}, {0.00003, 0, 0, 2, 2, 0}, {-0.00003, 0, 1, 1, 2, 0},
    {0.00003, 0, -1, 1, 2, 0}, {-0.00002, 0, -1, 1, -2, 0}, {-0.00002, 0, 1, 3, 0, 0},
    {0.00002, 0, 0, 4, 0, 0}, {0}
};

static const term full_moon[] = {
    {-0.40614, 0, 0, 1, 0, 0}, {0.17302, 1, 1, 0, 0, 0}, {0.01614, 0, 0, 2, 0, 0},
    {0.01043, 0, 0, 0, 2, 0}, {0.00734, 1, -1, 1, 0, 0}, {-0.00515, 1, 1, 1, 0, 0},
    {0.00209, 2, 2, 0, 0, 0}, {-0.00111, 0, 0, 1, -2, 0}, {-0.00057, 0, 0, 1, 2, 0},
    {0.00056, 1, 1, 2, 0, 0}, {-0.00042, 0, 0, 3, 0, 0}, {0.00042, 1, 1, 0, 2, 0},
    {0.00038, 1, 1, 0, -2, 0}, {-0.00024, 1, -1, 2, 0, 0}, {-0.00017, 0, 0, 0, 0, 1},
    {-0.00007, 0, 2, 1, 0, 0}, {0.00004, 0, 0, 2, -2, 0}, {0.00004, 0, 3, 0, 0, 0},
    {0.00003, 0, 1, 1, -2, 0}, {0.00003, 0, 0, 2, 2, 0}, {-0.00003, 0, 1, 1, 2, 0},
    {0.00003, 0, -1, 1, 2, 0}, {-0.00002, 0, -1, 1, -2, 0}, {-0.00002, 0, 1, 3, 0, 0},
    {0.00002, 0, 0, 4, 0, 0}, {0}
};

static const term quarter[] = {
    {-0.62801, 0, 0, 1, 0, 0}, {0.17172, 1, 1, 0, 0, 0}, {-0.01183, 1, 1, 1, 0, 0},
    {0.00862, 0, 0, 2, 0, 0}, {0.00804, 0, 0, 0, 2, 0}, {0.00454, 1, -1, 1, 0, 0},
    {0.00204, 2, 2, 0, 0, 0}, {-0.00180, 0, 0, 1, -2, 0}, {-0.00070, 0, 0, 1, 2, 0},
    {-0.00040, 0, 0, 3, 0, 0}, {-0.00034, 1, -1, 2, 0, 0}, {0.00032, 1, 1, 0, 2, 0},
    {0.00032, 1, 1, 0, -2, 0}, {-0.00028, 2, 2, 1, 0, 0}, {0.00027, 1, 1, 2, 0, 0},
    {-0.00017, 0, 0, 0, 0, 1}, {-0.00005, 0, -1, 1, -2, 0}, {0.00004, 0, 0, 2, 2, 0},
    {-0.00004, 0, 1, 1, 2, 0}, {0.00004, 0, -2, 1, 0, 0}, {0.00003, 0, 1, 1, -2, 0},
    {0.00003, 0, 3, 0, 0, 0}, {0.00002, 0, 0, 2, -2, 0}, {0.00002, 0, -1, 1, 2, 0},
    {-0.00002, 0, 1, 3, 0, 0}, {0}
};

/* Planetary arguments A1..A14: constant, rate per lunation, coefficient in days. */
static const double planetary[14][3] = {
    {299.77, 0.107408, 0.000325}, {251.88, 0.016321, 0.000165}, {251.83, 26.651886, 0.000164},
    {349.42, 36.412478, 0.000126}, {84.66, 18.206239, 0.000110}, {141.74, 53.303771, 0.000062},
    {207.14, 2.453732, 0.000060}, {154.84, 7.306860, 0.000056}, {34.52, 27.261239, 0.000047},
    {207.19, 0.121824, 0.000042}, {291.34, 1.844379, 0.000040}, {161.72, 24.198154, 0.000037},
    {239.56, 25.513099, 0.000035}, {331.55, 3.592518, 0.000023}
};

/* k: lunation number from the new moon of 2000 January 6; its fraction .0, .25, .5 or .75 picks
   new moon, first quarter, full moon or last quarter. Returns the JDE (TT). */
JNIEXPORT jdouble JNICALL Java_com_draleren_astrodroid_CAAMoonPhases_TruePhase(JNIEnv *env, jclass cls, jdouble k)
{
    double t = k / 1236.85, t2 = t * t, t3 = t2 * t, t4 = t3 * t;
    double jde = 2451550.09766 + 29.530588861 * k + 0.00015437 * t2 - 0.000000150 * t3 + 0.00000000073 * t4;
    double e = 1 - 0.002516 * t - 0.0000074 * t2;
    double m = (2.5534 + 29.10535670 * k - 0.0000014 * t2 - 0.00000011 * t3) * RAD;
    double mp = (201.5643 + 385.81693528 * k + 0.0107582 * t2 + 0.00001238 * t3 - 0.000000058 * t4) * RAD;
    double f = (160.7108 + 390.67050284 * k - 0.0016118 * t2 - 0.00000227 * t3 + 0.000000011 * t4) * RAD;
    double om = (124.7746 - 1.56375588 * k + 0.0020672 * t2 + 0.00000215 * t3) * RAD;

    int phase = (int) floor((k - floor(k)) * 4 + 0.5) % 4;
    const term *terms = phase == 0 ? new_moon : phase == 2 ? full_moon : quarter;
    for (const term *p = terms; p->c != 0; p++) {
        jde += p->c * pow(e, p->e) * sin(p->m * m + p->mp * mp + p->f * f + p->om * om);
    }
    if (phase == 1 || phase == 3) {
        double w = 0.00306 - 0.00038 * e * cos(m) + 0.00026 * cos(mp) - 0.00002 * cos(mp - m)
                + 0.00002 * cos(mp + m) + 0.00002 * cos(2 * f);
        jde += phase == 1 ? w : -w;
    }
    for (int i = 0; i < 14; i++) {
        double a = planetary[i][0] + planetary[i][1] * k - (i == 0 ? 0.009173 * t2 : 0);
        jde += planetary[i][2] * sin(a * RAD);
    }
    return jde;
}

/* Delta T = TT - UT in seconds (Espenak and Meeus polynomials) for a decimal year. */
static double delta_t(double y)
{
    double t, u;
    if (y < -500 || y >= 2150) {
        u = (y - 1820) / 100;
        return -20 + 32 * u * u;
    }
    if (y < 500) {
        u = y / 100;
        return 10583.6 + u * (-1014.41 + u * (33.78311 + u * (-5.952053 + u * (-0.1798452
                + u * (0.022174192 + u * 0.0090316521)))));
    }
    if (y < 1600) {
        u = (y - 1000) / 100;
        return 1574.2 + u * (-556.01 + u * (71.23472 + u * (0.319781 + u * (-0.8503463
                + u * (-0.005050998 + u * 0.0083572073)))));
    }
    if (y < 1700) {
        t = y - 1600;
        return 120 - 0.9808 * t - 0.01532 * t * t + t * t * t / 7129;
    }
    if (y < 1800) {
        t = y - 1700;
        return 8.83 + t * (0.1603 + t * (-0.0059285 + t * (0.00013336 - t / 1174000)));
    }
    if (y < 1860) {
        t = y - 1800;
        return 13.72 + t * (-0.332447 + t * (0.0068612 + t * (0.0041116 + t * (-0.00037436
                + t * (0.0000121272 + t * (-0.0000001699 + t * 0.000000000875))))));
    }
    if (y < 1900) {
        t = y - 1860;
        return 7.62 + t * (0.5737 + t * (-0.251754 + t * (0.01680668 + t * (-0.0004473624 + t / 233174))));
    }
    if (y < 1920) {
        t = y - 1900;
        return -2.79 + t * (1.494119 + t * (-0.0598939 + t * (0.0061966 - t * 0.000197)));
    }
    if (y < 1941) {
        t = y - 1920;
        return 21.20 + t * (0.84493 + t * (-0.076100 + t * 0.0020936));
    }
    if (y < 1961) {
        t = y - 1950;
        return 29.07 + 0.407 * t - t * t / 233 + t * t * t / 2547;
    }
    if (y < 1986) {
        t = y - 1975;
        return 45.45 + 1.067 * t - t * t / 260 - t * t * t / 718;
    }
    if (y < 2005) {
        t = y - 2000;
        return 63.86 + t * (0.3345 + t * (-0.060374 + t * (0.0017275 + t * (0.000651814 + t * 0.00002373599))));
    }
    if (y < 2050) {
        t = y - 2000;
        return 62.92 + 0.32217 * t + 0.005589 * t * t;
    }
    u = (y - 1820) / 100;
    return -20 + 32 * u * u - 0.5628 * (2150 - y);
}

JNIEXPORT jdouble JNICALL Java_com_draleren_astrodroid_CAADynamicalTime_TT2UTC(JNIEnv *env, jclass cls, jdouble tt)
{
    return tt - delta_t(2000 + (tt - 2451545.0) / 365.25) / 86400.0;
}

/* Mean elongation D, Sun's anomaly M, Moon's anomaly M' and argument of latitude F (degrees). */
static void moon_arguments(double jd, double *t, double *d, double *m, double *mp, double *f)
{
    double c = (jd - 2451545.0) / 36525, c2 = c * c, c3 = c2 * c, c4 = c3 * c;
    *t = c;
    *d = norm360(297.8501921 + 445267.1114034 * c - 0.0018819 * c2 + c3 / 545868 - c4 / 113065000);
    *m = norm360(357.5291092 + 35999.0502909 * c - 0.0001536 * c2 + c3 / 24490000);
    *mp = norm360(134.9633964 + 477198.8675055 * c + 0.0087414 * c2 + c3 / 69699 - c4 / 14712000);
    *f = norm360(93.2720950 + 483202.0175233 * c - 0.0036539 * c2 - c3 / 3526000 + c4 / 863310000);
}

/* Phase angle i (0 at full moon, 180 at new moon), Meeus 48.4. */
JNIEXPORT jdouble JNICALL Java_com_draleren_astrodroid_AstroDroid_lunarPhaseAngle(JNIEnv *env, jclass cls, jdouble jd)
{
    double t, d, m, mp, f;
    moon_arguments(jd, &t, &d, &m, &mp, &f);
    double i = norm360(180 - d - 6.289 * sin(mp * RAD) + 2.100 * sin(m * RAD) - 1.274 * sin((2 * d - mp) * RAD)
            - 0.658 * sin(2 * d * RAD) - 0.214 * sin(2 * mp * RAD) - 0.110 * sin(d * RAD));
    return i > 180 ? 360 - i : i;
}

static void equatorial(double lambda, double beta, double eps, double *ra, double *dec)
{
    *ra = atan2(sin(lambda) * cos(eps) - tan(beta) * sin(eps), cos(lambda));
    *dec = asin(sin(beta) * cos(eps) + cos(beta) * sin(eps) * sin(lambda));
}

/* Position angle of the Moon's bright limb, from north through east (Meeus 48.5). */
JNIEXPORT jdouble JNICALL Java_com_draleren_astrodroid_AstroDroid_lunarPositionAngle(JNIEnv *env, jclass cls, jdouble jd)
{
    double t, d, m, mp, f;
    moon_arguments(jd, &t, &d, &m, &mp, &f);
    d *= RAD;
    m *= RAD;
    mp *= RAD;
    f *= RAD;
    double lp = 218.3164477 + 481267.88123421 * t - 0.0015786 * t * t;
    double moon_lambda = lp + 6.289 * sin(mp) + 1.274 * sin(2 * d - mp) + 0.658 * sin(2 * d)
            + 0.214 * sin(2 * mp) - 0.186 * sin(m) - 0.114 * sin(2 * f);
    double moon_beta = 5.128 * sin(f) + 0.281 * sin(mp + f) + 0.278 * sin(mp - f) + 0.173 * sin(2 * d - f);

    double l0 = 280.46646 + 36000.76983 * t + 0.0003032 * t * t;
    double c = (1.914602 - 0.004817 * t - 0.000014 * t * t) * sin(m) + (0.019993 - 0.000101 * t) * sin(2 * m)
            + 0.000289 * sin(3 * m);
    double omega = (125.04 - 1934.136 * t) * RAD;
    double sun_lambda = l0 + c - 0.00569 - 0.00478 * sin(omega);
    double eps = (23.439291 - 0.0130042 * t) * RAD;

    double ra, dec, ra0, dec0;
    equatorial(moon_lambda * RAD, moon_beta * RAD, eps, &ra, &dec);
    equatorial(sun_lambda * RAD, 0, eps, &ra0, &dec0);
    double chi = atan2(cos(dec0) * sin(ra0 - ra), sin(dec0) * cos(dec) - cos(dec0) * sin(dec) * cos(ra0 - ra));
    return norm360(chi / RAD);
}
