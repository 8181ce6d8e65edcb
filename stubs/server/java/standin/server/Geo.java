// Stand-in for the ride-hailing backend, used to run the app locally: distances on the sphere and the
// encoded polyline format that the app's MapGeometry.decodePolyline reads.
package standin.server;

import java.util.List;

final class Geo {
    private static final double EARTH_RADIUS = 6371000;

    private Geo() {}

    /** Great-circle distance in metres between two {lat, lng} points. */
    static double meters(double[] a, double[] b) {
        double dLat = Math.toRadians(b[0] - a[0]), dLng = Math.toRadians(b[1] - a[1]);
        double h = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(a[0])) * Math.cos(Math.toRadians(b[0])) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * EARTH_RADIUS * Math.asin(Math.sqrt(h));
    }

    static double length(List<double[]> path) {
        double total = 0;
        for (int i = 1; i < path.size(); i++) total += meters(path.get(i - 1), path.get(i));
        return total;
    }

    /** The point `distance` metres from `from` on the given bearing (degrees from north). */
    static double[] offset(double[] from, double distance, double bearing) {
        double d = distance / EARTH_RADIUS, b = Math.toRadians(bearing);
        double lat1 = Math.toRadians(from[0]), lng1 = Math.toRadians(from[1]);
        double lat2 = Math.asin(Math.sin(lat1) * Math.cos(d) + Math.cos(lat1) * Math.sin(d) * Math.cos(b));
        double lng2 = lng1 + Math.atan2(Math.sin(b) * Math.sin(d) * Math.cos(lat1), Math.cos(d) - Math.sin(lat1) * Math.sin(lat2));
        return new double[] {Math.toDegrees(lat2), Math.toDegrees(lng2)};
    }

    /**
     * Encodes the path as the app decodes it: each coordinate in units of 1e-5 degrees, as the
     * difference from the previous point, zig-zag signed, in 5-bit groups from the lowest (0x20 marks
     * that another group follows), each plus 63 as one character.
     */
    static String encode(List<double[]> path) {
        StringBuilder out = new StringBuilder();
        long lastLat = 0, lastLng = 0;
        for (double[] p : path) {
            long lat = Math.round(p[0] * 1e5), lng = Math.round(p[1] * 1e5);
            encode(lat - lastLat, out);
            encode(lng - lastLng, out);
            lastLat = lat;
            lastLng = lng;
        }
        return out.toString();
    }

    private static void encode(long delta, StringBuilder out) {
        long v = delta < 0 ? ~(delta << 1) : delta << 1;
        while (v >= 0x20) {
            out.append((char) ((0x20 | (v & 0x1f)) + 63));
            v >>= 5;
        }
        out.append((char) (v + 63));
    }
}
