/*
 * Converts rt to pp.a.h and back field by field, passing the third field through ta.a each way; b
 * forwards untyped input to the rt-to-message conversion.
 */
package com.yandex.metrica.impl.ob;

public class ll implements lc<rt, pp.a.h> {

    public pp.a.h a(rt data) {
        pp.a.h result = new pp.a.h();
        result.b_3 = data.a;
        result.c = data.b;
        result.d = ta.a(data.c);
        result.e = data.d;
        result.f = data.e;
        return result;
    }

    @Override
    public rt a(pp.a.h proto) {
        return new rt(proto.b_3, proto.c, ta.a(proto.d), proto.e, proto.f);
    }

    @Override
    public Object b(Object data) {
        return a((rt) data);
    }
}
