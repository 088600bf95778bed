package com.vivo.hybrid.game.net.result;

/**
 * <p>
 * Receives notification of the success or failure of an operation.
 * </p>
 * <p>
 * You pass an instance of this interface to a method that needs to
 * notify you of its success or failure.
 * </p>
 *
 */
public interface ResultCallback<T> {

    /**
     * The operation was successful.
     */
    void onSuccess(T data);

    /**
     * The operation failed.
     */
    void onFailure(int code, String msg);

}
