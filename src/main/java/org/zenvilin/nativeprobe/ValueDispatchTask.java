/*
 * Deferred action on a target with an int value: selector 0 casts the target to DictationBridge
 * and calls runStopIfCurrent, and any other selector casts it to NativeProbeActivity and calls
 * requestOrientation; the constructor takes value before selector.
 */
package org.zenvilin.nativeprobe;

public final class ValueDispatchTask implements Runnable {
  public final Object target;

  public final int selector;

  public final int value;

  public ValueDispatchTask(Object target, int value, int selector) {
    this.selector = selector;
    this.target = target;
    this.value = value;
  }

  @Override
  public final void run() {
    switch (this.selector) {
      case 0:
        DictationBridge.runStopIfCurrent((DictationBridge) this.target, this.value);
        break;
      default:
        NativeProbeActivity.requestOrientation((NativeProbeActivity) this.target, this.value);
        break;
    }
  }
}
