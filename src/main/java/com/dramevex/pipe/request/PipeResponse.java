package com.dramevex.pipe.request;

/**
 * Callback of one pipe request, called on the thread that built the request's PipeResponseHandler.
 */
public interface PipeResponse {
    void success(int HttpStatus, Object response);

    void error(int HttpStatus, Object response);
}
