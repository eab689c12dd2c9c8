/*
 * Leanback header item that carries an extra int, the M3U index, which stays 0 until setIndexOfM3U
 * is called because neither constructor sets it.
 */
package com.torlatix.epig;

import androidx.leanback.widget.HeaderItem;

public class EPiGHeaderItem extends HeaderItem {
    private int mIndexOfM3U;

    public EPiGHeaderItem(long id, String name) {
        super(id, name);
    }

    public EPiGHeaderItem(String name) {
        super(name);
    }

    public int getIndexOfM3U() {
        return mIndexOfM3U;
    }

    public void setIndexOfM3U(int indexOfM3U) {
        mIndexOfM3U = indexOfM3U;
    }
}
