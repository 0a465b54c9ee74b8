/*
 * Polls the page loader's status on the activity's handler and drives the header progress bar from
 * it, reposting itself until a final state.
 */
package jp.co.garrebex.app.IRLibrary;

import android.view.View;

class ProgressUpdater implements Runnable
{
	final DocumentViewActivity activity;

	ProgressUpdater(DocumentViewActivity outer)
	{
		activity=outer;
	}

	@Override
	public void run()
	{
		if(activity.documentView != null){
			//ローディング中
			if(activity.pageLoader.status==1){

				//プログレスバーを表示
				activity.documentView.headerBarView.setVisibility(View.VISIBLE);
				activity.documentView.headerBarView.setValue(activity.pageLoader.progress);
				activity.handler.postDelayed(this, 200L);

			}else if(activity.pageLoader.status==-1){

				// Status -1 is set to -3 and rechecked after 3 s, when the last branch hides the
				// bar.
				activity.pageLoader.status = -3;
				activity.handler.postDelayed(this, 3000L);

			}else if(activity.pageLoader.status==0){

				//プログレスバーを少しの間表示した後に隠す
				activity.pageLoader.status = -3;
				// Trace for status 0: the bar is filled to 100 and status set to -3. One second
				// later the last branch hides the bar and sets 0, which ends the polling.
				activity.documentView.headerBarView.setValue(100f);
				activity.handler.postDelayed(this, 1000L);

			}else if(activity.pageLoader.status!=2)
			{
				// Reached for -3 and any code except 2; nothing is reposted here, and status 2
				// also stops polling with the bar left as is.
				activity.pageLoader.status = 0;
				activity.documentView.headerBarView.setVisibility(View.INVISIBLE);
			}
		}
	}

}
