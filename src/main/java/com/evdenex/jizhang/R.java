package com.evdenex.jizhang;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class R {

  private R() {
  }

  public static final class color {

    private color() {
    }

    public static int ic_launcher_background = 0x7f020004;
  }

  public static final class drawable {

    private drawable() {
    }

    public static int ic_back = 0x7f040000;
    public static int ic_calendar = 0x7f040001;
    public static int ic_camera = 0x7f040008;
    public static int ic_cat_beauty = 0x7f040009;
    public static int ic_cat_bonus = 0x7f04000a;
    public static int ic_cat_car = 0x7f04000b;
    public static int ic_cat_clothes = 0x7f04000c;
    public static int ic_cat_comm = 0x7f04000d;
    public static int ic_cat_daily = 0x7f04000e;
    public static int ic_cat_food = 0x7f04000f;
    public static int ic_cat_fruit = 0x7f040010;
    public static int ic_cat_game = 0x7f040011;
    public static int ic_cat_gas = 0x7f040012;
    public static int ic_cat_house = 0x7f040013;
    public static int ic_cat_invest = 0x7f040014;
    public static int ic_cat_medical = 0x7f040015;
    public static int ic_cat_other = 0x7f040016;
    public static int ic_cat_parttime = 0x7f040017;
    public static int ic_cat_pet = 0x7f040018;
    public static int ic_cat_redpacket = 0x7f040019;
    public static int ic_cat_refund = 0x7f04001a;
    public static int ic_cat_reimburse = 0x7f04001b;
    public static int ic_cat_salary = 0x7f04001c;
    public static int ic_cat_shop = 0x7f04001d;
    public static int ic_cat_snack = 0x7f04001e;
    public static int ic_cat_sport = 0x7f04001f;
    public static int ic_cat_study = 0x7f040020;
    public static int ic_cat_transport = 0x7f040021;
    public static int ic_cat_unknown = 0x7f040022;
    public static int ic_cat_veggie = 0x7f040023;
    public static int ic_check = 0x7f040024;
    public static int ic_chevron_left = 0x7f040025;
    public static int ic_chevron_right = 0x7f040026;
    public static int ic_close = 0x7f040027;
    public static int ic_edit = 0x7f040028;
    public static int ic_export = 0x7f040029;
    public static int ic_grid = 0x7f04002a;
    public static int ic_image = 0x7f04002b;
    public static int ic_import = 0x7f04002c;
    public static int ic_info = 0x7f04002d;
    public static int ic_launcher_fg = 0x7f04002e;
    public static int ic_launcher_foreground = 0x7f04002f;
    public static int ic_moon = 0x7f040030;
    public static int ic_nav_category = 0x7f040031;
    public static int ic_nav_detail = 0x7f040032;
    public static int ic_nav_mine = 0x7f040033;
    public static int ic_nav_stats = 0x7f040034;
    public static int ic_note = 0x7f040035;
    public static int ic_palette = 0x7f040036;
    public static int ic_plus = 0x7f040037;
    public static int ic_swap = 0x7f040038;
    public static int ic_trash = 0x7f040039;
    public static int ic_wallet = 0x7f04003a;
    public static int ic_widget_add = 0x7f04003b;
    public static int widget_add_bg = 0x7f040049;
    public static int widget_card_bg = 0x7f04004a;
  }

  public static final class font {

    private font() {
    }

    public static int remixicon = 0x7f050000;
  }

  public static final class id {

    private id() {
    }

    public static int widget_add_icon = 0x7f060056;
    public static int widget_add_label = 0x7f060057;
    public static int widget_add_root = 0x7f060058;
    public static int widget_month_add = 0x7f060059;
    public static int widget_month_expense = 0x7f06005a;
    public static int widget_month_income = 0x7f06005b;
    public static int widget_month_root = 0x7f06005c;
    public static int widget_month_title = 0x7f06005d;
  }

  public static final class layout {

    private layout() {
    }

    public static int widget_add = 0x7f080009;
    public static int widget_month = 0x7f08000a;
  }

  public static final class mipmap {

    private mipmap() {
    }

    public static int ic_launcher = 0x7f090000;
    public static int ic_launcher_round = 0x7f090001;
  }

  public static final class raw {

    private raw() {
    }

    public static int sfx_click = 0x7f0a0000;
    public static int sfx_done = 0x7f0a0001;
  }

  public static final class string {

    private string() {
    }

    public static int app_name = 0x7f0b0001;
    public static int shortcut_add_long = 0x7f0b004f;
    public static int shortcut_add_short = 0x7f0b0050;
    public static int widget_add_desc = 0x7f0b0057;
    public static int widget_add_label = 0x7f0b0058;
    public static int widget_month_add = 0x7f0b0059;
    public static int widget_month_desc = 0x7f0b005a;
    public static int widget_month_label = 0x7f0b005b;
  }

  public static final class style {

    private style() {
    }

    public static int Theme_Jizhang = 0x7f0c0008;
  }

  public static final class xml {

    private xml() {
    }

    public static int file_paths = 0x7f0e0000;
    public static int shortcuts = 0x7f0e0001;
    public static int widget_add_info = 0x7f0e0002;
    public static int widget_month_info = 0x7f0e0003;
  }
}
