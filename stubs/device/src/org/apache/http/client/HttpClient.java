/*
 * Device stand-in: the Apache HTTP client interface that an Android phone's platform carries
 * (org.apache.http.legacy). Volley names it in a branch for old phones that never runs here; a phone
 * resolves such names only when the code runs, the JVM's verifier wants the type when it checks the
 * class, so the phone supplies the bare interface.
 */
package org.apache.http.client;

public interface HttpClient {
}
