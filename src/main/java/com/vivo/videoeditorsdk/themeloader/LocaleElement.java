/*
 * Collects a locale and value pair from element attributes into a LocaleValue. It exposes no
 * value, ignores children and passes nothing to its parent on close.
 */
package com.vivo.videoeditorsdk.themeloader;

public class LocaleElement extends ItemBuilder
{
    LocaleValue attributes;

    public LocaleElement() {
        attributes = new LocaleValue();
    }

    @Override
    void setAttribute(String name, String value) {
        switch(name)
        {
            case "locale":
                attributes.setLocale(value);
                break;
            case "value":
                attributes.setValue(value);
                break;
            default:
                break;
        }
    }

    @Override
    Object getValue() { return null;}
    @Override
    void endElement() {}
    @Override
    protected void addChild(ItemBuilder childItem) {}
}
