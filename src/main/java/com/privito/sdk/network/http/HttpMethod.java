/*
 * The HTTP verbs HttpClient sends; only POST carries a request body.
 */
package com.privito.sdk.network.http;

public enum HttpMethod {
    GET, POST
}
