/*
 * Wraps an optional Date and matches another DateElement whose date has the same millisecond time.
 */
package com.v3d.equalcore.internal.scenario.criteria.group.element;

import androidx.annotation.Nullable;

import java.util.Date;

public class DateElement implements Element2 {

    @Nullable
    private final Date date;

    public DateElement(@Nullable Date date) {
        this.date = date;
    }

    @Nullable
    public Date getDate() {
        return date;
    }

    @Override
    public boolean matches(Element2 element) {
        if(element instanceof DateElement) {
            DateElement that = (DateElement) element;
            // A null date on either side gives no match, so two elements both holding null do not
            // match, nor does an element with a null date match itself.
            return this.date != null && that.date != null && this.date.getTime() == that.date.getTime();
        }
        return false;
    }
}
