/*
 * Stand-in for LitePal's Connector (the ORM library is not served): opens or creates the
 * application's "litepal.db" SQLite database. The code calls it without a context, so the running
 * application is taken as the context.
 */
package org.litepal.tablemanager;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class Connector {

    private static SQLiteDatabase database;

    public static synchronized SQLiteDatabase getDatabase() {
        if (database == null) {
            try {
                Context context = (Context) Class.forName("android.app.ActivityThread")
                        .getMethod("currentApplication").invoke(null);
                database = context.openOrCreateDatabase("litepal.db", Context.MODE_PRIVATE, null);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        return database;
    }
}
