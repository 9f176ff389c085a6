package eu.quamera.passportreader;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

import documentserver.DocumentServer;

import standin.keystore.AndroidKeyStoreProvider;
import standin.verification.VerificationService;

/**
 * The start command (see README): installs the key store stand-in, starts the stand-in document
 * server and verification service on 127.0.0.1 and points the app at them, then launches the
 * launcher activity as the manifest declares it, or the activity that takes the deep link given as
 * -Duri=... (where {code} stands for an activation code the service issues), follows the activities
 * it starts for -Dseconds (default 2) of the main looper's clock, then saves the screen it shows as
 * target/screen.png and prints its visible texts. Not a test: surefire runs it only when named.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", application = PassportReaderApplication.class)
public class Start {

    @Test
    public void start() throws Exception {
        AndroidKeyStoreProvider.install();
        // set before the server starts (it writes the trust store at its first start, before any
        // client builds the default trust manager from these)
        System.setProperty("javax.net.ssl.trustStore", "target/documentserver/truststore.p12");
        System.setProperty("javax.net.ssl.trustStorePassword", DocumentServer.STORE_PASSWORD);
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        DocumentServer documents = DocumentServer.start(0, new File("target/documentserver"), "stand-in-access-key");
        System.setProperty("security.documentServer.url", documents.baseUrl());
        System.setProperty("security.logAcceptor.url", documents.logUrl());
        VerificationService service = new VerificationService(0, documents.baseUrl(), documents.accessKey);
        System.setProperty("ntdr.join.url", service.joinUrl());

        Context context = RuntimeEnvironment.getApplication();
        String uri = System.getProperty("uri", "").replace("{code}", service.issueCode());
        Intent intent = uri.isEmpty()
                ? context.getPackageManager().getLaunchIntentForPackage(context.getPackageName())
                : new Intent(Intent.ACTION_VIEW, Uri.parse(uri)).setPackage(context.getPackageName());
        Activity activity = launch(intent);
        for (int i = 0; i < 10 * Integer.parseInt(System.getProperty("seconds", "2")); i++) {
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                activity = launch(next);
            }
        }
        System.out.println("Screen: " + activity.getClass().getName());
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: " + png.getAbsolutePath());
        printTexts(root);
    }

    @SuppressWarnings("unchecked")
    private static Activity launch(Intent intent) throws ClassNotFoundException {
        String name = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0).activityInfo.name;
        return Robolectric.buildActivity((Class<Activity>) Class.forName(name), intent).setup().get();
    }

    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("Text: " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
