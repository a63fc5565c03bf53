/*
 * Runnable whose only action is calling DeviceProfileBridge.queryGpuRenderer when it runs.
 */
package org.zenvilin.nativeprobe;

public final class DeviceProfileTask implements Runnable {
  @Override
  public final void run() {
    DeviceProfileBridge.queryGpuRenderer();
  }
}
