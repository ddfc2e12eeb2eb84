/*
 * Reports whether a RecyclerView has reached the start or end of its scroll range. The constructor
 * reads the orientation of the linear or staggered-grid layout manager once and picks a horizontal
 * or vertical EdgeCheck, which isAtStart and isAtEnd then query. Both queries return false
 * whenever disabled is set.
 */
package app.scroll;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

/**
 * Edge detector utility for common RecyclerView layout managers (linear and staggered).
 * Other layout managers are not supported by this adapter.
 */
public class RecyclerEdgeDetector implements ScrollEdges {
    protected final RecyclerView recyclerView;
    protected final EdgeCheck edges;
    /**
     * While true, both edge queries report false whatever the scroll position. It starts false,
     * and only a subclass or same-package code can change it.
     */
    protected boolean disabled = false;

    public RecyclerEdgeDetector(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;

        RecyclerView.LayoutManager rlm = recyclerView.getLayoutManager();

        boolean isLinear = rlm instanceof LinearLayoutManager;
        // A null layout manager fails both instanceof tests, so a RecyclerView without one is
        // rejected here too.
        if (!isLinear && !(rlm instanceof StaggeredGridLayoutManager)) {
            throw new IllegalArgumentException("Recycler views with custom layout managers are not supported by this adapter out of the box."
                + "Try implementing and providing an explicit 'impl' parameter to the other c'tors, or otherwise create a custom adapter subclass of your own.");
        }

        int orientation = isLinear ? ((LinearLayoutManager) rlm).getOrientation() : ((StaggeredGridLayoutManager) rlm).getOrientation();

        this.edges = (orientation == RecyclerView.HORIZONTAL) ? new HorizontalEdges() : new VerticalEdges();
    }

    @Override
    public boolean isAtEnd() { return !disabled && edges.isAtEnd(); }

    @Override
    public boolean isAtStart() {
        return !disabled && edges.isAtStart();
    }

    @Override
    public View getView() { return recyclerView; }

    protected interface EdgeCheck {
        boolean isAtEnd();
        boolean isAtStart();
    }

    protected class VerticalEdges implements EdgeCheck {
        @Override
        public boolean isAtEnd() { return !recyclerView.canScrollVertically(1); }

        @Override
        public boolean isAtStart() { return !recyclerView.canScrollVertically(-1); }
    }

    protected class HorizontalEdges implements EdgeCheck {
        @Override
        public boolean isAtEnd() {
            return !recyclerView.canScrollHorizontally(1); }

        @Override
        public boolean isAtStart() {
            return !recyclerView.canScrollHorizontally(-1);
        }
    }
}
