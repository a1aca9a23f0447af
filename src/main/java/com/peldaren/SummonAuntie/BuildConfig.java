package com.peldaren.SummonAuntie;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
