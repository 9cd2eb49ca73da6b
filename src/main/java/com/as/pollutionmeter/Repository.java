/*
 * Keeps one shared SQLiteOpenHelper for the app's database. On first install or a version change,
 * it replaces the database file with a copy bundled in the assets. The constructor opens the
 * database once so that onCreate or onUpgrade can raise the flags, then copies the asset and
 * stamps its user_version. onOpen and close count open connections, and the helper's own close
 * runs only when the count returns to zero.
 */
package com.as.pollutionmeter;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class Repository extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "pollution.db";

    private static final int VERSION = 1;

    /**
     * Raised by onCreate or onUpgrade and cleared by copyDatabase, so the asset copy runs only
     * when the database is new or upgraded and saved data stays.
     */
    private boolean mInvalidDatabaseFile = false;

    private static File DATABASE_FILE;

    private boolean mIsUpgraded = false;

    /**
     * Created once by getInstance with the application context, so it does not hold on to an
     * activity.
     */
    private static Repository mInstance;

    private Context mContext;

    /**
     * Example: two callers open and one closes, leaving the count at 1. super.close is skipped, so
     * the other caller's database stays usable.
     */
    private int mOpenConnections = 0;

    private Repository(Context context) {
        super(context, DATABASE_NAME, null, VERSION);
        SQLiteDatabase db = null;
        mContext = context;
        try {
            // This first open creates the file and its directory and runs onCreate or onUpgrade,
            // which set the flags read below. It also passes through onOpen and raises
            // mOpenConnections, which this close lowers again.
            db = this.getReadableDatabase();
            if (db != null) {
                close();
            }

            DATABASE_FILE = mContext.getDatabasePath(DATABASE_NAME);
            if (mInvalidDatabaseFile) {
                copyDatabase();
            }

            if (mIsUpgraded) {
                doUpgrade();
            }
        } catch (SQLiteException e) {

        } finally {
            // The close() above only lowers the count and may leave the connection open, so this
            // closes the handle directly.
            if (db != null && db.isOpen()) {
                db.close();
            }
        }
    }

    public static synchronized Repository getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new Repository(context.getApplicationContext());
        }
        return mInstance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Leaves the created file empty; the constructor replaces it with the asset copy
        // afterwards.
        mInvalidDatabaseFile = true;

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        mInvalidDatabaseFile = true;
        mIsUpgraded = true;
    }

    private void doUpgrade() {
    }

    @Override
    public synchronized void onOpen(SQLiteDatabase db) {
        super.onOpen(db);

        mOpenConnections++;

        // Foreign key enforcement is off by default in SQLite and is set per connection, so it is
        // switched on at every open.
        if (!db.isReadOnly()) {
            db.execSQL("PRAGMA foreign_keys=ON;");
        }
    }

    @Override
    public synchronized void close() {
        mOpenConnections--;
        if (mOpenConnections == 0) {
            super.close();
        }
    }

    /**
     * Copies the bundled database from the assets to the database path.
     */
    private void copyDatabase() {
        Resources resources = mContext.getResources();
        AssetManager am = resources.getAssets();
        InputStream in = null;
        FileOutputStream out = null;

        try {
            in = am.open(DATABASE_NAME);
            out = new FileOutputStream(DATABASE_FILE);
            byte[] buff = new byte[1024];
            int read = 0;
            while ((read = in.read(buff)) != -1) {
                out.write(buff, 0, read);
            }
        } catch (IOException e) {

        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {

                }
            }

            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {

                }
            }
        }
        // Writing VERSION as user_version means the next open sees the current version and does
        // not call onCreate again, which would copy over the saved data.
        setDatabaseVersion();
        mInvalidDatabaseFile = false;
    }

    /**
     * Writes VERSION into the copied database's user_version.
     */
    private void setDatabaseVersion() {
        SQLiteDatabase db = null;
        try {
            String dbPathName = DATABASE_FILE.getAbsolutePath();
            db = SQLiteDatabase.openDatabase(dbPathName, null, SQLiteDatabase.OPEN_READWRITE);
            db.execSQL("PRAGMA user_version = " + VERSION);
        } catch (SQLiteException e) {

        } finally {
            if (db != null && db.isOpen()) {
                db.close();
            }
        }
    }
}
