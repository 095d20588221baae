package pro.sollarex.kodable.core.json

/**
 * The kind of the next JSON value; names are the JSON words.
 */
enum class JsonEntity {
    /**
     * Backticks are needed because object and null are Kotlin keywords.
     */
    `object`,
    array,
    string,
    number,
    boolean,
    `null`
}
