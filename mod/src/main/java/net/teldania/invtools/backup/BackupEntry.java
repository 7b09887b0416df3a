package net.teldania.invtools.backup;

/**
 * Metadata for one backup file.
 */
public record BackupEntry(String id, long timestamp) {}
