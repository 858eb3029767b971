/*
 * Holds int identifiers for named entries as compile-time constants in the range 2131755574 to
 * 2131755728, ascending with no repeats. Like the other two classes, it exposes only fields, which
 * the compiler inlines into every class that reads them.
 */
package app.resource;

public final class StringRes {
    /**
     * The first 27 fields run without gaps, from 2131755574 here to 2131755600 at
     * abc_toolbar_collapse_description.
     */
    public static final int abc_action_bar_home_description = 2131755574;
    public static final int abc_action_bar_up_description = 2131755575;
    public static final int abc_action_menu_overflow_description = 2131755576;
    public static final int abc_action_mode_done = 2131755577;
    public static final int abc_activity_chooser_view_see_all = 2131755578;
    public static final int abc_activitychooserview_choose_application = 2131755579;
    public static final int abc_capital_off = 2131755580;
    public static final int abc_capital_on = 2131755581;
    /**
     * Each _shortcut_label field from here through abc_prepend_shortcut_label holds its own
     * consecutive value, 2131755582 through 2131755591.
     */
    public static final int abc_menu_alt_shortcut_label = 2131755582;
    public static final int abc_menu_ctrl_shortcut_label = 2131755583;
    public static final int abc_menu_delete_shortcut_label = 2131755584;
    public static final int abc_menu_enter_shortcut_label = 2131755585;
    public static final int abc_menu_function_shortcut_label = 2131755586;
    public static final int abc_menu_meta_shortcut_label = 2131755587;
    public static final int abc_menu_shift_shortcut_label = 2131755588;
    public static final int abc_menu_space_shortcut_label = 2131755589;
    public static final int abc_menu_sym_shortcut_label = 2131755590;
    public static final int abc_prepend_shortcut_label = 2131755591;
    public static final int abc_search_hint = 2131755592;
    public static final int abc_searchview_description_clear = 2131755593;
    public static final int abc_searchview_description_query = 2131755594;
    public static final int abc_searchview_description_search = 2131755595;
    public static final int abc_searchview_description_submit = 2131755596;
    public static final int abc_searchview_description_voice = 2131755597;
    public static final int abc_shareactionprovider_share_with = 2131755598;
    public static final int abc_shareactionprovider_share_with_application = 2131755599;
    public static final int abc_toolbar_collapse_description = 2131755600;
    /**
     * The last two values, 2131755726 and 2131755728, are not adjacent, and no field here is
     * assigned 2131755727.
     */
    public static final int search_menu_title = 2131755726;
    public static final int status_bar_notification_info_overflow = 2131755728;
}
