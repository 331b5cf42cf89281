package com.rennemex.dianshua.activity.mine.licai;

import com.dramevex.pipe.request.JfXmlRequestParams;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Params of a licai / front request (RequestWithWeb and its subclasses). The url names the
 * interface; the values given to put travel together as one JSON object, which getParamMap
 * hands out under "data" (the payload RequestWithWeb sends and signs).
 */
public class JfLicaiRequestParams extends JfXmlRequestParams {

    @Override
    public ConcurrentHashMap<String, String> getParamMap() {
        ConcurrentHashMap<String, String> map = new ConcurrentHashMap<String, String>(paramMap);
        JSONObject data = new JSONObject();
        try {
            for (Map.Entry<String, String> entry : paramMap.entrySet()) {
                data.put(entry.getKey(), entry.getValue());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        map.put("data", data.toString());
        return map;
    }
}
