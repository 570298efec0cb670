/*
 * Holds a canonicalized java.lang.reflect.Type with its raw class and a hash computed once, so
 * generic types can be captured and compared as values. Instances come either from an anonymous
 * subclass, whose declared type argument is read reflectively, or from the static factories a and
 * b, which wrap a given Type. equals compares the stored types through $Gson$Types, and hashCode
 * returns the cached value.
 */
package com.google.gson.z;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Objects;

public class a<T> {
    final Type b;
    final Class<? super T> a_4;
    /**
     * Cached hash of b; it stays consistent with equals because both are derived from the same
     * canonical type.
     */
    final int c;

    // Reads the type argument declared by the anonymous subclass.
    protected a() {
        Type superclass = getClass().getGenericSuperclass();
        if (superclass instanceof Class) {
            // Reached when a subclass extends the class raw, with no type argument, because
            // getGenericSuperclass then returns a plain Class.
            throw new RuntimeException("Missing type parameter.");
        } else {
            // Index 0 is the single type parameter T of the anonymous subclass.
            this.b = com.google.gson.internal.$Gson$Types.canonicalize(((ParameterizedType)superclass).getActualTypeArguments()[0]);
            this.a_4 = (Class<? super T>)com.google.gson.internal.$Gson$Types.getRawType(this.b);
            this.c = this.b.hashCode();
        }
    }

    a(Type type) {
        // A null type fails here with NullPointerException before canonicalization.
        this.b = com.google.gson.internal.$Gson$Types.canonicalize(Objects.requireNonNull(type));
        this.a_4 = (Class<? super T>)com.google.gson.internal.$Gson$Types.getRawType(this.b);
        this.c = this.b.hashCode();
    }

    public static <T> a<T> a(Class<T> type) {
        return new a(type);
    }

    public static a<?> b(Type type) {
        return new a(type);
    }

    public final Class<? super T> c() {
        return this.a_4;
    }

    public final Type d() {
        return this.b;
    }

    public final boolean equals(Object o) {
        return o instanceof a && com.google.gson.internal.$Gson$Types.equals(this.b, ((a)o).b);
    }

    public final int hashCode() {
        return this.c;
    }

    public final String toString() {
        return com.google.gson.internal.$Gson$Types.typeToString(this.b);
    }
}
