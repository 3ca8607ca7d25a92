/*
 * Callback that ApiRequest.complete invokes once the request's final status is stored.
 */
package net.jalvovia;

public interface ResponseListener {
    public void onFinished(ApiRequest apiRequest);
}
