package jp.co.garrebex.app.IRLibrary;

import android.view.View;

class BookSearchCancelListener implements View.OnClickListener {
	final BookSearchActivity activity;

	BookSearchCancelListener(final BookSearchActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(final View arg0) {
		// Result -5 separates cancel from finish (-1), exit (-2), abort (-3) and close (0).
		this.activity.setResult(-5);
		this.activity.finish();
		this.activity.overridePendingTransition(R.anim.activity_noanime, R.anim.activity_noanime);
	}
}
