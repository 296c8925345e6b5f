package com.privito.sdk.banner;

/**
 * Kind of a mediation command: GET_CLIENT_AD loads the ad through the network's own SDK on the
 * device (its result is reported back with the command's token); GET_SERVER_AD names an ad the ad
 * server itself delivers (AdLoader2).
 */
public enum CommandType {
    GET_CLIENT_AD,
    GET_SERVER_AD
}
