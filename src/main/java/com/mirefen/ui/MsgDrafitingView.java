package com.mirefen.ui;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

/**
 * Makes an unread-count badge draggable: dragged far enough and released, it is dismissed;
 * otherwise it springs back.
 */
public final class MsgDrafitingView {

    /** Minimum drag distance, in dp, that dismisses the badge. */
    private static final float MIN_DISMISS_DP = 60f;

    /** Drag distance as a multiple of the badge's larger side. */
    private static final float DISMISS_FACTOR = 3f;

    private static final long RESET_DURATION_MS = 150L;

    private MsgDrafitingView() {
    }

    /**
     * Sets a drag touch listener on the badge, replacing any previous one, so repeated calls
     * don't stack.
     *
     * @param badge    the badge view
     * @param listener called with the badge when it is dragged away; may be null
     */
    @SuppressLint("ClickableViewAccessibility")
    public static void attach(final View badge,
                              final MsgDrafitingListener.BubbleDisappearListener listener) {
        if (badge == null) {
            return;
        }
        badge.setOnTouchListener(new View.OnTouchListener() {
            private float startX;
            private float startY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        badge.animate().cancel();
                        startX = event.getRawX();
                        startY = event.getRawY();
                        // 拖动时不让父布局拦截事件
                        ViewParent parent = badge.getParent();
                        if (parent != null) {
                            parent.requestDisallowInterceptTouchEvent(true);
                        }
                        return true;
                    case MotionEvent.ACTION_MOVE:
                        badge.setTranslationX(event.getRawX() - startX);
                        badge.setTranslationY(event.getRawY() - startY);
                        return true;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        float dx = event.getRawX() - startX;
                        float dy = event.getRawY() - startY;
                        double distance = Math.sqrt(dx * dx + dy * dy);
                        if (distance > threshold(badge)) {
                            badge.setTranslationX(0f);
                            badge.setTranslationY(0f);
                            if (listener != null) {
                                listener.dismiss(badge);
                            }
                        } else {
                            // 距离不够，回到原位
                            badge.animate().translationX(0f).translationY(0f)
                                    .setDuration(RESET_DURATION_MS).start();
                        }
                        return true;
                    default:
                        return false;
                }
            }
        });
    }

    private static float threshold(View badge) {
        float density = badge.getResources().getDisplayMetrics().density;
        float bySize = DISMISS_FACTOR * Math.max(badge.getWidth(), badge.getHeight());
        return Math.max(bySize, MIN_DISMISS_DP * density);
    }
}
