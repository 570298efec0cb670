package com.obnomex.p4p.articles;

import com.obnomex.p4p.pdfmedia.PdfMedia;

import java.util.HashMap;
import java.util.Map;

/**
 * The articles of one issue as the article view lists them (every article with text, page by
 * page): told which one is shown, it names it in the issue's tracking parameters ("issue_id",
 * "article_id", "article_title"), next to what the view already put there (e.g. "issue_name").
 */
public class IssueArticleSource implements ArticleSource {
    private final PdfMedia issueData;
    private final String issueId;

    public IssueArticleSource(PdfMedia issueData, String issueId) {
        this.issueData = issueData;
        this.issueId = issueId;
    }

    @Override
    public void onArticleSelected(int index) {
        int n = 0;
        for (int page = 0; page <= issueData.getLastPageIndex(); page++) {
            for (PdfMedia.Item item : issueData.getArticlesOnPage(page)) {
                if (!(item instanceof PdfMedia.PdfArticleJson)) continue;
                PdfMedia.PdfArticleJson article = (PdfMedia.PdfArticleJson) item;
                if (article.getContent().optString("body", "").trim().isEmpty()) continue;
                if (n++ == index) {
                    Map<String, String> params = new HashMap<>(issueData.getTrackingParams());
                    params.put("issue_id", issueId);
                    params.put("article_id", article.getId());
                    params.put("article_title", article.getContent().optString("title", ""));
                    issueData.setTrackingParams(params);
                    return;
                }
            }
        }
    }
}
