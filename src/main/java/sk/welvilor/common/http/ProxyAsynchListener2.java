package sk.welvilor.common.http;

import java.util.UUID;

/**
 * Gets the result of a ProxyBase call: its method name (or "Error"), request id and whole result.
 */
public interface ProxyAsynchListener2 {
    void onLoadCompleted(String methodName, UUID requestId, ProxyRetVal data);
}
