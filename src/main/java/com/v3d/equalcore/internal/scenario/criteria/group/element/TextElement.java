/*
 * Carries a text, a flag and a weight, compared the same way as NamedElement but as a separate
 * type, so the two never match each other.
 */
package com.v3d.equalcore.internal.scenario.criteria.group.element;

import androidx.annotation.NonNull;

public class TextElement implements Element2 {

    @NonNull
    private final String text;

    private final boolean flag;

    private final int weight;

    public TextElement(@NonNull String text, boolean flag, int weight) {
        this.text = text;
        this.flag = flag;
        this.weight = weight;
    }

    @NonNull
    public String getText() {
        return text;
    }

    public int getWeight() {
        return weight;
    }

    public boolean isFlag() {
        return flag;
    }

    @Override
    public boolean matches(Element2 element) {
        if(element instanceof TextElement) {
            // Text is compared case-sensitively with equals, weight and flag exactly; for example
            // ("a", true, 1) does not match ("a", true, 2).
            return this.text.equals(((TextElement) element).text) &&
                    this.weight == ((TextElement) element).weight &&
                    this.flag == ((TextElement) element).flag;
        }

        return false;
    }
}
