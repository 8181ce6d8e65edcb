// Stand-in for Couchbase Lite 1.x: the map function of a View.
package com.couchbase.lite;

import java.util.Map;

public interface Mapper {
    void map(Map<String, Object> document, Emitter emitter);
}
