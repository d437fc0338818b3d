// Stands in for the customised SlidingMenu library's drag check.
package com.jeremyfeinstein.slidingmenu.lib;

public interface MenuDragChecker {

	/** Asked before the panes are dragged to the right; false keeps the drag for the view below. */
	boolean menuCanDrugRight();
}
