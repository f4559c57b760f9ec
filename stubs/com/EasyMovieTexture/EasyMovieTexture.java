/*
 * Stand-in for the Unity "Easy Movie Texture" Android plug-in (an Asset Store package, not served by
 * any registry): only the static field the app sets.
 */
package com.EasyMovieTexture;

public class EasyMovieTexture {
    /** Proxy type the Unity side passes through Global.setContext. */
    public static int mProxyType = 0;
}
