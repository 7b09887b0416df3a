/*
 * Builds and parses backup ids shaped prefix-MMdduuuu-HHmmss with an optional collision suffix.
 * base formats the timestamp in the system default zone and drops the milliseconds, and
 * nextAvailable adds indices from 2 until the existence test fails. The parsers share one regex
 * and one strict formatter.
 */
package net.teldania.invtools.backup;

import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.format.ResolverStyle;
import java.util.Locale;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Encodes the invariant of a backup filename: type prefix plus local creation time.
 */
public final class BackupId {
    public static final int MAX_LENGTH = 40;

    /**
     * STRICT resolving rejects impossible values such as month 13 or day 31 in a 30-day month; the
     * u year letter lets STRICT accept a year without an era.
     */
    private static final DateTimeFormatter FORMAT = DateTimeFormatter.ofPattern("MMdduuuu-HHmmss", Locale.ROOT)
            .withResolverStyle(ResolverStyle.STRICT);

    private static final Pattern VALID = Pattern.compile("([a-z]{2})-([0-9]{8}-[0-9]{6})(?:-([0-9]{2,}))?");

    public static String base(BackupType type, long timestamp) {
        return type.filePrefix() + "-" + FORMAT.format(Instant.ofEpochMilli(timestamp).atZone(ZoneId.systemDefault()));
    }

    public static String indexed(String base, int index) {
        // Index 1 is the unsuffixed base; %02d turns 2 into -02, while 100 stays -100.
        if (index < 2) {
            throw new IllegalArgumentException("Backup collision indices start at 2");
        }
        return base + "-" + String.format(Locale.ROOT, "%02d", index);
    }

    /**
     * If base and base-02 both exist, the loop tests base-03 next and returns it when it is free.
     */
    static String nextAvailable(BackupType type, long timestamp, Predicate<String> exists) {
        String base = base(type, timestamp);
        if (!exists.test(base)) {
            return base;
        }
        int index = 2;
        String candidate;
        do {
            candidate = indexed(base, index++);
        } while (exists.test(candidate));
        return candidate;
    }

    public static boolean isValidFor(String value, BackupType type) {
        if (value == null || type == null || value.length() > MAX_LENGTH) {
            return false;
        }
        Matcher matcher = VALID.matcher(value);
        if (!matcher.matches() || !type.filePrefix().equals(matcher.group(1))) {
            return false;
        }
        if (matcher.group(3) != null) {
            try {
                // Suffixes 00 and 01 are rejected, and so is a digit run too long for an int.
                if (Integer.parseInt(matcher.group(3)) < 2) {
                    return false;
                }
            } catch (NumberFormatException e) {
                return false;
            }
        }
        try {
            LocalDateTime.parse(matcher.group(2), FORMAT);
            return true;
        } catch (DateTimeParseException e) {
            return false;
        }
    }

    /**
     * Reads only the time part and ignores the prefix; the result matches base to the second only
     * while the system zone is unchanged.
     */
    public static Instant instant(String value) {
        Matcher matcher = VALID.matcher(value);
        if (!matcher.matches()) {
            throw new IllegalArgumentException("Invalid backup id: " + value);
        }
        return LocalDateTime.parse(matcher.group(2), FORMAT)
                .atZone(ZoneId.systemDefault())
                .toInstant();
    }

    public static int collisionIndex(String value) {
        Matcher matcher = VALID.matcher(value);
        // No suffix, or a value that does not match, counts as index 1.
        return matcher.matches() && matcher.group(3) != null ? Integer.parseInt(matcher.group(3)) : 1;
    }

    private BackupId() {
    }
}
