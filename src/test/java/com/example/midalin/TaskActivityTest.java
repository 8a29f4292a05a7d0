/*
 * Robolectric tests of the task screen, run against the stub server that AppTestBase provides as
 * server. Each test first adds one computer or phone through MainActivity, which sets main, and
 * reads the key the server gave it. It then stores tasks with DefineNewTask and opens TaskActivity
 * from the main screen's action menu. Results are checked through the screen's message, its list
 * rows and the tasks the server still holds. openTasks must follow addEntryAndKey, since it uses
 * main. UI actions such as answering dialogs, clicking and returning results go through
 * AppTestBase helpers, and idle() runs pending work before the checks.
 */
package com.example.midalin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.TextView;

import com.midalin.pro.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class TaskActivityTest extends AppTestBase {
    /**
     * One hour in milliseconds, 3,600,000, used for task start times and durations.
     */
    private static final long HOUR = 60 * 60 * 1000;

    private ActivityController<MainActivity> main;

    /**
     * The button chooses a computer (btnAdd) or a phone (btnAddPhone). Each test adds a single
     * entry, so the server's first entry holds its key.
     */
    private String addEntryAndKey(int button) {
        main = Robolectric.buildActivity(MainActivity.class).setup();
        addEntry(main, button, "Office PC", "pass1234");
        return server.entries.get(0).get("key");
    }

    private ActivityController<TaskActivity> openTasks() {
        // The first entry's first action is expected to start TaskActivity, which openStarted then
        // builds from the started intent.
        chooseAction(main, 0, 0);
        return openStarted(main.get(), TaskActivity.class);
    }

    private void task(String key, int type, int processId, String name, int handle, long time, long duration) {
        app.DefineNewTask(null, new TableTask(0, key, "", type, processId, name, handle, time, 0, 0, duration));
    }

    /** A computer with an older shutdown task, always, and a newer process task, once. */
    private void twoTasks() {
        // The shutdown task starts an hour earlier than the notepad task, so a newest-first list
        // puts notepad at the top.
        String key = addEntryAndKey(R.id.btnAdd);
        long now = System.currentTimeMillis();
        task(key, MidaLinApp.enType_ShutDown, 0, "Shutdown", MidaLinApp.enHandleType_TerminateAlways, now - HOUR, 0);
        task(key, MidaLinApp.enType_NewProcess, 7, "notepad", MidaLinApp.enHandleType_TerminateNow, now, 0);
    }

    private static String message(ActivityController<TaskActivity> tasks) {
        return ((TextView) tasks.get().findViewById(R.id.message)).getText().toString();
    }

    private static String row(ActivityController<TaskActivity> tasks, int position) {
        ListView list = tasks.get().findViewById(R.id.ListViewId);
        // The adapter builds the row view fresh, with no view to reuse, and texts() joins its
        // visible texts, such as "notepad | Just once".
        return texts(list.getAdapter().getView(position, null, list));
    }

    @Test
    public void openingTheTasksListsTheServersTasksNewestFirst() {
        twoTasks();
        ActivityController<TaskActivity> tasks = openTasks();

        assertEquals(app.getString(R.string.tasks_activated, 2), message(tasks));
        assertEquals("notepad | Just once", row(tasks, 0));
        assertEquals("Shutdown | Always", row(tasks, 1));
    }

    @Test
    public void aTaskWithABadFieldIsLeftOutAndTheOthersListed() {
        twoTasks();
        // A process id of -1 is expected to drop only this task, so the count stays at the two
        // valid ones.
        task(server.entries.get(0).get("key"), MidaLinApp.enType_NewProcess, -1, "calc",
                MidaLinApp.enHandleType_TerminateNow, System.currentTimeMillis(), 0);
        ActivityController<TaskActivity> tasks = openTasks();

        assertEquals(app.getString(R.string.tasks_activated, 2), message(tasks));
    }

    @Test
    public void anEmptyListAsksToAddOneAndYesOpensTheAddForm() {
        addEntryAndKey(R.id.btnAdd);
        ActivityController<TaskActivity> tasks = openTasks();
        assertEquals(app.getString(R.string.no_tasks_activated), message(tasks));
        // The prompt on an empty list uses the same text as the screen's message. Answering yes is
        // expected to start the add form for a result.
        assertEquals(app.getString(R.string.no_tasks_activated),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.title)).getText().toString());
        answer(true);
        assertEquals(AddLiteTaskActivity.class.getName(),
                shadowOf(tasks.get()).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void addingAShutdownTaskToAComputerListsIt() {
        String key = addEntryAndKey(R.id.btnAdd);
        ActivityController<TaskActivity> tasks = openTasks();
        // Declining the prompt leaves the empty screen open, and the add button is used instead.
        answer(false);
        click(tasks.get(), R.id.btnAddTask);
        ActivityController<AddLiteTaskActivity> add = openStarted(tasks.get(), AddLiteTaskActivity.class);
        ((RadioButton) add.get().findViewById(R.id.radioGroup3Button1)).setChecked(true);
        click(add.get(), R.id.checkboxSelect2);
        click(add.get(), R.id.saveButton);
        // returnTo hands the add form's result back to the task screen so that it lists the new
        // task.
        returnTo(tasks, add.get());

        assertEquals(app.getString(R.string.tasks_activated, 1), message(tasks));
        assertEquals("Shutdown | Just once", row(tasks, 0));
        assertEquals(key, server.tasks.get(0).get("computerkey"));
        assertEquals("1", server.tasks.get(0).get("processid"));
    }

    @Test
    public void addingABlockTaskToAPhoneNeedsADurationAndListsItsEnd() {
        addEntryAndKey(R.id.btnAddPhone);
        ActivityController<TaskActivity> tasks = openTasks();
        answer(true);
        ActivityController<AddLitePhoneTaskActivity> add = openStarted(tasks.get(), AddLitePhoneTaskActivity.class);
        NumberPicker hours = add.get().findViewById(R.id.numberPickerH);
        // Zero hours is rejected with the duration error, and the phone form stays open.
        hours.setValue(0);
        click(add.get(), R.id.saveButton);
        assertEquals(app.getString(R.string.duration_error), alertMessage());
        assertFalse(add.get().isFinishing());

        hours.setValue(2);
        click(add.get(), R.id.saveButton);
        returnTo(tasks, add.get());
        // The end is the update time sent to the server plus two hours. An update time of
        // 1,000,000 ms would give 8,200,000 ms, which is shown after "Until".
        long end = Long.parseLong(server.tasks.get(0).get("updatetime")) + 2 * HOUR;
        assertEquals("Block the phone | Until " + Utilities.GetDateAndTime(end), row(tasks, 0));
    }

    @Test
    public void removingOneTaskThenAllEmptiesTheServer() {
        twoTasks();
        ActivityController<TaskActivity> tasks = openTasks();
        ListView list = tasks.get().findViewById(R.id.ListViewId);
        // The view with id 0 inside the first row, the newest task (notepad), is clicked. After
        // the queued work runs, only Shutdown is left on the server.
        list.getChildAt(0).findViewById(0).performClick();
        idle();
        assertEquals(1, server.tasks.size());
        assertEquals("Shutdown", server.tasks.get(0).get("procname"));

        // The delete button, confirmed with yes, clears every task and brings back the empty-list
        // message.
        click(tasks.get(), R.id.btnDelete);
        answer(true);
        assertTrue(server.tasks.isEmpty());
        assertEquals(app.getString(R.string.no_tasks_activated), message(tasks));
    }

    @Test
    public void theProVersionLinkOpensTheStore() {
        // These extras let the add form start on its own, without the task screen.
        Intent intent = new Intent().putExtra("ID", "0").putExtra("key", "K").putExtra("type", 0);
        AddLiteTaskActivity add = Robolectric.buildActivity(AddLiteTaskActivity.class, intent).setup().get();
        click(add, R.id.mainPro);
        Intent view = shadowOf(add).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("market://details?id=com.midalin.pro", view.getDataString());
    }

    @Test
    public void aShutdownNoticeRemovesTheTerminateNowShutdownTasks() {
        String key = addEntryAndKey(R.id.btnAdd);
        long now = System.currentTimeMillis();
        task(key, MidaLinApp.enType_ShutDown, 0, "Shutdown", MidaLinApp.enHandleType_TerminateNow, now, 0);
        task(key, MidaLinApp.enType_ShutDown, 0, "Shutdown", MidaLinApp.enHandleType_TerminateAlways, now - HOUR, 0);
        ActivityController<TaskActivity> tasks = openTasks();
        // A shutdown notice is expected to remove only the terminate-now shutdown task. The always
        // task stays on the server and in the list.
        CommonUtilities.handleNewNotification(app, MidaLinApp.enType_ShutDown);
        idle();

        assertEquals(1, server.tasks.size());
        assertEquals(String.valueOf(MidaLinApp.enHandleType_TerminateAlways), server.tasks.get(0).get("handletype"));
        assertEquals(app.getString(R.string.tasks_activated, 1), message(tasks));
    }

    /** A duration task past its end, and a terminate-now task that a deleted report ends, leave the server. */
    @Test
    public void endedTasksAreRemovedAndNotListed() throws Exception {
        String key = addEntryAndKey(R.id.btnAdd);
        long now = System.currentTimeMillis();
        // The first block task began two hours ago and lasted one hour, so it ended an hour ago
        // and is removed. The second began an hour ago with two hours, so it ends in an hour and
        // stays, with duration "7200000".
        task(key, MidaLinApp.enType_ClientBlock, 0, "null", MidaLinApp.enHandleType_Duration, now - 2 * HOUR, HOUR);
        task(key, MidaLinApp.enType_ClientBlock, 0, "null", MidaLinApp.enHandleType_Duration, now - HOUR, 2 * HOUR);
        task(key, MidaLinApp.enType_NewProcess, 42, "notepad", MidaLinApp.enHandleType_TerminateNow, now, 0);
        task(key, MidaLinApp.enType_NewProcess, 43, "calc", MidaLinApp.enHandleType_TerminateNow, now, 0);
        // A report for process 42, notepad, with its last flag at 1 ends the notepad task. calc,
        // process 43, has no report and stays listed.
        app.getDatabase().AddData(new TableDatas(0, key, "PC", MidaLinApp.enType_NewProcess, 42, "notepad", "", "", now, 0, 1), app);
        ActivityController<TaskActivity> tasks = openTasks();

        assertEquals(app.getString(R.string.tasks_activated, 2), message(tasks));
        assertEquals(2, server.tasks.size());
        assertEquals(String.valueOf(2 * HOUR), server.tasks.get(0).get("duration"));
        assertEquals("calc", server.tasks.get(1).get("procname"));

        // After a shutdown report is added and both data loads run again, only the duration task
        // is expected to remain, so the terminate-now calc task is ended as well.
        app.getDatabase().AddData(new TableDatas(0, key, "PC", MidaLinApp.enType_ShutDown, 2, "Shutdown", "1", "", now, 0, 1), app);
        tasks.get().InitComputerData();
        tasks.get().InitData();
        assertEquals(1, server.tasks.size());
        assertEquals(String.valueOf(MidaLinApp.enHandleType_Duration), server.tasks.get(0).get("handletype"));
    }
}
