/*
 * Holds a fixed table of named int constants, each the identifier of a dimension-type Android
 * resource, so that widget and layout code can ask for a size, padding, elevation, radius or alpha
 * by name instead of writing the number into the code. The class has no state and no behaviour:
 * every member is a public static final int with a literal initializer, and a private constructor
 * means no instance is ever made. A caller reads a field and hands the number to the platform's
 * resource lookup, which resolves it to a measurement for the current device configuration. All
 * values share the 0x7F06 prefix and rise from top to bottom, with some gaps.
 */
package com.talberel.dhbridge;

/**
 * The class is final, so nothing can extend it, and it is top-level with a dollar sign in its
 * name, so source that reads these fields must spell the class as R$dimen exactly as declared
 * here.
 */
public final class R$dimen {
    /**
     * Each field is a compile-time constant, so the Java compiler copies its number straight into
     * any class that reads it; a class built against one set of values keeps those numbers until
     * it is recompiled, which means this table and the code that uses it must be compiled
     * together. Worked number: 0x7F060017 is 0x7F000000 (2130706432) plus 0x060000 (393216) plus
     * 0x17 (23), giving 2131099671, which is below 0x7FFFFFFF and therefore positive as a signed
     * int.
     */
    public static final int abc_action_bar_content_inset_material = 0x7F060017;
    public static final int abc_action_bar_content_inset_with_nav = 0x7F060018;
    public static final int abc_action_bar_default_height_material = 0x7F060019;
    public static final int abc_action_bar_default_padding_end_material = 0x7F06001A;
    public static final int abc_action_bar_default_padding_start_material = 0x7F06001B;
    public static final int abc_action_bar_elevation_material = 0x7F06001C;
    public static final int abc_action_bar_icon_vertical_padding_material = 0x7F06001D;
    public static final int abc_action_bar_overflow_padding_end_material = 0x7F06001E;
    public static final int abc_action_bar_overflow_padding_start_material = 0x7F06001F;
    public static final int abc_action_bar_stacked_max_height = 0x7F060020;
    public static final int abc_action_bar_stacked_tab_max_width = 0x7F060021;
    public static final int abc_action_bar_subtitle_bottom_margin_material = 0x7F060022;
    public static final int abc_action_bar_subtitle_top_margin_material = 0x7F060023;
    public static final int abc_action_button_min_height_material = 0x7F060024;
    public static final int abc_action_button_min_width_material = 0x7F060025;
    public static final int abc_action_button_min_width_overflow_material = 0x7F060026;
    /**
     * Declaration order follows character codes, so "abc_alert_dialog_button_bar_height" comes
     * before "abc_alert_dialog_button_dimen" because 'b' sorts before 'd', and its value
     * 0x7F060027 is one less than the next field's 0x7F060028.
     */
    public static final int abc_alert_dialog_button_bar_height = 0x7F060027;
    public static final int abc_alert_dialog_button_dimen = 0x7F060028;
    public static final int abc_button_inset_horizontal_material = 0x7F060029;
    public static final int abc_button_inset_vertical_material = 0x7F06002A;
    public static final int abc_button_padding_horizontal_material = 0x7F06002B;
    public static final int abc_button_padding_vertical_material = 0x7F06002C;
    public static final int abc_cascading_menus_min_smallest_width = 0x7F06002D;
    /**
     * Mixed-case names sort by raw character code, so "abc_config_prefDialogWidth" at 0x7F06002E
     * lands ahead of "abc_control_corner_material" at 0x7F06002F because 'f' comes before 't' at
     * the first differing position.
     */
    public static final int abc_config_prefDialogWidth = 0x7F06002E;
    public static final int abc_control_corner_material = 0x7F06002F;
    public static final int abc_control_inset_material = 0x7F060030;
    public static final int abc_control_padding_material = 0x7F060031;
    public static final int abc_dialog_corner_radius_material = 0x7F060032;
    public static final int abc_dialog_fixed_height_major = 0x7F060033;
    public static final int abc_dialog_fixed_height_minor = 0x7F060034;
    public static final int abc_dialog_fixed_width_major = 0x7F060035;
    public static final int abc_dialog_fixed_width_minor = 0x7F060036;
    public static final int abc_dialog_list_padding_bottom_no_buttons = 0x7F060037;
    public static final int abc_dialog_list_padding_top_no_title = 0x7F060038;
    public static final int abc_dialog_min_width_major = 0x7F060039;
    public static final int abc_dialog_min_width_minor = 0x7F06003A;
    public static final int abc_dialog_padding_material = 0x7F06003B;
    public static final int abc_dialog_padding_top_material = 0x7F06003C;
    public static final int abc_dialog_title_divider_material = 0x7F06003D;
    /**
     * The name mentions an alpha, but the field holds only the identifier 0x7F06003E, not a
     * fraction; any opacity has to be read through a resource lookup with this id, and using the
     * int directly as an alpha would give a meaningless number.
     */
    public static final int abc_disabled_alpha_material_dark = 0x7F06003E;
    public static final int abc_disabled_alpha_material_light = 0x7F06003F;
    public static final int abc_dropdownitem_icon_width = 0x7F060040;
    public static final int abc_dropdownitem_text_padding_left = 0x7F060041;
    public static final int abc_dropdownitem_text_padding_right = 0x7F060042;
    public static final int abc_edit_text_inset_bottom_material = 0x7F060043;
    public static final int abc_edit_text_inset_horizontal_material = 0x7F060044;
    public static final int abc_edit_text_inset_top_material = 0x7F060045;
    /**
     * From 0x7F060017 here up to 0x7F060064 at the end of the abc_ group, the values run without a
     * break: 78 fields fill exactly the 78 numbers in that range.
     */
    public static final int abc_floating_window_z = 0x7F060046;
    public static final int abc_list_item_height_large_material = 0x7F060047;
    public static final int abc_list_item_height_material = 0x7F060048;
    public static final int abc_list_item_height_small_material = 0x7F060049;
    public static final int abc_list_item_padding_horizontal_material = 0x7F06004A;
    public static final int abc_panel_menu_list_width = 0x7F06004B;
    public static final int abc_progress_bar_height_material = 0x7F06004C;
    public static final int abc_search_view_preferred_height = 0x7F06004D;
    public static final int abc_search_view_preferred_width = 0x7F06004E;
    public static final int abc_seekbar_track_background_height_material = 0x7F06004F;
    public static final int abc_seekbar_track_progress_height_material = 0x7F060050;
    public static final int abc_select_dialog_padding_start_material = 0x7F060051;
    public static final int abc_switch_padding = 0x7F060052;
    public static final int abc_text_size_body_1_material = 0x7F060053;
    public static final int abc_text_size_body_2_material = 0x7F060054;
    public static final int abc_text_size_button_material = 0x7F060055;
    public static final int abc_text_size_caption_material = 0x7F060056;
    public static final int abc_text_size_display_1_material = 0x7F060057;
    public static final int abc_text_size_display_2_material = 0x7F060058;
    public static final int abc_text_size_display_3_material = 0x7F060059;
    public static final int abc_text_size_display_4_material = 0x7F06005A;
    public static final int abc_text_size_headline_material = 0x7F06005B;
    public static final int abc_text_size_large_material = 0x7F06005C;
    public static final int abc_text_size_medium_material = 0x7F06005D;
    public static final int abc_text_size_menu_header_material = 0x7F06005E;
    public static final int abc_text_size_menu_material = 0x7F06005F;
    public static final int abc_text_size_small_material = 0x7F060060;
    public static final int abc_text_size_subhead_material = 0x7F060061;
    public static final int abc_text_size_subtitle_material_toolbar = 0x7F060062;
    public static final int abc_text_size_title_material = 0x7F060063;
    public static final int abc_text_size_title_material_toolbar = 0x7F060064;
    /**
     * After this field the sequence skips 0x7F060066, so the next declared value is 0x7F060067; no
     * field in this class holds the skipped number, and computing one identifier by adding an
     * offset to another can therefore land on a value that matches nothing here.
     */
    public static final int action_bar_size = 0x7F060065;
    public static final int appcompat_dialog_background_inset = 0x7F060067;
    /**
     * The value jumps from 0x7F060067 on the line above to 0x7F06006C here, leaving four numbers
     * with no field, and then resumes one step at a time for the three cardview_ entries.
     */
    public static final int cardview_compat_inset_shadow = 0x7F06006C;
    public static final int cardview_default_elevation = 0x7F06006D;
    public static final int cardview_default_radius = 0x7F06006E;
    public static final int compat_button_inset_horizontal_material = 0x7F06007D;
    public static final int compat_button_inset_vertical_material = 0x7F06007E;
    public static final int compat_button_padding_horizontal_material = 0x7F06007F;
    public static final int compat_button_padding_vertical_material = 0x7F060080;
    public static final int compat_control_corner_material = 0x7F060081;
    public static final int compat_notification_large_icon_max_height = 0x7F060082;
    public static final int compat_notification_large_icon_max_width = 0x7F060083;
    /**
     * "def_drawer_elevation" is declared before "default_dimension" because, at the first point
     * where they differ, '_' (code 0x5F) sorts before 'a' (code 0x61); the values follow suit,
     * 0x7F060089 then 0x7F06008A.
     */
    public static final int def_drawer_elevation = 0x7F060089;
    public static final int default_dimension = 0x7F06008A;
    public static final int design_appbar_elevation = 0x7F06008B;
    public static final int design_bottom_navigation_active_item_max_width = 0x7F06008C;
    public static final int design_bottom_navigation_active_item_min_width = 0x7F06008D;
    public static final int design_bottom_navigation_active_text_size = 0x7F06008E;
    public static final int design_bottom_navigation_elevation = 0x7F06008F;
    public static final int design_bottom_navigation_height = 0x7F060090;
    public static final int design_bottom_navigation_icon_size = 0x7F060091;
    public static final int design_bottom_navigation_item_max_width = 0x7F060092;
    public static final int design_bottom_navigation_item_min_width = 0x7F060093;
    /**
     * This value, 0x7F060095, follows 0x7F060093 on the line above, so 0x7F060094 belongs to no
     * field here, even though the design_bottom_navigation_ names on either side look like one
     * run.
     */
    public static final int design_bottom_navigation_margin = 0x7F060095;
    public static final int design_bottom_navigation_shadow_height = 0x7F060096;
    public static final int design_bottom_navigation_text_size = 0x7F060097;
    public static final int design_bottom_sheet_elevation = 0x7F060098;
    public static final int design_bottom_sheet_modal_elevation = 0x7F060099;
    public static final int design_bottom_sheet_peek_height_min = 0x7F06009A;
    public static final int design_fab_border_width = 0x7F06009B;
    public static final int design_fab_elevation = 0x7F06009C;
    public static final int design_fab_image_size = 0x7F06009D;
    public static final int design_fab_size_mini = 0x7F06009E;
    public static final int design_fab_size_normal = 0x7F06009F;
    public static final int design_fab_translation_z_hovered_focused = 0x7F0600A0;
    public static final int design_fab_translation_z_pressed = 0x7F0600A1;
    public static final int design_navigation_elevation = 0x7F0600A2;
    public static final int design_navigation_icon_padding = 0x7F0600A3;
    public static final int design_navigation_icon_size = 0x7F0600A4;
    public static final int design_navigation_item_horizontal_padding = 0x7F0600A5;
    public static final int design_navigation_item_icon_padding = 0x7F0600A6;
    public static final int design_navigation_max_width = 0x7F0600A7;
    public static final int design_navigation_padding_bottom = 0x7F0600A8;
    public static final int design_navigation_separator_vertical_padding = 0x7F0600A9;
    public static final int design_snackbar_action_inline_max_width = 0x7F0600AA;
    /**
     * Like the other alpha-named entries, this field holds only an identifier, 0x7F0600AB; the
     * transparency value exists only in the resource it names.
     */
    public static final int design_snackbar_action_text_color_alpha = 0x7F0600AB;
    public static final int design_snackbar_background_corner_radius = 0x7F0600AC;
    public static final int design_snackbar_elevation = 0x7F0600AD;
    public static final int design_snackbar_extra_spacing_horizontal = 0x7F0600AE;
    public static final int design_snackbar_max_width = 0x7F0600AF;
    public static final int design_snackbar_min_width = 0x7F0600B0;
    public static final int design_snackbar_padding_horizontal = 0x7F0600B1;
    public static final int design_snackbar_padding_vertical = 0x7F0600B2;
    public static final int design_snackbar_padding_vertical_2lines = 0x7F0600B3;
    public static final int design_snackbar_text_size = 0x7F0600B4;
    public static final int design_tab_max_width = 0x7F0600B5;
    public static final int design_tab_scrollable_min_width = 0x7F0600B6;
    public static final int design_tab_text_size = 0x7F0600B7;
    public static final int design_tab_text_size_2line = 0x7F0600B8;
    public static final int design_textinput_caption_translate_y = 0x7F0600B9;
    /**
     * This id, 0x7F0600BA, differs from abc_disabled_alpha_material_dark at 0x7F06003E even though
     * the names share a suffix, so replacing one field with the other in caller code makes it read
     * a different resource.
     */
    public static final int disabled_alpha_material_dark = 0x7F0600BA;
    public static final int disabled_alpha_material_light = 0x7F0600BB;
    public static final int fab_margin = 0x7F0600BC;
    public static final int fastscroll_default_thickness = 0x7F0600BD;
    public static final int fastscroll_margin = 0x7F0600BE;
    public static final int fastscroll_minimum_range = 0x7F0600BF;
    public static final int highlight_alpha_material_colored = 0x7F0600C5;
    public static final int highlight_alpha_material_dark = 0x7F0600C6;
    public static final int highlight_alpha_material_light = 0x7F0600C7;
    public static final int hint_alpha_material_dark = 0x7F0600C8;
    public static final int hint_alpha_material_light = 0x7F0600C9;
    public static final int hint_pressed_alpha_material_dark = 0x7F0600CA;
    public static final int hint_pressed_alpha_material_light = 0x7F0600CB;
    public static final int image_color = 0x7F0600CC;
    public static final int image_color_margin = 0x7F0600CD;
    public static final int image_mode_space = 0x7F0600CE;
    /**
     * The sequence jumps from 0x7F0600CE to 0x7F0600D4 here, leaving five values without a field
     * before the three item_touch_helper_ entries resume counting one at a time.
     */
    public static final int item_touch_helper_max_drag_scroll_per_frame = 0x7F0600D4;
    public static final int item_touch_helper_swipe_escape_max_velocity = 0x7F0600D5;
    public static final int item_touch_helper_swipe_escape_velocity = 0x7F0600D6;
    /**
     * Every value is distinct and the list strictly increases, so any group of these fields can
     * serve as case labels in a single switch statement without the compiler rejecting a duplicate
     * label.
     */
    public static final int material_emphasis_disabled = 0x7F0600E8;
    public static final int material_emphasis_high_type = 0x7F0600E9;
    public static final int material_emphasis_medium = 0x7F0600EA;
    public static final int material_text_view_test_line_height = 0x7F0600F5;
    public static final int material_text_view_test_line_height_override = 0x7F0600F6;
    /**
     * The mtrl_alert_dialog_ and mtrl_badge_ fields starting here take the ten contiguous values
     * 0x7F060100 through 0x7F060109; the next field then jumps to 0x7F06010C.
     */
    public static final int mtrl_alert_dialog_background_inset_bottom = 0x7F060100;
    public static final int mtrl_alert_dialog_background_inset_end = 0x7F060101;
    public static final int mtrl_alert_dialog_background_inset_start = 0x7F060102;
    public static final int mtrl_alert_dialog_background_inset_top = 0x7F060103;
    public static final int mtrl_alert_dialog_picker_background_inset = 0x7F060104;
    public static final int mtrl_badge_horizontal_edge_offset = 0x7F060105;
    public static final int mtrl_badge_long_text_horizontal_padding = 0x7F060106;
    public static final int mtrl_badge_radius = 0x7F060107;
    public static final int mtrl_badge_text_horizontal_edge_offset = 0x7F060108;
    public static final int mtrl_badge_text_size = 0x7F060109;
    public static final int mtrl_badge_with_text_radius = 0x7F06010C;
    /**
     * Because 'O' (code 0x4F) sorts before '_' (code 0x5F), "mtrl_bottomappbar_fabOffsetEndMode"
     * at 0x7F06010D is declared before "mtrl_bottomappbar_fab_bottom_margin" at 0x7F06010E, even
     * though, read as words, the second name looks like it should come first.
     */
    public static final int mtrl_bottomappbar_fabOffsetEndMode = 0x7F06010D;
    public static final int mtrl_bottomappbar_fab_bottom_margin = 0x7F06010E;
    public static final int mtrl_bottomappbar_fab_cradle_margin = 0x7F06010F;
    public static final int mtrl_bottomappbar_fab_cradle_rounded_corner_radius = 0x7F060110;
    public static final int mtrl_bottomappbar_fab_cradle_vertical_offset = 0x7F060111;
    public static final int mtrl_bottomappbar_height = 0x7F060112;
    public static final int mtrl_btn_corner_radius = 0x7F060113;
    public static final int mtrl_btn_dialog_btn_min_width = 0x7F060114;
    public static final int mtrl_btn_disabled_elevation = 0x7F060115;
    public static final int mtrl_btn_disabled_z = 0x7F060116;
    public static final int mtrl_btn_elevation = 0x7F060117;
    public static final int mtrl_btn_focused_z = 0x7F060118;
    public static final int mtrl_btn_hovered_z = 0x7F060119;
    public static final int mtrl_btn_icon_btn_padding_left = 0x7F06011A;
    public static final int mtrl_btn_icon_padding = 0x7F06011B;
    public static final int mtrl_btn_inset = 0x7F06011C;
    public static final int mtrl_btn_letter_spacing = 0x7F06011D;
    /**
     * The step from 0x7F06011D on the line above to 0x7F06011F here skips 0x7F06011E, and a
     * further one-value gap follows after mtrl_btn_pressed_z at 0x7F060123, where the next field
     * is 0x7F060125.
     */
    public static final int mtrl_btn_padding_bottom = 0x7F06011F;
    public static final int mtrl_btn_padding_left = 0x7F060120;
    public static final int mtrl_btn_padding_right = 0x7F060121;
    public static final int mtrl_btn_padding_top = 0x7F060122;
    public static final int mtrl_btn_pressed_z = 0x7F060123;
    public static final int mtrl_btn_stroke_size = 0x7F060125;
    public static final int mtrl_btn_text_btn_icon_padding = 0x7F060126;
    public static final int mtrl_btn_text_btn_padding_left = 0x7F060127;
    public static final int mtrl_btn_text_btn_padding_right = 0x7F060128;
    public static final int mtrl_btn_text_size = 0x7F060129;
    /**
     * "mtrl_btn_z" comes last among the mtrl_btn_ names because 'z' sorts after every other letter
     * that follows "mtrl_btn_", so it takes the highest value of that group, 0x7F06012A.
     */
    public static final int mtrl_btn_z = 0x7F06012A;
    /**
     * The mtrl_calendar_ group from here down to mtrl_calendar_year_width fills 41 consecutive
     * values, 0x7F06012C through 0x7F060154, with no gap, and the mtrl_card_ entries continue the
     * count without a break.
     */
    public static final int mtrl_calendar_action_height = 0x7F06012C;
    public static final int mtrl_calendar_action_padding = 0x7F06012D;
    public static final int mtrl_calendar_bottom_padding = 0x7F06012E;
    public static final int mtrl_calendar_content_padding = 0x7F06012F;
    public static final int mtrl_calendar_day_corner = 0x7F060130;
    public static final int mtrl_calendar_day_height = 0x7F060131;
    public static final int mtrl_calendar_day_horizontal_padding = 0x7F060132;
    public static final int mtrl_calendar_day_today_stroke = 0x7F060133;
    public static final int mtrl_calendar_day_vertical_padding = 0x7F060134;
    public static final int mtrl_calendar_day_width = 0x7F060135;
    public static final int mtrl_calendar_days_of_week_height = 0x7F060136;
    public static final int mtrl_calendar_dialog_background_inset = 0x7F060137;
    public static final int mtrl_calendar_header_content_padding = 0x7F060138;
    public static final int mtrl_calendar_header_content_padding_fullscreen = 0x7F060139;
    public static final int mtrl_calendar_header_divider_thickness = 0x7F06013A;
    public static final int mtrl_calendar_header_height = 0x7F06013B;
    public static final int mtrl_calendar_header_height_fullscreen = 0x7F06013C;
    public static final int mtrl_calendar_header_selection_line_height = 0x7F06013D;
    public static final int mtrl_calendar_header_text_padding = 0x7F06013E;
    public static final int mtrl_calendar_header_toggle_margin_bottom = 0x7F06013F;
    public static final int mtrl_calendar_header_toggle_margin_top = 0x7F060140;
    public static final int mtrl_calendar_landscape_header_width = 0x7F060141;
    public static final int mtrl_calendar_maximum_default_fullscreen_minor_axis = 0x7F060142;
    public static final int mtrl_calendar_month_horizontal_padding = 0x7F060143;
    public static final int mtrl_calendar_month_vertical_padding = 0x7F060144;
    public static final int mtrl_calendar_navigation_bottom_padding = 0x7F060145;
    public static final int mtrl_calendar_navigation_height = 0x7F060146;
    public static final int mtrl_calendar_navigation_top_padding = 0x7F060147;
    public static final int mtrl_calendar_pre_l_text_clip_padding = 0x7F060148;
    public static final int mtrl_calendar_selection_baseline_to_top_fullscreen = 0x7F060149;
    public static final int mtrl_calendar_selection_text_baseline_to_bottom = 0x7F06014A;
    public static final int mtrl_calendar_selection_text_baseline_to_bottom_fullscreen = 0x7F06014B;
    public static final int mtrl_calendar_selection_text_baseline_to_top = 0x7F06014C;
    public static final int mtrl_calendar_text_input_padding_top = 0x7F06014D;
    public static final int mtrl_calendar_title_baseline_to_top = 0x7F06014E;
    public static final int mtrl_calendar_title_baseline_to_top_fullscreen = 0x7F06014F;
    public static final int mtrl_calendar_year_corner = 0x7F060150;
    public static final int mtrl_calendar_year_height = 0x7F060151;
    public static final int mtrl_calendar_year_horizontal_padding = 0x7F060152;
    public static final int mtrl_calendar_year_vertical_padding = 0x7F060153;
    public static final int mtrl_calendar_year_width = 0x7F060154;
    public static final int mtrl_card_checked_icon_margin = 0x7F060155;
    public static final int mtrl_card_checked_icon_size = 0x7F060156;
    public static final int mtrl_card_corner_radius = 0x7F060157;
    public static final int mtrl_card_dragged_z = 0x7F060158;
    public static final int mtrl_card_elevation = 0x7F060159;
    public static final int mtrl_card_spacing = 0x7F06015A;
    public static final int mtrl_chip_pressed_translation_z = 0x7F06015B;
    public static final int mtrl_chip_text_size = 0x7F06015C;
    public static final int mtrl_edittext_rectangle_top_offset = 0x7F06015D;
    public static final int mtrl_exposed_dropdown_menu_popup_elevation = 0x7F06015E;
    public static final int mtrl_exposed_dropdown_menu_popup_vertical_offset = 0x7F06015F;
    public static final int mtrl_exposed_dropdown_menu_popup_vertical_padding = 0x7F060160;
    public static final int mtrl_extended_fab_bottom_padding = 0x7F060161;
    public static final int mtrl_extended_fab_corner_radius = 0x7F060162;
    public static final int mtrl_extended_fab_disabled_elevation = 0x7F060163;
    public static final int mtrl_extended_fab_disabled_translation_z = 0x7F060164;
    public static final int mtrl_extended_fab_elevation = 0x7F060165;
    public static final int mtrl_extended_fab_end_padding = 0x7F060166;
    public static final int mtrl_extended_fab_end_padding_icon = 0x7F060167;
    public static final int mtrl_extended_fab_icon_size = 0x7F060168;
    public static final int mtrl_extended_fab_icon_text_spacing = 0x7F060169;
    public static final int mtrl_extended_fab_min_height = 0x7F06016A;
    public static final int mtrl_extended_fab_min_width = 0x7F06016B;
    public static final int mtrl_extended_fab_start_padding = 0x7F06016C;
    public static final int mtrl_extended_fab_start_padding_icon = 0x7F06016D;
    public static final int mtrl_extended_fab_top_padding = 0x7F06016E;
    public static final int mtrl_extended_fab_translation_z_base = 0x7F06016F;
    public static final int mtrl_extended_fab_translation_z_hovered_focused = 0x7F060170;
    public static final int mtrl_extended_fab_translation_z_pressed = 0x7F060171;
    public static final int mtrl_fab_elevation = 0x7F060172;
    public static final int mtrl_fab_min_touch_target = 0x7F060173;
    public static final int mtrl_fab_translation_z_hovered_focused = 0x7F060174;
    public static final int mtrl_fab_translation_z_pressed = 0x7F060175;
    /**
     * The ripple entries from here on are alpha-named yet are plain identifiers, 0x7F060176 to
     * 0x7F06017E for the high and low sets, and the numbers give no hint of the opacities they
     * point to.
     */
    public static final int mtrl_high_ripple_default_alpha = 0x7F060176;
    public static final int mtrl_high_ripple_focused_alpha = 0x7F060177;
    public static final int mtrl_high_ripple_hovered_alpha = 0x7F060178;
    public static final int mtrl_high_ripple_pressed_alpha = 0x7F060179;
    public static final int mtrl_large_touch_target = 0x7F06017A;
    public static final int mtrl_low_ripple_default_alpha = 0x7F06017B;
    public static final int mtrl_low_ripple_focused_alpha = 0x7F06017C;
    public static final int mtrl_low_ripple_hovered_alpha = 0x7F06017D;
    public static final int mtrl_low_ripple_pressed_alpha = 0x7F06017E;
    public static final int mtrl_min_touch_target_size = 0x7F06017F;
    /**
     * After mtrl_min_touch_target_size at 0x7F06017F the value jumps to 0x7F060182 here, so
     * 0x7F060180 and 0x7F060181 match no field in this class.
     */
    public static final int mtrl_navigation_elevation = 0x7F060182;
    public static final int mtrl_navigation_item_horizontal_padding = 0x7F060183;
    public static final int mtrl_navigation_item_icon_padding = 0x7F060184;
    public static final int mtrl_navigation_item_icon_size = 0x7F060185;
    public static final int mtrl_navigation_item_shape_horizontal_margin = 0x7F060186;
    public static final int mtrl_navigation_item_shape_vertical_margin = 0x7F060187;
    /**
     * This is the widest gap in the table: the value rises from 0x7F060187 to 0x7F06019F, a step
     * of 24, so the 23 numbers in between are not declared here and a lookup by one of them finds
     * no name in this class.
     */
    public static final int mtrl_shape_corner_size_large_component = 0x7F06019F;
    public static final int mtrl_shape_corner_size_medium_component = 0x7F0601A0;
    public static final int mtrl_shape_corner_size_small_component = 0x7F0601A1;
    public static final int mtrl_slider_halo_radius = 0x7F0601A2;
    public static final int mtrl_slider_label_padding = 0x7F0601A3;
    public static final int mtrl_slider_label_radius = 0x7F0601A4;
    public static final int mtrl_slider_label_square_side = 0x7F0601A5;
    public static final int mtrl_slider_thumb_elevation = 0x7F0601A6;
    public static final int mtrl_slider_thumb_radius = 0x7F0601A7;
    public static final int mtrl_slider_track_height = 0x7F0601A8;
    public static final int mtrl_slider_track_side_padding = 0x7F0601A9;
    public static final int mtrl_slider_track_top = 0x7F0601AA;
    public static final int mtrl_slider_widget_height = 0x7F0601AB;
    public static final int mtrl_snackbar_action_text_color_alpha = 0x7F0601AC;
    public static final int mtrl_snackbar_background_corner_radius = 0x7F0601AD;
    public static final int mtrl_snackbar_background_overlay_color_alpha = 0x7F0601AE;
    public static final int mtrl_snackbar_margin = 0x7F0601AF;
    /**
     * The value moves from 0x7F0601AF to 0x7F0601B2 here, skipping two numbers, and then runs one
     * step at a time through the rest of the mtrl_ entries and the notification_ group up to
     * 0x7F0601D1.
     */
    public static final int mtrl_switch_thumb_elevation = 0x7F0601B2;
    public static final int mtrl_textinput_box_corner_radius_medium = 0x7F0601B3;
    public static final int mtrl_textinput_box_corner_radius_small = 0x7F0601B4;
    public static final int mtrl_textinput_box_label_cutout_padding = 0x7F0601B5;
    public static final int mtrl_textinput_box_stroke_width_default = 0x7F0601B6;
    public static final int mtrl_textinput_box_stroke_width_focused = 0x7F0601B7;
    public static final int mtrl_textinput_counter_margin_start = 0x7F0601B8;
    public static final int mtrl_textinput_end_icon_margin_start = 0x7F0601B9;
    public static final int mtrl_textinput_outline_box_expanded_padding = 0x7F0601BA;
    public static final int mtrl_textinput_start_icon_margin_end = 0x7F0601BB;
    public static final int mtrl_toolbar_default_height = 0x7F0601BC;
    /**
     * Within the mtrl_tooltip_ names the camel-case parts still sort by character code, arrowSize,
     * cornerSize, minHeight, minWidth, padding, and their values climb by one in that order, from
     * 0x7F0601BD to 0x7F0601C1.
     */
    public static final int mtrl_tooltip_arrowSize = 0x7F0601BD;
    public static final int mtrl_tooltip_cornerSize = 0x7F0601BE;
    public static final int mtrl_tooltip_minHeight = 0x7F0601BF;
    public static final int mtrl_tooltip_minWidth = 0x7F0601C0;
    public static final int mtrl_tooltip_padding = 0x7F0601C1;
    public static final int mtrl_transition_shared_axis_slide_distance = 0x7F0601C2;
    /**
     * The fifteen notification_ fields take the contiguous values 0x7F0601C3 through 0x7F0601D1,
     * matching one per line, so within this group each field's id is one more than the field above
     * it.
     */
    public static final int notification_action_icon_size = 0x7F0601C3;
    public static final int notification_action_text_size = 0x7F0601C4;
    public static final int notification_big_circle_margin = 0x7F0601C5;
    public static final int notification_content_margin_start = 0x7F0601C6;
    public static final int notification_large_icon_height = 0x7F0601C7;
    public static final int notification_large_icon_width = 0x7F0601C8;
    public static final int notification_main_column_padding_top = 0x7F0601C9;
    public static final int notification_media_narrow_margin = 0x7F0601CA;
    public static final int notification_right_icon_size = 0x7F0601CB;
    public static final int notification_right_side_padding_top = 0x7F0601CC;
    public static final int notification_small_icon_background_padding = 0x7F0601CD;
    public static final int notification_small_icon_size_as_large = 0x7F0601CE;
    public static final int notification_subtext_size = 0x7F0601CF;
    public static final int notification_top_pad = 0x7F0601D0;
    public static final int notification_top_pad_large_text = 0x7F0601D1;
    /**
     * This field stands alone between two gaps: the value climbs from 0x7F0601D1 to 0x7F0601E9
     * here and then to 0x7F060202 for the first tooltip_ entry.
     */
    public static final int test_mtrl_calendar_day_cornerSize = 0x7F0601E9;
    /**
     * The tooltip_ fields close the table with the eight highest values, 0x7F060202 through
     * 0x7F060209; the last, 0x7F060209, is 2130706432 plus 393216 plus 521, giving 2131100169,
     * still a positive int.
     */
    public static final int tooltip_corner_radius = 0x7F060202;
    public static final int tooltip_horizontal_padding = 0x7F060203;
    public static final int tooltip_margin = 0x7F060204;
    public static final int tooltip_precise_anchor_extra_offset = 0x7F060205;
    public static final int tooltip_precise_anchor_threshold = 0x7F060206;
    public static final int tooltip_vertical_padding = 0x7F060207;
    public static final int tooltip_y_offset_non_touch = 0x7F060208;
    public static final int tooltip_y_offset_touch = 0x7F060209;

    /**
     * The private, empty constructor means no code outside the class can call new R$dimen(), so
     * the fields are only ever read through the class name; nothing here creates an instance
     * either.
     */
    private R$dimen() {
    }
}
