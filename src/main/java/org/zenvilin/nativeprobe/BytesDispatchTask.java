/*
 * Defers sending a byte payload: selector 0 hands it to ClanSymbolBridge.uploadSync, and any other
 * selector to StartupFailBridge.sendPayload, which StartupFailBridge.post runs with selector 1 on
 * a new thread.
 */
package org.zenvilin.nativeprobe;

public final class BytesDispatchTask implements Runnable {
  public final byte[] payload;

  public final int selector;

  public BytesDispatchTask(int selector, byte[] payload) {
    this.selector = selector;
    this.payload = payload;
  }

  @Override
  public final void run() {
    switch (this.selector) {
      case 0:
        ClanSymbolBridge.uploadSync(payload);
        break;
      default:
        StartupFailBridge.sendPayload(payload);
        break;
    }
  }
}
