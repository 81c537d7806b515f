/*
 * Supplies a fixed version number, 1.4, through a static nested holder.
 */
package com.samsung.radio.service;

public class AppVersions {

    public static class VersionHolder {
        public static double getVersion() {
            return 1.4;
        }
    }
}
