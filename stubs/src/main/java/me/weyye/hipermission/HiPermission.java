// Stand-in for HiPermission's HiPermission (runtime-permission library, not served): checks the listed permissions and reports each; it grants none.
package me.weyye.hipermission;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;
import java.util.List;

public class HiPermission {
    private final Context context;
    private List<PermissionItem> items;
    String msg;
    int style, animStyle;

    private HiPermission(Context c) { context = c; }

    public static HiPermission create(Context c) { return new HiPermission(c); }

    public HiPermission msg(String m) { msg = m; return this; }

    public HiPermission permissions(List<PermissionItem> p) { items = p; return this; }

    public HiPermission style(int s) { style = s; return this; }

    public HiPermission animStyle(int s) { animStyle = s; return this; }

    /**
     * Never asks the user: a missing permission goes straight to onDeny, then onClose, where the
     * library would show its dialog and request it.
     */
    public void checkMutiPermission(PermissionCallback cb) {
        boolean all = true;
        for (int i = 0; i < items.size(); i++) {
            String p = items.get(i).permission;
            if (ContextCompat.checkSelfPermission(context, p) == PackageManager.PERMISSION_GRANTED) {
                cb.onGuarantee(p, i);
            } else {
                all = false;
                cb.onDeny(p, i);
            }
        }
        if (all) cb.onFinish(); else cb.onClose();
    }
}
