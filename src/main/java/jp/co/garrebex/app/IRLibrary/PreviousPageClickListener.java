package jp.co.garrebex.app.IRLibrary;

import android.view.View;

/**
 * Steps the preview back one page, wrapping from page 1 to totalPage (page 1 of 12 becomes 12),
 * then clears baseBitmap and calls refreshPageInfo.
 */
class PreviousPageClickListener implements View.OnClickListener {
	final MarginSettingActivity owner;
	
	PreviousPageClickListener(MarginSettingActivity owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		owner.currentPage--;
		if (owner.currentPage < 1) {
			owner.currentPage = owner.bookItem.totalPage;
		}
		owner.baseBitmap = null;
		owner.refreshPageInfo();
	}
}
