/*
 * Persists Identifiable objects in a Couchbase Lite database by serializing each one to JSON with
 * Gson and storing it under a "data" property, next to a "type" property that holds the DAO's type
 * name. Reads go through views named after that type name. The default view emits the _id of each
 * document whose type matches; views built by createView deserialize matching documents and pass
 * them to a ViewMapper. Subclasses supply the Database and the Gson target Type. Queries run
 * either on the caller's thread or on a per-instance pool, with results posted back through a
 * Handler. Documents whose data fails to parse are deleted as they are read.
 */
package io.lanrerel.dao;

import android.os.Handler;
import android.util.Log;

import com.couchbase.lite.CouchbaseLiteException;
import com.couchbase.lite.Database;
import com.couchbase.lite.Document;
import com.couchbase.lite.Emitter;
import com.couchbase.lite.Mapper;
import com.couchbase.lite.Query;
import com.couchbase.lite.QueryEnumerator;
import com.couchbase.lite.QueryRow;
import com.couchbase.lite.UnsavedRevision;
import com.couchbase.lite.View;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.zalretro.common.model.Identifiable;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Base dao.  Stores objects as JSON in Couchbase Lite documents tagged with their type name.
 */
public abstract class BaseDao<T extends Identifiable> {

    /**
     * Holds the Gson JSON of the object; getObjectFromDocument reads it back as a String.
     */
    private static final String KEY_DATA = "data";
    /**
     * Holds mTypeName; every view mapper here filters on it, so DAOs of different types can share
     * one database.
     */
    private static final String KEY_TYPE = "type";
    /**
     * Couchbase Lite's document id property, emitted as the key of the default view.
     */
    private static final String KEY_ID = "_id";

    /**
     * Used by getAllAsync; each DAO instance creates its own pool of five threads in the
     * constructor.
     */
    private final ExecutorService mExecutorService;
    private final Gson mGson;
    /**
     * Written into every saved document and used as the base name of every view this DAO opens.
     */
    private final String mTypeName;

    public BaseDao(String typeName, Gson gson) {
        this.mExecutorService = Executors.newFixedThreadPool(5);
        this.mTypeName = typeName;
        this.mGson = gson;
    }

    /**
     * Saves each element in iteration order through save(); a failure on one element is only
     * logged there and does not stop the rest.
     */
    public void saveAll(Collection<T> saveAll){
        for(T toSave : saveAll){
            save(toSave);
        }
    }

    /**
     * Generic save method.  Truly generic
     */
    public void save(final T objectToSave) {
        // Must run before toJson. For an id with no stored document, getDocument creates one and
        // writes its id into the object, so the JSON serialized next carries that id.
        final Document document = getDocument(objectToSave);
        final String json = mGson.toJson(objectToSave);

        try {
            // The updater starts from the current revision's user properties, so any other keys on
            // the document survive and only data and type are overwritten. Returning true commits
            // the new revision.
            document.update(new Document.DocumentUpdater() {
                @Override
                public boolean update(UnsavedRevision newRevision) {
                    Map<String, Object> properties = newRevision.getUserProperties();
                    properties.put(KEY_DATA, json);
                    properties.put(KEY_TYPE, mTypeName);
                    newRevision.setUserProperties(properties);
                    return true;
                }
            });
        } catch (CouchbaseLiteException ex) {
            // A failed save is only logged, and callers get no signal of it.
            logEx("Failed to save object", ex);
        }
    }

    public boolean exists(T t){
        Database db = getDatabase();
        Document document = db.getDocument(t.getId());
        // This reports whether a stored document exists for the id, whatever its type tag. It does
        // not check that the document belongs to this DAO.
        return document != null && document.getProperties() != null;
    }

    public T get(String id){
        Database db = getDatabase();
        Document document = db.getDocument(id);

        throw new RuntimeException("Use proper view accss plz with id key");
    }

    /**
     * Gets the first object in the DB
     */
    public T getFirst(){
        Query query = getView().createQuery();
        T first = null;
        query.setLimit(1);

        try {
            // The query is limited to one row, so the loop returns the first row's object at once.
            // Null is returned when no document of this type exists or the query fails.
            QueryEnumerator enm = query.run();
            for(QueryRow row : enm){
                return getObjectFromDocument(row.getDocument());
            }

        } catch (CouchbaseLiteException ex){
            logEx("Failed to execute getFirst() query.", ex);
        }

        return first;
    }

    /**
     * Returns all items of this type.
     */
    public List<T> getAll(){
        return getAll(getView());
    }

