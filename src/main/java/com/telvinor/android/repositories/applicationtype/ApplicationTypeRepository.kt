package com.telvinor.android.repositories.applicationtype

/**
 * Which kind of app this build is (brand and form factor), for the features that differ between
 * them. Nothing in this build asks it yet.
 */
interface ApplicationTypeRepository {

    companion object {
        fun create(): ApplicationTypeRepository = ApplicationTypeRepositoryImpl()
    }
}

private class ApplicationTypeRepositoryImpl : ApplicationTypeRepository
