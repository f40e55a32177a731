// STAND-IN for Google Maps, a renderer backed by Google Play services that this machine lacks (see README).
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

/**
 * Stand-in for Google Maps (a renderer backed by Google Play services): maps view pixels to LatLng
 * and back with Web Mercator, 256 pixel tiles at the camera's zoom, and the camera target at the
 * view's centre. Taken from the camera when asked for; later camera moves do not change it.
 */
public final class Projection {

    private final double worldSize;
    private final double centreX;
    private final double centreY;
    private final double halfWidth;
    private final double halfHeight;

    Projection(CameraPosition camera, int width, int height) {
        worldSize = 256.0 * Math.pow(2.0, camera.zoom);
        centreX = x(camera.target.longitude);
        centreY = y(camera.target.latitude);
        halfWidth = width / 2.0;
        halfHeight = height / 2.0;
    }

    public LatLng fromScreenLocation(Point point) {
        double x = centreX + point.x - halfWidth;
        double y = centreY + point.y - halfHeight;
        double latitude = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1.0 - 2.0 * y / worldSize))));
        return new LatLng(latitude, x / worldSize * 360.0 - 180.0);
    }

    public Point toScreenLocation(LatLng location) {
        return new Point((int) Math.round(x(location.longitude) - centreX + halfWidth),
                (int) Math.round(y(location.latitude) - centreY + halfHeight));
    }

    private double x(double longitude) {
        return (longitude + 180.0) / 360.0 * worldSize;
    }

    private double y(double latitude) {
        double sin = Math.max(-0.9999, Math.min(0.9999, Math.sin(Math.toRadians(latitude))));
        return (0.5 - Math.log((1.0 + sin) / (1.0 - sin)) / (4.0 * Math.PI)) * worldSize;
    }
}
