/*
 * Static helpers used across the app, grouped around three jobs: launching other apps through
 * intents (store page, share chooser, dialer, SMS, the Facebook app or its share dialog),
 * formatting numbers, money and dates with US-style separators, and small data chores. Those
 * chores are picking unused names, unboxing loosely typed values, decoding a cut-list string into
 * rebar pieces and turning cut points into a drawing path. The class keeps no mutable state, and
 * the two Facebook fields are only read by getFacebookUrl. Launch helpers need a Context that can
 * start activities, and shareToFacebook needs an Activity.
 */
package vn.rensaza.rensaza_rebarmaster.Utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Path;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import com.facebook.share.widget.ShareDialog;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import vn.rensaza.rensaza_rebarmaster.Model.CutPoint;
import vn.rensaza.rensaza_rebarmaster.Model.RebarPiece;
import vn.rensaza.rensaza_rebarmaster.R;

public class AppUtils {
    /**
     * Web address of the group; it is the plain fallback link and is also wrapped inside the newer
     * app-scheme URI.
     */
    private static String groupUrl = "https://www.facebook.com/groups/100000000000000/";
    /**
     * Used only in the old-style page URI built for older Facebook app builds.
     */
    private static String groupId = "100000000000000";

    //trả về thời gian hiện tại (mili giây trên máy)
    public static long currentTimeMillis() {
        return System.currentTimeMillis();
    }

