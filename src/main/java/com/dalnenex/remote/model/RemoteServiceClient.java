/*
 * Talks to the remote service over HTTP through one OkHttp client. getSetTopBoxes sends a GET for
 * the box list and parses it. knockKnock and pressKey POST an empty body with the device key as a
 * query parameter, and sendState posts to a route that knockKnock returned instead of serviceUrl.
 * Every request goes through call, which adds the userAgent header, blocks until the answer
 * arrives and turns I/O errors and non-2xx statuses into TaskExecutionException; the parsing
 * methods turn JSONException into it too.
 */
package com.dalnenex.remote.model;

import com.comcast.cim.cmasl.taskexecutor.exceptions.TaskExecutionException;
import com.comcast.cim.httpcomponentsandroid.message.BasicHeader;
import com.dalnenex.remote.control.vrex.KnockKnockInfo;
import com.dalnenex.remote.setup.RtuneInfo;
import com.dalnenex.remote.setup.SetTopBoxInfo;
import com.squareup.okhttp.HttpUrl;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Calls the remote service, which lists the account's set-top boxes, knocks for the voice route and
 * passes key presses on to a box. Each call blocks, so it runs inside a task; a failed call throws
 * TaskExecutionException.
 */
public class RemoteServiceClient {

    /**
     * post() needs a body, so the POSTs that send no data share this empty text/plain one.
     */
    private static final RequestBody EMPTY = RequestBody.create(MediaType.parse("text/plain"), "");

    /**
     * One client serves every call of this instance, so its connections can be reused.
     */
    private final OkHttpClient client = new OkHttpClient();
    private final String serviceUrl;
    private final BasicHeader userAgent;

    public RemoteServiceClient(String serviceUrl, BasicHeader userAgent) {
        this.serviceUrl = serviceUrl;
        this.userAgent = userAgent;
    }

    public List<SetTopBoxInfo> getSetTopBoxes() {
        try {
            // A null body makes call send a GET; the answer must be a JSON array, or the
            // JSONException comes out as TaskExecutionException.
            JSONArray boxes = new JSONArray(call(url("remote/v1/settopboxes").build(), null));
            List<SetTopBoxInfo> setTopBoxes = new ArrayList<>();
            for (int i = 0; i < boxes.length(); i++) {
                JSONObject box = boxes.getJSONObject(i);
                SetTopBoxInfo setTopBoxInfo = new SetTopBoxInfo();
                setTopBoxInfo.setDeviceId(box.getString("deviceId"));
                setTopBoxInfo.setName(box.getString("name"));
                // capabilities is optional: when absent the box keeps a null set, not an empty
                // one; duplicates collapse, e.g. ["voice","voice"] gives {voice}.
                JSONArray capabilityList = box.optJSONArray("capabilities");
                if (capabilityList != null) {
                    Set<String> capabilities = new HashSet<>();
                    for (int c = 0; c < capabilityList.length(); c++) {
                        capabilities.add(capabilityList.getString(c));
                    }
                    setTopBoxInfo.setCapabilities(capabilities);
                }
                RtuneInfo rtune = new RtuneInfo();
                // rtune and its deviceKey are required, like deviceId and name; one missing in any
                // box fails the whole list.
                rtune.setDeviceKey(box.getJSONObject("rtune").getString("deviceKey"));
                setTopBoxInfo.setRtune(rtune);
                setTopBoxes.add(setTopBoxInfo);
            }
            return setTopBoxes;
        } catch (JSONException e) {
            throw new TaskExecutionException(e);
        }
    }

    public KnockKnockInfo knockKnock(String deviceKey) {
        try {
            // Both route and cid must be in the answer; the route later serves as the base URL for
            // sendState.
            JSONObject answer = new JSONObject(call(url("remote/v1/knockknock").addQueryParameter("deviceKey", deviceKey).build(), EMPTY));
            KnockKnockInfo knockKnockInfo = new KnockKnockInfo();
            knockKnockInfo.setRoute(answer.getString("route"));
            knockKnockInfo.setCid(answer.getString("cid"));
            return knockKnockInfo;
        } catch (JSONException e) {
            throw new TaskExecutionException(e);
        }
    }

    /**
     * The answer's body is dropped; only a failure matters, and call throws it.
     */
    public void pressKey(String deviceKey, String keyCode) {
        call(url("remote/v1/rtune").addQueryParameter("deviceKey", deviceKey).addQueryParameter("keyCode", keyCode).build(), EMPTY);
    }

    public String sendState(String route, String cid, String state) {
        HttpUrl stateUrl = HttpUrl.parse(route + "/vsp/v1/state");
        // parse returns null for anything that is not an absolute http or https URL, e.g. a null
        // route gives "null/vsp/v1/state", so the task fails with this message.
        if (stateUrl == null) {
            throw new TaskExecutionException("no voice route: " + route);
        }
        return call(stateUrl.newBuilder().addQueryParameter("cid", cid).addQueryParameter("state", state).build(), EMPTY);
    }

    private HttpUrl.Builder url(String path) {
        // serviceUrl must be an absolute http or https URL; a trailing slash on it would give
        // paths a double slash.
        return HttpUrl.parse(serviceUrl + "/" + path).newBuilder();
    }

    private String call(HttpUrl url, RequestBody post) {
        Request.Builder request = new Request.Builder().url(url).header(userAgent.getName(), userAgent.getValue());
        if (post != null) {
            request.post(post);
        }
        try {
            Response response = client.newCall(request.build()).execute();
            // The body is read before the status check; string() also closes it, so the error
            // branch leaves no body open.
            String body = response.body().string();
            if (!response.isSuccessful()) {
                throw new TaskExecutionException("remote service answered " + response.code() + " for " + url);
            }
            return body;
        } catch (IOException e) {
            throw new TaskExecutionException(e);
        }
    }
}
