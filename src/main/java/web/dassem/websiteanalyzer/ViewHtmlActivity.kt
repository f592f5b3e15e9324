/*
 * Shows the HTML source held by MainActivity in an editable text view, lets the user search it,
 * and can load the edited markup back into MainActivity's web view. onCreate reads the source and
 * can normalise it through the HTML tree builder before posting it to the view. Typed search text
 * runs through a debounced Rx pipeline and reaches SearchQueryConsumer on the main thread. The up
 * and down menu items refill matchOffsets through highlightMatches in collect mode, and
 * moveToMatch scrolls to one of those offsets. onDestroy releases the subscription and the banner
 * ad.
 */
package web.dassem.websiteanalyzer

import android.content.res.AssetManager
import android.graphics.Color
import android.os.Bundle
import android.text.Spannable
import android.text.style.BackgroundColorSpan
import android.view.Gravity
import android.view.Menu
import android.view.MenuItem
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ScrollView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

import com.applovin.mediation.ads.MaxAdView
import com.applovin.sdk.AppLovinSdkUtils

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.exceptions.Exceptions
import io.reactivex.internal.functions.Functions
import io.reactivex.internal.observers.LambdaObserver
import io.reactivex.internal.operators.observable.ObservableDebounceTimed
import io.reactivex.internal.operators.observable.ObservableMap
import io.reactivex.internal.operators.observable.ObservableSubscribeOn
import io.reactivex.internal.schedulers.TrampolineScheduler
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers

import java.io.StringReader
import java.util.ArrayList
import java.util.Objects
import java.util.concurrent.TimeUnit

import org.jsoup.nodes.Document
import org.jsoup.parser.CharacterReader
import org.jsoup.parser.ParseSettings

import unnamed.DisposableGroup
import unnamed.EndTagToken
import unnamed.HtmlToken
import unnamed.HtmlTreeParser
import unnamed.ParseErrors
import unnamed.ScheduledObserver
import unnamed.SearchEditorActionListener
import unnamed.SearchQueryConsumer
import unnamed.SearchTextMapper
import unnamed.ShowSourceTask
import unnamed.SourceClickListener
import unnamed.TextChangesObservable
import unnamed.TokenType
import unnamed.TreeBuilderState

class ViewHtmlActivity : AppCompatActivity() {

    /**
     * Page markup copied from MainActivity.htmlSource in onCreate; check_html may rewrite it
     * before loading it into the web view.
     */
    var sourceHtml: String? = null
    var searchText: String? = null

    /**
     * Character offsets of matches in the source view, filled only by highlightMatches when
     * isFinal is false.
     */
    var matchOffsets: ArrayList<Int> = ArrayList<Int>()

    /**
     * Index into matchOffsets that moveToMatch scrolls to; it is reset to 0 whenever the offsets
     * are rebuilt.
     */
    var matchIndex = 0
    /**
     * When true, the next up or down press rebuilds matchOffsets from searchText before moving.
     */
    var hasMatches = false

    var adView: MaxAdView? = null

    /**
     * Holds the search subscription so that onDestroy can dispose it.
     */
    val disposables = DisposableGroup()

    fun showAdBanner() {
        // One banner per screen: onResume calls this again after onCreate.
        if (adView != null) return
        adView = MaxAdView("YOUR_AD_UNIT_ID", this)
        // Banner height is 90 dp on tablets and 50 dp otherwise, converted to pixels for the
        // layout params.
        val heightPx = AppLovinSdkUtils.dpToPx(this, if (AppLovinSdkUtils.isTablet(this)) 90 else 50)

        adView!!.layoutParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            heightPx
        )
        adView!!.setBackgroundColor(Color.WHITE)

