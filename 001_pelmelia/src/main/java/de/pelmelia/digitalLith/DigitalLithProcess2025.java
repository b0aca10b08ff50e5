/*
 * Simulates a lith print in two phases. expose first rewrites each negative pixel in place through
 * shadow lift, a highlight exponent, a midtone curve and an exposure offset, and seeds the paper
 * array with random grain, with worker threads sharing out the columns. doDevelop then runs once
 * per round and column: it adds a chemistry term to each value, built from an average of brighter
 * neighbours, the bromide/sulfite balance and the dilution. prepare turns the raw parameter array
 * into a StandardProcessData object, which the later methods cast back from processSpecificData;
 * adjustForIteration changes its bromide_sulfite and dilution between rounds. The other members
 * give localized parameter metadata, validation, and the renaming and defaults used when migrating
 * parameters from other process ids.
 */
package de.pelmelia.digitalLith;

import de.pelmelia.digitalLith.sdk.BorderMask;
import de.pelmelia.digitalLith.sdk.LogWriter;
import de.pelmelia.digitalLith.sdk.Polynomial;
import de.pelmelia.digitalLith.sdk.ProcessModule;
import de.pelmelia.digitalLith.sdk.ProcessModuleBase;
import de.pelmelia.digitalLith.sdk.Progress;
import de.pelmelia.digitalLith.sdk.SerialDistributor;

import java.awt.Dimension;
import java.awt.Point;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Digital Lith Process with a grain gradient and a variable exposure.
 */
public class DigitalLithProcess2025 extends ProcessModuleBase implements ProcessModule {
	/**
	 * Positions in the params array handed to validateParameters and prepare; every per-parameter
	 * array below uses the same order.
	 */
	private static final int AREA_SIZE = 0;
	private static final int HIGHLIGHT_CONTRAST = 1;
	private static final int TRAY_MOVEMENT = 2;
	private static final int MIDTONE_GRADIENT = 3;
	private static final int SHADOW_LIFT = 4;
	private static final int BROMIDE_INCREASE = 5;
	private static final int DILUTION_INCREASE = 6;
	private static final int OVER_EXPOSURE = 7;
	private static final int DILUTION = 8;
	private static final int GRAIN = 9;
	private static final int GRAIN_GRADIENT = 10;
	private static final int SULFITE = 11;
	private static final int BROMIDE = 12;
	/**
	 * Has no entry in the 13-element arrays below; it only indexes the 14-element layout used in
	 * migration, read by fixDerivedParameters and listed last in the custom encoding names and
	 * defaults.
	 */
	private static final int LINEAR_GRADIENT = 13;

	/**
	 * Compared against other ids in extendsProcess; fixDerivedParameters and autoMigrates test for
	 * the literal ids 20250, 20251 and 2025.
	 */
	public static final int PROCESS_ID = 20252;
	private static final String PROCESS_NAME = "Digital Lith 2025";
	private static final String PROCESS_NAME_DE = "Digital Lith 2025";
	private static final String PROCESS_DESCRIPTION = "The 2025 digital lith process";
	private static final String PROCESS_DESCRIPTION_DE = "Der 2025 Lith Prozess";
	private static final String PROCESS_DESCRIPTION_FR = "Le processus lith numérique 2025";
	private static final String PROCESS_DESCRIPTION_ES = "El proceso lith digital 2025";

	/**
	 * Each name, unit, encoding, description and default array has one entry per index constant
	 * above, in the same order, so editing one array means editing all of them.
	 */
	private static final String[] PARAM_NAMES = new String[] {
			"Area Size",
			"Highlight Contrast",
			"Tray Movement",
			"Midtone Gradient",
			"Shadow Lift",
			"Bromide Increase",
			"Dilution Increase",
			"Exposure",
			"Dilution",
			"Grain",
			"Grain Gradient",
			"Sulfite",
			"Bromide"
	};

	private static final String[] PARAM_NAMES_DE = new String[] {
			"Umgebungsgröße",
			"Lichterkontrast",
			"Schalenbewegung",
			"Mittengradient",
			"Schattenanhebung",
			"Bromidanstieg",
			"Verdünnungsanstieg",
			"Belichtung",
			"Verdünnung",
			"Korn",
			"Korngradient",
			"Sulfit",
			"Bromid"
	};

	private static final String[] PARAM_NAMES_FR = new String[] {
			"Taille de la Zone",
			"Contraste des Hautes Lumières",
			"Mouvement du Plateau",
			"Dégradé des Demi-tons",
			"Rehaussement des Ombres",
			"Augmentation du Bromure",
			"Augmentation de la Dilution",
			"Exposition",
			"Dilution",
			"Grain",
			"Dégradé du Grain",
			"Sulfite",
			"Bromure"
	};

	private static final String[] PARAM_NAMES_ES = new String[] {
			"Tamaño de Área",
			"Contraste de Luces",
			"Movimiento de Bandeja",
			"Gradiente de Tonos Medios",
			"Levantamiento de Sombras",
			"Aumento de Bromuro",
			"Aumento de Dilución",
			"Exposición",
			"Dilución",
			"Grano",
			"Gradiente de Grano",
			"Sulfito",
			"Bromuro"
	};

	private static final String[] PARAM_NAMES_WITH_UNITS = new String[] {
			"Area Size (0,1,...)",
			"Highlight Contrast (positive number)",
			"Tray Movement (number)",
			"Midtone Gradient (number)",
			"Shadow Lift (>=0, <=100)",
			"Bromide Increase (number)",
			"Dilution Increase (number)",
			"Exposure (positive number)",
			"Dilution (positive number)",
			"Grain (>=0, <=1)",
			"Grain Gradient (>=0)",
			"Sulfite (number)",
			"Bromide (number)"
	};

