/*
 * Checks how pushed reports about a computer entry become stored rows, notifications, changes to
 * the server's tasks and app broadcasts. Most tests first add a computer through the launcher so
 * the server issues a key. They then push RECEIVE broadcasts that carry that key plus the report's
 * fields, run the started services, and assert. Rows are read back through the database helper and
 * notifications are fetched by id, the id being the message type. Registration and unregistration
 * of the push id are checked through what the server records.
 */
package com.example.midalin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.widget.ListView;

import com.google.android.gcm.GCMRegistrar;
import com.midalin.pro.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class GCMIntentServiceTest extends AppTestBase {
    /**
     * Kept so a test can pause and resume the launcher to see counts from reports that arrived
     * later.
     */
    private ActivityController<MainActivity> main;
    /**
     * The key every report pushes; rows() and task() also select by it.
     */
    private String key;

    /** A computer that the launcher's list holds. */
    private void computer() {
        main = Robolectric.buildActivity(MainActivity.class).setup();
        addEntry(main, R.id.btnAdd, "Office PC", "pass1234");
        // The key is taken from the server's record of the added entry, not from the screen.
        key = server.entries.get(0).get("key");
    }

    private void report(int type, long time, String... extras) {
        // Fixed fields come first as name/value pairs and the test's extras follow; push() reads
        // them two at a time, so extras must come in pairs.
        List<String> all = new ArrayList<String>(List.of("type", String.valueOf(type), "name", "ann", "key", key,
                "compname", "PC1", "owner", "050", "time", String.valueOf(time)));
        all.addAll(List.of(extras));
        push(all.toArray(new String[0]));
    }

    /** The stored rows of the key, each as "type:process name:deleted". */
    private List<String> rows() {
        List<String> rows = new ArrayList<String>();
        // Whole lists are compared, so the order in which getDatas returns rows is part of each
        // expectation.
        Cursor c = app.getDatabase().getDatas(key);
        while (c.moveToNext()) {
            rows.add(c.getInt(c.getColumnIndex("Data_Type_ID")) + ":" + c.getString(c.getColumnIndex("Data_Process_Name"))
                    + ":" + c.getInt(c.getColumnIndex("Data_Deleted")));
        }
        c.close();
        return rows;
    }

    private Notification notification(int type) {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getNotification(type);
    }

    private void task(int type, int processId, int handle) {
        // Each task starts now with zero in the remaining number fields and goes to the server
        // through the app, where server.tasks records it.
        app.DefineNewTask(null, new TableTask(0, key, "", type, processId, "p", handle, System.currentTimeMillis(), 0, 0, 0));
    }

    @Test
    public void processReportsAreStoredOnceAndCountedAsUnread() {
        computer();
        long time = System.currentTimeMillis();
        // Two processes in one report: total gives the count and each process uses fields suffixed
        // 1 to total.
        report(MidaLinApp.enType_NewProcess, time, "total", "2", "procid1", "11", "procn1", "word.exe", "procd1", "Word",
                "procid2", "12", "procn2", "calc.exe", "procd2", "Calc");
        // This report has the same time as the first, so nothing from it is stored and paint
        // appears in neither the rows nor the notification.
        report(MidaLinApp.enType_NewProcess, time, "total", "1", "procid1", "13", "procn1", "paint.exe", "procd1", "Paint");
        report(MidaLinApp.enType_NewURL, time + 1, "total", "1", "procid1", "0", "procn1", "site.exe", "procd1", "");

        // Process names lose their .exe while the URL report keeps it, and no row is marked
        // deleted.
        assertEquals(List.of("3:word:0", "3:calc:0", "0:site.exe:0"), rows());
        // The text is the name, the computer name in brackets, then each stored process name after
        // a '|'.
        assertEquals("ann (PC1) - |word|calc", notification(MidaLinApp.enType_NewProcess).extras.getString(Notification.EXTRA_TEXT));
        // Pausing and resuming lets the launcher's row pick up the three new rows before its text
        // is read.
        main.pause().resume();
        ListView list = main.get().findViewById(R.id.ListViewId);
        assertTrue(texts(list.getAdapter().getView(0, null, list)).endsWith(app.getString(R.string.new_activities_reported, 3)));
    }

    @Test
    public void anAppLoadedStartClearsTheKeysRowsAndAddsTheFirstConnection() {
        computer();
        long time = System.currentTimeMillis();
        report(MidaLinApp.enType_NewProcess, time - 5000, "total", "1", "procid1", "11", "procn1", "word.exe", "procd1", "");
        // The app-loaded report removes the earlier word row, and a first-connection row is stored
        // ahead of the report's own process.
        report(MidaLinApp.enType_AppLoaded, time, "total", "1", "procid1", "12", "procn1", "calc.exe", "procd1", "");

        assertEquals(List.of(MidaLinApp.enType_FirstLoading + ":First connection - NetBox-System:0", "2:calc:0"), rows());
        assertEquals("First connection - NetBox-System",
                notification(MidaLinApp.enType_FirstLoading).extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void aDeleteProcessReportMarksItsRowsAndRemovesItsTerminateNowTasks() {
        computer();
        long time = System.currentTimeMillis();
        report(MidaLinApp.enType_NewProcess, time - 5000, "total", "1", "procid1", "11", "procn1", "word.exe", "procd1", "");
        // Three tasks: terminate-now for the reported process 11, terminate-now for process 12,
        // and terminate-always for 11.
        task(MidaLinApp.enType_NewProcess, 11, MidaLinApp.enHandleType_TerminateNow);
        task(MidaLinApp.enType_NewProcess, 12, MidaLinApp.enHandleType_TerminateNow);
        task(MidaLinApp.enType_NewProcess, 11, MidaLinApp.enHandleType_TerminateAlways);
        report(MidaLinApp.enType_DeleteProcess, time, "total", "1", "procid1", "11", "procn1", "word.exe", "procd1", "");

        // Deleting process 11 marks its row deleted and removes only 11's terminate-now task;
        // process 12's task and the terminate-always task remain, 12 first.
        assertEquals(List.of("3:word:1"), rows());
        assertEquals(2, server.tasks.size());
        assertEquals("12", server.tasks.get(0).get("processid"));
    }

    @Test
    public void shutdownAndLogonReportsAreStoredWithTheirTitlesOncePerTenSeconds() {
        computer();
        long time = System.currentTimeMillis();
        // Of these two shutdown tasks only the terminate-always one is expected to survive the
        // shutdown report.
        task(MidaLinApp.enType_ShutDown, 0, MidaLinApp.enHandleType_TerminateNow);
        task(MidaLinApp.enType_ShutDown, 0, MidaLinApp.enHandleType_TerminateAlways);
        report(MidaLinApp.enType_ShutDown, time, "sleeptype", "1", "sleepstatus", "1");
        // One millisecond after the first shutdown report, so it is dropped even though its
        // sleeptype differs.
        report(MidaLinApp.enType_ShutDown, time + 1, "sleeptype", "2", "sleepstatus", "1");
        report(MidaLinApp.enType_Logon, time + 2);
        report(MidaLinApp.enType_Logoff, time + 3);
        // A second logon inside the window is dropped even though a logoff came between.
        report(MidaLinApp.enType_Logon, time + 4);

        // These title rows carry 1 in the deleted column, unlike the process rows of the tests
        // above.
        assertEquals(List.of("5:Sleep Mode On - NetBox-System:1", "7:User Logon:1", "8:User Logoff:1"), rows());
        assertEquals(1, server.tasks.size());
        assertEquals(String.valueOf(MidaLinApp.enHandleType_TerminateAlways), server.tasks.get(0).get("handletype"));
    }

    @Test
    public void reportsAboutAStoredComputerShowTheirNotification() {
        computer();
        long time = System.currentTimeMillis();
        int[] types = {MidaLinApp.enType_SendKeepAlive, MidaLinApp.enType_UnInstall, MidaLinApp.enType_ClientBlock,
                MidaLinApp.enType_ClientUnblock, MidaLinApp.enType_ClientMessage};
        // Each type is paired by index with the string expected as its title.
        int[] texts = {R.string.device_connected, R.string.uninstall_app, R.string.phone_block, R.string.phone_active,
                R.string.phone_want_to_connect};
        for (int i = 0; i < types.length; i++) {
            report(types[i], time);
            // The title is filled with the name stored by the launcher, not the report's compname.
            assertEquals(app.getString(texts[i], "Office PC"), notification(types[i]).extras.getString(Notification.EXTRA_TITLE));
        }
    }

    @Test
    public void aDeletedMessagesNoticeShowsANotification() {
        // No key or type is needed; the deleted-messages notice shows its count under the
        // client-message id.
        push("message_type", "deleted_messages", "total_deleted", "4");
        assertEquals(app.getString(R.string.gcm_deleted, 4),
                notification(MidaLinApp.enType_ClientMessage).extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void theScreensThatListenHearOfAReport() {
        computer();
        final List<Integer> heard = new ArrayList<Integer>();
        // A receiver on the app sees the broadcast sent after a report is handled; its message
        // extra carries the report type.
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                heard.add(intent.getIntExtra("message", -1));
            }
        }, new IntentFilter(CommonUtilities.HANDLE_NEW_NOTIFICATION), Context.RECEIVER_NOT_EXPORTED);
        report(MidaLinApp.enType_Logon, System.currentTimeMillis());
        // Delivery passes through the main looper, so it is drained before the check.
        idle();
        assertEquals(List.of(MidaLinApp.enType_Logon), heard);
    }

    @Test
    public void theRegistrationIdAndAnUnregistrationReachTheServer() {
        // The registration id that comes back is sent to the server as an owner record with id 0.
        GCMRegistrar.register(app, GCMIntentService.SENDER_ID);
        runStartedServices();
        assertTrue(server.owners.get(0).get("regid").startsWith("APA91-"));
        assertEquals("0", server.owners.get(0).get("id"));

        Intent intent = new Intent("com.google.android.c2dm.intent.REGISTRATION").setPackage(app.getPackageName());
        // A REGISTRATION broadcast carrying unregistered is handled as an unregistration; the
        // server gets the old id and client=false.
        app.sendBroadcast(intent.putExtra("unregistered", "old-id"));
        runStartedServices();
        assertEquals("old-id", server.unregistrations.get(0).get("regid"));
        assertEquals("false", server.unregistrations.get(0).get("client"));
    }

    /** A beep at most once in three hours: the first report beeps, the next one is silent, one three hours on beeps. */
    @Test
    public void theBeepWindowIsThreeHours() {
        computer();
        long time = System.currentTimeMillis();
        report(MidaLinApp.enType_Logon, time);
        // The channel id tells a beeping notification from a silent one.
        assertEquals("beep", notification(MidaLinApp.enType_Logon).getChannelId());
        report(MidaLinApp.enType_Logoff, time + 1);
        assertEquals("silent", notification(MidaLinApp.enType_Logoff).getChannelId());
        // Sets the stored time to three hours and one millisecond ago, just past the window, so
        // the next report beeps.
        app.writeLastValuePrefs(1000, System.currentTimeMillis() - 3 * 3600 * 1000 - 1);
        report(MidaLinApp.enType_LogonRemote, time + 2);
        assertEquals("beep", notification(MidaLinApp.enType_LogonRemote).getChannelId());
    }
}
