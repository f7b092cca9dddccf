package v1;

import u1.h_2;

public final class e_2 extends w1.c_2 {

    public e_2(u1.d_2 completion, h_2 context) {
        super(completion, context);
    }

    /**
     * Like d_2, but built with an explicit context; returns the result it receives.
     */
    @Override
    public final Object l(Object result) {
        r1.a_2.q(result);
        return result;
    }
}
