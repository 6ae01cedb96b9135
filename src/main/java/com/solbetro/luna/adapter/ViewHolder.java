/*
 * Caches each child view found by id in the parent's keyed tags, so repeated lookups skip
 * findViewById.
 */
package com.solbetro.luna.adapter;

import android.view.View;

public class ViewHolder {
    public static Object getViewHandle(final View aParentView, final int aViewToFind) {
        Object view = aParentView.getTag(aViewToFind);
        if (view == null) {
            view = aParentView.findViewById(aViewToFind);
            aParentView.setTag(aViewToFind, view);
        }
        return view;
    }
}
