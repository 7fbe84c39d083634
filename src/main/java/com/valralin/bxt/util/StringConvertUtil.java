/*
 * Fills placeholder tags such as {:name}, {:number}, {:exp} and {:email} in text, and maps message
 * and energy-shortage cases to display strings. The name tags come from the User and Your objects
 * returned by their handlers, and getShortageEnergy reads and updates a flag through PrefUtil.
 */
package com.valralin.bxt.util;

import android.content.Context;

import com.valralin.bxt.R;
import com.valralin.bxt.business.UserHandler;
import com.valralin.bxt.business.YourHandler;
import com.valralin.bxt.model.Message;
import com.valralin.bxt.model.User;
import com.valralin.bxt.model.Your;

public class StringConvertUtil {

	/**
	 * Null text is returned as null; otherwise user and your must both be non-null. Replacing
	 * {:name} first does not touch {:name_your}, because that tag has an underscore, not a closing
	 * brace, right after name.
	 */
	public static String convertNameTag(Context context, String text) {
		if (text == null)
			return text;
		User user = UserHandler.getInstance().getUser(context);
		Your your = YourHandler.getInstance().getYour(context);
		text = text.replace("{:name}", user.getNickname());
		text = text.replace("{:name_your}", your.getNickname());
		return text;
	}

	public static String convertNumberTag(String text, String number) {
		text = text.replace("{:number}", number);
		return text;
	}
	
	public static String convertExpTag(String text, String exp) {
		text = text.replace("{:exp}", exp);
		return text;
	}
	
	public static String convertSupportEmailTag(Context context, String text) {
		text = text.replace("{:email}", context.getString(R.string.support_email));
		return text;
	}

	public static String convertAnniversary(Context context, String string, int anniversaryCount) {
		// Null text or a zero count returns the input unchanged. Otherwise the name tags are
		// filled first; for example, a count of 100 then turns {:number} into 100.
		if(string == null || anniversaryCount == 0)	return string;
		
		String newString = StringConvertUtil.convertNameTag(context, string);
		newString = StringConvertUtil.convertNumberTag(newString, String.valueOf(anniversaryCount));
		
		return newString;
	}
	
	public static String getMessageText(Context context, Message data) {
		try {
			// Stickers collapse to one fixed string, and files show subText with each FT_ token
			// replaced by its localized word. If text or subText is null, the exception is
			// swallowed and the raw text, which may itself be null, is returned.
			if(data.getText().startsWith("T_STICKER"))	return context.getString(R.string.convert_string_sticker);
			if(data.getText().startsWith("T_FILE"))	return data.getSubText()
					.replace("FT_IMAGE", context.getString(R.string.convert_string_picture))
					.replace("FT_AUDIO", context.getString(R.string.convert_string_audio))
					.replace("FT_VIDEO", context.getString(R.string.convert_string_video))
					.replace("FT_VOUCHER", context.getString(R.string.convert_string_voucher));
		} catch (Exception e) {
			
		}
		return data.getText();
	}

	public static int getShortageEnergy(Context context) {
		// The first call returns the one-time message and sets the stored flag. Every later call
		// gets the general message until the flag is reset or the preferences are cleared.
		if(!PrefUtil.getShortageEnergyString(context))	{
			PrefUtil.setShortageEnergyString(context, true);
			return R.string.err_shortage_energy_once;
		}
		return R.string.err_shortage_energy;
	}
}
