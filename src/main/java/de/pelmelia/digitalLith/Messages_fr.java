/*
 * Supplies the French text for the program's user interface as a Java resource bundle. The nested
 * array holds key/value pairs: menu and button labels, dialog titles, preference names, error
 * messages, HTML tooltips and help file names. ListResourceBundle reads these pairs through
 * getContents and answers lookups by key. Under the usual ResourceBundle naming, the "_fr" suffix
 * makes this the French variant of a base bundle named "Messages", and that base bundle serves any
 * key missing here. The class holds no state beyond the static array, and callers need no
 * particular call order.
 */
package de.pelmelia.digitalLith;

import java.util.ListResourceBundle;

/**
 * Extending ListResourceBundle means the only method this class must provide is getContents; key
 * lookup, key enumeration and parent fallback all come from the superclass. The class must stay
 * public with a no-argument constructor, which it gets by default, so that
 * ResourceBundle.getBundle can find it by name and create it. A key looked up here and found in
 * neither this bundle nor its parent makes getString throw MissingResourceException.
 */
public class Messages_fr extends ListResourceBundle{

	/**
	 * Each inner array is a pair: the key string comes first, then the French text. Keys must be
	 * non-null Strings and values non-null, or loading the bundle fails. Keys are matched exactly
	 * and case-sensitively, so a changed key no longer matches the code that asks for it. Keep
	 * placeholders such as {1} and {2} unchanged in the texts that have them. Some values are
	 * colon-separated lists whose entries line up by position with other entries. For example,
	 * PREF_LANGUAGES_ID has five codes, en:de:es:fr:default, and PREF_LANGUAGES has five names in
	 * the same order. PATTERN_TRANSFORM_NAMES and PATTERN_TRANSFORM_SHORTCUTS each have four
	 * entries. PREF_LOG_LEVEL_LABELS has four entries, and its beta variant adds a fifth. Adding,
	 * removing or reordering an entry in one of these lists without doing the same in its partner
	 * shifts every later pairing. Values that begin with <html> follow the Swing convention of
	 * rendering text as HTML, so their markup and the p width attributes shape how they are laid
	 * out.
	 */
	private static final Object[][] contents = {
		// Interface Utilisateur
		{"HEADER_LABEL", "Digital Lith Processing"},
		{"UNEVEN_DEV_SETTINGS_LABEL", "D\u00e9veloppement Irr\u00e9gulier"},
		{"COLORING_SETTINGS_LABEL", "Colorisation"},
		{"PARAMETER_LABEL", "Param\u00e8tres :"},
		{"PRESETS_LABEL", "Pr\u00e9r\u00e9glages :"},
		{"COUNTER_LABEL", "Temps de Traitement"},
		
		// Noir et blanc
		{"BLACK_AND_WHITE_ONLY_LABEL", "Noir et Blanc Seulement"},
		{"USE_LOOKUP_LABEL", "Table de correspondance (Lookup table)"},
		{"LOOKUP_GRADIENT_LABEL", "D\u00e9grad\u00e9 de la table de correspondance"},
		{"LOOKUP_FACTOR_LABEL", "Facteur de la table de correspondance"}, 
		
		// Bordure
		{"BORDER_LABEL", "Ajustements de l'Image"},
		{"USE_IMAGE_BORDER_LABEL", "Bordure de l'image"},
		{"EXPOSE_BORDER_LABEL", "Exposer la bordure"},
		{"IDENTIFY_BORDER_LABEL", "Identifier la bordure"},
		{"BORDER_ON_LONG_EDGE_LABEL", "Utiliser le bord long"},
		{"BORDER_IN_PERCENTAGE_LABEL", "Appliquer en pourcentage"},
		{"SCALE_IMAGE_LABEL", "Mise \u00e0 l'\u00e9chelle de l'image"},
		{"IMAGE_BLUR", "Appliquer le flou d'image"}, 
		{"SHOW_IMAGE_BLUR", "Afficher le flou d'image"},
		{"SHOW_IMAGE_BLUR_WHILE_DEV_RUNNING", "aussi pendant le test de d\u00e9veloppement"},

		// Transparence
		{"HANDLE_TRANSPARENCY_LABEL", "Ignorer la transparence"},
		{"PRESERVE_TRANSPARENCY_LABEL", "Pr\u00e9server la transparence"},
		{"DEVELOP_TRANSPARENCY_LABEL", "D\u00e9velopper la transparence"},
		{"EXPOSE_TRANSPARENCY_LABEL", "Exposer la transparence"},

		{"IMAGE_BORDER_TONE", "Luminosit\u00e9"},
		{"KEEP_COLOR_LABEL", "Garder la couleur"},
		{"DESCRIPTION_LABEL", "Description"},

		// \u00c9tapes de processus
		{"PROCESS_SETTINGS_LABEL", "Param\u00e8tres de processus"},
		{"PROCESS_PROGRESS_PREPARE_LABEL", "Pr\u00e9paration"},
		{"PROCESS_PROGRESS_DEVELOP_LABEL", "D\u00e9veloppement"},
		{"PROCESS_PROGRESS_EXPOSE_INIT_LABEL", "\u00c9tape d'exposition initiale"},
		{"PROCESS_PROGRESS_EXPOSE_SECOND_LABEL", "Deuxi\u00e8me \u00e9tape d'exposition"},
		{"PROCESS_PROGRESS_PATTERN_LABEL", "Motif"},
		{"PROCESS_PROGRESS_STREAKING_LABEL", "Effet de tra\u00eenage {1}/{2}"},

		{"BASED_ON_LABEL", "Bas\u00e9 sur le pr\u00e9r\u00e9glage : {1}"},
		{"CAN_NON_ACCESS_LOOKUP_TABLE_ERROR", "Impossible d'acc\u00e9der \u00e0 la table de correspondance stock\u00e9e dans le pr\u00e9r\u00e9glage : {1}"},
		
		// Boutons
		{"SNATCH_BUTTON", "Saisir"},
		{"TEST_BUTTON", "Tester"},
		{"DEVELOP_BUTTON", "D\u00e9velopper"},
		{"LOAD_BUTTON", "Ouvrir"},
		{"NEW_PRESET_BUTTON", "Nouveau"},
		{"IMPORT_BUTTON", "Importer"},
		{"EXPORT_BUTTON", "Exporter"},
		{"READ_FROM_FILE_BUTTON", "Depuis Fichier"},
		{"BATCH_BUTTON", "Lot"},
		{"STOP_BATCH_BUTTON", "Arr\u00eater le Lot"},
		{"FORWARD_BUTTON", ">>"},
		{"BACKWARD_BUTTON", "<<"},
		{"QUIT_BUTTON", "Quitter"},
		
		{"DEVELOP_PRESET_BUTTON", "Inclure les param\u00e8tres de d\u00e9veloppement"},
		{"COLOR_PRESET_BUTTON", "Inclure les param\u00e8tres de couleur"},
		{"LUT_PRESET_BUTTON", "Stocker la table de correspondance \u00e9galement"},
		{"LUT_FROM_DEF_PRESET_BUTTON", "Cr\u00e9er une table de correspondance \u00e0 partir de la d\u00e9finition de couleur"},
		{"UNEVEN_DEV_PRESET_BUTTON", "Inclure les param\u00e8tres de d\u00e9veloppement irr\u00e9gulier"},
		{"ADJUSTMENTS_PRESET_BUTTON", "Inclure les param\u00e8tres d'ajustement d'image"},
		{"FULL_PRESET_BUTTON", "Tous les param\u00e8tres"},
		{"SELECT_PRESET_BUTTON", "S\u00e9lectionner les param\u00e8tres"},
		{"STREAKING_PRESET_BUTTON", "Param\u00e8tres de tra\u00eenage seulement"},

		{"EXCHANGE_BUTTON", "\u00c9change"},
		{"CANCEL_BUTTON", "Annuler"},
		{"OK_BUTTON", "OK"},
		{"OK_AND_SAVE", "OK et Enregistrer"},
		{"RESET_BUTTON", "R\u00e9initialiser"},
		{"RESET_PARAM_BUTTON", "R\u00e9initialiser"},
		{"RESET_CURVE_BUTTON", "R\u00e9initialiser la Courbe"},
		{"READ_MORE_BUTTON", "Lire la suite ..."},
		{"COLOR_DIALOG_BUTTON", "D\u00e9finir les Couleurs ..."},

		{"SHADOW_CURVE_BUTTON", "Ombres"},
		{"MIDTONE_CURVE_BUTTON", "Demi-tons"},
		{"HIGHLIGHT_CURVE_BUTTON", "Lumi\u00e8res"},
		{"SATURATION_CURVE_BUTTON", "Saturation"},
		{"FADING_CURVE_BUTTON", "D\u00e9grad\u00e9"},
		{"FLIP_HORIZONTAL_VERTICAL_BUTTON", "\u00c9changer H/V"},
		{"SET_STREAKING_DEFAULT_BUTTON", "D\u00e9finir les valeurs par d\u00e9faut"},
		{"MANAGE_STREAKING_TYPES_BUTTON", "G\u00e9rer"},
		{"ADD_STREAKING_BUTTON", "Ajouter"},
		{"RESET_STREAKING_BUTTON", "R\u00e9initialiser"},
		{"SAVE_AS_LUT_BUTTON", "Enregistrer comme LUT"},
		{"CONVERT_INTO_LUT_BUTTON", "Convertir en LUT"},

		{"USE_DEFAULT_CATEGORY_BUTTON", "Importer dans la Cat\u00e9gorie par D\u00e9faut"},
		{"USE_IMPORT_CATEGORY_BUTTON", "Importer dans la Cat\u00e9gorie Stock\u00e9e"},
		{"USE SELECTED_CATEGORY_BUTTON", "Importer dans la Cat\u00e9gorie S\u00e9lectionn\u00e9e"},

		{"ADD_FAVORITE_COLOR_BUTTON", "Ajouter une Couleur Favorite"},
		{"LUT_SAVEPOINT_BUTTON", "Point de Sauvegarde"},
		{"RESET_LUT_BUTTON", "R\u00e9initialiser"},
		{"RESTART_LUT_BUTTON", "Red\u00e9marrer"},
		{"USE_NEW_CATEGORY_BUTTON", "Importer dans une Nouvelle Cat\u00e9gorie"},

		{"IMPORT_CATEGORY_SELECTION_TITLE", "S\u00e9lectionner la cat\u00e9gorie o\u00f9 placer les pr\u00e9r\u00e9glages"},
		{"SAVE_LOOKUP_DEFINITION_TITLE", "S\u00e9lectionnez un fichier pour enregistrer la D\u00e9finition de la table de correspondance"},

		// Versions de Colorisation
		{"COLORING_VERSIONS", "Colorisation Version 3:Colorisation Version 4:S\u00e9lecteur Lut"},
		
		// Menu
		{"MENU_PRESETS", "Pr\u00e9r\u00e9glages"},
		{"MENU_PROCESS", "Processus"},
		{"MENU_FILE", "Fichier"},
		{"MENU_HISTORY", "Historique"},
		{"MENU_APP", "DigitalLith"},
		{"MENU_HELP", "Aide"},
		{"MENU_FAVORITES", "Favoris"},
		{"MENU_HELP_HELP", "Aide ..."},
		{"MENU_HELP_TUTORIAL_LARGE", "Tutoriel DigitalLith (grand) ..."},
		{"MENU_HELP_TUTORIAL_SMALL", "Tutoriel DigitalLith (petit) ..."},
		{"MENU_HELP_GOTO_DLP", "Aller \u00e0 dlp.example ..."},
		{"MENU_HELP_CHECK_VERSION", "V\u00e9rifier la nouvelle version ..."},
		{"MENU_HELP_SHOW_ERRORS", "Afficher les Erreurs ..."},
		{"MENU_APP_ABOUT", "\u00c0 propos de Digital Lith"},
		{"MENU_APP_PREFERENCES", "Pr\u00e9f\u00e9rences ..."},
		{"MENU_APP_QUIT", "Quitter"},
		{"MENU_APP_EMERGENCY_QUIT", "Quitter en urgence"},
		{"MENU_PROCESS_TEST", "Tester"},
		{"MENU_PROCESS_TEST_NO_UPDATE", "Tester (Rapide)"},
		{"MENU_PROCESS_BATCH", "Lot ..."},
		{"MENU_PROCESS_STOP_BATCH", "Arr\u00eater le traitement par lots"},
		{"MENU_PROCESS_DEVELOP", "D\u00e9velopper ..."},
		{"MENU_PROCESS_SNATCH", "Saisir"},
		{"MENU_PROCESS_STEP_BACK", "Retourner \u00e0 l'\u00e9tape de processus"},
		{"MENU_PROCESS_STEP_FORWARD", "Avancer \u00e0 l'\u00e9tape de processus"},
		{"MENU_PROCESS_STEP_ALL_BACK", "Retourner \u00e0 toutes les \u00e9tapes de processus"},
		{"MENU_PROCESS_STEP_ALL_FORWARD", "Avancer \u00e0 toutes les \u00e9tapes de processus"},
		{"MENU_PROCESS_TAKE_CURRENT_STEP", "Prendre l'\u00e9tape de processus actuelle"},
		{"MENU_PROCESS_CONTINUE_DEVELOPMENT", "Continuer le d\u00e9veloppement"},
		{"MENU_PROCESS_TOGGLE_IN_IMAGE", "Afficher l'aper\u00e7u dans l'image"},
		{"MENU_PROCESS_TOGGLE_SHOW_LITHED_IMAGE", "Afficher l'aper\u00e7u lith\u00e9"},
		{"MENU_PROCESS_TOGGLE_SHOW_SAVED_CROPPED_IMAGE", "Afficher le dernier d\u00e9veloppement"},
		{"MENU_PROCESS_SHOW_FIRST_PREVIEW_SIZE", "Afficher la premi\u00e8re taille d'aper\u00e7u"},
		{"MENU_PROCESS_SHOW_SECOND_PREVIEW_SIZE", "Afficher la deuxi\u00e8me taille d'aper\u00e7u"},
		{"MENU_PROCESS_PREFERENCES", "Pr\u00e9f\u00e9rences ..."},
		{"MENU_PRESETS_ADD", "Ajouter un pr\u00e9r\u00e9glage ..."},
		{"MENU_PRESETS_IMPORT", "Importer des pr\u00e9r\u00e9glages ..."},
		{"MENU_PRESETS_EXCHANGE", "\u00c9change de pr\u00e9r\u00e9glages ..."},
		{"MENU_PRESETS_ADD_FAVORITE", "Ajouter aux favoris"},
		{"MENU_PRESETS_BULK_REMOVE", "Supprimer des pr\u00e9r\u00e9glages ..."},
		{"MENU_PRESETS_MANAGE_DEFAULTS", "G\u00e9rer les valeurs par d\u00e9faut personnelles ..."},
		{"MENU_EXCHANGE_EXCHANGE", "\u00c9change"},
		{"MENU_EXCHANGE_PRESET", "Pr\u00e9r\u00e9glages ..."},
		{"MENU_EXCHANGE_STREAKING", "Effet de tra\u00eenage ..."},
		{"MENU_EXCHANGE_STREAKING_OLD", "Effet de tra\u00eenage (ancien) ..."},
		{"MENU_EXCHANGE_PROCESS", "Processus ..."},
		{"MENU_EXCHANGE_RELOAD", "Recharger"},
		{"MENU_FILE_LOAD", "Ouvrir"},
		{"MENU_FILE_USE_GRAY_GRADIENT", "Utiliser le d\u00e9grad\u00e9 de gris"},
		{"MENU_FILE_TOGGLE_FULLSCREEN", "Activer/d\u00e9sactiver le mode plein \u00e9cran"},
		{"MENU_FILE_RECENT_IMAGES", "Images r\u00e9centes ..."},
		{"MENU_FILE_RECENT_IMAGES_WITH_SETTINGS", "Images r\u00e9centes avec r\u00e9glages ..."},
		{"MENU_FILE_CLEAR_RECENT_IMAGES", "Effacer"},
		{"MENU_HISTORY_NEXT", "Suivant"},
		{"MENU_HISTORY_PREVIOUS", "Pr\u00e9c\u00e9dent"},

		// DigitalLithXchange
		{"EXCHANGE_DIALOG_TITLE", "Importer des pr\u00e9r\u00e9glages depuis DigitalLithXchange"},
		{"EXCHANGE_PROCESS_DIALOG_TITLE", "Importer des modules de processus depuis DigitalLithXchange"},
		{"EXCHANGE_STREAKING_DIALOG_TITLE", "Importer des modules de tra\u00eenage depuis DigitalLithXchange"},
		{"EXCHANGE_DIALOG_NAME", "Nom"},
		{"EXCHANGE_DIALOG_AUTHOR", "Auteur"},
		{"EXCHANGE_DIALOG_SUMMARY", "R\u00e9sum\u00e9"},
		{"EXCHANGE_DIALOG_EMAIL", "Courriel"},
		{"EXCHANGE_DIALOG_DESCRIPTION", "Description"},
		{"EXCHANGE_RELOAD_TITLE", "Rechargement des Modules"},
		{"EXCHANGE_RELOAD_FAILED_DIR", "Le rechargement des modules a \u00e9chou\u00e9 lors de la lecture des extensions"},
		{"EXCHANGE_RELOAD_FAILED_MODULES", "Le rechargement a \u00e9chou\u00e9 pour les modules suivants : {1}"},
		{"EXCHANGE_RELOAD_FAILED_JARS", "Le rechargement a \u00e9chou\u00e9 pour les fichiers suivants : {1}"},
		{"EXCHANGE_RELOAD_FAILED", "Le rechargement a \u00e9chou\u00e9 pour les modules et fichiers suivants : {1}, {2}"},
		{"EXCHANGE_IMPORT_OK", "Importation depuis DigitalLithXchange termin\u00e9e."},
		{"EXCHANGE_IMPORT_SOME_FAILED", "L'importation depuis DigitalLithXchange a \u00e9chou\u00e9 pour les \u00e9l\u00e9ments suivants : {1}"},
		{"EXCHANGE_IMPORT_ALL_FAILED", "L'importation depuis DigitalLithXchange a \u00e9chou\u00e9 pour tous les \u00e9l\u00e9ments."},
		{"EXCHANGE_IMPORT_LIST_FAILED", "\u00c9chec de la lecture de la liste des pr\u00e9r\u00e9glages depuis DigitalLithXchange."},
		{"EXCHANGE_PROCESS_LIST_FAILED", "\u00c9chec de la lecture de la liste des modules de processus depuis DigitalLithXchange."},
		{"EXCHANGE_STREAKING_LIST_FAILED", "\u00c9chec de la lecture de la liste des modules de tra\u00eenage depuis DigitalLithXchange."},
		{"EXCHANGE_PRESETS_MESSAGE", "Veuillez s\u00e9lectionner les pr\u00e9r\u00e9glages que vous souhaitez importer. "
			       		    + "Si vous s\u00e9lectionnez une cat\u00e9gorie, tous les pr\u00e9r\u00e9glages de cette cat\u00e9gorie seront import\u00e9s. "
			       		    + "Un clic droit sur un pr\u00e9r\u00e9glage ouvre une page de navigateur pour afficher la documentation et les exemples d'images pour ce pr\u00e9r\u00e9glage. "
			       		    + "Apr\u00e8s avoir termin\u00e9 la s\u00e9lection, cliquez sur le bouton Importer pour importer les pr\u00e9r\u00e9glages s\u00e9lectionn\u00e9s."},
		
		// Pr\u00e9f\u00e9rences
		{"PREF_TAB_COMPUTE", "Calcul"},
		{"PREF_TAB_DIRECTORIES", "R\u00e9pertoires"},
		{"PREF_TAB_OUTPUT", "Sortie"},
		{"PREF_TAB_PREVIEWS", "Aper\u00e7us"},
		{"PREF_TAB_UI", "Interface Utilisateur"},
		{"PREF_DIALOG_TITLE", "Pr\u00e9f\u00e9rences de Digital Lith"},
		{"PREF_HISTORY_SIZE", "Taille de l'historique"},
		{"PREF_MAX_RECENT_IMAGES_SIZE", "Taille des images r\u00e9centes"},
		{"PREF_PARALLEL_LEVEL", "(Test) Niveau parall\u00e8le"},
		{"PREF_PATTERN_DIR", "R\u00e9pertoire de Motifs"},
		{"PREF_SHOW_EXCHANGE_PREVIEWS", "Afficher les aper\u00e7us d'\u00e9change"},
		{"PREF_LANGUAGE", "Langue"},
		{"PREF_LANGUAGES_ID", "en:de:es:fr:default"},
		{"PREF_LANGUAGES", "Anglais:Allemand:Espagnol:Fran\u00e7ais:Par d\u00e9faut du syst\u00e8me"},
		{"PREF_CHOOSE_DIR_BUTTON", "R\u00e9pertoire de Motifs"},
		{"PREF_EXTENSION_DIR_BUTTON", "R\u00e9pertoire d'Extensions"},
		{"PREF_SESSION_DIR_BUTTON", "R\u00e9pertoire de Session/Pr\u00e9r\u00e9glages"},
		{"PREF_LOOKUP_DIR_BUTTON", "R\u00e9pertoire LUT"},
		{"PREF_CHOOSE_PATTERN_DIR_TITLE", "Veuillez s\u00e9lectionner le r\u00e9pertoire de motifs"},
		{"PREF_CHOOSE_EXTENSION_DIR_TITLE", "Veuillez s\u00e9lectionner le r\u00e9pertoire d'extensions"},
		{"PREF_CHOOSE_SESSION_DIR_TITLE", "Veuillez s\u00e9lectionner le r\u00e9pertoire de session et de pr\u00e9r\u00e9glages"},
		{"PREF_CHOOSE_LOOKUP_DIR_TITLE", "Veuillez s\u00e9lectionner le r\u00e9pertoire LUT"},
		{"PREF_HIDE_DLP_FILES", "Masquer les fichiers d'aide DigitalLith"},
		{"PREF_SHOW_TOOL_TIPS", "Afficher les info-bulles sur les \u00e9l\u00e9ments de l'interface utilisateur"},
		{"PREF_SHOW_UNITS", "Afficher les unit\u00e9s pour les noms de param\u00e8tres"},
		{"PREF_SHOW_DESCRIPTIONS", "Afficher les descriptions des pr\u00e9r\u00e9glages"},
		{"PREF_AUTO_CHECK", "V\u00e9rifier automatiquement la nouvelle version"},
		{"PREF_FINISH_ACTION", "Action apr\u00e8s le calcul"},
		{"PREF_FINISH_ACTIONS", "Afficher la bo\u00eete de dialogue et jouer le son:Jouer le son seulement:Afficher la bo\u00eete de dialogue seulement:Ne rien faire"},
		{"PREF_PREVIEW_IMAGE_SIZE", "Tailles des images d'aper\u00e7u"},
		{"PREF_ENABLE_NO_UPDATE_SWITCH", "Utiliser le test sans mise \u00e0 jour sur le deuxi\u00e8me aper\u00e7u"},
		{"COLOR_BALANCE_SIZE", "Taille de la balance des couleurs"},
		{"PREF_ERROR_MESSAGE", "Nombre incorrect dans le champ : {1}"},
		{"PREF_AUTO_RUN_ON_PRESET_SELECTION", "Ex\u00e9cuter automatiquement lors de la s\u00e9lection du pr\u00e9r\u00e9glage"},
		{"PREF_AUTO_RUN_ON_INPUT", "Ex\u00e9cuter automatiquement lors de la saisie de param\u00e8tres"},
		{"PREF_AUTO_RUN_ON_CROP", "Ex\u00e9cuter automatiquement lors de la s\u00e9lection du recadrage"},
		{"PREF_LOG_LEVEL", "Informations \u00e0 enregistrer dans le fichier journal"},
		{"PREF_LOG_LEVEL_LABELS", "Erreur:Erreur et Avertissement:Erreur, Avertissement et Info:Tout"},
		{"PREF_LOG_LEVEL_LABELS_BETA", "Erreur:Erreur et Avertissement:Erreur, Avertissement et Info:Tout:Tr\u00e8s d\u00e9taill\u00e9 (beta)"},
		{"PREF_JPG_COMPRESSION", "Qualit\u00e9 JPEG"}, 
		{"PREF_DEFAULT_JPG_OUTPUT", "Sortie en JPEG, Qualit\u00e9"}, 
		{"PREF_SHOW_PATTERN", "Afficher le s\u00e9lecteur de motif"}, 
		{"PREF_SHOW_PEPPER", "Afficher la poivri\u00e8re"}, 
		{"PREF_SHOW_STREAKING", "Afficher l'effet de tra\u00eenage"}, 
		{"PREF_PARAM_SHOW_HEADERS", "Afficher les en-t\u00eates dans le panneau de param\u00e8tres"},
		{"PREF_USE_PROCESS_MODULES", "Afficher le s\u00e9lecteur de processus"}, 
		{"PREF_SNATCH_ON_STOP_BATCH", "Saisir \u00e0 l'arr\u00eat du lot"}, 
		{"PREF_USE_WIDE_COLOR_SELECTOR", "Utiliser un s\u00e9lecteur de couleur large"}, 
		{"PREF_ENRICH_FILE_NAME", "Ajouter la taille, la bordure et l'horodatage aux noms de fichiers"},
		{"PREF_USE_SYSTEM_FILE_DIALOG", "Utiliser la bo\u00eete de dialogue de fichier du syst\u00e8me"},
		{"PREF_SYSTEM_FILE_DIALOG_CREATE_UNIQUE", "Cr\u00e9er un nom unique par d\u00e9faut pour la bo\u00eete de dialogue de fichier du syst\u00e8me"},
		{"PREF_USE_HIGH_QUALITY_SCALE", "Mise \u00e0 l'\u00e9chelle de haute qualit\u00e9"}, 
		{"PREF_SORT_IGNORE_CASE", "Ignorer la casse dans la liste des pr\u00e9r\u00e9glages"}, 
		{"PREF_USE_NATIVE_RETINA", "Utiliser Retina natif"}, 
		{"PREF_USE_SOLO_MODE", "Utiliser le mode Solo dans le panneau de param\u00e8tres"},
		{"PREF_USE_TIME_TRAVEL", "Utiliser le voyage dans le temps"},
		{"PREF_TIME_TRAVEL_STEPS", "Nombre d'\u00e9tapes pour revenir en arri\u00e8re"},
		{"PREF_TIME_TRAVEL_AUTO", "Prendre l'\u00e9tape automatiquement"}, 
		{"PREF_EMBED_THUMBNAIL", "Int\u00e9grer la vignette dans les m\u00e9tadonn\u00e9es"},
		{"PREF_AUTO_USE_UNIQUE_FILENAMES", "Choisir automatiquement un nom de fichier unique"},
		{"PREF_ALLOW_EXTENSION_MODULE_OVERRIDE", "Autoriser la substitution de modules d'extension"},
		{"PREF_WIDTH", "Largeur"},
		{"PREF_HEIGHT", "Hauteur"},
		{"PREF_FIRST_PREVIEW_SIZE", "Premi\u00e8re taille d'aper\u00e7u"},
		{"PREF_SECOND_PREVIEW_SIZE", "Deuxi\u00e8me taille d'aper\u00e7u"},
		{"PREF_SHOW_IMAGE_PREVIEW_ON_LOAD", "Chargement de l'image : afficher l'aper\u00e7u"}, 
		{"PREF_SHOW_THUMB_ONLY_ON_LOAD", "Chargement de l'image : afficher la vignette seulement"},
		{"PREF_USE_DARK_THEME", "Utiliser le th\u00e8me sombre"}, 
		{"PREF_ONLY_NEWEST_STREAKING", "Ne charger que les modules de tra\u00eenage les plus r\u00e9cents pr\u00eats \u00e0 l'emploi"},
		{"PREF_AUTO_MIGRATE", "Migrer automatiquement les modules de tra\u00eenage manquants"},
		{"PREF_PREVIEW_SCALE_FACTOR", "Facteur d'\u00e9chelle"},
		{"PREF_REUSE_PROCESS_MEMORY", "R\u00e9utiliser la M\u00e9moire de Processus par Lots si la taille est identique"},
		{"PREF_MAC_USE_SYSTEM_MENU_BAR", "Utiliser la barre de menus du syst\u00e8me (sp\u00e9cifique \u00e0 MacOS)"},
		{"PREF_STORE_TEST_DEV_IN_RECENT_IMAGES", "Stocker les d\u00e9veloppements de test dans les images r\u00e9centes"},
		{"PREF_PRESET_AUTO_INCLUDE_LOOKUP", "Inclure la table de correspondance automatiquement lors de la cr\u00e9ation du pr\u00e9r\u00e9glage"},
		{"PREF_SHOW_HISTOGRAM", "Afficher l'Histogramme"},
		{"PREF_CLIP_HISTOGRAM", "\u00c9cr\u00eater l'Histogramme"},
		{"PREF_SHOW_HEADER_PANEL", "Afficher le panneau d'en-t\u00eate"},
		{"PREF_IMAGE_BACKGROUND_TONE", "Tonalit\u00e9 d'arri\u00e8re-plan de l'image"},
		{"PREF_IDENTIFY_COMPLEX_BORDER", "Identifier les Bordures Complexes"},

		// Changer le r\u00e9pertoire de session
		{"CHANGE_SESSION_DIR_WARNING", "Si vous changez le r\u00e9pertoire de session/pr\u00e9r\u00e9glages, vous \u00e9craserez le contenu existant."},
		{"CHANGE_SESSION_DIR_TITLE", "Changer le R\u00e9pertoire de Session/Pr\u00e9r\u00e9glages"},
		{"OVERWRITE", "\u00c9craser"},
		
		// \u00c0 propos
		{"ABOUT_DIALOG_TITLE", "\u00c0 propos de Digital Lith"},
		{"ABOUT_DIALOG_MESSAGE1", "Digital Lith"},
		{"ABOUT_DIALOG_VERSION", "Version {1}"},
		{"ABOUT_DIALOG_COPYRIGHT", "Copyright (c) par J. Exemple, Tous droits r\u00e9serv\u00e9s"},
		{"ABOUT_DIALOG_DLP_MESSAGE", "Aide du programme et nouvelles versions : http://dlp.example"},
		{"ABOUT_THANKS_MESSAGE", "Merci aux cr\u00e9ateurs de FlatLaf, une biblioth\u00e8que d'apparence moderne et plate (voir https://www.formdev.com/flatlaf).\n"
				+ "Merci \u00e9galement \u00e0 Ken Perlin pour ses algorithmes de g\u00e9n\u00e9ration de bruit.\n"
				+ "L'effet de tra\u00eenage nuageux utilise du bruit 2D g\u00e9n\u00e9r\u00e9 via un bruit Perlin am\u00e9lior\u00e9\n"
				+ "(voir https://mrl.cs.nyu.edu/~perlin/doc/oscar.html et https://mrl.cs.nyu.edu/~perlin/noise)"}, 
		
		{"HELP_DIALOG_TITLE", "Aide de Digital Lith"},
		{"HELP_DIALOG_NO_HELP", "Aucune aide disponible"},
		{"HELP_DIALOG_VERSION_TITLE", "Version de Digital Lith"},
		{"HELP_DIALOG_VERSION_ERROR", "Impossible de v\u00e9rifier la nouvelle version"},
		{"HELP_DIALOG_VERSION_OK", "Vous \u00eates \u00e0 jour"},
		{"HELP_DIALOG_VERSION_NEW", "Nouvelle version disponible sur {1}"}, 
		{"HELP_DIALOG_ERRORS_TITLE", "Derni\u00e8res Erreurs Enregistr\u00e9es"}, 
										    
		// Importer pr\u00e9r\u00e9glages
		{"IMPORT_EXISTING_TITLE", "Importer des Pr\u00e9r\u00e9glages"},
		{"IMPORT_EXISTING_MESSAGE", "Vous \u00eates sur le point d'importer des pr\u00e9r\u00e9glages qui existent d\u00e9j\u00e0 dans votre liste. Voulez-vous les remplacer ?"},
		{"IMPORT_EXISTING_REPLACE", "Remplacer par le nouveau"},
		
		// Dialogue d'effet de tra\u00eenage
		{"STREAKING_DIALOG_TITLE", "Gestionnaire de Type de Tra\u00eenage"},
		{"STREAKING_DIALOG_TYPE_LABEL", "Type de Tra\u00eenage"},
		{"STREAKING_DIALOG_ENABLED_LABEL", "Activ\u00e9"},
		{"STREAKING_DIALOG_RESET_LABEL", "R\u00e9initialiser les Valeurs par D\u00e9faut Stock\u00e9es"},
		{"STREAKING_DIALOG_HAS_DEFAULTS_LABEL", "Valeurs par D\u00e9faut Stock\u00e9es"},
		{"STREAKING_DIALOG_ENABLE_LABEL", "Activer"},
		{"STREAKING_DIALOG_DISABLE_LABEL", "D\u00e9sactiver"},
		{"STREAKING_DIALOG_COLLAPSE_ALL_LABEL", "Tout R\u00e9duire"},
		{"STREAKING_DIALOG_OPEN_ALL_LABEL", "Tout Ouvrir"},
		{"STREAKING_DIALOG_ENABLE_ALL_LABEL", "Tout Activer"},
		{"STREAKING_DIALOG_DISABLE_ALL_LABEL", "Tout D\u00e9sactiver"},
		{"COLLAPSED_COLLAPSE_LABEL", "R\u00e9duire"},
		{"COLLAPSED_OPEN_LABEL", "Ouvrir"},
		{"GET_LAST_DEV_PARAMS_LABEL", "Utiliser les derniers param\u00e8tres"},

		// Dialogue de gestion des pr\u00e9r\u00e9glages
		{"MENU_PRESETS_MANAGE", "G\u00e9rer les Pr\u00e9r\u00e9glages ..."},
		{"MANAGE_PRESETS_TITLE", "G\u00e9rer les Pr\u00e9r\u00e9glages"},
		{"ADD_NEW_PRESET_CATEGORY", "Nouvelle Cat\u00e9gorie ..."},
		{"NEW_CATEGORY_MESSAGE", "Veuillez entrer le nom de la nouvelle cat\u00e9gorie"},
		{"NEW_CATEGORY_TITLE", "Nouvelle Cat\u00e9gorie de Pr\u00e9r\u00e9glages"},
		{"NEED_SELECTED_ROW_MESSAGE", "Vous devez d'abord s\u00e9lectionner une ligne"},
		{"NEED_SELECTED_ROW_TITLE", "Avertissement"},
		
		// Titres des colonnes du tableau des pr\u00e9r\u00e9glages
		{"PRESET_NAME_LABEL", "Pr\u00e9r\u00e9glage"},
		{"IS_FAVORITE_LABEL", "Favori"},
		{"IS_REMOVED_LABEL", "Supprim\u00e9"},
		{"CATEGORY_LABEL", "Cat\u00e9gorie"},
		{"DEVELOPMENT_TIME_LABEL", "Temps de D\u00e9veloppement"},

		// D\u00e9finitions de colorisation et de LUT
		{"COLOR_DIALOG_TITLE", "D\u00e9finir la D\u00e9finition de la Colorisation"},
		{"LUT_DIALOG_TITLE", "D\u00e9finir la D\u00e9finition de la Table de Correspondance"},
		{"FAVORITE_COLORS_LABEL", "Couleurs Favorites"},
		{"LUT_HUE_GRADIENT_LABEL", "D\u00e9grad\u00e9 de Teinte"},
		{"LUT_SAT_GRADIENT_LABEL", "D\u00e9grad\u00e9 de Saturation"},
		{"LUT_VARIANCE_LABEL", "Variance de Teinte/Saturation"},
		
		// Param\u00e8tres des motifs
		{"PATTERN_TYPE_LABEL", "Type de motif"},
		{"PATTERN_NAME_LABEL", "Nom du motif"},
		{"PATTERN_STRENGTH_LABEL", "Force du motif"},
		{"PATTERN_STRENGTH_LABEL_UNITS", "Force du motif (>=0)"},
		{"PATTERN_ADDITIONAL_DENSITY_LABEL", "Densit\u00e9 additionnelle"},
		{"PATTERN_ADDITIONAL_DENSITY_LABEL_UNITS", "Densit\u00e9 additionnelle (>=0)"},
		{"PEPPER_LABEL", "Poivri\u00e8re"},
		{"PEPPER_LABEL_UNITS", "Poivri\u00e8re (%)"},
		{"PATTERN_AUTO_CONTRAST_LABEL", "Contraste automatique du motif"},
		{"PATTERN_INVERT_LABEL", "Inverser le motif"},
		{"PATTERN_TRANSFORM_LABEL", "Transformer le motif"},
		{"PATTERN_MODE_LABEL", "Mode de Motif"},
		{"PATTERN_TRANSFORM_NAMES", "Aucun:Rotation 180:Miroir Horizontal:Miroir Vertical"},
		{"PATTERN_MODE_NAMES", "Classique:Nouveau:Nouvelles Lumi\u00e8res:Nouvelles Ombres"},
		{"PATTERN_TRANSFORM_SHORTCUTS", "N:R:H:V"},
		{"PATTERN_APPLY_ON_BORDER_LABEL", "Appliquer sur la bordure"},
		{"PATTERN_GLOBAL_STRENGTH", "Intensit\u00e9"},
		{"UNEVEN_DEV_ENABLED", "Activ\u00e9"},
		{"PATTERN_GLOBAL_STRENGTH_UNITS", "Intensit\u00e9 (%)"},
		
		// Menus contextuels pour les pr\u00e9r\u00e9glages et cat\u00e9gories
		{"PRESETS_POPUP", "Veuillez s\u00e9lectionner ..."},
		{"RENAME_ITEM", "Renommer le pr\u00e9r\u00e9glage ..."},
		{"REDEFINE_ITEM", "Red\u00e9finir le pr\u00e9r\u00e9glage aux param\u00e8tres actuels"},
		{"REMOVE_ITEM", "Supprimer le pr\u00e9r\u00e9glage"},
		{"EXPORT_ITEM", "Exporter le pr\u00e9r\u00e9glage"},
		{"CATEGORY_POPUP", "Cat\u00e9gorie"},
		{"EXTRACT_LUT", "Extraire la Table de Correspondance"},
		{"COLLAPSE_ALL_CATEGORIES", "Tout R\u00e9duire"},
		{"OPEN_ALL_CATEGORIES", "Tout Ouvrir"},
		{"RENAME_CATEGORY", "Renommer ..."},
		{"REMOVE_CATEGORY", "Supprimer la Cat\u00e9gorie"},

		// Messages et erreurs
		{"PROCESSING_DONE", "Termin\u00e9."},
		{"PROCESSING_ERROR", "Erreur lors du traitement de l'image due \u00e0 des modules d'extension incompatibles"},
		{"PROCESSING_ERROR_FILE", "Erreur lors de l'\u00e9criture du fichier image"},
		{"YES", "Oui"},
		{"NO", "Non"},
		{"ABORT", "Abandonner"}, 
		{"NO_BROWSER", "Impossible d'ouvrir un navigateur. Veuillez visiter le lien suivant avec votre navigateur : {1}"},
		{"USE_UNIQUE_NAME", "Utiliser un nom unique"},
		{"LOAD_FILE_MESSAGE", "Veuillez s\u00e9lectionner le fichier image JPEG \u00e0 lithographier"},
		{"SAVE_FILE_MESSAGE", "Veuillez fournir le nom de fichier PNG pour l'image trait\u00e9e"},
		{"IMPORT_PRESET_FROM_IMAGE_MESSAGE", "Veuillez s\u00e9lectionner l'image \u00e0 partir de laquelle vous souhaitez importer le pr\u00e9r\u00e9glage"},
		{"SAVE_LUT_FILE_MESSAGE", "Veuillez fournir le nom de fichier PNG pour la Table de Correspondance"},
		{"FILE_EXISTS_WARNING", "Le fichier {1} existe d\u00e9j\u00e0. Voulez-vous l'\u00e9craser ?"},
		{"FILE_EXISTS_TITLE", "Le Fichier Existe"},
		{"ADD_PRESET_MESSAGE", "Ajouter un nouveau pr\u00e9r\u00e9glage"},
		{"UPDATE_PRESET_MESSAGE", "Mettre \u00e0 jour un pr\u00e9r\u00e9glage"},
		{"IMPORT_PRESETS_MESSAGE", "Veuillez s\u00e9lectionner le fichier de pr\u00e9r\u00e9glages \u00e0 importer"},
		{"IMPORT_PRESETS_CATEGORY_MESSAGE", "Veuillez s\u00e9lectionner une cat\u00e9gorie pour les pr\u00e9r\u00e9glages"},
		{"EXPORT_PRESET_MESSAGE", "Veuillez s\u00e9lectionner le fichier pour exporter le pr\u00e9r\u00e9glage s\u00e9lectionn\u00e9"},
		{"EXPORT_LUT_MESSAGE", "Veuillez s\u00e9lectionner le fichier pour exporter la table de correspondance extraite"},
		{"RENAME_PRESET_MESSAGE", "Veuillez fournir le nouveau nom pour le pr\u00e9r\u00e9glage :"},
		{"DELETE_PRESET_CONFIRMATION", "Voulez-vous vraiment supprimer le pr\u00e9r\u00e9glage '{1}' ?"},
		{"DELETE_PRESET_TITLE", "Supprimer le Pr\u00e9r\u00e9glage"},
		{"DELETE_PRESETS_CONFIRMATION", "Voulez-vous vraiment supprimer les pr\u00e9r\u00e9glages {1} ?"},
		{"DELETE_PRESETS_TITLE", "Supprimer les Pr\u00e9r\u00e9glages"},
		{"DELETE_CATEGORY_CONFIRMATION", "Voulez-vous vraiment supprimer la cat\u00e9gorie {1} et tous les pr\u00e9r\u00e9glages ?"},
		{"DELETE_CATEGORY_TITLE", "Supprimer la Cat\u00e9gorie de Pr\u00e9r\u00e9glages"},
		{"FINISHED_BATCH_MESSAGE", "Traitement par lots termin\u00e9."},
		{"BATCH_QUEUE", "Images en attente : {1}"},
		{"BATCH_PROGRESS_WRITE", "\u00c9criture"},
		{"IMAGE_FILTER_DESC", "Fichiers image"},
		{"NO_FILE_LOADED", "Aucun fichier n'est charg\u00e9"},
		{"WAIT_DEMO_LOAD_MESSAGE", "Chargement des images de d\u00e9monstration des pr\u00e9r\u00e9glages."},
		{"ILLEGAL_VALUE_ERROR", "Valeur non valide pour {1}."},
		{"NO_IMAGE_LOADED_ERROR", "Aucune image charg\u00e9e \u00e0 traiter."},
		{"READING_FILE_ERROR", "\u00c9chec de la lecture du fichier {1}."},
		{"WRITING_FILE_ERROR", "\u00c9chec de l'\u00e9criture du fichier {1}."},
		{"CANNOT_WRITE_16_BIT_JPG_ERROR", "Impossible d'\u00e9crire une image en niveaux de gris 16 bits en tant que fichier JPEG. Veuillez s\u00e9lectionner un fichier PNG ou d\u00e9s\u00e9lectionner 'Noir et Blanc Seulement'."},
		{"WROTE_WITHOUT_METADATA_WARNING", "Avertissement, le fichier {1} a \u00e9t\u00e9 \u00e9crit sans m\u00e9tadonn\u00e9es."},
		{"ERROR_DURING_BATCH", "Erreur lors du traitement par lots du fichier {1}."},
		{"BATCH_OUT_OF_MEMORY_ERROR", "M\u00e9moire insuffisante lors du traitement par lots du fichier {1}."},
		{"OUT_OF_MEMORY_ERROR", "M\u00e9moire insuffisante pendant le traitement."},
		{"NO_PRESET_FOUND_ERROR", "Aucun pr\u00e9r\u00e9glage trouv\u00e9 dans le fichier s\u00e9lectionn\u00e9."},
		{"NO_LUT_EMBEDDED_ERROR", "Aucune Table de Correspondance int\u00e9gr\u00e9e dans le pr\u00e9r\u00e9glage s\u00e9lectionn\u00e9"},
		{"CATEGORY_EMPTY_TITLE", "Cat\u00e9gorie Vide"},
		{"CATEGORY_EMPTY_ERROR", "Le nom de la cat\u00e9gorie ne peut pas \u00eatre vide"},
		{"CATEGORY_EXISTS_TITLE", "La Cat\u00e9gorie Existe"},
		{"CATEGORY_EXISTS_ERROR", "La cat\u00e9gorie ne peut pas \u00eatre renomm\u00e9e en une cat\u00e9gorie existante"},
		{"UPDATE_CATEGORIES_ERROR", "\u00c9chec de la mise \u00e0 jour de la cat\u00e9gorie des pr\u00e9r\u00e9glages suivants car un pr\u00e9r\u00e9glage portant le m\u00eame nom existe d\u00e9j\u00e0 dans la cat\u00e9gorie mise \u00e0 jour : {1}"},
		{"INVALID_PROCESS_PARAMS", "Les param\u00e8tres de processus suivants ne sont pas valides : {1}"},
		{"INVALID_STREAKING_PARAMS", "Les param\u00e8tres suivants pour le module de tra\u00eenage {1} ne sont pas valides : {2}"},
		{"INVALID_COLORING_PARAMS", "Les param\u00e8tres de colorisation suivants ne sont pas valides : {1}"},
		
		// Info-bulles
		{"DEVELOPMENT_TIME_TIP", "<html><p width=300>Le **Temps de D\u00e9veloppement** est le nombre d'it\u00e9rations n\u00e9cessaires au processus pour se terminer. "
				+ "Un nombre positif indique le nombre absolu d'it\u00e9rations. "
				+ "S'il est r\u00e9gl\u00e9 \u00e0 z\u00e9ro, le processus s'ex\u00e9cute jusqu'\u00e0 ce que le premier pixel compl\u00e8tement noir apparaisse \u00e0 l'\u00e9tape suivante. "
				+ "Un -1 ex\u00e9cutera une \u00e9tape de plus et s'arr\u00eatera s'il y a au moins un pixel compl\u00e8tement noir, -2 ex\u00e9cutera une \u00e9tape de plus, etc.</p></html>"}, 
		{"BLACK_AND_WHITE_ONLY_TIP", "S\u00e9lectionnez ceci pour ne pas utiliser la colorisation."}, 
		{"KEEP_COLOR_TIP", "<html>S\u00e9lectionnez ceci pour **garder la couleur** s\u00e9lectionn\u00e9e lors du choix d'un pr\u00e9r\u00e9glage, afin que le pr\u00e9r\u00e9glage n'\u00e9crase pas la couleur s\u00e9lectionn\u00e9e.</html>"}, 
		{"LOOKUP_TABLE_TIP", "<html>Le nom du fichier contenant la **table de correspondance** (lookup table).</html>"}, 
		{"LOOKUP_GRADIENT_TIP", "<html>Le d\u00e9grad\u00e9 pour les donn\u00e9es de la **table de correspondance**.</html>"}, 
		{"PATTERN_NAME_TIP", "<html><p width=300>Le **nom du motif**, consultez l'aide pour l'utilisation des motifs.</p></html>"}, 
		{"PATTERN_TYPE_TIP", "<html><p width=300>Le **type de motif**, consultez l'aide pour l'utilisation des motifs.</p></html>"}, 
		{"PATTERN_STRENGTH_TIP", "<html><p width=300>Un **motif** est appliqu\u00e9 \u00e0 l'image de la m\u00eame mani\u00e8re que le param\u00e8tre de grain. Un motif ajoute une structure de grain un peu plus contr\u00f4l\u00e9e. "
				+ "Vous devrez peut-\u00eatre ajuster la valeur du grain une fois qu'un motif est activ\u00e9.</p></html>"}, 
		{"PATTERN_ADDITIONAL_DENSITY_TIP", "<html><p width=300>Ceci ajoute une **densit\u00e9 constante suppl\u00e9mentaire** au motif. "
				+ "Si vous r\u00e9duisez la force du motif, mais souhaitez conserver la densit\u00e9, vous pouvez augmenter ce param\u00e8tre de la m\u00eame quantit\u00e9.</p></html>"}, 
		{"PATTERN_INVERT_TIP", "<html><p width=300>Cochez ceci pour **inverser le fichier de motif**. Cela permet plus de variations.</p></html>"}, 
		{"PATTERN_AUTO_CONTRAST_TIP", "<html><p width=300>Ajuste le **contraste du fichier de motif** afin que diff\u00e9rents fichiers de motif puissent \u00eatre \u00e9chang\u00e9s sans ajuster les param\u00e8tres de d\u00e9veloppement</p></html>"}, 
		{"PATTERN_TRANSFORM_TIP", "<html><p width=300>**Transformations** pour le fichier de motif afin de permettre plus de variations.</p></html>"}, 
		{"PATTERN_MODE_TIP", "<html><p width=300>Indique comment le motif est appliqu\u00e9. **Classique** est la mani\u00e8re habituelle, **Nouveau** est la nouvelle m\u00e9thode, "
				+ "et **Nouvelles Lumi\u00e8res** intensifie le motif dans les zones claires (hautes lumi\u00e8res).</p></html>"}, 
		{"PATTERN_APPLY_ON_BORDER_TIP", "<html><p width=300>Indique si le motif doit \u00e9galement \u00eatre appliqu\u00e9 \u00e0 la **bordure de l'image**.</p></html>"}, 
		{"PEPPER_TIP", "<html><p width=300>Ajoute la **poivri\u00e8re** (pepper fog). Valeur entre 0 et 1.</p></html>"}, 
		{"PATTERN_GLOBAL_STRENGTH_TIP", "<html><p width=300>Utilis\u00e9 pour ajuster la **force du d\u00e9veloppement irr\u00e9gulier** pour tous les effets. "
				+ "Valeur >=0 avec une valeur inf\u00e9rieure \u00e0 100 pour un effet plus faible et des valeurs sup\u00e9rieures \u00e0 100 pour un effet plus fort.</p></html>"}, 
		{"UNEVEN_DEV_ENABLED_TIP", "<html><p width=300>Utilis\u00e9 pour **activer ou d\u00e9sactiver** le d\u00e9veloppement irr\u00e9gulier</p></html>"}, 
		{"IMAGE_BORDER_TIP", "<html><p width=300>Ajoute une **bordure d'image** autour de l'image avant de la d\u00e9velopper. "
				+ "La bordure fait partie du d\u00e9veloppement et prend donc la couleur des tons les plus clairs de l'image. "
				+ "La taille de la bordure est donn\u00e9e en pourcentage du bord le plus long de l'image.</p></html>"}, 
		{"IMAGE_BORDER_TONE_TIP", "<html><p width=300>D\u00e9finit la **luminosit\u00e9** en pourcentage de la bordure de l'image. "
				+ "100 signifie blanc pur, 0 signifie noir profond.</p></html>"}, 
		{"EXPOSE_BORDER_TIP", "<html><p width=300>D\u00e9cide si la bordure de l'image sera **expos\u00e9e** ou non.</p></html>"}, 
		{"IDENTIFY_BORDER_TIP", "<html><p width=300>Identifie les **bordures simples** sur l'image originale et pas seulement la bordure ajout\u00e9e dans DigitalLith."
								   + "</p><html>"}, 
		{"BORDER_ON_LONG_EDGE_TIP", "<html><p width=300>D\u00e9cide si la bordure de l'image sera calcul\u00e9e \u00e0 partir du **bord long ou court**.</p></html>"}, 
		{"IMAGE_BORDER_PERCENTAGE_TIP", "<html><p width=300>Indique que la bordure de l'image est donn\u00e9e en **pourcentage**.</p></html>"}, 
		{"IMAGE_BLUR_TIP", "<html><p width=300>Ceci applique un **flou d'image** au r\u00e9sultat qui pourrait \u00eatre utilis\u00e9 pour adoucir un grain trop rugueux.</p></html>"}, 
		{"SHOW_IMAGE_BLUR_TIP", "<html><p width=300>Affiche le **flou d'image** appliqu\u00e9 dans le r\u00e9sultat. Peut \u00eatre utilis\u00e9 pour \u00e9valuer l'adoucissement du grain.</p></html>"}, 
		{"SHOW_IMAGE_BLUR_WHILE_DEV_RUNNING_TIP", "<html><p width=300>Affiche le flou d'image appliqu\u00e9 **aussi pendant l'ex\u00e9cution du test de d\u00e9veloppement**.</p></html>"}, 
		{"SCALE_IMAGE_TIP", "<html><p width=300>Met l'image \u00e0 l'\u00e9chelle avant de la d\u00e9velopper. "
				+ "De cette fa\u00e7on, vous pouvez cr\u00e9er des images de taille diff\u00e9rente \u00e0 partir de la m\u00eame image source. "
				+ "La valeur sp\u00e9cifie la longueur du bord le plus long de l'image mise \u00e0 l'\u00e9chelle. "
				+ "Gardez \u00e0 l'esprit que la bordure est ajout\u00e9e apr\u00e8s la mise \u00e0 l'\u00e9chelle de l'image.</p></html>"}, 
		{"IGNORE_TRANSPARENCY_TIP", "<html><p width=300>Ignore la **transparence de l'image source** et traite les r\u00e9gions transparentes comme du blanc papier.</p></html>"}, 
		{"PRESERVE_TRANSPARENCY_TIP", "<html><p width=300>**Pr\u00e9serve la transparence** de l'image source et d\u00e9rive les zones transparentes de l'image source.</p></html>"}, 
		{"DEVELOP_TRANSPARENCY_TIP", "<html><p width=300>G\u00e8re la transparence de l'image source en **d\u00e9veloppant la couche transparente**.</p></html>"}, 
		{"EXPOSE_TRANSPARENCY_TIP", "<html><p width=300>Ex\u00e9cute une **\u00e9tape d'exposition compl\u00e8te** sur la couche de transparence.</p></html>"}, 
		{"LUT_CREATOR_POINT_SELECTOR_TIP", "<html><p width=400>Ici, vous pouvez placer, d\u00e9placer ou supprimer des **points LUT** (Table de Correspondance). Voici vos options :</p>" +
				"<ul width=400>" +
				"<li><b>Cliquez sur un point existant</b> " +
				" <ul><li>Pas de modificateur - s\u00e9lectionne le point et met \u00e0 jour les outils de couleur avec la couleur du point</li>" +
				"      <li>ctrl - supprime le point</li>" +
				"      <li>shift - d\u00e9s\u00e9lectionne le point s'il est s\u00e9lectionn\u00e9</li>" +
				"      <li>ctrl+shift - met \u00e0 jour l'outil de couleur avec la couleur du point sans s\u00e9lectionner le point</li> " +
				" </ul></li> " +
				" <li><b>Cliquez sur un patch</b> " +
				" <ul><li>Pas de modificateur - cr\u00e9e un nouveau point avec la couleur des outils de couleur, le point est s\u00e9lectionn\u00e9</li>" +
				"      <li>shift - cr\u00e9e un nouveau point avec la couleur des outils de couleur, le point n'est pas s\u00e9lectionn\u00e9</li>" +
				"      <li>ctrl - cr\u00e9e un nouveau point en utilisant la teinte des outils de couleur, la saturation et la luminosit\u00e9 sont ajust\u00e9es en fonction de la valeur de gris du point, le point est s\u00e9lectionn\u00e9</li>" +
				"      <li>ctrl+shift - cr\u00e9e un nouveau point en utilisant la teinte des outils de couleur, la saturation et la luminosit\u00e9 sont ajust\u00e9es en fonction de la valeur de gris du point, le point n'est pas s\u00e9lectionn\u00e9</li>" +
				"      <li>alt/option - cr\u00e9e un nouveau point en utilisant la couleur de la table de correspondance \u00e0 cet endroit, le point est s\u00e9lectionn\u00e9</li>" +
				"      <li>alt/option+shift - cr\u00e9e un nouveau point en utilisant la couleur de la table de correspondance \u00e0 cet endroit, le point n'est pas s\u00e9lectionn\u00e9</li> " +
				" </ul></li></ul></html>"}, 
		{"LUT_GRADIENT_TIP", "<html><p width=300>Ceci peut \u00eatre utilis\u00e9 pour \u00e9taler les parties claires ou sombres de la table de correspondance. "
				+ "Les valeurs sup\u00e9rieures \u00e0 1 \u00e9talent les parties claires. La valeur doit \u00eatre sup\u00e9rieure \u00e0 0.</p></html>"}, 
		{"LUT_VARIANCE_TIP", "<html><p width=300>Ceci permet de **varier la teinte et la saturation** de la table de correspondance. "
				+ "La valeur est un pourcentage et doit \u00eatre sup\u00e9rieure ou \u00e9gale \u00e0 0 et inf\u00e9rieure \u00e0 100. "
				+ "Notez qu'une valeur variable ne sera appliqu\u00e9e que si les d\u00e9grad\u00e9s de teinte et/ou de saturation sont coch\u00e9s, sinon les valeurs donn\u00e9es sont utilis\u00e9es.</p></html>"}, 
		{"LUT_SAT_GRADIENT_TIP", "<html><p width=300>Ceci permet de changer la teinte des points de la table de correspondance. "
				+ "Si ceci est coch\u00e9, la valeur sera appliqu\u00e9e selon la variance donn\u00e9e, sinon la valeur donn\u00e9e est utilis\u00e9e.</p></html>"}, 
		{"LUT_HUE_GRADIENT_TIP", "<html><p width=300>Ceci permet de changer la teinte des points de la table de correspondance. "
				+ "Si ceci est coch\u00e9, la valeur sera appliqu\u00e9e selon la variance donn\u00e9e, sinon la valeur donn\u00e9e est utilis\u00e9e.</p></html>"},
		
		// Fichiers d'aide
		{"HELP_FILE_HELP", "aide.html"},
		{"HELP_FILE_DEV_PARAM", "parametres_developpement.html"},
		{"HELP_FILE_PRESETS", "prereglages.html"},
		{"HELP_FILE_DEVELOPMENT", "developpement.html"},
		{"HELP_FILE_PREFERENCES", "preferences.html"},

		{"HISTOGRAM_HEADER", "Histogramme"},
	};
		
	/**
	 * ListResourceBundle calls this method to get the key/value pairs and builds its own lookup
	 * map from them when a key is first requested.
	 */
	@Override
	public Object[][] getContents() {
		// This returns the static array itself, not a copy, so every instance hands back the same
		// shared table. Because the superclass copies the pairs into its own map when it loads
		// them, changing the array after that point would not affect lookups already made through
		// a loaded bundle.
		return contents;
	}

}
