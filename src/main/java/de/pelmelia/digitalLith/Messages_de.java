/*
 * Supplies German display strings as a two-column table in which each row pairs a string key with
 * its text. The single static array is built when the class is initialised, and the overriding
 * getContents method hands that same array to its caller. Besides plain labels, the values include
 * texts with numbered placeholders, lists separated by colons, HTML fragments for tool tips, and
 * the names of German help files, so a value's form has to fit the way its key is used elsewhere.
 */
package de.pelmelia.digitalLith;

/**
 * German texts for the message keys used by Messages. The class name is the base name with the
 * suffix for German, and this class holds only the table of key and text pairs. Adding a key here
 * without adding it to the other language tables leaves that key with German text only; keep the
 * key sets in step.
 */
public class Messages_de extends Messages {

	/**
	 * Each row holds exactly two elements: the key, then its text. Placeholders are numbered from
	 * 1, so "Streaking {1}/{2}" expects two arguments and "Version {1}" expects one. Some values
	 * are colon-separated lists whose positions pair up with another entry: PREF_LANGUAGES names
	 * five languages and PREF_LANGUAGES_ID holds five ids, so "Deutsch" in second place matches
	 * "de", and PATTERN_TRANSFORM_NAMES and PATTERN_TRANSFORM_SHORTCUTS each hold four items.
	 * Editing one of these lists without changing its partner in the same way breaks that pairing.
	 * The HELP_FILE_ values are file names, not display text.
	 */
	private final static Object contents[][] = {
			// LABELS GENERAL
			{ "HEADER_LABEL", "Digital Lith Printing" },
			{ "UNEVEN_DEV_SETTINGS_LABEL", "Unsaubere Entwicklung" },
			{ "COLORING_SETTINGS_LABEL", "Tonung" },
			{ "PARAMETER_LABEL", "Parameter:" },
			{ "PRESETS_LABEL", "Vorgaben:" },
			{ "COUNTER_LABEL", "Entwicklungszeit" },
			{ "BLACK_AND_WHITE_ONLY_LABEL", "Schwarzweiss" },
			{ "USE_LOOKUP_LABEL", "Lookup Tabelle" },
			{ "LOOKUP_GRADIENT_LABEL", "Lookup Gradient" },
			{ "LOOKUP_FACTOR_LABEL", "Lookup Factor" },
			{ "BORDER_LABEL", "Bildanpassungen" },
			{ "USE_IMAGE_BORDER_LABEL", "Bildrand" },
			{ "BORDER_IN_PERCENTAGE_LABEL", "Als Prozentsatz anwenden" },
			{ "SCALE_IMAGE_LABEL", "Skalieren" },
			{ "IMAGE_BLUR", "Weichzeichnen anwenden" },
			{ "SHOW_IMAGE_BLUR", "Weichzeichnen zeigen" },
			{ "SHOW_IMAGE_BLUR_WHILE_DEV_RUNNING", "auch bei Testentwicklung" },
			{ "HANDLE_TRANSPARENCY_LABEL", "Transparenz ignorieren" },
			{ "PRESERVE_TRANSPARENCY_LABEL", "Transparenz erhalten" },
			{ "DEVELOP_TRANSPARENCY_LABEL", "Transparenz entwickeln" },
			{ "EXPOSE_TRANSPARENCY_LABEL", "Transparenzebene mitbelichten" },
			{ "IMAGE_BORDER_TONE", "Helligkeit" },
			{ "EXPOSE_BORDER_LABEL", "Rand mitbelichten" },
			{ "BORDER_ON_LONG_EDGE_LABEL", "Lange Seite verwenden" },
			{ "KEEP_COLOR_LABEL", "Farbe behalten" },
			{ "DESCRIPTION_LABEL", "Beschreibung" },
			{ "PROCESS_SETTINGS_LABEL", "Prozess Parameter" },
			{ "PROCESS_PROGRESS_PREPARE_LABEL", "Vorbereiten" },
			{ "PROCESS_PROGRESS_DEVELOP_LABEL", "Entwickeln" },
			{ "PROCESS_PROGRESS_EXPOSE_INIT_LABEL", "Initiale Belichtung" },
			{ "PROCESS_PROGRESS_EXPOSE_SECOND_LABEL", "Zweite Belichtung" },
			{ "PROCESS_PROGRESS_PATTERN_LABEL", "Muster" },
			{ "PROCESS_PROGRESS_STREAKING_LABEL", "Streaking {1}/{2}" },
			{ "BASED_ON_LABEL", "Basierend auf Vorgabe: {1}" },
			{ "CAN_NON_ACCESS_LOOKUP_TABLE_ERROR", "Die Lookuptabelle des Presets kann nicht gelesen werden: {1}" },

			// BUTTONS
			{ "SNATCH_BUTTON", "Snatch" },
			{ "TEST_BUTTON", "Test" },
			{ "DEVELOP_BUTTON", "Entwickeln" },
			{ "LOAD_BUTTON", "Öffnen" },
			{ "NEW_PRESET_BUTTON", "Neu" },
			{ "IMPORT_BUTTON", "Importieren" },
			{ "EXPORT_BUTTON", "Exportieren" },
			{ "READ_FROM_FILE_BUTTON", "Aus Bild" },
			{ "BATCH_BUTTON", "Batch" },
			{ "STOP_BATCH_BUTTON", "Batch Stoppen" },
			{ "FORWARD_BUTTON", ">>" },
			{ "BACKWARD_BUTTON", "<<" },
			{ "QUIT_BUTTON", "Beenden" },
			{ "DEVELOP_PRESET_BUTTON", "Entwicklungsparameter einschließen" },
			{ "COLOR_PRESET_BUTTON", "Tonungsparameter einschließen" },
			{ "LUT_PRESET_BUTTON", "Lookup Tabelle mitspeichern" },
			{ "LUT_FROM_DEF_PRESET_BUTTON", "Erzeuge Lookup Tabelle aus Farbdefinition" },
			{ "UNEVEN_DEV_PRESET_BUTTON", "Parameters für unsaubere Entwiclung einschließen" },
			{ "ADJUSTMENTS_PRESET_BUTTON", "Parameter für Bildanpassungen einschließen" },
			{ "FULL_PRESET_BUTTON", "Alle Parameter" },
			{ "SELECT_PRESET_BUTTON", "Ausgewählte Parameter" },
			{ "STREAKING_PRESET_BUTTON", "Parameter für unsaubere Entwicklung (vereinigt)" },
			{ "EXCHANGE_BUTTON", "Exchange" },
			{ "CANCEL_BUTTON", "Abbrechen" },
			{ "OK_BUTTON", "OK" },
			{ "OK_AND_SAVE", "OK & Speichern" },
			{ "RESET_BUTTON", "Zurücksetzen" },
			{ "RESET_PARAM_BUTTON", "Reset" },
			{ "RESET_CURVE_BUTTON", "Aktuelle zurücksetzen" },
			{ "READ_MORE_BUTTON", "Mehr lesen ..." },
			{ "COLOR_DIALOG_BUTTON", "Farben setzen ..." },
			{ "SHADOW_CURVE_BUTTON", "Schatten" },
			{ "MIDTONE_CURVE_BUTTON", "Mitten" },
			{ "HIGHLIGHT_CURVE_BUTTON", "Lichter" },
			{ "SATURATION_CURVE_BUTTON", "Sättigung" },
			{ "FADING_CURVE_BUTTON", "Gradient" },
			{ "FLIP_HORIZONTAL_VERTICAL_BUTTON", "Tausche H/V" },
			{ "SET_STREAKING_DEFAULT_BUTTON", "Standard setzen" },
			{ "MANAGE_STREAKING_TYPES_BUTTON", "Bearbeiten" },
			{ "ADD_STREAKING_BUTTON", "Hinzufügen" },
			{ "RESET_STREAKING_BUTTON", "Reset" },
			{ "SAVE_AS_LUT_BUTTON", "Als LUT Sichern" },
			{ "CONVERT_INTO_LUT_BUTTON", "In LUT konvertieren" },
			{ "USE_DEFAULT_CATEGORY_BUTTON", "In die Standardkategorie importieren" },
			{ "USE_IMPORT_CATEGORY_BUTTON", "In die gespeicherte Kategorie importieren" },
			{ "USE SELECTED_CATEGORY_BUTTON", "In die ausgewählte Kategorie importieren" },
			{ "USE_NEW_CATEGORY_BUTTON", "In eine neue Kategorie importieren" },
			{ "ADD_FAVORITE_COLOR_BUTTON", "Bevorzugte Farbe hinzufügen" },
			{ "LUT_SAVEPOINT_BUTTON", "Sicherung" },
			{ "RESET_LUT_BUTTON", "Zurücksetzen" },
			{ "RESTART_LUT_BUTTON", "Neustart" },

			// FILE CHOOSER
			{ "IMPORT_CATEGORY_SELECTION_TITLE", "Speichere die Presets" },
			{ "SAVE_LOOKUP_DEFINITION_TITLE", "Datei zum Speichern der Lookup-Tabelle wählen" },

			// COLORIZE VERSIONS
			{ "COLORING_VERSIONS", "Version 3 Tonung:Version 4 Tonung:Lut Picker" },

			// Menu entries
			{ "MENU_PRESETS", "Vorgaben" },
			{ "MENU_PROCESS", "Prozess" },
			{ "MENU_FILE", "Datei" },
			{ "MENU_HISTORY", "Verlauf" },
			{ "MENU_APP", "DigitalLith" },
			{ "MENU_HELP", "Hilfe" },
			{ "MENU_FAVORITES", "Favoriten" },

			// Help Menu
			{ "MENU_HELP_HELP", "Hilfe ..." },
			{ "MENU_HELP_TUTORIAL_LARGE", "DigitalLith Tutorial (groß) ..." },
			{ "MENU_HELP_TUTORIAL_SMALL", "DigitalLith Tutorial (klein) ..." },
			{ "MENU_HELP_GOTO_DLP", "Gehe zu dlp.example ..." },
			{ "MENU_HELP_CHECK_VERSION", "Auf neue Version prüfen ..." },
			{ "MENU_HELP_SHOW_ERRORS", "Zeige Fehler ..." },

			// Application Menu
			{ "MENU_APP_ABOUT", "Über Digital Lith" },
			{ "MENU_APP_PREFERENCES", "Einstellungen ..." },
			{ "MENU_APP_QUIT", "Beenden" },
			{ "MENU_APP_EMERGENCY_QUIT", "Notfall Beenden" },

			// Process Menu
			{ "MENU_PROCESS_TEST", "Test" },
			{ "MENU_PROCESS_TEST_NO_UPDATE", "Test (Schnell)" },
			{ "MENU_PROCESS_BATCH", "Batch ..." },
			{ "MENU_PROCESS_STOP_BATCH", "Batchverarbeitung stoppen" },
			{ "MENU_PROCESS_DEVELOP", "Entwickeln ..." },
			{ "MENU_PROCESS_SNATCH", "Snatch" },
			{ "MENU_PROCESS_STEP_BACK", "Prozess-Schritt zurück" },
			{ "MENU_PROCESS_STEP_FORWARD", "Prozess-Schritt vor" },
			{ "MENU_PROCESS_STEP_ALL_BACK", "Alle Prozess-Schritte zurück" },
			{ "MENU_PROCESS_STEP_ALL_FORWARD", "Alle Prozess-Schritte vor" },
			{ "MENU_PROCESS_TAKE_CURRENT_STEP", "Aktuellen Prozess-Schritt übernehmen" },
			{ "MENU_PROCESS_CONTINUE_DEVELOPMENT", "Entwicklung Fortsetzen" },
			{ "MENU_PROCESS_TOGGLE_IN_IMAGE", "Zeige Bildvorschau im Original" },
			{ "MENU_PROCESS_TOGGLE_SHOW_LITHED_IMAGE", "Zeige gelithete Vorschau" },
			{ "MENU_PROCESS_TOGGLE_SHOW_SAVED_CROPPED_IMAGE", "Zeige letzte Entwicklung" },
			{ "MENU_PROCESS_SHOW_FIRST_PREVIEW_SIZE", "Zeige erste Vorschaugröße" },
			{ "MENU_PROCESS_SHOW_SECOND_PREVIEW_SIZE", "Zeige zweite Vorschaugröße" },
			{ "MENU_PROCESS_PREFERENCES", "Einstellungen ..." },

			// Preset Menu
			{ "MENU_PRESETS_ADD", "Vorgabe hinzufügen ..." },
			{ "MENU_PRESETS_IMPORT", "Vorgaben importieren ..." },
			{ "MENU_PRESETS_EXCHANGE", "Exchange ..." },
			{ "MENU_PRESETS_ADD_FAVORITE", "Zu Favoriten hinzufügen" },
			{ "MENU_PRESETS_BULK_REMOVE", "Vorgaben löschen ..." },
			{ "MENU_PRESETS_MANAGE_DEFAULTS", "Persönliche Standardwerte verwalten ..." },

			// Exchange Menu
			{ "MENU_EXCHANGE_EXCHANGE", "Exchange" },
			{ "MENU_EXCHANGE_PRESET", "Vorgaben ..." },
			{ "MENU_EXCHANGE_STREAKING", "Streaking ..." },
			{ "MENU_EXCHANGE_STREAKING_OLD", "Streaking (alt) ..." },
			{ "MENU_EXCHANGE_PROCESS", "Prozess ..." },
			{ "MENU_EXCHANGE_RELOAD", "Neu laden" },

			// File Menu
			{ "MENU_FILE_LOAD", "Öffnen" },
			{ "MENU_FILE_USE_GRAY_GRADIENT", "Grauverlauf nutzen" },
			{ "MENU_FILE_TOGGLE_FULLSCREEN", "Wechsle Vollbild/Fenster" },
			{ "MENU_FILE_RECENT_IMAGES", "Letzte Bilder ..." },
			{ "MENU_FILE_RECENT_IMAGES_WITH_SETTINGS", "Letzte Bilder mit Einstellungen ..." },
			{ "MENU_FILE_CLEAR_RECENT_IMAGES", "Löschen" },

			// History Menu
			{ "MENU_HISTORY_NEXT", "Nächste" },
			{ "MENU_HISTORY_PREVIOUS", "Vorherige" },

			// Exchange dialog
			{ "EXCHANGE_DIALOG_TITLE", "Importiere Vorgaben aus der DigitalLithXchange" },
			{ "EXCHANGE_PROCESS_DIALOG_TITLE", "Importiere Prozessmodule aus der DigitalLithXchange" },
			{ "EXCHANGE_STREAKING_DIALOG_TITLE", "Import Streaking Module aus der DigitalLithXchange" },
			{ "EXCHANGE_DIALOG_NAME", "Name" },
			{ "EXCHANGE_DIALOG_AUTHOR", "Author" },
			{ "EXCHANGE_DIALOG_SUMMARY", "Zusammenfassung" },
			{ "EXCHANGE_DIALOG_EMAIL", "Email" },
			{ "EXCHANGE_DIALOG_DESCRIPTION", "Beschreibung" },

			// reload modules
			{ "EXCHANGE_RELOAD_TITLE", "Module neu laden" },
			{ "EXCHANGE_RELOAD_FAILED_DIR", "Neuladen der Module gescheitert" },
			{ "EXCHANGE_RELOAD_FAILED_MODULES", "Neuladen für die folgenden Module gescheitert: {1}" },
			{ "EXCHANGE_RELOAD_FAILED_JARS", "Neuladen für die folgenden Archive gescheitert: {1}" },
			{ "EXCHANGE_RELOAD_FAILED", "Neuladen für die folgenden Module und Archive gescheitert: {1}, {2}" },

			// exchange stuff
			{ "EXCHANGE_IMPORT_OK", "Import aus der DigitalLithXchange beendet." },
			{ "EXCHANGE_IMPORT_SOME_FAILED", "Import aus der DigitalLithXchange für die folgenden Elemente gescheitert: {1}" },
			{ "EXCHANGE_IMPORT_ALL_FAILED", "Import aus der DigitalLithXchange ffür alle Elemente gescheitert." },
			{ "EXCHANGE_IMPORT_LIST_FAILED", "Lesen der Vorgabenliste aus der DigitalLithXchange gescheitert." },
			{ "EXCHANGE_PROCESS_LIST_FAILED", "Lesen der Prozessmodulliste aus der DigitalLithXchange gescheitert." },
			{ "EXCHANGE_STREAKING_LIST_FAILED", "Lesen der Streakingmodulliste aus der DigitalLithXchange gescheitert." },
			{ "EXCHANGE_PRESETS_MESSAGE",
					"Wählen Sie die Vorgaben, die Sie importieren wollen aus. Wenn Sie eine ganze Kategorie auswählen so werden alle Vorgaben dieser Kategorie importiert. Ein Klick mit der rechten Maustaste auf eine Vorgabe öffnet ein Browserfenster mit der Beschreibung der Vorgabe mit Beispielbildern. Wenn Sie mit der Auswahl fertig sind klicken Sie auf den Import-Knopf im die ausgewählten Vorgaben zu importieren." },

			// PREFERENCES dialog
			{ "PREF_TAB_COMPUTE", "Entwicklung" },
			{ "PREF_TAB_DIRECTORIES", "Verzeichnisse" },
			{ "PREF_TAB_OUTPUT", "Ausgabe" },
			{ "PREF_TAB_PREVIEWS", "Vorschauen" },
			{ "PREF_TAB_UI", "Benutzerschnittstelle" },
			{ "PREF_DIALOG_TITLE", "Digital Lith Einstellungen" },
			{ "PREF_HISTORY_SIZE", "Größe Verlauf" },
			{ "PREF_MAX_RECENT_IMAGES_SIZE", "Größe Letzte Bilder" },
			{ "PREF_PARALLEL_LEVEL", "(Test) Parallel-Level" },
			{ "PREF_PATTERN_DIR", "Musterverzeichnis" },
			{ "PREF_SHOW_EXCHANGE_PREVIEWS", "Zeige Exchange Vorschauen" },
			{ "PREF_LANGUAGE", "Sprache" },
			{ "PREF_LANGUAGES", "Englisch:Deutsch:Spanisch:Französisch:System Standard" },
			{ "PREF_LANGUAGES_ID", "en:de:es:fr:default" },
			{ "PREF_CHOOSE_DIR_BUTTON", "Musterverzeichnis" },
			{ "PREF_EXTENSION_DIR_BUTTON", "Erweiterungenverzeichnis" },
			{ "PREF_SESSION_DIR_BUTTON", "Sitzungs/Vorgaben Verzeichnis" },
			{ "PREF_LOOKUP_DIR_BUTTON", "LUT Verzeichnis" },
			{ "PREF_CHOOSE_PATTERN_DIR_TITLE", "Bitte ein Musterverzeichnis wählen" },
			{ "PREF_CHOOSE_EXTENSION_DIR_TITLE", "Bitte ein Verzeichnis für Erweiterungen wählen" },
			{ "PREF_CHOOSE_SESSION_DIR_TITLE", "Bitte ein Verzeichnis für Sitzung und Vorgaben wählen" },
			{ "PREF_CHOOSE_LOOKUP_DIR_TITLE", "Bitte ein Verzeichnis für LUTs wählen" },
			{ "PREF_HIDE_DLP_FILES", "DigitalLith Hilfsdateien verstecken" },
			{ "PREF_SHOW_TOOL_TIPS", "Zeige Tool Tips in UI Elementen" },
			{ "PREF_SHOW_UNITS", "Zeige Einheiten für Parameter" },
			{ "PREF_SHOW_DESCRIPTIONS", "Zeige Beschreibungen für Vorgaben" },
			{ "PREF_AUTO_CHECK", "Prüfe auf neue Version bei Programmstart" },
			{ "PREF_FINISH_ACTION", "Aktion nach Entwicklung" },
			{ "PREF_FINISH_ACTIONS", "Dialog und Audiosignal:Nur Audiosignal:Nur Dialog:Nichts" },
			{ "PREF_PREVIEW_IMAGE_SIZE", "Vorschaubild Größen" },
			{ "COLOR_BALANCE_SIZE", "Größe der Farbbalance Anzeige" },
			{ "PREF_ERROR_MESSAGE", "Illegale Zahl in Feld: {1}" },
			{ "PREF_AUTO_RUN_ON_PRESET_SELECTION", "Nach Auswahl einer Vorgabe automatisch entwickeln" },
			{ "PREF_AUTO_RUN_ON_INPUT", "Nach Eingabe automatisch entwickeln" },
			{ "PREF_AUTO_RUN_ON_CROP", "Nach Croppen automatisch entwickeln" },
			{ "PREF_LOG_LEVEL", "Was soll in die Logdatei geschrieben werden" },
			{ "PREF_LOG_LEVEL_LABELS", "Fehler:Fehler und Warnungen:Fehler, Warnungen und Info:Alles" },
			{ "PREF_LOG_LEVEL_LABELS_BETA", "Fehler:Fehler und Warnungen:Fehler, Warnungen und Info:Alles:Very Fine (beta)" },
			{ "PREF_JPG_COMPRESSION", "JPEG Qualität" },
			{ "PREF_DEFAULT_JPG_OUTPUT", "Ausgabe als JPEG, Qualität" },
			{ "PREF_SHOW_PATTERN", "Zeige Muster Auswahl" },
			{ "PREF_SHOW_PEPPER", "Zeige Pfefferkorn" },
			{ "PREF_SHOW_STREAKING", "Zeige Streaking" },
			{ "PREF_PARAM_SHOW_HEADERS", "Zeige Überschriften im Parameterpanel" },
			{ "PREF_USE_PROCESS_MODULES", "Zeige Prozessauswahl" },
			{ "PREF_SNATCH_ON_STOP_BATCH", "Snatch wenn die hintergrundverarbeitung gestoppt wird" },
			{ "PREF_USE_WIDE_COLOR_SELECTOR", "Nutze große Farbauswahl" },
			{ "PREF_ENRICH_FILE_NAME", "Füge Größe, Rand und Zeitstempel zu Dateinamen hinzu" },
			{ "PREF_USE_SYSTEM_FILE_DIALOG", "Nutze den System-Dateidialog" },
			{ "PREF_SYSTEM_FILE_DIALOG_CREATE_UNIQUE", "Erzeuge einen eindeutigen Namen wenn der System-Dateidialog genutzt wird" },
			{ "PREF_USE_HIGH_QUALITY_SCALE", "Mit hoher Qualität skalieren" },
			{ "PREF_SORT_IGNORE_CASE", "Ignoriere Gross/Kleinschreibung in Vorgabenliste" },
			{ "PREF_USE_NATIVE_RETINA", "Nutze Retina" },
			{ "PREF_USE_SOLO_MODE", "Solomodus für Parameterpanel" },
			{ "PREF_USE_TIME_TRAVEL", "Zeitreisen Nutzen" },
			{ "PREF_TIME_TRAVEL_STEPS", "Anzahl der Schritte zurück" },
			{ "PREF_TIME_TRAVEL_AUTO", "Schritt automatisch übernehmen" },
			{ "PREF_EMBED_THUMBNAIL", "Vorschaubild in Metadaten einbetten" },
			{ "PREF_AUTO_USE_UNIQUE_FILENAMES", "Automatisch eindeutigen Dateinamen wählen" },
			{ "PREF_ALLOW_EXTENSION_MODULE_OVERRIDE", "Überladen von Erweiterungsmodulen erlauben" },
			{ "PREF_WIDTH", "Breite" },
			{ "PREF_HEIGHT", "Höhe" },
			{ "PREF_FIRST_PREVIEW_SIZE", "Erste Vorschaugröße" },
			{ "PREF_SECOND_PREVIEW_SIZE", "Zweite Vorschaugröße" },
			{ "PREF_ENABLE_NO_UPDATE_SWITCH", "Nutze Test ohne Update bei zweiter Vorschau" },
			{ "PREF_SHOW_IMAGE_PREVIEW_ON_LOAD", "Zeige Bild beim Laden" },
			{ "PREF_SHOW_THUMB_ONLY_ON_LOAD", "Zeige nur Vorschaubild beim Laden" },
			{ "PREF_USE_DARK_THEME", "Dunklen Stil nutzen" },
			{ "PREF_ONLY_NEWEST_STREAKING", "Nur die neuesten eingebauten Streaking Module laden" },
			{ "PREF_AUTO_MIGRATE", "Automatisch Streakingeinstellungen auf neueste Module migrieren" },
			{ "PREF_PREVIEW_SCALE_FACTOR", "Skalieren" },
			{ "PREF_REUSE_PROCESS_MEMORY", "Verwende Prozessspeicher in der Batchverarbeitung weiter" },
			{ "PREF_MAC_USE_SYSTEM_MENU_BAR", "Nutze die System Menubar (MacOs spezifisch)" },
			{ "PREF_STORE_TEST_DEV_IN_RECENT_IMAGES", "Speichere Test Entwicklungen in Letzte Bilder" },
			{ "PREF_PRESET_AUTO_INCLUDE_LOOKUP", "Automatisch Lookup Tabelle hinzufügen bei Preset Erstellung" },
			{ "PREF_SHOW_HISTOGRAM", "Histogramm anzeigen" },
			{ "PREF_CLIP_HISTOGRAM", "Histogramm beschneiden" },
			{ "PREF_SHOW_HEADER_PANEL", "Kopfzeile zeigen" },

			// Preferences requiring confirmation
			{ "CHANGE_SESSION_DIR_WARNING", "Setzen des Sitzungs/Vorgaben Verzeichnisses wird bestehende Dateien überschreiben." },
			{ "CHANGE_SESSION_DIR_TITLE", "Ändern des Sitzungs/Vorgaben Verzeichnisses" },
			{ "OVERWRITE", "Überschreiben" },

			// About Dialog
			{ "ABOUT_DIALOG_TITLE", "Über Digital Lith" },
			{ "ABOUT_DIALOG_MESSAGE1", "Digital Lith" },
			{ "ABOUT_DIALOG_VERSION", "Version {1}" },
			{ "ABOUT_DIALOG_COPYRIGHT", "Copyright (c) by M. Muster, All rights reserved" },
			{ "ABOUT_DIALOG_DLP_MESSAGE", "Program Hilfe und neue Versionen: http://dlp.example" },
			{ "ABOUT_THANKS_MESSAGE", "Dank an die Macher von FlatLaf für das Look and feel (siehe https://www.formdev.com/flatlaf).\n"
					+ "Ebenso Dank an Ken Perlin für die Algorithmen zur Generierung von Störungen/Mustern.\n"
					+ "DigitalLith nutzt den verbesserten Perlin Lagorithmus  (siehe https://mrl.cs.nyu.edu/~perlin/doc/oscar.html\n"
					+ "und https://mrl.cs.nyu.edu/~perlin/noise)" },

			// HELP & Errors
			{ "HELP_DIALOG_TITLE", "Digital Lith Hilfe" },
			{ "HELP_DIALOG_NO_HELP", "Keine Hilfe vorhanden" },
			{ "HELP_DIALOG_VERSION_TITLE", "Digital Lith Version" },
			{ "HELP_DIALOG_VERSION_ERROR", "Kann nicht auf neue Version überprüfen" },
			{ "HELP_DIALOG_VERSION_OK", "Digital Lith ist auf dem neuesten Stand" },
			{ "HELP_DIALOG_VERSION_NEW", "Eine neue Version steht auf {1} zur Verfügung" },
			{ "HELP_DIALOG_ERRORS_TITLE", "Letzte Fehler" },

			// Import existing confirmation
			{ "IMPORT_EXISTING_TITLE", "Importiere Vorgaben" },
			{ "IMPORT_EXISTING_MESSAGE", "Die Vorgaben die importiert werden existieren bereits. Sollen die existierenden Vorgaben überschrieben werden?" },
			{ "IMPORT_EXISTING_REPLACE", "Überschreibe mit neuen" },

			// Streaking Manager
			{ "STREAKING_DIALOG_TITLE", "Streaking Manager" },
			{ "STREAKING_DIALOG_TYPE_LABEL", "Streaking Typ" },
			{ "STREAKING_DIALOG_ENABLED_LABEL", "Aktiviert" },
			{ "STREAKING_DIALOG_RESET_LABEL", "Gespeicherte Standards zurücksetzen" },
			{ "STREAKING_DIALOG_HAS_DEFAULTS_LABEL", "Gespeicherte Standardwerte" },
			{ "STREAKING_DIALOG_ENABLE_LABEL", "Aktivieren" },
			{ "STREAKING_DIALOG_DISABLE_LABEL", "Deaktivieren" },
			{ "STREAKING_DIALOG_COLLAPSE_ALL_LABEL", "Alle schließen" },
			{ "STREAKING_DIALOG_OPEN_ALL_LABEL", "Alle öffnen" },
			{ "STREAKING_DIALOG_ENABLE_ALL_LABEL", "Alle aktivieren" },
			{ "STREAKING_DIALOG_DISABLE_ALL_LABEL", "Alle deaktivieren" },
			{ "COLLAPSED_COLLAPSE_LABEL", "Schließen" },
			{ "COLLAPSED_OPEN_LABEL", "Öffnen" },
			{ "GET_LAST_DEV_PARAMS_LABEL", "Nutze letzte Parameter" },

			// Preset management
			{ "MENU_PRESETS_MANAGE", "Vorgaben verwalten ..." },
			{ "MANAGE_PRESETS_TITLE", "Vorgaben verwalten" },
			{ "ADD_NEW_PRESET_CATEGORY", "Neue Kategorie ..." },
			{ "NEW_CATEGORY_MESSAGE", "Bitte den Namen der neuen Kategorie eingeben" },
			{ "NEW_CATEGORY_TITLE", "Neue Preset Kategorie" },
			{ "NEED_SELECTED_ROW_MESSAGE", "Bitte zuerst eine Zeile markieren" },
			{ "NEED_SELECTED_ROW_TITLE", "Warnung" },
			{ "PRESET_NAME_LABEL", "Vorgabe" },
			{ "IS_FAVORITE_LABEL", "Favorit" },
			{ "IS_REMOVED_LABEL", "Entfernen" },
			{ "CATEGORY_LABEL", "Kategorie" },
			{ "DEVELOPMENT_TIME_LABEL", "Entwicklungszeit" },
			{ "COLOR_DIALOG_TITLE", "Tonung Definieren" },
			{ "LUT_DIALOG_TITLE", "Lookup Tabelle Definieren" },
			{ "FAVORITE_COLORS_LABEL", "Bevorzugte Farben" },
			{ "PATTERN_TYPE_LABEL", "Mustertyp" },
			{ "PATTERN_NAME_LABEL", "Mustername" },
			{ "PATTERN_STRENGTH_LABEL", "Musterstärke" },
			{ "PATTERN_STRENGTH_LABEL_UNITS", "Musterstärke (>=0)" },
			{ "PATTERN_ADDITIONAL_DENSITY_LABEL", "Zusätzliche Dichte" },
			{ "PATTERN_ADDITIONAL_DENSITY_LABEL_UNITS", "Zusätzliche Dichte (>=0)" },
			{ "PEPPER_LABEL", "Pfefferkorn" },
			{ "PEPPER_LABEL_UNITS", "Pfefferkorn (%)" },
			{ "PATTERN_AUTO_CONTRAST_LABEL", "Muster Autokontrast" },
			{ "PATTERN_INVERT_LABEL", "Muster invertieren" },
			{ "PATTERN_TRANSFORM_LABEL", "Muster transformieren" },
			{ "PATTERN_MODE_LABEL", "Mustermodus" },
			{ "PATTERN_APPLY_ON_BORDER_LABEL", "Auf Bildrand anwenden" },
			{ "PATTERN_TRANSFORM_NAMES", "Keine:Rotiere 180:Spiegle Horizontal:Spiegle Vertical" },
			{ "PATTERN_MODE_NAMES", "Klassisch:Neu:Neu Lichter:Neu Schatten" },
			{ "PATTERN_TRANSFORM_SHORTCUTS", "N:R:H:V" },
			{ "PATTERN_GLOBAL_STRENGTH", "Intensität" },
			{ "UNEVEN_DEV_ENABLED", "Eingeschaltet" },
			{ "PATTERN_GLOBAL_STRENGTH_UNITS", "Intensität (%)" },
			{ "PRESETS_POPUP", "Bitte auswählen ..." },
			{ "RENAME_ITEM", "Vorgabe umnennen ..." },
			{ "REDEFINE_ITEM", "Vorgabe auf aktuelle Einstellungen zurücksetzen" },
			{ "REMOVE_ITEM", "Vorgabe Löschen" },
			{ "EXPORT_ITEM", "Vorgabe exportieren" },
			{ "CATEGORY_POPUP", "Category" },
			{ "EXTRACT_LUT", "Lookup Tabelle extrahieren" },
			{ "COLLAPSE_ALL_CATEGORIES", "Alle schließen" },
			{ "OPEN_ALL_CATEGORIES", "Alle öffnen" },
			{ "RENAME_CATEGORY", "Umbenennen ..." },
			{ "REMOVE_CATEGORY", "Kategorie Löschen" },

			// Processing messages
			{ "PROCESSING_DONE", "Fertig." },
			{ "PROCESSING_ERROR", "Fehler bei der entwicklung des Bildes durch inkompatible Erweiterungsmodule." },
			{ "PROCESSING_ERROR_FILE", "Fehler beim Schreiben des Bildes" },

			// helper dialog answers
			{ "YES", "Ja" },
			{ "NO", "Nein" },
			{ "ABORT", "Abbrechen" },
			{ "NO_BROWSER", "Browser can aus dem Program heraus nicht gestartet werden. Bitte diesen Link öffnen: {1}" },

			// Filedialogs & Batch
			{ "USE_UNIQUE_NAME", "Eindeutigen Namen verwenden" },
			{ "LOAD_FILE_MESSAGE", "Bitte die JPEG Bilddatei auswählen die gelithet werden soll" },
			{ "SAVE_FILE_MESSAGE", "Bitte den PNG Dateinamen für das Entwickelte Bild angeben" },
			{ "IMPORT_PRESET_FROM_IMAGE_MESSAGE", "Bitte ein lith Bild auswählen aus dem die Entwicklungsparameter gelesen werden" },
			{ "SAVE_LUT_FILE_MESSAGE", "Bitte den PNG Dateinamen für die Lookup Tabelle angeben" },
			{ "FILE_EXISTS_WARNING", "Die Datei {1} existiert bereits. Soll die Datei überschrieben werden?" },
			{ "FILE_EXISTS_TITLE", "Datei existiert" },
			{ "ADD_PRESET_MESSAGE", "Neue Vorgabe erstellen" },
			{ "UPDATE_PRESET_MESSAGE", "Vorgabe Aktualisieren" },
			{ "IMPORT_PRESETS_MESSAGE", "Bitte eine Vorgabendatei zum Importieren auswählen" },
			{ "IMPORT_PRESETS_CATEGORY_MESSAGE", "Bitte die Kategory für die Vorgaben wählen" },
			{ "EXPORT_PRESET_MESSAGE", "Bitte eine Vorgabendatei für den Export auswählen" },
			{ "EXPORT_LUT_MESSAGE", "Bitte eine Lookupdatei für den Export auswählen" },
			{ "RENAME_PRESET_MESSAGE", "Bitte den neuen Namen der Vorgabe eingeben:" },

			// Delete dialogs
			{ "DELETE_PRESET_CONFIRMATION", "Soll die Vorgabe '{1}' wirklich gelöscht werden" },
			{ "DELETE_PRESET_TITLE", "Lösche Vorgabe" },
			{ "DELETE_PRESETS_CONFIRMATION", "Sollen die Vorgaben {1} wirklich gelöscht werden" },
			{ "DELETE_PRESETS_TITLE", "Lösche Vorgaben" },
			{ "DELETE_CATEGORY_CONFIRMATION", "Soll die Vorgabenkategorie {1} mit allen darin enthaltenen Vorgaben gelöscht werden" },
			{ "DELETE_CATEGORY_TITLE", "Lösche Vorgaben Kategorie" },

			{ "FINISHED_BATCH_MESSAGE", "Hintergrundverarbeitung beendet" },
			{ "BATCH_QUEUE", "Wartend: {1}" },
			{ "BATCH_PROGRESS_WRITE", "Schreiben" },
			{ "IMAGE_FILTER_DESC", "Bilddateien" },
			{ "NO_FILE_LOADED", "Kein Bild geladen" },
			{ "WAIT_DEMO_LOAD_MESSAGE", "Lade Beispielbilder" },

			// Error makros
			{ "ILLEGAL_VALUE_ERROR", "Illegaler Wert für {1}." },
			{ "NO_IMAGE_LOADED_ERROR", "Kein Bild geladen" },
			{ "READING_FILE_ERROR", "Fehler beim Lesen der Datei {1}." },
			{ "WRITING_FILE_ERROR", "Fehler beim Schreiben der Datei {1}." },
			{ "CANNOT_WRITE_16_BIT_JPG_ERROR", "Ein 16bit Graustufenbild kann nicht als JPEG geschrieben werden." },
			{ "WROTE_WITHOUT_METADATA_WARNING", "Warnung, Datei {1} wurde ohne Metadaten geschrieben." },
			{ "ERROR_DURING_BATCH", "Fehler bei Hintergrundverarbeitung von Datei {1}." },
			{ "BATCH_OUT_OF_MEMORY_ERROR", "Out-of-memory Fehler bei Hintergrundverarbeitung von Datei {1}." },
			{ "OUT_OF_MEMORY_ERROR", "Out-of-memory Fehler während der Entwicklung." },
			{ "NO_PRESET_FOUND_ERROR", "Keine Vorgabe in der ausgewählten Datei gefunden." },
			{ "NO_LUT_EMBEDDED_ERROR",  "Keine Lookup Tabelle in der ausgewählten Vorgabe enthalten" },
			
			{ "CATEGORY_EMPTY_TITLE", "Leerer Kategoriename" },
			{ "CATEGORY_EMPTY_ERROR", "Eine Kategorie kann keinen leeren Namen haben" },
			{ "CATEGORY_EXISTS_TITLE", "Kategory existiert" },
			{ "CATEGORY_EXISTS_ERROR", "Die Kategorie kann nicht umbennant werden auf einen bereits existierenden Kategorienamen" },
			{ "UPDATE_CATEGORIES_ERROR", "Die Kategorien der folgen Vorgaben konnten nicht geändert werden weil eine Vorgabe des selben Names in der Kategorie bereits existiert: {1}" },

			// UI error
			{ "INVALID_PROCESS_PARAMS", "Die folgenden Prozessparameter sind ungültig: {1}" },
			{ "INVALID_STREAKING_PARAMS", "Die folgenden Parameter für Modul {1} sind ungültig: {2}" },
			{ "INVALID_COLORING_PARAMS", "Die folgenden Farbparameter sind ungültig: {1}" },

			// Parameter Tips
			{ "DEVELOPMENT_TIME_TIP",
					"<html><p width=300>Die Entwicklungszeit entspricht der Anzahl von "
							+ "Iterationsschritten die der Prozess benötigt. Eine positive Zahl gibt "
							+ "die absolute Anzahl von Iterationen an. Wird die Prozesszeit auf 0 gesetzt, "
							+ "so läuft der Prozess so lange bis ein erstes Pixel gerade noch nicht "
							+ "Schwarz erreicht. Bei -1 wird Schwarz erreicht, bei -2 wird eine weitere "
							+ "Iteration angehängt und so weiter" },
			{ "BLACK_AND_WHITE_ONLY_TIP", "<html>Wenn ausgewählt wird kein Farbton hinzugefügt.</html>" },
			{ "KEEP_COLOR_TIP", "<html>Wenn ausgewählt wird die Farbeinstellung von einer ausgewählten Vorgabe nicht überschrieben.</html>" },
			{ "LOOKUP_TABLE_TIP", "<html>Der Dateiname der Lookup Tabelle.</html>" },
			{ "LOOKUP_GRADIENT_TIP", "<html>Der Gradient der Lookup Tabelle.</html>" },
			{ "PATTERN_NAME_TIP", "<html><p width=300>Der Name des Musters (siehe auch die Hilfe zum Thema Patterns)" + "</p></html>" },
			{ "PATTERN_TYPE_TIP", "<html><p width=300>Der Typ des Musters (siehe auch die Hilfe zum Thema Patterns)" + "</p></html>" },
			{ "PATTERN_STRENGTH_TIP", "<html><p width=300>Ein Muster wird dem Bild genau wie das Korn begefügt. "
					+ "Das Muster definiert dabei eine kontrolliertere Zugabe einer Kornstruktur. "
					+ " Je nach Muster ist es nötig die Kornstärke anzupassen.</p></html>" },
			{ "PATTERN_ADDITIONAL_DENSITY_TIP", "<html><p width=300>Mit diesem Parameter kann einem Muster"
					+ " zusätzliche Dichte zugefügt werden. Wir die Musterstärke verringert,"
					+ " so kann durch mehr Dichte der gleiche Bildeindruch gewahrt werden.</p></html>" },
			{ "PATTERN_INVERT_TIP", "<html><p width=300>Dies invertiert das Muster und erlaubt somit mehr "
					+ "Variationen aus den vorhandenen Mustern</p></html>" },
			{ "PATTERN_AUTO_CONTRAST_TIP",
					"<html><p width=300>Mittelt den Kontrast so dass verschiedene Muster besser ausgetauscht werden können.</p></html>" },
			{ "PATTERN_TRANSFORM_TIP", "<html><p width=300>Transformationen des Musters die mehr Variationen erlauben.</p></html>" },
			{ "PATTERN_MODE_TIP",
					"<html><p width=300>Bestimmt wie das Muster angewendet wird. Klassisch wie "
							+ "in den vorherigen Versionen, Neu nach der neuen Methode, Neu Lights wirkt stärker in den Lichtern.</p></html>" },
			{ "PATTERN_APPLY_ON_BORDER_TIP",
					"<html><p width=300>Bestimmt ob das Muster auch auf den Bildrand angewendet wird.</p></html>" },
			{ "PATTERN_GLOBAL_STRENGTH_TIP", "<html><p width=300>Passt die Stärke für alle Effekte an."
					+ " Dies ist ein Prozentsatz mit Werten kleiner 100 für einen schwächeren Effekt"
					+ " und Werte größer 100 für einen stärkeren Effekt.</p></html>" },

			{ "UNEVEN_DEV_ENABLED_TIP", "<html><p width=300>Schaltet die Ungleichmäßige Entwicklung ein oder aus" },
			{ "PEPPER_TIP", "<html><p width=300>Fügt Pfefferkorn hinzu. Dies ist ein Prozentsatz</p></html>" },
			{ "IMAGE_BORDER_TIP",
					"<html><p width=300>Fügt einen Bildrand hinzu. Der Bildrand wird mitentwickelt. "
							+ "Die Größe des Randes ist ein Prozentsatz der längeren Bildseite. "
							+ "Der Bildrand wird erst nach der Skalierung hinzugefügt.</p></html>" },
			{ "IMAGE_BORDER_TONE_TIP",
					"<html><p width=300>Setzt die Helligkeit des Bildrandes. "
							+ "Dies ist ein Prozentsatz. 100 entspricht Weiß, 0 entspricht Schwarz.</p></html>" },
			{ "IMAGE_BORDER_PERCENTAGE_TIP",
					"<html><p width=300>Gibt an ob der Bildrand als Prozentsatz angegeben ist.</p></html>" },
			{ "EXPOSE_BORDER_TIP", "<html><p width=300>Entscheidet ob der Rand mitbelichtet wird oder nicht.</p></html>" },
			{ "BORDER_ON_LONG_EDGE_TIP",
					"<html><p width=300>Entscheidet ob zur Berechnung der Randgröße die lange oder kurze Seite verwendet wird.</p></html>" },
			{ "SCALE_IMAGE_TIP",
					"<html><p width=300>Skaliert das Bild vor der Entwicklung. Der Wert gibt die Länge der längeren"
							+ " Bildseit an.</p></html>" },
			{ "IMAGE_BLUR_TIP",
					"<html><p width=300>Zeichnet das Ergebnisbild weich, um die Kornschärfe zurückzunehmen.</p></html>" },
			{ "SHOW_IMAGE_BLUR_TIP",
					"<html><p width=300>Dies gibt an, ob das Weichzeichnen des Ergebnisbildes auch in "
							+ "der Oberflaäche gezeigt werden soll. Weichzeichnen verlangsamt die Geschwindigkeit. Die Anzeige kann auch "
							+ "noch nach der Entwicklung eingeschaltet werden.</p></html>" },
			{ "SHOW_IMAGE_BLUR_WHILE_DEV_RUNNING_TIP",
					"<html><p width=300>Dies gibt an ob das Weichzeichnen während der Entwicklung angezeigt werden soll."
							+ " Dies verlangsamt die Entwicklung.</p></html>" },
			{ "IGNORE_TRANSPARENCY_TIP",
					"<html><p width=300>Ignoriere transparente Bereiche im Ausgangsbild und behandle sie wie Papierweiss.</p></html>" },
			{ "PRESERVE_TRANSPARENCY_TIP", "<html><p width=300>Erhalte transparente Bereiche im Ausgangsbild.</p></html>" },
			{ "DEVELOP_TRANSPARENCY_TIP", "<html><p width=300>Entwickle die Transparenzebene.</p></html>" },
			{ "EXPOSE_TRANSPARENCY_TIP", "<html><p width=300>Belichtet die Transparenzebene mit.</p></html>" },
			{ "LUT_CREATOR_POINT_SELECTOR_TIP",
					"<html><p width=400>Hier können neue Punkte platziert, existierende Punkte gelöscht oder verschoben werden. Dies sind die Optionen:</p><ul width=400><li><b>Klick auf einen existierenden Punkt</b> "
							+ " <ul><li>Kein Modifikator - wählt den Punkt aus und übernimmt dessen Farbe in die Farbwerkzeuge</l>"
							+ "      <li>ctrl - löscht den Punkt</li>"
							+ "      <li>shift - hebt die Punktauswahl auf</li>"
							+ "      <li>ctrl+shift - übernimmt die Farbe des Punktes in die Farbwerkzeuge ohne den Punkt auszuwählen</li> "
							+ " </ul></li> "
							+ " <li><b>Klick in den Gradienten</b> "
							+ " <ul><li>Kein Modifikator - erzeugt einen neuen Punkt mit der Farbe aus den Farbwerkzeugen, der Punkt ist ausgewählt</li>"
							+ "      <li>shift - erzeugt einen neuen Punkt mit der Farbe aus den Farbwerkzeugen, der Punkt ist nicht ausgewählt</li>"
							+ "      <li>ctrl - erzeugt einen neuen Punkt mit dem Farbton (Hue) aus den Farbwerkzeugen. Helligkeit und Sättigung werden anhand des Grauwertes des Punktes gesetzt. Der Punkt ist ausgewählt</li>"
							+ "      <li>ctrl+shift - erzeugt einen neuen Punkt mit dem Farbton (Hue) aus den Farbwerkzeugen. Helligkeit und Sättigung werden anhand des Grauwertes des Punktes gesetzt. Der Punkt ist nicht ausgewählt</li> "
							+ "     <li>alt/option - erzeugt einen neuen Punkt mit der Farbe der Lookup-Tabelle an diesem Punkt. Der Punkt ist ausgewählt</li> "
							+ "     <li>alt/option+shift - erzeugt einen neuen Punkt mit der Farbe der Lookup-Tabelle an diesem Punkt. Der Punkt ist nicht ausgewählt "
							+ " </ul></li></ul></p></html>" },

			// Help File names
			{ "HELP_FILE_HELP", "help_de.html" },
			{ "HELP_FILE_DEV_PARAM", "development_parameters_de.html" },
			{ "HELP_FILE_PRESETS", "presets_de.html" },
			{ "HELP_FILE_DEVELOPMENT", "development_de.html" },
			{ "HELP_FILE_PREFERENCES", "preferences_de.html" },
			{ "HISTOGRAM_HEADER", "Histogramm" }
	};

	/**
	 * Hands out the key and text table defined above. The table is built once when the class is
	 * initialised and is never changed by this class.
	 */
	@Override
	public Object[][] getContents() {
		// Returns the shared static array itself rather than a copy. Every caller therefore
		// receives the same object, and a change made through one reference is seen by all later
		// callers in the same run.
		return contents;
	}

}
