package com.example.midalin;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import android.widget.EditText;
import android.widget.ListView;

import com.example.midalin.server.StubServer;
import com.midalin.pro.R;

import java.io.IOException;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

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

    /** Adds a computer (btnAdd) or a phone (btnAddPhone) from the launcher, as a user does. */
    protected static void addEntry(ActivityController<MainActivity> main, int button, String name, String password) {
        click(main.get(), button);
        Class<? extends Activity> screen = (button == R.id.btnAdd) ? AddComputerActivity.class : AddPhoneActivity.class;
        ActivityController<? extends Activity> add = openStarted(main.get(), screen);
        ((EditText) add.get().findViewById(R.id.strname)).setText(name);
        ((EditText) add.get().findViewById(R.id.strpassword)).setText(password);
        click(add.get(), R.id.selectButton);
        returnTo(main, add.get());
    }

    /** Presses the launcher's entry at `position`, then its action at `action`. */
    protected static void chooseAction(ActivityController<MainActivity> main, int position, int action) {
        shadowOf((ListView) main.get().findViewById(R.id.ListViewId)).performItemClick(position);
        idle();
        shadowOf((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.ListViewId)).performItemClick(action);
        idle();
    }

    /** Presses the yes (or no) button of the shared yes/no dialog. */
    protected static void answer(boolean yes) {
        ShadowDialog.getLatestDialog().findViewById(yes ? R.id.yesButton : R.id.noButton).performClick();
        idle();
    }

    /** The message of the newest alert dialog. */
    protected static String alertMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /** Opens the screen that `from` started for a result, checking that it is `screen`. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> ActivityController<T> openStarted(Activity from, Class<? extends T> screen) {
        Intent intent = shadowOf(from).getNextStartedActivityForResult().intent;
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity((Class<T>) screen, intent).setup();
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
