package com.bravano.vvportal.model;

/**
 * A version name such as "2.26.4", compared number by number; a missing number counts as 0 and a
 * part that is not a number as 0.
 */
public class AppVersion {

    private final int[] parts;

    public AppVersion(String name) {
        String[] split = name == null ? new String[0] : name.trim().split("\\.");
        parts = new int[split.length];
        for (int i = 0; i < split.length; i++) {
            try {
                parts[i] = Integer.parseInt(split[i].trim());
            } catch (NumberFormatException e) {
                parts[i] = 0;
            }
        }
    }

    private int part(int i) {
        return i < parts.length ? parts[i] : 0;
    }

    public boolean isOlderThan(AppVersion other) {
        for (int i = 0, n = Math.max(parts.length, other.parts.length); i < n; i++) {
            if (part(i) != other.part(i)) {
                return part(i) < other.part(i);
            }
        }
        return false;
    }
}
