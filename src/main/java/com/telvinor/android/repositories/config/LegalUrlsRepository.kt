package com.telvinor.android.repositories.config

/**
 * The addresses of the legal pages (terms, privacy, imprint) of the current country, from the
 * server. The legal screen is not part of this build yet.
 */
class LegalUrlsRepository(private val remoteDataSource: LegalUrlsRemoteDataSource)
