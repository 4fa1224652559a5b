/*
 * Injectable singleton that has no state or methods of its own.
 */
package com.obteria.com.vanek_core.model.settings

import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class SettingsRepository @Inject constructor()
