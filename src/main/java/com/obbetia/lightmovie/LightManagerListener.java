/*
 * Declares a public interface that has no methods.
 */
package com.obbetia.lightmovie;

public interface LightManagerListener {
}
