/*
 * Carries a text, a flag and a weight, and matches another NamedElement only when all three are
 * equal.
 */
package com.v3d.equalcore.internal.scenario.criteria.group.element;

import androidx.annotation.NonNull;

public class NamedElement implements Element2 {

    @NonNull
    private final String text;

    private final boolean flag;

    private final int weight;

    public NamedElement(@NonNull String text, boolean flag, int weight) {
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
        if(element instanceof NamedElement) {
            // Text is compared with equals, so case and spacing count; a TextElement with the same
            // three values fails the instanceof test and does not match.
            return this.text.equals(((NamedElement) element).text) &&
                    this.weight == ((NamedElement) element).weight &&
                    this.flag == ((NamedElement) element).flag;
        }

        return false;
    }
}
