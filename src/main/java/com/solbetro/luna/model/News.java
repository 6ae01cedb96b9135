/*
 * Holds one news article as received from the feed. Text fields stay in their stored, URL-encoded
 * form and are decoded with URLDecoder on each read. The date string is decoded and then parsed
 * with MainApp's load format, and SORT_BY_DATE_DESC uses that parsed date to order articles newest
 * first. The thumbnail getter turns the stored path into a full image URL.
 */
package com.solbetro.luna.model;

import com.solbetro.luna.MainApp;
import com.solbetro.luna.utility.AppData;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Comparator;
import java.util.Date;

public class News {
    private long id;
    private String title;
    private String uptitle;
    private String date;
    private String thumb;
    private String place;
    private String author;
    private String source;
    private String lead;
    private String body;

    /**
     * Compares the parsed dates with the operands swapped, so later dates come first. Each
     * comparison parses both dates again, and an unparseable date counts as the moment it was
     * parsed.
     */
    public static Comparator<News> SORT_BY_DATE_DESC = new Comparator<News>()
    {
        public int compare(News one, News other)
        {
            return other.getDate().compareTo(one.getDate());
        }
    };

    /**
     * Every text argument except date is trimmed, so none of them may be null; date is kept as
     * given.
     */
    public News(long id, String title, String uptitle, String date, String thumb, String place, String author, String source, String lead, String body) {
        this.id = id;
        this.title = title.trim();
        this.uptitle = uptitle.trim();
        this.date = date;
        // thumb is stored as a path relative to the fixed host that getThumb prepends.
        this.thumb = thumb.trim();
        this.place = place.trim();
        this.author = author.trim();
        this.source = source.trim();
        this.lead = lead.trim();
        this.body = body.trim();
    }

    public Date getDate() {
        // The date is parsed on every call rather than cached; getDateFromString decides what a
        // bad date yields.
        return getDateFromString(getDateString());
    }

    /**
     * Values are stored URL-encoded and decoded on every read, and '+' decodes to a space. The
     * UTF-8 fallback to the raw value is never reached. A malformed % escape throws
     * IllegalArgumentException, which is not caught here. A missing date reads as null.
     */
    public String getDateString() {
        if (date == null) {
            return null;
        }
        String decoded = "";
        try {
            decoded = URLDecoder.decode(date, AppData.URL_ENCODING);
        } catch (UnsupportedEncodingException e) {
            decoded = date;
        }

        return decoded;
    }

    /**
     * Setters store the value as given, without the trimming the constructor applies, and the
     * value is decoded again on read.
     */
    public void setDate(String date) {
        this.date = date;
    }

    public String getAuthor() {
        String decoded = "";
        try {
            // A value that was never encoded passes through unchanged unless it contains '+' or
            // '%'.
            decoded = URLDecoder.decode(author, AppData.URL_ENCODING);
        } catch (UnsupportedEncodingException e) {
            decoded = author;
        }

        return decoded;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getBody() {
        String decoded = "";
        try {
            decoded = URLDecoder.decode(body, AppData.URL_ENCODING);
        } catch (UnsupportedEncodingException e) {
            decoded = body;
        }

        return decoded;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getLead() {
        String decoded = "";
        try {
            decoded = URLDecoder.decode(lead, AppData.URL_ENCODING);
        } catch (UnsupportedEncodingException e) {
            decoded = lead;
        }

        return decoded;
    }

    public void setLead(String lead) {
        this.lead = lead;
    }

    public String getPlace() {
        String decoded = "";
        try {
            decoded = URLDecoder.decode(place, AppData.URL_ENCODING);
        } catch (UnsupportedEncodingException e) {
            decoded = place;
        }

        return decoded;
    }

    public void setPlace(String place) {
        this.place = place;
    }

    public String getSource() {
        String decoded = "";
        try {
            decoded = URLDecoder.decode(source, AppData.URL_ENCODING);
        } catch (UnsupportedEncodingException e) {
            decoded = source;
        }

        return decoded;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getThumb() {
        // Starts from the undecoded path, so that path is kept if decoding is unsupported.
        String thumbUrl = "http://media-host.example" + thumb;
        try {
            thumbUrl = "http://media-host.example" + URLDecoder.decode(thumb, AppData.URL_ENCODING);
        } catch (UnsupportedEncodingException e) {
        }

        // Spaces, including any decoded from '+', are turned back into '+'. For example, a stored
        // path /img/a%20b.jpg becomes /img/a+b.jpg after the host prefix.
        return thumbUrl.replaceAll(" ", "+");
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public String getTitle() {
        String decoded = "";
        try {
            decoded = URLDecoder.decode(title, AppData.URL_ENCODING);
        } catch (UnsupportedEncodingException e) {
            decoded = title;
        }

        return decoded;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUptitle() {
        String decoded = "";
        try {
            decoded = URLDecoder.decode(uptitle, AppData.URL_ENCODING);
        } catch (UnsupportedEncodingException e) {
            decoded = uptitle;
        }

        return decoded;
    }

    public void setUptitle(String uptitle) {
        this.uptitle = uptitle;
    }

    private Date getDateFromString(String dateString) {
        Date parsedDate = null;
        try {
            // Null or unparseable input, or any other failure here, falls back to the current time
            // rather than null.
            parsedDate = MainApp.getInstance().sdfLoad.parse(dateString);
        } catch (Exception e) {
            parsedDate = new Date();
        }

        return parsedDate;
    }

    @Override
    public String toString() {
        // Prints the raw stored fields, so text appears still URL-encoded.
        return "News{" +
                "id=" + id +
                ", title=" + title +
                ", uptitle=" + uptitle +
                ", date=" + date +
                ", thumb=" + thumb +
                ", place=" + place +
                ", author=" + author +
                ", source=" + source +
                ", lead=" + lead +
                ", body=" + body +
                '}';
    }
}
