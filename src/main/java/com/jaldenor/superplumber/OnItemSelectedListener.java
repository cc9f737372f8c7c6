/*
 * Callback that reports a selected item by its integer position.
 */
package com.jaldenor.superplumber;

public interface OnItemSelectedListener {
	//@formatter:off
    void onItemSelected(int position);
    //@formatter:on
}
