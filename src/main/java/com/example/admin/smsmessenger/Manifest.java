/*
 * Defines one permission name string as a constant in the nested permission class.
 */
package com.example.admin.smsmessenger;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.writesmsbyvoice.voicesms.voicetext.permission.C2D_MESSAGE";
    }
}
