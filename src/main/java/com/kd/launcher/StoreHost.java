/*
 * Services a purchase backend asks of its host: reporting a purchase outcome, and supplying the
 * activity, store configuration and dialogs.
 */
package com.kd.launcher;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;

import org.json.JSONObject;

public interface StoreHost
{
    public abstract boolean endPurchase(String product, PurchaseResult result);

    public Activity getActivity();
    
    public AlertDialog getAlertDialog(String message);
    
    public JSONObject getConfig();

    public ProgressDialog getProgressDialog();
}
