/*
 * Holds one custom event and serialises it as a four-item array of id, label, attributes as JSON
 * text and time. parseAttributes turns the stored JSON text back into a map when SessionStore
 * loads the event.
 */
package com.renvanex.base.data;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * A custom event of a session; its attributes are stored and reported as JSON text.
 */
public class CustomEvent implements Reportable {

	public String eventId;
	public String label;
	public Map<String, Object> attributes;
	public long timestamp;
	public String sessionId;

	public void writeTo(ByteWriter writer) throws IOException {
		writer.writeArrayHeader(4);
		writer.writeString(eventId);
		writer.writeString(label);
		// size() and writeTo each rebuild this JSON text, so attributes must not change between
		// the two calls or the posted length no longer matches the bytes written.
		writer.writeString(attributesText());
		writer.writeLong(timestamp);
	}

	public int size() {
		int size = ByteWriter.arrayHeaderSize(4);
		size += ByteWriter.stringSize(eventId);
		size += ByteWriter.stringSize(label);
		size += ByteWriter.stringSize(attributesText());
		size += ByteWriter.longSize(timestamp);
		return size;
	}

	String attributesText() {
		return attributes == null ? null : new JSONObject(attributes).toString();
	}

	/**
	 * Null text gives null, but text that is not a JSON object prints the error and gives an empty
	 * map, so a bad row never stops a load.
	 */
	static Map<String, Object> parseAttributes(String text) {
		if (text == null)
			return null;
		Map<String, Object> map = new HashMap<String, Object>();
		try {
			JSONObject json = new JSONObject(text);
			Iterator<String> keys = json.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				map.put(key, json.get(key));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return map;
	}
}
