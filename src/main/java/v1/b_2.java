package v1;

import b2.p_2;

import c2.r_2;

import w1.g_2;

/**
 * Starts the function on the first resumption and hands back its result on the second.
 */
public final class b_2 extends g_2 {

    public final p_2 h;
    public final g2.a_2 i;
    public int g;

    public b_2(p_2 function, g2.a_2 completion,
               g2.a_2 receiver) {
        super(completion);
        this.h = function;
        this.i = receiver;
    }

    @Override
    public final Object l(Object result) {
        // g counts resumptions: 0 starts the function with this object as its continuation, 1
        // hands back the delivered result, and any later call goes to d0.a_2.j.
        switch (g) {
            case 0:
                g = 1;
                r1.a_2.q(result);
                p_2 s = h;
                r_2.a(2, s);
                return s.d(i, this);
            case 1:
                g = 2;
                r1.a_2.q(result);
                return result;
            default:
                d0.a_2.j(
                        "This coroutine had already completed");
                return null;
        }
    }
}
