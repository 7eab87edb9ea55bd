/*
 * Process-wide singleton, created eagerly, that hands out its one NetworkSensor.
 */
package com.solsabex.framework.network;

/**
 * Holds the process's NetworkSensor.
 */
public class NetworkProvider {
    private static final NetworkProvider instance = new NetworkProvider();
    private final NetworkSensor networkSensor = new NetworkSensor();

    public static NetworkProvider getNetworkProvider() {
        return instance;
    }

    public NetworkSensor getNetworkSensor() {
        return networkSensor;
    }
}
