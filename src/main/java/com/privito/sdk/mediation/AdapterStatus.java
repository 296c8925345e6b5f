package com.privito.sdk.mediation;

/**
 * Result of one network adapter's load, as reported to the ad server (by name).
 */
public enum AdapterStatus {
    OK,
    EMPTY,
    ERROR
}
