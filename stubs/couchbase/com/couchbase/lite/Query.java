// Stand-in for Couchbase Lite 1.x: a query on a View, with an optional key list and row limit.
package com.couchbase.lite;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public final class Query {
    private final View view;
    private int limit = Integer.MAX_VALUE;
    private List<Object> keys;

    Query(View view) {
        this.view = view;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    /** Only rows with these keys, in the order of the list. */
    public void setKeys(List<Object> keys) {
        this.keys = keys;
    }

    public QueryEnumerator run() throws CouchbaseLiteException {
        List<QueryRow> rows = view.map();
        List<QueryRow> result = new ArrayList<>();
        if (keys != null) {
            for (Object key : keys) {
                for (QueryRow row : rows) {
                    if (Objects.equals(key, row.key)) {
                        result.add(row);
                    }
                }
            }
        } else {
            result.addAll(rows);
            Collections.sort(result, (a, b) -> {
                int byKey = compareKeys(a.key, b.key);
                return byKey != 0 ? byKey : a.documentId.compareTo(b.documentId);
            });
        }
        return new QueryEnumerator(result.subList(0, Math.min(limit, result.size())));
    }

    /** A small part of the Couchbase key collation: null, booleans, numbers, strings, then anything else. */
    private static int compareKeys(Object a, Object b) {
        int byRank = Integer.compare(rank(a), rank(b));
        if (byRank != 0) {
            return byRank;
        }
        if (a instanceof Boolean) {
            return Boolean.compare((Boolean) a, (Boolean) b);
        }
        if (a instanceof Number) {
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        // Strings compare by UTF-16 code units, unlike Couchbase Lite's Unicode collation, so "B"
        // sorts before "a" here; lists and maps compare as their string forms.
        return a == null ? 0 : String.valueOf(a).compareTo(String.valueOf(b));
    }

    private static int rank(Object key) {
        if (key == null) {
            return 0;
        }
        if (key instanceof Boolean) {
            return 1;
        }
        if (key instanceof Number) {
            return 2;
        }
        if (key instanceof String) {
            return 3;
        }
        return key instanceof List ? 4 : key instanceof Map ? 5 : 6;
    }
}
