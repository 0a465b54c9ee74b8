/*
 * Adapter that shows a list of BookRecord accounts. Each row is filled with the record's view
 * name, user name and subject, and the row whose recordId equals selectedAccountId gets a check
 * mark.
 */
package jp.co.garrebex.app.IRLibrary;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.TextView;

import java.util.List;

import jp.TorviVex.SideBooks.bookshelf.BookRecord;

class AccountListAdapter extends ArrayAdapter {
    private LayoutInflater inflater;
    /**
     * Record ID of the checked account; with the default 0, only a record whose recordId is 0 is
     * checked.
     */
    public int selectedAccountId = 0;

    public AccountListAdapter(Context context, List items) {
      super(context, 0, items);
      this.inflater = ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
    }

    public View getView(int position, View view, ViewGroup parent) {
      View convertView = view;
      // Rows passed in by the list are reused; a row is only inflated when the list passes none.
      if (convertView == null) {
        convertView = this.inflater.inflate(R.layout.acountitem, null);
      }
      BookRecord bookRecord = (BookRecord)getItem(position);
      if (bookRecord != null) {
        CheckedTextView titleView = (CheckedTextView)convertView.findViewById(R.id.listItemRow_TitleLabel);
        TextView userLabel = (TextView)convertView.findViewById(R.id.listItemRow_InfoLabel1);
        TextView subjectLabel = (TextView)convertView.findViewById(R.id.listItemRow_InfoLabel2);

        titleView.setText(bookRecord.viewName);
        userLabel.setText(bookRecord.userName);
        subjectLabel.setText(bookRecord.subject);
        // The check mark is set or cleared on every call, since a reused row may still show
        // another record's check.
        if (bookRecord.recordId == this.selectedAccountId)
          titleView.setCheckMarkDrawable(R.drawable.btn_check_buttonless_on);
        else {
          titleView.setCheckMarkDrawable(0);
        }

      }

      return convertView;
    }
  }
