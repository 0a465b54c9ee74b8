package jp.TorviVex.SideBooks.DocumentView;

/**
 * What the reader asks of its host: saving and removing figures, and reporting zoom, menu
 * choices, seek-bar moves, page changes, link taps and book settings.
 */
public interface FigureController {
	public abstract void onZoomChanged(float fromZoom, float toZoom);

	public abstract long saveFigure(Figure figure);

	public abstract void endFigureEdit();

	public abstract void onMenuSelected(int menuId);

	public abstract void onPageSeek(int phase, int page);

	public abstract void onReadPageChanged(BookItem item);

	public abstract void onLinkTapped(TextHit hit);

	public abstract void removeFigureItem(Figure figure);

	public abstract void removePageFigures(int page);

	public abstract void saveBookSettings(BookItem item);
}
