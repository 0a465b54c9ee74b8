/*
 * Builds the drawing-edit overlay by inflating a layout and looking up its views by resource name
 * at runtime. It wires the toolbar buttons and three selection groups (color, pen width, opacity)
 * to listener objects, each constructed with this view. The selected positions in colorIndex,
 * penIndex and alphaIndex are turned by applyPenSettings into an ARGB color and a radius on
 * penButton. clearPage drops one page's strokes from mainView. mainView is read by onLayout and
 * clearPage but is not set here, so it must be assigned before either runs.
 */
package jp.TorviVex.SideBooks.DocumentView;

import android.content.Context;
import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import java.util.ArrayList;

public class FigureEditView extends FrameLayout {
	private String packageName;
	protected View editView;
	protected View penPanel;
	/**
	 * A button's list position is also its tag and the matching index value, so the order of the
	 * adds below must agree with the switch cases in applyPenSettings.
	 */
	ArrayList colorButtons = new ArrayList();
	ArrayList penButtons = new ArrayList();
	ArrayList alphaButtons = new ArrayList();
	/**
	 * The starting selection is the first color (red), the second pen (radius 5) and opaque.
	 */
	protected int colorIndex = 0;
	protected int penIndex = 1;
	protected int alphaIndex = 0;
	protected FigureButton penButton;
	protected DocumentMainView mainView;

	public FigureEditView(Context context) {
		super(context);
		Context cx = getContext().getApplicationContext();
		// get package
		packageName = context.getPackageName();

		// inflate figure edit layout
		LayoutInflater inflater = LayoutInflater.from(cx);
		// The package name is needed to resolve layout and id names to resource ids at runtime.
		editView = inflater.inflate(getResources().getIdentifier("figure_edit", "layout", packageName), null);
		addView(editView);

		// panel init
		penPanel = findViewById(getResources().getIdentifier("penSelectPannel", "id", packageName));
		// Setting a listener makes the panel clickable, so taps on empty panel area are consumed
		// instead of reaching views beneath it.
		penPanel.setOnClickListener(new FigureEditOwnerNoOpListener(this));

		// toolbar buttons
		penButton = (FigureButton) findViewById(getResources().getIdentifier("view_button_figure_pen", "id",
				packageName));
		penButton.setOnClickListener(new PenPanelToggleListener(this));
		ImageButton backButton = (ImageButton) findViewById(getResources().getIdentifier("view_button_figure_close",
				"id", packageName));
		backButton.setOnClickListener(new FigureEditExitListener(this));
		ImageButton nextButton = (ImageButton) findViewById(getResources().getIdentifier("view_button_figure_revert",
				"id", packageName));
		nextButton.setOnClickListener(new FigureUndoListener(this));
		ImageButton backBackButton = (ImageButton) findViewById(getResources().getIdentifier("view_button_figure_delete",
				"id", packageName));
		backBackButton.setOnClickListener(new PageStepClickListener(this));

		// color select
		colorButtons.add(0, (ImageButton) findViewById(getResources().getIdentifier("colorSelect_red", "id",
				packageName)));
		colorButtons
				.add(1, (ImageButton) findViewById(getResources().getIdentifier("colorSelect_green", "id", packageName)));
		colorButtons.add(2, (ImageButton) findViewById(getResources().getIdentifier("colorSelect_blue", "id",
				packageName)));
		colorButtons.add(3,
				(ImageButton) findViewById(getResources().getIdentifier("colorSelect_yellow", "id", packageName)));
		colorButtons.add(4, (ImageButton) findViewById(getResources().getIdentifier("colorSelect_cyan", "id",
				packageName)));
		colorButtons.add(5,
				(ImageButton) findViewById(getResources().getIdentifier("colorSelect_magenta", "id", packageName)));
		colorButtons
				.add(6, (ImageButton) findViewById(getResources().getIdentifier("colorSelect_black", "id", packageName)));
		colorButtons
				.add(7, (ImageButton) findViewById(getResources().getIdentifier("colorSelect_white", "id", packageName)));
		for (int i = 0; i < colorButtons.size(); i++) {
			ImageButton btn = (ImageButton) colorButtons.get(i);
			// The tag holds the button's index in its group: 0 to 7 for colors, 0 to 3 for pens
			// and 0 to 1 for opacity.
			btn.setTag(i);
			// Only the button matching the current index starts out selected.
			if (i == colorIndex)
				btn.setSelected(true);
			btn.setOnClickListener(new SelectFirstGroupClickListener(this));
		}

		// pen select
		penButtons
				.add(0, (ImageButton) findViewById(getResources().getIdentifier("penSelect_pen1", "id", packageName)));
		penButtons
				.add(1, (ImageButton) findViewById(getResources().getIdentifier("penSelect_pen2", "id", packageName)));
		penButtons
				.add(2, (ImageButton) findViewById(getResources().getIdentifier("penSelect_pen3", "id", packageName)));
		penButtons
				.add(3, (ImageButton) findViewById(getResources().getIdentifier("penSelect_pen4", "id", packageName)));
		for (int i = 0; i < penButtons.size(); i++) {
			ImageButton btn = (ImageButton) penButtons.get(i);
			btn.setTag(i);
			if (i == penIndex)
				btn.setSelected(true);
			btn.setOnClickListener(new SelectSecondGroupClickListener(this));
		}

		// alpha select
		alphaButtons.add(0,
				(ImageButton) findViewById(getResources().getIdentifier("penSelect_Opaqu", "id", packageName)));
		alphaButtons
				.add(1, (ImageButton) findViewById(getResources().getIdentifier("penSelect_Alpha", "id", packageName)));
		for (int i = 0; i < alphaButtons.size(); i++) {
			ImageButton btn = (ImageButton) alphaButtons.get(i);
			btn.setTag(i);
			if (i == alphaIndex)
				btn.setSelected(true);
			btn.setOnClickListener(new SelectThirdGroupClickListener(this));
		}

		// This must run after penButton has been found, because it writes the pen's color and
		// radius into it.
		applyPenSettings();
	}

