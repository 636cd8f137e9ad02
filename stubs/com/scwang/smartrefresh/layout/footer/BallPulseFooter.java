// Project stand-in for SmartRefreshLayout's BallPulseFooter (com.scwang.smartrefresh.layout.footer),
// written from the app's calls; the real library is not available in this build.
package com.scwang.smartrefresh.layout.footer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.scwang.smartrefresh.layout.constant.SpinnerStyle;

/** Three dots shown under the list while it is pulled up to load more. */
public class BallPulseFooter extends android.view.View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public BallPulseFooter(Context context) {
        super(context);
        paint.setColor(0xFF999999);
    }

    /** The footer always draws the same; the style is not used. */
    public BallPulseFooter setSpinnerStyle(SpinnerStyle style) {
        return this;
    }

    /**
     * The dots stay still here; the library's footer animates them.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float radius = Math.min(getWidth(), getHeight()) / 12f;
        if (radius <= 0) {
            return;
        }
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float gap = radius * 3;
        for (int i = -1; i <= 1; i++) {
            canvas.drawCircle(cx + i * gap, cy, radius, paint);
        }
    }
}
