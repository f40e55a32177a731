// STAND-IN for Google Maps, a renderer backed by Google Play services that this machine lacks (see README).
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Google Maps (a renderer backed by Google Play services): a plain view holding one
 * GoogleMap. It paints a flat background and each marker's icon at its point (a filled circle when
 * it has none). A tap on a marker goes to the marker click listener; pressing a draggable marker
 * and moving drags it, with the drag listener told; pressing elsewhere and moving pans the camera.
 * No tiles, gestures for zoom, or zoom controls. The lifecycle calls do nothing.
 */
public class MapView extends View {

    private static final int BACKGROUND = 0xFFE5E3DF;
    private static final int DEFAULT_MARKER = 0xFFE53935;

    private final GoogleMap map = new GoogleMap(this);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int touchSlop;
    private final float defaultMarkerRadius;

    // The press in progress: where it began, the camera then, the marker under it and the
    // marker's anchor point relative to the finger.
    private float downX, downY, offsetX, offsetY;
    private Projection downProjection;
    private Marker pressed;
    private boolean moved, dragging;

    public MapView(Context context) {
        super(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        defaultMarkerRadius = 10 * context.getResources().getDisplayMetrics().density;
        paint.setColor(DEFAULT_MARKER);
    }

    /** Hands over the map from the main looper, as Google Maps does. */
    public void getMapAsync(final OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(map);
            }
        });
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    public void onLowMemory() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(BACKGROUND);
        Projection projection = map.getProjection();
        for (Map.Entry<Marker, MarkerOptions> e : map.markers.entrySet()) {
            RectF r = bounds(projection, e.getKey(), e.getValue());
            if (e.getValue().getIcon() != null) {
                canvas.drawBitmap(e.getValue().getIcon().getBitmap(), null, r, paint);
            } else {
                canvas.drawOval(r, paint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = x;
                downY = y;
                moved = false;
                dragging = false;
                downProjection = map.getProjection();
                pressed = markerAt(downProjection, x, y);
                if (pressed != null) {
                    Point p = downProjection.toScreenLocation(pressed.getPosition());
                    offsetX = p.x - x;
                    offsetY = p.y - y;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (downProjection == null) {
                    break;
                }
                if (!moved && Math.hypot(x - downX, y - downY) < touchSlop) {
                    break;
                }
                moved = true;
                // Dragging starts as soon as the press moves past the touch slop, whereas Google
                // Maps starts a marker drag only after a long press.
                if (pressed != null && pressed.isDraggable()) {
                    if (!dragging) {
                        dragging = true;
                        if (map.onMarkerDragListener != null) {
                            map.onMarkerDragListener.onMarkerDragStart(pressed);
                        }
                    }
                    pressed.setPosition(downProjection.fromScreenLocation(
                            new Point(Math.round(x + offsetX), Math.round(y + offsetY))));
                    if (map.onMarkerDragListener != null) {
                        map.onMarkerDragListener.onMarkerDrag(pressed);
                    }
                    invalidate();
                } else {
                    map.moveCamera(CameraUpdateFactory.newLatLng(downProjection.fromScreenLocation(
                            new Point(Math.round(getWidth() / 2f - (x - downX)),
                                    Math.round(getHeight() / 2f - (y - downY))))));
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    if (map.onMarkerDragListener != null) {
                        map.onMarkerDragListener.onMarkerDragEnd(pressed);
                    }
                } else if (event.getActionMasked() == MotionEvent.ACTION_UP && !moved
                        && pressed != null && map.onMarkerClickListener != null) {
                    // The listener's return value is ignored, whereas Google Maps, on false, also
                    // centres the camera on the marker and opens its info window.
                    map.onMarkerClickListener.onMarkerClick(pressed);
                }
                pressed = null;
                downProjection = null;
                dragging = false;
                break;
        }
        return true;
    }

    /** The topmost marker whose icon covers the point, or null. */
    private Marker markerAt(Projection projection, float x, float y) {
        List<Map.Entry<Marker, MarkerOptions>> entries =
                new ArrayList<Map.Entry<Marker, MarkerOptions>>(map.markers.entrySet());
        for (int i = entries.size() - 1; i >= 0; i--) {
            if (bounds(projection, entries.get(i).getKey(), entries.get(i).getValue()).contains(x, y)) {
                return entries.get(i).getKey();
            }
        }
        return null;
    }

    /** Where the marker's icon lies on screen, placed by its anchor. */
    private RectF bounds(Projection projection, Marker marker, MarkerOptions options) {
        Point p = projection.toScreenLocation(marker.getPosition());
        float w = options.getIcon() != null ? options.getIcon().getBitmap().getWidth() : 2 * defaultMarkerRadius;
        float h = options.getIcon() != null ? options.getIcon().getBitmap().getHeight() : 2 * defaultMarkerRadius;
        float left = p.x - options.getAnchorU() * w;
        float top = p.y - options.getAnchorV() * h;
        return new RectF(left, top, left + w, top + h);
    }
}
