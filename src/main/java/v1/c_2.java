package v1;

import b2.p_2;

import c2.r_2;

import u1.h_2;

public final class c_2 extends w1.c_2 {

    public final p_2 j;
    public final g2.a_2 k;
    public int i;

    public c_2(g2.a_2 completion,
               h_2 context, p_2 function, g2.a_2 receiver) {
        super(completion, context);
        this.j = function;
        this.k = receiver;
    }

    @Override
    public final Object l(Object result) {
        // Same steps as b_2 but built with an explicit context; i only moves forward from 0 to 1
        // to 2.
        switch (i) {
            case 0:
                i = 1;
                r1.a_2.q(result);
                p_2 s = j;
                r_2.a(2, s);
                return s.d(k, this);
            case 1:
                i = 2;
                r1.a_2.q(result);
                return result;
            default:
                d0.a_2.j(
                        "This coroutine had already completed");
                return null;
        }
    }
}
