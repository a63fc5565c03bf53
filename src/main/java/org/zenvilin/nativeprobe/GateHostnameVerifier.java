/*
 * HostnameVerifier that leaves the whole decision to GateBridge.acceptHostname, passing the host
 * and TLS session through unchanged.
 */
package org.zenvilin.nativeprobe;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

public final class GateHostnameVerifier implements HostnameVerifier {
    @Override
    public final boolean verify(String host, SSLSession session) {
        return GateBridge.acceptHostname(host, session);
    }
}
