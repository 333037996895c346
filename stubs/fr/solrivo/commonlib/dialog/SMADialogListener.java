// Replacement for the maker's fr.solrivo.commonlib library, which can't be had: the callback of SMADialog.
package fr.solrivo.commonlib.dialog;

import android.app.Dialog;

public interface SMADialogListener {
    // Called once the dialog's content view is set, before it shows.
    void onCreate(Dialog dialog);
}
