/*
 * Immutable record of a manager account: ids, names, email, role, an optional company and a beacon
 * count. Objects are made only through Builder. from reaches it for one JSON object, the other
 * from for a JSON array, and CREATOR for a Parcel. writeToParcel and CREATOR share one Bundle
 * layout. Equality and the cached hash use first name, last name, email and role, while compareTo
 * orders by uniqueId, independently of equality.
 */
package com.kontakt.sdk.android.model;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.kontakt.sdk.core.interfaces.model.IManager;
import com.kontakt.sdk.core.util.HashCodeBuilder;
import com.kontakt.sdk.core.util.JSONUtils;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Manager extends AbstractModel implements Comparable<Manager>, IManager<Company> {

    private final UUID id;
    private final UUID supervisorId;
    private final String firstName;
    private final String uniqueId;
    private final String lastName;
    private final Company company;
    private final String email;
    private final Role role;

    private final int beaconsCount;
    /**
     * Computed once in the constructor from the four fields that equals compares; all of them are
     * final, so the value does not go stale.
     */
    private final int hashCode;

    private Manager(final Builder builder) {
        super(builder.databaseId);
        this.id = builder.id;
        this.firstName = builder.firstName;
        this.supervisorId = builder.supervisorId;
        this.lastName = builder.lastName;
        this.company = builder.company;
        this.email = builder.email;
        this.uniqueId = builder.uniqueId;
        this.role = builder.role;
        this.beaconsCount = builder.beaconsCount;
        // Hashes the fields that equals compares.
        this.hashCode = HashCodeBuilder.init()
                .append(firstName)
                .append(lastName)
                .append(email)
                .append(role)
                .build();
    }

    @Override
    public boolean equals(final Object o) {
        if (o == this) {
            return true;
        }
        if (o == null || !(o instanceof Manager)) {
            return false;
        }
        final Manager manager = (Manager) o;
        // Id, uniqueId, supervisorId, company, beaconsCount and databaseId are ignored.
        return manager.firstName.equals(firstName) &&
                manager.lastName.equals(lastName) &&
                manager.email.equals(email) &&
                manager.role.equals(this.role);
    }

    @Override
    public int hashCode() {
        return hashCode;
    }

    @Override
    public UUID getId() {
        return this.id;
    }

    @Override
    public UUID getSupervisorId() {
        return supervisorId;
    }

    @Override
    public String getFirstName() {
        return firstName;
    }

    @Override
    public String getLastName() {
        return lastName;
    }

    @Override
    public Company getCompany() {
        return company;
    }

    @Override
    public String getEmail() {
        return email;
    }

    @Override
    public String getUniqueId() {
        return uniqueId;
    }

    @Override
    public int getBeaconsCount() {
        return beaconsCount;
    }

    @Override
    public Role getRole() {
        return role;
    }

    /**
     * The company is nested as a Parcelable inside the Bundle and the role as a Serializable. This
     * is why reading the record back depends on the class loader handed to readBundle.
     */
    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        final Bundle bundle = new Bundle(getClass().getClassLoader());
        bundle.putSerializable("id", id);
        bundle.putSerializable("supervisorId", supervisorId);
        bundle.putString("firstName", firstName);
        bundle.putString("lastName", lastName);
        bundle.putParcelable("company", company);
        bundle.putString("email", email);
        bundle.putString("uniqueId", uniqueId);
        bundle.putSerializable("role", role);
        bundle.putInt("beaconsCount", beaconsCount);
        bundle.putInt("databaseId", databaseId);
        dest.writeBundle(bundle);
    }

    /**
     * A null argument, or one with a null uniqueId, makes this compare greater (1). Otherwise a
     * null uniqueId here makes this smaller (-1), and two non-null ids compare as strings. For
     * example, "a" against "b" gives a negative result. When both ids are null, the result is 1 in
     * either direction.
     */
    @Override
    public int compareTo(final Manager manager) {
        if (manager == null || manager.uniqueId == null) {
            return 1;
        }
        if (uniqueId == null) {
            return -1;
        }
        return uniqueId.compareTo(manager.uniqueId);
    }

    public static Manager from(final JSONObject jsonObject) {
        final UUID id;
        final UUID supervisorId;
        final String uniqueId;
        final String firstName;
        final String lastName;
        final Company company;
        final String email;
        final Role role;
        final int beaconsCount;
        try {
            id = JSONUtils.getUUIDOrNull(jsonObject, "id");
            supervisorId = JSONUtils.getUUIDOrNull(jsonObject, "supervisorId");
            firstName = JSONUtils.getStringOrNull(jsonObject, "firstName");
            lastName = JSONUtils.getStringOrNull(jsonObject, "lastName");
            // The company is parsed only when the key is present and is otherwise null.
            company = JSONUtils.hasJSONKey(jsonObject, "company") ? Company.from(jsonObject.getJSONObject("company")) : null;
            email = JSONUtils.getStringOrNull(jsonObject, "email");
            uniqueId = JSONUtils.getStringOrNull(jsonObject, "uniqueId");
            // beaconsCount falls back to 0 when the key is absent.
            beaconsCount = JSONUtils.getInt(jsonObject, "beaconsCount", 0);
            // The role is looked up by its name only when the key is present, and is otherwise
            // null.
            role = JSONUtils.hasJSONKey(jsonObject, "role") ? Role.valueOf(JSONUtils.getString(jsonObject, "role", null)) : null;
            return new Builder()
                    .setId(id)
                    .setSupervisorId(supervisorId)
                    .setFirstName(firstName)
                    .setLastName(lastName)
                    .setCompany(company)
                    .setEmail(email)
                    .setUniqueId(uniqueId)
                    .setBeaconsCount(beaconsCount)
                    .setRole(role)
                    .build();
        } catch (JSONException exc) {
            // A JSONException, such as one from reading "company" as an object, is rethrown as
            // IllegalArgumentException with the original exception kept as its cause.
            throw new IllegalArgumentException(exc);
        }
    }

    /**
     * Parses elements in index order into a HashSet, so an empty array gives an empty set.
     * Managers equal by name, email and role collapse into the first one added. The first element
     * that is not an object stops parsing with IllegalArgumentException.
     */
    public static Set<Manager> from(final JSONArray jsonArray) {
        final Set<Manager> managers = new HashSet<>();
        for (int i = 0, size = jsonArray.length(); i < size; i++) {
            try {
                final JSONObject jsonManager = jsonArray.getJSONObject(i);
                final Manager manager = Manager.from(jsonManager);
                managers.add(manager);
            } catch (JSONException exc) {
                throw new IllegalArgumentException(exc);
            }
        }
        return managers;
    }

    public static final Parcelable.Creator<Manager> CREATOR = new Parcelable.Creator<Manager>() {
        @Override
        public Manager createFromParcel(final Parcel input) {
            // This class's loader lets the Bundle restore the nested Company Parcelable and the
            // Serializable id, supervisorId and role values.
            final Bundle bundle = input.readBundle(getClass().getClassLoader());
            return new Builder().setId((UUID) bundle.getSerializable("id"))
                    .setSupervisorId((UUID) bundle.getSerializable("supervisorId"))
                    .setFirstName(bundle.getString("firstName"))
                    .setLastName(bundle.getString("lastName"))
                    .setCompany((Company) bundle.getParcelable("company"))
                    .setEmail(bundle.getString("email"))
                    .setUniqueId(bundle.getString("uniqueId"))
                    .setBeaconsCount(bundle.getInt("beaconsCount"))
                    .setRole((Role) bundle.getSerializable("role"))
                    .setDatabaseId(bundle.getInt("databaseId"))
                    .build();
        }

        @Override
        public Manager[] newArray(final int size) {
            return new Manager[size];
        }
    };

    /**
     * Setters may run in any order and each returns this Builder. Anything never set stays null,
     * and the ints stay 0, including databaseId. build passes these values straight into the
     * private Manager constructor.
     */
    public static final class Builder {

        private int databaseId;
        private UUID id;
        private UUID supervisorId;
        private String firstName;
        private String lastName;
        private Company company;
        private String email;
        private String uniqueId;
        private int beaconsCount;
        private Role role;

        public Builder setDatabaseId(final int databaseId) {
            this.databaseId = databaseId;
            return this;
        }

        public Builder setId(final UUID id) {
            this.id = id;
            return this;
        }

        public Builder setFirstName(final String firstName) {
            this.firstName = firstName;
            return this;
        }

        public Builder setLastName(final String lastName) {
            this.lastName = lastName;
            return this;
        }

        public Builder setCompany(final Company company) {
            this.company = company;
            return this;
        }

        public Builder setEmail(final String email) {
            this.email = email;
            return this;
        }

        public Builder setUniqueId(final String uniqueId) {
            this.uniqueId = uniqueId;
            return this;
        }

        public Builder setRole(final Role role) {
            this.role = role;
            return this;
        }

        public Builder setSupervisorId(final UUID supervisorId) {
            this.supervisorId = supervisorId;
            return this;
        }

        public Builder setBeaconsCount(int beaconsCount) {
            this.beaconsCount = beaconsCount;
            return this;
        }

        public Manager build() {
            return new Manager(this);
        }
    }
}
