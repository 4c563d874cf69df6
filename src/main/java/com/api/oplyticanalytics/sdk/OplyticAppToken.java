/*
 * Parcelable holder for a single token string, written and read back as one string.
 */
package com.api.oplyticanalytics.sdk;

import android.os.Parcel;
import android.os.Parcelable;

public class OplyticAppToken implements Parcelable {

    private String mToken;

    public OplyticAppToken(){

    }

    public OplyticAppToken(String token){
        mToken = token;
    }

    /**
     * Rebuilds through the no-argument constructor and setToken, reading the one string that
     * writeToParcel writes; any field added must be written and read in the same order.
     */
    public static final Parcelable.Creator<OplyticAppToken> CREATOR = new Parcelable.Creator<OplyticAppToken>() {
        public OplyticAppToken createFromParcel(Parcel in) {
            OplyticAppToken token = new OplyticAppToken();
            token.setToken(in.readString());
            return token;
        }

        public OplyticAppToken[] newArray(int size) {
            return new OplyticAppToken[size];
        }
    };

        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(mToken);
         }

        public void setToken(String newToken){
            mToken = newToken;
        }

        public String getToken(){
            return mToken;
        }

    @Override
    public int describeContents() {
        // Zero because the parcel holds no file descriptors.
        return 0;
    }
}
