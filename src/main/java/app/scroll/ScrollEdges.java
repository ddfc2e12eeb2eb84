/*
 * Lets callers ask a possibly scrollable view whether it sits at its start or end edge.
 */
package app.scroll;

import android.view.View;

/** An abstraction over a view that is potentially-scrollable, and serves as an aid to help identify its edges. */
public interface ScrollEdges {
    boolean isAtEnd();
    boolean isAtStart();
    View getView();
}
