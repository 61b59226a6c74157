/*
 * Prints one progress line for each loader event. The line names the object type, step and object
 * counts, and the partition and phase positions. It also shows the milliseconds since the previous
 * event and since construction.
 */
package edu.upc.dama.dex.script;

import edu.upc.dama.dex.io.Loader;
import edu.upc.dama.dex.io.LoaderListener;

public class DefaultScriptLoaderListener implements LoaderListener {

    private long tmIni;
    /**
     * Holds the previous event's timestamp between calls, but briefly holds the step duration
     * during loadProgress.
     */
    private long tmChunk;
    private long tm;

    public DefaultScriptLoaderListener() {
        tmIni = System.currentTimeMillis();
        tmChunk = tmIni;
        tm = 0;
    }

    public void loadProgress(Loader.LoaderEvent le) {
        long now = System.currentTimeMillis();
        tm = now - tmIni;
        // Example: the last event was at 1000 ms and now is 1250 ms, so the step is 250 ms.
        tmChunk = now - tmChunk;

        System.out.print(
                "Type="+ le.graph.getTypeData(le.objectType).getName()
                + " #steps="+ le.steps
                + " #objects="+ le.objects
                + " #partition="+ le.partition
                + "["+le.partitions+"]"
                + " #phase="+ le.phase
                + "["+le.phases+"]"
                +" -- [step="+tmChunk+"ms|acum="+tm+"ms]\n"
        );
	// Resetting to now makes the next step delta start from this event.
	tmChunk = now;
    }

}
