/*
 * Supplies a GridView as the refreshable content of the pull-to-refresh adapter-view base, built
 * from the same attribute set as this widget whenever one is given.
 */
package com.alreza.lib.view.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * The grid takes numColumns, spacing and stretch mode from the layout's android: attributes.
 */
public class PullToRefreshGridView extends PullToRefreshAdapterViewBase<GridView> {

    public PullToRefreshGridView(Context context) {
        super(context);
    }

    public PullToRefreshGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected GridView createRefreshableView(Context context, AttributeSet attrs) {
        // With attrs the grid reads its own attributes from the same layout tag; with a null attrs
        // a default grid is made.
        GridView gridView = attrs == null ? new GridView(context) : new GridView(context, attrs);
        gridView.setId(android.R.id.list);
        return gridView;
    }
}
