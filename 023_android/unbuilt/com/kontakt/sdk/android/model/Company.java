/*
 * Holds one company as an immutable value: from() reads it out of JSON, CREATOR and writeToParcel
 * carry it across an Android Parcel inside a Bundle, and every path builds it through Builder and
 * the private constructor. Identity rests on id and uniqueId alone. The hash code is fixed once in
 * the constructor from those two fields, which holds because every field is final. The Bundle keys
 * written by writeToParcel must match those read by createFromParcel.
 */
package com.kontakt.sdk.android.model;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.kontakt.sdk.core.interfaces.model.ICompany;
import com.kontakt.sdk.core.util.HashCodeBuilder;
import com.kontakt.sdk.core.util.JSONUtils;

import java.util.UUID;

import org.json.JSONObject;

public class Company extends AbstractModel implements ICompany {

  private final UUID id;
  private final String countryCode;
  private final String name;
  private final String uniqueId;

  /**
   * Cached at construction; the fields it hashes are final, so the value never goes stale.
   */
  private final int hashCode;

  private Company(Builder builder) {
    super(builder.databaseId);
    this.id = builder.id;
    this.countryCode = builder.countryCode;
    this.name = builder.name;
    this.uniqueId = builder.uniqueId;

    // Hashes what equals compares, id and uniqueId, so equal companies get equal hash codes.
    this.hashCode = HashCodeBuilder.init()
        .append(id)
        .append(uniqueId)
        .build();
  }

  @Override
  public boolean equals(Object obj) {

    if (obj == this) {
      return true;
    }
    if ((obj == null) || !(obj instanceof Company)) {
      return false;
    }

    // Name, countryCode and databaseId play no part in equality, so two records that differ only
    // there are equal.
    Company company = (Company) obj;
    // from() can leave id and uniqueId null when the JSON keys are absent; two nulls are equal.
    return (company.id == null ? this.id == null : company.id.equals(this.id))
        && (company.uniqueId == null ? this.uniqueId == null : company.uniqueId.equals(this.uniqueId));
  }

  @Override
  public int hashCode() {
    return hashCode;
  }

  /**
   * Kontakt.io Identifier
   *
   * @return id
   */
  public UUID getId() {
    return id;
  }

  public String getCountryCode() {
    return countryCode;
  }

  /**
   * Company name
   *
   * @return company name
   */
  public String getName() {
    return name;
  }

  /**
   * Company unique id
   *
   * @return company unique id
   */
  public String getUniqueId() {
    return uniqueId;
  }

  /**
   * Creates a company from its JSON representation.
   *
   * @param company JSON object
   * @return company
   */
  public static Company from(JSONObject company) {
    // Each missing key leaves its field null; databaseId is never set here, so it stays at the
    // Builder's default of 0.
    return new Builder()
        .setId(JSONUtils.getUUIDOrNull(company, "id"))
        .setCountryCode(JSONUtils.getStringOrNull(company, "countryCode"))
        .setName(JSONUtils.getStringOrNull(company, "name"))
        .setUniqueId(JSONUtils.getStringOrNull(company, "uniqueId"))
        .build();
  }

  public static final Parcelable.Creator<Company> CREATOR = new Parcelable.Creator<Company>() {
    @Override
    public Company createFromParcel(Parcel source) {
      Bundle bundle = source.readBundle(this.getClass()
          .getClassLoader());

      // The id was stored as a Serializable, so it comes back as a plain object and needs the UUID
      // cast; a key absent from the Bundle gives null, or 0 for databaseId.
      return new Company.Builder()
          .setUniqueId(bundle.getString("uniqueId"))
          .setId((UUID) bundle.getSerializable("id"))
          .setCountryCode(bundle.getString("countryCode"))
          .setName(bundle.getString("name"))
          .setDatabaseId(bundle.getInt("databaseId"))
          .build();
    }

    @Override
    public Company[] newArray(int size) {
      return new Company[size];
    }
  };

  /**
   * Unlike from(), this carries databaseId, so a parcel round trip keeps it; any key renamed here
   * must also be renamed in createFromParcel.
   */
  public void writeToParcel(Parcel dest, int flags) {
    Bundle bundle = new Bundle(this.getClass()
        .getClassLoader());

    bundle.putSerializable("id", id);
    bundle.putString("countryCode", countryCode);
    bundle.putString("name", name);
    bundle.putString("uniqueId", uniqueId);
    bundle.putInt("databaseId", databaseId);

    dest.writeBundle(bundle);
  }

  /**
   * Any field left unset when build() is called stays null, and databaseId stays 0; build() passes
   * values through without checks.
   */
  public static class Builder {

    private int databaseId;
    private UUID id;
    private String countryCode;
    private String name;
    private String uniqueId;

    public Builder setDatabaseId(int databaseId) {
      this.databaseId = databaseId;
      return this;
    }

    public Builder setId(UUID id) {
      this.id = id;
      return this;
    }

    public Builder setCountryCode(String countryCode) {
      this.countryCode = countryCode;
      return this;
    }

    public Builder setName(String name) {
      this.name = name;
      return this;
    }

    public Builder setUniqueId(String uniqueId) {
      this.uniqueId = uniqueId;
      return this;
    }

    public Company build() {
      return new Company(this);
    }
  }
}
