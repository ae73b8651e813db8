/*
 * Base for request parameters that can carry a last-modified date string.
 */
package com.telvinor.android.repositories.service

abstract class AbstractRequestParameters : IRequestParameters {
    var lastModifiedDate: String? = null
}
