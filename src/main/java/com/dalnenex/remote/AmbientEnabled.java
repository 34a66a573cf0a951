/*
 * Callbacks a screen implements to restyle itself entering and leaving ambient mode.
 */
package com.dalnenex.remote;

public interface AmbientEnabled {
    public void onEnterAmbient();
    public void onExitAmbient();
}
