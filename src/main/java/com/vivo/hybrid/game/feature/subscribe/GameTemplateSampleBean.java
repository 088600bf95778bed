/*
 * Plain holder for one template sample: name, keyword, type and example text.
 */
package com.vivo.hybrid.game.feature.subscribe;

public class GameTemplateSampleBean {
    public String name;
    public String keyword;
    public int type;
    public String example;
}
