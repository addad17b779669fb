/*
 * Status sent once the diagnostic descriptor write succeeds.
 */
package com.kontakt.sdk.android.ble.diagnostics.report

object Enabled: DiagnosticsFlowStatus()
