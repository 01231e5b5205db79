package com.evvavik.alqalam.data.persistor.database;

import com.evvavik.alqalam.data.persistor.database.models.Chapter;
import com.evvavik.alqalam.data.persistor.database.models.H4;
import com.evvavik.alqalam.data.persistor.database.models.H5;
import com.evvavik.alqalam.data.persistor.database.models.Index;
import com.evvavik.alqalam.data.persistor.database.models.News;
import com.evvavik.alqalam.data.persistor.database.models.Subject;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

/**
 * The JSON answer of the content and news calls: a book's content as {"indexes", "chapters",
 * "subjects", "h4", "h5"}, news as {"news"}. A content level the answer leaves out is an empty
 * list; news the answer leaves out stay null.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ResponseData {

    @JsonProperty("indexes")
    private List<Index> indexes = new ArrayList<>();

    @JsonProperty("chapters")
    private List<Chapter> chapters = new ArrayList<>();

    @JsonProperty("subjects")
    private List<Subject> subjects = new ArrayList<>();

    @JsonProperty("h4")
    private List<H4> h4List = new ArrayList<>();

    @JsonProperty("h5")
    private List<H5> h5List = new ArrayList<>();

    @JsonProperty("news")
    private List<News> news;

    public List<Index> getIndexes() {
        return indexes;
    }

    public List<Chapter> getChapters() {
        return chapters;
    }

    public List<Subject> getSubjects() {
        return subjects;
    }

    public List<H4> getH4List() {
        return h4List;
    }

    public List<H5> getH5List() {
        return h5List;
    }

    public List<News> getNews() {
        return news;
    }
}
