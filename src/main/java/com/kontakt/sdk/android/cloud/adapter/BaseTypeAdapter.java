/*
 * Gives Gson type adapters helpers that each write one named JSON property, emitting an explicit
 * JSON null for a null value instead of leaving the key out. Every helper writes the name first
 * and the value second, so it must be called while an object is open in the writer.
 */
package com.kontakt.sdk.android.cloud.adapter;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.UUID;

public abstract class BaseTypeAdapter<T> extends TypeAdapter<T> {

  protected void writeString(JsonWriter out, String name, String value) throws IOException {
    out.name(name);
    if (value == null) {
      out.nullValue();
    } else {
      out.value(value);
    }
  }

  protected void writeLong(JsonWriter out, String name, Long value) throws IOException {
    out.name(name);
    if (value == null) {
      out.nullValue();
    } else {
      out.value(value);
    }
  }

  protected void writeInteger(JsonWriter out, String name, Integer value) throws IOException {
    out.name(name);
    if (value == null) {
      out.nullValue();
    } else {
      out.value(value);
    }
  }

  protected void writeBoolean(JsonWriter out, String name, Boolean value) throws IOException {
    out.name(name);
    if (value == null) {
      out.nullValue();
    } else {
      out.value(value);
    }
  }

  protected void writeUUID(JsonWriter out, String name, UUID uuid) throws IOException {
    out.name(name);
    if (uuid == null) {
      out.nullValue();
    } else {
      // UUIDs go out in their standard hyphenated text form, not as numbers or bytes.
      out.value(uuid.toString());
    }
  }

  protected void writeEnum(JsonWriter out, String name, Enum enumeration) throws IOException {
    out.name(name);
    if (enumeration == null) {
      out.nullValue();
    } else {
      // Enums are written by declared constant name rather than toString, so renaming a constant
      // changes the JSON produced.
      out.value(enumeration.name());
    }
  }
}