	private static final String[] PARAM_NAMES_WITH_UNITS_DE = new String[] {
			"Umgebungsgröße (0,1,...)",
			"Lichterkontrast (positive Zahl)",
			"Schalenbewegung (Zahl)",
			"Mittengradient (Zahl)",
			"Schattenanhebung (>=0, <=100)",
			"Bromidanstieg (Zahl)",
			"Verdünnungsanstieg (Zahl)",
			"Belichtung (Zahl)",
			"Verdünnung (positive Zahl)",
			"Korn (>=0, <=1)",
			"Korngradient (>=0)",
			"Sulfit (positive Zahl)",
			"Bromid (positive Zahl)"
	};

	private static final String[] PARAM_NAMES_WITH_UNITS_FR = new String[] {
			"Taille de la Zone (0, 1, ...)",
			"Contraste des Hautes Lumières (nombre positif)",
			"Mouvement du Plateau (nombre)",
			"Dégradé des Demi-tons (nombre)",
			"Rehaussement des Ombres (>=0, <=100)",
			"Augmentation du Bromure (nombre)",
			"Augmentation de la Dilution (nombre)",
			"Exposition (nombre positif)",
			"Dilution (nombre positif)",
			"Grain (>=0, <=1)",
			"Dégradé du Grain (>=0)",
			"Sulfite (nombre)",
			"Bromure (nombre)"
	};

	private static final String[] PARAM_NAMES_WITH_UNITS_ES = new String[] {
			"Tamaño de Área (0, 1, ...)",
			"Contraste de Luces (número positivo)",
			"Movimiento de Bandeja (número)",
			"Gradiente de Tonos Medios (número)",
			"Levantamiento de Sombras (>=0, <=100)",
			"Aumento de Bromuro (número)",
			"Aumento de Dilución (número)",
			"Exposición (número positivo)",
			"Dilución (número positivo)",
			"Grano (>=0, <=1)",
			"Gradiente de Grano (>=0)",
			"Sulfito (número)",
			"Bromuro (número)"
	};

	/**
	 * Keys for each parameter, index-aligned with PARAM_DEFAULTS; getCustomParameterEncodingNames
	 * repeats them and adds linearGradient for migration.
	 */
	private static final String[] PARAM_ENCODING = new String[] {
			"areaSize",
			"highlightContrast",
			"trayMovement",
			"midtoneGradient",
			"shadowLift",
			"bromideIncrease",
			"dilutionIncrease",
			"overExposure",
			"dilution",
			"grain",
			"grainGradient",
			"sulfite",
			"bromide"
	};

	/**
	 * The description texts use HTML entities such as &gt; and &lt; for comparison signs, and the
	 * French and Spanish texts use ** around terms.
	 */
	private static final String[] PARAM_DESCS = new String[] {
			"Digital Lith is a local process where the value of a pixel in each iteration is computed from the pixels in an area around the pixel. The area size defines the radius of the area in pixels.",
			"This lets you better preserve highlight contrast. Values &gt; 1 will increase highlight contrast, a value &lt; 1 will decrease highlight contrast and increase shadow contrast. values will need to be &gt; 0.",
			"This lets you define the amount of tray movement. A lower value means less movement and local developer exhaustion which means the shadow development slows down. 0 is normal tray movement higher numbers is more movement (100 is double the movement) and lower numbers is less movement",
			"The midtone gradient controls midtone contrast. This can also be done before the image is handed into Digital Lith.",
			"The shadow lift is a linear control which pushes up shadows",
			"This defines the percentage of bromide increase from one interation step to the next.",
			"This defines the percentage of dilution increase from one iteration step to the next.",
			"Sets the level of overexposure. If the processed image is too contrasty, you may want to increase this number to bring the highlights in. This has to be a non-negative number.",
			"This defines the virtual developer dilution. The higher this value the longer the development needs. You can also get to nice images with a very low dilution but the grain forming process which makes the image more look like a lith print needs more iterations to get to a satisfying result. This value also depends on the sulfite/bromide input. With more bromide you probably want to lower the dilution to get to the same development time. Value is a positive number.",
			"This value defines the grain level used. This in some sense can be used to simulate different papers as some papers go with smooth grain (grain&lt;0.2) and others with pretty coarse grain. Values should be within 0 and 1.",
			"This parameter defines the grain gradient which is used to define how the grain is applied. A gradient of one is the same as in the standard process a gradient greater than one means the grain is applied at lower quantities in the highlights and grain application increases towards the shadows. Values should be greater or equal to 0.",
			"This defines the sulfite part of the sulfite/bromide ratio. More sulfit will lead to shorter development times and smoother grain. More bromide will lead to longer development time and coarser clumpier grain. Values for both are positive numbers.",
			"This defines the bromide part of the sulfite/bromide ratio. More sulfit will lead to shorter development times and smoother grain. More bromide will lead to longer development time and coarser clumpier grain. Values for both are positive numbers."
	};

