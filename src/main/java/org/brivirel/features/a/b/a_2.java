package org.brivirel.features.a.b;

public interface a_2 {
    void a(org.brivirel.bridge.ActionRequest request);

    void b(org.brivirel.bridge.ActionRequest request);

    void a();
}
