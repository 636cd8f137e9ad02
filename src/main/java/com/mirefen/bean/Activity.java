package com.mirefen.bean;

/**
 * One news item from news_list, shown on the activity tab. All fields are Strings;
 * content_url is the page opened in the web view when the row is tapped.
 */
public class Activity {
    /**
     * There are no setters or constructor arguments, so the field names themselves must match the
     * reply keys; renaming one loses that value.
     */
    private String title;
    private String brief;
    private String create_name;
    private String create_time;
    private String content_url;

    public String getTitle() {
        return title;
    }

    public String getBrief() {
        return brief;
    }

    public String getCreate_name() {
        return create_name;
    }

    public String getCreate_time() {
        return create_time;
    }

    public String getContent_url() {
        return content_url;
    }
}
