// Stand-in for Google Play services maps: makes CameraUpdates (web Mercator, 256 dp world width at zoom 0).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {
    /**
     * A fixed ceiling, whereas the library's maximum zoom varies with map type and location.
     */
    private static final float MAX_ZOOM = 21f;
    private static final double WORLD_DP = 256.0;

    private CameraUpdateFactory() {
    }

    public static CameraUpdate newCameraPosition(final CameraPosition position) {
        return new CameraUpdate(map -> position);
    }

    public static CameraUpdate newLatLngZoom(final LatLng latLng, final float zoom) {
        return new CameraUpdate(map -> {
            CameraPosition current = map.getCameraPosition();
            return new CameraPosition(latLng, zoom, current.tilt, current.bearing);
        });
    }

    public static CameraUpdate zoomTo(final float zoom) {
        return new CameraUpdate(map -> {
            CameraPosition current = map.getCameraPosition();
            return new CameraPosition(current.target, zoom, current.tilt, current.bearing);
        });
    }

    /**
     * Centres the bounds and takes the largest zoom at which they fit in the map, less its padding
     * and the given padding on each side. Like the library, it needs a map that has been laid out.
     */
    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int padding) {
        return new CameraUpdate(map -> {
            if (!map.isLaidOut()) {
                throw new IllegalStateException("Map size can't be 0. The map view has not been laid out yet.");
            }
            float density = map.density();
            double width = Math.max(1, map.width() - 2 * padding) / density;
            double height = Math.max(1, map.height() - 2 * padding) / density;
            double south = mercatorY(bounds.southwest.latitude);
            double north = mercatorY(bounds.northeast.latitude);
            double lngFraction = (bounds.northeast.longitude - bounds.southwest.longitude) / 360.0;
            double latFraction = (north - south) / (2 * Math.PI);
            double zoom = MAX_ZOOM;
            if (lngFraction > 0) {
                zoom = Math.min(zoom, log2(width / (WORLD_DP * lngFraction)));
            }
            if (latFraction > 0) {
                zoom = Math.min(zoom, log2(height / (WORLD_DP * latFraction)));
            }
            LatLng center = new LatLng(
                    Math.toDegrees(Math.atan(Math.sinh((south + north) / 2))),
                    (bounds.southwest.longitude + bounds.northeast.longitude) / 2);
            CameraPosition current = map.getCameraPosition();
            // Keeps the current tilt and bearing, whereas the library's bounds update always sets
            // both to 0.
            return new CameraPosition(center, (float) Math.max(0, zoom), current.tilt, current.bearing);
        });
    }

    private static double mercatorY(double latitude) {
        double radians = Math.toRadians(Math.max(-85.05112878, Math.min(85.05112878, latitude)));
        return Math.log(Math.tan(Math.PI / 4 + radians / 2));
    }

    private static double log2(double value) {
        return Math.log(value) / Math.log(2);
    }
}
