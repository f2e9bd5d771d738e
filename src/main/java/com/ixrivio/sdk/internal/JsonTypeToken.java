/*
 * An empty raw subclass of Gson's TypeToken with no type argument.
 */
package com.ixrivio.sdk.internal;

import com.google.gson.reflect.TypeToken;

public final class JsonTypeToken extends TypeToken {
}
