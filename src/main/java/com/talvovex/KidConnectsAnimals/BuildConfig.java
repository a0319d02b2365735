package com.talvovex.KidConnectsAnimals;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
