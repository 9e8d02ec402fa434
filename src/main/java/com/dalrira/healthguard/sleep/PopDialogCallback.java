package com.dalrira.healthguard.sleep;

/**
 * Callback for clicks on the sleep pop dialog.
 */
public interface PopDialogCallback {
	
	/**
	 * Called when the dialog or its check button is clicked.
	 */
	void onActionClick();
}
