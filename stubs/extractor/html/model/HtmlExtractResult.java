// Stand-in for the HTML content extractor library (not served) that com.iflytek.lab.util.HtmlUtils
// calls: the result of one extraction, a page's title and its main text.
package extractor.html.model;

public class HtmlExtractResult {
    private String title;
    private String content;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
