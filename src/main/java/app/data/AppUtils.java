/*
 * Static helpers that look up drawable and string resources by name through the app's Resources,
 * build a device label from Build.MANUFACTURER and Build.MODEL, and draw a random int from a
 * half-open range.
 */
package app.data;

import android.content.Context;
import android.os.Build;

import java.util.Random;

public class AppUtils{

    public static int getDrawableId(String drawableName, Context context){
        int resId = 0;
        // getIdentifier returns 0 when no drawable has this name.
        resId = context.getResources().getIdentifier(drawableName, "drawable", context.getPackageName());
        return resId;
    }

    public static String getDeviceModel(Context context) {
		return Build.MANUFACTURER + " " + Build.MODEL;
	}

    public static String getDeviceName() {
	    String deviceName = "Uknown";
	    try{
		    String manufacturer = Build.MANUFACTURER;
		    String model = Build.MODEL;
		    deviceName = manufacturer + " " + model;
	    }
	    catch(Exception ex){
	    }
        return deviceName;
    }

	/**Estrae un numero (random) compreso tra a (incluso) e b (escluso)*/
	public static int randomInt(int a, int b){
		Random random = new Random();
		int result;
		if (a != b) {
			result = a + random.nextInt(b - a);
		} else {
			result = a;
		}
		return result;
	}

	public static String getStringByName(String name, Context context){
		// An unknown name gives id 0, and getString then throws Resources.NotFoundException.
		return context.getString(context.getResources().getIdentifier(name, "string", context.getPackageName()));
	}


}
