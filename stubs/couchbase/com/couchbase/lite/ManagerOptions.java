// Stand-in for Couchbase Lite 1.x: options of a Manager (this stand-in has none to set).
package com.couchbase.lite;

public class ManagerOptions {
}
