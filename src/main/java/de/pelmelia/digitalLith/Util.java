package de.pelmelia.digitalLith;

import de.pelmelia.digitalLith.sdk.LogWriter;
import de.pelmelia.json.JsonObject;
import de.pelmelia.json.JsonParser;

import java.awt.Color;
import java.awt.Component;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics2D;
import java.awt.color.ColorSpace;
import java.awt.color.ICC_ColorSpace;
import java.awt.event.MouseListener;
import java.awt.image.BufferedImage;
import java.awt.image.ConvolveOp;
import java.awt.image.Kernel;
import java.awt.image.WritableRaster;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.plugins.jpeg.JPEGImageWriteParam;
import javax.imageio.stream.ImageInputStream;
import javax.imageio.stream.ImageOutputStream;
import javax.swing.Action;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.filechooser.FileNameExtensionFilter;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

@SuppressWarnings("FieldCanBeLocal")
public class Util
{
    public static final int LOG_ERROR = 1;
    public static final int LOG_WARNING = 2;
    public static final int LOG_INFO = 4;
    public static final int LOG_DEBUG = 8;
    public static final int LOG_VERY_FINE = 16;

    public static final int PANEL_HEADER_FONT_SIZE_REL = 1;
    public static final int DEFAULT_FONT_SIZE_REL = -2;

    // The base address can be set with -DdigitalLith.exchangeBase=<url ending in />.
    public static final String EXCHANGE_PREFIX = System.getProperty("digitalLith.exchangeBase", "https://exchange.lithapp.example/") + DigitalLithVersion.getDigitalLithExchangeVersion() + "/";
    public static final String EXCHANGE_PRESETS_PREFIX = EXCHANGE_PREFIX + "presets/";
    public static final String EXCHANGE_PRESETS_PREVIEW_PREFIX = EXCHANGE_PRESETS_PREFIX + "preview/";

    private static final int MAX_BUFFERED_LOG_MESSAGES = 100;

    private static final String DOT_FILE_NAME = ".digital_lith";

    private static ResourceBundle messages = null;
    private static PrintWriter logPrintWriter = null;
    private static final SimpleDateFormat importDateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
    private static final SimpleDateFormat logDateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
    private static String userHome = System.getProperty("user.home");
    private static boolean useDarkTheme = false;
    private static OSIntegration integration;
	
	private static final String[] sessionFileNames = new String[] { "digital_lith_session25.0", "digital_lith_session24.3", "digital_lith_session24.1", "digital_lith_session24.0", "digital_lith_session4.12", "digital_lith_session4.11", "digital_lith_session4.10", "digital_lith_session49", "digital_lith_session48", "digital_lith_session47", "digital_lith_session46", "digital_lith_session45", "digital_lith_session44", "digital_lith_session43", "digital_lith_session41", "digital_lith_session40", "digital_lith_session", "DigitalLithSession" };
	private static final String[] preferencesFileNames = new String[] { "digital_lith_preferences25.0", "digital_lith_preferences24.3", "digital_lith_preferences24.1", "digital_lith_preferences24.0", "digital_lith_preferences4.12", "digital_lith_preferences4.11", "digital_lith_preferences4.10", "digital_lith_preferences49", "digital_lith_preferences48", "digital_lith_preferences47", "digital_lith_preferences46", "digital_lith_preferences45", "digital_lith_preferences44", "digital_lith_preferences43", "digital_lith_preferences41", "digital_lith_preferences40" };
	private static final String[] presetsFileNames = new String[] { "digital_lith_presets25.0", "digital_lith_presets24.3", "digital_lith_presets24.1", "digital_lith_presets24.0", "digital_lith_presets4.12", "digital_lith_presets4.11", "digital_lith_presets4.10", "digital_lith_presets49", "digital_lith_presets48", "digital_lith_presets47", "digital_lith_presets46", "digital_lith_presets45", "digital_lith_presets44", "digital_lith_presets43", "digital_lith_presets41", "digital_lith_presets40", "digital_lith_presets", "DigitalLithPresets" };
    private static final String logFileName = "digital_lith_log";
	
    private static final DecimalFormat standardFloatFormat = new DecimalFormat("#.#######");
    private static final DecimalFormat shortStandardFloatFormat = new DecimalFormat("#.##");

    public static final String METADATA_PRESET = "DigitalLithUsedPreset";
    public static final String COLORING_PRESET = "DigitalLithUsedColoring";

	private static final List<String> lastErrorMessages = new ArrayList<>();
	
    private static Locale currentLocale = Locale.getDefault();

    public static String getLogPrefix(int logLevel)
    {
        String prefix;
        switch (logLevel)
        {
            case LOG_ERROR:
                prefix = "[Error]";
                break;
            case LOG_WARNING:
                prefix = "[Warning]";
                break;
            case LOG_INFO:
                prefix = "[Info]";
                break;
            case LOG_DEBUG:
                prefix = "[Debug]";
                break;
            default:
                prefix = "[Unspecified]";
        }
        return prefix;
    }

    public static final LogWriter logWriter;

    static
    {
        logWriter = new LogWriter()
        {
            @Override
            public void log(LogWriter.LogLevel level, String message)
            {
                if (null == level)
                {
                    Util.logMessage(Util.LOG_DEBUG, message);
                }
                else
                    switch (level)
                    {
                        case ERROR:
                            Util.logMessage(Util.LOG_ERROR, message);
                            break;
                        case INFO:
                            Util.logMessage(Util.LOG_INFO, message);
                            break;
                        case WARNING:
                            Util.logMessage(Util.LOG_WARNING, message);
                            break;
                        default:
                            Util.logMessage(Util.LOG_DEBUG, message);
                            break;
                    }
            }

            @Override
            public void logStackTrace(LogLevel level, String message, Throwable throwable)
            {
                StringWriter sw = new StringWriter();
                throwable.printStackTrace(new PrintWriter(sw));
                log(level, message + "\n" + sw);
            }
        };
    }

    public static LogWriter getStreakingLogWriter(DigitalLithBatchProgress progress)
    {
        return new LogWriter()
        {
            @Override
            public void log(LogWriter.LogLevel level, String message)
            {
                if (null == level)
                {
                    progress.addLogMessage(Util.LOG_DEBUG, message);
                }
                else
                    switch (level)
                    {
                        case ERROR:
                            progress.addLogMessage(Util.LOG_ERROR, message);
                            break;
                        case INFO:
                            progress.addLogMessage(Util.LOG_INFO, message);
                            break;
                        case WARNING:
                            progress.addLogMessage(Util.LOG_WARNING, message);
                            break;
                        default:
                            progress.addLogMessage(Util.LOG_DEBUG, message);
                            break;
                    }
            }

            @Override
            public void logStackTrace(LogLevel level, String message, Throwable throwable)
            {
                StringWriter sw = new StringWriter();
                throwable.printStackTrace(new PrintWriter(sw));
                log(level, message + "\n" + sw);
            }
        };
    }

    public static LogWriter getLogWriter()
    {
        return logWriter;
    }

    public static String format(double value)
    {
        if (Math.floor(value) == value)
            return format((long) value);
        else
            return standardFloatFormat.format(value);
    }

    public static String shortFormat(double value)
    {
        if (Math.floor(value) == value)
            return format((long) value);
        else
            return shortStandardFloatFormat.format(value);
    }

