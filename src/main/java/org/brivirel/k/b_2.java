package org.brivirel.k;

public interface b_2 {
    public class a_2 {
    }
    public class b_3 {
    }
    /**
     * Hears how a video preload ends: a() when it succeeded, b() when it failed, each with a
     * code, a message and the cache key.
     */
    public interface c_2 {
        void a(int code, String msg, String key, java.util.Map<String, Object> data);

        void b(int code, String msg, String key, java.util.Map<String, Object> data);
    }
}
