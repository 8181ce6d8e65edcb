// Stand-in for Couchbase Lite 1.x: a document of a Database, keyed by id.
package com.couchbase.lite;

import java.util.Collections;
import java.util.Map;

public final class Document {

    public interface DocumentUpdater {
        /** Edits the revision; returning true saves it. */
        boolean update(UnsavedRevision newRevision);
    }

    private final Database database;
    private final String id;

    Document(Database database, String id) {
        this.database = database;
        this.id = id;
    }

    public String getId() {
        return id;
    }

    /** The saved properties including "_id", or null when the document is not stored. */
    public Map<String, Object> getProperties() {
        Map<String, Object> properties = database.read(id);
        return properties == null ? null : Collections.unmodifiableMap(properties);
    }

    public void update(DocumentUpdater updater) throws CouchbaseLiteException {
        synchronized (database) {
            // The updater runs once with no conflict check, unlike Couchbase Lite, which calls it
            // again when the save conflicts.
            UnsavedRevision revision = new UnsavedRevision(id, database.read(id));
            if (updater.update(revision)) {
                database.write(id, revision.getProperties());
            }
        }
    }

    /** Throws when the document is not stored. */
    public void delete() throws CouchbaseLiteException {
        database.remove(id);
    }
}
