/*
 * Makes the clicked pen button the only selected one and takes its Integer tag as penIndex. It
 * then applies the pen settings and redraws the pen button.
 */
package jp.TorviVex.SideBooks.DocumentView;

import android.view.View;
import android.widget.ImageButton;

import java.util.ArrayList;

class SelectSecondGroupClickListener implements View.OnClickListener {
	final FigureEditView owner;
	
	SelectSecondGroupClickListener(FigureEditView owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		for (ImageButton button : (ArrayList<ImageButton>)owner.penButtons) {
			button.setSelected(false);
		}
		owner.penIndex = (Integer)v.getTag();
		v.setSelected(true);
		owner.applyPenSettings();
		owner.penButton.invalidate();
	}
}
