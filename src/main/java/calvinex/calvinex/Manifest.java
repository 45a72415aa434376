/*
 * Holds a single permission name string as a nested static constant.
 */
package calvinex.calvinex;

public final class Manifest {
    public static final class permission {
        public static final String permission="broadcast.permission";
    }
}