	final void applyPenSettings() {
		int color = 0;
		// Index 0, or any index outside 1 to 7, falls through to the default case and gives red.
		switch (colorIndex) {
		default:
			color = 0xFF0000; // red
			break;
		case 1:
			color = 0x00FF00; // green
			break;
		case 2:
			color = 0x0000BB; // blue
			break;
		case 3:
			color = 0xFFFF00; // yellow
			break;
		case 4:
			color = 0x00FFFF; // cyan
			break;
		case 5:
			color = 0xFF00FF; // magenda
			break;
		case 6:
			color = 0x000000; // black
			break;
		case 7:
			color = 0xFFFFFF; // white
			break;
		}

		float radius = 0f;
		switch (penIndex) {
		default:
			radius = 2f; // small
			break;
		case 1:
			radius = 5f; // little
			break;
		case 2:
			radius = 8f; // middle
			break;
		case 3:
			radius = 11f; // big
			break;
		}

		// The alpha value sets only the top byte and the color sets only the low 24 bits, so
		// adding them acts like OR. For example, 0x80000000 + 0x00FF00 gives 0x8000FF00, which is
		// half-transparent green.
		int alpha = 0;
		switch (alphaIndex) {
		default:
			alpha = 0xFF000000; // opaque
			break;
		case 1:
			alpha = 0x80000000; // alpha
			break;
		}

		penButton.figureColor = alpha + color;
		penButton.baseRadius = radius;
	}

	/**
	 * pageno is 1-based, while annotStrokes is 0-based. A page with no strokes returns early, so
	 * the host is not asked to remove anything.
	 */
	final void clearPage(int pageno) {
		if (((ArrayList) mainView.annotStrokes.get(pageno - 1)).size() <= 0)
			return;

		mainView.host.removePageFigures(pageno);
		// remove annotation
		mainView.annotStrokes.set(pageno - 1, new ArrayList());
		// The loop walks backwards so that remove(i - 1) never shifts entries that have not been
		// checked yet. Every occurrence of pageno is removed, including duplicates.
		for (int i = mainView.annotPages.size(); i > 0; i--) {
			if (((Integer) mainView.annotPages.get(i - 1)).intValue() == pageno)
				mainView.annotPages.remove(i - 1);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		// The pen preview is scaled to screen density before children are laid out.
		penButton.sizeScale = mainView.density;

		super.onLayout(changed, left, top, right, bottom);
	}
}

// end of file
