/*
 * An immutable pair of strings that ProductDescriptionListAdapter binds to one row, showing the
 * text as HTML. The constructor makes no checks, so nulls pass through as they are.
 */
package com.misarel.shop.core.engine.adapter;

/**
 * One section of a product description: its title and its HTML text; either may be null.
 */
public class DescriptionListItem {
    private final String title;
    private final String description;

    public DescriptionListItem(String title, String description) {
        this.title = title;
        this.description = description;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }
}
