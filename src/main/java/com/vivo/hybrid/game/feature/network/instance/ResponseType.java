package com.vivo.hybrid.game.feature.network.instance;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The response types an XMLHttpRequest accepts; XMLHttpRequestTask answers each of them.
 */
public class ResponseType {

    public static final List<String> SUPPORT_RESPONSE_TYPES =
            Collections.unmodifiableList(Arrays.asList("text", "json", "arraybuffer"));
}