	private static final String[] PARAM_DESCS_DE = new String[] {
			"Digital Lith ist ein lokaler Prozess bei dem der Wert eines Pixels in jeder Iteration aus den Werten der umliegenden Pixel berechnet wird. Dieser Parameter definiert den Radius der Umgebung in Pixeln.",
			"Dies beeinflusst den Lichterkontrast und macht es leichter die Lichter zu durchzeichnen. Ein Wert größer eins erhöht den Lichterkontrast, ein Wert kleiner eins verringert den Lichterkontrast",
			"Dieser Parameter definiert die Schalenbewegung. 0 ist eine normale Schalenbewegung. Größere Werte bedeuten  eine stärkere Bewegung der Schale (100 entspricht einer doppelt so starken Bewegung) und kleinere Werte bedeuten eine verminderte Schalenbewegung, was zu einer lokalen  Erschöpfung des Entwicklers führt und somit die Schattenentwicklung bremst.",
			"Der Mittengradient kontrolliert den Kontrast der mittleren Grautöne. Diese Anpassung könnte auch ausserhalb von DigitalLith gemacht werden.",
			"Die Schattenanhebung ist ein linearer Gradient welcher die Schatten anhebt",
			"Dies definiert den Bromidanstieg in jedem Iterationsschritt in Prozent.",
			"Dies definiert den Anstieg der Verdünnung in jedem Iterationsschritt in Prozent.",
			"Dies definiert die Überbelichtung. Falls das Ausgangsbild zu kontrastreich ist so können die Lichter durch diesen Parameter zur Entwicklung gebracht werden. Bei einem Kontrastarmen Bild kann ein negativer Wert hier den Kontrast des Resultats erhöhen.",
			"Dies definiert die Entwicklerverdünnung. Je höher dieser Wert, desto länger dauert die Entwicklung. Damit sich mehr Korn bildet kann es nötig sein die Verdünnung zu erhöhen. Dieser Wert hängt auch von den Werten für Bromid und Sulfit ab. Mehr Bromid im Prozess führt zu schärferem Korn. Dies ist eine positive Zahl.",
			"Dieser Wert definiert die Kornstärke und kann genutzt werden um unterschiedliche Papiere zu simulieren. Manche Papiere lithen mit grobem starkem Korn wohingegen andere eher mit weichem Korn lithen (&lt;0.2). Werte sollten zwischen 0 und 1 liegen.",
			"Dieser Wert definiert den Korngradienten der festlegt wie start die Kornstärke zu den Schatten hin zunimmt. Ein Wert von 1 entspreicht dem Standardprozess. Ein Wert größer 1 lässt das Korn zu den Schatten hin stärker werden. Dieser Wert sollte größer oder gleich 0 sein.",
			"Dies definiert den Sulfitanteil des Sulfit/Bromid Verhältnisses. Mehr Sulfit führt zu kürzeren Entwicklungszeiten sowie zu glatterem Korn. Weniger Sulfit erhöht die Entwicklungszeit und das Korn wird schärfer und klumpiger. Dieser Wert is eine positive Zahl.",
			"Dies definiert den Bromidanteil des Sulfit/Bromid Verhältnisses. Weniger Bromid führt zu kürzeren Entwicklungszeiten sowie zu glatterem Korn. Mehr Bromid erhöht die Entwicklungszeit und das Korn wird schärfer und klumpiger. Dieser Wert is eine positive Zahl."
	};

	private static final String[] PARAM_DESCS_FR = new String[] {
			"Le Tirage Lith Numérique est un processus local où la valeur d'un pixel dans chaque itération est calculée à partir des pixels dans une zone autour de ce pixel. La **taille de la zone** définit le rayon de cette zone en pixels.",
			"Ceci vous permet de mieux préserver le **contraste des hautes lumières**. Des valeurs &gt; 1 augmenteront le contraste des hautes lumières, une valeur &lt; 1 diminuera le contraste des hautes lumières et augmentera le contraste des ombres. Les valeurs doivent être &gt; 0.",
			"Ceci vous permet de définir la quantité de **mouvement du plateau**. Une valeur inférieure signifie moins de mouvement et un épuisement local du révélateur, ce qui ralentit le développement des ombres. 0 correspond au mouvement normal du plateau, les nombres plus élevés indiquent plus de mouvement (100 est le double du mouvement) et les nombres plus bas indiquent moins de mouvement.",
			"Le **dégradé des demi-tons** contrôle le contraste des demi-tons. Ceci peut également être fait avant que l'image ne soit transmise au Tirage Lith Numérique.",
			"Le **rehaussement des ombres** est un contrôle linéaire qui pousse les ombres vers le haut.",
			"Ceci définit le pourcentage d'**augmentation du bromure** d'une étape d'itération à la suivante.",
			"Ceci définit le pourcentage d'**augmentation de la dilution** d'une étape d'itération à la suivante.",
			"Définit le niveau de **surexposition**. Si l'image traitée est trop contrastée, vous pouvez augmenter ce nombre pour faire entrer les hautes lumières. Cela doit être un nombre non-négatif.",
			"Ceci définit la **dilution virtuelle du révélateur**. Plus cette valeur est élevée, plus le développement prend de temps. Vous pouvez également obtenir de belles images avec une très faible dilution, mais le processus de formation du grain qui donne à l'image l'apparence d'un tirage lith nécessite plus d'itérations pour arriver à un résultat satisfaisant. Cette valeur dépend également de l'entrée sulfite/bromure. Avec plus de bromure, vous voudrez probablement diminuer la dilution pour obtenir le même temps de développement. La valeur est un nombre positif.",
			"Cette valeur définit le **niveau de grain** utilisé. Ceci peut, dans un certain sens, être utilisé pour simuler différents papiers, car certains papiers ont un grain lisse (grain &lt; 0,2) et d'autres un grain assez grossier. Les valeurs doivent être comprises entre 0 et 1.",
			"Ce paramètre définit le **dégradé du grain** qui est utilisé pour définir comment le grain est appliqué. Un dégradé de un est le même que dans le processus standard ; un dégradé supérieur à un signifie que le grain est appliqué en plus faibles quantités dans les hautes lumières et que l'application du grain augmente vers les ombres. Les valeurs doivent être supérieures ou égales à 0.",
			"Ceci définit la partie **sulfite** du ratio sulfite/bromure. Plus de sulfite entraînera des temps de développement plus courts et un grain plus lisse. Plus de bromure entraînera des temps de développement plus longs et un grain plus grossier et plus grumeleux. Les valeurs pour les deux sont des nombres positifs.",
			"Ceci définit la partie **bromure** du ratio sulfite/bromure. Plus de sulfite entraînera des temps de développement plus courts et un grain plus lisse. Plus de bromure entraînera des temps de développement plus longs et un grain plus grossier et plus grumeleux. Les valeurs pour les deux sont des nombres positifs."
	};

