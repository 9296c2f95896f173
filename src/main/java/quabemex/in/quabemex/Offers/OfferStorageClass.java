/*
 * Stores the name of the last applied offer in the private OffersAcrossApp preferences file, under
 * the key held in OFFER_APPLIED; reads fall back to an empty string when nothing is stored.
 */
package quabemex.in.quabemex.Offers;

import android.content.Context;
import android.content.SharedPreferences;

public class OfferStorageClass {
    private static String OFFER_APPLIED = "";

    public static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences("OffersAcrossApp", Context.MODE_PRIVATE);
    }

    public static String getOFFER_Applied(Context context) {
        return getPrefs(context).getString(OFFER_APPLIED,"");
    }

    public static void setOFFER_APPLIED(Context context, String VALUE) {
        getPrefs(context).edit().putString(OFFER_APPLIED, VALUE).commit();
    }
}
