/*
 * Keeps a two-way map of class dependencies keyed by class path strings. Callers declare a
 * dependent with declareDependent, then record its dependencies with addDependency. Each edit
 * updates both the forward table and the reverse table. __iterateThroughDependencies walks the
 * forward table only, so only dependents that were declared or given a dependency are visited.
 */
package com.misarel.mx.java.intellij2visualStudioDependencyAnalysis;

import com.misarel.mx.java.LazyInitStrictHashtable;
import com.misarel.mx.java.StrictHashSet;
import com.misarel.mx.java.elements.primitive.Action1;
import com.misarel.mx.java.elements.primitive.Action2;

public final class DependencyDatabase {
    /**
     * Maps each dependent path to the set of paths it uses. The init function builds an empty
     * StrictHashSet per key, so addDependency can add to a dependent that was never declared.
     */
    private final LazyInitStrictHashtable<String, StrictHashSet<String>> dependencyTable = LazyInitStrictHashtable.newInstanceWithValueInitFunc((k) -> new StrictHashSet<>());

    /**
     * Invokes the dependent handler for every declared dependent and the dependency usage handler
     * for each of its dependencies.
     */
    public void __iterateThroughDependencies(Action1<String> dependentHandler, Action2<String, String> dependencyUsageHandler) {
        // Keys come from the wrapped table, so a dependent declared with no dependencies still
        // reaches dependentHandler once, with no usage calls.
        for (String key : this.dependencyTable.__getInternalInstance().__getKeys()) {
            dependentHandler.invoke(key);

            for (String dependency : dependencyTable.get(key)) {
                dependencyUsageHandler.invoke(key, dependency);
            }
        }
    }

    /**
     * The reverse of dependencyTable: it maps each dependency path to the dependents that use it,
     * and addDependency fills it in step with the forward table.
     */
    private final LazyInitStrictHashtable<String, StrictHashSet<String>> reverseDependencyTable = LazyInitStrictHashtable.newInstanceWithValueInitFunc((k) -> new StrictHashSet<>());

    /**
     * Creates an empty dependency set for the path so that it appears in iteration even if no
     * dependency is ever added.
     */
    public void declareDependent(String dependentClassPath) {
        this.dependencyTable.initialize(dependentClassPath);
    }

    public void addDependency(String dependentClassPath, String dependencyClassPath) {
        this.dependencyTable.get(dependentClassPath).add(dependencyClassPath);
        this.reverseDependencyTable.get(dependencyClassPath).add(dependentClassPath);
    }
}
