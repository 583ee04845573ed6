/*
 * Supplies tokens through a callback rather than a return value, so implementations may answer
 * asynchronously; each token pairs a string with an expiry time and can be written to and rebuilt
 * from an Android Parcel.
 */
package cn.selberix.ucc.core.export.dependencies;

import android.os.Parcel;
import android.os.Parcelable;

import cn.selberix.ucc.core.export.callback.DataCallback2;

public interface ITokenProvider {

    /**
     * Both fields are final, so a Token never changes after construction.
     */
    @SuppressWarnings("WeakerAccess")
    class Token implements Parcelable {
        public final String token;
        public final long expireTime;

        public Token(String token, long expireTime) {
            this.token = token;
            this.expireTime = expireTime;
        }

        @Override
        public String toString() {
            return "Token{" +
                    "token='" + token + '\'' +
                    ", expireTime=" + expireTime +
                    '}';
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.token);
            dest.writeLong(this.expireTime);
        }

        /**
         * Reads fields in the same order writeToParcel writes them, token string then expiry long;
         * changing the order on one side only would misread the data.
         */
        public Token(Parcel in) {
            this.token = in.readString();
            this.expireTime = in.readLong();
        }

        /**
         * The Parcelable mechanism looks up this static CREATOR field to rebuild Token instances
         * and arrays.
         */
        public static final Creator<Token> CREATOR = new Creator<Token>() {
            @Override
            public Token createFromParcel(Parcel source) {
                return new Token(source);
            }

            @Override
            public Token[] newArray(int size) {
                return new Token[size];
            }
        };
    }

    void fetchToken(DataCallback2<Token> callback);
}
