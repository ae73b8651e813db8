/*
 * Contract for suspending data sources: they take params and return a RequestResponse.
 */
package com.telvinor.android.repositories.service

interface CoroutineDataSource<P, out R> {
    suspend fun request(params: P): RequestResponse<R>
}
