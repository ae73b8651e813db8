/*
 * RxJava counterpart of CoroutineDataSource: the response arrives through an Observable.
 */
package com.telvinor.android.repositories.service

import rx.Observable

interface IDataSource<P, R> {
    fun request(params: P): Observable<RequestResponse<R>>
}
