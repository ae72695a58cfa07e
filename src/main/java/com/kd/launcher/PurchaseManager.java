/*
 * Contract for a store backend that starts normal or unlock purchases, restores earlier ones and
 * releases its resources.
 */
package com.kd.launcher;

public interface PurchaseManager
{
    public void beginPurchase(String configName);
    
    public boolean beginUnlockPurchase(String configName, boolean trial);
    
    public void destroy();
    
    public void restorePurchases();
}
