/*
 * Drives the launcher and the add, edit, configuration and delete screens it opens. Each test
 * checks some of the list on screen, the app's in-memory computer list, the database and what the
 * local test server received. Screens are opened from the intents the launcher started, and their
 * results are handed back as the system would, so each test follows a user's taps through forms
 * and dialogs. One test records which thread opens the network connection when an entry is saved.
 */
package com.example.midalin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.midalin.pro.R;

import java.io.FileOutputStream;
import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

public class MainActivityTest extends AppTestBase {

    /** The start: the launcher shows an empty list. Also prints its texts and writes target/launcher.png. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void appStartsWithEmptyList() throws Exception {
        // setup() runs the screen through create, start and resume, so the list is filled before
        // the count is read.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        ListView list = main.get().findViewById(R.id.ListViewId);
        assertEquals(0, list.getCount());

        View root = main.get().getWindow().getDecorView();
        System.out.println("Launcher: " + ((TextView) main.get().findViewById(R.id.btnAdd)).getText()
                + " | " + ((TextView) main.get().findViewById(R.id.btnAddPhone)).getText());
        // The whole decor view is drawn into a bitmap of its own size; FileOutputStream throws if
        // the target folder does not exist.
        Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(picture));
        try (FileOutputStream out = new FileOutputStream("target/launcher.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void addingAComputerListsItWithTheServersKey() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        addEntry(main, R.id.btnAdd, "Office PC", "pass1234");

        ListView list = main.get().findViewById(R.id.ListViewId);
        assertEquals(1, list.getCount());
        // The server records a computer with type 0, while a phone in the test below gets 1.
        assertEquals("0", server.entries.get(0).get("type"));
        // A row reads the name, a newline, then Key: and the key the server issued.
        assertEquals("Office PC\nKey: " + server.entries.get(0).get("key"), texts(list.getAdapter().getView(0, null, list)));
        // The app's in-memory list gains the computer as well as the screen.
        assertEquals(1, app.m_pComputers.size());
    }

    /** Android refuses network use on the main thread; the proxy lookup shows where the save connects. */
    @Test
    public void savingConnectsToTheServerOffTheMainThread() {
        // Robolectric's main looper thread, the thread on which Android forbids network use.
        final Thread mainThread = Looper.getMainLooper().getThread();
        final List<Thread> connecting = new ArrayList<Thread>();
        ProxySelector system = ProxySelector.getDefault();
        // HttpURLConnection asks the default proxy selector before it connects, so the thread
        // recorded here is the one that opened the connection.
        ProxySelector.setDefault(new ProxySelector() {
            public List<Proxy> select(URI uri) {
                connecting.add(Thread.currentThread());
                // No proxy, so the request still goes straight to the local server.
                return Collections.singletonList(Proxy.NO_PROXY);
            }

            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
        try {
            addEntry(Robolectric.buildActivity(MainActivity.class).setup(), R.id.btnAdd, "Office PC", "pass1234");
        } finally {
            // The selector is JVM-wide, so it is restored even when the add fails, leaving later
            // tests unaffected.
            ProxySelector.setDefault(system);
        }
        // One connection for the save, made off the main thread, as sendToUrl does when called
        // from the main thread.
        assertEquals(1, connecting.size());
        assertFalse(connecting.contains(mainThread));
    }

    @Test
    public void addingAPhoneShowsThePhoneImage() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        addEntry(main, R.id.btnAddPhone, "Kid phone", "pass1234");

        ListView list = main.get().findViewById(R.id.ListViewId);
        assertEquals("1", server.entries.get(0).get("type"));
        // The row's first child is the image button whose drawable shows the kind of entry.
        ImageButton image = (ImageButton) ((ViewGroup) list.getAdapter().getView(0, null, list)).getChildAt(0);
        assertEquals(R.drawable.img_phone64, shadowOf(image.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void editingRenamesAnEntry() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        addEntry(main, R.id.btnAdd, "Office PC", "pass1234");
        // Action 1 of the entry's dialog opens its edit screen, here the computer form.
        chooseAction(main, 0, 1);
        ActivityController<AddComputerActivity> edit = openStarted(main.get(), AddComputerActivity.class);
        ((EditText) edit.get().findViewById(R.id.strname)).setText("Home PC");
        click(edit.get(), R.id.selectButton);
        returnTo(main, edit.get());

        // The rename reaches the server, the app's list, which still holds one entry, and the
        // database row found by the key.
        assertEquals("Home PC", server.entries.get(0).get("name"));
        assertEquals(1, app.m_pComputers.size());
        assertEquals("Home PC", app.m_pComputers.get(0).getName());
        assertEquals("Home PC", app.getDatabase().getComputerByRegKey(server.entries.get(0).get("key")).getName());
    }

    @Test
    public void deleteThenYesRemovesAnEntry() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        addEntry(main, R.id.btnAddPhone, "Kid phone", "pass1234");
        chooseAction(main, 0, 1);
        // The same action on a phone entry opens the phone form instead.
        ActivityController<AddPhoneActivity> edit = openStarted(main.get(), AddPhoneActivity.class);
        click(edit.get(), R.id.deleteButton);
        // The delete asks through the shared yes/no dialog, and yes removes the entry from both
        // the list and the database.
        answer(true);
        returnTo(main, edit.get());

        assertEquals(0, ((ListView) main.get().findViewById(R.id.ListViewId)).getCount());
        assertEquals(0, app.getDatabase().getTotalComputers());
    }

    @Test
    public void configurationScreenSavesThroughTheServer() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        addEntry(main, R.id.btnAdd, "Office PC", "pass1234");
        // Action 2 opens the configuration screen.
        chooseAction(main, 0, 2);
        ActivityController<DataConfigActivity> config = openStarted(main.get(), DataConfigActivity.class);
        ((EditText) config.get().findViewById(R.id.strname)).setText("Lab PC");
        ((EditText) config.get().findViewById(R.id.strdescription)).setText("second floor");
        ((EditText) config.get().findViewById(R.id.strpassword)).setText("pass5678");
        click(config.get(), R.id.saveButton);
        // Saving finishes the screen before its result is handed back to the launcher.
        assertTrue(config.get().isFinishing());
        returnTo(main, config.get());

        // The save leaves a second server record with the new description, and the app then lists
        // two computers.
        assertEquals("second floor", server.entries.get(1).get("description"));
        assertEquals(2, app.m_pComputers.size());
    }

    @Test
    public void configurationScreenDeleteThenYesRemovesTheEntry() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        addEntry(main, R.id.btnAdd, "Office PC", "pass1234");
        chooseAction(main, 0, 2);
        ActivityController<DataConfigActivity> config = openStarted(main.get(), DataConfigActivity.class);
        click(config.get(), R.id.deleteButton);
        // This screen confirms with a standard alert dialog, so its positive button is pressed
        // directly instead of through answer().
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        returnTo(main, config.get());

        assertEquals(0, ((ListView) main.get().findViewById(R.id.ListViewId)).getCount());
        assertEquals(0, app.getDatabase().getTotalComputers());
    }

    @Test
    public void emptyNameOrRefusedPasswordShowsItsDialogAndKeepsTheScreen() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        click(main.get(), R.id.btnAdd);
        ActivityController<AddComputerActivity> add = openStarted(main.get(), AddComputerActivity.class);
        ((EditText) add.get().findViewById(R.id.strpassword)).setText("pass1234");
        click(add.get(), R.id.selectButton);
        // The empty name is reported even though the password is valid.
        assertEquals(app.getString(R.string.invalid_comp_name), alertMessage());

        ((EditText) add.get().findViewById(R.id.strname)).setText("Office PC");
        ((EditText) add.get().findViewById(R.id.strpassword)).setText("a b");
        click(add.get(), R.id.selectButton);
        // A password with a space is refused; the screen stays open and nothing reaches the
        // server.
        assertEquals(app.getString(R.string.invalid_password), alertMessage());
        assertFalse(add.get().isFinishing());
        assertTrue(server.entries.isEmpty());
    }
}