    public static String format(long value)
    {
        return String.valueOf(value);
    }

    private static String getLogTimestamp()
    {
        Calendar newCal = Calendar.getInstance();
        return logDateFormat.format(newCal.getTime());
    }

    public static String getImportPrefix()
    {
        Calendar newCal = Calendar.getInstance();
        return "Imported " + importDateFormat.format(newCal.getTime()) + " ";
    }

    public static void logMessage(int logLevel, String message)
    {
        logMessage(logLevel, message, null);
    }

    public static void logMessage(int logLevel, String message, Throwable throwable)
    {
        if (throwable != null)
        {
            StringWriter sw = new StringWriter();
            throwable.printStackTrace(new PrintWriter(sw));
            message = message + "\n" + sw;
        }
        Preferences prefs = Preferences.getPreferences();
        String logLine = null;
        if ((prefs == null) ||
            ((prefs.getLogLevelMask() & logLevel) != 0))
        {
            logLine = getLogTimestamp() + ": " + getLogPrefix(logLevel) + " " + message;
            if (logPrintWriter == null)
                System.out.println(logLine);
            else
            {
                logPrintWriter.println(logLine);
                logPrintWriter.flush();
            }
        }
        if (logLevel == LOG_ERROR)
        {
            if (logLine == null)
                logLine = getLogTimestamp() + ": " + getLogPrefix(logLevel) + " " + message;
            lastErrorMessages.add(logLine);
            if (lastErrorMessages.size() > MAX_BUFFERED_LOG_MESSAGES)
                lastErrorMessages.remove(0);
        }
    }

    public static void logDebug(String message, Object object)
    {
    }

	public static boolean doLog(int level)
    	{
        Preferences prefs = Preferences.getPreferences();
		return (prefs == null) ||
		       ((prefs.getLogLevelMask() & level) != 0);
    	}

    public static String getLastErrorMessages()
    {
    	StringBuilder errorMessages = new StringBuilder();
    	if (lastErrorMessages.isEmpty())
    		return "No Errors.";
    	for (String message : lastErrorMessages)
    		errorMessages.append(message).append("\n");
    	return new String(errorMessages);
    }
    
    public static void initializeUtil(String dir)
    {
        if (!checkReourceBundles())
        {
            System.err.println("Resource keys do not match!");
            System.exit(1);
        }
        userHome = dir == null ? System.getProperty("user.home") : new File(dir).getAbsolutePath();
        if (dir != null)
        {
            File userDir = new File(userHome);
            if (!userDir.exists() || !userDir.isDirectory() || !userDir.canRead() || !userDir.canWrite() || !userDir.canExecute())
            {
                System.err.println("Can not access user home directory.");
                System.exit(1);
            }
        }
        Preferences.setPreferences(new Preferences(userHome));
        String version = "Digital Lith Version 25.0";
        try
        {
            String runningOS = System.getProperty("os.name");
            String osVersion = System.getProperty("os.version");
            String osArch = System.getProperty("os.arch");
            String startLog = "Running on: " + runningOS + (osVersion == null ? "" : " (" + osVersion + ", " + osArch + ")");

            readInitialDotFile();
            File logFile = getDLPFile(logFileName, true);
            if (logFile == null)
            {
                throw new Exception();
            }
            logPrintWriter = new PrintWriter(logFile);
            logPrintWriter.println("Digital Lith Log File, started: " + getLogTimestamp());
            logPrintWriter.println("Running Version: " + version);
            logPrintWriter.println("Running on Java Version: " + System.getProperty("java.version"));
            logPrintWriter.println("Running on max heap size of: " + Runtime.getRuntime().maxMemory());
            logPrintWriter.println("Running on: " + startLog);
            logPrintWriter.flush();
        }
        catch (Exception e)
        {
            System.out.println(version);
            System.out.println("Error creating log file.");
            logPrintWriter = null;
        }
    }

    public static void finalizeUtil()
    {
        if (logPrintWriter != null)
        {
            try
            {
                logPrintWriter.println("Digital Lith Log File ended: " + getLogTimestamp());
                logPrintWriter.close();
            }
            catch (Exception e)
            {
                System.out.println("Error closing log file.");
            }
            logPrintWriter = null;
        }
    }

    public static String stripExtension(String filename)
    {
        int index = filename.lastIndexOf(".");
        if (index > 0)
            return filename.substring(0, index);
        else
            return filename;
    }

    public static String getExtension(String filename)
    {
        String extension = null;
        int index = filename.lastIndexOf('.');
        if (index > 0 && index < filename.length() - 1)
            extension = filename.substring(index + 1).toLowerCase();
        return extension;
    }

    public static String getExtension(File file)
    {
        return getExtension(file.getName());
    }

    public static void setCurrentLocale(String localeString)
    {
        switch (localeString)
        {
            case "en":
                currentLocale = Locale.ENGLISH;
                break;
            case "de":
            case "es":
            case "fr":
                currentLocale = new Locale(localeString);
                break;
            default:
                String language = Locale.getDefault().getLanguage();
                currentLocale = List.of("de", "es", "fr").contains(language) ? new Locale(language) : Locale.ENGLISH;
                break;
        }
        ResourceBundle.clearCache();
        messages = ResourceBundle.getBundle("de.pelmelia.digitalLith.Messages", currentLocale);
        if (logPrintWriter != null)
        {
            logPrintWriter.println("Running in locale: " + getCurrentLocale().toString());
            logPrintWriter.flush();
        }
    }

    public static Locale getCurrentLocale()
    {
        return currentLocale;
    }

    public static String getShortLocale()
    {
        if (List.of("de", "es", "fr").contains(currentLocale.getLanguage()))
            return currentLocale.getLanguage().toUpperCase();
        else
            return "EN";
    }

    public static String getMessage(String key)
    {
        if (messages == null)
            return key;
        if (messages.containsKey(key))
            return messages.getString(key);
        else
            return key;
    }

    public static String getMessage(String key, String p1)
    {
        return getMessage(key).replace("{1}", p1);
    }

    public static String getMessage(String key, String p1, String p2)
    {
        return getMessage(key).replace("{1}", p1).replace("{2}", p2);
    }

    public static String makeToolTip(String toolTipText)
    {
        return "<html><p width=300>" + toolTipText + "</p></html>";
    }

    public static String readLatestVersion()
    {
        BufferedReader in = null;
        try
        {
            // The base address can be set with -DdigitalLith.versionBase=<url ending in />.
            URL url = new URI(System.getProperty("digitalLith.versionBase", "https://dlp.lithapp.example/") + "latest_version_ng.txt").toURL();
            URLConnection uc = url.openConnection(ProxyConfig.getProxy());
            in = new BufferedReader(new InputStreamReader(uc.getInputStream()));
            String line;
            while ((line = in.readLine()) != null)
            {
                String versionString = line.trim();
                if (!versionString.isEmpty())
                    return versionString;
            }
            logMessage(LOG_ERROR, "Could not read latest version.");
            return null;
        }
        catch (IOException | NumberFormatException | URISyntaxException e)
        {
            logMessage(LOG_ERROR, "Could not read latest version.");
            return null;
        }
        finally
        {
            if (in != null)
            {
                try
                {
                    in.close();
                }
                catch (Exception ignored)
                {
                }
            }
        }
    }

