package com.ec3.remote;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/** A list of Bluetooth devices on the picker screen, one "name\naddress" row each. */
public class BTListView extends ListView {

	/**
	 * Layout inflation calls this two-argument constructor, so it must stay.
	 */
	public BTListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
