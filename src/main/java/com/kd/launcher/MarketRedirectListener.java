package com.kd.launcher;

import android.content.DialogInterface;
import android.content.Intent;

class MarketRedirectListener implements DialogInterface.OnDismissListener
{
    final LicenseCallback owner;

    MarketRedirectListener(LicenseCallback owner)
    {
        this.owner = owner;
    }

    @Override
    public void onDismiss(DialogInterface dialog)
    {
        // Opens the store page of this app's own package.
        Intent i = RunnableDispatcher.createIntentForUrl("market://details?id=" + owner.store.context.getActivity().getPackageName());
        owner.store.context.getActivity().startActivity(i);
    }
}
