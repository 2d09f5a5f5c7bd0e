package com.v3d.equalcore.internal.kpi.filter.lambert;

/**
 * LambertProjection
 * <p/>
 * Projects geographic coordinates on a conic conformal projection with two standard parallels,
 * after one correction step of the latitude, longitude and height.
 */
class LambertProjection {

    /**
     * Semi major axis of the source geocentric system
     */
    private static double semiMajorAxis; // a

    /**
     * Semi minor axis of the source geocentric system
     */
    private static double semiMinorAxis; // b

    /**
     * Semi major axis of the source ellipsoid projection system
     */
    private static double ellipsoidSemiMajorAxis; // a1

    /**
     * Semi minor axis of the source ellipsoid projection system
     */
    private static double ellipsoidSemiMinorAxis; // b1

    /**
     * First reference parallel
     */
    private static double standardParallel1; // phi1

    /**
     * Second reference parallel
     */
    private static double standardParallel2; // phi2

    /**
     * False northing
     */
    private static double falseNorthing; // X0

    /**
     * False easting
     */
    private static double falseEasting; // Y0

    /**
     * Latitude original parallel
     */
    private static double originLatitude; // phi0

    /**
     * Longitude original parallel
     */
    private static double originLongitude; // lambda0

    /**
     * Projection constants
     */
    private static double translationX;
    /**
     * All state is static and overwritten by project on every call, so the helpers below only hold
     * for the values of the latest call and calls must not overlap.
     */
    private static double translationY;
    private static double translationZ;
    private static double scaleFactor;
    private static double rotation;

    /**
     * User latitude and longitude
     */
    private static double latitude, longitude, height;

    /**
     * Compute the grand normal at latitude
     *
     * @return N
     */
    private static double primeVerticalRadius() {
        // N = a / sqrt(1 - e² sin²φ), with latitude in radians.
        return semiMajorAxis / Math.sqrt(1 - eccentricitySquared() * Math.pow(Math.sin(latitude), 2));
    }

    /**
     * Compute the meridian radius at latitude
     *
     * @return Ma
     */
    private static double meridianRadius() {
        // M = a(1 - e²) / (1 - e² sin²φ)^(3/2), with latitude in radians.
        return semiMajorAxis * (1 - eccentricitySquared()) / Math.sqrt(Math.pow((1 - eccentricitySquared() * Math.pow(Math.sin(latitude), 2)), 3));
    }

    /**
     * Iterates the correction and update latitude and longitude
     */
    public static void iterateCorrection() {

        // A single correction step is applied to the fields in place; the three deltas are
        // computed from the uncorrected latitude and longitude before any field is updated.
        double deltaLatitude = ((-1) * Math.sin(latitude) * Math.cos(longitude) * translationX
                - (Math.sin(latitude) * Math.sin(longitude) * translationY)
                + (Math.cos(latitude) * translationZ)
                + (primeVerticalRadius() * eccentricitySquared() * Math.sin(latitude) * Math.cos(latitude)) / semiMajorAxis * scaleFactor
                + (meridianRadius() * (semiMajorAxis / semiMinorAxis)
                + (primeVerticalRadius() * (semiMinorAxis / semiMajorAxis))) * rotation * Math.sin(latitude) * (Math.cos(latitude)))
                / meridianRadius();

        double deltaLongitude = ((-1) * Math.sin(longitude) * translationX
                + (Math.cos(longitude) * translationY))
                / (primeVerticalRadius() * Math.cos(latitude));

        double deltaHeight = (Math.cos(latitude) * Math.cos(longitude) * translationX
                + (Math.cos(latitude) * Math.sin(longitude) * translationY)
                + (Math.sin(latitude) * translationZ)
                - (semiMajorAxis / primeVerticalRadius()) * scaleFactor
                + (semiMinorAxis / semiMajorAxis) * rotation * primeVerticalRadius() * Math.pow(Math.sin(latitude), 2));

        // The deltas are passed through Math.toDegrees before being subtracted from fields that
        // hold radians.
        latitude -= Math.toDegrees(deltaLatitude);
        longitude -= Math.toDegrees(deltaLongitude);
        height -= deltaHeight;
    }

    /**
     * Computes the eccentricity according to the semi major and minor axis
     *
     * @return Earth eccentricity
     */
    private static double eccentricity() {
        // The eccentricity comes from the projection ellipsoid axes, while the radii above use
        // semiMajorAxis.
        return Math.sqrt(eccentricitySquared());
    }

    /**
     * Computes the eccentricity squared according to the semi major and minor axis
     *
     * @return Eccentricity squared
     */
    private static double eccentricitySquared() {

        // e² = 2f - f², with f = 1 / inverseFlattening. For a1 = 6378249.2 and b1 = 6356515, f ≈
        // 1/293.466 and e² ≈ 0.00680.
        double ft;
        double ftm1;
        ft = 1 / inverseFlattening();
        ftm1 = 1 / inverseFlattening();
        return ((2 * ft) - Math.pow(ftm1, 2));
    }

    /**
     * Tangente latitude
     *
     * @param latitude Latitude to determine the tangente of
     * @param e        Eccentricity
     * @return The tangent latitude
     */
    private static double computeT(double latitude, double e) {
        // t = tan(π/4 - φ/2) / ((1 - e sinφ)/(1 + e sinφ))^(e/2), with φ in radians.
        double esin = e * Math.sin(latitude);
        return Math.tan(Math.PI / 4 - latitude * 0.5) / Math.pow(((1 - esin) / (1 + esin)), e * 0.5);
    }

