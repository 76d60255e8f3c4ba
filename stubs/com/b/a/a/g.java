package com.b.a.a;

import a.a.a.a.e_2;

import org.json.JSONObject;

/**
 * Replacement for the async HTTP client's JSON response handler. a_2 calls the first three on the
 * main thread; each does nothing unless overridden.
 */
public class g {

    /** A 2xx reply whose body is a JSON object. */
    public void a(JSONObject response) {
    }

    /** A reply with another status; errorResponse is its body as JSON, or null. */
    public void a(int statusCode, e_2[] headers, Throwable throwable, JSONObject errorResponse) {
    }

    /** The request could not be sent or its reply read. */
    public void a(Throwable error) {
    }

    public void a(int statusCode) {
    }
}
