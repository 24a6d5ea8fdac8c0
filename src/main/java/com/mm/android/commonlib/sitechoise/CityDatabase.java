/*
 * Opens the bundled city SQLite database from the app's data directory, copying it there from the
 * raw resource the first time. loadDatabase() must be called before getDatabase() returns
 * anything. If copying or opening fails, the stored database becomes null and the error is only
 * printed.
 */
package com.mm.android.commonlib.sitechoise;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import com.mm.android.commonlib.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class CityDatabase {
    /**
     * Puts "/data" in front of the system data directory path. loadDatabase() adds the package
     * name and the file name after it.
     */
    public final static String dataPath = "/data" + Environment.getDataDirectory().getAbsolutePath();
    private final int bufferSize = 1024;
    private SQLiteDatabase database;
    private File databaseFile = null;
    private Context context;

    CityDatabase(Context context) {
        this.context = context;
    }

    private SQLiteDatabase openDatabase(String dbfile) {
        FileOutputStream os = null;
        InputStream is = null;
        try {
            this.databaseFile = new File(dbfile);
            // 首次使用时从raw资源复制数据库文件
            if (!this.databaseFile.exists()) {
                is = this.context.getResources().openRawResource(R.raw.city);
                os = new FileOutputStream(dbfile);
                byte[] buffer = new byte[bufferSize];
                while (true) {
                    // read() returns -1 at the end of the stream, so the loop copies 1024-byte
                    // chunks until the resource runs out.
                    int length = is.read(buffer);
                    if (length <= 0) {
                        break;
                    }
                    os.write(buffer, 0, length);
                    os.flush();
                }
            }
            // A file that is already present is opened as it is and never copied again, so a
            // changed raw resource does not replace it.
            this.database = SQLiteDatabase.openOrCreateDatabase(dbfile, null);
            return this.database;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
            // A copy broken off partway is removed, so the next load copies it again.
            this.databaseFile.delete();
        } catch (Exception e) {
            // falls through to return null
            e.printStackTrace();
        } finally {
            // Both streams are closed here whether the copy worked or failed. A failure to close
            // one is printed and does not stop the other from closing.
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    public void close() {
        // Does nothing when loadDatabase() was never called or failed.
        if (this.database != null) {
            this.database.close();
        }
    }

    public SQLiteDatabase getDatabase() {
        return this.database;
    }

    public void loadDatabase() {
        this.database = openDatabase(dataPath + "/" + this.context.getPackageName() + "/city_cn.s3db");
    }
}
