/*
 * DialogFragment that displays a Dialog assigned to its public field before show(), and forwards
 * cancellation to an optional listener.
 */
package app.availability;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.os.Bundle;

public class ErrorDialogFragment extends DialogFragment
{
  public Dialog dialog = null;
  public DialogInterface.OnCancelListener cancelListener = null;

  public void onCancel(DialogInterface dialogInterface)
  {
    if (cancelListener != null)
      cancelListener.onCancel(dialogInterface);
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState)
  {
    // With no dialog assigned, dialog mode is turned off so the null return does not attempt to
    // show a dialog.
    if (dialog == null)
      setShowsDialog(false);
    return dialog;
  }

  public void show(FragmentManager manager, String tag)
  {
    super.show(manager, tag);
  }
}
