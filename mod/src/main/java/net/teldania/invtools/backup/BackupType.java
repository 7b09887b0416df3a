/*
 * Lists the five backup triggers, each with a folder name and a two-letter file prefix;
 * fromFolderName maps a folder name back to its constant.
 */
package net.teldania.invtools.backup;

/**
 * The trigger category recorded by a backup.
 */
public enum BackupType {
    DEATH("death", "de"),
    ENTRY("entry", "en"),
    EXIT("exit", "ex"),
    CHANGE_WORLD("changeworld", "cw"),
    PRE_RESTORE("prerestore", "pr");

    private final String folderName;
    private final String filePrefix;

    BackupType(String folderName, String filePrefix) {
        this.folderName = folderName;
        this.filePrefix = filePrefix;
    }

    public String folderName() {
        return folderName;
    }

    public String filePrefix() {
        return filePrefix;
    }

    /**
     * Scans values() in order; a null or unknown folder name yields null rather than throwing.
     */
    public static BackupType fromFolderName(String folderName) {
        if (folderName == null) {
            return null;
        }
        for (BackupType type : values()) {
            if (type.folderName.equals(folderName)) {
                return type;
            }
        }
        return null;
    }
}
