package org.quateza.gallery.connections.listeners;

import java.util.UUID;

/**
 * Told how a transport chain's start ended.
 */
public interface BasicTransportChainListener {
    void onCancelled();

    void onComplete(int status, UUID connectionId);
}
