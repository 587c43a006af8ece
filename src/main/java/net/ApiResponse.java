package net;

/**
 * A successful answer; the body is null when the server sent an empty one.
 */
public class ApiResponse<T> {
    /**
     * An ApiResponse is made only for a 2xx reply.
     */
    private final T body;

    public ApiResponse(T body) {
        this.body = body;
    }

    public T body() {
        return body;
    }
}
