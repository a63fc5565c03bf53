/*
 * Holds the fixed set of AudioDeviceInfo type codes that count as headsets, built once when the
 * class loads; members are boxed Integers, so an int device type autoboxes on contains.
 */
package org.zenvilin.nativeprobe;

import android.media.AudioDeviceInfo;

import collections.ArraySets;

import java.util.Set;

public final class HeadsetTypes {
    // Wired, Bluetooth, USB and BLE headset device types.
    static final Set<Integer> HEADSETS = ArraySets.toSet(new Integer[]{
            AudioDeviceInfo.TYPE_WIRED_HEADSET,
            AudioDeviceInfo.TYPE_WIRED_HEADPHONES,
            AudioDeviceInfo.TYPE_BLUETOOTH_A2DP,
            AudioDeviceInfo.TYPE_BLUETOOTH_SCO,
            AudioDeviceInfo.TYPE_USB_HEADSET,
            AudioDeviceInfo.TYPE_BLE_HEADSET,
    });
}
