package com.zaldalia.p27.lib.Interface;

/**
 * A task run by ThreadManager that returns its result.
 */
public interface Run<T> {
    T run();
}
