/*
 * Sealed base for diagnostics flow statuses; its subtypes must share its package and module.
 */
package com.kontakt.sdk.android.ble.diagnostics.report

sealed class DiagnosticsFlowStatus
