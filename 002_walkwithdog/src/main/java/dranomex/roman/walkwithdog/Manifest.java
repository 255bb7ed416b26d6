package dranomex.roman.walkwithdog;

/**
 * Manifest contains some auto-generate classes.
 *
 */
public final class Manifest {
    public static final class permission {
        /**
         * Permission name kept as a constant so callers share one spelling.
         */
        public static final String MAPS_RECEIVE="com.arshad.map.permission.MAPS_RECEIVE";
    }
}
