/*
 * Dequeue/queue contract for inputs and outputs; data calls may throw E.
 */
package com.vivo.ad.mobilead;

public interface Codec<I, O, E extends Exception> {

  I dequeueInput() throws E;

  void queueInput(I input) throws E;

  O dequeueOutput() throws E;

  void flush();

  void reset();
}
