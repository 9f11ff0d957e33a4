/*
 * Holds a tenant user's id, tenant user id, name and slm id, built through UserBuilder or read
 * back from a Parcel. Equality and hashing cover all four fields, so a subclass instance with
 * equal values compares equal to a plain User. toString gives the Gson JSON form.
 */
package gr.mivilin.usecase.login.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.Gson;

public class User implements Parcelable {

    String id;
    String tenantUserId;
    String name;
    public String slmId;

    /**
     * Protected so subclasses can pass a preset builder; slmId stays null when the builder never
     * set it.
     */
    protected User(UserBuilder builder) {
        this.id = builder.id;
        this.tenantUserId = builder.tenantUserId;
        this.name = builder.name;
        this.slmId = builder.slmId;
    }

    public static class UserBuilder{
        private String id;

        private String tenantUserId;

        private String name;

        private String slmId;

        /**
         * Each setter returns the builder for chaining, so a later call for the same field
         * overwrites an earlier one.
         */
        public UserBuilder setId(String id) {
            this.id = id;
            return this;
        }

        public UserBuilder setTenantUserId(String tenantUserId) {
            this.tenantUserId = tenantUserId;
            return this;
        }

        public UserBuilder setName(String name) {
            this.name = name;
            return this;
        }

        public UserBuilder setSlmId(String slmId) {
            this.slmId = slmId;
            return this;
        }


        public User build(){
            return new User(this);
        }

    }

    @Override
    public String toString() {
        // Serializing against User.class uses User's declared fields even when called on a
        // subclass.
        return new Gson().toJson(this, User.class);
    }


    /**
        Two users are considered equal when all four fields match.
     */

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        // The instanceof check lets any subclass match, so a DemoUser equals a plain User holding
        // the same four values.
        if (!(obj instanceof User)) {
            return false;
        }
        User toBeCompared = (User) obj;
        // Equality covers the same four fields as hashCode; a field added to one
        // method must be added to the other.
        return TextUtils.equals(this.id, toBeCompared.id)
                && TextUtils.equals(this.tenantUserId, toBeCompared.tenantUserId)
                && TextUtils.equals(this.name, toBeCompared.name)
                && TextUtils.equals(this.slmId, toBeCompared.slmId);
    }

    @Override
    public int hashCode() {
        // Each field is folded in by multiplying by 11, with null counted as 0. With all four null
        // the result is 95 times 11 to the fourth, 1390895; real strings make the sum wrap around
        // as int overflow.
        int hashCode = 95;
        hashCode = 11 * hashCode + (this.id == null ? 0 : this.id.hashCode());
        hashCode = 11 * hashCode + (this.tenantUserId == null ? 0 : this.tenantUserId.hashCode());
        hashCode = 11 * hashCode + (this.name == null ? 0 : this.name.hashCode());
        hashCode = 11 * hashCode + (this.slmId == null ? 0 : this.slmId.hashCode());
        return hashCode;
    }

    //region: Getters
    public String getId() {
        return id;
    }

    public String getTenantUserId() {
        return tenantUserId;
    }

    public String getName() {
        return name;
    }

    public String getSlmId(){
        return this.slmId;
    }
    //endregion



    //region: Parcelable
    public static final Creator CREATOR = new Creator() {
        @Override
        public User createFromParcel(Parcel in) {
            return new User(in);
        }

        @Override
        public User[] newArray(int size) {
            return new User[size];
        }
    };
    public User(Parcel in) {
        // Reads the four strings in exactly the order writeToParcel writes them; reordering either
        // side swaps fields on the receiving end.
        this.id = in.readString();
        this.tenantUserId = in.readString();
        this.name = in.readString();
        this.slmId= in.readString();
    }

    @Override
    public int describeContents() {
        // Zero because the parcel holds only strings and no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.tenantUserId);
        dest.writeString(this.name);
        dest.writeString(this.slmId);
    }
    //endregion

}
