/*
 * Nested-scrolling callbacks: a start query that returns whether to take part, acceptance,
 * pre-scroll with a consumed array, scroll with consumed and unconsumed deltas, and stop.
 */
package unnamed;

import android.view.View;

public interface NestedScrollListener {

  void onNestedPreScroll(int dx, int dy, int[] consumed, int type);

  void onNestedScroll(View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int type);

  void onNestedScrollAccepted(View child, View target, int axes, int type);

  boolean onStartNestedScroll(View child, View target, int nestedScrollAxes, int type);

  void onStopNestedScroll(View target, int type);
}
