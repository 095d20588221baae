/*
 * IllegalArgumentException that also carries an ErrorCodeType for callers to branch on.
 */
package ru.welsavia.channelone.tv1player.exceptions

import ru.welsavia.channelone.tv1player.player.model.ErrorCodeType

class StreamFormatInfoException(
    val errorCodeType: ErrorCodeType,
    message: String
) : IllegalArgumentException(message)
