/*
 * Holds the app's C2D_MESSAGE permission name as a constant.
 */
package com.evnonex.bgeraser;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.evnonex.bgeraser.permission.C2D_MESSAGE";
    }
}