	private static final String[] PARAM_DESCS_ES = new String[] {
			"Digital Lith es un proceso local donde el valor de un píxel en cada iteración se calcula a partir de los píxeles en un área alrededor de dicho píxel. El **tamaño de área** define el radio de dicha área en píxeles.",
			"Esto le permite preservar mejor el **contraste de luces**. Valores &gt; 1 aumentarán el contraste de luces, un valor &lt; 1 disminuirá el contraste de luces y aumentará el contraste de sombras. Los valores deben ser &gt; 0.",
			"Esto le permite definir la cantidad de **movimiento de bandeja**. Un valor más bajo significa menos movimiento y agotamiento local del revelador, lo que ralentiza el revelado de las sombras. 0 es movimiento de bandeja normal, los números más altos significan más movimiento (100 es el doble de movimiento) y los números más bajos significan menos movimiento.",
			"El **gradiente de tonos medios** controla el contraste de tonos medios. Esto también se puede hacer antes de que la imagen se entregue a Digital Lith.",
			"El **levantamiento de sombras** es un control lineal que empuja las sombras hacia arriba.",
			"Esto define el porcentaje de **aumento de bromuro** de un paso de iteración al siguiente.",
			"Esto define el porcentaje de **aumento de dilución** de un paso de iteración al siguiente.",
			"Establece el nivel de **sobreexposición**. Si la imagen procesada es demasiado contrastada, es posible que desee aumentar este número para incluir las luces. Debe ser un número no negativo.",
			"Esto define la **dilución virtual del revelador**. Cuanto mayor sea este valor, más tiempo necesitará el revelado. También puede obtener buenas imágenes con una dilución muy baja, pero el proceso de formación de grano que hace que la imagen se parezca más a una impresión lith necesita más iteraciones para llegar a un resultado satisfactorio. Este valor también depende de la entrada de sulfito/bromuro. Con más bromuro, probablemente querrá reducir la dilución para obtener el mismo tiempo de revelado. El valor es un número positivo.",
			"Este valor define el **nivel de grano** utilizado. Esto, en cierto sentido, se puede utilizar para simular diferentes papeles, ya que algunos papeles tienen grano suave (grano &lt; 0.2) y otros con grano bastante grueso. Los valores deben estar entre 0 y 1.",
			"Este parámetro define el **gradiente de grano** que se utiliza para definir cómo se aplica el grano. Un gradiente de uno es igual que en el proceso estándar; un gradiente mayor que uno significa que el grano se aplica en cantidades más bajas en las luces y la aplicación de grano aumenta hacia las sombras. Los valores deben ser mayores o iguales a 0.",
			"Esto define la parte de **sulfito** de la proporción sulfito/bromuro. Más sulfito dará lugar a tiempos de revelado más cortos y grano más suave. Más bromuro dará lugar a tiempos de revelado más largos y grano más grueso y aglomerado. Los valores para ambos son números positivos.",
			"Esto define la parte de **bromuro** de la proporción sulfito/bromuro. Más sulfito dará lugar a tiempos de revelado más cortos y grano más suave. Más bromuro dará lugar a tiempos de revelado más largos y grano más grueso y aglomerado. Los valores para ambos son números positivos."
	};

	/**
	 * The grain default 0.1f is a float literal widened to double. Sulfite 2 and bromide 1 give
	 * bromide_sulfite = 1/(1+0.02) ≈ 0.98 in prepare, because sulfite is divided by 100 there.
	 */
	private static final double[] PARAM_DEFAULTS = new double[] {
			0,
			1,
			100,
			1,
			0,
			0,
			0,
			0,
			20,
			0.1f,
			1,
			2,
			1
	};

	/**
	 * Number of rounds over which the result adjustment ramps up; doDevelop also refuses to report
	 * full development before this round.
	 */
	private static final int ADJUSTMENT_STEPS = 70;
	private static final double[] RESULT_ADJUSTMENT = new double[ADJUSTMENT_STEPS];

	static {
		// Fills a quadratic ramp (i/70)^2: entry 0 is 0, entry 35 is 0.25, entry 69 is about 0.97.
		// getResultAdjustmentFactor returns 1 from round 70 onward.
		for (int i=0; i<ADJUSTMENT_STEPS; i++) {
			double factor = ((1.0*i)/(1.0*ADJUSTMENT_STEPS));
			RESULT_ADJUSTMENT[i] = factor*factor;
		}
	}

	/**
	 * Equal to (1/256)^3, about 5.96e-8; getMinimumExposureValue scales it by a random number and
	 * the grain.
	 */
	private static final double MIN = Math.pow(1.0/256.0, 3);

	/**
	 * The base class receives parallel arrays: entry i of every name, description and parameter
	 * array belongs to language i, which is English, German, Spanish, French in that order. The
	 * Spanish and French slots reuse the English process name.
	 */
	public DigitalLithProcess2025() {
		super(
				PROCESS_ID,
				new String[] { Locale.ENGLISH.getLanguage(), Locale.GERMAN.getLanguage(), Locale.forLanguageTag("es").getLanguage(), Locale.FRENCH.getLanguage()},
				new String[] { PROCESS_NAME, PROCESS_NAME_DE, PROCESS_NAME, PROCESS_NAME },
				new String[] { PROCESS_DESCRIPTION,  PROCESS_DESCRIPTION_DE, PROCESS_DESCRIPTION_ES, PROCESS_DESCRIPTION_FR },
				new String[][] { PARAM_NAMES, PARAM_NAMES_DE, PARAM_NAMES_ES, PARAM_NAMES_FR},
				new String[][] { PARAM_NAMES_WITH_UNITS, PARAM_NAMES_WITH_UNITS_DE, PARAM_NAMES_WITH_UNITS_ES, PARAM_NAMES_WITH_UNITS_FR },
				PARAM_ENCODING,
				new String[][] { PARAM_DESCS, PARAM_DESCS_DE, PARAM_DESCS_ES, PARAM_DESCS_FR },
				PARAM_DEFAULTS
		);
	}

