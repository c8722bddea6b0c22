/*
 * Holds one news article (id, date in seconds, image string, title, short and full text) and
 * carries it across Android components as a Parcel. The Parcel constructor must read the fields in
 * the same order writeToParcel writes them, with CREATOR linking the two.
 */
package ba.bosnasema.smartschool.models;

import android.os.Parcel;
import android.os.Parcelable;

public class NewsArticle extends CustomSugarRecord implements Parcelable {

    private int id_news;
    /**
     * Stored in seconds; getDate multiplies by 1000 for millisecond APIs, while getDateInSeconds
     * returns it raw.
     */
    private long date;
    private String image;
    private String title;
    private String short_text;
    private String text;

    public NewsArticle() {}

    /**
     * Reads id, date, image, title, short_text, then text; changing this order without changing
     * writeToParcel the same way mixes up the four strings.
     */
    public NewsArticle(Parcel in) {
        id_news = in.readInt();
        date = in.readLong();
        image = in.readString();
        title = in.readString();
        short_text = in.readString();
        text = in.readString();
    }

    public NewsArticle(int id_news, long date, String image, String title, String short_text, String text) {
        this.id_news = id_news;
        this.date = date;
        this.image = image;
        this.title = title;
        this.short_text = short_text;
        this.text = text;
    }

    public int getNewsId() {
        return id_news;
    }

    public long getDate() {
        return date * 1000;
    }

    public long getDateInSeconds() {
        return date;
    }

    public String getImage() {
        return image;
    }

    public String getTitle() {
        return title;
    }

    public String getShortText() {
        return short_text;
    }

    public String getText() {
        return text;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id_news);
        dest.writeLong(date);
        dest.writeString(image);
        dest.writeString(title);
        dest.writeString(short_text);
        dest.writeString(text);
    }

    public static final Parcelable.Creator<NewsArticle> CREATOR = new Parcelable.Creator<NewsArticle>() {
        public NewsArticle createFromParcel(Parcel in) {
            return new NewsArticle(in);
        }

        public NewsArticle[] newArray(int size) {
            return new NewsArticle[size];
        }
    };
}