    /**
     * Computes the m term of a parallel
     *
     * @param latitude             Latitude
     * @param eccentricitySquared Eccentricity squared
     * @return The m term of the parallel
     */
    private static double computeM(double latitude, double eccentricitySquared) {
        // m = cosφ / sqrt(1 - e² sin²φ).
        double esin = eccentricitySquared * Math.pow(Math.sin(latitude), 2);
        return Math.cos(latitude) / Math.pow((1 - esin), 0.5);
    }

    /**
     * Inverse of the flattening, defined from source ellipsoidal radii
     *
     * @return Inverse flattening of the ellipsoid
     */
    private static double inverseFlattening() {
        // For the axes set in project: 6378249.2 / 21734.2 ≈ 293.466.
        return ellipsoidSemiMajorAxis / (ellipsoidSemiMajorAxis - ellipsoidSemiMinorAxis);
    }

    /**
     * Exponent of the cone
     *
     * @return Exponent of the cone
     */
    private static double coneExponent() {

        double m1 = computeM(standardParallel1, eccentricitySquared());
        double m2 = computeM(standardParallel2, eccentricitySquared());
        double t1 = computeT(standardParallel1, eccentricity());
        double t2 = computeT(standardParallel2, eccentricity());
        double d1, d2;
        // n = (ln m1 - ln m2) / (ln t1 - ln t2). Equal standard parallels would give 0/0, which is
        // NaN.
        d1 = (Math.log(m1) - Math.log(m2));
        d2 = (Math.log(t1) - Math.log(t2));
        return (d1 / d2);
    }

    /**
     * Computation of the scale factor between two parallels
     *
     * @return The scale factor between two parallels
     */
    private static double computeScaleConstant() {

        double m1 = computeM(standardParallel1, eccentricitySquared());
        double t1 = computeT(standardParallel1, eccentricity());
        // F = m1 / (n · t1^n), computed from the first standard parallel.
        return (m1 / (coneExponent() * Math.pow(t1, coneExponent())));
    }

    /**
     * Computes the radius of the projected parallel at a latitude
     *
     * @param latitude Current latitude
     * @return Radius of the projected parallel at the latitude
     */
    private static double computeRho(double latitude) {

        double t = computeT(latitude, eccentricity());

        // ρ = a1 · F · t^n. It is recomputed on every call, with no caching.
        return (ellipsoidSemiMajorAxis * computeScaleConstant() * Math.pow(t, coneExponent()));
    }

    /**
     * Compute the shift of the longitude
     *
     * @return Longitude shift of the longitude
     */
    private static double computeTheta() {
        // Both longitudes are in radians at this point, so θ is in radians.
        return coneExponent() * (longitude - originLongitude);
    }

    /**
     * Easting computed from ellipsoide
     *
     * @return Easting computed from ellipsoide
     */
    private static double computeEasting() {
        // ρ is computed at originLatitude and at the corrected latitude. The result is stored
        // first in the output.
        return falseEasting + computeRho(originLatitude) - (computeRho(latitude) * Math.cos(computeTheta()));
    }

    /**
     * Northing computed from ellipsoid
     *
     * @return Northing computed from ellipsoid
     */
    private static double computeNorthing() {
        // This uses the corrected latitude and longitude, so iterateCorrection must run first.
        return falseNorthing + computeRho(latitude) * Math.sin(computeTheta());
    }

    /**
     * Project the Spherical coordinate to Lambert metrics coordinate
     *
     * @param lat Latitude in degrees
     * @param lng Longitude in degrees
     * @param alt Altitude in meters
     * @return The easting, the northing and the corrected height
     */
    public static double[] project(double lat, double lng, double alt) {

        // The output order is easting, northing, corrected height, and the length is always 3.
        double[] buffer = new double[3];

        // Source geocentric system model
        semiMajorAxis = 6378137.0;  // a = 6378137.0; in meters
        semiMinorAxis = 6356675.231414; // b = 6356675.231414; in meters

        // Projection ellipsoid and parallels
        ellipsoidSemiMajorAxis = 6378249.2; // a1 = 6378249.2; in meters
        ellipsoidSemiMinorAxis = 6356515; // b1 = 6356515; in meters
        standardParallel1 = Math.toRadians(45.89892); // phi1, in degrees
        standardParallel2 = Math.toRadians(47.69601); // phi2, in degrees
        falseNorthing = 600000; // X0 = falseNorthing
        falseEasting = 2200000; // Y0 = falseEasting
        // 46.8 degrees is 46°48' (0.8 × 60 = 48).
        originLatitude = Math.toRadians(46.800000000000000); // phi0 = 46°48'
        originLongitude = Math.toRadians(2.33723); // lambda0, in degrees

        // Correction constants
        translationX = Math.toRadians(-168);
        translationY = Math.toRadians(-60);
        translationZ = Math.toRadians(320);
        scaleFactor = Math.toRadians(-112.14);
        rotation = Math.toRadians(-5.4750714E-5);

        // The input is in degrees and is converted here; every helper expects radians.
        latitude = Math.toRadians(lat);
        longitude = Math.toRadians(lng);
        height = alt;

        // The constants and the user position must be set before the correction runs, and the
        // correction must run before the projection, which reads the corrected fields.
        iterateCorrection();

        buffer[0] = computeEasting();
        buffer[1] = computeNorthing();
        // The height is changed only by the correction step.
        buffer[2] = height;

        return buffer;
    }
}
