/*
 * Converts a Serializable object to bytes with Java object serialization and back. Any failure is
 * logged and returned as null instead of thrown.
 */
package com.tallano.location.toolkit.device;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class SerializeUtils {
    public static byte[] toSerializable(Serializable object) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(object);
            // Closing flushes the object stream's buffered data into the byte array; taking the
            // bytes before this could miss the tail.
            out.close();
            return bytes.toByteArray();
        } catch (Exception e) {
            Logger.e("WzException", e.toString());
            return null;
        }
    }

    public static <T> T getFromSerializableBytes(byte[] bytes, Class<T> type) {
        if (bytes == null) {
            return null;
        }
        try {
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes));
            Object object = in.readObject();
            in.close();
            // A readable object of the wrong class gives null rather than a ClassCastException, so
            // callers get null both for bad bytes and for a type mismatch.
            return type.isInstance(object) ? type.cast(object) : null;
        } catch (Exception e) {
            Logger.e("WzException", e.toString());
            return null;
        }
    }
}