	/**
	 * True for every process id except this module's own.
	 */
	@Override
	public boolean extendsProcess(int processId) {
		// Only the exact PROCESS_ID gives false.
		return processId != PROCESS_ID;
	}

	/**
	 * Gathers every problem instead of stopping at the first, handing the same errors list to each
	 * check. Exposure, tray movement, midtone gradient and the two increase parameters are not
	 * range-checked here.
	 */
	@Override
	public List<String> validateParameters(double[] params) {
		List<String> errors = new ArrayList<>();

		// check parameter
		checkGreaterZero(DILUTION, params, errors);
		checkInteger(AREA_SIZE, params, errors);
		checkGreaterEqualZero(AREA_SIZE, params, errors);
		checkGreaterEqualZero(BROMIDE, params, errors);
		checkGreaterEqualZero(SULFITE, params, errors);
		// Both zero would make bromide_sulfite 0/(0+0) in prepare, so both fields are flagged
		// together.
		if (params[BROMIDE] == 0 && params[SULFITE] == 0) {
			addInvalidParam(SULFITE, errors);
			addInvalidParam(BROMIDE, errors);
		}
		checkGreaterZero(HIGHLIGHT_CONTRAST, params, errors);
		checkGreaterEqualZero(GRAIN, params, errors);
		checkGreaterEqualZero(GRAIN_GRADIENT, params, errors);
		checkBetween(SHADOW_LIFT, 0, 100, true, params, errors);

		return errors;
	}

	/**
	 * Mutable state created by prepare and shared by expose, doDevelop and adjustForIteration.
	 * adjustForIteration overwrites bromide_sulfite and dilution, so after each round they no
	 * longer match the values prepare derived.
	 */
	public static class StandardProcessData {
		public int dimx;
		public int dimy;
		/**
		 * Square weight kernel used by getAroundMask; null means doDevelop falls back to the fixed
		 * 3x3 window of getAround.
		 */
		public double[][] mask;
		public double bromide_sulfite;
		public double bromid;
		public double sulfit;
		public double grain;
		public double grainGradient;
		public double exposure;
		public double dilution;
		public double bromideIncrease;
		public double dilutionIncrease;
		public double flattenTone;
		public double shadowLift;
		public int rounds;
		public int areaSize;
		public double highlightContrast;
		public double slowdownShadows;
	}

	/**
	 * Derives the working values from the raw parameters. dim is the size being processed and
	 * origDim the full image size; the two differ when a scaled-down copy without a border is
	 * processed.
	 */
	@Override
	public Object prepare(
			double[] params,
			Dimension dim,
			Dimension origDim,
			Point border,
			LogWriter logger
	) {
		StandardProcessData result = new StandardProcessData();

		double over_exposure = params[OVER_EXPOSURE];
		// Maps a negative exposure into (-5, 0) so that the denominator over_exposure/5+1 below
		// stays positive. -5 becomes -5-25/(-10) = -2.5, 0 maps to 0, and ever more negative
		// inputs approach -5 without reaching it.
		if (over_exposure < 0) over_exposure = -5-25/(over_exposure - 5.0);

		result.dimx = dim.width;
		result.dimy = dim.height;
		result.areaSize = (int) params[AREA_SIZE];
		// The stored value is an exponent 1/param, used as pow(value, exponent) in ExposeWorker.
		// Contrast 2 gives 0.5, which lifts dark values (0.25 becomes 0.5); zero or negative input
		// gives a huge exponent that pushes nearly every value towards 0.
		if (params[HIGHLIGHT_CONTRAST] <= 0) {
			result.highlightContrast = 100000;
		} else {
			result.highlightContrast = 1/params[HIGHLIGHT_CONTRAST];
		}
		// Default tray movement 100 gives 0, so shadows are not slowed. 0 gives 1, full slowdown
		// in doDevelop; 200 gives -1, which speeds development up.
		result.slowdownShadows = (100.0-params[TRAY_MOVEMENT])/100.0;
		result.bromideIncrease = params[BROMIDE_INCREASE];
		result.dilutionIncrease = params[DILUTION_INCREASE];
		result.flattenTone = params[MIDTONE_GRADIENT];
		result.shadowLift = params[SHADOW_LIFT];
		// Turns exposure into a blend weight. 0 gives 0, 5 gives 1-1/2 = 0.5, and large values
		// approach 1. The mapped negative -2.5 gives 1-1/0.5 = -1, a negative weight that pulls
		// values below zero in ExposeWorker.
		result.exposure = 1-1/(over_exposure/5+1);
		result.dilution = params[DILUTION];
		// Sulfite is scaled down by 100 while bromide is not, so sulfite carries far less weight
		// in the ratio below.
		result.sulfit = params[SULFITE] / 100.0;
		result.bromid = params[BROMIDE];
		result.grain = params[GRAIN];
		result.grainGradient = params[GRAIN_GRADIENT];

		// Share of bromide in the mix, between 0 and 1 when both inputs are non-negative and not
		// both zero. doDevelop weights lp by 1 minus this share and the neighbour term by the
		// share itself.
		result.bromide_sulfite = result.bromid / (result.bromid + result.sulfit);
		// Area size 0 means no mask. A scaled preview without a border rescales the radius: area
		// 10 on a 4000-pixel-wide original shown at 1000 pixels gives 0.0025*1000 = 2.5, truncated
		// to 2, never below 1.
		if (result.areaSize <= 0) {
			result.mask = null;
		} else if (border == null && origDim.width != result.dimx) {
			float origArea = 1.0f*result.areaSize/(1.0f*origDim.width);
			int scaled = (int) (origArea * result.dimx);
			if (scaled < 1) scaled = 1;

			result.mask = getWeightedMask(scaled);
		} else {
			result.mask = getWeightedMask(result.areaSize);
		}

		return result;
	}

