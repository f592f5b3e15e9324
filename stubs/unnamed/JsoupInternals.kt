// Stand-ins for jsoup internals that are not public, under the names that ViewHtmlActivity drives by
// hand: the tokeniser (web.dassem.websiteanalyzer.HtmlTokeniser) hands on the text, and HtmlTreeParser
// parses it with jsoup's own HTML parser into the document.
package unnamed

import org.jsoup.nodes.Document
import org.jsoup.nodes.Element
import org.jsoup.nodes.FormElement
import org.jsoup.parser.CharacterReader
import org.jsoup.parser.ParseSettings
import org.jsoup.parser.Parser
import web.dassem.websiteanalyzer.HtmlTokeniser

/** How many parse errors the parser is to track. */
class ParseErrors(initialCapacity: Int, val maxSize: Int)

enum class TokenType { Character, EndTag, EOF }

enum class TreeBuilderState { Initial }

/** A token of one type, which the tokeniser reuses once it is reset. */
open class HtmlToken(val type: TokenType) {
    open fun reset() {}

    class Character : HtmlToken(TokenType.Character) {
        var data: String? = null

        override fun reset() {
            data = null
        }
    }
}

class EndTagToken : HtmlToken(TokenType.EndTag)

/** Collects the character tokens and, at the end-of-file token, parses them into the document. */
class HtmlTreeParser {
    lateinit var document: Document
    lateinit var settings: ParseSettings
    lateinit var reader: CharacterReader
    lateinit var errors: ParseErrors
    var currentToken: HtmlToken? = null
    lateinit var tokeniser: HtmlTokeniser
    lateinit var stack: ArrayList<Element>
    lateinit var baseUri: String
    lateinit var state: TreeBuilderState
    var originalState: TreeBuilderState? = null
    var baseUriSetFromDoc = false
    var headElement: Element? = null
    var formElement: FormElement? = null
    lateinit var formattingElements: ArrayList<Element>
    lateinit var pendingTableCharacters: ArrayList<String>
    lateinit var emptyEnd: EndTagToken
    var framesetOk = false
    var fosterInserts = false
    private val text = StringBuilder()

    fun process(token: HtmlToken) {
        currentToken = token
        if (token is HtmlToken.Character) {
            text.append(token.data)
        } else if (token.type == TokenType.EOF) {
            val parser = Parser.htmlParser().settings(settings).setTrackErrors(errors.maxSize)
            document.appendChildren(parser.parseInput(text.toString(), baseUri).childNodes())
        }
    }
}
