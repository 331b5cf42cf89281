/* Stand-in for the SenseTime card SDK's ID card result (not served): the fields the stand-in
 * IDCardActivity recognised. */
package com.sensetime.idcard;

import android.os.Parcel;
import android.os.Parcelable;

public class IDCard implements Parcelable {

    public enum Side {
        FRONT, BACK
    }

    private Side side;
    private String strName;
    private String strSex;
    private String strNation;
    private String strDate;
    private String strAddress;
    private String strID;
    private String strAuthority;
    private String strValidity;

    public IDCard(Side side, String name, String sex, String nation, String date, String address, String id,
                  String authority, String validity) {
        this.side = side;
        this.strName = name;
        this.strSex = sex;
        this.strNation = nation;
        this.strDate = date;
        this.strAddress = address;
        this.strID = id;
        this.strAuthority = authority;
        this.strValidity = validity;
    }

    public Side getSide() {
        return side;
    }

    public String getStrName() {
        return strName;
    }

    public String getStrSex() {
        return strSex;
    }

    public String getStrNation() {
        return strNation;
    }

    public String getStrDate() {
        return strDate;
    }

    public String getStrAddress() {
        return strAddress;
    }

    public String getStrID() {
        return strID;
    }

    public String getStrAuthority() {
        return strAuthority;
    }

    public String getStrValidity() {
        return strValidity;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(side.name());
        dest.writeString(strName);
        dest.writeString(strSex);
        dest.writeString(strNation);
        dest.writeString(strDate);
        dest.writeString(strAddress);
        dest.writeString(strID);
        dest.writeString(strAuthority);
        dest.writeString(strValidity);
    }

    public static final Creator<IDCard> CREATOR = new Creator<IDCard>() {
        @Override
        public IDCard createFromParcel(Parcel in) {
            return new IDCard(Side.valueOf(in.readString()), in.readString(), in.readString(), in.readString(),
                    in.readString(), in.readString(), in.readString(), in.readString(), in.readString());
        }

        @Override
        public IDCard[] newArray(int size) {
            return new IDCard[size];
        }
    };
}
