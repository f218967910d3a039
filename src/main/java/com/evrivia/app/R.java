package com.evrivia.app;

public final class R {
  private R() {}

  public static final class color {
    public static int colorPrimary = 2131099698;
    public static int iconBackground = 2131099770;
    public static int splashscreen_background = 2131100613;

    private color() {}
  }

  public static final class drawable {
    public static int assets_icon = 2131230839;
    public static int ic_launcher_background = 2131230976;
    public static int rn_edit_text_material = 2131231144;
    public static int splashscreen_logo = 2131231152;

    private drawable() {}
  }

  public static final class integer {
    public static int react_native_dev_server_port = 2131427401;

    private integer() {}
  }

  public static final class mipmap {
    public static int ic_launcher = 2131755008;
    public static int ic_launcher_foreground = 2131755009;
    public static int ic_launcher_round = 2131755010;

    private mipmap() {}
  }

  public static final class raw {
    public static int keep = 2131886081;
    public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_ionicons = 2131886082;

    private raw() {}
  }

  public static final class string {
    public static int app_name = 2131951647;
    public static int expo_splash_screen_resize_mode = 2131951799;
    public static int gcm_defaultSenderId = 2131951816;
    public static int google_api_key = 2131951820;
    public static int google_app_id = 2131951821;
    public static int google_crash_reporting_api_key = 2131951822;
    public static int google_storage_bucket = 2131951823;
    public static int project_id = 2131951964;
    public static int react_native_dev_server_ip = 2131951966;

    private string() {}
  }

  public static final class style {
    public static int AppTheme = 2132017165;
    public static int Theme_App_SplashScreen = 2132017799;

    private style() {}
  }
}
