/*
 * Exposes one custom permission name as a constant for code to reference.
 */
package com.velrorix;

public final class Manifest {
    public static final class permission {
        public static final String velrorix = "getui.permission.GetuiService.com.velrorix";
    }
}
