// Project stand-in for the AlertView library (com.bigkoo.alertview.AlertView), written from the
// app's calls; the real library is not available in this build. The dialog is built in code.
package com.bigkoo.alertview;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A message dialog ({@link Style#Alert}, centred) or a bottom sheet ({@link Style#ActionSheet}).
 * Button positions: cancel = -1, destructive buttons from 0, then the other buttons. A button
 * press calls the listener, then closes the dialog. With no buttons and no listener the dialog is
 * a wait overlay that only {@link #dismiss()} closes. Not cancelable unless
 * {@link #setCancelable(boolean)} is given true; then back or an outside tap counts as cancel.
 */
public class AlertView {

    public static final int CANCELPOSITION = -1;

    public enum Style { Alert, ActionSheet }

    private static final int COLOR_NORMAL = 0xFF007AFF;
    private static final int COLOR_DESTRUCTIVE = 0xFFFF3B30;
    private static final int COLOR_TEXT = 0xFF333333;
    private static final int COLOR_DIVIDER = 0xFFDDDDDD;
    private static final int BUTTON_DP = 50;

    private final Context context;
    private final Style style;
    private final OnItemClickListener listener;
    private final boolean waitOverlay;
    private final Dialog dialog;
    private final LinearLayout root;
    private final FrameLayout extHolder;
    private final int basePaddingBottom;

    public AlertView(String title, String msg, String cancel, String[] destructive, String[] others,
                     Context context, Style style, OnItemClickListener listener) {
        this.context = context;
        this.style = style == null ? Style.Alert : style;
        this.listener = listener;

        List<String> labels = new ArrayList<>();
        List<Boolean> red = new ArrayList<>();
        if (destructive != null) {
            for (String s : destructive) {
                labels.add(s == null ? "" : s);
                red.add(Boolean.TRUE);
            }
        }
        if (others != null) {
            for (String s : others) {
                labels.add(s == null ? "" : s);
                red.add(Boolean.FALSE);
            }
        }
        this.waitOverlay = cancel == null && labels.isEmpty() && listener == null;

        // This stub shows a platform Dialog window; the AlertView library instead adds its view
        // into the activity's content view and uses no Dialog.
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        extHolder = new FrameLayout(context);
        extHolder.setVisibility(View.GONE);

        LinearLayout panel = new LinearLayout(context);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setBackground(rounded(Color.WHITE));
        boolean header = addHeader(panel, title, msg);
        panel.addView(extHolder, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // With no cancel, no buttons and no listener this stub adds an indeterminate ProgressBar;
        // the library adds no progress bar and shows only the title and message.
        if (waitOverlay) {
            ProgressBar progress = new ProgressBar(context);
            progress.setIndeterminate(true);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dp(40), dp(40));
            lp.gravity = Gravity.CENTER_HORIZONTAL;
            lp.topMargin = dp(8);
            lp.bottomMargin = dp(20);
            panel.addView(progress, lp);
            root.addView(panel, matchWrap());
        } else if (this.style == Style.ActionSheet) {
            if (!labels.isEmpty()) {
                if (header) {
                    panel.addView(divider());
                }
                panel.addView(buttonList(labels, red, null));
            }
            if (header || !labels.isEmpty()) {
                root.addView(panel, matchWrap());
            }
            if (cancel != null) {
                TextView cancelButton = button(cancel, COLOR_NORMAL, true, CANCELPOSITION);
                cancelButton.setBackground(pressable(rounded(Color.WHITE), rounded(0xFFEEEEEE)));
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, dp(BUTTON_DP));
                lp.topMargin = dp(8);
                root.addView(cancelButton, lp);
            }
            int pad = dp(8);
            root.setPadding(pad, pad, pad, pad);
        } else {
            if (cancel != null || !labels.isEmpty()) {
                if (header) {
                    panel.addView(divider());
                }
                panel.addView(buttonList(labels, red, cancel));
            }
            root.addView(panel, matchWrap());
        }
        basePaddingBottom = root.getPaddingBottom();

        dialog.setContentView(root);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            if (this.style == Style.ActionSheet && !waitOverlay) {
                window.setGravity(Gravity.BOTTOM);
                window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            } else {
                window.setGravity(Gravity.CENTER);
                int width = Math.min((int) (metrics.widthPixels * 0.8f), dp(320));
                window.setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);
            }
        }
        // Back or an outside tap reports position -1 to the listener in this stub; in the library
        // an outside tap on a cancelable view only dismisses it, without calling onItemClick.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface d) {
                if (AlertView.this.listener != null) {
                    AlertView.this.listener.onItemClick(AlertView.this, CANCELPOSITION);
                }
            }
        });
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
    }

    /** Back and an outside tap close the dialog as cancel (-1) when true. Wait overlays ignore it. */
    public AlertView setCancelable(boolean cancelable) {
        if (!waitOverlay) {
            dialog.setCancelable(cancelable);
            dialog.setCanceledOnTouchOutside(cancelable);
        }
        return this;
    }

    public void show() {
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    /** Closes the dialog; safe to call again or from a click. */
    public void dismiss() {
        dialog.dismiss();
    }

    /** Lifts the dialog content by the given amount (dp), e.g. above the soft keyboard. */
    public void setMarginBottom(int marginBottom) {
        root.setPadding(root.getPaddingLeft(), root.getPaddingTop(), root.getPaddingRight(),
                basePaddingBottom + dp(Math.max(0, marginBottom)));
    }

    /** Adds a custom view under the title and message, above the buttons. */
    public void addExtView(View view) {
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        extHolder.addView(view, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        extHolder.setVisibility(View.VISIBLE);
    }

    private void onButton(int position) {
        if (!dialog.isShowing()) {
            return;
        }
        if (listener != null) {
            listener.onItemClick(this, position);
        }
        dismiss();
    }

    private boolean addHeader(LinearLayout panel, String title, String msg) {
        boolean any = false;
        if (title != null) {
            TextView t = new TextView(context);
            t.setText(title);
            t.setTextColor(COLOR_TEXT);
            t.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
            t.setTypeface(Typeface.DEFAULT_BOLD);
            t.setGravity(Gravity.CENTER);
            t.setPadding(dp(16), dp(16), dp(16), msg == null ? dp(16) : dp(6));
            panel.addView(t, matchWrap());
            any = true;
        }
        if (msg != null) {
            TextView m = new TextView(context);
            m.setText(msg);
            m.setTextColor(0xFF666666);
            m.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            m.setGravity(Gravity.CENTER);
            m.setPadding(dp(16), title == null ? dp(16) : 0, dp(16), dp(16));
            panel.addView(m, matchWrap());
            any = true;
        }
        return any;
    }

    /** A vertical list of buttons: destructive, others, then cancel if given. */
    private View buttonList(List<String> labels, List<Boolean> red, String cancel) {
        LinearLayout list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        for (int i = 0; i < labels.size(); i++) {
            if (i > 0) {
                list.addView(divider());
            }
            list.addView(button(labels.get(i), red.get(i) ? COLOR_DESTRUCTIVE : COLOR_NORMAL, false, i),
                    new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(BUTTON_DP)));
        }
        if (cancel != null) {
            if (!labels.isEmpty()) {
                list.addView(divider());
            }
            list.addView(button(cancel, COLOR_NORMAL, true, CANCELPOSITION),
                    new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(BUTTON_DP)));
        }
        return list;
    }

    private TextView button(String text, int color, boolean bold, final int position) {
        TextView b = new TextView(context);
        b.setText(text);
        b.setTextColor(color);
        b.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        if (bold) {
            b.setTypeface(Typeface.DEFAULT_BOLD);
        }
        b.setGravity(Gravity.CENTER);
        b.setSingleLine(true);
        b.setPadding(dp(8), 0, dp(8), 0);
        b.setBackground(pressable(new ColorDrawable(Color.TRANSPARENT), new ColorDrawable(0xFFEEEEEE)));
        b.setClickable(true);
        b.setFocusable(true);
        b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onButton(position);
            }
        });
        return b;
    }

    private View divider() {
        View line = new View(context);
        line.setBackgroundColor(COLOR_DIVIDER);
        line.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
        return line;
    }

    private Drawable rounded(int color) {
        GradientDrawable d = new GradientDrawable();
        d.setColor(color);
        d.setCornerRadius(dp(12));
        return d;
    }

    private static Drawable pressable(Drawable normal, Drawable pressed) {
        StateListDrawable states = new StateListDrawable();
        states.addState(new int[]{android.R.attr.state_pressed}, pressed);
        states.addState(new int[]{}, normal);
        return states;
    }

    private static LinearLayout.LayoutParams matchWrap() {
        return new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    private int dp(float value) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                context.getResources().getDisplayMetrics()));
    }
}
