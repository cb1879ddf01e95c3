/*
 * Callback contract for dragging list items: a start at one position, repeated moves reporting
 * source and target positions, and an end with the final pair.
 */
package com.dordero.view;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

public interface OnListItemDragListener  {
    void onItemDragStart(AdapterView<ListAdapter> parent, View view, int position);

    void onItemDraging(AdapterView<ListAdapter> parent, View view, int fromPosition, int toPosition);

    void onItemDragEnd(AdapterView<ListAdapter> parent, View view, int fromPosition, int toPosition);
}
