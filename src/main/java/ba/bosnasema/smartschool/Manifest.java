/*
 * Package-scoped name of the permission used for cloud-to-device messages.
 */
package ba.bosnasema.smartschool;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "ba.bosnasema.smartschool.permission.C2D_MESSAGE";
    }
}
