// Part of the stand-in replacement for the app's backend server (which can't be had).
package com.ralvador.dream.server;

import org.json.JSONObject;

/**
 * One named server endpoint (e.g. "userLogin"). Returns the whole reply envelope,
 * normally built with {@link StubServer#ok} or {@link StubServer#error}.
 * An exception thrown here is answered with an error envelope carrying its message.
 */
public interface Endpoint {
	JSONObject handle(Request req) throws Exception;
}
