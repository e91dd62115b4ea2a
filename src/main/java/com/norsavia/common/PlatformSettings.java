package com.norsavia.common;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Resolves the install root once, at class load, and defines every directory and file-name
 * convention below it. Names map spaces to underscores on disk and back again when read.
 */
public class PlatformSettings {
    /**
     * Assigned only in the static initializer, so the install root is fixed for the life of the
     * JVM.
     */
    private static File TOOLKIT_INSTALL_PATH;
    private static final String APP_HOME_ENV_NAME = "GRIFFIN_HOME";
    private static final String APPS_DIRECTORY_NAME = "apps";
    private static final String MODELS_DIRECTORY_NAME = "models";
    private static final String LIB_DIRECTORY_NAME = "lib";
    private static final String LINKS_DIRECTORY_NAME = "links";
    private static final String APPS_RUNTIME_DIRECTORY_NAME = "runtime";
    private static final String APPS_LOG_DIRECTORY_NAME = "logs";
    private static final String BIN_DIRECTORY_NAME = "bin";
    private static final String MODEL_CLUSTER_DIRECTORY_NAME = "modelclusters";
    private static final String GENETIC_TRAINER_DIRECTORY_NAME = "genetictrainers";
    private static final String DOCS_DIRECTORY_NAME = "docs";
    private static final String CFG_DIRECTORY_NAME = "cfg";
    private static final String DATA_DIRECTORY_NAME = "datafiles";
    private static final String DB_DIRECTORY_NAME = "db";
    private static final String WEB_DIRECTORY_NAME = "web";
    private static final String INFLUXDB_DIRECTORY_NAME = "influxdb";
    public static final String APP_FILE_EXTENSION = "gapp";
    // JSON-serialized variant of an application file, written beside the canonical binary
    // file as "{name}.gappj" and preferred on load when newer than the binary.
    public static final String APP_FILE_EXTENSION_JSON = "gappj";
    public static final String MODEL_FILE_EXT = "gmdl";
    public static final String LINK_FILE_EXT = "link";
    // JSON-serialized variant of the canonical binary data link file, written
    // beside the .link file as "{name}.linkj".
    public static final String LINK_FILE_EXT_JSON = "linkj";
    public static final String GENETIC_TRAINER_FILE_EXT = "gtrn";
    // Tolerance used when comparing binary vs JSON siblings by modification time.
    // Used for GAPP/GAPPJ and LINK/LINKJ resolution.
    public static final long APP_FILE_NEWER_TOLERANCE_MS = 5000L;
    // Known "trailing" suffixes that can follow the application file extension on disk,
    // e.g. "<name>.gapp.autosave".
    private static final String[] APP_FILE_TRAILING_SUFFIXES = new String[] { ".autosave" };
    static {
        String path = null;
        // check Environment Variable
        if(System.getenv().containsKey(APP_HOME_ENV_NAME)) {
            path = System.getenv(APP_HOME_ENV_NAME);
        }
        // check if loading from JAR in the lib directory
        if(path == null) {
            try {
                // Code running from <root>/lib/x.jar yields <root>: the parent of the parent of
                // the code location. Any failure here is swallowed and leads to the fallback
                // below.
                String jarFile = new File(PlatformSettings.class.
                        getProtectionDomain().getCodeSource().getLocation().toURI()).getAbsolutePath();
                if(new File(jarFile).exists()) {
                    path = new File(jarFile).getParentFile().getParent();
                }
            } catch(Exception ex) {
            }
        }
        // finally - if find then set, otherwise use static value
        if(path != null) {
            TOOLKIT_INSTALL_PATH = new File(path);
        } else {
            // Used when neither the environment variable nor the code location gives a path.
            TOOLKIT_INSTALL_PATH = new File("c:\\griffin");
        }
    }
    public static File GetHomeDirectory() {
        return TOOLKIT_INSTALL_PATH; 
    }
    public static File GetLibDirectory() { 
        return new File(TOOLKIT_INSTALL_PATH, LIB_DIRECTORY_NAME); 
    }
    public static File GetModelDirectory() {
        return new File(TOOLKIT_INSTALL_PATH, MODELS_DIRECTORY_NAME); 
    }
    public static File GetDataDirectory() {
        return new File(TOOLKIT_INSTALL_PATH, DATA_DIRECTORY_NAME); 
    }
    public static File GetDbDirectory() {
        return new File(TOOLKIT_INSTALL_PATH, DB_DIRECTORY_NAME); 
    }
    public static File GetAppDirectory() { 
        return new File(TOOLKIT_INSTALL_PATH, APPS_DIRECTORY_NAME); 
    }
    // TODO - may want to have this as a configuration option
    public static File GetRuntimeDirectory() { 
        return new File(TOOLKIT_INSTALL_PATH, APPS_RUNTIME_DIRECTORY_NAME); 
    }
    public static File GetLogDirectory() { 
        return new File(TOOLKIT_INSTALL_PATH, APPS_LOG_DIRECTORY_NAME); 
    }
    public static File GetDataLinkDirectory() { 
        return new File(TOOLKIT_INSTALL_PATH, LINKS_DIRECTORY_NAME); 
    }
    public static File GetBinDirectory() {
        return new File(TOOLKIT_INSTALL_PATH, BIN_DIRECTORY_NAME); 
    }
    public static File GetCfgDirectory() {
        // Unlike most getters here, cfg and web are created on first access.
        File dir = new File(TOOLKIT_INSTALL_PATH, CFG_DIRECTORY_NAME);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }
    /**
     * @return {@code <TOOLKIT_INSTALL_PATH>/web} -- the web front end root, created if it
     *         does not exist yet.
     */
    public static File GetWebDirectory() {
        File dir = new File(TOOLKIT_INSTALL_PATH, WEB_DIRECTORY_NAME);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }
    public static File GetInfluxDBDirectory() {
        return new File(TOOLKIT_INSTALL_PATH, INFLUXDB_DIRECTORY_NAME);
    }
    public static File GetGeneticTrainerDirectory() {
        return new File(TOOLKIT_INSTALL_PATH, GENETIC_TRAINER_DIRECTORY_NAME);
    }
    /**
     * Resolve the on-disk directory of a model cluster, a sub-directory of
     * {@code models/modelclusters}.
     *
     * @param modelName the name of the cluster (spaces are replaced with underscores), or
     *                  null for the {@code models/modelclusters} directory itself
     * @return the cluster's directory
     */
    public static File GetModelClusterDirectory(String modelName) {
        if(modelName == null) {
            return new File(GetModelDirectory(), MODEL_CLUSTER_DIRECTORY_NAME);
        }
        // Spaces become underscores, so "Pump Group" maps to modelclusters/Pump_Group.
        return new File(
                new File(GetModelDirectory(), MODEL_CLUSTER_DIRECTORY_NAME),
                modelName.replace(' ', '_'));
    }
    public static File GetDocsDirectory() { 
        return new File(TOOLKIT_INSTALL_PATH, DOCS_DIRECTORY_NAME); 
    }
    public static File[] GetFilesFromDir(File dir, final String fileExt) { 
        // The match ignores case. File.listFiles returns null when dir is not a readable
        // directory.
        final String ext = "." +  fileExt.toLowerCase();
        return dir.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dr, String name) {
                return name.toLowerCase().endsWith(ext);
            }
        });
    }
    public static String GetApplicationNameFromFile(File file) {
        String name = file.getName();
        // Not suffix-aware: "a.gapp.autosave" keeps its extension and only has underscores turned
        // into spaces.
        if(name.toLowerCase().endsWith( "." + APP_FILE_EXTENSION_JSON)) {
            name = name.substring(0,name.toLowerCase().lastIndexOf("." + APP_FILE_EXTENSION_JSON));
        } else if(name.toLowerCase().endsWith( "." + APP_FILE_EXTENSION)) {
            name = name.substring(0,name.toLowerCase().lastIndexOf("." + APP_FILE_EXTENSION));
        }
        return name.replace('_', ' ');
    }
    /**
     * @return the canonical binary application file ({@code "{name}.gapp"}) in the apps
     *         directory, with spaces in {@code name} replaced by underscores.
     */
    public static File GetApplicationFileFromName(String name) {
        return new File(GetAppDirectory(), name.replace(' ', '_') + "." + APP_FILE_EXTENSION);
    }
    /**
     * @return true if {@code name} carries one of the two application extensions
     *         ({@code .gapp} canonical binary or {@code .gappj} JSON-serialized variant),
     *         ignoring any known trailing suffix.
     */
    public static boolean IsApplicationFileName(String name) {
        if(name == null || name.isEmpty()) {
            return false;
        }
        // Strip any trailing autosave suffix before the extension check.
        String base = name;
        // A suffix is stripped only when an app extension precedes it, so "x.autosave" is
        // rejected.
        String suffix = GetAppFileSuffix(name);
        if(!suffix.isEmpty()) {
            base = name.substring(0, name.length() - suffix.length());
        }
        String lower = base.toLowerCase();
        return lower.endsWith("." + APP_FILE_EXTENSION) ||
                lower.endsWith("." + APP_FILE_EXTENSION_JSON);
    }
    /**
     * @return any known trailing suffix found on {@code name} (e.g. ".autosave"),
     *         or an empty string if none. Only a recognized suffix following an
     *         application extension is returned.
     */
    public static String GetAppFileSuffix(String name) {
        String lower = name.toLowerCase();
        for(String suffix : APP_FILE_TRAILING_SUFFIXES) {
            if(lower.endsWith(suffix)) {
                // only treat the suffix as such if what precedes it is itself an app filename
                String withoutSuffix = lower.substring(0, lower.length() - suffix.length());
                // Without this check, any name ending in ".autosave" would report a suffix.
                if(withoutSuffix.endsWith("." + APP_FILE_EXTENSION) ||
                        withoutSuffix.endsWith("." + APP_FILE_EXTENSION_JSON)) {
                    // The slice is taken from the original name, so the caller gets the on-disk
                    // casing back.
                    return name.substring(name.length() - suffix.length());
                }
            }
        }
        return "";
    }
    /**
     * @return {@code name} with the trailing suffix (the given one, or the one found on the
     *         name when none is given) and its {@code .gapp}/{@code .gappj} extension stripped.
     */
    private static String GetAppBaseName(String name, String trailingSuffix) {
        // A null or empty suffix means the suffix is detected from the name.
        if (trailingSuffix == null || trailingSuffix.isEmpty()) {
            trailingSuffix = GetAppFileSuffix(name);
        }
        // This comparison is case-sensitive; a given suffix that does not end the name is left in
        // place.
        if (trailingSuffix != null && !trailingSuffix.isEmpty() && name.endsWith(trailingSuffix)) {
            name = name.substring(0, name.length() - trailingSuffix.length());
        }
        String lower = name.toLowerCase();
        if (lower.endsWith("." + APP_FILE_EXTENSION_JSON)) {
            // The extension is matched ignoring case while the base keeps its case: "My_App.GAPPJ"
            // gives "My_App".
            return name.substring(0, name.length() - (APP_FILE_EXTENSION_JSON.length() + 1));
        } else if (lower.endsWith("." + APP_FILE_EXTENSION)) {
            return name.substring(0, name.length() - (APP_FILE_EXTENSION.length() + 1));
        }
        return name;
    }
    /**
     * Resolve the sibling variant of {@code appFile} for the requested format --
     * {@code json=true} -> {@code {basename}.gappj}, {@code json=false} ->
     * {@code {basename}.gapp} -- preserving the directory and appending the trailing suffix
     * (e.g. ".autosave").
     */
    public static File GetAppVariant(File appFile, boolean json, String trailingSuffix) {
        // Only null triggers detection here. An empty string appends nothing, yet GetAppBaseName
        // still strips a detected suffix. So "a.gapp.autosave" gives "a.gappj.autosave" with null,
        // but "a.gappj" with "".
        if (trailingSuffix == null) {
            trailingSuffix = GetAppFileSuffix(appFile.getName());
        }
        String base = GetAppBaseName(appFile.getName(), trailingSuffix);
        String ext = json ? APP_FILE_EXTENSION_JSON : APP_FILE_EXTENSION;
        return new File(appFile.getParentFile(), base + "." + ext + (trailingSuffix == null ? "" : trailingSuffix));
    }
    /**
     * Convenience: the canonical <b>binary</b> variant of {@code appFile} ({@code {basename}.gapp},
     * with any trailing suffix dropped).
     */
    public static File GetCanonicalAppFile(File appFile) {
        // The suffix is stripped and not re-added, so an autosave file maps to its plain sibling.
        String base = GetAppBaseName(appFile.getName(), GetAppFileSuffix(appFile.getName()));
        return new File(appFile.getParentFile(), base + "." + APP_FILE_EXTENSION);
    }
    /** Convenience: the JSON variant of {@code appFile} ({@code {basename}.gappj}, with any trailing suffix dropped). */
    public static File GetJsonAppFile(File appFile) {
        String base = GetAppBaseName(appFile.getName(), GetAppFileSuffix(appFile.getName()));
        return new File(appFile.getParentFile(), base + "." + APP_FILE_EXTENSION_JSON);
    }
    /**
     * Resolve which file/format to actually deserialize when loading application state.
     *
     * A sibling JSON file is preferred over the canonical binary only when it is newer than
     * the binary by more than APP_FILE_NEWER_TOLERANCE_MS. If only one of the siblings exists,
     * that one is returned. If neither exists the binary path is returned.
     * A null suffix is looked up from the filename.
     */
    public static File ResolveAppFileToLoad(File appFile, String trailingSuffix) {
        if (trailingSuffix == null) {
            trailingSuffix = GetAppFileSuffix(appFile.getName());
        }
        File binary = GetAppVariant(appFile, false, trailingSuffix);
        File json = GetAppVariant(appFile, true, trailingSuffix);
        boolean binExists = binary.exists();
        boolean jsonExists = json.exists();
        if(binExists && jsonExists) {
            // A positive diff means the JSON file was written later.
            long diff = json.lastModified() - binary.lastModified();
            if(diff > APP_FILE_NEWER_TOLERANCE_MS) {
                return json; // JSON strictly newer -> prefer its content
            }
            return binary;
        } else if(jsonExists) {
            return json;
        }
        return binary;
    }
    /** Convenience: resolve with the trailing suffix (if any) already carried by {@code appFile}'s name. */
    public static File ResolveAppFileToLoad(File appFile) {
        return ResolveAppFileToLoad(appFile, GetAppFileSuffix(appFile.getName()));
    }
    /**
     * @return true if either the canonical binary or its JSON sibling exists for {@code appFile}.
     */
    public static boolean ApplicationFileExists(File appFile) {
        // Checks only suffix-less siblings, so an autosave file alone does not count as existing.
        return GetCanonicalAppFile(appFile).exists() || GetJsonAppFile(appFile).exists();
    }
    /**
     * @return true if the on-disk app file resolved for {@code appFile} (canonical-binary unless
     *         overridden by a newer JSON sibling) is the JSON variant.
     */
    public static boolean IsJsonApplicationFile(File appFile) {
        // Touches the disk: the answer depends on which sibling exists and which is newer, not on
        // the given name alone.
        File resolved = ResolveAppFileToLoad(appFile); // preserves trailing suffix if any
        // The resolved filename may look like {base}.gappj{suffix}, so check for the JSON extension token.
        return resolved.getName().toLowerCase().endsWith("." + APP_FILE_EXTENSION_JSON) ||
               resolved.getName().toLowerCase().contains("." + APP_FILE_EXTENSION_JSON + ".");
    }
    public static String[] GetModelNames() {
        File[] files = GetModelFiles();
        if(files == null) {
            return new String[0]; // no readable models directory
        }
        String[] names = new String[files.length];
        for(int i = 0; i < names.length; i++) {
            names[i] = GetModelNameFromFile(files[i]);
        }
        return names;
    }
    public static File[] GetModelFiles() {
        return GetFilesFromDir(GetModelDirectory(), MODEL_FILE_EXT);
    }
    public static String GetModelNameFromFile(File file) {
        String name = file.getName();
        if(name.toLowerCase().endsWith("." + MODEL_FILE_EXT)) {
            name = name.substring(0,name.toLowerCase().lastIndexOf("." + MODEL_FILE_EXT));
        }
        return name.replace('_', ' ');
    }
    public static File GetModelFileFromName(String name) {
        return new File(GetModelDirectory(), name.replace(' ', '_') + "." + MODEL_FILE_EXT);
    }
    public static String GetDataLinkNameFromFile(File file) {
        // Strip either ".link" (binary canonical) or ".linkj" (JSON variant) trailing extension.
        String base = GetLinkBaseName(file.getName());
        return base.replace('_', ' ');
    }
    /**
     * @return true if {@code name} carries one of the two link extensions ({@code .link}
     *         canonical binary or {@code .linkj} JSON-serialized variant).
     */
    public static boolean IsDataLinkFileName(String name) {
        if(name == null || name.isEmpty()) {
            return false;
        }
        String lower = name.toLowerCase();
        return lower.endsWith("." + LINK_FILE_EXT) ||
                lower.endsWith("." + LINK_FILE_EXT_JSON);
    }
    /**
     * @return {@code name} with any trailing ".link"/".linkj" extension stripped,
     *         or {@code name} unchanged if it carries neither extension.
     */
    private static String GetLinkBaseName(String name) {
        String lower = name.toLowerCase();
        if(lower.endsWith("." + LINK_FILE_EXT_JSON)) {
            return name.substring(0, name.length() - (LINK_FILE_EXT_JSON.length() + 1));
        } else if(lower.endsWith("." + LINK_FILE_EXT)) {
            return name.substring(0, name.length() - (LINK_FILE_EXT.length() + 1));
        }
        return name;
    }
    /**
     * Resolve the sibling variant of {@code linkFile} for the requested format --
     * {@code json=true} -> {@code {basename}.linkj}, {@code json=false} ->
     * {@code {basename}.link} -- preserving the directory.
     */
    public static File GetLinkVariant(File linkFile, boolean json) {
        String base = GetLinkBaseName(linkFile.getName());
        String ext = json ? LINK_FILE_EXT_JSON : LINK_FILE_EXT;
        return new File(linkFile.getParentFile(), base + "." + ext);
    }
    /**
     * Convenience: the canonical <b>binary</b> variant of {@code linkFile} (forces
     * {@code .link}). Mirrors {@link #GetCanonicalAppFile}.
     */
    public static File GetCanonicalLinkFile(File linkFile) {
        return GetLinkVariant(linkFile, false);
    }
    /** Convenience: the JSON variant of {@code linkFile}. Mirrors {@link #GetJsonAppFile}. */
    public static File GetJsonLinkFile(File linkFile) {
        return GetLinkVariant(linkFile, true);
    }
    /**
     * Resolve which file/format to actually deserialize when loading data link state.
     *
     * A sibling JSON file is preferred over the canonical binary only when it is newer than
     * the binary by more than APP_FILE_NEWER_TOLERANCE_MS. Mirrors
     * {@link #ResolveAppFileToLoad}. Returns new File objects (never null) for an absent
     * variant.
     */
    public static File ResolveLinkFileToLoad(File linkFile) {
        // Unlike app files, link files carry no trailing suffix, so only the extension is swapped.
        File binary = GetLinkVariant(linkFile, false);
        File json = GetLinkVariant(linkFile, true);
        boolean binExists = binary.exists();
        boolean jsonExists = json.exists();
        if(binExists && jsonExists) {
            long diff = json.lastModified() - binary.lastModified();
            if(diff > APP_FILE_NEWER_TOLERANCE_MS) {
                return json; // JSON strictly newer -> prefer its content
            }
            return binary;
        } else if(jsonExists) {
            return json;
        }
        return binary;
    }
    /**
     * @return true if either the canonical binary or its JSON sibling exists for
     *         {@code linkFile}. Mirrors {@link #ApplicationFileExists}.
     */
    public static boolean DataLinkFileExists(File linkFile) {
        return GetCanonicalLinkFile(linkFile).exists() || GetJsonLinkFile(linkFile).exists();
    }
    /**
     * @return true if the name of {@code linkFile} carries the JSON link extension.
     */
    public static boolean IsJsonDataLinkFile(File linkFile) {
        // Purely name-based. Unlike IsJsonApplicationFile, the disk is not consulted.
        return linkFile.getName().toLowerCase().endsWith("." + LINK_FILE_EXT_JSON);
    }
    /**
     * @return the canonical binary ".link" filename for {@code linkFile}, with any
     *         temporary-write suffix and link extension stripped first.
     */
    public static String GetCanonicalLinkFileName(File linkFile) {
        String name = linkFile.getName();
        // The temp suffix sits after the extension, so it must go first: "Pump_A.linkj_tmp" gives
        // "Pump_A.link". This match is case-sensitive.
        if(name.endsWith(TEMP_WRITE_SUFFIX)) {
            name = name.substring(0, name.length() - TEMP_WRITE_SUFFIX.length());
        }
        return GetLinkBaseName(name) + "." + LINK_FILE_EXT;
    }
    /**
     * Appended to the full path, after any extension: "x.link" becomes "x.link_tmp".
     */
    private static final String TEMP_WRITE_SUFFIX = "_tmp";
    public static File GetTempWriteFile(File target) {
        return new File(target.getAbsolutePath() + TEMP_WRITE_SUFFIX);
    }
    public static File GetDataLinkFileFromName(String name) {
        return new File(GetDataLinkDirectory(), name.replace(' ', '_') + "." + LINK_FILE_EXT);
    }
    public static File GetGeneticTrainerFileFromName(String name) {
        return new File(GetGeneticTrainerDirectory(), name.replace(' ', '_') + "." + GENETIC_TRAINER_FILE_EXT);
    }
    public static String getGeneticTrainerNameFromFile(File trainerConfigPath) {
        String name = trainerConfigPath.getName();
        if(name.toLowerCase().endsWith("." + GENETIC_TRAINER_FILE_EXT)) {
            name = name.substring(0,name.toLowerCase().lastIndexOf("." + GENETIC_TRAINER_FILE_EXT));
        }
        return name.replace('_', ' ');
    }
    /**
     * Only the extension is stripped; an ".autosave" suffix stays part of the directory name.
     */
    public static String GetApplicationRuntimeDataDirectory(String appName) {
        // Strip either ".gapp" or ".gappj" trailing extension forms (JSON variant aware).
        String lower = appName.toLowerCase();
        if(lower.endsWith("." + APP_FILE_EXTENSION_JSON)) {
            appName = appName.substring(0, appName.length() - (APP_FILE_EXTENSION_JSON.length() + 1));
        } else if(lower.endsWith("." + APP_FILE_EXTENSION)) {
            appName = appName.substring(0, appName.length() - (APP_FILE_EXTENSION.length() + 1));
        }
        appName = appName.replace(' ', '_');
        return new File(GetRuntimeDirectory(),appName).getAbsolutePath();
    }

    /**
     * Returns a directory under the user's home for application-specific data
     * ({@code <user.home>/GriffinData/<appName>}). Creates the directory if
     * it does not exist.
     *
     * @param appName short name used for the application-specific subdirectory. The
     *                "GriffinData" prefix is supplied internally so callers don't need to
     *                duplicate it.
     * @return a File pointing at an existing (or newly created) directory under the user home.
     */
    public static File GetUserSpecificDataDirectory(String appName) {
        // Rooted at the JVM's user.home property, independent of the install root.
        File userGriffinDir = new File(System.getProperty("user.home"), "GriffinData");
        File appDataDir = new File(userGriffinDir, appName);
        if(!appDataDir.exists()) {
            appDataDir.mkdirs();
        }
        return appDataDir;
    }
}
