/*
 * Builds and rebuilds a Swing panel that edits one ParameterSet through six helper objects. Each
 * helper lays out its own controls, either in an upper area (histogram, development time) or in a
 * scrollable lower area (process settings, coloring, image adjustments, uneven development). The
 * constructors run initialize once to create the fixed container panels. After that, every change
 * of process or applied preset goes through reInitialize, which cleans up the old helpers, empties
 * the containers and creates fresh helpers from a parameter set. Current values are not kept field
 * by field: getSettings reassembles a new ParameterSet from the helpers on each call.
 */
package de.pelmelia.digitalLith;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagLayout;
import java.util.Random;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.Border;

public class ParameterSetPanel  extends JPanel {
	private final DigitalLith frame;
	
	private DevelopmentTimeHelper developmentTimeHelper;
	private ColoringHelper coloringHelper;
	private UnevenDevelopmentHelper unevenDevelopmentHelper;
	private ProcessSettingsHelper processSettingsHelper;
	/**
	 * Process id last seen by this panel; reInitialize(boolean) compares the id read from the
	 * controls with it to detect a process switch.
	 */
	private int processId;
	private ImageAdjustmentsHelper imageAdjustmentsHelper;
	private HistogramHelper histogramHelper;
	
	private JPanel upperPart;
	private JPanel lowerPart;
	private JPanel helper;
	private JPanel inner;
	
	/**
	 * Parameter set last passed to reInitialize; its process id and base preset decide whether the
	 * base preset survives a rebuild.
	 */
	private ParameterSet settings;

	
	public ParameterSetPanel(DigitalLith frame, ParameterSet parms, boolean keepColor, boolean bwProcess) {
		this(frame, parms, Preset.FULL_PRESET, keepColor, bwProcess);
	}

	public ParameterSetPanel(DigitalLith frame, ParameterSet parms, String displayOnly, boolean keepColor, boolean bwProcess) {
		this.settings = parms.copy();
		this.frame = frame;
		initialize(parms, displayOnly, keepColor, bwProcess);
	}	
	
	public void updateHistogram(int[] histogram) {
		// Ignores the call while no histogram helper has been created.
		if (histogramHelper != null)
			histogramHelper.setHistogram(histogram);
	}

	private void initialize(ParameterSet parms, String displayOnly, boolean keepColor, boolean bwProcess) {
		processId = parms.getProcessSettings().getProcessId();
		this.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		setLayout(new BorderLayout());
		
		GridBagLayout upperLayout = new GridBagLayout();
		// Four column entries describe three columns plus the trailing sentinel, and weight 1.0
		// lets the third column take all extra width; the lower layout uses the same grid.
		upperLayout.columnWidths = new int[]{0, 0, 0, 0};
		upperLayout.rowHeights = new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
		upperLayout.columnWeights = new double[]{0.0, 0.0, 1.0, Double.MIN_VALUE};
		upperLayout.rowWeights = new double[]{0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, Double.MIN_VALUE};

		GridBagLayout lowerLayout = new GridBagLayout();
		lowerLayout.columnWidths = new int[]{0, 0, 0, 0};
		lowerLayout.rowHeights = new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
		lowerLayout.columnWeights = new double[]{0.0, 0.0, 1.0, Double.MIN_VALUE};
		lowerLayout.rowWeights = new double[]{0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, Double.MIN_VALUE};

		upperPart = new JPanel();
		upperPart.setLayout(upperLayout);
		upperPart.setAlignmentY(Component.TOP_ALIGNMENT);
		lowerPart = new JPanel();
		lowerPart.setLayout(lowerLayout);			
		lowerPart.setAlignmentY(Component.TOP_ALIGNMENT);
		
		helper = new JPanel();
		helper.setLayout(new BorderLayout());
		inner = new JPanel();
		inner.setLayout(new BorderLayout());
		setAlignmentY(Component.TOP_ALIGNMENT);
		inner.setAlignmentY(Component.TOP_ALIGNMENT);
		
		// Passes false for cleanup because no helpers exist yet, and cleanup would dereference
		// their null fields.
		reInitialize(parms, displayOnly, keepColor, bwProcess, false);
	}	
	
