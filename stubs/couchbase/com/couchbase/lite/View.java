// Stand-in for Couchbase Lite 1.x: a named view whose map function runs over all documents on each query.
package com.couchbase.lite;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public final class View {
    private final Database database;
    private final String name;
    private Mapper mapper;
    private String version;

    View(Database database, String name) {
        this.database = database;
        this.name = name;
    }

    /** Null until setMap is called; map functions are code, so they are not kept across restarts. */
    public Mapper getMap() {
        return mapper;
    }

    /** Returns whether the version changed. */
    public boolean setMap(Mapper mapper, String version) {
        boolean changed = this.version == null || !this.version.equals(version);
        this.mapper = mapper;
        this.version = version;
        return changed;
    }

    public Query createQuery() {
        return new Query(this);
    }

    /** Runs the map function over every saved document, in document id order. */
    List<QueryRow> map() throws CouchbaseLiteException {
        final Mapper mapper = this.mapper;
        if (mapper == null) {
            throw new CouchbaseLiteException("View " + name + " has no map function");
        }
        final List<QueryRow> rows = new ArrayList<>();
        for (final Map.Entry<String, Map<String, Object>> document : database.readAll()) {
            mapper.map(Collections.unmodifiableMap(document.getValue()), new Emitter() {
                @Override
                public void emit(Object key, Object value) {
                    // The emitted value is dropped, unlike Couchbase Lite, whose rows keep it for
                    // getValue.
                    rows.add(new QueryRow(database, document.getKey(), key));
                }
            });
        }
        return rows;
    }
}
