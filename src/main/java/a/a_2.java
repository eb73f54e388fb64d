package a;

import android.content.Context;
import android.os.Process;

/**
 * Permission checks for this process.
 */
public abstract class a_2 {

    /** PERMISSION_GRANTED or PERMISSION_DENIED for this process and user. */
    public static int d(Context context, String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }
}
