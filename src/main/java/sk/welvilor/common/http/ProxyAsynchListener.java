package sk.welvilor.common.http;

import java.util.UUID;

/**
 * Gets the result of a ProxyBase call: its method name (or "Error"), request id, count, state and
 * data.
 */
public interface ProxyAsynchListener {
    void onLoadCompleted(String methodName, UUID requestId, int count, int state, Object data);
}