	/**
	 * One exposure task. Each instance pulls x columns from the shared distributor and processes
	 * rows ymin to ymax-1 of each column, writing negative and lithPaper in place; the arrays are
	 * indexed [x][y].
	 */
	private record ExposeWorker(
			SerialDistributor dist,
			int ymin,
			int ymax,
			double[][] lithPaper,
			double[][] negative,
			BorderMask borderMask,
			double min,
			double exposure,
			double highlightContrast,
			double grainGradient,
			double grain,
			double flattenTone,
			double shadowLift,
			Random random,
			Progress progress
	) implements Runnable {

		@Override
		public void run() {
			// Read with the highest power first, the cubic passes through (0,0), (0.5,0.5) and
			// (1,1) with slope flattenTone at 0.5. At flattenTone 1 the coefficients reduce to 0,
			// 0, 1, 0, the same as the linear branch.
			Polynomial flatten;
			if (flattenTone == 1){
				flatten = Polynomial.linear(1, 0);
			} else {
				flatten = Polynomial.cubic(4-4*flattenTone, 6*flattenTone-6, 3-2*flattenTone, 0);
			}

			// shadowLift arrives from expose as the factor 1-lift/100, so this only scales values:
			// a lift of 20 multiplies each negative value by 0.8. The two branches build the same
			// kind of polynomial.
			Polynomial shadowLiftPolynom;
			if (shadowLift == 1) {
				shadowLiftPolynom = Polynomial.linear(1.0, 0.0);
			} else {
				shadowLiftPolynom = Polynomial.linear(shadowLift, 0.0);
			}
			int lastProgress = -1;
			// Progress is the fraction of the x range already handed out: with columns 0..1000,
			// column 250 reports 25. It is only sent when the whole percentage changes.
			int r = dist.getMax() - dist.getMin();
			int pos;
			while ((pos=dist.nextNumber()) >= 0) {
				int cP = (int) ((100.0f * (pos - dist.getMin())) / r);
				if (cP != lastProgress) {
					progress.update(cP);
					lastProgress = cP;
				}

				// Pixels that the border mask marks are skipped and keep their negative and paper
				// values.
				for (int yx = ymin; yx<ymax; yx++) {
					if (borderMask == null || !borderMask.get(pos, yx)) {
						negative[pos][yx] = shadowLiftPolynom.eval(negative[pos][yx]);
						// A zero value is replaced by min before the exponent is applied, so that
						// pixel enters the curve as min^highlightContrast.
						double lowFixed = Math.pow(negative[pos][yx] == 0 ? min : negative[pos][yx], highlightContrast);
						negative[pos][yx] = flatten.eval(lowFixed);
						// Maps [0,1] onto [exposure,1]: with exposure 0.5 a value of 0.2 becomes
						// 0.6. A negative exposure can push the result to zero or below.
						double exposedNegValue = (1-exposure)*negative[pos][yx] + exposure;
						// Stores v*e^v, which rises steeply towards e (about 2.718) at v=1; v=0.6
						// gives about 1.093.
						negative[pos][yx] = exposedNegValue * Math.exp(exposedNegValue);
						
						// Zero or negative exposure values clear the negative and draw grain from
						// min^3.001 instead of the value itself.
						if (exposedNegValue <= 0) {
							negative[pos][yx] = 0;
							lithPaper[pos][yx] = grain*
									Math.pow(
											random.nextDouble() * Math.pow(min, 3.001),
											grainGradient
									);
						} else {
							// Grain grows with about the cube of the exposed value and is then
							// raised to grainGradient. A gradient above 1 shrinks grain for small
							// values more than for values near 1.
							lithPaper[pos][yx] = grain*
									Math.pow(
											random.nextDouble() * Math.pow(exposedNegValue, 3.001),
											grainGradient
									);
						}
					}
				}
			}
		}
	}

