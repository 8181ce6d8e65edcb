// Stand-in for Couchbase Lite 1.x: a document store that keeps each document as <dir>/<encoded id>.json.
package com.couchbase.lite;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.lang.reflect.Type;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

/**
 * Unlike Couchbase Lite 1.x, which keeps documents in a database store with revision history, this
 * stub keeps only the latest saved properties of each document, in memory and in one JSON file
 * named by the URL-encoded id, and reads every file when the database is opened.
 */
public final class Database {
    private static final String SUFFIX = ".json";
    private static final Type PROPERTIES_TYPE = new TypeToken<LinkedHashMap<String, Object>>() { }.getType();

    private final File directory;
    private final Gson gson = new Gson();
    /** Saved properties by document id, in id order. */
    private final Map<String, Map<String, Object>> stored = new TreeMap<>();
    private final Map<String, Document> documents = new HashMap<>();
    private final Map<String, View> views = new HashMap<>();

    Database(File directory) throws CouchbaseLiteException {
        this.directory = directory;
        if (!directory.isDirectory() && !directory.mkdirs()) {
            throw new CouchbaseLiteException("Cannot create " + directory);
        }
        load();
    }

    /** Gets or creates the document; a new one is stored only when first saved. Null or empty ids give null. */
    public synchronized Document getDocument(String documentId) {
        if (documentId == null || documentId.isEmpty()) {
            return null;
        }
        Document document = documents.get(documentId);
        if (document == null) {
            document = new Document(this, documentId);
            documents.put(documentId, document);
        }
        return document;
    }

    /** A new document with a random UUID id. */
    public Document createDocument() {
        return getDocument(UUID.randomUUID().toString());
    }

    public synchronized View getView(String name) {
        View view = views.get(name);
        if (view == null) {
            view = new View(this, name);
            views.put(name, view);
        }
        return view;
    }

    synchronized Map<String, Object> read(String documentId) {
        Map<String, Object> properties = stored.get(documentId);
        return properties == null ? null : new LinkedHashMap<>(properties);
    }

    /** Snapshot of all saved documents, in id order. */
    synchronized List<Map.Entry<String, Map<String, Object>>> readAll() {
        List<Map.Entry<String, Map<String, Object>>> all = new ArrayList<>();
        for (Map.Entry<String, Map<String, Object>> entry : stored.entrySet()) {
            all.add(new java.util.AbstractMap.SimpleImmutableEntry<String, Map<String, Object>>(
                    entry.getKey(), new LinkedHashMap<>(entry.getValue())));
        }
        return all;
    }

    synchronized void write(String documentId, Map<String, Object> properties) throws CouchbaseLiteException {
        File file = fileFor(documentId);
        File temp = new File(directory, file.getName() + ".tmp");
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(temp), StandardCharsets.UTF_8)) {
            gson.toJson(properties, PROPERTIES_TYPE, writer);
        } catch (IOException e) {
            throw new CouchbaseLiteException("Cannot save document " + documentId, e);
        }
        if (!temp.renameTo(file)) {
            temp.delete();
            throw new CouchbaseLiteException("Cannot save document " + documentId);
        }
        // Nothing adds a "_rev" revision id to the saved properties here, whereas Couchbase Lite
        // gives every saved revision one.
        stored.put(documentId, new LinkedHashMap<>(properties));
    }

    synchronized void remove(String documentId) throws CouchbaseLiteException {
        if (!stored.containsKey(documentId)) {
            throw new CouchbaseLiteException("Document not found: " + documentId);
        }
        if (!fileFor(documentId).delete()) {
            throw new CouchbaseLiteException("Cannot delete document " + documentId);
        }
        // The file and entry are removed outright; Couchbase Lite instead saves a deleted revision
        // (a tombstone) for the document.
        stored.remove(documentId);
    }

    private void load() throws CouchbaseLiteException {
        File[] files = directory.listFiles();
        if (files == null) {
            throw new CouchbaseLiteException("Cannot read " + directory);
        }
        for (File file : files) {
            String fileName = file.getName();
            if (!fileName.endsWith(SUFFIX)) {
                continue;
            }
            try (Reader reader = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
                Map<String, Object> properties = gson.fromJson(reader, PROPERTIES_TYPE);
                if (properties != null) {
                    stored.put(decode(fileName.substring(0, fileName.length() - SUFFIX.length())), properties);
                }
            } catch (IOException | JsonParseException e) {
                throw new CouchbaseLiteException("Cannot read " + file, e);
            }
        }
    }

    private File fileFor(String documentId) {
        try {
            return new File(directory, URLEncoder.encode(documentId, "UTF-8") + SUFFIX);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String decode(String encoded) throws UnsupportedEncodingException {
        return URLDecoder.decode(encoded, "UTF-8");
    }
}
