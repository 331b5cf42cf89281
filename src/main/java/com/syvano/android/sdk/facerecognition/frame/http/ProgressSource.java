/*
 * Counts bytes as the wrapped response source is read and reports the running total to the owning
 * body's listener after each read.
 */
package com.syvano.android.sdk.facerecognition.frame.http;

import java.io.IOException;

import okio.Buffer;
import okio.ForwardingSource;
import okio.Source;

class ProgressSource extends ForwardingSource {

    final ProgressResponseBody owner;
    long bytesRead = 0;

    ProgressSource(ProgressResponseBody owner, Source source) {
        super(source);
        this.owner = owner;
    }

    @Override
    public long read(Buffer sink, long byteCount) throws IOException {
        long byteTotal = super.read(sink, byteCount);
        // End of stream returns -1, which adds nothing and marks done. Example: reads of 8192 and
        // 1000 bytes, then -1, report 8192, 9192, then 9192 with done true.
        bytesRead += byteTotal != -1 ? byteTotal : 0;
        owner.listener.onProgress(bytesRead, owner.responseBody.contentLength(), byteTotal == -1, ProgressStatus.DOWNLOAD);
        return byteTotal;
    }


}
