/*
 * Click handler for the purchase alert's button that only dismisses the dialog; the adapter it
 * stores plays no part in the click.
 */
package com.kd.launcher;

import android.content.DialogInterface;

class PurchaseDialogDismissListener implements DialogInterface.OnClickListener
{
    StoreHostAdapter adapter;
    
    PurchaseDialogDismissListener(final StoreHostAdapter adapter)
    {
        this.adapter = adapter;
    }
    
    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        dialog.dismiss();
    }
}
