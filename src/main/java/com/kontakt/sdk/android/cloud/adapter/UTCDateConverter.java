/*
 * A Gson adapter for dates as UTC strings; JSON null maps to a null date in both directions.
 */
package com.kontakt.sdk.android.cloud.adapter;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Reads and writes dates as ISO 8601 UTC strings, such as "2024-01-31T10:15:30Z".
 */
public class UTCDateConverter extends TypeAdapter<Date> {

    /**
     * Reading tries these in order; writing uses only the first, so 10:15:30.250 is written as
     * 10:15:30Z.
     */
    private static final String[] PATTERNS = {"yyyy-MM-dd'T'HH:mm:ss'Z'", "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"};

    @Override
    public void write(JsonWriter out, Date value) throws IOException {
        if (value == null) {
            out.nullValue();
        } else {
            out.value(format(PATTERNS[0]).format(value));
        }
    }

    @Override
    public Date read(JsonReader in) throws IOException {
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return null;
        }
        String value = in.nextString();
        // The first pattern that parses wins; a string that matches neither throws an IOException
        // instead of giving null.
        for (String pattern : PATTERNS) {
            try {
                return format(pattern).parse(value);
            } catch (ParseException ignored) {
                // try the next pattern
            }
        }
        throw new IOException("Not a UTC date: " + value);
    }

    /**
     * A fresh formatter per call, since SimpleDateFormat holds mutable state; UTC is set because
     * the quoted Z sets no zone.
     */
    private static SimpleDateFormat format(String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }
}
