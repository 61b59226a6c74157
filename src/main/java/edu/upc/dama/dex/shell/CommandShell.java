/*
 * Runs a Shell over a graph and feeds it command text through an in-memory pipe. run starts the
 * shell. Each runCommand writes into the pipe and asks the shell to process it. close sends a quit
 * command by the same path.
 */
package edu.upc.dama.dex.shell;

import edu.upc.dama.dex.core.DbGraph;

import java.io.IOException;
import java.io.PipedReader;
import java.io.PipedWriter;
import java.io.Writer;

public class CommandShell implements Runnable {

    private Shell        shell;
    private PipedWriter  wReader;

    public CommandShell(DbGraph graph,Writer shellOut) throws IOException {
	// The shell reads from this reader; text written to wReader becomes its input.
	PipedReader pReader= new PipedReader();
	wReader = new PipedWriter(pReader);
	shell = new Shell(graph,pReader,shellOut);
    }

    public boolean workToDo() {
	return shell.workToDo();
    }

    /**
     * The text is written exactly as given, without adding a line end. close shows the form a
     * complete command takes, with its own "\n".
     */
    public void runCommand(String command) throws IOException {
        wReader.write(command);
	shell.work();
    }

    public void stopCommand() {
	shell.stopCommand();
    }

    /**
     * run cannot throw checked exceptions, so any failure from start is rethrown wrapped in a
     * RuntimeException.
     */
    public void run() {
	try {
	    shell.start();
	}
	catch (Exception e) {
	    throw new RuntimeException(e);
	}
    }

    public void close() throws IOException {
	runCommand("quit\n");
    }

}
