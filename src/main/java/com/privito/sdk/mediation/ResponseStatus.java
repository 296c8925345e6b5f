package com.privito.sdk.mediation;

/**
 * Status of an ad server answer, and the failure status a banner reports to the app.
 */
public enum ResponseStatus {
    OK,
    EMPTY,
    ERROR
}