    public static String[] getPresetsFileNames() {
        return presetsFileNames;
    }

    public static List<ExchangePresetDescriptor> readExchangePresetsList() throws Exception
    {
        logMessage(LOG_INFO, "Read exchange presets list");
        URL url = new URI(EXCHANGE_PREFIX + "presets.json").toURL();
        URLConnection uc = url.openConnection(ProxyConfig.getProxy());
        String inputLine;
        StringBuilder presets = new StringBuilder();
        String separator = "";
        try (BufferedReader in = new BufferedReader(new InputStreamReader(uc.getInputStream())))
        {
            while ((inputLine = in.readLine()) != null)
            {
                presets.append(separator);
                presets.append(inputLine);
            }
        }
        String presetsString = presets.toString();
        List<ExchangePresetDescriptor> result = new ArrayList<>();
        JsonParser parser = new JsonParser();

        for (JsonObject jo : parser.parse(presetsString).getElements())
        {
            result.add(ExchangePresetDescriptor.parse(jo));
        }
        return result;
    }

    public static List<Preset> importExchangePreset(String id, String category) throws Exception
    {
        logMessage(Util.LOG_INFO, "Import exchange preset for id=" + id);
        URL fileUrl = new URI(Util.EXCHANGE_PRESETS_PREFIX + id + ".preset").toURL();
        return PresetManager.getInstance().importPresets(fileUrl, category);
    }

    public static void readInitialDotFile()
    {
        Util.logMessage(Util.LOG_INFO, "Read initial dot file");
        File dotFile = new File(userHome, DOT_FILE_NAME);
        if (dotFile.exists() && dotFile.isFile() && dotFile.canRead())
        {
            try (BufferedReader br = new BufferedReader(new FileReader(dotFile)))
            {
                String line;
                while ((line = br.readLine()) != null)
                {
                    line = line.trim();
                    if (!line.startsWith("#") && !line.isEmpty())
                    {
                        String[] parts = line.split("=", 2);
                        if (parts.length == 2)
                        {
                            if (parts[0].trim().equals("SessionDirectory"))
                                Preferences.getPreferences().setSessionDirectory(new File(parts[1].trim()));
                            else if (parts[0].trim().equals("HideDLPFiles"))
                                Preferences.getPreferences().setHideDLPFiles(Boolean.parseBoolean(parts[1].trim()));
                            else
                                throw new Exception("Dot file corrupt");
                        }
                        else
                            throw new Exception("Dot file corrupt");
                    }
                }
            }
            catch (Exception e)
            {
                System.err.println("Error reading digital lith dot file: " + e.getMessage());
            }
        }
    }

    public static File getDLPFile(String fileName, boolean forWrite)
    {
        String[] namesToCheck;
        if (Preferences.getPreferences().isHideDLPFiles())
            namesToCheck = new String[] { "." + fileName, fileName };
        else
            namesToCheck = new String[] { fileName, "." + fileName };

        for (String nameToCheck : namesToCheck)
        {
            File result = new File(Preferences.getPreferences().getSessionDirectory(), nameToCheck);
            if (forWrite)
            {
                if (!result.exists() || result.canWrite())
                    return result;
            }
            else
            {
                if (result.exists() && result.isFile() && result.canRead())
                    return result;
            }
        }
        return null;
    }

    public static void readPreferences()
    {
        logMessage(Util.LOG_INFO, "Read Preferences");
        File prefsFile = null;
        for (String file : preferencesFileNames)
        {
            prefsFile = getDLPFile(file, false);
            logMessage(Util.LOG_INFO, "Check for preferences file: " + file);
            if (prefsFile != null)
                break;
        }
        try
        {
            if (prefsFile != null)
            {
                logMessage(Util.LOG_INFO, "Read preferences file: " + prefsFile.getName());
                try (BufferedReader br = new BufferedReader(new FileReader(prefsFile)))
                {
                    String line;

                    while ((line = br.readLine()) != null)
                    {
                        line = line.trim();
                        if (line.startsWith("#") || line.isEmpty())
                            continue;
                        JsonObject jo;
                        String[] parts = line.split("=", 2);
                        String key = parts[0].trim();
                        String content = parts[1].trim();
                        try
                        {
                            switch (key)
                            {
                                case "Preferences":
                                {
                                    JsonParser parser = new JsonParser();
                                    jo = parser.parse(content);
                                    Preferences.setPreferences(Preferences.parse(jo));
                                    break;
                                }
                                case "Version":
                                    break;
                                default:
                                    logMessage(LOG_ERROR, "Error reading preferences line: " + line);
                                    break;
                            }
                        }
                        catch (Exception e)
                        {
                            logMessage(LOG_ERROR, "Error reading preferences line: " + line);
                        }
                    }
                }
            }
        }
        catch (Exception e)
        {
            logMessage(Util.LOG_ERROR, "Error reading preferences file.");
        }
        useDarkTheme = Preferences.getPreferences().useDarkTheme();
    }

    public static Session readSession() throws Exception
    {
        logMessage(Util.LOG_INFO, "Read session file");
        File sessionFile = null;
        for (String file : sessionFileNames)
        {
            logMessage(Util.LOG_INFO, "Check for session file: " + file);
            sessionFile = getDLPFile(file, false);
            if (sessionFile != null)
            {
                logMessage(Util.LOG_INFO, "Found session file: " + sessionFile.getName());
                break;
            }
        }
        try
        {
            Session session = null;

            if (sessionFile != null)
            {
                logMessage(Util.LOG_INFO, "Read session file: " + sessionFile.getName());
                ParameterSet parameterSet;

                File lastImagePath;
                File lastVisitedImagesPath;
                File lastUsedExportPath;

                String lastPreset;
                try (BufferedReader br = new BufferedReader(new FileReader(sessionFile)))
                {
                    String line;
                    parameterSet = new ParameterSet();

                    lastImagePath = null;
                    lastVisitedImagesPath = null;
                    lastUsedExportPath = null;

                    lastPreset = null;

                    while ((line = br.readLine()) != null)
                    {
                        line = line.trim();
                        if (line.startsWith("#") || line.isEmpty())
                            continue;
                        JsonObject jo;
                        String[] parts = line.split("=", 2);
                        String key = parts[0].trim();
                        String content = parts[1].trim();
                        try
                        {
                            JsonParser parser = new JsonParser();
                            switch (key)
                            {
                                case "History":
                                    jo = parser.parse(content);

                                    History.getInstance().add(Preset.parse(jo).getParameters());
                                    break;
                                case "Session":
                                {
                                    JsonParser sessionParser = new JsonParser();
                                    jo = sessionParser.parse(content);
                                    session = Session.parse(jo);
                                    break;
                                }
                                case "Version":
                                    if (Integer.parseInt(content) < 250)
                                    {
                                        logMessage(LOG_ERROR, "Error reading session file: Version no longer supported.");
                                        return new Session();
                                    }
                                    break;
                                case "Favorites":
                                    JsonParser favoritesParser = new JsonParser();
                                    jo = favoritesParser.parse(content);

                                    PresetManager.getInstance().parseFavorites(jo);
                                    break;
                                case "RecentImages":
                                    JsonParser recentImagesParser = new JsonParser();
                                    jo = recentImagesParser.parse(content);

                                    RecentImagesManager.getInstance().parseOld(jo);
                                    break;
                                case "RecentVisitedImages":
                                    JsonParser recentVisitedParser = new JsonParser();
                                    jo = recentVisitedParser.parse(content);

                                    RecentImagesManager.getInstance().parse(jo);
                                    break;
                                case "StreakingDefaults":
                                    jo = new JsonParser().parse(content);
                                    Streaking streaking = Streaking.parse(jo);
                                    if (streaking != null)
                                        ExtensionManager.getInstance().setStreakingDefault(streaking);
                                    break;
                                case "StreakingTypeConfig":
                                    jo = new JsonParser().parse(content);
                                    StreakingTypeConfig streakingTypeConfig = StreakingTypeConfig.parse(jo);
                                    ExtensionManager.getInstance().setStreakingConfig(streakingTypeConfig);
                                    break;
                                default:
                                    logMessage(LOG_ERROR, "Error reading session line: " + line);
                                    break;
                            }
                        }
                        catch (Exception e)
                        {
                            logMessage(LOG_ERROR, "Error reading session line: " + line, e);
                            throw e;
                        }
                    }
                }
                logMessage(Util.LOG_INFO, "Done.");
                return Objects.requireNonNullElseGet(session, () ->
                        new Session(parameterSet, lastImagePath, lastVisitedImagesPath, lastUsedExportPath, lastPreset,
                                false, false, new ScreenLayout(), new ArrayList<>(), new ArrayList<>(), new ParameterSet(), false));
            }
            else
            {
                logMessage(Util.LOG_WARNING, "Warning, no session file found. Going with defaults.");
                return new Session();  // defaults
            }
        }
        catch (Exception e)
        {
            logMessage(Util.LOG_ERROR, "Error reading session file: " + e.getMessage());
            throw e;
        }
    }

