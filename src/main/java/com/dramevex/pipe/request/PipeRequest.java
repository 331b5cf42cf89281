package com.dramevex.pipe.request;

/**
 * A request type that sends its own kind of params.
 */
public interface PipeRequest<T> {
    void post(T params, PipeResponse response);

    void get(T params, PipeResponse response);
}
