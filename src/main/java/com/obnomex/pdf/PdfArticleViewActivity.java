package com.obnomex.pdf;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.obnomex.p4p.articles.ArticleSource;
import com.obnomex.p4p.pdfmedia.PdfMedia;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * The text view of an issue's articles ({@link PdfMedia}, from the folder of the
 * {@value #EXTRA_MEDIA_DIR} extra), one article per pager position, starting at
 * {@value #EXTRA_SELECTED_INDEX}. Subclasses build the screen in {@link #initContent} (setting
 * {@link #viewPager} and {@link #pagerAdapter}) and the article pages in {@link #createArticleFragment()}.
 */
public abstract class PdfArticleViewActivity extends AppCompatActivity implements ViewPager.OnPageChangeListener {
    public static final String EXTRA_MEDIA_DIR = "pdfMediaDirPath";
    public static final String EXTRA_SELECTED_INDEX = "pdfSelectedMediaIdx";
    /** True: the subclass picks the articles ({@link #fillCustomArticleList}). */
    public static final String EXTRA_CUSTOM_SET = "CustomSetOfArticles";
    private static final String STATE_INDEX = "artIdx";
    private static final String TAG = "PdfArticleViewActivity";

    /** The media last shown, kept for the next article view of the same issue. */
    public static PdfMedia sMediaSet;
    private static PdfArticleViewActivity sCurrent;

    protected ViewPager viewPager;
    protected ArticlePagerAdapter pagerAdapter;
    private File mediaDir;
    private PdfMedia pdfDocument;
    private final List<PdfMedia.Item> articles = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sCurrent = this;
        String dir = getIntent().getStringExtra(EXTRA_MEDIA_DIR);
        mediaDir = dir == null ? null : new File(dir);
        pdfDocument = getMediaSet();
        if (pdfDocument == null || isFinishing()) {
            finish();
            return;
        }
        if (!getIntent().getBooleanExtra(EXTRA_CUSTOM_SET, false) || !fillCustomArticleList(articles, getIntent())) {
            articles.clear();
            for (PdfMedia.Item item : pdfDocument.getItems()) {
                if (item instanceof PdfMedia.PdfArticleJson) articles.add(item);
            }
        }
        String selectedId = getIntent().getStringExtra(PdfReaderActivity.EXTRA_SELECTED_ARTICLE_ID);
        boolean listed = selectedId == null;
        for (PdfMedia.Item item : articles) listed |= item.getId().equals(selectedId);
        // an article asked for by id (a search hit) that is not listed: no view, the reader shows its page
        if (articles.isEmpty() || !listed) {
            finish();
            return;
        }
        initContent(savedInstanceState);
        if (viewPager == null || isFinishing()) return;
        int index = savedInstanceState != null ? savedInstanceState.getInt(STATE_INDEX)
                : getIntent().getIntExtra(EXTRA_SELECTED_INDEX, 0);
        index = Math.max(0, Math.min(index, articles.size() - 1));
        if (index == viewPager.getCurrentItem()) {
            onPageSelected(index);
        } else {
            viewPager.setCurrentItem(index, false);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (viewPager != null) outState.putInt(STATE_INDEX, viewPager.getCurrentItem());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (sCurrent == this) sCurrent = null;
    }

    /** Builds the screen; {@link #getArticles()} holds at least one article here. */
    protected abstract void initContent(Bundle savedInstanceState);

    protected abstract ArticleFragment createArticleFragment();

    /** Fills {@code list} with the articles to show; false: show all articles of the issue. */
    protected boolean fillCustomArticleList(List<PdfMedia.Item> list, android.content.Intent intent) {
        return false;
    }

    /** The media of {@link #getMediaDir()}: the kept set when it is that folder's, else loaded. Null: none. */
    protected PdfMedia getMediaSet() {
        if (sMediaSet == null || mediaDir == null || !mediaDir.equals(sMediaSet.getDir())) {
            try {
                sMediaSet = loadMediaSet();
            } catch (IOException | JSONException e) {
                Log.w(TAG, "media not read", e);
                return null;
            }
        }
        return sMediaSet;
    }

    /** The reader's media when they are this folder's, else {@value PdfMedia#FILE_NAME} of the folder. */
    protected PdfMedia loadMediaSet() throws IOException, JSONException {
        PdfMedia open = PdfReaderActivity.mPdfMedia;
        if (open != null && open.getDir().equals(mediaDir)) return open;
        if (mediaDir == null) throw new IOException("no media folder given");
        return PdfMedia.load(mediaDir, getIntent().getIntExtra(PdfReaderActivity.EXTRA_PDF_PREVIEW_PAGES, 0)); // a preview's pages only
    }

    /** Told which article is shown; none by default. */
    protected ArticleSource getArticleSource() {
        return null;
    }

    protected boolean isSmartphoneUi() {
        return getResources().getConfiguration().smallestScreenWidthDp < 600;
    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    public File getMediaDir() {
        return mediaDir;
    }

    /** The issue's media: its pages' articles. */
    public PdfMedia getPdfDocument() {
        return pdfDocument;
    }

    public List<PdfMedia.Item> getArticles() {
        return articles;
    }

    public int getArticleCount() {
        return articles.size();
    }

    public String getPdfTitle() {
        return pdfDocument.getTitle();
    }

    /** The data of the issue shown: its media. */
    public PdfMedia getIssueData() {
        return pdfDocument;
    }

    /** The issue's id on the servers ({@link PdfMedia#getIssueId()}). */
    public String getIssueId() {
        return pdfDocument.getIssueId();
    }

    /** One article per position, made by {@link #createArticleFragment()}. */
    public static class ArticlePagerAdapter extends FragmentStatePagerAdapter {
        private final PdfArticleViewActivity activity = sCurrent;

        public ArticlePagerAdapter(FragmentManager fm) {
            super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        @Override
        public int getCount() {
            return activity.articles.size();
        }

        @Override
        public Fragment getItem(int position) {
            ArticleFragment fragment = activity.createArticleFragment();
            Bundle args = new Bundle();
            args.putInt(ArticleFragment.ARG_INDEX, position);
            fragment.setArguments(args);
            return fragment;
        }
    }

    /**
     * One article. The subclass makes the view, sets {@link #mIdx} and {@link #mWebView}, and calls
     * {@link #setup()}, which loads the article into the web view: an HTML page (asset
     * pdf_article.html) whose script offers window.obnoMex.setDarkMode(bool), setFontSize(percent),
     * showPreviousArticleBtn(title or "false"), showNextArticleBtn(...) and posts "previousArticle",
     * "nextArticle" and "doubleTap" to window.appInterface.postMessage.
     */
    public static class ArticleFragment extends Fragment {
        public static final String ARG_INDEX = "fragmentIdxARG";
        private static String template;

        protected int mIdx;
        protected WebView mWebView;

        protected void setup() {
            PdfArticleViewActivity activity = (PdfArticleViewActivity) requireActivity();
            PdfMedia.Item item = activity.getArticles().get(mIdx);
            JSONObject content = item instanceof PdfMedia.PdfArticleJson ? ((PdfMedia.PdfArticleJson) item).getContent() : new JSONObject();
            StringBuilder body = new StringBuilder();
            for (String paragraph : content.optString("body", "").split("\\n\\s*\\n")) {
                if (!paragraph.trim().isEmpty()) body.append("<p>").append(TextUtils.htmlEncode(paragraph.trim())).append("</p>\n");
            }
            String html = getTemplate().replace("{{title}}", TextUtils.htmlEncode(content.optString("title", "")))
                    .replace("{{subtitle}}", TextUtils.htmlEncode(content.optString("subtitle", "")))
                    .replace("{{body}}", body);
            File dir = activity.getPdfDocument().getDir();
            mWebView.loadDataWithBaseURL(dir == null ? null : "file://" + dir.getAbsolutePath() + "/", html, "text/html", "UTF-8", null);
        }

        private String getTemplate() {
            if (template == null) {
                try (InputStream in = requireContext().getAssets().open("pdf_article.html")) {
                    ByteArrayOutputStream data = new ByteArrayOutputStream();
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) > 0; ) data.write(buffer, 0, n);
                    template = new String(data.toByteArray(), StandardCharsets.UTF_8);
                } catch (IOException e) {
                    throw new IllegalStateException("asset pdf_article.html missing", e);
                }
            }
            return template;
        }
    }
}
