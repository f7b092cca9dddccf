package v1;

import w1.g_2;

public final class d_2 extends g_2 {

    public d_2(u1.d_2 completion) {
        super(completion);
    }

    /**
     * Single step: the incoming result is returned as is after r1.a_2.q sees it.
     */
    @Override
    public final Object l(Object result) {
        r1.a_2.q(result);
        return result;
    }
}
