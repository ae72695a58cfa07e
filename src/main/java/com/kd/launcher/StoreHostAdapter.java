/*
 * Implements StoreHost on top of a KDNativeStore, reading its activity, config and progress dialog
 * fields and forwarding purchase outcomes to native code by handle.
 */
package com.kd.launcher;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;

import org.json.JSONObject;

class StoreHostAdapter implements StoreHost
{
    KDNativeStore store;
    
    StoreHostAdapter(final KDNativeStore store)
    {
        this.store = store;
    }

    @Override
    public boolean endPurchase(String product, PurchaseResult result)
    {
        // The enum ordinal is passed as the native result code, so reordering the PurchaseResult
        // constants changes what native code receives; the native boolean is returned as is.
        return KDNativeStore.kdStoreEndPurchase(store.m_NativeHandle, product, result.ordinal());
    }

    @Override
    public Activity getActivity()
    {
        return store.m_Activity;
    }

    @Override
    public AlertDialog getAlertDialog(String message)
    {
        // Each call builds a new alert with a single OK button that dismisses it; showing the
        // dialog is left to the caller.
        AlertDialog dialog = new AlertDialog.Builder(store.m_Activity).create();
        dialog.setMessage(message);
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new PurchaseDialogDismissListener(this));
        return dialog;
    }

    @Override
    public JSONObject getConfig()
    {
        return store.m_Config;
    }

    @Override
    public ProgressDialog getProgressDialog()
    {
        return store.m_ProgressDialog;
    }
}
