/*
 * Exposes a custom permission name as a compile-time string constant, so code can refer to it by
 * field.
 */
package com.midalin.pro;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String C2D_MESSAGE="com.midalin.pro.permission.C2D_MESSAGE";
    }
}
