/*
 * An injectable singleton with no state or behaviour.
 */
package com.obteria.com.vanek_core.model.contract

import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class ContractRepository @Inject constructor()
