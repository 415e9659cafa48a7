/*
 * Dialog click handler that forwards to a DialogChoiceListener with a null first argument. Kind 0
 * passes true and any other kind passes false, whichever button was clicked.
 */
package unnamed;

import android.content.DialogInterface;

public final class DialogClickListener implements DialogInterface.OnClickListener {

  public final int kind;
  public final DialogChoiceListener owner;

  public DialogClickListener(DialogChoiceListener owner, int kind) {
    this.kind = kind;
    this.owner = owner;
  }

  @Override
  public final void onClick(DialogInterface dialogInterface, int which) {
    switch (kind) {
      case 0:
        this.owner.onDialogChoice(null, true);
        return;
      default:
        this.owner.onDialogChoice(null, false);
        return;
    }
  }
}
