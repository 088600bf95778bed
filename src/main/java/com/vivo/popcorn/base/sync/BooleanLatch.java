package com.vivo.popcorn.base.sync;

import android.os.SystemClock;

/**
 {@code BooleanLatch} is a signal that transitions from OFF to ON via
 a {@code set} method, after which it will remain ON until
 {@code getAndClear} is called. Multiple threads can {@code await}
 the transition from OFF to ON.
 */

public class BooleanLatch {

  private boolean signaled;

  /**
   * returns a snapshot of true if the latch is signaled
   */
  public synchronized boolean isSignaled()   {
    return signaled;
  }

  /**
   * transitions the latch to signaled, waking all waiting threads
   *
   * @return true if the latch was previously not signaled
   */
  public synchronized boolean set()  {
    if (signaled)  {
      return false;
    }
    signaled = true;
    // notifyAll, not notify, because several threads may be blocked in await or awaitTimeout at
    // once.
    notifyAll();
    return true;
  }

  /**
   * returns a snapshot of true if the latch was signaled, then atomically
   * transitions the latch to not signaled
   */
  public synchronized boolean getAndClear() {
    boolean result = signaled;
    signaled = false;
    return result;
  }

  /**
   * blocks until the latch is signaled
   */
  public synchronized void await() throws InterruptedException {
    // Loop rather than if: wait() can return spuriously, or after another thread has already
    // cleared the flag with getAndClear.
    while (!signaled) {
      wait();
    }
  }

  /**
   * blocks until the latch is signaled or the wait times out
   *
   * @return true if the latch was signaled before timeout occurred
   */
  public synchronized boolean awaitTimeout(long ms)
    throws InterruptedException {

    long begin = SystemClock.elapsedRealtime();
    long remaining = ms;
    long end = begin + ms;

    // The begin < end guard keeps remaining positive, so wait(0), which would block with no limit,
    // is never called. A ms of zero or less returns the current state at once.
    while (!signaled && begin < end) {
      wait(remaining);
      begin = SystemClock.elapsedRealtime();
      // Remaining is recomputed from the clock after each wake, so early wakeups never stretch the
      // total wait past ms.
      remaining = end - begin;
    }
    return signaled;
  }
}
