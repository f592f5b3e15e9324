/*
 * Turns each text change into a String, as one shared RxJava mapping function.
 */
package unnamed;

import io.reactivex.functions.Function;

public enum SearchTextMapper implements Function<CharSequence, String> {
    INSTANCE;

    @Override
    public String apply(CharSequence text) {
        return text.toString();
    }
}
