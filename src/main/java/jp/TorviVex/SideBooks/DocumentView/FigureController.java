package jp.TorviVex.SideBooks.DocumentView;

/**
 * Operations for building, saving, moving and removing figures, and for adding and removing
 * annotations and search hits.
 */
public interface FigureController {
	public abstract void addFigurePoint(float x, float y);

	public abstract long saveFigure(Figure figure);

	public abstract void endFigureEdit();

	public abstract void selectFigure(int x);

	public abstract void moveFigure(int source, int target);

	public abstract void addAnnotation(BookItem item);

	public abstract void addSearchHit(TextHit hit);

	public abstract void removeFigureItem(Figure figure);

	public abstract void removeFigure(int selection);

	public abstract void removeAnnotation(BookItem item);
}
