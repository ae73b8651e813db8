package com.telvinor.android.base

/**
 * One step of app logic: takes parameters of type P (none when P is unused) and gives R, usually a
 * [com.telvinor.android.util.Result].
 */
abstract class BaseUseCase<in P, out R> {

    abstract suspend fun execute(params: P? = null): R
}
