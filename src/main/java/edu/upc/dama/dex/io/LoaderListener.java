package edu.upc.dama.dex.io;

/**
 * Told of a {@link Loader}'s progress.
 */
public interface LoaderListener {

    /**
     * Runs on the thread of Loader.run; an exception thrown here ends the load.
     */
    void loadProgress(Loader.LoaderEvent le);
}
