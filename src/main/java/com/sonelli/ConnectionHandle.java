package com.sonelli;

import org.quateza.gallery.connections.TransportChain;

/**
 * An open (or openable) connection: its session and the chain that connects it.
 */
public class ConnectionHandle {
    private final Object session;
    private final TransportChain transportChain;

    public ConnectionHandle(Object session, TransportChain transportChain) {
        this.session = session;
        this.transportChain = transportChain;
    }

    public Object getSession() {
        return session;
    }

    public TransportChain getTransportChain() {
        return transportChain;
    }
}
