/*
 * Stand-in for Firebase Realtime Database, which is not served here: a small working replacement.
 * One in-memory tree of values per application, loaded from database.json on the class path.
 * Listeners are called back on the main looper after the caller returns, as Firebase does, and
 * again after every change at or beneath (or above) the node they watch, until they are removed.
 */
package com.google.firebase.database;

import android.app.ActivityThread;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.Moshi;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

public class FirebaseDatabase {
    static final Moshi MOSHI = new Moshi.Builder().build();
    private static FirebaseDatabase instance;

    private final Application app;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<Watch> watches = new ArrayList<>();
    private Object root;

    private FirebaseDatabase(Application app) {
        this.app = app;
        try (InputStream in = FirebaseDatabase.class.getResourceAsStream("/database.json")) {
            root = MOSHI.adapter(Object.class).fromJson(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
        } catch (IOException e) {
            throw new IllegalStateException("database.json is not readable", e);
        }
    }

    /** One database per running application, as the process keeps one in a real app. */
    public static synchronized FirebaseDatabase getInstance() {
        Application current = ActivityThread.currentApplication();
        if (instance == null || instance.app != current) {
            instance = new FirebaseDatabase(current);
        }
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, "");
    }

    public DatabaseReference getReference(String path) {
        return getReference().child(path);
    }

    synchronized Object read(String path) {
        return at(root, path);
    }

    /** The value at a path beneath a node, or null. */
    static Object at(Object node, String path) {
        for (String name : segments(path)) {
            node = node instanceof Map ? ((Map<?, ?>) node).get(name) : null;
        }
        return node;
    }

    @SuppressWarnings("unchecked")
    synchronized void write(String path, Object value) {
        Object json = MOSHI.adapter(Object.class).toJsonValue(value);
        String[] names = segments(path);
        if (names.length == 0) {
            root = json;
        } else {
            if (!(root instanceof Map)) root = new LinkedHashMap<String, Object>();
            Map<String, Object> node = (Map<String, Object>) root;
            for (int i = 0; i < names.length - 1; i++) {
                Object next = node.get(names[i]);
                if (!(next instanceof Map)) {
                    next = new LinkedHashMap<String, Object>();
                    node.put(names[i], next);
                }
                node = (Map<String, Object>) next;
            }
            if (json == null) node.remove(names[names.length - 1]);
            else node.put(names[names.length - 1], json);
        }
        for (Watch watch : watches) {
            if (within(path, watch.path) || within(watch.path, path)) deliver(watch.path, watch.listener);
        }
    }

    synchronized void listen(String path, ValueEventListener listener, boolean persistent) {
        if (persistent) watches.add(new Watch(path, listener));
        deliver(path, listener);
    }

    synchronized void unlisten(String path, ValueEventListener listener) {
        watches.remove(new Watch(path, listener));
    }

    private void deliver(String path, ValueEventListener listener) {
        mainHandler.post(() -> listener.onDataChange(new DataSnapshot(path, read(path))));
    }

    private static boolean within(String path, String ancestor) {
        return ancestor.isEmpty() || path.equals(ancestor) || path.startsWith(ancestor + "/");
    }

    private record Watch(String path, ValueEventListener listener) {}

    /** The path of a child beneath a node; the root's path is empty. */
    static String childPath(String path, String child) {
        return path.isEmpty() ? child : path + "/" + child;
    }

    static String[] segments(String path) {
        return path.isEmpty() ? new String[0] : path.split("/");
    }
}
