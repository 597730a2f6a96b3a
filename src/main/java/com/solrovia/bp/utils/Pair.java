/*
 * Narrows the platform's Pair so that create returns this subclass rather than android.util.Pair.
 */
package com.solrovia.bp.utils;

public class Pair<F, S> extends android.util.Pair<F, S> {
    public Pair(F first, S second) {
        super(first, second);
    }

    public static <F, S> Pair<F, S> create(F first, S second) {
        return new Pair<>(first, second);
    }
}
