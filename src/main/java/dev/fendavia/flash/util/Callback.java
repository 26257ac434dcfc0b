/*
 * Callbacks with no result that take two arguments, or three through TripleCallback.
 */
package dev.fendavia.flash.util;

@FunctionalInterface
public interface Callback<A, B> {

    void call(A a, B b);

    @FunctionalInterface
    interface TripleCallback<A, B, C> {
        void call(A a, B b, C c);
    }
}
