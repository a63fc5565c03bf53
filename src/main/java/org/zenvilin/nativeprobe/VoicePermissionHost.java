/*
 * Permission host contract: granted reports whether the permission is held, and request starts a
 * request identified by a long token.
 */
package org.zenvilin.nativeprobe;

public interface VoicePermissionHost {
    boolean granted();
    boolean request(long token);
}
