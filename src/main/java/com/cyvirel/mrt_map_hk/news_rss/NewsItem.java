package com.cyvirel.mrt_map_hk.news_rss;

// One news row; key is its publication time, the key of its entry in NewsKeywordCache.
public class NewsItem {
    private String title;
    private String snippet;
    private Long key;

    public NewsItem(String title, String link, String snippet, String imageUrl, String source, Long key) {
        this.title = title;
        this.snippet = snippet;
        // The adapter finds this row's link by looking the key up in NewsKeywordCache, so the
        // entry must still be there when the row is tapped.
        this.key = key;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    public Long getKey() {
        return key;
    }
}
