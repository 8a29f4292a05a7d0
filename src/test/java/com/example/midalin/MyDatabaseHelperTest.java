/*
 * Robolectric tests of the app's SQLite helper. They check that a fresh install is at schema
 * version 6, that databases at versions 4 and 5 upgrade to 6 with their rows kept, and how data
 * rows are added, counted, marked, reset and updated. Each test method gets its own instance, so
 * app and db come from that test's application. upgradeFrom closes and replaces that database
 * file, so it must run before the new helper is used. data() and count() build rows and count them
 * through the helper's cursor.
 */
package com.example.midalin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MyDatabaseHelperTest {
    private final MidaLinApp app = (MidaLinApp) RuntimeEnvironment.getApplication();
    private final MyDatabaseHelper db = app.getDatabase();

    /**
     * Index 0 is passed because the helper picks the real index, as addDataReturnsTheNewRowsIndex
     * expects. The report time is 1000 plus the process id, so process 2 gives 1002. The last two
     * fields, which the tests read as the read and deleted flags, start at 0.
     */
    private static TableDatas data(String key, int processId, String name) {
        return new TableDatas(0, key, "PC", MidaLinApp.enType_NewProcess, processId, name, "", "050", 1000L + processId, 0, 0);
    }

    private int count(String key) {
        // The cursor is closed once its count is read, so repeated counts in one test leave no
        // cursor open.
        Cursor c = db.getDatas(key);
        int n = c.getCount();
        c.close();
        return n;
    }

    /** An old database at version `version` with one computer row, upgraded by the helper. */
    private MyDatabaseHelper upgradeFrom(int version) throws Exception {
        // The shared helper is closed before the file is deleted and rebuilt with the old table.
        // The version 5 table has the two block phone columns and the version 4 table lacks them,
        // so either way row 7 carries only its id, key and name.
        db.close();
        app.deleteDatabase(MyDatabaseHelper.dbName);
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath(MyDatabaseHelper.dbName), null);
        old.execSQL("CREATE TABLE Computers_Table_Name (Computer_Index INTEGER PRIMARY KEY, Computer_ID Integer, "
                + "Computer_Owner_ID Integer, Computer_Type_ID Integer, Computer_Registration_Key TEXT, Computer_Name TEXT, "
                + "Computer_Password TEXT, Computer_Description TEXT, Computer_User_Phone TEXT, Computer_Last_Activity Long, "
                + "Computer_Last_Check Long" + (version == 5 ? ", Computer_Block_Phone1 TEXT, Computer_Block_Phone2 TEXT)" : ")"));
        old.execSQL("INSERT INTO Computers_Table_Name (Computer_ID, Computer_Registration_Key, Computer_Name) VALUES (7, 'KEY7', 'Old PC')");
        // Storing the old version in the file makes the new helper find a version below 6 when it
        // opens it.
        old.setVersion(version);
        old.close();
        return new MyDatabaseHelper(app);
    }

    @Test
    public void aFreshInstallCreatesSchemaSix() {
        // A fresh install is expected at version 6 with no client owner yet.
        assertEquals(6, db.getReadableDatabase().getVersion());
        assertNull(db.getClientOwner());
    }

    @Test
    public void versionsFourAndFiveUpgradeToSixAndKeepTheirRows() throws Exception {
        // Each pass rebuilds the file from scratch through upgradeFrom, so the version 4 run
        // leaves nothing behind for the version 5 run.
        for (int version = 4; version <= 5; version++) {
            MyDatabaseHelper upgraded = upgradeFrom(version);
            assertEquals("Old PC", upgraded.getComputerByID(7).getName());
            // After the upgrade the block phone is null in both cases: on version 4 the column is
            // new, and on version 5 the row never had a value.
            assertNull(upgraded.getComputerByID(7).getBlockPhone1());
            // Adding and reading back an owner shows that the upgraded schema has the client owner
            // table.
            upgraded.AddClientOwner(new TableClientOwner(3, "KEY7", "pass1234", "050", "", ""));
            assertEquals("KEY7", upgraded.getClientOwner().getKey());
            assertEquals(6, upgraded.getReadableDatabase().getVersion());
            upgraded.close();
        }
    }

    @Test
    public void aKeyOfTwoCharactersOrFewerListsEveryRow() throws Exception {
        db.AddData(data("KEYA", 1, "word"), app);
        db.AddData(data("KEYB", 2, "calc"), app);
        // "ab" has only two characters, so both rows are listed, while the four-character key
        // filters them down to one.
        assertEquals(2, count("ab"));
        assertEquals(1, count("KEYA"));
    }

    @Test
    public void markingAndResettingTouchOnlyTheRowsTheyName() throws Exception {
        db.AddData(data("KEYA", 1, "word"), app);
        db.AddData(data("KEYA", 2, "calc"), app);
        db.AddData(data("KEYB", 1, "word"), app);

        // Only the row matching the key, the process and the name is marked, so the call reports 1
        // changed row. The rows that share just the key or just the process keep 0.
        assertEquals(1, db.SetDeletedData("KEYA", 1, "word"));
        assertEquals(1, db.getDataByKeyAndProcess("KEYA", 1, "word", "").getIsDeleted());
        assertEquals(0, db.getDataByKeyAndProcess("KEYA", 2, "calc", "").getIsDeleted());
        assertEquals(0, db.getDataByKeyAndProcess("KEYB", 1, "word", "").getIsDeleted());

        // Marking as read goes by key alone, so both KEYA rows change and KEYB stays unread.
        assertEquals(2, db.SetReadData("KEYA"));
        assertEquals(0, db.getDataByKeyAndProcess("KEYB", 1, "word", "").getIsRead());

        db.ResetData("KEYA");
        assertEquals(0, count("KEYA"));
        assertEquals(1, count("KEYB"));
    }

    @Test
    public void addDataReturnsTheNewRowsIndex() throws Exception {
        db.AddData(data("KEYA", 1, "word"), app);
        int iRow = db.AddData(data("KEYA", 2, "calc"), app);
        assertEquals(db.getDataByKeyAndProcess("KEYA", 2, "calc", "").getIndex(), iRow);
    }

    @Test
    public void updateDataIdChangesTheRowItNames() throws Exception {
        db.AddData(data("KEYA", 1, "word"), app);
        db.AddData(data("KEYA", 2, "calc"), app);
        TableDatas row = db.getDataByKeyAndProcess("KEYA", 2, "calc", "");
        // The copy keeps the row's index and report time and sets the tenth argument, the read
        // flag, to 1.
        TableDatas changed = new TableDatas(row.getIndex(), "KEYA", "PC", MidaLinApp.enType_NewProcess, 2, "calc",
                "", "050", row.getReportTime(), 1, 0);

        // The update is expected to change exactly the one row with that index, so the other KEYA
        // row stays unread.
        assertEquals(1, db.UpdateDataID(changed, 0));
        assertEquals(1, db.getDataByID(row.getIndex()).getIsRead());
        assertEquals(0, db.getDataByKeyAndProcess("KEYA", 1, "word", "").getIsRead());
    }
}
