package com.dalrira.healthguard.model;

import com.dalrira.healthguard.listener.TextItemProvider;

/**
 * Wheel item provider over a fixed array. getMaximumLength returns the length passed in, or -1
 * (DEFAULT_LENGTH) when none was given.
 */
public class ArrayWheelAdapter implements TextItemProvider {
    
    /** The default items length */
    public static final int DEFAULT_LENGTH = -1; 
    
    // items
    private Object items[];
    // length
    private int length;
    
    /**
     * Constructor
     * @param items the items
     */
    public ArrayWheelAdapter(Object[] items) {
        this(items, DEFAULT_LENGTH);
    }
    
    /**
     * Constructor
     * @param items the items
     * @param length the max items length
     */
    public ArrayWheelAdapter(Object[] items, int length) {
        this.items = items;
        this.length = length;
    }

    @Override
    public int getItemsCount() {
        return items.length;
    }

    @Override
    public String getItem(int index) {
        // An index outside the array returns null instead of throwing.
        if (index >= 0 && index < items.length) {
            return items[index].toString();
        }
        return null;
    }
    
    @Override
    public int getMaximumLength() {
        return length;
    }
}
