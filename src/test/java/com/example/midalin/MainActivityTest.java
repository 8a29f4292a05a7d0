package com.example.midalin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.midalin.pro.R;

import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

public class MainActivityTest extends AppTestBase {

    /** The start: the launcher shows an empty list. Also prints its texts and writes target/launcher.png. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void appStartsWithEmptyList() throws Exception {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        ListView list = main.get().findViewById(R.id.ListViewId);
        assertEquals(0, list.getCount());

        View root = main.get().getWindow().getDecorView();
        System.out.println("Launcher: " + ((TextView) main.get().findViewById(R.id.btnAdd)).getText()
                + " | " + ((TextView) main.get().findViewById(R.id.btnAddPhone)).getText());
        Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(picture));
        try (FileOutputStream out = new FileOutputStream("target/launcher.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void addingAComputerListsItWithTheServersKey() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        click(main.get(), R.id.btnAdd);
        ActivityController<AddComputerActivity> add = openStarted(main.get(), AddComputerActivity.class);
        ((EditText) add.get().findViewById(R.id.strname)).setText("Office PC");
        ((EditText) add.get().findViewById(R.id.strpassword)).setText("pass1234");
        click(add.get(), R.id.selectButton);
        assertTrue(add.get().isFinishing());
        returnTo(main, add.get());

        ListView list = main.get().findViewById(R.id.ListViewId);
        assertEquals(1, list.getCount());
        String key = server.entries.get(0).get("key");
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Office PC\nKey: " + key, texts(row));
    }
}
