package de.ralvovan.ilc.comparators;

import de.ralvovan.ilc.model.xmlcontainers.CharTrackMain;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.swt.SWT;

/**
 * Sorts main characters by name, ascending until the sorted column is chosen again.
 */
public class CharTrackMainComparator extends ViewerComparator {

	private int columnIndex = 0;

	private boolean descending = false;

	/**
	 * Sorts by the given column; choosing the sorted column again reverses the direction.
	 * 
	 * @param columnIndex the index of the column to sort by
	 */
	public void setColumnIndex(int columnIndex) {
		if (columnIndex == this.columnIndex) {
			descending = !descending;
		} else {
			this.columnIndex = columnIndex;
			descending = false;
		}
	}

	/**
	 * Returns the sort direction for the table header
	 * 
	 * @return {@link SWT#UP} or {@link SWT#DOWN}
	 */
	public int getDirection() {
		return descending ? SWT.DOWN : SWT.UP;
	}

	@Override
	public int compare(Viewer viewer, Object e1, Object e2) {
		int result = getName(e1).compareToIgnoreCase(getName(e2));
		return descending ? -result : result;
	}

	/**
	 * Returns the name an element is sorted by
	 */
	protected String getName(Object element) {
		return ((CharTrackMain) element).getName();
	}
}
