package de.pelmelia.digitalLith;

import de.pelmelia.digitalLith.sdk.BorderMask;
import de.pelmelia.digitalLith.sdk.LogWriter;
import de.pelmelia.digitalLith.sdk.Progress;
import de.pelmelia.digitalLith.sdk.StreakingModule;
import de.pelmelia.digitalLith.sdk.StreakingModuleBase;

import java.awt.Dimension;
import java.awt.Point;
import java.util.Random;
import java.util.concurrent.ExecutorService;

/**
 * The unknown streaking module stands in for streaking types whose extension
 * module is missing. It does not generate any streaking pattern by itself.
 */
public class UnknownStreakingModule extends StreakingModuleBase implements StreakingModule {
	
	/**
	 * The only one available streaking type id
	 */
	private static final int ABSOLUTE_TYPE_ID = 1;
	
	// Module metadata
	private static final int MODULE_ID = 1; 
	private static final String MODULE_NAME = "Unknown Streaking 2";
	private static final String MODULE_VERSION = "1.0";
	private static final String [] PROVIDED_TYPE_NAMES = {"Unknown Streaking"};
	/**
	 * Type ids, names and descriptions are index-aligned, with one entry matching
	 * ABSOLUTE_TYPE_ID.
	 */
	private static final int [] PROVIDED_TYPE_IDS = { ABSOLUTE_TYPE_ID };
	private static final String [] TYPE_DESCRIPTIONS = { 
		"Unknown streaking type because of missing extension module." };
	/**
	 * The type takes no parameters, so every parameter array, including the defaults, has length
	 * zero and stays aligned with the others.
	 */
	private static final String [] PARAMETER_NAMES = new String[0];
	private static final String [] PARAMETER_ENCODING_NAMES = new String[0];
	private static final String [] TOOL_TIPS = new String[0];
	private static final double [] PARAMETER_DEFAULTS = new double[0];
	
	/**
	 * Only passes metadata. doStreaking leaves pattern and tempSpace unchanged, so streakings of
	 * this type add nothing.
	 */
	public UnknownStreakingModule() {
		// Just set the module metadata
		super(MODULE_ID, 
				MODULE_NAME, 
				MODULE_VERSION, 
				PROVIDED_TYPE_IDS, 
				PROVIDED_TYPE_NAMES, 
				TYPE_DESCRIPTIONS, 
				PARAMETER_NAMES, 
				null,
				PARAMETER_ENCODING_NAMES, 
				TOOL_TIPS, 
				PARAMETER_DEFAULTS, 
				true);
	}

	
	/**
	 * Method to create streaking. This implementation does not produce
	 * any streaking.
	 */
	@Override
	public void doStreaking(final double[][] negative, final double[][] pattern, final double[][] tempSpace,
			final BorderMask exclusionBorderMask, final Dimension renderSize, final Dimension negativeSize,
			final Point cropSource, final Random randomNo, final Progress progressMonitor, 
			final LogWriter logWriter,
			final double[] parameters, final int hardcodeModuleSpecificOptions, final double grain,
			final double globalStrength, final int parallelLevel, final ExecutorService threadPool) {
	}

}
