/*
 * Provides a linear membership test for int arrays: contains returns true at the first element
 * equal to t, and false for a null or empty array.
 */
package com.dalrira.healthguard.util;

import java.util.concurrent.atomic.AtomicInteger;

public class IntArrayUtils {
	private static final AtomicInteger idCounter = new AtomicInteger(1);
	
	public static boolean contains(int[] values, int t) {
        if (values == null)
            return false;
        for (int i : values) {
            if (i == t)
                return true;
        }
        return false;
    }
}
