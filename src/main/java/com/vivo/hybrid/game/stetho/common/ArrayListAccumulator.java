package com.vivo.hybrid.game.stetho.common;

import com.facebook.stetho.common.Accumulator;

import java.util.ArrayList;

/**
 * An {@code ArrayList<E>} that also implements {@link Accumulator}.
 */
public final class ArrayListAccumulator<E> extends ArrayList<E> implements Accumulator<E> {
  /**
   * Appends every item, so arrival order and duplicates are kept.
   */
  @Override
  public void store(E e) {
    add(e);
  }
}
