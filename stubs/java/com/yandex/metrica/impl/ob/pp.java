package com.yandex.metrica.impl.ob;

/** Stand-in for an obfuscated message holder of an outside SDK that ll.java converts to. */
public class pp {
    public static class a {
        public static class h {
            public String b_3;
            public String c;
            public byte[] d;
            public long e;
            public long f;
        }
    }
}
