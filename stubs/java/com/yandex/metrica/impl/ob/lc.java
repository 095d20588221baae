package com.yandex.metrica.impl.ob;

/** Stand-in for an obfuscated converter interface of an outside SDK that ll.java implements. */
public interface lc<S, P> {
    S a(P p);

    Object b(Object o);
}
