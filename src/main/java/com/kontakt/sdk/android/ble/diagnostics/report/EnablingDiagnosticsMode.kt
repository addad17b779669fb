/*
 * Status sent by start before diagnostics mode is requested.
 */
package com.kontakt.sdk.android.ble.diagnostics.report

object EnablingDiagnosticsMode: DiagnosticsFlowStatus()
