// Project stand-in for SmartRefreshLayout (com.scwang.smartrefresh.layout.SmartRefreshLayout),
// written from the app's calls; the real library is not available in this build.
package com.scwang.smartrefresh.layout;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.BallPulseFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

/**
 * A container around one scrolling child (a list) that fills it. Dragging down while the child
 * cannot scroll up, and letting go after at least the header height (60dp), calls
 * {@link OnRefreshListener#onRefresh}; dragging up the same distance while the child cannot scroll
 * down calls {@link OnLoadMoreListener#onLoadMore}, unless no-more-data is set, which a refresh
 * clears. While a refresh or load-more runs no new pull starts; the finish calls end it.
 */
public class SmartRefreshLayout extends ViewGroup implements RefreshLayout {

    private static final int IDLE = 0;
    private static final int REFRESHING = 1;
    private static final int LOADING = 2;

    private static final int DRAG_NONE = 0;
    private static final int DRAG_DOWN = 1;
    private static final int DRAG_UP = 2;

    private View content;
    private ClassicsHeader header;
    private BallPulseFooter footer;
    private OnRefreshListener refreshListener;
    private OnLoadMoreListener loadMoreListener;
    private boolean noMoreData;
    private int state = IDLE;
    private int drag = DRAG_NONE;
    private float downY;
    private float offset;
    private ValueAnimator animator;
    private final int touchSlop;
    private final int barHeight;
    private final Runnable retract = new Runnable() {
        @Override
        public void run() {
            animateOffsetTo(0);
        }
    };

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        barHeight = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60,
                context.getResources().getDisplayMetrics()));
    }

    // ---- RefreshLayout ----

    @Override
    public RefreshLayout setRefreshHeader(ClassicsHeader newHeader) {
        // This stub's header slot takes only a ClassicsHeader, while the library's
        // setRefreshHeader accepts any RefreshHeader implementation.
        if (header != null) {
            removeView(header);
        }
        header = newHeader;
        attachBar(newHeader);
        return this;
    }

    /**
     * This stub takes only a BallPulseFooter, while the library's setRefreshFooter accepts any
     * RefreshFooter implementation.
     */
    @Override
    public RefreshLayout setRefreshFooter(BallPulseFooter newFooter) {
        if (footer != null) {
            removeView(footer);
        }
        footer = newFooter;
        attachBar(newFooter);
        return this;
    }

    @Override
    public RefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
        return this;
    }

    @Override
    public RefreshLayout setOnLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
        return this;
    }

    @Override
    public RefreshLayout setNoMoreData(boolean noMoreData) {
        this.noMoreData = noMoreData;
        return this;
    }

    @Override
    public RefreshLayout finishRefresh() {
        return finishRefresh(0);
    }

    /**
     * The refresh counts as finished at once (a new pull may start); only the header's slide back
     * waits delayMs.
     */
    @Override
    public RefreshLayout finishRefresh(int delayMs) {
        if (state != REFRESHING) {
            return this;
        }
        state = IDLE;
        if (header != null) {
            header.setText("刷新完成");
        }
        removeCallbacks(retract);
        if (delayMs > 0) {
            postDelayed(retract, delayMs);
        } else {
            retract.run();
        }
        return this;
    }

    @Override
    public RefreshLayout finishLoadMore() {
        if (state != LOADING) {
            return this;
        }
        state = IDLE;
        animateOffsetTo(0);
        return this;
    }

    // ---- children and layout ----

    private void attachBar(View bar) {
        if (bar == null) {
            return;
        }
        if (bar.getParent() instanceof ViewGroup) {
            ((ViewGroup) bar.getParent()).removeView(bar);
        }
        addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, barHeight));
    }

    private boolean isBar(View child) {
        return child == header || child == footer;
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        if (content == null && !isBar(child)) {
            content = child;
        }
    }

    @Override
    public void onViewRemoved(View child) {
        super.onViewRemoved(child);
        if (child == content) {
            content = null;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        int innerWidth = Math.max(0, width - getPaddingLeft() - getPaddingRight());
        boolean unboundedHeight = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED;
        int innerHeight = Math.max(0, height - getPaddingTop() - getPaddingBottom());
        int bodyHeightSpec = unboundedHeight
                ? MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
                : MeasureSpec.makeMeasureSpec(innerHeight, MeasureSpec.EXACTLY);
        int tallest = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            if (isBar(child)) {
                child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(barHeight, MeasureSpec.EXACTLY));
            } else {
                child.measure(MeasureSpec.makeMeasureSpec(innerWidth, MeasureSpec.EXACTLY), bodyHeightSpec);
                tallest = Math.max(tallest, child.getMeasuredHeight());
            }
        }
        if (unboundedHeight) {
            height = tallest + getPaddingTop() + getPaddingBottom();
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            if (child == header) {
                child.layout(0, -barHeight, width, 0);
            } else if (child == footer) {
                child.layout(0, height, width, height + barHeight);
            } else {
                int left = getPaddingLeft();
                int top = getPaddingTop();
                child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
            }
        }
        applyOffset();
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(retract);
        if (animator != null) {
            animator.cancel();
        }
        super.onDetachedFromWindow();
    }

    // ---- touch ----

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                drag = DRAG_NONE;
                break;
            case MotionEvent.ACTION_MOVE:
                if (drag == DRAG_NONE && startDrag(ev.getY() - downY)) {
                    setOffset(damped(ev.getY() - downY));
                }
                break;
            default:
                break;
        }
        return drag != DRAG_NONE;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!isEnabled()) {
            return false;
        }
        float dy = ev.getY() - downY;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                drag = DRAG_NONE;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (drag != DRAG_NONE || startDrag(dy)) {
                    setOffset(damped(dy));
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (drag != DRAG_NONE || startDrag(dy)) {
                    release(dy);
                }
                drag = DRAG_NONE;
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (drag != DRAG_NONE) {
                    drag = DRAG_NONE;
                    animateOffsetTo(restingOffset());
                }
                return true;
            default:
                return true;
        }
    }

    private boolean canChildScroll(int direction) {
        return content != null && content.canScrollVertically(direction);
    }

    /** Decides whether a vertical drag of dy belongs to this layout; sets {@link #drag} if so. */
    private boolean startDrag(float dy) {
        if (!isEnabled() || state != IDLE) {
            return false;
        }
        if (dy > touchSlop && refreshListener != null && !canChildScroll(-1)) {
            drag = DRAG_DOWN;
        } else if (dy < -touchSlop && loadMoreListener != null && !noMoreData && !canChildScroll(1)) {
            drag = DRAG_UP;
        } else {
            return false;
        }
        removeCallbacks(retract);
        if (animator != null) {
            animator.cancel();
        }
        ViewParent parent = getParent();
        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(true);
        }
        return true;
    }

    private float damped(float dy) {
        float half = dy / 2f;
        if (drag == DRAG_DOWN) {
            return Math.max(0f, Math.min(half, 2f * barHeight));
        }
        return Math.min(0f, Math.max(half, -2f * barHeight));
    }

    private void release(float dy) {
        if (drag == DRAG_DOWN && dy >= barHeight) {
            state = REFRESHING;
            noMoreData = false;
            if (header != null) {
                header.setText("正在刷新");
            }
            animateOffsetTo(barHeight);
            refreshListener.onRefresh(this);
        } else if (drag == DRAG_UP && -dy >= barHeight) {
            state = LOADING;
            animateOffsetTo(-barHeight);
            loadMoreListener.onLoadMore(this);
        } else {
            animateOffsetTo(0);
        }
    }

    private float restingOffset() {
        if (state == REFRESHING) {
            return barHeight;
        }
        return state == LOADING ? -barHeight : 0;
    }

    // ---- offset ----

    private void setOffset(float value) {
        offset = value;
        if (header != null && drag == DRAG_DOWN) {
            header.setText(value * 2f >= barHeight ? "释放立即刷新" : "下拉刷新");
        }
        applyOffset();
    }

    private void applyOffset() {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setTranslationY(offset);
        }
    }

    private void animateOffsetTo(float target) {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        if (offset == target) {
            return;
        }
        animator = ValueAnimator.ofFloat(offset, target);
        animator.setDuration(250);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                offset = (Float) animation.getAnimatedValue();
                applyOffset();
                if (offset == 0f && header != null && state == IDLE) {
                    header.setText("下拉刷新");
                }
            }
        });
        animator.start();
    }
}
