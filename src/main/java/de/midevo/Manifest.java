/*
 * Holds the package's C2D_MESSAGE permission name as a constant string.
 */
package de.midevo;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "de.midevo.permission.C2D_MESSAGE";
    }
}
