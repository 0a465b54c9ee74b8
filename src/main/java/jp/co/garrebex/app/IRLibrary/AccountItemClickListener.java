/*
 * Handles taps in the account list. The tapped row's record either opens the bookshelf directly or
 * passes its saved server URL, user name, password and guest flag to the activity's account
 * registration.
 */
package jp.co.garrebex.app.IRLibrary;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import jp.TorviVex.SideBooks.bookshelf.BookRecord;

class AccountItemClickListener implements AdapterView.OnItemClickListener
{
	final AccountActivity activity;

	AccountItemClickListener(AccountActivity outer)
	{
		activity=outer;
	}

	@Override
	public void onItemClick(AdapterView parent, View v, int position, long id)
	{
		ListView lv = (ListView) parent;
		BookRecord record = (BookRecord) lv.getItemAtPosition(position);

		// A record with id 0 skips registration and opens bookshelf 0.
		if(record.recordId == 0){
			activity.openBookShelf(0);
		}else{
			String url = record.serverUrl;
			String usr = record.userName;
			String pwd = record.userPassword;
			int type = record.guestFlag;
			activity.registerAccount(url,usr,pwd,type);
		}
	}
}
