/*
 * Exposes the app's custom permission name as a compile-time string constant.
 */
package com.ralvador.dream;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE="com.ralvador.dream.permission.JPUSH_MESSAGE";
    }
}
