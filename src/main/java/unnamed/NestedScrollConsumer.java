/*
 * A nested-scroll listener callback that also receives a consumed array along with the consumed
 * and unconsumed distances and input type.
 */
package unnamed;

import android.view.View;

public interface NestedScrollConsumer extends NestedScrollListener {

    void onNestedScroll(View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int type, int[] consumed);
}
