// Stands in for the customised SlidingMenu library's drag check (its obfuscated interface b_2).
package com.jeremyfeinstein.slidingmenu.lib;

public interface b_2 {

	/** Asked before the panes are dragged to the right; false keeps the drag for the view below. */
	boolean menuCanDrugRight();
}
