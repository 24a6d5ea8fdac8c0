/*
 * Server reply holding a success flag, an optional message and typed data.
 */
package com.landatix.dynamicRelease

/**
 * 服务端通用应答
 */
class MccsResponse<T> {
    var success: Boolean = false
    var message: String? = null
    var data: T? = null
}
