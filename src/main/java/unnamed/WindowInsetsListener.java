/*
 * Takes a view and its window insets and returns the insets to use after handling.
 */
package unnamed;

import android.view.View;

public interface WindowInsetsListener {
    WindowInsetsHolder onApplyWindowInsets(View view, WindowInsetsHolder windowInsets);
}
