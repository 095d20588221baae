package ru.welsavia.channelone.tv1player.player.model

/**
 * Used to provide specified error code to the client.
 * [errorCode] - numeric code of the error, reported to the client.
 */
enum class ErrorCodeType(val errorCode: Int) {
    /**
     * Codes share one numeric space, so each value must stay unique for the client to tell errors
     * apart.
     */
    LS(6000),
    API0NW(1000),
    API0DE(1100),
    API1UN(1200),
    API1NW(2000),
    API1DE(2100),
    API1EM(2200),
    /**
     * Zero is the code reported when no specific error applies.
     */
    UN(0),
    PTB(-2)
}
