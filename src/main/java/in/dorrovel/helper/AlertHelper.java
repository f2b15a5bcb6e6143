/*
 * Shows messages to the user as a long toast or as alert dialogs, each built from the given
 * Context and shown at once; no state is kept between calls.
 */
package in.dorrovel.helper;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import in.dorrovel.R;

public class AlertHelper {

    public void showToast(String message, Context context) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    /**
     * The title is the app's alert_title_info string and the button label is the app's ok string;
     * the empty listener means a tap simply closes the dialog.
     */
    public void showInfoDialog(String message, final Context context) {
        // build alert dialog
        android.support.v7.app.AlertDialog alertDialog = new android.support.v7.app.AlertDialog.Builder(context).create();
        alertDialog.setTitle(context.getString(R.string.alert_title_info));
        alertDialog.setMessage(message);

        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, context.getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        alertDialog.show();
    }

    /**
     * Works like showInfoDialog, but the title comes from the caller and the button uses the
     * platform's ok label.
     */
    public void showDialog(String title, String message, final Context context) {
        android.support.v7.app.AlertDialog alertDialog = new android.support.v7.app.AlertDialog.Builder(context).create();
        alertDialog.setTitle(title);
        alertDialog.setMessage(message);

        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, context.getString(android.R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        alertDialog.show();
    }

    /**
     * Uses the framework AlertDialog rather than the support one; with setCancelable(false) the
     * back key cannot close it, so the user must choose Retry or Cancel, and those clicks go to
     * the caller's listeners.
     */
    public void showRetryDialog(String message, final Context context,
                                DialogInterface.OnClickListener retryListener, DialogInterface.OnClickListener cancelListener) {
        AlertDialog alertDialog = new AlertDialog.Builder(context).create();
        alertDialog.setTitle(context.getString(R.string.alert_title_info));
        alertDialog.setMessage(message);
        alertDialog.setCancelable(false);

        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, context.getString(R.string.retry), retryListener);
        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, context.getString(R.string.cancel), cancelListener);

        alertDialog.show();
    }

}
