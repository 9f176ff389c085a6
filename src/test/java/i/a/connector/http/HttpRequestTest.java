package i.a.connector.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.net.mime.JsonPart;
import app.net.mime.MimePart;
import app.passport.transport.CallbackFutureTask;
import app.util2.ErrorCallback;
import app.util2.ResultCallback;
import documentserver.DocumentServer;
import i.a.connector.HttpsServiceConfig;
import i.a.connector.session.ServiceConfig;

import java.io.File;
import java.net.URL;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class HttpRequestTest {

    static DocumentServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        File dir = new File("target/documentserver-test");
        server = DocumentServer.start(0, dir, "test-key");
        System.setProperty("javax.net.ssl.trustStore", new File(dir, "truststore.p12").getAbsolutePath());
        System.setProperty("javax.net.ssl.trustStorePassword", DocumentServer.STORE_PASSWORD);
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
    }

    @AfterClass
    public static void stopServer() throws Exception {
        server.stop();
    }

    static HttpsServiceConfig config(String key) throws Exception {
        HttpsServiceConfig config = new HttpsServiceConfig();
        config.setUrl(new URL(server.baseUrl()));
        config.authMethod = ServiceConfig.AuthMethod.ACCESSKEY;
        config.accessKey = key;
        return config;
    }

    static Object outcome(CallbackFutureTask<MimePart> task) throws Exception {
        BlockingQueue<Object> outcome = new ArrayBlockingQueue<>(2);
        task.execute(new ResultCallback<MimePart>() {
            @Override
            public void onResult(MimePart result) {
                outcome.add(result);
            }
        }, new ErrorCallback() {
            @Override
            public void onError(Throwable t) {
                outcome.add(t);
            }
        });
        return outcome.poll(20, TimeUnit.SECONDS);
    }

    @Test
    public void jsonReplyComesBackAsJsonPartAndWrongKeyAsHttpError() throws Exception {
        HttpsServiceConfig config = config("test-key");
        Object config4 = outcome(new HttpRequest(new URL(config.getUrl(), "getConfig()"), config, null, null).submit());
        assertEquals(4, ((JsonPart) config4).json.getInt("version"));
        assertTrue(((JsonPart) config4).headers.containsKey("X-Galtatia-Date"));

        HttpsServiceConfig wrong = config("wrong-key");
        Object refused = outcome(new HttpRequest(new URL(wrong.getUrl(), "getConfig()"), wrong, null, null).submit());
        assertEquals(401, ((HttpException) refused).statusCode);
    }
}
