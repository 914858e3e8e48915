/* Stand-in for Firebase Realtime Database's DataSnapshot: the value of a node when it was read. */
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DataSnapshot {
    private final String path;
    private final Object value;

    DataSnapshot(String path, Object value) {
        this.path = path;
        this.value = value;
    }

    public DataSnapshot child(String name) {
        return new DataSnapshot(FirebaseDatabase.childPath(path, name), FirebaseDatabase.at(value, name));
    }

    public boolean exists() {
        return value != null;
    }

    /** The value as a string or as a model class, mapped from its fields. */
    public <T> T getValue(Class<T> valueType) {
        return FirebaseDatabase.MOSHI.adapter(valueType).fromJsonValue(value);
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (value instanceof Map) {
            for (Object name : ((Map<?, ?>) value).keySet()) {
                children.add(child((String) name));
            }
        }
        return children;
    }
}
