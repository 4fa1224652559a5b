package com.obteria.com.vanek_core;

/** Hand-written stand-in for the class the data binding compiler would generate (ids in alphabetical order). */
public final class BR {
    private BR() {}
    public static final int _all = 0;
    public static final int channel = 1;
    public static final int isChannelLogoVisible = 2;
    public static final int logosrc = 3;
    public static final int programEntry = 4;
    public static final int status = 5;
    public static final int throwable = 6;
    public static final int timeWithDate = 7;
}
