/*
 * Holds the app's custom permission name as a compile-time string constant.
 */
package com.ixronia.dmcen;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.ixronia.dmcen.permission.C2D_MESSAGE";
    }
}
