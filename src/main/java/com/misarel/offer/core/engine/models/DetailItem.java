/*
 * Holds the text and drawable of one list row in public mutable fields that the constructor sets.
 */
package com.misarel.offer.core.engine.models;

import android.graphics.drawable.Drawable;

/**
 * One row of an info list: a title, a description and an image.
 */
public class DetailItem
{
    public String title;
    public String description;
    public Drawable backgroundImage;

    public DetailItem( String title, String description, Drawable backgroundImage )
    {
        this.title = title;
        this.description = description;
        this.backgroundImage = backgroundImage;
    }
}