    public static void writeInitialDotFile()
    {
        try
        {
            logMessage(Util.LOG_INFO, "Write initial dot file");
            File dotFile = new File(userHome, DOT_FILE_NAME);
            if (!dotFile.exists() || dotFile.canWrite())
            {
                try (PrintWriter pw = new PrintWriter(new FileWriter(dotFile)))
                {
                    pw.println("# DigitalLith, do not edit");
                    pw.println("SessionDirectory=" + Preferences.getPreferences().getSessionDirectory());
                    pw.println("HideDLPFiles=" + Preferences.getPreferences().isHideDLPFiles());
                }
            }
        }
        catch (Exception e)
        {
            logMessage(Util.LOG_ERROR, "Error writing digital lith dot file: " + e);
        }
    }

    public static void writePreferences()
    {
        logMessage(Util.LOG_INFO, "Write preferences");
        File prefsFile = null;
        for (String file : preferencesFileNames)
        {
            prefsFile = getDLPFile(file, true);
            if (prefsFile != null)
                break;
        }
        if (prefsFile != null)
        {
            try (PrintWriter pw = new PrintWriter(new FileWriter(prefsFile)))
            {
                logMessage(Util.LOG_INFO, "Write preferences file " + prefsFile.getCanonicalPath());

                pw.println("# DigitalLithPreferences, do not edit");
                pw.println("Version=9999");
                pw.println("Preferences=" + Preferences.getPreferences().encode().encode());
            }
            catch (Exception e)
            {
                logMessage(Util.LOG_ERROR, "Error writing preferences file: " + e);
            }
        }
        else
            logMessage(Util.LOG_ERROR, "Error writing preferences file: Can not write to file.");
    }

    public static void writeSession(Session session)
    {
        logMessage(Util.LOG_INFO, "Write session");
        File sessionFile = null;
        for (String file : sessionFileNames)
        {
            sessionFile = getDLPFile(file, true);
            if (sessionFile != null)
                break;
        }
        if (sessionFile != null)
        {
            try (PrintWriter pw = new PrintWriter(new FileWriter(sessionFile)))
            {
                logMessage(Util.LOG_INFO, "Write session file " + sessionFile.getCanonicalPath());

                pw.println("# DigitalLithSession, do not edit");
                pw.println("Version=9999");
                pw.println("Session=" + session.encode().encode());
                pw.println("Favorites=" + PresetManager.getInstance().encodeFavorites().encode());
                pw.println("RecentVisitedImages=" + RecentImagesManager.getInstance().encode().encode());
                for (ParameterSet set : History.getInstance().getHistory())
                    pw.println("History=" + PresetManager.getInstance().getPresetLine(new Preset(set)));
                for (StreakingTypeConfig config : ExtensionManager.getInstance().getStreakingConfig().values())
                    pw.println("StreakingTypeConfig=" + config.encode().encode());
            }
            catch (Exception e)
            {
                logMessage(Util.LOG_ERROR, "Error writing session file: " + e);
            }
        }
        else
            logMessage(Util.LOG_ERROR, "Error writing session file: Can not write to file.");

    }

    public static double parseDouble(String val, double defaultValue)
    {
        try
        {
            return Double.parseDouble(val);
        }
        catch (Exception e)
        {
            String strVal2 = val.replace(',', '.');
            try
            {
                return Double.parseDouble(strVal2);
            }
            catch (Exception f)
            {
                logMessage(LOG_DEBUG, "Error parsing double value " + val);
                return defaultValue;
            }
        }
    }

    public static double adjustValue(double val, double minimum, double maximum)
    {
        if (val < minimum)
            return minimum;
        else
            return Math.min(val, maximum);
    }

    public static double adjustForMinimum(double val, double minimum)
    {
        return Math.max(val, minimum);
    }

    public static int parseInt(String str, int defaultValue)
    {
        try
        {
            return Integer.parseInt(str);
        }
        catch (Exception e)
        {
            logMessage(LOG_DEBUG, "Error parsing integer: " + str);
            return defaultValue;
        }
    }

    public static ParameterSet readPresetFromImage(File file, String separator) throws Exception
    {
        logMessage(LOG_INFO, "Read preset from file");
        ParameterSet paramSet;
        if (getExtension(file).equalsIgnoreCase("png"))
            paramSet = readPresetFromPNGImage(file, separator);
        else
            paramSet = readPresetFromJPGImage(file, separator);
        return paramSet;
    }

    public static ParameterSet readPresetFromPNGImage(File file, String separator) throws Exception
    {
        String usedPresets = readSettingsFromPNGImage(file, Util.METADATA_PRESET);

        if (usedPresets != null)
        {
            Map<PresetId, Preset> importedPresets = new HashMap<>();
            PresetManager.getInstance().importPresets(new BufferedReader(new StringReader(usedPresets.replace(separator, "\n"))), importedPresets, null, false, true);
            if (!importedPresets.isEmpty())
                return importedPresets.values().iterator().next().getParameters();
        }
        logMessage(LOG_WARNING, "No preset found in file:" + file.getName());
        throw new Exception("No preset found in file");
    }

    public static ColoringDefinition readColoringFromPNGImage(File file) throws Exception
    {
        String dlpColoring = readSettingsFromPNGImage(file, Util.COLORING_PRESET);
        if (dlpColoring != null)
        {
            JsonObject jo = new JsonParser().parse(dlpColoring);
            return ColoringDefinition.parse(jo);
        }
        throw new Exception("No coloring info found in file");
    }

