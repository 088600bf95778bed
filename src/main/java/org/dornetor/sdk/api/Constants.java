/*
 * Constant keys and int codes with no logic of their own: two general keys, four protocol names,
 * five field keys, two mode types and two mode values.
 */
package org.dornetor.sdk.api;

public interface Constants {
    String PROTOCAL_NAME = "protocal_name";
    String PROTOCAL_DATA = "protocal_data";
    String PROTOCAL_NAME_SET_SHORTCUT_BLACKLIST = "protocal_name_set_shortcut_blacklist";
    String PROTOCAL_NAME_SET_REDIRECT_CLASS = "protocal_name_set_redirect_class";
    String PROTOCAL_NAME_SET_GLOABL_SHORTCUT_ENABLE = "protocal_name_set_gloabl_shortcut_enable";
    String PROTOCAL_NAME_SET_MODE = "protocal_name_set_mode";

    String FIELD_BLACKLIST = "field_blacklist";
    String FIELD_REDIRECT_CLASS_NAME = "field_redirect_class_name";
    String FIELD_GLOBAL_SHORTCUT_ENABLE = "field_global_shortcut_enable";
    String FIELD_MODE_TYPE = "field_mode_type";
    String FIELD_MODE_VALUE = "field_mode_value";

    int MODE_TYPE_NIGHT = 1;
    int MODE_TYPE_NO_IMAGE = 2;

    /**
     * True and false are 1 and 2, so 0 matches neither value.
     */
    int MODE_VALUE_TRUE = 1;
    int MODE_VALUE_FALSE = 2;
}
