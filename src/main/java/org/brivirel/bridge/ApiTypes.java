package org.brivirel.bridge;

public class ApiTypes {
}
