/*
 * Shows a two-button alert whose title, message and icon come from the fragment's arguments, and
 * passes the button presses to the hosting context. newInstance stores only the non-null values in
 * the argument bundle. onAttach keeps the context and rejects one that does not implement
 * DialogActions. onCreateDialog then reads back whichever keys are present to build the alert.
 */
package com.evvavik.alqalam.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

public class ConfirmationDialog extends DialogFragment {
    public static final String TAG = "deleteConfirmationDialog";
    public static final String KEY_ICON_ID = "KEY_ICON_ID";
    public static final String KEY_TITLE = "KEY_TITLE";
    public static final String KEY_MESSAGE = "KEY_MESSAGE";
    /**
     * Set in onAttach, which the fragment framework calls before onCreateDialog, so the builder
     * and both click handlers can rely on it.
     */
    private Context mContext;

    /**
     * A null argument is left out of the bundle, so its builder call is skipped; for example
     * newInstance("Delete?", null, null) yields a dialog with a title and the two buttons only.
     */
    public static ConfirmationDialog newInstance(String title, Integer iconId, String message) {
        Bundle args = new Bundle();
        if (title != null) {
            args.putString(KEY_TITLE, title);
        }
        if (iconId != null) {
            args.putInt(KEY_ICON_ID, iconId);
        }
        if (message != null) {
            args.putString(KEY_MESSAGE, message);
        }
        ConfirmationDialog fragment = new ConfirmationDialog();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        // The hosting activity receives the button callbacks
        if (!(mContext instanceof DialogActions)) {
            throw new ClassCastException(context.getClass().getSimpleName() + " must implement DialogActions");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(mContext);
        if (bundle != null) {
            if (bundle.containsKey(KEY_TITLE)) {
                dialogBuilder.setTitle(bundle.getString(KEY_TITLE));
            }
            if (bundle.containsKey(KEY_MESSAGE)) {
                dialogBuilder.setMessage(bundle.getString(KEY_MESSAGE));
            }
            if (bundle.containsKey(KEY_ICON_ID)) {
                dialogBuilder.setIcon(bundle.getInt(KEY_ICON_ID));
            }
        }

        // The yes handler only notifies the host; the alert closes itself after a button click.
        return dialogBuilder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ((DialogActions) mContext).onYesButtonClicked();
            }
        }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Dismissed before the host is told, so the host's cancel handler runs with the
                // dialog already closing.
                dialog.dismiss();
                ((DialogActions) mContext).onCancelButtonClicked();
            }
        }).create();
    }

    public interface DialogActions {
        void onYesButtonClicked();

        void onCancelButtonClicked();
    }

}
