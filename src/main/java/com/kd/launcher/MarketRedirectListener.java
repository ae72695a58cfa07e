package com.kd.launcher;

import android.content.DialogInterface;
import android.content.Intent;

class MarketRedirectListener implements android.content.DialogInterface.OnDismissListener
{
    final LicenseCallback owner;

    MarketRedirectListener(LicenseCallback licensecallback)
    {
        owner = licensecallback;
    }

    @Override
    public void onDismiss(DialogInterface dialog)
    {
        // Opens the store page of this app's own package.
        Intent i = RunnableDispatcher.createIntentForUrl((new StringBuilder()).append("market://details?id=").append(owner.store.context.getActivity().getPackageName()).toString());
        owner.store.context.getActivity().startActivity(i);
    }
}
