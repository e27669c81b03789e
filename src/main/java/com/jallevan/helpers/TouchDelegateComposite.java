package com.jallevan.helpers;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.TouchDelegate;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A view holds a single TouchDelegate. This one is set on the parent and hands each touch to every
 * delegate added to it, so several children of one parent can have grown touch areas.
 */
public class TouchDelegateComposite extends TouchDelegate {

    /**
     * Pixels a child's touch area grows by on each side.
     */
    public static final int DIFF = 30;

    private final List<TouchDelegate> delegates = new ArrayList<TouchDelegate>();

    public TouchDelegateComposite(View view) {
        super(new Rect(), view);
    }

    public void addDelegate(TouchDelegate delegate) {
        delegates.add(delegate);
    }

    /**
     * The view's bounds in screen coordinates.
     */
    public static Rect locateView(View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        return new Rect(location[0], location[1], location[0] + view.getWidth(), location[1] + view.getHeight());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A delegate moves the event into its own view's coordinates, so each one is given the
        // position the parent received.
        float x = event.getX();
        float y = event.getY();
        boolean handled = false;
        for (TouchDelegate delegate : delegates) {
            event.setLocation(x, y);
            handled = delegate.onTouchEvent(event) || handled;
        }
        return handled;
    }
}
