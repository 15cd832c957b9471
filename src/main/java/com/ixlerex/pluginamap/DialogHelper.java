/*
 * Collects a dialog's title, message, custom view and two buttons through chained setters, then
 * builds and shows an AlertDialog from whatever is set at the moment show() runs. The left button
 * becomes the negative button and the right one the positive button.
 */
package com.ixlerex.pluginamap;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

/**
 * Builds an AlertDialog from the parts set on it; one helper may show several dialogs in turn.
 */
public class DialogHelper {
    private final Activity activity;
    private String title, msg, leftText, rightText;
    private View view;
    /**
     * Dialogs can be closed by back or by an outside touch unless a caller turns this off.
     */
    private boolean cancelable = true;
    private DialogInterface.OnClickListener leftListener, rightListener;
    /**
     * Only the most recently shown dialog; dismiss() closes that one, and earlier ones stay as
     * they are.
     */
    private AlertDialog dialog;

    public DialogHelper(Activity activity) {
        this.activity = activity;
    }

    public DialogHelper setTitle(String title) {
        this.title = title;
        return this;
    }

    public DialogHelper setMsg(String msg) {
        this.msg = msg;
        return this;
    }

    public DialogHelper setView(View view) {
        this.view = view;
        return this;
    }

    public DialogHelper setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    public DialogHelper setLeftBtn(String text, DialogInterface.OnClickListener listener) {
        leftText = text;
        leftListener = listener;
        return this;
    }

    public DialogHelper setRightBtn(String text, DialogInterface.OnClickListener listener) {
        rightText = text;
        rightListener = listener;
        return this;
    }

    public void show() {
        // Reads every field afresh, so setters called between two show() calls change only the
        // next dialog.
        dialog = new AlertDialog.Builder(activity).setTitle(title).setMessage(msg).setView(view).setCancelable(cancelable)
                .setNegativeButton(leftText, leftListener).setPositiveButton(rightText, rightListener).show();
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
