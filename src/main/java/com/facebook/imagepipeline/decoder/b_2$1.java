/*
 * Wraps one n value, fixed at construction, as an r.
 */
package com.facebook.imagepipeline.decoder;

public final class b_2$1 implements r {

  /**
   * Final, so only the constructor assigns it.
   */
  final n val$a;

  public b_2$1(n source) {
    this.val$a = source;
  }
}
