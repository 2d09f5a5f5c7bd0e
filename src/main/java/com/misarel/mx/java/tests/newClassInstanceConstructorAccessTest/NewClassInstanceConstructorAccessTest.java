/*
 * Runs ClassOps.newInstanceOf against each dummy class listed in main: top-level ones and ones
 * nested in two enclosing classes, named for class and constructor visibility. It prints one line
 * per class with its display name and SUCCESSFUL or FAILED, so the output shows which of the
 * twelve visibility combinations the instantiation helper can reach.
 */
package com.misarel.mx.java.tests.newClassInstanceConstructorAccessTest;

import com.misarel.mx.java.ClassOps;

final class NewClassInstanceConstructorAccessTest{
    public static void main(final String[] args){
        evaluate(DummyPublicClassWithPublicConstructor.class);
        evaluate(DummyPublicClassWithPackageConstructor.class);
        evaluate(DummyPackageClassWithPublicConstructor.class);
        evaluate(DummyPackageClassWithPackageConstructor.class);

        evaluate(DummyPublicNested.PublicClassWithPublicConstructor.class);
        evaluate(DummyPublicNested.PublicClassWithPackageConstructor.class);
        evaluate(DummyPublicNested.PackageClassWithPublicConstructor.class);
        evaluate(DummyPublicNested.PackageClassWithPackageConstructor.class);

        evaluate(DummyPackageNested.PublicClassWithPublicConstructor.class);
        evaluate(DummyPackageNested.PublicClassWithPackageConstructor.class);
        evaluate(DummyPackageNested.PackageClassWithPublicConstructor.class);
        evaluate(DummyPackageNested.PackageClassWithPackageConstructor.class);
    }

    /**
     * The raw Class parameter lets every dummy class literal pass through one method without a
     * type argument, and the suppression silences the resulting raw and unchecked warnings.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void evaluate(final Class targetClass){
        boolean isSuccessful = false;
        // Only RuntimeException is caught and counted as FAILED, so an Error thrown during
        // instantiation still propagates out of main and stops the remaining evaluations.
        try{
            ClassOps.newInstanceOf(targetClass);
            isSuccessful = true;
        } catch(final RuntimeException ignored){ }
        System.out.println(
                "evaluate(...)"
                        + " --> "
                        + "Target-class: " + ClassOps.composeDisplayNameFor(targetClass)
                        + " -- "
                        + (isSuccessful ? "SUCCESSFUL" : "FAILED")
        );
    }
}
