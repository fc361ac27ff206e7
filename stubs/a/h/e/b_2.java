package a.h.e;

import android.content.Context;

/** Stand-in for the obfuscated ContextCompat: the colour of a resource. */
public class b_2 {

    public static int a(Context context, int id) {
        return context.getColor(id);
    }
}
