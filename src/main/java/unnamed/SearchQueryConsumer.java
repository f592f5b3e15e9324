/*
 * Applies one search query to the source screen: stores it, marks that matches exist, and
 * highlights it in the page-source view, either as an RxJava consumer or when called directly.
 */
package unnamed;

import io.reactivex.functions.Consumer;
import web.dassem.websiteanalyzer.R;
import web.dassem.websiteanalyzer.ViewHtmlActivity;

public class SearchQueryConsumer implements Consumer<String> {
    private final ViewHtmlActivity activity;

    public SearchQueryConsumer(ViewHtmlActivity activity) {
        this.activity = activity;
    }

    @Override
    public void accept(String query) {
        activity.setSearchText(query);
        activity.setHasMatches(true);
        activity.highlightMatches(activity.findViewById(R.id.viewHtml_pageSource), query, true);
    }
}
