package com.obnomex.p4p.tmgs;

import app.config.Issue;

/**
 * One hit of the full-text search: a page of an issue that holds the words searched for, with the
 * text around them and the page's article.
 */
public class TmgsArticle {
    private final Issue issue;
    private final int page;
    private final String text;
    private final String articleId;

    /**
     * [page] is counted from 1, as the search server counts; [articleId] is the id of the page's
     * article in the issue's media (null when it has none).
     */
    public TmgsArticle(Issue issue, int page, String text, String articleId) {
        this.issue = issue;
        this.page = page;
        this.text = text;
        this.articleId = articleId;
    }

    /** The id of the article the PDF reader opens (its media's id), "issueId:page" without one. */
    public String getId() {
        return articleId != null ? articleId : issue.getId() + ":" + page;
    }

    public Issue getIssue() {
        return issue;
    }

    public Issue issue() {
        return issue;
    }

    public Issue getIssueReference() {
        return issue;
    }

    public int issueId() {
        return issue.getId();
    }

    /** The page counted from 1. */
    public int getPage() {
        return page;
    }

    /** The page counted from 0, as the readers count. */
    public int getPageIndex() {
        return page - 1;
    }

    public String getText() {
        return text;
    }
}
