package com.mirefen.ui;

import android.view.View;

/**
 * Listeners of the draggable unread badge, see {@link MsgDrafitingView}.
 */
public interface MsgDrafitingListener {

    /**
     * Called when the badge was dragged away far enough to be dismissed.
     */
    public interface BubbleDisappearListener {
        /**
         * @param view the badge that was dragged away
         */
        void dismiss(View view);
    }
}