        val rootView = findViewById<ViewGroup>(android.R.id.content)
        val params = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            heightPx
        )
        params.gravity = Gravity.BOTTOM
        // The banner is attached to the window's content root with bottom gravity, so it overlays
        // the foot of the layout instead of taking a slot in it.
        rootView.addView(adView, params)
    }

    override fun getAssets(): AssetManager {
        return resources.assets
    }

    /**
     * Runs in one of two modes: with isFinal it repaints every match as a yellow span, and without
     * it it only appends match offsets to matchOffsets.
     */
    @Throws(IndexOutOfBoundsException::class)
    fun highlightMatches(textView: EditText, text: String?, isFinal: Boolean) {

        // Returns quietly when the view's text is not a Spannable, since neither mode can work
        // without one.
        val spannable = textView.text as? Spannable ?: return

        if (isFinal) {
            // Final mode first removes every background span on the whole text, so highlights from
            // an earlier query never remain.
            val toClear = spannable.getSpans(
                0, spannable.length,
                BackgroundColorSpan::class.java
            )
            for (span in toClear) {
                spannable.removeSpan(span)
            }
        }

        // Queries shorter than two characters mark nothing, but the view is still invalidated
        // below.
        if (text != null && !text.equals("", true) && text.length >= 2) {
            var ind = 0
            while (true) {
                // The search ignores case and starts at ind, which advances by one after each hit,
                // so overlapping matches count: "aa" in "aaa" gives offsets 0 and 1.
                ind = spannable.indexOf(text, ind, ignoreCase = true)
                if (ind < 0) {
                    break
                }
                if (isFinal) {
                    spannable.setSpan(
                        BackgroundColorSpan(Color.YELLOW), ind,
                        ind + text.length,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                } else {
                    matchOffsets.add(ind)
                }
                ind++
            }
        }

        findViewById<EditTextCrashFree>(R.id.viewHtml_pageSource).invalidate()
    }

    /**
     * Steps matchIndex one place in the chosen direction and scrolls the ScrollView so the line
     * holding that match is at the top.
     */
    fun moveToMatch(moveBack: Boolean) {
        if (matchOffsets.isEmpty()) {
            return
        }
        val htmlText = findViewById<EditTextCrashFree?>(R.id.viewHtml_pageSource)
        // Without a layout, a character offset cannot be turned into a line, so nothing moves.
        if (htmlText?.layout == null) {
            return
        }
        if (moveBack) {
            matchIndex--
        } else {
            matchIndex++
        }
        // Any index at or below 0, or past the end, wraps to 0. With three offsets, forward steps
        // go 1, 2, then 0; a backward step from 1 also lands on 0.
        if (matchIndex <= 0 || matchIndex >= matchOffsets.size) {
            matchIndex = 0
        }

        val scrollView = findViewById<ScrollView?>(R.id.scroller)
        if (scrollView != null) {
            val lineNumber = findViewById<EditTextCrashFree>(R.id.viewHtml_pageSource)
                .layout
                .getLineForOffset(matchOffsets[matchIndex])
            scrollView.scrollTo(0, findViewById<EditTextCrashFree>(R.id.viewHtml_pageSource)
                .layout
                .getLineTop(lineNumber))
        }
    }

    /**
     * With wrapJsoup the markup is parsed into a Document and serialised again, so the view shows
     * normalised HTML; without it the text is shown as given.
     */
    fun displayHtml(htmlText: EditTextCrashFree, html: String?, wrapJsoup: Boolean) {

        var html = html
        if (wrapJsoup) {
            // Parse the HTML into a document and serialise it again
            val treeBuilder = HtmlTreeParser()
            val errors = ParseErrors(0, 0)
            treeBuilder.document = Document("")
            treeBuilder.settings = ParseSettings.htmlDefault
            // The reader is given a 32768-character buffer over the whole string.
            treeBuilder.reader = CharacterReader(StringReader(html), 32768)
            treeBuilder.errors = errors
            treeBuilder.currentToken = null
            treeBuilder.tokeniser = HtmlTokeniser(treeBuilder.reader, errors)
            treeBuilder.stack = ArrayList(32)
            treeBuilder.baseUri = ""
            treeBuilder.state = TreeBuilderState.Initial
            treeBuilder.originalState = null
            treeBuilder.baseUriSetFromDoc = false
            treeBuilder.headElement = null
            treeBuilder.formElement = null
            treeBuilder.formattingElements = ArrayList()
            treeBuilder.pendingTableCharacters = ArrayList()
            treeBuilder.emptyEnd = EndTagToken()
            treeBuilder.framesetOk = true
            treeBuilder.fosterInserts = false

            var token: HtmlToken
            // Pulls one token per pass and feeds it to the tree builder until the EOF token has
            // been processed.
            do {
                val tokeniser = treeBuilder.tokeniser
                // The tokeniser state machine keeps reading until it has a token ready to emit.
                while (!tokeniser.isEmitPending) {
                    tokeniser.state.read(tokeniser, tokeniser.reader)
                }
                // Buffered character data is handed out before any pending tag token, and its
                // buffer is emptied so the same text is not emitted twice.
                if (tokeniser.charsBuilder.length > 0) {
                    val chars = tokeniser.charsBuilder.toString()
                    val builder = tokeniser.charsBuilder
                    builder.delete(0, builder.length)
                    tokeniser.charsString = null
                    val pending = tokeniser.charPending
                    token = pending
                    pending.data = chars
                } else {
                    val pendingString = tokeniser.charsString
                    if (pendingString != null) {
                        val pending = tokeniser.charPending
                        pending.data = pendingString
                        tokeniser.charsString = null
                        token = pending
                    } else {
                        tokeniser.isEmitPending = false
                        token = tokeniser.emitPending
                    }
                }
                treeBuilder.process(token)
                // The token object is reused by the tokeniser, so it is reset once the builder has
                // consumed it.
                token.reset()
            } while (token.type != TokenType.EOF)
            html = treeBuilder.document.outerHtml()
        }

        // Display is posted to the view's message queue, so ShowSourceTask runs on the UI thread
        // after this call returns.
        htmlText.post(
            ShowSourceTask(htmlText, html, this)
        )
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_view_html)

        // Starts each new activity with an empty offset list.
        matchOffsets = ArrayList()

        sourceHtml = MainActivity.htmlSource
        // A missing or empty source closes the screen at once, before the toolbar or any listener
        // is set up.
        if (sourceHtml == null || sourceHtml!!.length == 0) {
            Toast.makeText(this, "Something went wrong. Please try again. ", Toast.LENGTH_SHORT).show()
            finish()
            return
        }

        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))

        val source = findViewById<EditTextCrashFree>(R.id.viewHtml_pageSource)

        // A stored searchQuery is shown as raw text instead of the parsed page source.
        if (!searchQuery.isNullOrEmpty()) {
            displayHtml(source, searchQuery, false)
        } else {
            displayHtml(source, sourceHtml, true)
        }

        findViewById<EditText?>(R.id.search_text)?.setOnEditorActionListener(SearchEditorActionListener(this))

        val searchBox = findViewById<EditText>(R.id.search_text)
        Objects.requireNonNull(searchBox, "view == null")

        // Search as the user types, debounced and delivered on the main thread
        val textChanges = TextChangesObservable(searchBox)
        val mapped = ObservableMap(textChanges, SearchTextMapper.INSTANCE)
        val background = Schedulers.computation()
        Objects.requireNonNull(background, "scheduler is null")
        // Emissions within 300 ms of each other collapse to the last one, timed on the computation
        // scheduler.
        val debounced = ObservableDebounceTimed(mapped, 300L, TimeUnit.MILLISECONDS, background)
        val subscribed = ObservableSubscribeOn(debounced, background)
        val mainThread = AndroidSchedulers.mainThread()
        Objects.requireNonNull(mainThread, "scheduler == null")
        val bufferSize = Observable.bufferSize()
        if (bufferSize <= 0) {
            throw IllegalArgumentException("bufferSize > 0 required but it was $bufferSize")
        }
        val disposable = LambdaObserver(
            SearchQueryConsumer(this@ViewHtmlActivity),
            Functions.ON_ERROR_MISSING,
            Functions.EMPTY_ACTION,
            Functions.emptyConsumer()
        )
        try {
            // A trampoline scheduler already runs work in place, so the observer is subscribed
            // directly; otherwise a ScheduledObserver hands each value to a main-thread worker.
            if (mainThread is TrampolineScheduler) {
                subscribed.subscribeActual(disposable)
            } else {
                val worker = mainThread.createWorker()
                subscribed.subscribeActual(ScheduledObserver(disposable, worker, false, bufferSize))
            }
        } catch (e: NullPointerException) {
            // Null pointer exceptions are rethrown as they are. Any other failure is reported to
            // RxJavaPlugins and then wrapped as the cause of a new NullPointerException.
            throw e
        } catch (e: Throwable) {
            Exceptions.throwIfFatal(e)
            RxJavaPlugins.onError(e)
            val npe = NullPointerException("Actually not, but can't throw other exceptions due to RS")
            npe.initCause(e)
            throw npe
        }

        // Registered in the group so that onDestroy can dispose the subscription.
        disposables.add(disposable)

        findViewById<EditTextCrashFree?>(R.id.viewHtml_pageSource)?.setOnClickListener(SourceClickListener(this))

        // onResume calls this again, and the null check inside keeps a single banner.
        showAdBanner()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.menu_view_html, menu)
        return true
    }

    override fun onDestroy() {
        sourceHtml = null
        // searchQuery lives in the companion object and outlasts this activity, so it is cleared
        // here; the next onCreate then shows the page source again.
        searchQuery = null

        // Release the subscriptions without marking the group as disposed
        // The disposed flag is checked again under the lock. The resources are taken out inside
        // the lock and disposed outside it, and the group is left usable.
        run clear@{
            if (disposables.disposed) {
                return@clear
            }
            val resources = synchronized(disposables) {
                if (disposables.disposed) {
                    return@clear
                }
                val current = disposables.resources
                disposables.resources = null
                current
            }
            disposables.disposeAll(resources)
        }
        // The banner is destroyed before super.onDestroy tears down the activity.
        adView?.destroy()
        super.onDestroy()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        if (id == android.R.id.home) {
            onBackPressed() // Android supports back navigation
            return true
        }

        if (id == R.id.up) {
            // Rebuilds the match offsets from searchText once, then clears the flag so later
            // presses reuse them.
            if (hasMatches) {
                matchIndex = 0
                matchOffsets.clear()
                hasMatches = false
                try {
                    highlightMatches(findViewById(R.id.viewHtml_pageSource), searchText, false)
                } catch (ignored: IndexOutOfBoundsException) {
                }
            }
            moveToMatch(true)
            return true
        } else if (id == R.id.down) {
            // Same rebuild as the up item, after which the move goes forward instead of back.
            if (hasMatches) {
                matchIndex = 0
                matchOffsets.clear()
                hasMatches = false
                try {
                    highlightMatches(findViewById(R.id.viewHtml_pageSource), searchText, false)
                } catch (ignored: IndexOutOfBoundsException) {
                }
            }
            moveToMatch(false)
            return true
        } else if (id == R.id.check_html) {

            // When a fragment was being edited, the edit is spliced back into the full page;
            // otherwise the editor text replaces the whole page.
            if (!searchQuery.isNullOrEmpty() && !sourceHtml.isNullOrEmpty()) {

                val htmlCheck = sourceHtml != null && sourceHtml!!.contains(searchQuery ?: "")

                if (htmlCheck) {
                    // Every exact, case-sensitive occurrence of searchQuery in sourceHtml is
                    // replaced with the editor's current text before the page is reloaded.
                    sourceHtml = sourceHtml?.replace(
                        searchQuery ?: "",
                        findViewById<EditTextCrashFree?>(R.id.viewHtml_pageSource)?.text.toString(),
                        false
                    )

                    // The web view is reloaded under MainActivity.baseUrl, so relative links in
                    // the markup still resolve against the original page.
                    MainActivity.webView?.loadDataWithBaseURL(
                        MainActivity.baseUrl,
                        sourceHtml ?: "",
                        "text/html",
                        "utf-8",
                        null
                    )
                }
            } else {
                val editedHtml = findViewById<EditTextCrashFree?>(R.id.viewHtml_pageSource)
                    ?.text
                    .toString()

                MainActivity.webView?.loadDataWithBaseURL(
                    MainActivity.baseUrl,
                    editedHtml,
                    "text/html",
                    "utf-8",
                    null
                )
            }

            // The screen closes in every check_html branch, even when the fragment is not found
            // and nothing is loaded.
            finish()

            return true
        }

        return super.onOptionsItemSelected(item)
    }

    override fun onResume() {
        super.onResume()
        showAdBanner()
    }

    companion object {
        /**
         * Shared by every instance of this activity. When it is set, onCreate displays it, and
         * check_html treats it as the fragment of sourceHtml to replace.
         */
        var searchQuery: String? = null
    }
}
