package com.vivo.hybrid.qgame.floor;

/**
 * The answer of the general jump process request, read by fastjson; FloorManager takes nothing
 * from it yet.
 */
public class FloorResponse {
}
