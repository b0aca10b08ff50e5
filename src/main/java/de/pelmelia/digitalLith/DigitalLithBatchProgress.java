/*
 * Reports progress and log messages for one processing run, identified by processingId. Each
 * message gets a "processing(id): " prefix and goes to the UI when one was given, otherwise to
 * Util.logMessage. Percentage updates reach only the UI and carry the topic last set through
 * setTopic.
 */
package de.pelmelia.digitalLith;

import de.pelmelia.digitalLith.sdk.Progress;

public class DigitalLithBatchProgress implements Progress {
	
	private final LithProcessUI ui;
	/**
	 * Starts empty, so updates sent before setTopic carry an empty topic.
	 */
	private String topic = "";
	private final int processingId;
	
	public DigitalLithBatchProgress(LithProcessUI ui, int processingId) {
		this.ui = ui;
		this.processingId = processingId;
	}
	
	public void setTopic(String topic) {
		this.topic = topic;
	}
	
	public boolean isOn() {
		return ui != null;
	}

	public void addLogMessage(int level, String msg) {
		if(this.ui == null) {
			Util.logMessage(level, String.format("processing(%d): %s", processingId, msg));
		} else {
			this.ui.addLogMessage(level, String.format("processing(%d): %s", processingId, msg));
		}
	}

	public void addLogMessage(int level, String msg, Throwable e) {
		if(this.ui == null) {
			Util.logMessage(level, String.format("processing(%d): %s", processingId, msg), e);
		} else {
			this.ui.addLogMessage(level, String.format("processing(%d): %s", processingId, msg), e);
		}
	}

	@Override
	public void update(int percentage) {
		if (this.ui != null) {
			this.ui.updateBatchProgress(topic, processingId, percentage);
		}
	}

}
