/*
 * Turns loosely typed values, such as JSON numbers or strings, into long, int or Integer without
 * throwing, and sets or clears flag bits in a long.
 */
package com.syvitia.note.core.utils;

/**
 * Lenient number conversions: a null or unparsable value gives 0 (or null for parseInteger).
 */
public class TypeUtil {

    public static long parseLong(Object val) {
        if (val == null) {
            return 0L;
        }
        if (val instanceof Number) {
            return ((Number) val).longValue();
        }
        try {
            return Long.parseLong(val.toString().trim());
        } catch (NumberFormatException e) {
            try {
                // A decimal string gets through this second try: "12.7" fails Long.parseLong and
                // becomes 12, because the cast truncates toward zero.
                return (long) Double.parseDouble(val.toString().trim());
            } catch (NumberFormatException e2) {
                return 0L;
            }
        }
    }

    public static int parseInt(Object val) {
        // The cast keeps only the low 32 bits, so 4294967297 becomes 1.
        return (int) parseLong(val);
    }

    public static Integer parseInteger(Object val) {
        if (val == null) {
            return null;
        }
        if (val instanceof Number) {
            return ((Number) val).intValue();
        }
        try {
            return Integer.valueOf(val.toString().trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * Sets (on == true) or clears the mask bits of val.
     */
    public static long setBitVal(long val, int mask, boolean on) {
        if (on) {
            return val | mask;
        }
        // Example: val 0b111, mask 0b010 and on false give 0b101. The int mask widens with its
        // sign, so a negative mask also touches the high 32 bits.
        return val & ~mask;
    }
}