    //openapp google play
    public static void openPlayStore(Context context) {
        try {
            // The market scheme opens the Play Store app directly; when no activity handles it,
            // the catch falls back to the web listing for a browser to open.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=vn.rensaza.rensaza_rebarmaster")));
        } catch (ActivityNotFoundException anfe) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=vn.rensaza.rensaza_rebarmaster")));
        }
    }

    /**
     * Opens the system chooser so the user picks which app sends a plain-text message with a
     * localized subject and the store link as the body; the chooser title comes from
     * Share_app_title.
     */
    public static void shareApp(Context context) {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        String info = context.getResources().getString(R.string.Share_app_title);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, context.getResources().getString(R.string.Share_app_subject));
        sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=vn.rensaza.rensaza_rebarmaster");
        context.startActivity(Intent.createChooser(sendIntent, info));
    }

    /**
     * Counts only Wi-Fi or mobile data as online, so any other connection type, such as Ethernet,
     * returns false even when connected, and no active network also gives false.
     */
    public static boolean isNetworkConnected(Context context) {
        // get Connectivity Manager object to check connection
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();

        // Check for network connections
        return activeNetwork != null &&
                (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI ||
                        activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE) &&
                activeNetwork.isConnected();
    }

    /**
     * ACTION_DIAL only fills the number into the dialer for the user to confirm, so no call
     * permission is needed; any failure to launch is printed and swallowed.
     */
    public static void dialPhone(Context context) {
        try {
            Intent phoneIntent = new Intent(Intent.ACTION_DIAL);
            phoneIntent.setData(Uri.parse("tel:+84900000000"));
            context.startActivity(phoneIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the MMS/SMS directory mime type with address and sms_body extras so a messaging app
     * opens pre-filled; failures are printed and ignored, so callers get no signal when nothing
     * opens.
     */
    public static void sendSms(Context context, String message) {
        try {
            Intent sendIntent = new Intent(Intent.ACTION_VIEW);
            sendIntent.setType("vnd.android-dir/mms-sms");
            sendIntent.putExtra("address", "+84900000000");
            sendIntent.putExtra("sms_body", message);
            context.startActivity(sendIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks PackageManager for the package info; success means installed, while
     * NameNotFoundException is printed and turns into false.
     */
    private static boolean isPackageInstalled(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        try {
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Opens the group only through the installed Facebook app; when it is absent, the user sees a
     * toast and no browser is opened.
     */
    public static void openFacebookPage(Context context) {
        if (isPackageInstalled(context, "com.facebook.katana")) {

            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(getFacebookUrl(context)));

            context.startActivity(intent);
        } else {
            Toast.makeText(context, context.getResources().getString(R.string.Toast_warning_app_not_installed), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Chooses the URI by app state: an enabled app with version code 3002850 or higher gets the
     * facewebmodal link wrapping groupUrl, an older enabled app gets the page URI with groupId,
     * and a disabled or missing app gets the plain web URL.
     */
    private static String getFacebookUrl(Context context) {
        PackageManager packageManager = context.getPackageManager();
        try {
            int versionCode = packageManager.getPackageInfo("com.facebook.katana", 0).versionCode;
            boolean activated = packageManager.getApplicationInfo("com.facebook.katana", 0).enabled;
            if (activated) {
                if (versionCode >= 3002850) { //newer versions of fb app
                    return "fb://facewebmodal/f?href=" + groupUrl;
                } else { //older versions of fb app
                    return "fb://page/" + groupId;
                }
            } else {
                return groupUrl; //normal web url
            }
        } catch (PackageManager.NameNotFoundException e) {
            return groupUrl; //normal web url
        }
    }

    /**
     * Builds a link share of the store page with the caption as its quote and shows Facebook's
     * share dialog over the given activity.
     */
    public static void shareToFacebook(Activity activity, String caption) {
        com.facebook.CallbackManager callbackManager = com.facebook.CallbackManager.Factory.create();
        com.facebook.internal.FacebookDialogBase<com.facebook.share.model.ShareContent, Object> shareDialog = new ShareDialog(activity);
        // The callback has an empty body and the CallbackManager lives only inside this method, so
        // nothing here reacts to the share result.
        shareDialog.registerCallback(callbackManager, new com.facebook.FacebookCallback<Object>() {});
        com.facebook.share.model.ShareLinkContent.Builder content = new com.facebook.share.model.ShareLinkContent.Builder();
        content.setQuote(caption);

        content.setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id=vn.rensaza.rensaza_rebarmaster"));
        com.facebook.share.model.ShareLinkContent shareContent = content.build();
        // show the dialog only when this kind of content can be shared
        if (ShareDialog.canShow(com.facebook.share.model.ShareLinkContent.class)) {
            shareDialog.show(shareContent);
        }
    }

    public static boolean randomChance(int chanceNumber) {
        Random r = new Random();
        // nextInt(100) returns 0 to 99, so chanceNumber is the percent chance of true: 0 or less
        // never, 100 or more always.
        int answer = r.nextInt(100);
        return answer < chanceNumber;
    }

    /**
     * Returns baseName, a space and one more than the largest number found after baseName in the
     * existing names. With base "Bar" and names "Bar 2", "Bar 7" and "Other", the loop keeps 7 and
     * returns "Bar 8". With no matches it returns "Bar 1", and a null list gives "Bar 0".
     */
    public static String createDefaultNewName(String baseName, List<String> existingList) {
        String rs;
        int labelIndex;
        if (existingList != null) {
            labelIndex = 0;
            //tìm các name có cùng base name
            for (String name : existingList) {
                if (name != null) {
                    // Only names longer than the base can carry a suffix. The prefix match ignores
                    // case, and the one character right after the base is skipped as the separator
                    // whatever it is, so "Bar_5" also counts as 5.
                    if (name.trim().length() > baseName.length()) {
                        int pos = name.trim().toLowerCase().indexOf(baseName.toLowerCase());
                        if (pos == 0) {
                            String potentialNumber = name.substring(baseName.length() + 1);
                            // Suffixes such as "2a" or "-3" fail isNumeric and are ignored;
                            // parseInt can still fail on a digit run too large for int, which the
                            // catch logs and skips.
                            if (isNumeric(potentialNumber)) {
                                try {
                                    int v = Integer.parseInt(potentialNumber.trim());
                                    if (v > labelIndex) {
                                        labelIndex = v;
                                    }
                                } catch (Exception e) {
                                    Log.d("Util", "CreateDefaultNewName: lỗi chuyển kiểu : " + e.toString());
                                }
                            }
                        }
                    }
                }
            }
            labelIndex += 1;
            rs = baseName + " " + labelIndex;
        } else {
            rs = baseName + " 0";
        }
        return rs;

    }

    /**
     * Empty strings are rejected so an empty suffix never counts; otherwise every character must
     * pass Character.isDigit, so signs, spaces or dots make the result false.
     */
    private static boolean isNumeric(String str) {
        if (str.isEmpty()) return false;
        char[] data = str.toCharArray();
        for (char c : data) {
            if (Character.isDigit(c)) {
            } else return false;
        }
        return true;
    }

    /**
     * From Android N the configuration holds a locale list, and its first entry is the primary
     * one; older versions expose a single locale field. The result is the locale's language code,
     * such as "en".
     */
    public static String getLanguageCode(Context context) {
        String rlt;
        int SDK_INT = Build.VERSION.SDK_INT;
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        Locale locale;
        if (SDK_INT >= Build.VERSION_CODES.N) {
            locale = configuration.getLocales().get(0);
        } else {
            locale = configuration.locale;
        }
        rlt = locale.getLanguage();
        return rlt;
    }

    /**
     * Picks decimals by currency code: the first group gets none, the second group gets three, and
     * every other code, null included, gets two. Output is US style, so 1234567.891 as KWD gives
     * "1,234,567.891" and as VND gives "1,234,568".
     */
    public static String formatCurrency(double v, String currencyCode) {
        String pattern;
        pattern = "###,###,##0.00";
        if (currencyCode != null) {
            switch (currencyCode) {
                case "VND":
                case "JPY":
                case "VUV":
                case "BIF":
                case "BYN":
                case "BYR":
                case "CLP":
                case "DJF":
                case "HUF":
                case "ISK":
                case "KMF":
                case "KRW":
                case "MGA":
                case "MZN":
                case "PYG":
                case "RWF":
                case "XPF":
                    pattern = "###,###,###";
                    break;

                case "BHD":
                case "IQD":
                case "JOD":
                case "KWD":
                case "LYD":
                case "OMR":
                case "TND":
                    pattern = "###,###,##0.000";
                    break;
                default:
                    break;
            }
        }
        DecimalFormat formatter;
        // The cast relies on the US number instance being a DecimalFormat; US symbols keep comma
        // grouping and dot decimals whatever the device language is.
        formatter = (DecimalFormat) DecimalFormat.getNumberInstance(Locale.US);
        formatter.applyPattern(pattern);
        return formatter.format(v);
    }

    /**
     * Maps the decimal count to a fixed pattern and caps it at four places, so 3.14159 with 2
     * gives "3.14", and with any count of 4 or more gives "3.1416". Patterns with decimals keep a
     * leading zero, so 0.5 with one decimal prints "0.5".
     */
    public static String formatNumber(double v, int numberOfDecimal) {
        String pattern;
        if (numberOfDecimal == 0) {
            pattern = "###,###,###";
        } else if (numberOfDecimal == 1) {
            pattern = "###,###,##0.0";
        } else if (numberOfDecimal == 2) {
            pattern = "###,###,##0.00";
        } else if (numberOfDecimal == 3) {
            pattern = "###,###,##0.000";
        } else if (numberOfDecimal >= 4) {
            pattern = "###,###,##0.0000";
        } else {
            pattern = "";
        }
        DecimalFormat formatter;
        formatter = (DecimalFormat) DecimalFormat.getNumberInstance(Locale.US);
        formatter.applyPattern(pattern);
        return formatter.format(v);
    }

    @SuppressLint("SimpleDateFormat")
    public static String appendTimestamp(String name) {
        DateFormat dateFormat;
        // The underscore-separated year, month, day, hour, minute and second keep the result
        // usable inside file names; the device's default time zone and locale are used.
        dateFormat = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");
        Date date = new Date();
        return name + "_" + dateFormat.format(date);
    }

    @SuppressLint("SimpleDateFormat")
    public static String formatDateTime(long ms) {
        // Formats epoch milliseconds as 24-hour time followed by day-month-year in the device time
        // zone; Locale.US keeps the digits Western.
        Date date = new Date(ms);
        DateFormat dateFormat;
        dateFormat = new SimpleDateFormat("HH:mm dd-MM-yyyy", Locale.US);
        return dateFormat.format(date);
    }

    /**
     * Unit system 0 prints whole numbers with grouping, and 1 prints two decimals; any other value
     * falls through to an empty pattern.
     */
    public static String formatNumberSimple(double v, int unitSystem) {
        String pattern;
        if (unitSystem == 0) {
            pattern = "###,###,###";
        } else if (unitSystem == 1) {
            // Imperial lengths get two decimal places.
            pattern = "###,###,##0.00";
        } else pattern = "";
        DecimalFormat formatter;
        formatter = (DecimalFormat) DecimalFormat.getNumberInstance(Locale.US);
        formatter.applyPattern(pattern);
        return formatter.format(v);
    }

    /**
     * Both figures are in MiB (1048576 bytes); subtracting the heap already reserved from the
     * maximum gives how much more the heap may grow, without counting unused space inside the
     * reserved heap.
     */
    public static float getFreeMemoryMb() {
        Runtime rt = Runtime.getRuntime();
        float totalMemory = rt.totalMemory() / 1048576f;
        float maxMemory = getMaxMemoryMb();
        return maxMemory - totalMemory;
    }

    private static float getMaxMemoryMb() {
        Runtime rt = Runtime.getRuntime();
        return rt.maxMemory() / 1048576f;
    }

    /**
     * Tries the original name first, then appends _0, _1 and so on until the name is absent. With
     * "A" and "A_0" taken, the result is "A_1"; contains uses equals, so the check is
     * case-sensitive.
     */
    public static String makeUniqueName(String originalName, List<String> existingItemsNames) {
        String rlt = originalName;
        if (existingItemsNames != null) {
            int loop = 0;
            while (existingItemsNames.contains(rlt)) {
                rlt = originalName + "_" + loop;
                loop += 1;
            }
        }
        return rlt;
    }

    /**
     * Returns the value only when it is already a String; anything else, null included, gives
     * null.
     */
    public static String toStr(Object obj) {
        if (obj instanceof String) {
            return (String) obj;
        } else return null;
    }

    /**
     * Only an Integer unboxes; a Long, a Double or null all give 0.
     */
    public static int toInt(Object obj) {
        if (obj instanceof Integer) {
            return (Integer) obj;
        } else return 0;
    }

    /**
     * Only a Double unboxes, so an Integer such as 5 yields 0 rather than 5.0.
     */
    public static double toDouble(Object obj) {
        if (obj instanceof Double) {
            return (Double) obj;
        } else return 0;
    }

    public static ArrayList<RebarPiece> decodeCutList(String cutListCode) {
        Log.d("Util", "DecodeCutList: giải mã code kết quả cắt thép");
        ArrayList<RebarPiece> rs = new ArrayList<>();
        // Input is "count&length" entries separated by ";", so "1&2.5;2&3" gives two pieces.
        // Entries with a missing part or an unparsable number are logged and skipped, so an empty
        // string yields an empty list.
        String[] pieces = cutListCode.split(";");
        for (String str : pieces) {
            RebarPiece cp = new RebarPiece();
            String[] temp = str.split("&");
            // An entry without "&" leaves temp with one element, so temp[1] throws and the broad
            // catch drops the entry; a piece is added only after both count and length parse.
            try {
                int count = Integer.parseInt(temp[0]);
                cp.setCount(count);
                double length = Double.parseDouble(temp[1]);
                cp.setLength(length);
                rs.add(cp);
            } catch (Exception e) {
                Log.d("Util", "DecodeCutList: lỗi chuyển kiểu dữ liệu :" + e);
            }
        }
        return rs;
    }

    /**
     * Builds an open polyline by moving to the first point and joining each following point in
     * order with straight segments. The list needs at least one point because get(0) throws on an
     * empty list; a single point yields a path with only a start position.
     */
    public static Path createPath (ArrayList<CutPoint> points){
        Path path = new Path();
        path.moveTo(points.get(0).getX(), points.get(0).getY());
        for (int i = 1; i < points.size(); i++) {
            path.lineTo(points.get(i).getX(), points.get(i).getY());
        }
        return path;
    }
}
