package com.obnomex.p4p.tmgs;

import app.config.Issue;

/**
 * One hit of the full-text search: a page of an issue that holds the words searched for, with the
 * text around them.
 */
public class TmgsArticle {
    private final Issue issue;
    private final int page;
    private final String text;

    /** [page] is counted from 1, as the search server counts. */
    public TmgsArticle(Issue issue, int page, String text) {
        this.issue = issue;
        this.page = page;
        this.text = text;
    }

    /** "issueId:page", unique among the hits. */
    public String getId() {
        return issue.getId() + ":" + page;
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
