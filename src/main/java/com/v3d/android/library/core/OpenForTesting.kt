package com.v3d.android.library.core

/**
 * Marks a class or member that tests may extend or mock.
 */
@Target(AnnotationTarget.CLASS, AnnotationTarget.FUNCTION, AnnotationTarget.PROPERTY)
annotation class OpenForTesting
