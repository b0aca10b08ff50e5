/*
 * Copies everything written to an optional PrintStream and logs array writes at level 1. Any write
 * also asks the parent to show a warning dialog, limited by a stored timestamp.
 */
package de.pelmelia.digitalLith;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

public class DigitalLithErrorOutputStream extends OutputStream {

	private PrintStream errorOut;
	private DigitalLith parent;
	/**
	 * Time of the last dialog in milliseconds; the initial -1 lets the first write show one.
	 */
	private long lastTimestamp;
	
	public DigitalLithErrorOutputStream(DigitalLith parent, PrintStream errorOut) {
		super();
		this.parent = parent;
		this.errorOut = errorOut;
		this.lastTimestamp = -1;
	}
	
	@Override
	public void write(byte[] b) throws IOException {
		write(b, 0, b.length);
	}
	
	@Override
	public void write(byte[] b, int pos, int len) throws IOException {
		if(errorOut != null)
			errorOut.write(b, pos, len);
		// decode only the written range and drop its trailing character
		String text = new String(b, pos, len, StandardCharsets.UTF_8);
		Util.logMessage(1, text.isEmpty() ? text : text.substring(0, text.length()-1));
		handleDialog();
	}
	
	@Override
	public void flush() throws IOException {
		if(errorOut != null)
			errorOut.flush();
	}

	@Override
	public void close() throws IOException {
		if(errorOut != null)
			errorOut.close();
	}

	@Override
	public void write(int b) throws IOException {
		if(errorOut != null) 
			errorOut.write(b);
		handleDialog();
	}
	
	/**
	 * Shows the dialog only when more than 100000 ms have passed since the last one. For example,
	 * after a dialog at t=0, a write at t=50000 gives -50000, which is not above 0, so no dialog
	 * appears.
	 */
	private void handleDialog() {
		long currentTS = System.currentTimeMillis();
		if((currentTS - 100000) > lastTimestamp) {
			parent.showDialog("Something weird happened you might consider an emergency quit", false);
			lastTimestamp = currentTS;
		}
	}
}
