/*
 * Device stand-in: a type of the Apache HTTP client that an Android phone's platform carries
 * (org.apache.http.legacy). Volley names it only in code for old phones that never runs here; see
 * org.apache.http.client.HttpClient.
 */
package org.apache.http;

public interface HttpResponse {
}
