package com.obnomex.p4p.tmgs;

import java.util.Date;

/** One row of the search results: a hit and how its issue is named. */
public class TMGSItemData {
    private final TmgsArticle article;
    private final boolean extendedGroupName;

    /** [extendedGroupName]: name the publication with the issue (TmgsPolicy.showExtendedGroupName). */
    public TMGSItemData(TmgsArticle article, boolean extendedGroupName) {
        this.article = article;
        this.extendedGroupName = extendedGroupName;
    }

    public TmgsArticle getArticle() {
        return article;
    }

    /** "Publication – issue name", or the issue's title. */
    public String getTitle() {
        if (extendedGroupName && article.getIssue().getGroup() != null)
            return article.getIssue().getGroup().getTitle() + " – " + article.getIssue().getName();
        return article.getIssue().getTitle();
    }

    public int getPage() {
        return article.getPage();
    }

    public String getText() {
        return article.getText();
    }

    public Date getDate() {
        return article.getIssue().getPublicationDate();
    }
}
