/*
 * Deferred dictation action on the stored bridge, chosen by selector: 0 calls
 * DictationBridge.runStop, 1 calls runStart, and any other value calls runRefreshPermission.
 */
package org.zenvilin.nativeprobe;

public final class DictationDispatchTask implements Runnable {
  public final DictationBridge bridge;

  public final int selector;

  public DictationDispatchTask(DictationBridge bridge, int selector) {
    this.selector = selector;
    this.bridge = bridge;
  }

  @Override
  public final void run() {
    switch (this.selector) {
      case 0:
        DictationBridge.runStop(this.bridge);
        break;
      case 1:
        DictationBridge.runStart(this.bridge);
        break;
      default:
        DictationBridge.runRefreshPermission(this.bridge);
        break;
    }
  }
}
