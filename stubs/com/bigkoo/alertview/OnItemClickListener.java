// Project stand-in for the AlertView library's OnItemClickListener (com.bigkoo.alertview),
// written from the app's calls; the real library is not available in this build.
package com.bigkoo.alertview;

/**
 * Receives a button press of an {@link AlertView}. {@code o} is the AlertView itself; position is
 * {@link AlertView#CANCELPOSITION} (-1) for cancel (button, back or outside tap when cancelable),
 * 0.. for the destructive buttons, then the other buttons continuing the count.
 */
public interface OnItemClickListener {
    void onItemClick(Object o, int position);
}