	/**
	 * Runs one ExposeWorker per thread over columns border.x up to border.x+dim.width and blocks
	 * until all of them finish. Both arrays are changed in place, and the progress callback
	 * reaches 100 only when no interrupt occurred.
	 */
	@Override
	public void expose(
			int index,
			boolean invert,
			double[][] lithPaper,
			double[][] negative,
			BorderMask borderMask,
			Point border,
			Dimension dim,
			Object processSpecificData,
			Random random,
			int processThreads,
			Progress progress,
			LogWriter logger
	) {
		StandardProcessData data = (StandardProcessData) processSpecificData;

		double flattenTone = data.flattenTone;
		// Turns the 0–100 lift into the multiplier ExposeWorker applies: 0 gives 1 (no change),
		// 100 gives 0.
		double shadowLift = 1-data.shadowLift/100.0;
		// 1/512; ExposeWorker uses it in place of zero negative values and as the grain base for
		// fully unexposed pixels.
		double min = 1.0/(256.0*2.0);
		int xmax = border.x + dim.width;
		int ymax = border.y + dim.height;
		double exposure = data.exposure;
		double grain = data.grain;
		double grainGradient = data.grainGradient;
		// Whole-number gradients other than 1, including 0, get a tiny offset so that the exponent
		// passed to Math.pow is not a whole number: 2 becomes 2.0000000001.
		if (grainGradient != 1 && (double) ((long) grainGradient) - grainGradient == 0) grainGradient += 0.0000000001;
		double highlightContrast = data.highlightContrast;
		// Applies the same offset to whole-number highlight exponents above 1, which arise from
		// highlight contrast values of 1/2, 1/3 and so on.
		if (highlightContrast > 1 && (double)((long) highlightContrast) - highlightContrast == 0) highlightContrast += 0.0000000001;
		// A zero grain is raised to 1e-6, so the grain written to lithPaper is a small random
		// value rather than exactly zero.
		if (grain == 0) {
			grain = 0.000001;
		}

		// fully expose the image
		List<Callable<Object>> e = new ArrayList<>();
		// One distributor is shared by all workers, so each worker takes whichever column comes
		// next instead of a fixed block.
		SerialDistributor dist = new SerialDistributor(border.x, xmax);
		// Each worker gets its own Random seeded from the caller's, so the workers never share one
		// generator.
		for (int i=0; i<processThreads; i++) {
			e.add(
					Executors.callable(
							new ExposeWorker(
									dist,
									border.y,
									ymax,
									lithPaper,
									negative,
									borderMask,
									min,
									exposure,
									highlightContrast,
									grainGradient,
									grain,
									flattenTone,
									shadowLift,
									new Random(random.nextLong()),
									progress
							)
					)
			);
		}

		// The pool exists only for this call; reset readies the distributor before any worker
		// pulls from it, and invokeAll returns once every task has finished.
		ExecutorService threadpool = Executors.newFixedThreadPool(processThreads);
		try {
			dist.reset();
			threadpool.invokeAll(e);
		} catch (InterruptedException ignored) {
			// exit
			Thread.currentThread().interrupt();
			return;
		} finally {
			threadpool.shutdown();
		}
		// Only reached after invokeAll returns normally; on interrupt the flag is set again and
		// the method returns without this update.
		progress.update(100);
	}

	/**
	 * A tiny random floor of at most MIN times the grain.
	 */
	@Override
	public double getMinimumExposureValue(Object processSpecificData, Random random) {
		StandardProcessData data = (StandardProcessData) processSpecificData;
		return (random.nextDouble() * MIN) * data.grain;
	}

	/**
	 * Develops one column, the one indexed by processThread, for one round. It reads rnn and lp
	 * and writes result. It returns true only when some pixel saturates at 1 in round
	 * ADJUSTMENT_STEPS or later.
	 */
	@Override
	public boolean doDevelop(
			int round,
			boolean doInvert,
			double[][] result,
			double[][] rnn,
			double[][] lp,
			Object processSpecificData,
			Random random,
			int processThread,
			LogWriter logger
	) {
		StandardProcessData data = (StandardProcessData) processSpecificData;

		boolean canTerminate = round >= ADJUSTMENT_STEPS;
		boolean maxDevelop = false;
		int dimx = data.dimx;
		int dimy = data.dimy;

		for (int yx = 0; yx < dimy; yx++) {
			double neg;
			// Without a mask, the fixed one-pixel radius averages at most a 3x3 block; maxValue 1
			// leaves out neighbours above 1 but never the pixel itself.
			if (data.mask == null) {
				neg = getAround(rnn, dimx, dimy, processThread, yx, 1, 1);
			} else {
				neg = getAroundMask(rnn, dimx, dimy, processThread, yx, data.mask, 1);
			}

			// Squaring makes the neighbour term fall off fast in dark areas: an average of 0.6
			// becomes 0.36.
			neg = neg*neg;

			// New value is old value plus (lp*(1-bs) + (1-slowdown*old)*n*e^n*bs)/dilution. With
			// old 0.5, lp 0.01, bs 0.98, slowdown 0, n 0.36 and dilution 20, the increase is
			// (0.0002+0.5057)/20 ≈ 0.0253, giving about 0.525.
			double vvv = rnn[processThread][yx]
					+ (lp[processThread][yx] * (1-data.bromide_sulfite)
					+ ((1-(data.slowdownShadows*rnn[processThread][yx])))*neg*Math.exp(neg)*data.bromide_sulfite) / data.dilution;

			// Values above 1 are clamped. Before round 70 a clamp leaves the return value false;
			// later a single clamp makes it true.
			if (vvv > 1) {
				result[processThread][yx] = 1;
				maxDevelop = canTerminate;
			} else {
				result[processThread][yx] = vvv;
			}
		}

		return maxDevelop;
	}

	/**
	 * Called between rounds. bromide_sulfite is recomputed from the fixed bromid and sulfit with
	 * an exponent that depends only on the iteration number, while dilution compounds on each
	 * call.
	 */
	@Override
	public void adjustForIteration(int iteration, Object processSpecificData) {
		StandardProcessData data = (StandardProcessData) processSpecificData;

		// Sulfite's weight decays geometrically. With a 10% increase, iteration 11 gives 0.9^10 ≈
		// 0.349, so sulfit 0.02 counts as about 0.007 and bs ≈ 1/1.007 ≈ 0.993. A 0% increase
		// leaves bs unchanged.
		data.bromide_sulfite = data.bromid / (
				data.bromid + data.sulfit*Math.pow((1-data.bromideIncrease/100.0), iteration - 1 + 0.0000000001)
				);
		// Compounds: an increase of 5 multiplies dilution by 1.05 every call, so calling this more
		// than once per round also changes development speed.
		data.dilution *= 1+data.dilutionIncrease/100.0;
	}

