// Replacement for the maker's fr.solrivo.commonlib library, which can't be had: a platform Dialog
// showing a custom layout.
package fr.solrivo.commonlib.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.Window;

public class SMADialog {
    protected Dialog dialog;

    public SMADialog(Activity activity) {
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    public SMADialog cancelableOnTouchOutside(boolean cancelable) {
        dialog.setCanceledOnTouchOutside(cancelable);
        return this;
    }

    public SMADialog setCustomlayout(int layout, SMADialogListener listener) {
        dialog.setContentView(layout);
        listener.onCreate(dialog);
        return this;
    }

    public void show() {
        dialog.show();
    }

    public void cancel() {
        dialog.cancel();
    }
}
