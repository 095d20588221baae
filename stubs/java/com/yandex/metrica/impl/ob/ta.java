package com.yandex.metrica.impl.ob;

import java.nio.charset.StandardCharsets;

/** Stand-in for an obfuscated string/bytes helper of an outside SDK that ll.java calls. */
public class ta {
    public static byte[] a(String value) {
        return value == null ? null : value.getBytes(StandardCharsets.UTF_8);
    }

    public static String a(byte[] value) {
        return value == null ? null : new String(value, StandardCharsets.UTF_8);
    }
}
