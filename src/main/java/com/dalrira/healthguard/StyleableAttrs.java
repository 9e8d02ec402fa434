package com.dalrira.healthguard;

/**
 * The attribute arrays the views read by position. Each is the declare-styleable of the same name
 * in res/values/attrs.xml, whose attrs are declared in the order of the positions read.
 */
public final class StyleableAttrs {
    public static final int[] DateFormat = R.styleable.DateFormat;
    public static final int[] YulongPreferenceScreen = R.styleable.YulongPreferenceScreen;
    public static final int[] YLSwitchPreference = R.styleable.YLSwitchPreference;
    public static final int[] SwitchDrawable = R.styleable.SwitchDrawable;
}
