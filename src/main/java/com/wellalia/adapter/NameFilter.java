/*
 * Filters a list by a name that each subclass extracts, for adapters that swap their shown list
 * for the matches. Android's Filter runs performFiltering off the main thread, then runs
 * publishResults on it.
 */
package com.wellalia.adapter;

import android.widget.Filter;

import java.util.ArrayList;

/**
 * Keeps the items of a list whose name contains the typed text, ignoring case; empty text gives
 * the whole list again. Each adapter says what an item's name is and takes the result.
 */
abstract class NameFilter extends Filter {

    private final ArrayList all;

    NameFilter(ArrayList all) {
        this.all = all;
    }

    abstract String nameOf(Object item);

    abstract void publish(ArrayList items);

    @Override
    protected FilterResults performFiltering(CharSequence constraint) {
        String text = constraint.toString().toLowerCase();
        // Empty text returns the same list object, not a copy. The constraint must not be null,
        // since toString is called on it.
        ArrayList filtered = all;
        if (text.length() > 0) {
            filtered = new ArrayList();
            for (Object item : all) {
                // Null items are skipped; nameOf must not return null for the rest.
                if (item != null && nameOf(item).toLowerCase().contains(text)) {
                    filtered.add(item);
                }
            }
        }
        FilterResults results = new FilterResults();
        results.values = filtered;
        results.count = filtered.size();
        return results;
    }

    @Override
    protected void publishResults(CharSequence constraint, FilterResults results) {
        publish((ArrayList) results.values);
    }
}
