// Stand-in for Couchbase Lite 1.x: one emitted row of a query, with the document that emitted it.
package com.couchbase.lite;

public final class QueryRow {
    private final Database database;
    final String documentId;
    final Object key;

    QueryRow(Database database, String documentId, Object key) {
        this.database = database;
        this.documentId = documentId;
        this.key = key;
    }

    public Document getDocument() {
        return database.getDocument(documentId);
    }
}
