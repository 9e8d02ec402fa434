/*
 * Holds a tip's title string id and its image and background drawable ids.
 */
package com.dalrira.healthguard.sleep;

public final class TipInfo {
    public int titleRes ;
    public int imageRes ;
    public int backgroundRes;
}
