/*
 * Growable list of primitive longs in an array holding at least four slots and doubling when full.
 */
package ixrelio.util;

import unnamed.ErrorReporter;
import unnamed.MessageFormatter;

public class LongList {
  private long[] elements;
  private int size = 0;

  public LongList(int size) {
    elements = new long[size < 4 ? 4 : size];
  }

  public void add(long v) {
    if (size == elements.length) {
      long[] tmp = new long[size * 2];
      System.arraycopy(elements, 0, tmp, 0, size);
      elements = tmp;
    }
    elements[size++] = v;
  }

  public long get(int idx) {
    if (idx < size) {
      return elements[idx];
    }
    // An index at or past size is reported, not thrown, and the call returns 0.
    ErrorReporter.report(MessageFormatter.format(size, idx, "list size=", " idx="));
    return 0;
  }

  public int size() {
    return size;
  }

}
