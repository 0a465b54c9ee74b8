/*
 * Makes the clicked color button the only selected one and takes its Integer tag as colorIndex. It
 * then applies the pen settings and redraws the pen button.
 */
package jp.TorviVex.SideBooks.DocumentView;

import android.view.View;
import android.widget.ImageButton;

import java.util.ArrayList;

class SelectFirstGroupClickListener implements View.OnClickListener {
	final FigureEditView owner;
	
	SelectFirstGroupClickListener(FigureEditView owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		for (ImageButton button : (ArrayList<ImageButton>)owner.colorButtons) {
			button.setSelected(false);
		}
		owner.colorIndex = (Integer)v.getTag();
		v.setSelected(true);
		owner.applyPenSettings();
		owner.penButton.invalidate();
	}
}
