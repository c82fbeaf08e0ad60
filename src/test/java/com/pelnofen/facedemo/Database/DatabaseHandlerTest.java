/*
 * Checks DatabaseHandler's register table and log table. Updates and deletes keyed by employee id
 * must touch only that employee, resetTables must empty the register while keeping the log, and
 * onUpgrade must rebuild both tables empty. Each test builds a new handler over the test's own
 * database.
 */
package com.pelnofen.facedemo.Database;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHandlerTest {

    /**
     * Joins id, name, employee id, card and PIN, which are columns 0, 1, 3, 4 and 6, for every
     * register row. An empty table gives "".
     */
    private static String rows(DatabaseHandler db) {
        StringBuilder s = new StringBuilder();
        Cursor c = db.getAllData();
        while (c.moveToNext()) {
            s.append(c.getInt(0)).append(',').append(c.getString(1)).append(',').append(c.getString(3))
                    .append(',').append(c.getString(4)).append(',').append(c.getString(6)).append(' ');
        }
        c.close();
        return s.toString().trim();
    }

    @Test
    public void registerEditsTouchOnlyTheirEmployeeAndResetKeepsTheLog() {
        DatabaseHandler db = new DatabaseHandler(RuntimeEnvironment.getApplication());
        db.registeruser(121, "Alice", "E1.jpg", "E1", "C1", null, "1111", "");
        db.registeruser(122, "Bob", "E2.jpg", "E2", "C2", null, "2222", "");
        db.addUser("Alice", "in", 36.5f, "2024-01-01 09:00:00", "", "0", "E1");
        // updateregister2 finds the row by employee id E1 and rewrites every field, the numeric id
        // included, so 121 becomes 7.
        db.updateregister2(7, "Alicia", "E1.jpg", "E1", "C9", "9999");
        assertEquals("7,Alicia,E1,C9,9999 122,Bob,E2,C2,2222", rows(db));
        db.deleteid("E1");
        assertEquals("122,Bob,E2,C2,2222", rows(db));
        db.resetTables();
        assertEquals("", rows(db));
        // getRowCount still sees the single addUser row, so it counts the log table, which
        // resetTables leaves alone.
        assertEquals(1, db.getRowCount());
    }

    @Test
    public void logUpdatesTouchOnlyTheirEmployeeAndUpgradeRebuildsBothTables() {
        DatabaseHandler db = new DatabaseHandler(RuntimeEnvironment.getApplication());
        db.addUser("Alice", "in", 36.5f, "2024-01-01 09:00:00", "", "0", "E1");
        db.addUser("Bob", "in", 36.6f, "2024-01-01 09:01:00", "", "0", "1");
        // updateUser picks the log row by employee id E1, so the row logged with id "1" keeps its
        // status.
        db.updateUser("Alice", "out", 36.7f, "2024-01-01 17:00:00", "E1");
        StringBuilder log = new StringBuilder();
        Cursor c = db.getlogData();
        while (c.moveToNext()) log.append(c.getString(1)).append(',').append(c.getString(2)).append(' ');
        c.close();
        assertEquals("Alice,out Bob,in", log.toString().trim());

        db.registeruser(121, "Alice", "E1.jpg", "E1", "C1", null, "1111", "");
        // Calling onUpgrade directly drops and recreates both tables, so the register and the log
        // both come back empty.
        db.onUpgrade(db.getWritableDatabase(), 1, 2);
        assertEquals("", rows(db));
        assertEquals(0, db.getRowCount());
    }
}
