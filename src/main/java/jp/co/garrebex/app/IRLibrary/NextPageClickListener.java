package jp.co.garrebex.app.IRLibrary;

import android.view.View;

/**
 * Advances the preview one page, then clears baseBitmap and calls refreshPageInfo; for example,
 * page 10 of 10 becomes page 1.
 */
class NextPageClickListener implements View.OnClickListener {
	final MarginSettingActivity owner;
	
	NextPageClickListener(MarginSettingActivity owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		owner.currentPage++;
		if (owner.currentPage > owner.bookItem.totalPage) {
			owner.currentPage = 1;
		}
		owner.baseBitmap = null;
		owner.refreshPageInfo();
	}
}
