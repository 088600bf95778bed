/*
 * An immutable generic pair that returns two values at once. Equality and hashing use both
 * components, and either component may be null. Instances come from the constructor or from the
 * static create factory, which infers the type arguments. ApkSigningBlockReader uses it to return
 * an EOCD buffer together with that record's file offset.
 */
package com.app.cache;

/**
 * 不可变的二元组，可用于从一个方法返回两个值。
 */
public final class Pair2<A, B> {

    private final A first;
    private final B second;

    public Pair2(A first, B second) {
        super();
        this.first = first;
        this.second = second;
    }

    public A getFirst() {
        return first;
    }

    public B getSecond() {
        return second;
    }

    @Override
    public int hashCode() {
        // For example, two null components hash to 31 * (31 * 1 + 0) + 0 = 961, which matches the
        // hash of any other all-null pair.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((first == null) ? 0 : first.hashCode());
        result = prime * result + ((second == null) ? 0 : second.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Uses getClass rather than instanceof; because the class is final, this only rejects
        // objects that are not Pair2.
        if (getClass() != obj.getClass())
            return false;
        Pair2 other = (Pair2) obj;
        // A null component equals only a null component, so (null, "x") equals another (null, "x")
        // but not ("", "x").
        if (first == null) {
            if (other.first != null)
                return false;
        } else if (!first.equals(other.first))
            return false;
        if (second == null) {
            if (other.second != null)
                return false;
        } else if (!second.equals(other.second))
            return false;
        return true;
    }

    @Override
    public String toString() {
        return "first = " + first + " , " + "second = " + second;
    }

    /**
     * 创建一个不可变的Pair2。
     *
     * @param first  第一个值
     * @param second 第二个值
     * @return new Pair2<>(first, second)
     */
    public static <A, B> Pair2<A, B> create(A first, B second) {
        return new Pair2<>(first, second);
    }
}
