package de.pelmelia.digitalLith;

import de.pelmelia.digitalLith.sdk.LogWriter;
import de.pelmelia.digitalLith.sdk.Progress;
import de.pelmelia.digitalLith.sdk.StreakingModule;
import de.pelmelia.digitalLith.sdk.StreakingModuleBase;

import java.awt.Dimension;
import java.awt.Point;
import java.util.Random;
import java.util.concurrent.ExecutorService;

/**
 * This streaking module is a dummy module, which is used only when the real
 * implementation is missing.
 * 
 */
public class UnknownStreakingModule extends StreakingModuleBase implements StreakingModule {

	/**
	 * The id of this streaking module
	 */
	private static final int MODULE_ID = 1;

	/**
	 * The streaking type id of this "streaking type"
	 */
	private static final int ABSOLUTE_TYPE_ID = 1;

	/**
	 * The name of this streaking module.
	 */
	private static final String MODULE_NAME = "Unknown Streaking 2";

	/**
	 * The version of this streaking module.
	 */
	private static final String MODULE_VERSION = "1.0";

	/**
	 * The names of the streaking types, provided by this streaking module. This
	 * streaking module implementation provides only one streaking type.
	 */
	private static final String[] PROVIDED_TYPE_NAMES = new String[] { "Unknown Streaking" };
	
	/**
	 * Holds the id for each entry of PROVIDED_TYPE_NAMES and TYPE_DESCRIPTIONS, matched by index,
	 * so all three arrays must stay the same length.
	 */
	private static final int[] PROVIDED_TYPE_IDS = new int[] { 1 };

	/**
	 * The description of the streaking type, provided by this streaking module.
	 */
	private static final String[] TYPE_DESCRIPTIONS = new String[] { "Unknown streaking type because of missing extension module." };

	/**
	 * The names of the parameters, used by this streaking type.
	 */
	private static final String[] PARAMETER_NAMES = new String[] { };

	/**
	 * The i18n tags of the parameters, used by this streaking type.
	 */
	private static final String[] PARAMETER_ENCODING_NAMES = new String[] { };

	/**
	 * The tool tips for the streaking parameters.
	 */
	private static final String[] TOOL_TIPS = new String[] {};

	/**
	 * The default parameter values for the streaking type, provided by this
	 * streaking module.
	 */
	private static final double[] PARAMETER_DEFAULTS = new double[] { };

	public UnknownStreakingModule() {
		// The empty parameter arrays declare a streaking type without any parameters.
		super(MODULE_ID, MODULE_NAME, MODULE_VERSION, PROVIDED_TYPE_IDS, PROVIDED_TYPE_NAMES, TYPE_DESCRIPTIONS, PARAMETER_NAMES, null,
				PARAMETER_ENCODING_NAMES, TOOL_TIPS, PARAMETER_DEFAULTS, true);
	}

	/**
	 * Intentionally does nothing, so the pattern, temp space and negative reach the next module
	 * unchanged when the real implementation is missing.
	 */
	@Override
	public void doStreaking(final double[][] negative, final double[][] pattern, final double[][] tempSpace,
			final Dimension dim, final Dimension source, final Point cropSource, final Point min, final Point max,
			final Random random, final Progress progress, final LogWriter logWriter, final double[] params,
			final int streakingType, final double grain, final double developmentGlobal, final int parallelLevel,
			final ExecutorService exec) {
	}
}
