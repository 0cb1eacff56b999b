package com.sybevel.modon;

public final class Manifest {
    public static final class permission {
        /**
         * This name is built from the package name com.sybevel.modon.
         */
        public static final String C2D_MESSAGE=
                "com.sybevel.modon.permission.C2D_MESSAGE";
    }
}
