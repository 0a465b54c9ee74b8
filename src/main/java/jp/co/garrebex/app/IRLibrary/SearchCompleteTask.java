/*
 * Posted by KeywordSearchTask when a search ends: closes the progress dialog if it is still shown,
 * then refreshes the results adapter.
 */
package jp.co.garrebex.app.IRLibrary;

class SearchCompleteTask implements Runnable {
	final KeywordSearchTask searchTask;

	SearchCompleteTask(final KeywordSearchTask task) {
		this.searchTask = task;
	}

	@Override
	public void run() {
		if (this.searchTask.activity.progressDialog.isShowing())
			this.searchTask.activity.progressDialog.dismiss();
		this.searchTask.activity.adapter.notifyDataSetChanged();
	}
}
