// Stand-in for jsoup's internal Tokeniser: its state reads the input chunk by chunk into charsBuilder
// and then emits the end-of-file token; unnamed.HtmlTreeParser hands the text on to jsoup.
package web.dassem.websiteanalyzer

import unnamed.CharReader
import unnamed.HtmlToken
import unnamed.ParseErrors
import unnamed.TokenType

class HtmlTokeniser(val reader: CharReader, errors: ParseErrors) {
    val state = State()
    var isEmitPending = false
    lateinit var emitPending: HtmlToken
    val charsBuilder = StringBuilder()
    var charsString: String? = null
    val charPending = HtmlToken.Character()

    class State {
        fun read(tokeniser: HtmlTokeniser, reader: CharReader) {
            val chunk = reader.nextChunk()
            if (chunk != null) {
                tokeniser.charsBuilder.append(chunk)
            } else {
                tokeniser.emitPending = HtmlToken(TokenType.EOF)
                tokeniser.isEmitPending = true
            }
        }
    }
}
