/*
 * Constant holding the app's custom C2DM message permission name.
 */
package com.peldaren.SummonAuntie;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.peldaren.SummonAuntie.permission.C2D_MESSAGE";
    }
}
