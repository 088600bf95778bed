// Stand-in for lib.function.callback.PairCallback of a vendor helper library, which no registry
// serves: a callback of two values with a result.
package lib.function.callback;

public interface PairCallback<A, B, R> {
    R invoke(A first, B second);
}
