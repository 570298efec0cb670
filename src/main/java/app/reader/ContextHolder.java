/*
 * Pairs an Android Context with an untyped list that starts empty.
 */
package app.reader;

import android.content.Context;

import java.util.ArrayList;

public class ContextHolder {
    ArrayList list;

    Context context;

    ContextHolder(Context context) {
        this.list = new ArrayList();
        this.context = context;
    }
}