	/**
	 * Plain mean over a square of radius size around (xpos, ypos), clipped to the array. x and y
	 * are the array's width and height. Only neighbours at least as large as the centre and not
	 * above maxValue count; the centre always counts, so c is at least 1.
	 */
	public double getAround(double[][] data, int x, int y, int xpos, int ypos, int size, double maxValue) {
		// Clipping is done per side: at xpos 0 with size 1 the window covers x 0..1 instead of
		// -1..1.
		int xStart = xpos < size ? 0 : (xpos - size);
		int xEnd = xpos >= x - size ? (x - 1) : (xpos + size);
		int yStart = ypos < size ? 0 : (ypos - size);
		int yEnd = ypos >= y - size ? (y - 1) : (ypos + size);
		int c = 0;
		double origVal = data[xpos][ypos];
		double result = 0;

		for (int xIter = xStart; xIter <= xEnd; xIter++) {
			for (int yIter = yStart; yIter <= yEnd; yIter++) {
				if (data[xIter][yIter] >= origVal && (data[xIter][yIter] <= maxValue || (xIter == xpos && yIter == ypos))) {
					result += data[xIter][yIter];
					c++;
				}
			}
		}

		return (result / c);
	}

	/**
	 * Weighted form of getAround. The mask is treated as square with its centre at index
	 * mask.length/2, and the same value filter decides which cells count.
	 */
	public double getAroundMask(double[][] data, int x, int y, int xpos, int ypos, double[][] mask, double maxValue) {
		// A mask of length 5 gives radius 2, so a full window is 5x5.
		int g = (mask.length/2);
		int xStart = xpos < g ? 0 : (xpos - g);
		// When the window is clipped at the low edge, the mask index starts later so that mask
		// centre and pixel stay aligned: xpos 0 with radius 2 starts at mask column 2.
		int xMaskStart = xpos < g ? (g - xpos) : 0;
		int xEnd = xpos >= x - g ? (x - 1) : (xpos + g);
		int yStart = ypos < g ? 0 : (ypos - g);
		int yMaskStart = ypos < g ? (g - ypos) : 0;
		int yEnd = ypos >= y - g ? (y - 1) : (ypos + g);

		double origVal = data[xpos][ypos];
		double result = 0;
		double weight = 0;

		int xMaskPos = xMaskStart;

		for (int xIter = xStart; xIter <= xEnd; xIter++, xMaskPos++) {
			int yMaskPos = yMaskStart;
			for (int yIter = yStart; yIter <= yEnd; yIter++, yMaskPos++) {
				if (data[xIter][yIter] >= origVal && (data[xIter][yIter] <= maxValue || (xIter == xpos && yIter == ypos))) {
					result += data[xIter][yIter]*mask[xMaskPos][yMaskPos];
					weight += mask[xMaskPos][yMaskPos];
				}
			}
		}

		// The centre pixel always passes the filter, so its mask weight is always part of the
		// divisor.
		return result / weight;
	}

	/**
	 * Ramps from 0 up to just under 1 over the first 70 iterations via RESULT_ADJUSTMENT, then
	 * stays at 1.
	 */
	@Override
	public double getResultAdjustmentFactor(int iteration) {
		if (iteration < ADJUSTMENT_STEPS) {
			return RESULT_ADJUSTMENT[iteration];
		}

		return 1;
	}

	@Override
	public boolean hasGrainParameter() {
		return true;
	}

	/**
	 * Returns the grain as prepare stored it, without the 1e-6 floor that expose applies.
	 */
	@Override
	public double getGrainParameter(Object processSpecificData) {
		StandardProcessData data = (StandardProcessData) processSpecificData;
		return data.grain;
	}

	@Override
	public boolean supportsBorder() {
		return true;
	}

	/**
	 * Returning false indicates to the host that the module does not work line by line.
	 */
	@Override
	public boolean isLineWise() {
		return false;
	}

	/**
	 * Rewrites parameters from older process ids into this module's meaning in place.
	 */
	@Override
	public void fixDerivedParameters(int processId, double[] parameters) {
		// Under id 20251 tray movement was centred at 0; adding 100 maps an old 0 onto the current
		// neutral 100, where slowdownShadows is 0.
		if (processId == 20251) {
			parameters[TRAY_MOVEMENT] += 100;
		}
		// Id 20250 has no shadow lift and gets half its linear gradient, read from index 13 of the
		// 14-entry layout: 40 becomes 20.
		if (processId == 20250) {
			parameters[SHADOW_LIFT] = parameters[LINEAR_GRADIENT] /2;
		}
	}

	/**
	 * Only ids 2025 and 20250 migrate automatically; they use the 14-parameter layout below.
	 */
	@Override
	public boolean autoMigrates(int processId) {
		return processId == 2025 || processId == 20250;
	}

	/**
	 * For auto-migrated ids the encoding list is this module's 13 keys plus linearGradient at
	 * index 13, matching LINEAR_GRADIENT; any other id falls back to the base class.
	 */
	@Override
	public String[] getCustomParameterEncodingNames(int migrateToProcessId) {
		if (autoMigrates(migrateToProcessId)) {
			return new String[]{
					"areaSize",
					"highlightContrast",
					"trayMovement",
					"midtoneGradient",
					"shadowLift",
					"bromideIncrease",
					"dilutionIncrease",
					"overExposure",
					"dilution",
					"grain",
					"grainGradient",
					"sulfite",
					"bromide",
					"linearGradient"
			};
		} else {
			return getCustomParameterEncodingNames();
		}
	}

	/**
	 * Defaults for the 14-entry migration layout: the first 13 match PARAM_DEFAULTS and
	 * linearGradient defaults to 0, so fixDerivedParameters then sets shadow lift to 0.
	 */
	@Override
	public double[] getCustomParameterDefaults(int migrateToProcessId) {
		if (autoMigrates(migrateToProcessId)) {
			return new double[] {
					0,
					1,
					100,
					1,
					0,
					0,
					0,
					0,
					20,
					0.1f,
					1,
					2,
					1,
					0
			};
		} else {
			return getCustomParameterDefaults();
		}
	}
}
