/*
 * Marker interface for request parameter types; it declares no members.
 */
package com.telvinor.android.repositories.service

interface IRequestParameters
