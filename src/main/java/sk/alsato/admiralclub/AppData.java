package sk.alsato.admiralclub;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * Values shared by the whole app. The service addresses and key are settings (string resources),
 * read once the launcher activity starts.
 */
public class AppData {

    /* Typ ciaroveho kodu karty a kuponu (nazov formatu zxing) */
    public static final String CODE_TYPE1 = "EAN_13";

    public static Context appContext;

    public static String Language;
    /** Version name of the app, appended to InfoUrl. */
    public static String Version;
    /** Version code of the app, sent to the service, which answers state 100 when it is too old. */
    public static String ServiceVersion;

    public static String ServiceKey;
    public static String ServiceNamespace;
    public static String ServiceUrl;
    public static String InfoUrl;
    public static String InfoUrlBase;

    public static void init(Context context) {
        appContext = context.getApplicationContext();
        Language = appContext.getString(R.string.setting_language);
        ServiceKey = appContext.getString(R.string.setting_service_key);
        ServiceNamespace = appContext.getString(R.string.setting_service_namespace);
        ServiceUrl = appContext.getString(R.string.setting_service_url);
        InfoUrl = appContext.getString(R.string.setting_info_url);
        InfoUrlBase = appContext.getString(R.string.setting_info_url_base);
        try {
            PackageInfo info = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0);
            Version = info.versionName;
            ServiceVersion = String.valueOf(info.versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }
}
