/*
 * Holds one shared BatterySavingManager, created when the class loads.
 */
package com.tallano.location.toolkit.control;

public class BatterySavingFactory {
    private static final BatterySavingManager instance = new BatterySavingManager();

    public static BatterySavingManager getInstance() {
        return instance;
    }
}
