/*
 * Declares confirm and cancel callbacks that a dialog's owner implements.
 */
package com.obterex.sdk.account.callback;

public interface OnDialogClickListener {
    void onConfirm();
    void onCancel();
}