    public static String readSettingsFromPNGImage(File file, String keyword) throws Exception
    {
        String presets = null;
        ImageInputStream iis = null;
        try
        {
            boolean found = false;
            Iterator<ImageReader> readers = ImageIO.getImageReadersBySuffix("png");
            while (readers.hasNext() && !found)
            {
                ImageReader reader = readers.next();
                iis = ImageIO.createImageInputStream(file);
                reader.setInput(iis, true);
                IIOMetadata metadata = reader.getImageMetadata(0);
                String[] names = metadata.getMetadataFormatNames();
                int length = names.length;
                for (int i = 0; i < length; i++)
                {
                    if (names[i].equals("javax_imageio_png_1.0"))
                    {
                        IIOMetadataNode root = (IIOMetadataNode) metadata.getAsTree(names[i]);
                        NodeList children = root.getElementsByTagName("tEXtEntry");
                        for (int j = 0; j < children.getLength() && !found; j++)
                        {
                            NamedNodeMap attrs = children.item(j).getAttributes();
                            for (int k = 0; k < attrs.getLength() && !found; k++)
                            {
                                if (keyword.equals(attrs.item(k).getNodeValue()))
                                {
                                    if (k < attrs.getLength() - 1)
                                    {
                                        presets = attrs.item(k + 1).getNodeValue();
                                        found = true;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        finally
        {
            if (iis != null)
            {
                try
                {
                    iis.close();
                }
                catch (IOException ignored)
                {
                }
            }
        }
        return presets;
    }

    public static ParameterSet readPresetFromJPGImage(File file, String separator) throws Exception
    {
        String usedPresets = null;
        ImageInputStream iis = null;
        try
        {
            boolean found = false;
            Iterator<ImageReader> readers = ImageIO.getImageReadersBySuffix("jpg");
            while (readers.hasNext() && !found)
            {
                ImageReader reader = readers.next();
                iis = ImageIO.createImageInputStream(file);
                reader.setInput(iis, true);
                IIOMetadata metadata = reader.getImageMetadata(0);
                String[] names = metadata.getMetadataFormatNames();
                int length = names.length;
                for (int i = 0; i < length; i++)
                {
                    if (names[i].equals("javax_imageio_jpeg_image_1.0"))
                    {
                        IIOMetadataNode root = (IIOMetadataNode) metadata.getAsTree(names[i]);
                        NodeList children = root.getElementsByTagName("com");
                        if (children != null)
                        {
                            for (int j = 0; j < children.getLength() && !found; j++)
                            {
                                NamedNodeMap attrs = children.item(j).getAttributes();
                                for (int k = 0; k < attrs.getLength() && !found; k++)
                                {
                                    Node node = attrs.item(k);
                                    if (node.getNodeName().equals("comment"))
                                    {
                                        usedPresets = node.getNodeValue();
                                        found = true;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        finally
        {
            if (iis != null)
            {
                try
                {
                    iis.close();
                }
                catch (IOException ignored)
                {
                }
            }
        }
        if (usedPresets != null)
        {
            Map<PresetId, Preset> importedPresets = new HashMap<>();
            PresetManager.getInstance().importPresets(new BufferedReader(new StringReader(usedPresets.replace(separator, "\n"))), importedPresets, null, false, true);
            if (!importedPresets.isEmpty())
                return importedPresets.values().iterator().next().getParameters();
        }
        logMessage(LOG_WARNING, "No preset found in file:" + file.getName());
        throw new Exception("No preset found in file");
    }

    public static BufferedImage scaleImage(BufferedImage image, int size)
    {
        if (size <= 0)
            return image;
        int width = image.getWidth();
        int height = image.getHeight();

        int newHeight;
        int newWidth;

        if (width == height)
        {
            newWidth = size;
            newHeight = size;
        }
        else if (width > height)
        {
            newWidth = size;
            newHeight = (int) (1.0 * height * size / width + 0.5);
        }
        else
        {
            newHeight = size;
            newWidth = (int) (1.0 * width * size / height + 0.5);
        }

        return ImageScaler.scaleImage(image, new Dimension(newWidth, newHeight), false);
    }

    public static BufferedImage addBorder(BufferedImage inputImage, int border, double value)
    {
        if (border == 0)
            return inputImage;
        int newKernelWidth = border * 2 + inputImage.getWidth();
        int newKernelHeight = border * 2 + inputImage.getHeight();
        BufferedImage newInputImage = new BufferedImage(
                newKernelWidth, newKernelHeight, getImageType(inputImage));

        Graphics2D g2d = newInputImage.createGraphics();
        float color = (float) (value / 100.0);
        if (color < 0f)
            color = 0f;
        if (color > 1f)
            color = 1f;
        g2d.setPaint(new Color(color, color, color));

        // draw border
        g2d.fillRect(0, 0, newKernelWidth, border);
        g2d.fillRect(0, newKernelHeight - border, newKernelWidth, newKernelHeight);
        g2d.fillRect(0, border, border, newKernelHeight - border);
        g2d.fillRect(newKernelWidth - border, border, newKernelWidth, newKernelHeight - border);

        // draw clear (transparent) inner part of border
        g2d.setPaint(new Color(255, 255, 255, 0));
        g2d.fillRect(border, border, newKernelWidth - border, newKernelHeight - border);

        // draw original image
        g2d.drawImage(inputImage, border, border, null);
        return newInputImage;
    }

    public static BufferedImage setTransparency(BufferedImage image, int alpha)
    {
        if (getImageType(image) == BufferedImage.TYPE_INT_RGB)
            return image;
        int[] pixels = new int[4];
        BufferedImage newImage = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_ARGB);

        WritableRaster inRaster = image.getRaster();
        WritableRaster outRaster = newImage.getRaster();

        for (int kw = 0; kw < image.getWidth(); kw++)
            for (int kh = 0; kh < image.getHeight(); kh++)
            {
                pixels = inRaster.getPixel(kw, kh, pixels);
                pixels[3] = alpha;
                outRaster.setPixel(kw, kh, pixels);
            }
        return newImage;

    }

    public static BufferedImage createLike(BufferedImage inImage)
    {
        return new BufferedImage(inImage.getWidth(), inImage.getHeight(), getImageType(inImage));
    }

    public static int getImageType(BufferedImage inImage)
    {
        return inImage.getColorModel().getNumComponents() > 3? BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_INT_RGB;
    }

    public static BufferedImage removeTransparency(BufferedImage src)
    {
        BufferedImage dest = new BufferedImage(src.getWidth(), src.getHeight(), BufferedImage.TYPE_INT_RGB);
        Graphics2D g2d = dest.createGraphics();
        g2d.setColor(new Color(255,255,255));
        g2d.fillRect(0,0,src.getWidth(), src.getHeight());
        g2d.drawImage(src, 0, 0 ,null);
        return dest;
    }

    public static int getBorderInPixels(BufferedImage inputImage, double border, boolean maximumBorder)
    {
        int result = 0;
        if (border > 0)
        {
            int borderX = (int) (inputImage.getWidth() * border / 100.0);
            int borderY = (int) (inputImage.getHeight() * border / 100.0);
            result = maximumBorder ? Math.max(borderX, borderY) : Math.min(borderX, borderY);
        }
        return result;
    }

    public static void writePlaceholder(File file) throws Exception
    {
        FileOutputStream fos = new FileOutputStream(file);
        fos.close();
    }

    public static void writeImage(File file, BufferedImage image, IIOMetadataNode metaData, LithProcessUI ui, int progressOffset) throws Exception
    {
        logMessage(Util.LOG_INFO, "Write image to file: " + file.getName());
        BufferedImage thumbnail = null;
        if (Preferences.getPreferences().embedThumbnail())
            thumbnail = scaleImage(image, 200);
        if (getExtension(file).equals("jpg") || getExtension(file).equals("jpeg"))
            writeJPGImage(file, image, null, metaData, ui, progressOffset);
        else
            writePNGImage(file, image, thumbnail, metaData, ui, progressOffset);
        logMessage(Util.LOG_INFO, "Write image to file: " + file.getName() + " Done");
    }

    private static byte[] getAsDeflatedBytes(ICC_ColorSpace cs) throws IOException
    {
        byte[] input = cs.getProfile().getData();
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        DeflaterOutputStream deflaterOutputStream = new DeflaterOutputStream(bos);
        deflaterOutputStream.write(input);
        deflaterOutputStream.flush();
        deflaterOutputStream.close();
        return bos.toByteArray();
    }

    public static void writePNGImage(File file, BufferedImage image, BufferedImage thumbnail, IIOMetadataNode metaData, LithProcessUI ui, int progressOffset) throws Exception
    {
        ImageWriter writer;
        IIOMetadata metadata;
        boolean found = false;

        ImageTypeSpecifier type = ImageTypeSpecifier.createFromBufferedImageType(image.getType());

        ImageOutputStream ios = null;
        try
        {
            Iterator<ImageWriter> writers = ImageIO.getImageWritersBySuffix("png");
            while (writers.hasNext() && !found)
            {
                writer = writers.next();
                ImageWriteParam writeParam = writer.getDefaultWriteParam();

                metadata = writer.getDefaultImageMetadata(type, writeParam);

                if (metadata.isStandardMetadataFormatSupported() && !metadata.isReadOnly())
                {
                    writer.addIIOWriteProgressListener(new ImageWriteProgress(ui, progressOffset));

                    // Write ICC profile
                    IIOMetadataNode iccpNode = new IIOMetadataNode("iCCP");
                    iccpNode.setUserObject(getAsDeflatedBytes((ICC_ColorSpace) ColorSpace.getInstance(ColorSpace.CS_sRGB)));
                    iccpNode.setAttribute("profileName", "sRGB");
                    iccpNode.setAttribute("compressionMethod", "deflate");

                    IIOMetadataNode root = new IIOMetadataNode("javax_imageio_png_1.0");
                    root.appendChild(metaData);
                    root.appendChild(iccpNode);

                    metadata.mergeTree("javax_imageio_png_1.0", root);

                    IIOImage iioImage = new IIOImage(image, thumbnail == null ? null : Collections.singletonList(thumbnail), metadata);


                    ios = ImageIO.createImageOutputStream(file);
                    writer.setOutput(ios);
                    writer.write(null, iioImage, writeParam);

                    found = true;
                }
            }
        }
        catch (Exception e)
        {
            logMessage(Util.LOG_ERROR, "Error writing image file " + e);
        }
        finally
        {
            if (ios != null)
            {
                ios.close();
            }
        }
        if (!found)
        {
            try
            {
                ImageIO.write(image, "png", file);
            }
            catch (Exception e)
            {
                throw new Exception(getMessage("WRITING_FILE_ERROR", file.getName()));
            }
            throw new Exception(getMessage("WROTE_WITHOUT_METADATA_WARNING", file.getName()));
        }
    }

    public static void writeJPGImage(File file, BufferedImage image, BufferedImage thumbnail, IIOMetadataNode metaData, LithProcessUI ui, int progressOffset) throws Exception
    {
        ImageWriter writer;
        IIOMetadata metadata;
        boolean found = false;

        BufferedImage nonAlpha = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_RGB);
        nonAlpha.getGraphics().drawImage(removeTransparency(image), 0, 0, null);


        ImageTypeSpecifier type = ImageTypeSpecifier.createFromBufferedImageType(nonAlpha.getType());

        ImageOutputStream ios = null;
        try
        {
            Iterator<ImageWriter> writers = ImageIO.getImageWritersBySuffix("jpg");
            while (writers.hasNext() && !found)
            {
                writer = writers.next();
                ImageWriteParam writeParam = writer.getDefaultWriteParam();

                metadata = writer.getDefaultImageMetadata(type, writeParam);

                if (metadata.isStandardMetadataFormatSupported() && !metadata.isReadOnly())
                {
                    writer.addIIOWriteProgressListener(new ImageWriteProgress(ui, progressOffset));

                    JPEGImageWriteParam jpegParams = (JPEGImageWriteParam)writer.getDefaultWriteParam();
                    jpegParams.setCompressionMode(JPEGImageWriteParam.MODE_EXPLICIT);
                    jpegParams.setCompressionQuality(Preferences.getPreferences().getJpgQuality()/100f);

                    // Write ICC profile
                    IIOMetadataNode jpegNode = new IIOMetadataNode("javax_imageio_jpeg_image_1.0");
                    IIOMetadataNode markerSeq = new IIOMetadataNode("markerSequence");
                    IIOMetadataNode jpegVariety = new IIOMetadataNode("JPEGvariety");
                    jpegNode.appendChild(jpegVariety);
                    jpegNode.appendChild(markerSeq);
                    markerSeq.appendChild(metaData);
                    IIOMetadataNode JFIFNode = new IIOMetadataNode("app0JFIF");
                    jpegVariety.appendChild(JFIFNode);
                    IIOMetadataNode iccNode = new IIOMetadataNode("app2ICC");
                    JFIFNode.appendChild(iccNode);
                    iccNode.setUserObject(((ICC_ColorSpace) ColorSpace.getInstance(ColorSpace.CS_sRGB)).getProfile());

                    metadata.mergeTree("javax_imageio_jpeg_image_1.0", jpegNode);


                    IIOImage iioImage = new IIOImage(nonAlpha, thumbnail == null ? null : Collections.singletonList(thumbnail), metadata);

                    ios = ImageIO.createImageOutputStream(file);
                    writer.setOutput(ios);
                    writer.write(null, iioImage, jpegParams);
                    found = true;
                }
            }
        }
        catch (Exception e)
        {
            logMessage(Util.LOG_ERROR, "Error writing image file" + e);
            e.printStackTrace();
        }
        finally
        {
            if (ios != null)
            {
                ios.close();
            }
        }
        if (!found)
        {
            logMessage(Util.LOG_ERROR, "Can not write JPG file with metadata");
            try
            {
                ImageIO.write(nonAlpha, "jpg", file);
            }
            catch (Exception e)
            {
                throw new Exception(getMessage("WRITING_FILE_ERROR", file.getName()));
            }
            throw new Exception(getMessage("WROTE_WITHOUT_METADATA_WARNING", file.getName()));
        }
    }

    public static BufferedImage readImage(File file) throws Exception
    {
        BufferedImage image = ImageIO.read(file);
        if (image.getColorModel().getNumComponents() == 3 && image.getColorModel().getPixelSize() == 24)
        {
            image = setTransparency(image, 0);
        }
        else if (image.getColorModel().getNumComponents() == 1 || image.getColorModel().getNumComponents() == 3) {
            BufferedImage newImage  = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_RGB);
            newImage.getGraphics().drawImage(image, 0, 0, null);
            image = newImage;
        }
        else {
            BufferedImage newImage  = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_ARGB);
            newImage.getGraphics().drawImage(image, 0, 0, null);
            image = newImage;
        }
        return  image;
    }

    public static File chooseFile(Frame frame, String title, File currentDirectory, String selectedFileName, boolean openDialog, boolean imageFilter, boolean showPreview, String... extensions)
    {
        JFileChooser fileChooser = new JFileChooser(currentDirectory);
        Action details = fileChooser.getActionMap().get( "viewTypeDetails" );
        if (details != null)
            details.actionPerformed( null );
        if (imageFilter)
        {
            fileChooser.setAcceptAllFileFilterUsed(false);
            fileChooser.setAccessory(new FileChooserImagePreview(fileChooser, showPreview));
            fileChooser.addChoosableFileFilter(new FileNameExtensionFilter(Util.getMessage("IMAGE_FILTER_DESC"), "JPG", "JPEG", "PNG"));
        }
        else if ((extensions != null) && (extensions.length > 0))
        {
            fileChooser.setAcceptAllFileFilterUsed(false);
            fileChooser.addChoosableFileFilter(new FileNameExtensionFilter(Util.getMessage("IMAGE_FILTER_DESC"), extensions));
        }
        fileChooser.setDialogTitle(title);
        if (selectedFileName != null)
            fileChooser.setSelectedFile(new File(currentDirectory, selectedFileName));
        int result;
        if (openDialog)
            result = fileChooser.showOpenDialog(frame);
        else
            result = fileChooser.showSaveDialog(frame);
        if (result == JFileChooser.APPROVE_OPTION)
            return fileChooser.getSelectedFile();
        else
            return null;
    }

    public static BufferedImage getGrayGradient(int width, int height)
    {
        BufferedImage result = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = result.createGraphics();
        for (int x = 0; x < width; x++)
        {
            int gray = (int) (255.0f * x / (width - 1.0f));
            g.setPaint(new Color(gray, gray, gray));
            g.drawLine(x, 0, x, height - 1);
        }
        return result;
    }

    public static JLabel getBoldLabel(String text)
    {
        JLabel label = new JLabel(text);
        label.setFont(label.getFont().deriveFont(Font.BOLD));
        return label;
    }

    public static JLabel getBoldLabelWithSize(String text, int sizeAdjust)
    {
        JLabel label = new JLabel(text);
        int size = label.getFont().getSize();
        label.setFont(label.getFont().deriveFont(Font.BOLD, size + sizeAdjust));
        return label;
    }

    public static boolean checkBrowser()
    {
        logMessage(LOG_INFO, "Check Browser");
        return Desktop.isDesktopSupported() && java.awt.Desktop.getDesktop().isSupported(Desktop.Action.BROWSE);
    }

    public static void browse(String url)
    {
        logMessage(LOG_INFO, "Opening browser");
        try
        {
            URI resourceURI = new URI(url);
            Desktop desktop = java.awt.Desktop.getDesktop();
            desktop.browse(resourceURI);
        }
        catch (URISyntaxException | IOException e)
        {
            logMessage(LOG_ERROR, "Unable to open browser");
        }
    }

    public static double[] copy(double[] src)
    {
        double[] result = new double[src.length];
        System.arraycopy(src, 0, result, 0, src.length);
        return result;
    }

    public static String addListElt(String list, String newElt)
    {
        if (list == null)
            return newElt;
        else
            return list + ", " + newElt;
    }

    public static String encodeLut(int[][] lut) throws IOException
    {
        byte[] blut = new byte[lut.length * 3];
        int i = 0;
        for (int[] rgba : lut)
        {
            blut[i++] = (byte) (rgba[0] - 128);
            blut[i++] = (byte) (rgba[1] - 128);
            blut[i++] = (byte) (rgba[2] - 128);
        }

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        GZIPOutputStream gos = new GZIPOutputStream(baos);
        gos.write(blut);
        gos.close();

        return Base64.getEncoder().encodeToString(baos.toByteArray());
    }

    public static int[][] decodeLut(String blutString, int size) throws IOException
    {
        byte[] decoded = Base64.getDecoder().decode(blutString);

        ByteArrayOutputStream decompressed = new ByteArrayOutputStream();


        ByteArrayInputStream bis = new ByteArrayInputStream(decoded);
        GZIPInputStream gzis = new GZIPInputStream(bis);

        byte[] buffer = new byte[4096];
        int len;
        while((len = gzis.read(buffer)) >= 0)
        {
            decompressed.write(buffer, 0, len);
        }
        gzis.close();
        byte[] blut = decompressed.toByteArray();
        if (blut.length % 3 != 0)
            throw new IOException("can not convert to lut, incorrect length");
        int[][] lut = new int[size][4];
        int blutSize = blut.length / 3;
        int pos = 0;
        int base;
        for (int i = 0; i < size; i++)
        {
            base = (int) ((double) i * blutSize / size) * 3;
            lut[i][0] = blut[base] + 128;
            lut[i][1] = blut[base + 1] + 128;
            lut[i][2] = blut[base + 2] + 128;
            lut[i][3] = 255;
        }
        return lut;
    }

    public static String getCommaSeparatedList(List<PresetId> list, int maxLineLength)
    {
        StringBuilder result = new StringBuilder();
        String separator = "";
        int currentLineLength = 0;
        for (PresetId eachId : list)
        {
            String eltText = eachId.getFavName();
            if ((maxLineLength > 0) &&
                    (currentLineLength + separator.length() + eltText.length() + 2) > maxLineLength)
            {
                result.append(separator).append("\n'").append(eltText).append("'");
                currentLineLength = 2 + eltText.length();
            }
            else
            {
                result.append(separator).append("'").append(eltText).append("'");
                currentLineLength = currentLineLength + eltText.length() + separator.length() + 2;
            }
            separator = ", ";
        }
        return result.toString();
    }

    public static int countLines(String s)
    {
        int lines = 1;
        int index = s.indexOf("\n");
        while (index >= 0)
        {
            index = s.indexOf("\n", index + 1);
            lines++;
        }
        return lines;
    }

    public static void sortNames(List<String> namesList, boolean caseInsensitive)
    {
        if (caseInsensitive)
        {
            namesList.sort((o1, o2) -> {
                if ((o1 == null) && (o2 == null))
                    return 0;
                else if (o1 == null)
                    return -1;
                else return o1.compareToIgnoreCase(o2);
            });
        }
        else
        {
            Collections.sort(namesList);
        }
    }

    public static void sortPresetIds(List<PresetId> presetIdsList, boolean caseInsensitive)
    {
        if (caseInsensitive)
        {
            presetIdsList.sort((o1, o2) -> {
                if ((o1 == null) && (o2 == null))
                    return 0;
                else if (o1 == null)
                    return -1;
                else return o1.compareToIgnoreCase(o2);
            });
        }
        else
        {
            Collections.sort(presetIdsList, new Comparator<>() {
                @Override
                public int compare(PresetId o1, PresetId o2) {
                    return o1.compareTo(o2);
                }
            });
        }
    }

    public static boolean useDarkTheme()
    {
        return useDarkTheme;
    }

    public static void setUseDarkTheme(boolean darkTheme)
    {
        useDarkTheme = darkTheme;
    }

    public static ConvolveOp getGaussianFilterOp(int size, boolean horizontal)
    {
        float[] kernel = new float[size * 2 + 1];

        float sigma = size / 3f;
        float sigma22 = 2 * sigma * sigma;
        float sqrtSigmaPi2 = (float) Math.sqrt(sigma22 * Math.PI);
        float sum = 0f;

        for (int x = -size; x <= size; x++)
        {
            float distance = x * x;
            kernel[x + size] = (float) Math.exp(-distance / sigma22) / sqrtSigmaPi2;
            sum += kernel[x + size];
        }

        // normalising kernel to 1.0 value for use
        for (int i = 0; i < kernel.length; i++)
        {
            kernel[i] /= sum;
        }

        Kernel kernel2d;
        if (horizontal)
            kernel2d = new Kernel(kernel.length, 1, kernel);
        else
            kernel2d = new Kernel(1, kernel.length, kernel);
        return new ConvolveOp(kernel2d, ConvolveOp.EDGE_ZERO_FILL, null);

    }

    public static BufferedImage blurImage(BufferedImage image, int r)
    {
        if (r > 0)
        {
            BufferedImage input = new BufferedImage(image.getWidth() + 2 * r, image.getHeight() + 2 * r, getImageType(image));
            Graphics2D g2d = input.createGraphics();
            g2d.setPaint(Color.WHITE);
            g2d.fillRect(0, 0, input.getWidth(), input.getHeight());
            g2d.drawImage(image, r, r, null);

            BufferedImage part = image.getSubimage(0, 0, 1, image.getHeight());
            for (int i = 0; i < r; i++)
                g2d.drawImage(part, i, r, null);

            BufferedImage part2 = image.getSubimage(image.getWidth() - 1, 0, 1, image.getHeight());
            for (int i = 0; i < r; i++)
                g2d.drawImage(part2, image.getWidth() + r + i, r, null);

            BufferedImage part4 = image.getSubimage(0, 0, image.getWidth(), 1);
            for (int i = 0; i < r; i++)
                g2d.drawImage(part4, r, i, null);


            BufferedImage part5 = image.getSubimage(0, image.getHeight() - 1, image.getWidth(), 1);
            for (int i = 0; i < r; i++)
                g2d.drawImage(part5, r, image.getHeight() + r + i, null);
            g2d.dispose();

            input  = getGaussianFilterOp(r, true).filter(input, null);
            return getGaussianFilterOp(r, false).filter(input, null).getSubimage(r, r, image.getWidth(), image.getHeight());
        }
        else
            return image;
    }

    public static IIOMetadataNode createPNGNode(String keyword, String content)
    {
        IIOMetadataNode result = new IIOMetadataNode("tEXtEntry");
        result.setAttribute("keyword", keyword);
        result.setAttribute("value", content);
        return result;
    }

    public static IIOMetadataNode createJPGNode(String section, String content)
    {
        IIOMetadataNode result = new IIOMetadataNode("TextEntry");
        result.setAttribute("keyword", "comment");
        result.setAttribute("value", section + ":" + content);
        return result;
    }

    public static IIOMetadataNode createJPGMetadata(int totalTime, boolean automatic_snatch, ParameterSet parameterSet)
    {
        StringBuilder jpgHeader = new StringBuilder();
        jpgHeader.append("# DigitalLithVersion = ").append("25.0");
        jpgHeader.append("|# DigitalLithUsedDevelopmentTime = ").append(totalTime);
        jpgHeader.append("|# DigitalLithSnatched = ").append(automatic_snatch);
        String presets = PresetManager.getInstance().getPresetsHeader("|", 260) + "|" + PresetManager.getInstance().getPresetLine(new Preset(parameterSet));
        jpgHeader.append("|").append(presets);
        IIOMetadataNode root = new IIOMetadataNode("com");
        root.setAttribute("comment", jpgHeader.toString());
        return root;
    }

    public static IIOMetadataNode createPNGMetadata(int totalTime, boolean automatic_snatch, ParameterSet parameterSet)
    {
        IIOMetadataNode root = new IIOMetadataNode("tEXt");
        root.appendChild(createPNGNode("DigitalLithUsedDevelopmentTime", String.valueOf(totalTime)));
        root.appendChild(createPNGNode("DigitalLithSnatched", String.valueOf(automatic_snatch)));
        root.appendChild(createPNGNode("DigitalLithProcessingVersion", "25.0"));
        root.appendChild(createPNGNode(Util.METADATA_PRESET, PresetManager.getInstance().getPresetsHeader("|", 260) + "|" + PresetManager.getInstance().getPresetLine(new Preset(parameterSet))));
        return root;
    }

    public static IIOMetadataNode createColorMetadataForLUT(ColoringDefinition coloringPreset)
    {
        IIOMetadataNode root = new IIOMetadataNode("tEXt");
        root.appendChild(createPNGNode(Util.COLORING_PRESET, coloringPreset.encode().encode()));
        return root;
    }

    public static void removeMouseListeners(Component panel)
    {
        if (panel.getMouseListeners() != null)
        {
            MouseListener[] mouseListeners = panel.getMouseListeners();
            for (MouseListener eltToRemove : mouseListeners)
                panel.removeMouseListener(eltToRemove);
        }
    }

    public static OSIntegration getIntegration() {
        return integration;
    }

    public static void setIntegration(OSIntegration integration) {
        Util.integration = integration;
    }

    public static boolean isMac()
    {
        String runningOS = System.getProperty("os.name");
        return runningOS.startsWith("Mac");
    }

    private static String listKeys(Set<String> set, String errorHeader)
    {
        StringBuilder listError = new StringBuilder();
        listError.append(errorHeader);
        String separator = "";
        for (String key : set) {
            listError.append(separator).append(key);
            separator = ", ";
        }
        return listError.toString();
    }

    private static Set<String> getKeys(Messages bundle)
    {
        Set<String> keys = new HashSet<>();
        Object[][] contents = bundle.getContents();
        for (int i = 0; i < contents.length; i++)
            keys.add((String)contents[i][0]);
        return keys;
    }

    public static boolean checkReourceBundles()
    {
        Messages bundle_en = new Messages_en();
        Messages bundle_de = new Messages_de();

        Set<String> keys_en = getKeys(bundle_en);
        Set<String> keys_de = getKeys(bundle_de);

        boolean ok = true;
        Set<String> missingInGerman = new HashSet<>();
        missingInGerman.addAll(keys_en);
        missingInGerman.removeAll(keys_de);

        Set<String> missingInEnglish = new HashSet<>();
        missingInEnglish.addAll(keys_de);
        missingInEnglish.removeAll(keys_en);

        if (!missingInGerman.isEmpty()) {
            ok = false;
            logMessage(LOG_ERROR, listKeys(missingInGerman, "Resource keys missing in DE bundle: "));
        }

        if (!missingInEnglish.isEmpty()) {
            ok = false;
            logMessage(LOG_ERROR, listKeys(missingInEnglish, "Resource keys missing in EN bundle: "));
        }

        return ok;
    }
			
}
