// Stand-in for Couchbase Lite 1.x: opens databases kept as JSON files under <files dir>/couchbase/<name>/.
package com.couchbase.lite;

import com.couchbase.lite.android.AndroidContext;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public final class Manager {
    public static final ManagerOptions DEFAULT_OPTIONS = new ManagerOptions();

    private final File directory;
    private final Map<String, Database> databases = new HashMap<>();

    /**
     * options is ignored, unlike Couchbase Lite, which applies the settings a ManagerOptions
     * carries.
     */
    public Manager(AndroidContext context, ManagerOptions options) throws IOException {
        directory = new File(context.getFilesDir(), "couchbase");
        if (!directory.isDirectory() && !directory.mkdirs()) {
            throw new IOException("Cannot create " + directory);
        }
    }

    /** Opens the named database, creating it if needed. Names are lower case, as in Couchbase Lite. */
    public synchronized Database getDatabase(String name) throws CouchbaseLiteException {
        if (name == null || !name.matches("[a-z][a-z0-9_$()+/-]*")) {
            throw new CouchbaseLiteException("Invalid database name: " + name);
        }
        Database database = databases.get(name);
        if (database == null) {
            database = new Database(new File(directory, name));
            databases.put(name, database);
        }
        return database;
    }
}
