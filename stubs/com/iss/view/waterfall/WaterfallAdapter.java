// Stands in for the maker's in-house library com.iss: the adapter of its waterfall (column) view.
package com.iss.view.waterfall;

import android.widget.BaseAdapter;

public abstract class WaterfallAdapter extends BaseAdapter {

	/** How many columns the items are laid out in. */
	public abstract int getColumnCount();
}
