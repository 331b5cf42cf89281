package com.rennemex.dianshua.activity.mine.licai;

import com.dramevex.pipe.plugin.PipePlugin;
import com.dramevex.pipe.request.PipeParam;

/**
 * The signing step RequestWithWeb adds to every licai / front request. The request already carries
 * its "sign" field (LicaiUtils.frontSign of the payload) when it enters the pipe; nothing in the
 * code asks this step for more, so it passes the request on unchanged.
 */
public class SignPlugin extends PipePlugin {

    @Override
    public void prepare(PipeParam pipeParam) {
    }

    @Override
    public void preform(PipeParam pipeParam) {
    }
}
