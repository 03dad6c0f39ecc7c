/*
 * A generic holder of two public, mutable values whose equality and hash follow both values, with
 * null allowed in either slot.
 */
package com.iflytek.lab.bean;

/**
 * Two values held together; equal when both values are equal.
 */
public class Pair<F, S> {
    public F first;
    public S second;

    public Pair() {
    }

    public Pair(F first, S second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Pair)) {
            return false;
        }
        Pair<?, ?> p = (Pair<?, ?>) o;
        return (first == null ? p.first == null : first.equals(p.first))
                && (second == null ? p.second == null : second.equals(p.second));
    }

    @Override
    public int hashCode() {
        // Nulls hash as 0 and the two hashes are XORed, so Pair(a, b) and Pair(b, a) hash alike,
        // while equal pairs still always get equal hashes.
        return (first == null ? 0 : first.hashCode()) ^ (second == null ? 0 : second.hashCode());
    }

    @Override
    public String toString() {
        return "Pair{" + first + ", " + second + "}";
    }
}
