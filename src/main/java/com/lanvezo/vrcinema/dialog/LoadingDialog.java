/*
 * Keeps at most one progress dialog for the whole app in a static field. show reuses it for the
 * same context and rebuilds it for a new one; dismiss closes it and drops it so the next show
 * starts fresh.
 */
package com.lanvezo.vrcinema.dialog;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

/**
 * The one progress dialog of the app ("加载中..."); show and dismiss run on the main thread.
 */
public class LoadingDialog {

    /**
     * Shared by every caller; it is tied to the context it was created with.
     */
    private static ProgressDialog dialog;

    public static void show(Context context) {
        show(context, true);
    }

    public static void show(Context context, boolean cancelable) {
        // A finishing activity gets no dialog, so nothing is shown over a window that is going
        // away.
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        // A dialog belongs to its context's window, so a call from another context closes the old
        // one and builds a new one.
        if (dialog != null && dialog.getContext() != context) {
            dismiss();
        }
        if (dialog == null) {
            dialog = new ProgressDialog(context);
            dialog.setMessage("加载中...");
        }
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(false);
        // Repeated show calls with the same context only update cancelable; the dialog is not
        // shown twice.
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    public static void dismiss() {
        if (dialog == null) {
            return;
        }
        // Any exception from closing is printed, and the reference is cleared afterwards
        // regardless.
        try {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        dialog = null;
    }
}
