package org.brivirel.k;

public interface b_2 {
    public class a_2 {
    }
    public class b_3 {
    }
    public class c_2 {
    }
}
