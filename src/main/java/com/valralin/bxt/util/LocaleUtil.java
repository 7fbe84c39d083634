/*
 * Chooses the app's locale from the R.string.local resource: Japanese when the resource text is
 * found within Locale.JAPAN's string form, Korean otherwise.
 */
package com.valralin.bxt.util;

import android.content.Context;

import com.valralin.bxt.R;

import java.util.Locale;

public class LocaleUtil {
    private static final String TAG = LogUtils.makeLogTag(LocaleUtil.class);

    public static Locale getBxtLocale( Context context ){
        Locale ret = Locale.KOREA;

        String locale = context.getString( R.string.local );
        if( Locale.JAPAN.toString().contains( locale ) ){
            ret = Locale.JAPAN;
        }
        return ret;
    }

    public static Locale getBxtLocaleLanguage( Context context ){
        // Returns only a language, with no country.
        Locale local2 = Locale.KOREAN;

        String locale = context.getString( R.string.local );
        if( Locale.JAPAN.toString().contains( locale ) ){
            local2 = Locale.JAPANESE;
        }
        return local2;
    }
}
