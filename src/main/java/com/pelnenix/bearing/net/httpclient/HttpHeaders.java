package com.pelnenix.bearing.net.httpclient;

import java.util.LinkedHashMap;

/**
 * Header names and values of a request or a response.
 */
public class HttpHeaders extends LinkedHashMap<String, String> {
}
