/*
 * Static one-line wrappers that pass icon, accessibility state description and editor surrounding
 * text calls straight to the platform methods of the same purpose.
 */
package unnamed;

import android.graphics.drawable.Icon;
import android.net.Uri;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.inputmethod.EditorInfo;

public abstract class NodeCompat {
    public static Icon createAdaptiveIcon(Uri uri) {
        return Icon.createWithAdaptiveBitmapContentUri(uri);
    }

    public static CharSequence getStateDescription(AccessibilityNodeInfo node) {
        return node.getStateDescription();
    }

    public static void setSurroundingSubText(EditorInfo editorInfo, CharSequence charSequence) {
        // The 0 gives the start offset of the sub-text within the editor's full text.
        editorInfo.setInitialSurroundingSubText(charSequence, 0);
    }

    public static void setStateDescription(AccessibilityNodeInfo node, CharSequence charSequence) {
        node.setStateDescription(charSequence);
    }
}
