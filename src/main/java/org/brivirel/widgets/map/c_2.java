package org.brivirel.widgets.map;

public interface c_2 {
    org.brivirel.widgets.map.d_2 a(org.brivirel.bridge.RunningApp hybridContext);

    org.brivirel.widgets.map.d_2 a(org.brivirel.bridge.RunningApp hybridContext, org.brivirel.component.c.b_2 cardInfo);

    String a(String mapType);

    void b(String mapType);

    boolean a();
}
