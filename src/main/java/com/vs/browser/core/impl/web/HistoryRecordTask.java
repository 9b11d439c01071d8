/*
 * Runnable that records one page visit through DataManager, then calls deleteOldHistory(60).
 */
package com.vs.browser.core.impl.web;

import android.content.Context;
import android.text.TextUtils;

import com.vs.browser.core.db.DataManager;

class HistoryRecordTask implements java.lang.Runnable {

	private String title;
	private String url;

	public HistoryRecordTask(Context context, String title, String url) {
		this.title = title;
		this.url = url;
		// A null or empty title is replaced by the URL, so the stored entry always has a title.
		if (TextUtils.isEmpty(this.title)) {
			this.title = url;
		}
	}

	@Override
	public void run() {
		try {
			DataManager dataManager = DataManager.getInstance();
			dataManager.recordVisit(title, url);
			dataManager.deleteOldHistory(60);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
