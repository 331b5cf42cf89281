package com.zaldalia.p27.lib.inter;

/**
 * Outcome of a firmware check or upload.
 */
public interface IResult {

    void onSuccess();

    void onFail(String code);

    void onProgress(int current, int total);
}
