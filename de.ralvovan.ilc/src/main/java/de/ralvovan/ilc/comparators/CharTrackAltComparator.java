package de.ralvovan.ilc.comparators;

import de.ralvovan.ilc.model.xmlcontainers.CharTrackAlt;

/**
 * Sorts alternative characters by name, ascending until the sorted column is chosen again.
 */
public class CharTrackAltComparator extends CharTrackMainComparator {

	@Override
	protected String getName(Object element) {
		return ((CharTrackAlt) element).getName();
	}
}
