/*
 * Checks how an XmlRequest runs its plugins around a post: each test logs in, sends one request
 * through send, and reads the shared log that the plugins and the response callback append to.
 * Plugins prepare in the order they were added and, on success, perform in reverse, so the
 * XmlToJsonPlugin placed between them changes the text that the plugins added before it see.
 */
package com.rennemex.dianshua;

import com.dramevex.pipe.plugin.PipePlugin;
import com.dramevex.pipe.plugin.XmlToJsonPlugin;
import com.dramevex.pipe.request.JfXmlRequestParams;
import com.dramevex.pipe.request.PipeParam;
import com.dramevex.pipe.request.PipeResponse;
import com.dramevex.pipe.request.XmlRequest;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import backend.Store;

import static org.junit.Assert.assertEquals;

/** The pipe's plugin order rules on requests to the stand-in gateway. */
@RunWith(RobolectricTestRunner.class)
public class PipeTest {

    @Rule
    public final TestRule finishing = Host.finishing();

    /**
     * One list per test, since JUnit makes a fresh instance for each test method; entries keep
     * call order across plugins and callback.
     */
    private final List<String> log = new ArrayList<>();

    /** A plugin that writes what it is called for, and the answer it sees, to the log. */
    private PipePlugin plugin(final String name) {
        return new PipePlugin() {
            @Override
            public void prepare(PipeParam pipeParam) {
                log.add("prepare " + name);
            }

            @Override
            public void preform(PipeParam pipeParam) {
                // Only the first character of the answer is logged, enough to tell XML ('<') from
                // JSON ('{') or a plain message, without pinning the whole body.
                log.add("preform " + name + " " + pipeParam.getResponseStr().charAt(0));
            }
        };
    }

    private void send(String url, String api, PipePlugin... plugins) {
        XmlRequest request = new XmlRequest(RuntimeEnvironment.getApplication(), url);
        for (PipePlugin p : plugins) {
            request.addPlugin(p);
        }
        JfXmlRequestParams params = new JfXmlRequestParams();
        params.setApi(api);
        params.put("mobile", "13800000021");
        request.post(params, new PipeResponse() {
            @Override
            public void success(int status, Object response) {
                log.add("success " + status + " " + response);
            }

            @Override
            public void error(int status, Object response) {
                log.add("error " + status + " " + response);
            }
        });
        // The callback's line is written after every plugin line, so the wait ends once the
        // request has answered either way.
        Host.await(() -> log.get(log.size() - 1).matches("(success|error) .*"));
    }

    /** Pipe requests are signed with the session's key: log in first. */
    @Before
    public void logIn() {
        Store store = Host.server().store;
        // Dropping the user first gives each test a freshly added record with this mobile and
        // password.
        store.users.remove("13800000021");
        store.addUser("13800000021", "secret21");
        Host.awaitStarted(Host.logIn("13800000021", "secret21"));
    }

    @Test
    public void pluginsPrepareInOrderAndFinishInReverseOnSuccess() {
        send("https://app.example/unifiedAction.do", "CheckToken.Req", plugin("a"), new XmlToJsonPlugin(), plugin("b"));
        // Trace: prepare a, the converter logs nothing, prepare b; then b performs first and still
        // sees the raw XML '<', the converter turns it into JSON, and a sees '{'.
        assertEquals("[prepare a, prepare b, preform b <, preform a {]", log.subList(0, 4).toString());
        assertEquals("success 200 {\"JFPay\":{\"respCode\":\"0000\",\"respDesc\":\"有效\"}}", log.get(4));
    }

    @Test
    public void onlyTheLastPluginSeesAnError() {
        send("https://app.example/nothing.do", "CheckToken.Req", plugin("a"), plugin("b"));
        // On a 404 only b, the last added, performs, seeing the message's first letter 'n'; a
        // never performs.
        assertEquals("[prepare a, prepare b, preform b n, error 404 no route for PUT /nothing.do]", log.toString());
    }
}
