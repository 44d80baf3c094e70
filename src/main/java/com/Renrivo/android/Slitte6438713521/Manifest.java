/*
 * Holds the app's custom C2D_MESSAGE permission name as a compile-time string constant.
 */
package com.Renrivo.android.Slitte6438713521;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.Renrivo.android.Slitte6438713521.permission.C2D_MESSAGE";
    }
}
