/*
 * A click callback that receives the item's position and its view.
 */
package com.pelbenor.vts.listener;

import android.view.View;

public interface OnCardItemClick {
    void onItemClick(int position, View v);
}
