/*
 * Common supertype for the progress events sent through ReportListener.onEvent.
 */
package com.kontakt.sdk.android.ble.diagnostics.report

sealed class DiagnosticsFlowStatus
