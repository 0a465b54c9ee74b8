/*
 * Runnable that searches every page of the current book for a keyword, ignoring case. For each
 * page with a hit, it builds a snippet with the first match highlighted and appends a SearchResult
 * to the activity's resultList. The activity's progress dialog tracks the pages done, and closing
 * that dialog stops the scan. Afterwards the task stores the query and result count on the
 * activity, shows a toast if a full scan found nothing, sends an analytics event and posts
 * SearchCompleteTask to the handler.
 */
package jp.co.garrebex.app.IRLibrary;

import android.os.Handler;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;

class KeywordSearchTask implements Runnable {
    final BookSearchActivity activity;
    private final String keyword;
    private final Handler handler;

    KeywordSearchTask(final BookSearchActivity activity, final String keyword, final Handler handler) {
        this.activity = activity;
        this.keyword = keyword;
        this.handler = handler;
    }

    @Override
	public void run() {
		boolean stop = false;
		final PageTextReader reader = new PageTextReader();
        this.activity.progressDialog.setMax(this.activity.bookItem.totalPage);
		for (int i = 1; i <= this.activity.bookItem.totalPage; i++) {
			String text = reader.readPageText(this.activity.bookItem, i);
			text = text.replace("\n", " ");

			// スニペット(抜粋表示)を作成してリストに追加
			final String upperText = text.toUpperCase();
			final String upperKeyword = this.keyword.toUpperCase();
			// Only the first match on a page counts, so each page adds at most one result.
			final int matchIndex = upperText.indexOf(upperKeyword);
			if (matchIndex != -1) {
				// キーワードが見つかった
				int left = matchIndex;
				int right = matchIndex;
				// The snippet starts 10 characters before the match and ends 300 after the match
				// start, clamped to the text; for example, a match at 4 in 120 characters gives 0
				// to 120.
				left -= 10;
				if (left < 0)
					left = 0;
				right += 300;
				if (right > text.length())
					right = text.length();

				// ページ内文字列から該当部分を抜粋して表示する。
				// その際、コンテキストを加える。
				final String snippet = text.substring(left, right);

				// 抜粋を強調表示
				final int highlightStart = snippet.toUpperCase().indexOf(upperKeyword);
				// The match is found again inside the snippet because its offset moved by left;
				// uppercasing both sides keeps the search case-insensitive.
				final int highlightEnd = highlightStart + this.keyword.length();
				final SpannableString spanString = new SpannableString(snippet);
				spanString.setSpan(new BackgroundColorSpan(0xFFFFFF44), highlightStart, highlightEnd,
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

				// リストに追加
				final SearchResult r = new SearchResult();
				// pageNames is zero-based while page numbers start at 1.
				r.title = (String)this.activity.pageNames.get(i - 1);
				r.highlight = spanString;
				r.page = i;
				this.activity.resultList.add(r);
			}

			if (this.activity.progressDialog.isShowing()) {
				// ダイアログが存在する間。
				this.activity.progressDialog.setProgress(i);
			}
			else {
				// 処理が中断された。(ダイアログが存在しないことで判定)
				stop = true;
				break;
			}
		}

		this.activity.query = this.keyword;

		this.activity.resultCount = this.activity.resultList.size();

		// No toast is shown when the user stopped the scan early.
		if (this.activity.resultCount == 0 && !stop) {
			// 最後まで検索して1つもヒットしなかった
			this.activity.app.showToast(this.activity.getString(R.string.msg_keyword_notFound));
		}
		
		this.activity.app.analytics.sendEvent(this.activity.app.userName, "SearchWord",
				"SearchWord(" + this.activity.bookItem.seqId + "." + this.activity.bookItem.viewName + ";word=" + this.activity.query + ";res=" + this.activity.resultCount + ")", 1L);

		this.handler.post(new SearchCompleteTask(this));
	}
}
