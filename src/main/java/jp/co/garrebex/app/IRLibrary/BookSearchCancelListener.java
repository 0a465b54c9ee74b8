package jp.co.garrebex.app.IRLibrary;

import android.view.View;

class BookSearchCancelListener implements View.OnClickListener {
	final BookSearchActivity activity;

	BookSearchCancelListener(final BookSearchActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(final View arg0) {
		// Result -5 asks the reader to go to the first page.
		this.activity.setResult(-5);
		this.activity.finish();
		this.activity.overridePendingTransition(R.anim.activity_noanime, R.anim.activity_noanime);
	}
}
