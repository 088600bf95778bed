package com.torviria.core;

public final class R {
    private R() {
    }

    public static final class id {
        public static final int torviria_vcore_animatedvectordrawable_listener_rom14 = 0x7f0a0574;
        public static final int torviria_vcore_badge_drawable_attach_animator_rom14 = 0x7f0a0575;
        public static final int torviria_vcore_badge_drawable_detach_animator_rom14 = 0x7f0a0576;
        public static final int torviria_vcore_viewtouchlistener_alpha_rom14 = 0x7f0a0577;
        public static final int torviria_vcore_viewtouchlistener_animType_rom14 = 0x7f0a0578;
        public static final int torviria_vcore_viewtouchlistener_customtouchlistener_rom14 = 0x7f0a0579;
        public static final int torviria_vcore_viewtouchlistener_down_animator_animatorlistener_rom14 = 0x7f0a057a;
        public static final int torviria_vcore_viewtouchlistener_down_animator_rom14 = 0x7f0a057b;
        public static final int torviria_vcore_viewtouchlistener_scale_rom14 = 0x7f0a057c;
        public static final int torviria_vcore_viewtouchlistener_up_animator_duration_time_rom14 = 0x7f0a057d;
        public static final int torviria_vcore_viewtouchlistener_up_animator_rom14 = 0x7f0a057e;
        public static final int tag_child_view_clear_material = 0x7f0a076b;
        public static final int tag_child_view_material_blur_alpha = 0x7f0a076c;
        public static final int tag_last_set_fontlevel_curfontlimit = 0x7f0a076e;
        public static final int tag_last_set_fontlevel_curtextsize = 0x7f0a076f;
        public static final int tag_last_set_fontlevel_curtotextsize = 0x7f0a0770;
        private id() {
        }
    }
}
