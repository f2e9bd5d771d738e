/*
 * Empty abstract type; it declares no fields, constructors or methods.
 */
package com.ixrivio.sdk.internal;

public abstract class ApiBase {
}
