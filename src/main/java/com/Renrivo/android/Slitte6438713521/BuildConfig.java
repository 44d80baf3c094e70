package com.Renrivo.android.Slitte6438713521;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