	public void reInitialize() {
		reInitialize(false);
	}
	
	public void reInitialize(boolean resetTime) {
		// Reads what the controls show now, skipping the uneven-development check.
		ParameterSet curr = getSettings(false);
		if (processId != curr.getProcessSettings().getProcessId()) {
			// On a process switch with resetTime set, the development time goes to 0 unless the
			// process settings helper asks to keep it.
			if (resetTime && ! processSettingsHelper.keepDevTime()) 
				curr.setDevelopmentTime(0);
			processId = curr.getProcessSettings().getProcessId();
		}
		// settings still holds the previous set here, so a changed process yields N/A as the base
		// preset, while the same process keeps the earlier preset name.
		if (curr.getProcessSettings().getProcessId() != settings.getProcessSettings().getProcessId()) {
			curr.setBasePreset(ParameterSet.NOT_APPLICABLE); // we selected a different process, we reset the base preset as well
		} else {
			// we keep the last preset
			curr.setBasePreset(settings.getBasePreset());
		}
		settings = curr;
		// keepColor() and blackAndWhiteOnly() are evaluated on the old coloring helper before the
		// rebuild replaces it, so the color mode carries over.
		reInitialize(settings, Preset.FULL_PRESET, keepColor(), blackAndWhiteOnly(), true);
	}

	public void reInitialize(ParameterSet parms, String displayOnly, boolean keepColor, boolean bwProcess, boolean doCleanup) {
		settings = parms;
		if (doCleanup)
			cleanup();
		
		// Every child is removed before rebuilding so repeated calls do not stack duplicate
		// controls.
		lowerPart.removeAll();
		upperPart.removeAll();
		helper.removeAll();
		inner.removeAll();
		removeAll();

		inner.add(upperPart, BorderLayout.NORTH);		
		inner.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

		helper.add(lowerPart, BorderLayout.NORTH);
		
		JScrollPane scroller = new JScrollPane(helper);
		// Moves the scroll pane's border onto this panel, replacing the empty border set in
		// initialize, so the frame surrounds both areas and not only the scrolling part.
		Border myBorder = scroller.getBorder();
		scroller.setBorder(BorderFactory.createEmptyBorder());
		inner.add(scroller, BorderLayout.CENTER);		
		add(inner, BorderLayout.CENTER);		
		
		this.setBorder(myBorder);
		
		histogramHelper = new HistogramHelper(this);
		histogramHelper.setHistogram(frame.computeHistogram());

		
		// Shows the rounds needed by the last run only when no run is active and a finished run
		// exists; otherwise the counter starts from 0.
		if (!frame.getRunning() && frame.getLastRun() != null) {
			developmentTimeHelper = new DevelopmentTimeHelper(this, 
					parms.getDevelopmentTime(), frame.getLastRun().getRoundsNeeded());
		} else {
			developmentTimeHelper = new DevelopmentTimeHelper(this, 
					parms.getDevelopmentTime(), 0);
		}
		coloringHelper = new ColoringHelper(frame, this, parms.getColoring(), keepColor, bwProcess);
		unevenDevelopmentHelper = new UnevenDevelopmentHelper(frame, this, parms.getUnevenDevelopment());
		processSettingsHelper =  new ProcessSettingsHelper(frame, this, parms.getProcessSettings(), parms.getBasePreset());
		imageAdjustmentsHelper = new ImageAdjustmentsHelper(frame, this, parms.getAdjustments());
		
		// Upper part order is the optional histogram, then development time; the lower part gets
		// process settings, coloring, adjustments and uneven development in that order.
		if (Preferences.getPreferences().isShowHistogram())
			histogramHelper.layout(upperPart);
		developmentTimeHelper.layout(upperPart);
		processSettingsHelper.layout(lowerPart);
		coloringHelper.layout(lowerPart);
		imageAdjustmentsHelper.layout(lowerPart);
		unevenDevelopmentHelper.layout(lowerPart);

		setupToolTips();
		
		// Components were replaced after the panel may already be visible, so layout must be
		// recomputed and the panel repainted.
		invalidate();
		revalidate();
		repaint();
	}
	
