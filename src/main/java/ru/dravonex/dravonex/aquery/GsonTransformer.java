package ru.dravonex.dravonex.aquery;

import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.Transformer;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;

/**
 * Turns an AQuery reply into the asked type (Integer, OKCListItem[], ...) with Gson.
 */
public class GsonTransformer implements Transformer {

	public <T> T transform(String url, Class<T> type, String encoding, byte[] data, AjaxStatus status) {
		try {
			return new Gson().fromJson(new String(data, encoding), type);
		} catch (UnsupportedEncodingException e) {
			return null;
		}
	}
}
