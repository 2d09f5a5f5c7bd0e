/*
 * Declares the single matches test that CriteriaGroup uses to compare its elements.
 */
package com.v3d.equalcore.internal.scenario.criteria.group.element;

public interface Element2 {

    boolean matches(Element2 element);
}
