/*
 * Grid layout manager that, when attached to a RecyclerView, replaces the span count set from
 * outside with one adapted to the view's width. The base count is kept in a field by setSpanCount,
 * while adapted counts go straight to the superclass so they never overwrite the base. If the view
 * has no width yet, a one-shot global layout listener repeats the computation after layout.
 */
package com.brilavio.djdjberbezakastakaliasis.offline;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewTreeObserver;

import java.lang.ref.WeakReference;

public class ColumnGridLayoutManager extends GridLayoutManager {

    /**
     * Weak, so the layout manager does not keep a detached view alive; it is cleared on detach.
     */
    protected WeakReference<RecyclerView> recyclerViewRef;

    protected int spanCount;

    public ColumnGridLayoutManager(final Context context, final int spanCount) {
        super(context, spanCount);
        recyclerViewRef = new WeakReference<>(null);
    }

    /**
     * Picks the span count, from the base upward, whose column width (view width divided by count)
     * is nearest to the screen width divided by the base, and stops once the gap starts growing.
     * Example: a screen of 1080 and a base of 3 give a target of 360; a 1920-wide view tries 3
     * (640, off by 280), 4 (480, off by 120), 5 (384, off by 24) and 6 (320, off by 40), then
     * stops and returns 5. With no view, or when ScreenUtils.shouldAdaptColumns is false, the base
     * is returned unchanged.
     */
    protected final int computeSpanCount(final int baseSpanCount) {
        RecyclerView view = recyclerViewRef.get();
        if (view == null) {
            return baseSpanCount;
        } else if (view.getWidth() == 0) {
            // Not laid out yet; recompute once the width is known
            view.getViewTreeObserver().addOnGlobalLayoutListener(new SpanCountLayoutListener(view));
            return baseSpanCount;
        } else {
            Context context = view.getContext();
            if (ScreenUtils.shouldAdaptColumns(context)) {
                int step = 0;
                int previousDiff = Integer.MAX_VALUE;
                int bestSpanCount = baseSpanCount;
                int width = view.getWidth();
                int targetColumnWidth = ScreenUtils.getScreenWidth(context) / baseSpanCount;
                int bestDiff = Integer.MAX_VALUE;
                // Try up to 9 span counts, picking the one whose column width is closest to the target
                while (step < 9) {
                    int candidate = step + baseSpanCount;
                    int abs = Math.abs((width / candidate) - targetColumnWidth);
                    if (abs < bestDiff) {
                        bestDiff = abs;
                        bestSpanCount = candidate;
                    } else if (abs > previousDiff) {
                        break;
                    }
                    step++;
                    previousDiff = abs;
                }
                return bestSpanCount;
            }
            return baseSpanCount;
        }
    }

    @Override
    public void onAttachedToWindow(RecyclerView recyclerView) {
        super.onAttachedToWindow(recyclerView);
        recyclerViewRef = new WeakReference<>(recyclerView);
        // The base is the span count last set from outside; the adapted value is not kept as the
        // base, so each attach adapts the same base again.
        super.setSpanCount(computeSpanCount(spanCount));
    }

    @Override
    public void onDetachedFromWindow(RecyclerView recyclerView, RecyclerView.Recycler recycler) {
        super.onDetachedFromWindow(recyclerView, recycler);
        recyclerViewRef = new WeakReference<>(null);
    }

    @Override
    public void setSpanCount(int i) {
        super.setSpanCount(i);
        spanCount = i;
    }

    /**
     * Removes itself on the first layout pass so it recomputes only once, then applies the result
     * through the superclass so the base count stays as it is.
     */
    protected final class SpanCountLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

        private RecyclerView recyclerView;

        public SpanCountLayoutListener(RecyclerView recyclerView) {
            this.recyclerView = recyclerView;
        }

        @Override
        public final void onGlobalLayout() {
            RecyclerView view = recyclerView;
            // Older platforms only have the earlier name of the removal method.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            } else {
                view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
            ColumnGridLayoutManager.super.setSpanCount(computeSpanCount(spanCount));
        }
    }
}
