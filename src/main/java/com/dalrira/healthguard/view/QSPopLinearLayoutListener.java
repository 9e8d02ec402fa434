/*
 * A callback interface whose one method takes no arguments and signals a click on a pop row.
 */
package com.dalrira.healthguard.view;

public interface QSPopLinearLayoutListener {

    void onQSPopLinearLayoutClick();

}
