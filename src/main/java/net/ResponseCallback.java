package net;

/**
 * Answer to an ApiCall, delivered on the main thread.
 */
public interface ResponseCallback<T> {
    void onResponse(ApiCall<T> call, ApiResponse<T> response);

    /**
     * For one enqueue, exactly one of these two is called.
     */
    void onFailure(ApiCall<T> call, Throwable t);
}
