/*
 * Plain data holder for a template check result: status, client name, error text, icon URL and a
 * list of templates, each with a name and template ID.
 */
package com.vivo.hybrid.game.feature.subscribe;

import java.util.List;

public class GameCheckTemplateBean {

    public int status;
    public String clientName;
    public String error;
    public String iconUrl;
    public List<GameTemplateItem> templates;

    public static class GameTemplateItem {
        public String name;
        public String templateId;
    }
}
