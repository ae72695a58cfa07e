/*
 * Purchase outcome codes. valueOf(int) maps an ordinal back to its constant and turns out-of-range
 * values such as -1 or 3 into CANCELED.
 */
package com.kd.launcher;

public enum PurchaseResult
{
    PURCHASED, CANCELED, REFUNDED;
    
    public static PurchaseResult valueOf(int val)
    {
        PurchaseResult[] results = PurchaseResult.values();
        return ((val >= 0) && (val < results.length) ? results[val] : CANCELED);
    }
}
