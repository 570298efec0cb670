package com.obnomex.p4p.articles;

/** Told which article of an issue the article view shows. */
public interface ArticleSource {
    void onArticleSelected(int index);
}
