package jp.co.garrebex.app.IRLibrary;

import android.view.View;

class BookSearchFinishListener implements View.OnClickListener {
	final BookSearchActivity activity;

	BookSearchFinishListener(final BookSearchActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(final View arg0) {
		// Result -1 asks the reader to open the bookmarks. The screen closes with no animation.
		this.activity.setResult(-1);
		this.activity.finish();
		this.activity.overridePendingTransition(R.anim.activity_noanime, R.anim.activity_noanime);
	}
}
