/*
 * Checks equality, hash code and the class returned by c() for instances of a. The instances are
 * made through anonymous subclasses, through b from another instance's d(), and through a(Class).
 * An anonymous subclass given no type argument must throw.
 */
package com.google.gson.z;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;

import java.util.List;
import java.util.Map;
import org.junit.Test;

public class TypeTokenTest {

    @Test
    public void tokensOfTheSameTypeAreEqualAndKeepTheRawClass() {
        a<List<String>> fromSubclass = new a<List<String>>() {};
        a<?> fromType = a.b(fromSubclass.d());

        assertEquals(fromSubclass, fromType);
        assertEquals(fromSubclass.hashCode(), fromType.hashCode());
        assertEquals(List.class, fromSubclass.c());
        assertNotEquals(fromSubclass, new a<Map<String, String>>() {});
        assertEquals(String.class, a.a(String.class).c());
    }

    @Test
    @SuppressWarnings("rawtypes")
    public void aSubclassWithoutTypeArgumentIsRefused() {
        assertThrows(RuntimeException.class, () -> new a() {});
    }
}