	public void cleanup() {
		// Releases the current helpers before they are replaced; the histogram helper is not part
		// of this cleanup.
		developmentTimeHelper.cleanup();
		coloringHelper.cleanup();
		unevenDevelopmentHelper.cleanup();
		processSettingsHelper.cleanup();
		imageAdjustmentsHelper.cleanup();
	}
	
	public void preDevStep(Random r) {
		// Uneven development is prepared before coloring, and coloring draws its random values
		// from the caller's generator.
		unevenDevelopmentHelper.preDevStep();
		coloringHelper.preDevStep(r);
	}
	
	public boolean blackAndWhiteOnly() {
		return coloringHelper.blackAndWhiteOnly();
	}
	
	
	public boolean keepColor() {
		return coloringHelper.keepColor();
	}
	
	// updates our current active settings 
	// with the ones from the applied preset
	public void updateSettings(ParameterSet settings, String usedType) {
		// Starts from the controls' current values and overlays only the sections named by
		// usedType; for example "C" replaces coloring and leaves development time and process
		// settings as shown.
		ParameterSet current = getSettings(true);
		current = current.mergeWith(settings, usedType);
		// With keepColor the preset's coloring is discarded in favor of the coloring currently
		// shown.
		if (keepColor()) { 
			// keep the coloring currently shown in this panel
			current.setColoring(coloringHelper.getSettings()); 
		} else if (!current.getColoring().checkLookupTable()) {
			// When the lookup table fails its check, its name is cleared; the error dialog appears
			// only when no lookup definition could be found at all.
			if (current.getColoring().getLookupDefinition() == null) 
				frame.showDialog(Util.getMessage("CAN_NON_ACCESS_LOOKUP_TABLE_ERROR", current.getColoring().getLookupTableName()), false);
			current.getColoring().setLookupTableName(null);
		}
		// usedType is passed on as displayOnly, and the color flags come from the helper that is
		// about to be replaced.
		reInitialize(current, usedType, keepColor(), blackAndWhiteOnly(), true);
	}
	
	public JLabel getDevelopmentTimeCounterLabel() {
		return developmentTimeHelper.getDevelopmentTimeCounter();
	}
	
	public ParameterSet getSettings() {
		return getSettings(true);
	}
	
	public void runDevelopment(boolean redo) {
		// The frame's second argument is the inverse of redo.
		frame.handleTestAction(false, !redo);
	}
	
	public ParameterSet getSettings(boolean checkUneven) {
		// Builds a new ParameterSet on every call from the helpers' current values; the base
		// preset comes from the process settings helper.
		ParameterSet retn = new ParameterSet();
		retn.setDevelopmentTime(developmentTimeHelper.getSettings());
		retn.setColoring(coloringHelper.getSettings());
		retn.setUnevenDevelopment(unevenDevelopmentHelper.getSettings(checkUneven));
		retn.setProcessSettings(processSettingsHelper.getSettings());
		retn.setAdjustments(imageAdjustmentsHelper.getSettings());
		retn.setBasePreset(processSettingsHelper.getBasePreset());
		return retn;
	}
	
	public void setupToolTips() {
		// The histogram helper has no tooltips set up here.
		developmentTimeHelper.setupToolTips();
		coloringHelper.setupToolTips();
		unevenDevelopmentHelper.setupToolTips();
		processSettingsHelper.setupToolTips();
		imageAdjustmentsHelper.setupToolTips();
	}
}
