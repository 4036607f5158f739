/*
 * Holds the permission name string used for GCM cloud-to-device messages.
 */
package us.evradex.hiddencash;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "us.evradex.hiddencash.gcm.permission.C2D_MESSAGE";
    }
}
