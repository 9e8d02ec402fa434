package com.dalrira.healthguard.listener;

/**
 * The Interface TextItemProvider.
 */
public interface TextItemProvider {

    /**
     * Gets the item.
     *
     * @param index the index
     * @return the item
     */
    String getItem(int index);

    /**
     * Gets the items count.
     *
     * @return the items count
     */
    int getItemsCount();

    /**
     * Gets the maximum length.
     *
     * @return the maximum length
     */
    int getMaximumLength();
}
