package alrera.applock.appthruster.utils;

import android.content.Context;

/** Held by the security-question screens for their messages. */
public class AlertMessages {

    Context context;

    public AlertMessages(Context context) {
        this.context = context;
    }
}
