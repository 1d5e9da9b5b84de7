/*
 * Supplies a NativeLoader that loads each library by name through System.loadLibrary.
 */
package app.loader;

import libloader.LoaderProvider;
import libloader.NativeLoader;

public class DefaultLoaderProvider
        implements LoaderProvider {

    @Override
    public NativeLoader createLoader() {
        return new DefaultNativeLoader();
    }

    public static class DefaultNativeLoader
            extends NativeLoader {

        @Override
        public void loadLibrary(String libraryName) {
            System.loadLibrary(libraryName);
        }
    }
}
