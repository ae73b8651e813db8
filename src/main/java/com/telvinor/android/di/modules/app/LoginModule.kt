/*
 * Declares a Dagger module that contributes no bindings to the graph.
 */
package com.telvinor.android.di.modules.app

import dagger.Module

@Module
class LoginModule
