// Stand-in for jsoup's internal Tokeniser: its state reads the input chunk by chunk into charsBuilder
// and then emits the end-of-file token; unnamed.HtmlTreeParser hands the text on to jsoup.
package web.dassem.websiteanalyzer

import org.jsoup.parser.CharacterReader
import unnamed.HtmlToken
import unnamed.ParseErrors
import unnamed.TokenType

class HtmlTokeniser(val reader: CharacterReader, errors: ParseErrors) {
    val state = State()
    var isEmitPending = false
    lateinit var emitPending: HtmlToken
    val charsBuilder = StringBuilder()
    var charsString: String? = null
    val charPending = HtmlToken.Character()

    class State {
        fun read(tokeniser: HtmlTokeniser, reader: CharacterReader) {
            if (reader.isEmpty()) {
                tokeniser.emitPending = HtmlToken(TokenType.EOF)
                tokeniser.isEmitPending = true
            } else {
                // With no stop characters, this takes all that the reader has buffered.
                tokeniser.charsBuilder.append(reader.consumeToAny())
            }
        }
    }
}
