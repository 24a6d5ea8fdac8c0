package com.talberel.soa.android.base

/**
 * This is the call back which you can communicate with SOA platform.
 */
interface RouteCallback
