/*
 * Trims a deque to a maximum length by removing items from one end, one at a time, through
 * CollectionOps.trimToLength.
 */
package com.misarel.mx.java;

import com.misarel.mx.java.elements.primitive.Action1;

import java.util.Deque;

public final class DequeOps {
    private DequeOps() {}

    public static <T> void trimFromStartToLength(
            Deque<T> _this,
            int length) {

        // Keeps the tail: a deque of 5 trimmed to 3 gets removeFirst twice, leaving the last three
        // items. Deques already within the length are untouched.
        CollectionOps.trimToLength(_this, length, new Action1<Deque<T>>() {
            @Override public void invoke(Deque<T> arg) { arg.removeFirst(); }
        });
    }

    public static <T> void trimFromEndToLength(
            Deque<T> _this,
            int length) {

        CollectionOps.trimToLength(_this, length, new Action1<Deque<T>>() {
            @Override public void invoke(Deque<T> arg) { arg.removeLast(); }
        });
    }
}
