// Stand-in for HiPermission's PermissionItem (runtime-permission library, not served): a permission with its display name and icon.
package me.weyye.hipermission;

public class PermissionItem {
    public final String permission, permissionName;
    public final int permissionIconRes;

    public PermissionItem(String permission, String permissionName, int permissionIconRes) {
        this.permission = permission;
        this.permissionName = permissionName;
        this.permissionIconRes = permissionIconRes;
    }
}
