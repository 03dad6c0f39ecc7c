// Stand-in for the HTML content extractor library (not served) that com.iflytek.lab.util.HtmlUtils
// calls, doing the work on jsoup: the title is the page's first h1, else its <title>; the main
// text is the text of the element that holds the most text of its own (direct text and <p>
// children), the usual place of an article or a chapter.
package extractor.html;

import extractor.html.model.HtmlExtractResult;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.Node;
import org.jsoup.nodes.TextNode;

public class HtmlExtractor {

    public void extract(HtmlExtractResult result, String html) {
        Document doc = Jsoup.parse(html);
        doc.select("script, style, noscript, iframe, head > *:not(title)").remove();

        Element h1 = doc.select("h1").first();
        String title = h1 != null && h1.text().trim().length() > 0 ? h1.text().trim() : doc.title();
        result.setTitle(title);

        Element best = null;
        int bestScore = 0;
        for (Element element : doc.body() == null ? doc.getAllElements() : doc.body().getAllElements()) {
            int score = ownTextLength(element);
            if (score > bestScore) {
                bestScore = score;
                best = element;
            }
        }
        result.setContent(best == null ? null : best.text());
    }

    /** Length of the element's direct text and of the text of its <p> children. */
    private static int ownTextLength(Element element) {
        int length = 0;
        for (Node node : element.childNodes()) {
            if (node instanceof TextNode) {
                length += ((TextNode) node).text().trim().length();
            } else if (node instanceof Element && "p".equals(((Element) node).tagName())) {
                length += ((Element) node).text().trim().length();
            }
        }
        return length;
    }
}
