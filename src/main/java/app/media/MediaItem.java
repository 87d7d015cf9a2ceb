/*
 * Describes one picked media entry by a type code and two URIs, the original and a cropped one,
 * and passes it between components as a Parcelable. Writing and reading go through writeToParcel
 * and the Parcel constructor in the same order, and CREATOR rebuilds items for Android. Equality
 * and hashing look only at the two URIs.
 */
package app.media;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class MediaItem implements Parcelable {
    private int type;
    private Uri uriCropped;
    private Uri uriOrigin;

    /**
     * Leaves uriCropped null; only the Parcel constructor can fill it.
     */
    public MediaItem(int type, Uri uri) {
        this.type = type;
        this.uriOrigin = uri;
    }

    /**
     * Reads in the order writeToParcel writes: type, cropped URI, origin URI. A null or empty
     * string leaves the matching URI null.
     */
    public MediaItem(Parcel in) {
        type = in.readInt();
        String tempUriString = in.readString();
        if (!TextUtils.isEmpty(tempUriString)) uriCropped = Uri.parse(tempUriString);
        tempUriString = in.readString();
        if (!TextUtils.isEmpty(tempUriString)) uriOrigin = Uri.parse(tempUriString);
    }

    public int getType() {
        return type;
    }

    public Uri getUriOrigin() {
        return uriOrigin;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null) return false;
        if (MediaItem.class != obj.getClass()) return false;
        MediaItem other = (MediaItem) obj;
        if (uriCropped == null) {
            if (other.uriCropped != null) return false;
        } else if (!uriCropped.equals(other.uriCropped)) return false;
        if (uriOrigin == null) {
            return other.uriOrigin == null;
        } else {
            return uriOrigin.equals(other.uriOrigin);
        }
    }

    @Override
    public int hashCode() {
        int result = 1;
        result = 31 * result + ((uriCropped == null) ? 0 : uriCropped.hashCode());
        result = 31 * result + ((uriOrigin == null) ? 0 : uriOrigin.hashCode());
        return result;
    }

    @Override
    public String toString() {
        return "MediaItem [type=" + type + ", uriCropped=" + uriCropped + ", uriOrigin="
                + uriOrigin + "]";
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        // A null URI is written as a null string so the reader still finds a slot at this
        // position.
        if(uriCropped == null) {
            dest.writeString(null);
        } else {
            dest.writeString(uriCropped.toString());
        }
        if(uriOrigin == null) {
            dest.writeString(null);
        } else {
            dest.writeString(uriOrigin.toString());
        }
    }

    public static final Parcelable.Creator<MediaItem> CREATOR = new Creator();

    static class Creator implements Parcelable.Creator<MediaItem> {

        @Override
        public MediaItem createFromParcel(Parcel source) {
            return new MediaItem(source);
        }

        @Override
        public MediaItem[] newArray(int size) {
            return new MediaItem[size];
        }
    }
}
