package org.brivirel.e;

public interface LogProvider {
    void logCountEvent(String category, String action, String label);

    void logCountEvent(String category, String action, String label, java.util.Map<String, String> parameters);

    void logCalculateEvent(String category, String action, String label, long value);

    void logCalculateEvent(String category, String action, String label, long value, java.util.Map<String, String> parameters);

    void logStringPropertyEvent(String category, String action, String label, String value);
}
