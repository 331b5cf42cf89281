package com.dramevex.pipe.plugin;

/**
 * Thrown by a plugin to end the pipe: before sending it drops the request, after the answer it
 * keeps the success callback from running.
 */
public class PipePluginStopException extends RuntimeException {
    public PipePluginStopException() {
        super("pipe stopped by plugin");
    }
}
