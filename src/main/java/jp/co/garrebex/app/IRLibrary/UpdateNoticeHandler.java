/*
 * Handles messages for the document viewer. An arg1 of 120 makes the document view reload its link
 * annotations; other codes are ignored.
 */
package jp.co.garrebex.app.IRLibrary;

import android.os.Handler;
import android.os.Message;

import jp.TorviVex.SideBooks.DocumentView.DebugLog;

class UpdateNoticeHandler extends Handler
{
	final DocumentViewActivity activity;

	UpdateNoticeHandler(DocumentViewActivity outer){
		super();
		activity=outer;
	}
	@Override
	public void handleMessage(Message msg)
	{
		switch(msg.arg1)
		{
			case 120:
				DebugLog.log("UPDATE", "リンク更新を検知");
				activity.documentView.reloadLinkAnnots();
				break;
		}
	}
}
