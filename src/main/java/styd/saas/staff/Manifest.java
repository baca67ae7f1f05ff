/*
 * Declares one permission name string as a constant inside the nested permission class.
 */
package styd.saas.staff;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE =
                "styd.saas.staff.permission.JPUSH_MESSAGE";
    }
}
