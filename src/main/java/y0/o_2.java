package y0;

import android.content.Context;
import android.view.View;

/** Names android.view.View. */
public class o_2 extends View {
    public o_2(Context context) {
        super(context);
    }
}
