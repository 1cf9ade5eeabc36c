// Stand-in for the vendor engine's org.webrtc.NativeLibrary (public in its fork): loads the named
// native library once through the loader; the engine's native library is not to be had here.
package org.webrtc;

public class NativeLibrary {
    private static boolean loaded;

    public static class DefaultLoader implements NativeLibraryLoader {
        @Override
        public boolean load(String name) {
            try {
                System.loadLibrary(name);
                return true;
            } catch (UnsatisfiedLinkError e) {
                Logging.e("NativeLibrary", "Failed to load native library: " + name);
                return false;
            }
        }
    }

    public static synchronized void initialize(NativeLibraryLoader loader, String libraryName) {
        if (!loaded) loaded = loader.load(libraryName);
    }
}
