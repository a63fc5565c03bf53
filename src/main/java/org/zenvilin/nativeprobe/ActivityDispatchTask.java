/*
 * Deferred activity action chosen by selector: 0 runs ClanSymbolBridge.pickSync on the activity,
 * and any other value casts it to NativeProbeActivity and calls pulseHaptic.
 */
package org.zenvilin.nativeprobe;

import android.app.Activity;

public final class ActivityDispatchTask implements Runnable {
  public final Activity activity;

  public final int selector;

  public ActivityDispatchTask(Activity activity, int selector) {
    this.selector = selector;
    this.activity = activity;
  }

  @Override
  public final void run() {
    switch (this.selector) {
      case 0:
        ClanSymbolBridge.pickSync(activity);
        break;
      default:
        NativeProbeActivity.pulseHaptic((NativeProbeActivity) this.activity);
        break;
    }
  }
}
