/*
 * Static getters return fixed configuration values, so every call yields the same constant and
 * nothing is read from storage or the device at runtime.
 */
package app.data;

public class AppConfig
{
    public static int getSchemaVersion()
    {
        return 9;
    }

    public static int getStartIndex()
    {
        return 1;
    }

    public static int getMinProfiles()
    {
        return 1;
    }

    public static int getScoreThreshold()
    {
        return 80;
    }

    public static String getPrivacyPolicyUrl()
    {
        return "https://www.appmaker.example/privacy-policy.html";
    }

    public static boolean isDebugMode()
    {
        return false;
    }
}
