package com.v3d.equalcore.internal.scenario.criteria;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.v3d.equalcore.internal.scenario.settings.components.CriteriaComponent;

import java.util.ArrayList;

public class ComponentCriteria implements Criteria2 {

    /**
     * true if the status is enabled
     */
    private final boolean enabled;

    /**
     * List of criteria components
     */
    @NonNull
    private final ArrayList<CriteriaComponent> components;

    /**
     * Constructor with given params
     */
    public ComponentCriteria(boolean enabled, @NonNull ArrayList<CriteriaComponent> entries) {
        this.enabled = enabled;
        this.components = entries;
    }

    /**
     * @return the first component of exactly the given class, or null
     */
    @Nullable
    public <T extends CriteriaComponent> T getComponent(Class<T> component) {
        for (CriteriaComponent entry : components) {
            // Exact class comparison: an instance of a subclass of the requested type is not
            // returned. The first such component in list order wins.
            if (entry.getClass() == component) {
                return (T) entry;
            }
        }
        // Null when no component has exactly that class.
        return null;
    }

    @Override
    public boolean isActive() {
        return enabled;
    }

    @Override
    public boolean matches(Criteria2 you) {
        // True for any argument, so component contents never affect matching.
        return true;
    }

}
