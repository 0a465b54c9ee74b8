/*
 * Re-shows shelf labels once an animation ends. It asks the shelf to schedule cover loading and,
 * when labels are enabled, makes every label and mark view visible. It then turns scrollbar fading
 * back on for the second view. Start and repeat events are ignored.
 */
package jp.TorviVex.SideBooks.bookshelf;

import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Collection;

class AnimationEndListener implements Animation.AnimationListener {
	
	final BookShelfView shelf;
	private final BookShelfView scrollView;
	
	AnimationEndListener(BookShelfView shelf, BookShelfView scrollView) {
		this.shelf = shelf;
		this.scrollView = scrollView;
	}

	@Override
	public void onAnimationEnd(Animation arg0) {
		// Cover loading is scheduled before the labels are shown, and it runs whether or not
		// labels are enabled.
		this.shelf.scheduleCoverLoad();
		if (this.shelf.labelsVisible) {
			for(TextView tv : (Collection<TextView>)this.shelf.labelViews.values()) {
				tv.setVisibility(View.VISIBLE);
			}
			for(ImageView iv : (Collection<ImageView>)this.shelf.markViews.values()) {
				iv.setVisibility(View.VISIBLE);
			}
		}
		this.scrollView.setScrollbarFadingEnabled(true);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}
}
