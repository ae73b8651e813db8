package com.telvinor.android.repositories.orderhistory.datasource

import androidx.lifecycle.MutableLiveData
import androidx.paging.DataSource
import androidx.paging.PageKeyedDataSource

import com.telvinor.android.repositories.cleanup.general.requests.RequestHelper
import com.telvinor.android.repositories.cleanup.model.requestresult.RequestResult
import com.telvinor.android.repositories.orderhistory.model.HistoryOrder
import com.telvinor.android.repositories.orderhistory.model.OrderHistoryPage
import com.telvinor.android.repositories.orderhistory.model.OrderHistoryPageResult
import com.telvinor.android.repositories.orderhistory.model.OrderHistoryRequestParameters
import com.telvinor.android.repositories.service.DataSourceAbstract
import com.telvinor.android.repositories.service.RequestError
import com.telvinor.android.repositories.service.api.ApiRequestManager
import com.telvinor.android.repositories.service.requests.RequestErrorParser

import kotlin.concurrent.thread

import kotlinx.coroutines.runBlocking

/**
 * Pages through the order history of each requested country in turn (web service call
 * "getorderhistory"). A page key is the country's place in the list and the page in that country.
 * Pages that fail are added to errors with a retry, which takes them out of errors again.
 */
class OrderHistoryDataSource(
    private val requestHelper: RequestHelper,
    private val parameters: List<OrderHistoryRequestParameters>,
    private val errors: MutableLiveData<List<OrderHistoryError>>
) : PageKeyedDataSource<OrderHistoryDataSource.PageKey, HistoryOrder>(), DataSourceAbstract {

    data class PageKey(val country: Int, val page: Int)

    /** Orders loaded so far per country, to know when a country's history is complete. */
    private val loaded = mutableMapOf<Int, Int>()

    /** The page number of a key over all countries, as reported in errors (0 is the first). */
    private var pagesRequested = 0

    override fun loadInitial(params: LoadInitialParams<PageKey>, callback: LoadInitialCallback<PageKey, HistoryOrder>) {
        if (parameters.isEmpty()) {
            callback.onResult(emptyList(), null, null)
            return
        }
        val key = PageKey(0, 0)
        // The first page is loaded again by a new data source.
        load(key, { invalidate() }) { page, next -> callback.onResult(page.items, null, next) }
    }

    override fun loadAfter(params: LoadParams<PageKey>, callback: LoadCallback<PageKey, HistoryOrder>) {
        load(params.key, { thread { loadAfter(params, callback) } }) { page, next ->
            callback.onResult(page.items, next)
        }
    }

    override fun loadBefore(params: LoadParams<PageKey>, callback: LoadCallback<PageKey, HistoryOrder>) {
        // Pages are only appended: the first page is the newest.
    }

    /**
     * Hands on the page and its next key. A country without orders is passed over, because an
     * empty page ends the paging.
     */
    private fun load(key: PageKey, retry: () -> Unit, onPage: (OrderHistoryPage, PageKey?) -> Unit) {
        val pageNumber = pagesRequested++
        val result = runBlocking { request(parameters[key.country], key.page) }
        val page = result.first
        if (page != null) {
            loaded[key.country] = (loaded[key.country] ?: 0) + page.items.size
            val next = nextKey(key, page)
            if (page.items.isEmpty() && next != null) load(next, retry, onPage) else onPage(page, next)
        } else {
            lateinit var error: OrderHistoryError
            error = OrderHistoryError(pageNumber, result.second) {
                synchronized(errors) { errors.postValue((errors.value ?: emptyList()) - error) }
                retry()
            }
            synchronized(errors) { errors.postValue((errors.value ?: emptyList()) + error) }
        }
    }

    private fun nextKey(key: PageKey, page: OrderHistoryPage): PageKey? = when {
        page.items.isNotEmpty() && (loaded[key.country] ?: 0) < page.count -> PageKey(key.country, key.page + 1)
        key.country + 1 < parameters.size -> PageKey(key.country + 1, 0)
        else -> null
    }

    private suspend fun request(params: OrderHistoryRequestParameters, page: Int): Pair<OrderHistoryPage?, RequestError?> =
        try {
            val response = requestHelper.getOrderHistory(params, page)
                .create(ApiRequestManager::class.java)
                .deferred
                .await()
            val body = response.body()
            if (response.isSuccessful && body is RequestResult) {
                val requestError = body.requestError?.let { convertRequestError(it) }
                if (requestError == null && body is OrderHistoryPageResult) {
                    Pair(body.resolve(), null)
                } else {
                    Pair(null, requestError)
                }
            } else {
                Pair(null, RequestError(response.code(), response.message()))
            }
        } catch (error: Throwable) {
            Pair(null, RequestErrorParser.parse(error))
        }

    class Factory(
        private val requestHelper: RequestHelper,
        private val parameters: List<OrderHistoryRequestParameters>,
        private val errors: MutableLiveData<List<OrderHistoryError>>
    ) : DataSource.Factory<PageKey, HistoryOrder>() {
        override fun create(): DataSource<PageKey, HistoryOrder> =
            OrderHistoryDataSource(requestHelper, parameters, errors)
    }
}
