package de.midevo;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
