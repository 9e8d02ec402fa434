package com.dalrira.healthguard.listener;

import com.dalrira.healthguard.view.Page.PageInfo;

/**
 * Listener for page info loading.
 */
public interface PageInfoLoadListener {
    /**
     * LoadPageInfo task finished.
     * @param info the loaded page info
     */
	void OnLoadPageInfoTaskFinished(PageInfo info);
}
