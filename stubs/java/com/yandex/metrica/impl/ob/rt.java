package com.yandex.metrica.impl.ob;

/** Stand-in for an obfuscated model of an outside SDK that ll.java converts. */
public class rt {
    final String a;
    final String b;
    final String c;
    final long d;
    final long e;

    public rt(String a, String b, String c, long d, long e) {
        this.a = a;
        this.b = b;
        this.c = c;
        this.d = d;
        this.e = e;
    }
}
