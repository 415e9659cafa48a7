/*
 * A dialog click listener that passes the EditText's current text to its target.
 */
package unnamed;

import android.content.DialogInterface;
import android.widget.EditText;

public final class InputClickListener implements DialogInterface.OnClickListener {
    public final EditText editText;
    public final TextInputTarget target;

    public InputClickListener(EditText editText, TextInputTarget target) {
        this.editText = editText;
        this.target = target;
    }

    /**
     * Runs for any button that has this listener. The text is read at click time, not when the
     * listener is created.
     */
    public final void onClick(DialogInterface dialogInterface, int which) {
        this.target.submitText(this.editText.getText().toString(), true);
    }
}
