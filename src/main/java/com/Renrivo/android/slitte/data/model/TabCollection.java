/*
 * Flattens a one-level tab hierarchy into a single list: a parent with children is replaced by
 * those children, and an entry without children is kept as it is. Both methods make two passes
 * over the input, so the result holds every child first, in parent order, then every childless
 * entry. fromTapps also wraps each Tapp in a new Tab.
 */
package com.Renrivo.android.slitte.data.model;

import android.util.Log;

import com.Renrivo.android.chayns.api.models.Tapp;
import com.annimon.stream.Stream;

import java.util.ArrayList;

public class TabCollection {

    private final String TAG = TabCollection.class.getName();

    public ArrayList<Tab> fromTabs(ArrayList<Tab> tabs){
        ArrayList<Tab> tabList = new ArrayList<>();
        // Any exception is caught and printed, so the caller gets whatever was collected up to
        // that point rather than an error.
        try {
            Stream.of(tabs)
                    .filter(t -> t.getChilds() != null && t.getChilds().size() > 0)
                    .forEach(t -> {
                        for(Tab tb : t.getChilds())
                        {
                            Log.e(TAG, "ChildTab: " + tb.getName());
                        }
                        tabList.addAll(t.getChilds());
                    });

            // An empty child list counts as childless here. Example: input [A(children a1, a2), B]
            // gives [a1, a2, B], and A itself is dropped.
            Stream.of(tabs)
                    .filter(t -> t.getChilds() == null || t.getChilds().size() <= 0)
                    .forEach(t -> {
                        Log.e(TAG, "Tab: " + t.getName());
                        tabList.add(t);
                    });

            } catch (Exception e) {
                e.printStackTrace();
            }
            return tabList;
        }

        public ArrayList<Tab> fromTapps(ArrayList< Tapp > tabs){
        ArrayList<Tab> tabList = new ArrayList<>();
            try {
                Stream.of(tabs)
                        .filter(t -> t.getTapps() != null && t.getTapps().size() > 0)
                        .forEach(t -> {
                            for(Tapp tb : t.getTapps())
                            {
                                Log.e(TAG, "ChildTab: " + tb.getShowName());
                                tabList.add(new Tab(tb));
                            }
                        });

                // Matches the second pass of fromTabs, so a Tapp with sub-Tapps contributes only
                // its converted children.
                Stream.of(tabs)
                        .filter(t -> t.getTapps() == null || t.getTapps().size() <= 0)
                        .forEach(t -> {
                            Log.e(TAG, "Tab: " + t.getShowName());
                            tabList.add(new Tab(t));
                        });

            } catch (Exception e) {
                e.printStackTrace();
            }
        return tabList;
    }

}
