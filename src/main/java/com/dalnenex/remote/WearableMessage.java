/*
 * Pairs a path string with a byte payload and compares them by value: equal when the paths match
 * and the arrays match element by element.
 */
package com.dalnenex.remote;

import java.util.Arrays;

public class WearableMessage {

  String path;
  byte[] data;

  public WearableMessage(String path, byte[] data) {
    this.path = path;
    this.data = data;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    WearableMessage that = (WearableMessage) o;

    return Arrays.equals(data, that.data) && path.equals(that.path);

  }

  @Override
  public int hashCode() {
    int result = path.hashCode();
    // A null payload hashes as 0, but a null path throws in both methods.
    result = 31 * result + (data != null ? Arrays.hashCode(data) : 0);
    return result;
  }
}
