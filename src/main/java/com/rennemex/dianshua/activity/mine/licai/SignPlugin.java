package com.rennemex.dianshua.activity.mine.licai;

import com.dramevex.pipe.plugin.PipePlugin;
import com.dramevex.pipe.request.PipeParam;

import org.apache.http.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Signs the whole form of a licai request: before sending, the form fields sorted by name and
 * joined as "name=value&..." are signed with LicaiUtils.frontSign, and the result goes out as
 * the "sign" header.
 */
public class SignPlugin extends PipePlugin {

    @Override
    public void prepare(PipeParam pipeParam) {
        List<BasicNameValuePair> fields = new ArrayList<BasicNameValuePair>();
        if (pipeParam.getList() != null) {
            fields.addAll(pipeParam.getList());
        }
        Collections.sort(fields, new Comparator<BasicNameValuePair>() {
            @Override
            public int compare(BasicNameValuePair a, BasicNameValuePair b) {
                return a.getName().compareTo(b.getName());
            }
        });
        StringBuilder sb = new StringBuilder();
        for (BasicNameValuePair field : fields) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(field.getName()).append('=').append(field.getValue());
        }
        ConcurrentHashMap<String, String> header = pipeParam.getmHeader();
        if (header == null) {
            header = new ConcurrentHashMap<String, String>();
            pipeParam.setmHeader(header);
        }
        header.put("sign", LicaiUtils.frontSign(sb.toString()));
    }

    @Override
    public void preform(PipeParam pipeParam) {
    }
}
