package org.brivirel.e;

public interface LogProvider {
    void a(String category, String action, String label);

    void a(String category, String action, String label, java.util.Map<String, String> parameters);

    void a(String category, String action, String label, long value);

    void a(String category, String action, String label, long value, java.util.Map<String, String> parameters);

    void a(String category, String action, String label, String value);
}
