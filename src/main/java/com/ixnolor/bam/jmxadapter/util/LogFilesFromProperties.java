package com.ixnolor.bam.jmxadapter.util;

import com.ixnolor.bam.util.Logger;
import com.ixnolor.bam.util.Tracer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * Collects log file names from a list of paths stored under a
 * property key. The paths are separated by the configured path
 * separator; a path ending in "..." includes its subdirectories.
 */
public class LogFilesFromProperties {
    private final static Logger LOG = new Logger(LogFilesFromProperties.class);
    private final static Tracer TRACE = new Tracer(LogFilesFromProperties.class);

    /**
     * This is static, so every constructor call overwrites the separator for all instances.
     * getLogFiles uses whatever value is current when it runs.
     */
    private static String mPathSeparator = null;

    public static final String PATHSEPARATOR_PROPERTYNAME = "PathSeparator";

    private String mPath = null;


    /**
     * A missing key leaves mPath null, so getLogFiles returns an empty list.
     */
    public LogFilesFromProperties(Properties propertiesFromJ2EE, String keyName) {
        // obtain a list of log file paths
        if (propertiesFromJ2EE.containsKey(keyName)) {
            mPath = propertiesFromJ2EE.getProperty(keyName);
        } else {
            LOG.logWarning("LogFilesFromProperties: No logs found "
                           + "(key should be Logviewer_" + keyName + ")");
        }
        setPathSeparator(propertiesFromJ2EE);
    }


    /**
     * Set the path separator from the given properties, falling back
     * to the local path separator if none is specified.
     */
    public static void setPathSeparator(Properties propertiesFromJ2EE) {
        if (propertiesFromJ2EE.containsKey(PATHSEPARATOR_PROPERTYNAME)) {
            setPathSeparator(propertiesFromJ2EE.getProperty(PATHSEPARATOR_PROPERTYNAME));
        } else {
            // default to parsing based on the local path separator
            setPathSeparator(System.getProperty("path.separator"));
        }
    }

    /**
     * Returns a List filled with the names of files under a path.
     *
     * @return List of Strings indicating full log filenames.
     */
    public List getLogFiles() {
        List result = new ArrayList();
        if (mPath != null) {
            // StringTokenizer treats each character of the separator as a delimiter and skips
            // empty entries, so "a;;b" yields two paths.
            StringTokenizer pathTok = new StringTokenizer(mPath, mPathSeparator);
            while (pathTok.hasMoreElements()) {
                addPath(result, new File((String)pathTok.nextElement()));
            }
        } else {
            LOG.logWarning("LogFilesFromProperties: No logs found under path" + mPath);
        }
        return result;
    }

    private void addPath(List result, File path) {
        TRACE.traceInfo("LogFilesFromProperties: Adding log path: " + path);
        // The last three characters are cut off, so "/var/log/..." scans "/var/log/" recursively.
        if (path.toString().endsWith("...")) {
            addDirectory(result, new File(path.toString().substring(0, path.toString().length() - 3)), true);
        } else {
            if (path.isDirectory()) {
                addDirectory(result, path, false);
            } else {
                // Plain paths are added whether or not the file exists.
                result.add(path.toString());
                TRACE.traceInfo("LogFilesFromProperties: Adding file: " + path);
            }
        }
    }

    private void addDirectory(List result, File directory, boolean andSubdirs) {
        // A path that is not a readable directory adds nothing.
        if (directory.isDirectory()) {
            File[] files = directory.listFiles();
            if (files == null) {
                // directory could not be read
                return;
            }
            // The loop walks backwards, so files come out in reverse of listFiles order, which is
            // itself unspecified.
            for (int i = files.length - 1; i >= 0; --i) {
                if (files[i].isDirectory()) {
                    if (andSubdirs) {
                        addDirectory(result, files[i], true);
                    }
                } else {
                    result.add(files[i].toString());
                    TRACE.traceInfo("LogFilesFromProperties: Adding file: " + files[i]);
                }
            }
        }
    }


    //************************************************
    ///// Getters and Setters
    //************************************************
    public static String getPathSeparator() {
        return mPathSeparator;
    }

    public static void setPathSeparator(String pathsep) {
        mPathSeparator = pathsep;
    }
}
