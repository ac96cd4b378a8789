/*
 * A frame around one image for a floating window. A drag moves the window by rewriting its
 * LayoutParams through FloatWindowManager. A tap opens the "help" view for the activity held in
 * SdkCache. Before initView the caller must pass in, through setParams, the same LayoutParams the
 * window was added with.
 */
package com.meltavio.sdk.library.widget;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.meltavio.sdk.library.utils.AppUtil;
import com.meltavio.sdk.library.utils.SdkCache;
import com.meltavio.sdk.library.view.other.OtherViewHandler;

/**
 * The floating ball: dragging moves its window, a click opens the SDK's help page.
 */
public class MoveView extends FrameLayout {
    /** 0 or 1 while the ball may show, any other value while it is hidden at an edge. */
    private static int showViewInitPositionAnimation = 0;
    /**
     * Public, so callers can reach the ImageView after initView has created it.
     */
    public ImageView move;
    /**
     * Read and changed on every drag, so it must be set before the first touch.
     */
    private WindowManager.LayoutParams params;

    public MoveView(Context context) {
        super(context);
    }

    public static int getShowViewInitPositionAnimation() {
        return showViewInitPositionAnimation;
    }

    public void setParams(WindowManager.LayoutParams params) {
        this.params = params;
    }

    /**
     * Each call adds another ImageView, so it should run once per instance.
     */
    public void initView() {
        move = new ImageView(getContext());
        // If the drawable is missing, getIdByName returns 0 and the image stays empty.
        move.setImageResource(AppUtil.getIdByName("hand_float_ball", "drawable", getContext().getPackageName(), getContext()));
        move.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Activity activity = SdkCache.getInstance().getActivity();
                if (activity != null) {
                    OtherViewHandler.getInstance().show(activity, "help");
                }
            }
        });
        move.setOnTouchListener(new OnTouchListener() {
            // Gesture state belongs to this one listener and is reset on every ACTION_DOWN.
            private float downX, downY;
            private int startX, startY;
            private boolean dragging;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Raw screen coordinates are used because view-relative ones would shift
                        // as the window itself moves under the finger.
                        downX = event.getRawX();
                        downY = event.getRawY();
                        // The window position at touch-down. Each move adds the total offset to
                        // it, not a step offset, so rounding never builds up.
                        startX = params.x;
                        startY = params.y;
                        dragging = false;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        float dx = event.getRawX() - downX;
                        float dy = event.getRawY() - downY;
                        // Until either offset passes the touch slop, the gesture still counts as a
                        // tap. For example, with a slop of 8, dx=5 moves nothing, while dx=12
                        // starts the drag and sets x to startX+12, or startX-12 under RIGHT
                        // gravity.
                        int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
                        // Once a drag has started it continues even if the finger returns within
                        // the slop, and stays a drag until the next down.
                        if (dragging || Math.abs(dx) > slop || Math.abs(dy) > slop) {
                            dragging = true;
                            // Offsets count from the edge the gravity names, so right and bottom run backwards.
                            params.x = startX + (int) ((params.gravity & Gravity.RIGHT) == Gravity.RIGHT ? -dx : dx);
                            params.y = startY + (int) ((params.gravity & Gravity.BOTTOM) == Gravity.BOTTOM ? -dy : dy);
                            FloatWindowManager.updateWindow(params);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        if (!dragging) {
                            // Only a gesture that never became a drag fires the click listener.
                            v.performClick();
                        }
                        break;
                }
                // Every event is consumed so that MOVE and UP keep arriving here; that is why the
                // click has to be fired by hand above.
                return true;
            }
        });
        addView(move);
    }
}