    /**
     * Returns all items of this type.
     */
    public List<T> getAll(View view){
        return getAll(view, null);
    }

    /**
     * Returns all the items of this type matching the whitelisted keys.
     */
    public List<T> getAll(View view, List<Object> whiteListKeys){
        // Starts empty, so a null view, a failed query or no matching rows all give an empty list,
        // never null.
        List<T> items = new ArrayList<T>();

        if (view != null) {
            Query query = view.createQuery();
            if(whiteListKeys != null){
                // With keys set, only rows whose emitted key equals one of them are returned; on
                // the default view those keys are document ids.
                query.setKeys(whiteListKeys);
            }

            try {
                QueryEnumerator enm = query.run();
                for(QueryRow row : enm){
                    T objectFromDocument = getObjectFromDocument(row.getDocument());
                    // Null results are skipped, such as a document whose data failed to parse and
                    // was deleted.
                    if (objectFromDocument != null) {
                        items.add(objectFromDocument);
                    }
                }
            } catch (CouchbaseLiteException ex){
                logEx("Failed to execute getFirst() query.", ex);
            }
        }

        return items;
    }

    public void getAllAsync(Callback<T> callback){
        getAllAsync(getView(), null, callback);
    }

    /**
     * Runs the backing query in the background, hands the result to the callback on the
     * background thread and then posts it to the calling thread's handler.
     */
    public void getAllAsync(final View view, final List<Object> whiteListKeys, final Callback<T> callback){
        // Created on the calling thread, so that thread must have a Looper; onResult is posted
        // back to it.
        final Handler uiHandler = new Handler();

        mExecutorService.submit(new Runnable() {
            @Override
            public void run() {
                // getAll runs on a pool thread. The query runs even when callback is null, but its
                // result is then dropped.
                final List<T> result = getAll(view, whiteListKeys);
                if (callback != null) {
                    // onBackgroundResult finishes on the pool thread before onResult is posted.
                    callback.onBackgroundResult(result);
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResult(result);
                        }
                    });
                }
            }
        });
    }

    ///////////////////////////////////////////////////////////////////////////
    // Views
    ///////////////////////////////////////////////////////////////////////////

    /**
     * Returns the default view with no postfix, which emits every document of this type by id.
     */
    protected View getView(){
        final View view = getViewNamed(null);

        // The map is set only when none is registered yet. Couchbase Lite rebuilds the index only
        // when the version string "1" changes, so a changed mapping needs a new version.
        if(view.getMap() == null) {

            view.setMap(new Mapper() {
                @Override
                public void map(Map<String, Object> document, Emitter emitter) {
                    if (mTypeName.equals(document.get(KEY_TYPE))) {
                        // Emits document ids as keys with null values; getAll(view, keys) can
                        // therefore select documents by id on this view.
                        emitter.emit(document.get(KEY_ID), null);
                    }
                }
            }, "1");
        }

        return view;
    }


    protected View createView(String viewPostFix, final BaseDao.ViewMapper mapper, String version){
        final View view = getViewNamed(viewPostFix);

        // A map already registered on this view is kept, so a second call with the same postfix
        // cannot replace it. A null mapper registers nothing.
        if(view.getMap() == null && mapper != null) {

            view.setMap(new Mapper() {
                @Override
                public void map(Map<String, Object> document, Emitter emitter) {
                    if (mTypeName.equals(document.get(KEY_TYPE))) {

                        // Each document of this type is deserialized inside the map function, so
                        // the ViewMapper works on typed objects; null results emit nothing.
                        T obj = getObjectFromDocument(document);
                        if (obj != null) {
                            mapper.emit(obj, emitter);
                        }
                    }
                }
            }, version);
        }

        return view;
    }

    protected View getViewNamed(String postfix){
        final Database db = getDatabase();

        String viewPostFix = "";
        // Example: type name "Trip" with postfix "open" gives the view "Trip_open", while a null
        // or "" postfix gives plain "Trip", the default view's name.
        if (postfix != null && postfix.length() > 0) {
            viewPostFix = "_" + postfix;
        }

        return db.getView(mTypeName + viewPostFix);
    }

    ///////////////////////////////////////////////////////////////////////////
    // Delete
    ///////////////////////////////////////////////////////////////////////////

    public void delete(T toDelete){
        // Finds the document through getDocument, the same lookup that save uses.
        delete(getDocument(toDelete));
    }

    public void delete(Document deleteDoc){
        try {
            // A null document is ignored, and failures are logged rather than thrown.
            if (deleteDoc != null) {
                deleteDoc.delete();
            }
        } catch(NullPointerException | CouchbaseLiteException ex){
            logEx("Failed to delete object", ex);
        }
    }

    public void clear(){
        // Deletes every object that the default view returns, one document at a time.
        for(T obj : getAll()){
            delete(obj);
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // CouchbaseLite specific stuff
    ///////////////////////////////////////////////////////////////////////////

    protected T getObjectFromDocument(Document doc) {
        T object = null;

        try {
            // A document whose data is not valid JSON for the target type is deleted and null is
            // returned, so later reads no longer see it.
            object = getObjectFromDocument(doc.getProperties());
        } catch(JsonSyntaxException ex) {
            this.delete(doc);
        }

        return object;
    }

    protected T getObjectFromDocument(Map<String, Object> properties) {
        // Gson returns null for a null string, so a document without a data property yields null.
        String json = (String) properties.get(KEY_DATA);
        return deserializeJsonString(json);
    }

    private T deserializeJsonString(String json) {
        return mGson.fromJson(json, getObjectType());
    }

    protected String getDocumentType(Document doc) {
        return getDocumentType(doc.getProperties());
    }

    protected String getDocumentType(Map<String, Object> properties) {
        return (String) properties.get(KEY_TYPE);
    }

    private Document getDocument(T objectToSave) {
        Database db = getDatabase();
        // When the database has no document for this id, a new document with a database-assigned
        // id is created and written back into the object.
        Document document = db.getDocument(objectToSave.getId());

        if (document == null) {
            document = db.createDocument();
            objectToSave.setId(document.getId());
        }

        return document;
    }

    ///////////////////////////////////////////////////////////////////////////
    // Abstract stuff only
    ///////////////////////////////////////////////////////////////////////////

    protected abstract Database getDatabase();

    protected abstract Type getObjectType();

    /**
     * Receives getAllAsync results: first onBackgroundResult on the pool thread, then onResult on
     * the Handler's thread.
     */
    public static abstract class Callback<T extends Identifiable> {
        /**
         * Called on the UI thread
         */
        public abstract void onResult(List<T> items);

        /**
         * Called on the background thread after retrieving items from the database.
         */
        public void onBackgroundResult(List<T> items){

        }
    }

    /**
     * Used by createView: emit receives each deserialized object of this DAO's type and chooses
     * the keys to emit for it.
     */
    public static abstract class ViewMapper<T extends Identifiable> {

        public abstract void emit(T obj, Emitter emitter);
    }

    ///////////////////////////////////////////////////////////////////////////
    // Undecided solutions
    ///////////////////////////////////////////////////////////////////////////

    protected boolean isSingletonDAO(){
        // Returns false here, so singletonCleanup deletes nothing unless a subclass overrides
        // this.
        return false;
    }

    protected boolean isValidObject(T t){
        return t != null;
    }

    /**
     * Returns the first non-null object that isValidObject accepts. If none qualifies, it falls
     * back to element 0, which may itself fail isValidObject; null comes back only for an empty
     * list.
     */
    protected T selectFirstValidObject(List<T> fromList){
        if(fromList.size() > 0){
            for(T t : fromList){
                if(t != null && isValidObject(t)){
                    return t;
                }
            }

            return fromList.get(0);
        }

        return null;
    }

    /**
     * Returns the first valid object it can find in the list.  If more than one is stored,
     * the others are wiped out for singleton DAOs.
     */
    protected T getSingletonInstance(){
        List<T> fromList = getAll();
        T nonNullObj = selectFirstValidObject(fromList);

        // Wipe out the others.
        if(fromList.size() > 1){
            // Runs only when more than one object was read; singletonCleanup queries again and
            // applies its own checks.
            singletonCleanup(nonNullObj);
        }

        return nonNullObj;
    }

    protected void singletonCleanup(T keepThis){
        List<T> againList = getAll();

        // All three conditions must hold, and with the default isSingletonDAO returning false this
        // block is skipped.
        if(againList.size() > 1 && isValidObject(keepThis) && isSingletonDAO()){
            for(T possiblyBadObj : againList){
                // Keeps only objects with keepThis's id; objects with no id are deleted too.
                // Example: stored ids A and B with keepThis A delete only B.
                if(!possiblyBadObj.hasID() || !possiblyBadObj.getId().equals(keepThis.getId())) {
                    delete(possiblyBadObj);
                }
            }
        }
    }

    protected void logEx(String msgDescription, Exception ex){
        // Logs under the tag "BaseDAO" together with the exception's stack trace.
        Log.e("BaseDAO", msgDescription, ex);
    }
}
