/*
 * Drives the client side of a phone entry against the local test server. Each test first creates
 * the entry over HTTP as the owner's app would, so the key and password the client screen submits
 * exist on the server. Registration is then checked through the stored client owner, the server's
 * records and the scheduled alarm. Block, unblock and keep-alive pushes are checked through the
 * stored block flag and notifications. The check-lock alarm is checked against block tasks on the
 * server. Registration ends asynchronously, so the helper polls for the started service before
 * running it.
 */
package com.example.midalin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.widget.Button;
import android.widget.EditText;

import com.midalin.pro.R;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

public class ClientActivityTest extends AppTestBase {

    /** The owner's phone entry on the server, as the owner's app makes it; returns its key. */
    private String ownerMadePhoneEntry(String password) {
        ArrayList<NameValuePair> pairs = new ArrayList<NameValuePair>();
        pairs.add(new BasicNameValuePair("name", "Kid phone"));
        pairs.add(new BasicNameValuePair("password", password));
        pairs.add(new BasicNameValuePair("ownerphone", "0501234567"));
        // The reply is split on '|' and its second field taken as the key; a reply without a '|'
        // throws ArrayIndexOutOfBoundsException and fails the test.
        return Utilities.sendToUrl(MidaLinApp.getServerPath() + "addphone.php", pairs, false, app).split("\\|")[1];
    }

    private ActivityController<ClientActivity> submit(String key, String password) {
        // A new screen per call, so one test can submit several times, each from a fresh form.
        ActivityController<ClientActivity> client = Robolectric.buildActivity(ClientActivity.class).setup();
        ((EditText) client.get().findViewById(R.id.strname)).setText(key);
        ((EditText) client.get().findViewById(R.id.strpassword)).setText(password);
        click(client.get(), R.id.selectButton);
        return client;
    }

    /** Registers as the client of a new phone entry, through the GCM stand-in; returns the key. */
    private String register() throws InterruptedException {
        String key = ownerMadePhoneEntry("pass1234");
        submit(key, "pass1234");
        // The service may be started only after work off the main looper, so this waits up to 500
        // × 10 ms, about five seconds, draining the main looper on each pass.
        for (int i = 0; i < 500 && shadowOf(app).peekNextStartedService() == null; i++) {
            Thread.sleep(10);
            idle();
        }
        // Running the started services finishes the registration that the caller's assertions then
        // inspect.
        runStartedServices();
        return key;
    }

    private String lastNotification(int type) {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notifications are fetched by id, which these tests expect to equal the message type.
        return shadowOf(manager).getNotification(type).extras.getString(Notification.EXTRA_TITLE);
    }

    private boolean blocked() {
        // The flag is read straight from shared preferences, where the block and unblock handling
        // is expected to leave it.
        return app.getSharedPreferences("MidaLinPrefs", Context.MODE_PRIVATE).getBoolean("ClientBlocked", false);
    }

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    @Test
    public void registeringStoresTheClientOwnerSendsTheKeepAliveAndSetsTheAlarm() throws Exception {
        String key = register();

        assertEquals(app.getString(R.string.client_register_ok), alertMessage());
        // The progress dialog must be gone once the registration reply is shown.
        assertFalse(MidaLinApp.m_pDialog.isShowing());
        assertEquals(key, server.clients.get(0).get("key"));
        int id = Integer.parseInt(server.clients.get(0).get("id"));
        assertEquals(id, new MyDatabaseHelper(app).getClientOwner().getID());
        assertEquals(key, app.getClientOwner().getKey());
        // Registration sends a keep-alive at once; it is the first message the server records.
        assertEquals(String.valueOf(MidaLinApp.enType_SendKeepAlive), server.messages.get(0).get("type"));
        assertNotNull(alarms().peekNextScheduledAlarm());
    }

    @Test
    public void aMissingKeyARefusedPasswordOrAnUnknownPairShowsItsMessage() {
        String key = ownerMadePhoneEntry("pass1234");
        // An empty key, a password with a space and a wrong password each give their own message,
        // and none of them creates a client on the server or in the app.
        submit("", "pass1234");
        assertEquals(app.getString(R.string.client_invalid_key), alertMessage());
        submit(key, "p w");
        assertEquals(app.getString(R.string.client_invalid_password), alertMessage());
        submit(key, "pass9999");
        assertEquals(app.getString(R.string.client_invalid_key_password), alertMessage());
        assertTrue(server.clients.isEmpty());
        assertEquals(null, app.getClientOwner());
    }

    @Test
    public void editingResendsThePassword() throws Exception {
        String key = ownerMadePhoneEntry("pass1234");
        // A stored client owner puts the screen in edit mode: the key field is disabled and the
        // button reads edit.
        app.getDatabase().AddClientOwner(new TableClientOwner(5, key, "pass1234", "0501234567", "", ""));
        ActivityController<ClientActivity> client = Robolectric.buildActivity(ClientActivity.class).setup();
        assertFalse(client.get().findViewById(R.id.strname).isEnabled());
        assertEquals(app.getString(R.string.edit), ((Button) client.get().findViewById(R.id.selectButton)).getText().toString());

        ((EditText) client.get().findViewById(R.id.strpassword)).setText("pass1234");
        click(client.get(), R.id.selectButton);
        assertEquals(app.getString(R.string.client_edit_done), alertMessage());
    }

    @Test
    public void pushesBlockUnblockAndAskForTheKeepAlive() throws Exception {
        String key = register();
        push("type", String.valueOf(MidaLinApp.enType_ClientBlock));
        assertTrue(blocked());
        assertEquals(app.getString(R.string.phone_block, key), lastNotification(MidaLinApp.enType_ClientBlock));

        push("type", String.valueOf(MidaLinApp.enType_ClientUnblock));
        assertFalse(blocked());
        assertEquals(app.getString(R.string.phone_active, key), lastNotification(MidaLinApp.enType_ClientUnblock));

        push("type", String.valueOf(MidaLinApp.enType_SendKeepAlive));
        // The keep-alive push makes the client send a second message, after the one from
        // registration.
        assertEquals(2, server.messages.size());
    }

    @Test
    public void theCheckLockAlarmFollowsTheBlockTasksOnTheServer() throws Exception {
        String key = register();
        long now = System.currentTimeMillis();
        // A one-hour (3600000 ms) duration block that began two hours ago has already ended, so
        // firing the check-lock alarm leaves the client unblocked.
        app.DefineNewTask(null, new TableTask(0, key, "", MidaLinApp.enType_ClientBlock, 0, "null",
                MidaLinApp.enHandleType_Duration, now - 2 * 3600000L, 0, 0, 3600000L));
        alarms().fireAlarm(alarms().peekNextScheduledAlarm());
        idle();
        assertFalse(blocked());

        // The same block starting now covers the present, so once the check-lock alarm is set 10 s
        // out and fired, the client is blocked.
        app.DefineNewTask(null, new TableTask(0, key, "", MidaLinApp.enType_ClientBlock, 0, "null",
                MidaLinApp.enHandleType_Duration, now, 0, 0, 3600000L));
        app.ActivateAlarm(10000L, MidaLinApp.enAlarm_CheckLock);
        alarms().fireAlarm(alarms().peekNextScheduledAlarm());
        idle();
        assertTrue(blocked());
    }
}
