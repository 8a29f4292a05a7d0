package com.example.midalin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.example.midalin.server.StubServer;

import java.io.IOException;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts the stand-in server on a free port, points the app's setting at it, and plays the parts
 * of the system: running started services and handing results back to a screen.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected StubServer server;
    protected MidaLinApp app;

    @Before
    public void startServer() throws IOException {
        server = new StubServer(0);
        System.setProperty("midalin.server", "http://127.0.0.1:" + server.getPort() + "/");
        app = (MidaLinApp) RuntimeEnvironment.getApplication();
        idle();
        shadowOf(app).clearStartedServices();
    }

    @After
    public void stopServer() {
        server.stop();
        MidaLinApp.m_bNewClientOwner = false;
        MidaLinApp.m_iYesNoID = 0;
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the GCM service for each intent that was started, as the system does. */
    protected void runStartedServices() {
        idle();
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            Robolectric.buildService(GCMIntentService.class, intent).create().startCommand(0, 1);
            idle();
        }
    }

    /** A GCM push, delivered as GCM does: a RECEIVE broadcast with string extras. */
    protected void push(String... extras) {
        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE");
        intent.setPackage(app.getPackageName());
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        app.sendBroadcast(intent);
        runStartedServices();
    }

    /** The texts of a view and its children, joined with " | ". */
    protected static String texts(View view) {
        if (view instanceof android.widget.TextView) {
            return ((android.widget.TextView) view).getText().toString();
        }
        StringBuilder all = new StringBuilder();
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            String text = texts(((android.view.ViewGroup) view).getChildAt(i));
            if (!text.isEmpty()) {
                all.append(all.length() > 0 ? " | " : "").append(text);
            }
        }
        return all.toString();
    }

    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        view.performClick();
        idle();
    }

    /** Opens the screen that `from` started for a result. */
    protected static <T extends Activity> ActivityController<T> openStarted(Activity from, Class<T> screen) {
        Intent intent = shadowOf(from).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(screen, intent).setup();
    }

    /** Hands what `screen` set with setResult back to `to`, which then resumes. */
    protected static void returnTo(ActivityController<?> to, Activity screen) {
        to.pause();
        shadowOf(to.get()).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(),
                shadowOf(screen).getResultIntent());
        to.resume();
        idle();
    }
}
