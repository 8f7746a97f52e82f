/*
 * Holds a single int constant, _all, fixed at 0.
 */
package com.example.admin.videotomp3;

public class BR {
    @SuppressWarnings("unused")
    public static final int _all = 0;
}
